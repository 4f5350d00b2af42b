// Stand-in for Twilio Video's RemoteVideoTrack (com.twilio:video-android is not served): a remote participant's video track, a plain object.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    public RemoteVideoTrack() {
        super(true);
    }
}

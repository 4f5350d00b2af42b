// Stand-in for Twilio Video's RemoteVideoTrackPublication (com.twilio:video-android is not served): a remote video track and whether it is subscribed.
package com.twilio.video;

public class RemoteVideoTrackPublication {
    private final RemoteVideoTrack remoteVideoTrack;

    public RemoteVideoTrackPublication(RemoteVideoTrack remoteVideoTrack) {
        this.remoteVideoTrack = remoteVideoTrack;
    }

    public boolean isTrackSubscribed() {
        return remoteVideoTrack != null;
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return remoteVideoTrack;
    }
}

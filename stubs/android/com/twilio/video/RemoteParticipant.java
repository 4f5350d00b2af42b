// Stand-in for Twilio Video's RemoteParticipant (com.twilio:video-android is not served): another party in a room, with its video publications and a listener.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class RemoteParticipant {
    public interface Listener {
        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                                    RemoteVideoTrackPublication remoteVideoTrackPublication,
                                    RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                      RemoteVideoTrackPublication remoteVideoTrackPublication,
                                      RemoteVideoTrack remoteVideoTrack);
    }

    private final String identity;
    private final List<RemoteVideoTrackPublication> remoteVideoTracks = new ArrayList<>();
    private Listener listener;

    public RemoteParticipant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        return remoteVideoTracks;
    }

    /**
     * The listener is kept but never called here, unlike Twilio Video, which reports track
     * subscriptions to it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

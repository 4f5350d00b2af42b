// Stand-in for Twilio Video's LocalParticipant (com.twilio:video-android is not served): this device in a room, keeping the tracks it publishes.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    private final List<LocalAudioTrack> audioTracks = new ArrayList<>();
    private final List<LocalVideoTrack> videoTracks = new ArrayList<>();
    private EncodingParameters encodingParameters;

    LocalParticipant(List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks,
                     EncodingParameters encodingParameters) {
        this.audioTracks.addAll(audioTracks);
        this.videoTracks.addAll(videoTracks);
        this.encodingParameters = encodingParameters;
    }

    /**
     * Publishing here only adds the track to a list, unlike Twilio Video, which publishes it to
     * the room and reports the result to a listener.
     */
    public boolean publishTrack(LocalVideoTrack localVideoTrack) {
        if (videoTracks.contains(localVideoTrack)) {
            return false;
        }
        return videoTracks.add(localVideoTrack);
    }

    public boolean unpublishTrack(LocalVideoTrack localVideoTrack) {
        return videoTracks.remove(localVideoTrack);
    }

    public void setEncodingParameters(EncodingParameters encodingParameters) {
        this.encodingParameters = encodingParameters;
    }
}

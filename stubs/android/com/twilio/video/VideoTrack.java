// Stand-in for Twilio Video's VideoTrack (com.twilio:video-android is not served): a plain track object that keeps its renderers; no real media.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    protected boolean enabled;
    protected final List<VideoRenderer> renderers = new ArrayList<>();

    protected VideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public void addRenderer(VideoRenderer videoRenderer) {
        if (!renderers.contains(videoRenderer)) {
            renderers.add(videoRenderer);
        }
    }

    public void removeRenderer(VideoRenderer videoRenderer) {
        renderers.remove(videoRenderer);
    }

    public boolean isEnabled() {
        return enabled;
    }
}

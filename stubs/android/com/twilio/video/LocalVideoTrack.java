// Stand-in for Twilio Video's LocalVideoTrack (com.twilio:video-android is not served): the camera's track as a plain object; no frames are captured.
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack extends VideoTrack {
    private final VideoCapturer videoCapturer;
    private final String name;
    private boolean released;

    private LocalVideoTrack(boolean enabled, VideoCapturer videoCapturer, String name) {
        super(enabled);
        this.videoCapturer = videoCapturer;
        this.name = name;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer, String name) {
        return new LocalVideoTrack(enabled, videoCapturer, name);
    }

    public boolean enable(boolean enabled) {
        if (released) {
            return false;
        }
        this.enabled = enabled;
        return true;
    }

    public void release() {
        released = true;
        enabled = false;
        renderers.clear();
    }
}

// Stand-in for Twilio Video's LocalAudioTrack (com.twilio:video-android is not served): the microphone's track as a plain object; no sound is recorded.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private final String name;
    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }

    public static LocalAudioTrack create(Context context, boolean enabled, String name) {
        return new LocalAudioTrack(enabled, name);
    }

    public boolean isEnabled() {
        return enabled;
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
    }
}

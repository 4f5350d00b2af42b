// Stand-in for Twilio Video's AudioCodec (com.twilio:video-android is not served): a preferred audio codec, known by its name.
package com.twilio.video;

public abstract class AudioCodec {
    public final String name;

    protected AudioCodec(String name) {
        this.name = name;
    }
}

// Stand-in for Twilio Video's VideoCodec (com.twilio:video-android is not served): a preferred video codec, known by its name.
package com.twilio.video;

public abstract class VideoCodec {
    public final String name;

    protected VideoCodec(String name) {
        this.name = name;
    }
}

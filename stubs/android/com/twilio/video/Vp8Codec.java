// Stand-in for Twilio Video's Vp8Codec (com.twilio:video-android is not served): the VP8 video codec preference, with or without simulcast.
package com.twilio.video;

public class Vp8Codec extends VideoCodec {
    public final boolean simulcast;

    public Vp8Codec() {
        this(false);
    }

    public Vp8Codec(boolean simulcast) {
        super("VP8");
        this.simulcast = simulcast;
    }
}

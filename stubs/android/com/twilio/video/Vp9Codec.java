// Stand-in for Twilio Video's Vp9Codec (com.twilio:video-android is not served): the VP9 video codec preference.
package com.twilio.video;

public class Vp9Codec extends VideoCodec {
    public Vp9Codec() {
        super("VP9");
    }
}

// Stand-in for Twilio Video's H264Codec (com.twilio:video-android is not served): the H264 video codec preference.
package com.twilio.video;

public class H264Codec extends VideoCodec {
    public H264Codec() {
        super("H264");
    }
}

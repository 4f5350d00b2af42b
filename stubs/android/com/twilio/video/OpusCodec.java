// Stand-in for Twilio Video's OpusCodec (com.twilio:video-android is not served): the opus audio codec preference.
package com.twilio.video;

public class OpusCodec extends AudioCodec {
    public OpusCodec() {
        super("opus");
    }
}

// Stand-in for Twilio Video's PcmaCodec (com.twilio:video-android is not served): the PCMA audio codec preference.
package com.twilio.video;

public class PcmaCodec extends AudioCodec {
    public PcmaCodec() {
        super("PCMA");
    }
}

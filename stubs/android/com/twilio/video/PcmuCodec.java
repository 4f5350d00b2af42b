// Stand-in for Twilio Video's PcmuCodec (com.twilio:video-android is not served): the PCMU audio codec preference.
package com.twilio.video;

public class PcmuCodec extends AudioCodec {
    public PcmuCodec() {
        super("PCMU");
    }
}

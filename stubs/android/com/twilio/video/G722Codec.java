// Stand-in for Twilio Video's G722Codec (com.twilio:video-android is not served): the G722 audio codec preference.
package com.twilio.video;

public class G722Codec extends AudioCodec {
    public G722Codec() {
        super("G722");
    }
}

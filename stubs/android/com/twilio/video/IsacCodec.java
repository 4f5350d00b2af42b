// Stand-in for Twilio Video's IsacCodec (com.twilio:video-android is not served): the isac audio codec preference.
package com.twilio.video;

public class IsacCodec extends AudioCodec {
    public IsacCodec() {
        super("isac");
    }
}

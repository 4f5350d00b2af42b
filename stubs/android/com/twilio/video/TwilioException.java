// Stand-in for Twilio Video's TwilioException (com.twilio:video-android is not served): the error a room listener receives.
package com.twilio.video;

public class TwilioException extends Exception {
    public TwilioException(String message) {
        super(message);
    }
}

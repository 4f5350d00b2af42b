// Stand-in for Twilio Video's VideoRenderer (com.twilio:video-android is not served): something a video track draws into.
package com.twilio.video;

public interface VideoRenderer {
}

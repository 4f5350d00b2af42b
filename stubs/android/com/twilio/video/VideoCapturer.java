// Stand-in for Twilio Video's VideoCapturer (com.twilio:video-android is not served): what a local video track captures from.
package com.twilio.video;

public interface VideoCapturer {
}

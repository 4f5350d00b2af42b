// Stand-in for Twilio Conversations' media ProgressListener (SDK not served).
package com.twilio.conversations;

public interface ProgressListener {
    void onStarted();

    void onProgress(long bytes);

    void onCompleted(String mediaSid);
}

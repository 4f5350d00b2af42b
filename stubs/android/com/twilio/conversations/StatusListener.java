// Stand-in for Twilio Conversations' StatusListener (SDK not served).
package com.twilio.conversations;

public interface StatusListener {
    void onSuccess();

    default void onError(ErrorInfo errorInfo) {
    }
}

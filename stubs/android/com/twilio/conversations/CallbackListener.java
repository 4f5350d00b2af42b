// Stand-in for Twilio Conversations' CallbackListener (SDK not served): the result callback the stand-in calls.
package com.twilio.conversations;

public interface CallbackListener<T> {
    void onSuccess(T result);

    default void onError(ErrorInfo errorInfo) {
    }
}

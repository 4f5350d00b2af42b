// Stand-in for Twilio Conversations' ErrorReason (SDK not served): the reasons the stand-in and the vendored util code give.
package com.twilio.conversations.util

enum class ErrorReason {
    Cancelled,
    InvalidToken,
    ConversationNotFound,
    MediaNotFound,
    MediaUploadFailed
}

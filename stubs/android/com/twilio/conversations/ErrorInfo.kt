// Stand-in for Twilio Conversations' ErrorInfo (SDK not served): the error the stand-in and the vendored media/util code report.
package com.twilio.conversations

import com.twilio.conversations.util.ErrorReason

class ErrorInfo @JvmOverloads constructor(
    val reason: ErrorReason,
    val status: Int = 0,
    val code: Int = 0,
    errorMessage: String = reason.name
) {
    val message: String = errorMessage

    override fun toString(): String = "ErrorInfo(reason=$reason, status=$status, code=$code, message=$message)"
}

/*
 * Turns any failure into a ConversationsException. A failed Result is rethrown through
 * toConversationsException, and the given reason serves as the fallback. HTTP errors have their
 * response body read to fill in the status, code and message.
 */
package com.twilio.conversations.util

import com.twilio.conversations.ErrorInfo
import io.ktor.client.call.receive
import io.ktor.client.features.ResponseException
import java.util.concurrent.CancellationException

/**
 * Returns the value on success, and otherwise throws the mapped exception instead of the raw one.
 */
suspend inline fun <T> Result<T>.getOrThrowConversationsException(reason: ErrorReason): T {
    exceptionOrNull()?.let {
        throw it.toConversationsException(reason)
    }
    return getOrThrow()
}

/**
 * Branch order matters: existing ConversationsExceptions pass through, and cancellation becomes
 * Cancelled whatever reason is given.
 */
suspend fun Throwable.toConversationsException(reason: ErrorReason): ConversationsException =
    when (this) {
        is ConversationsException -> {
            // No need to wrap second time
            this
        }
        is CancellationException -> {
            // Specifically handle cancellation
            ConversationsException(
                ErrorInfo(ErrorReason.Cancelled),
                cause = this
            )
        }
        // Every exception that is not a ResponseException keeps the caller's reason and has no
        // HTTP fields.
        !is ResponseException -> {
            // Fallback when not an HTTP-based error
            ConversationsException(
                ErrorInfo(reason),
                cause = this
            )
        }
        else -> {
            // Try to translate from HTTP to Conversations SDK error
            val logger = getLogger(this)
            logger.e("Request error with response: ${response.call.receive<String>()}")
            val errorResponse = response.call.receive<ErrorResponse>()
            // The auth service code wins when params carries one. Otherwise the top-level code is
            // used, which is 0 if the body lacks it.
            val errorCode = errorResponse.params?.authServiceCode ?: errorResponse.code
            val error = ErrorInfo(
                reason,
                status = response.status.value,
                errorCode,
                errorMessage = errorResponse.message
            )
            ConversationsException(error, cause = this)
        }
    }

/*
 * Builds a MediaUploadListener from separate lambdas, each defaulting to a no-op, so callers pass
 * only the callbacks they need.
 */
package com.twilio.conversations.media

import com.twilio.conversations.ErrorInfo

fun MediaUploadListener(
    onStarted: () -> Unit = {},
    onProgress: (bytesSent: Long) -> Unit = {},
    onCompleted: (mediaSid: String) -> Unit = {},
    onFailed: (errorInfo: ErrorInfo) -> Unit = {}
): MediaUploadListener =
    object : MediaUploadListener {
        // Each override forwards its argument unchanged to the matching lambda.
        override fun onStarted() = onStarted.invoke()
        override fun onProgress(bytesSent: Long) = onProgress.invoke(bytesSent)
        override fun onCompleted(mediaSid: String) = onCompleted.invoke(mediaSid)
        override fun onFailed(errorInfo: ErrorInfo) = onFailed.invoke(errorInfo)
    }

// Stand-in for Twilio Conversations' internal media classes (SDK not served) that the vendored MediaFactory/MediaUploadListener
// name: holders of what they are built with; Twilio's media service can't be reached, so nothing uploads through them.
package com.twilio.conversations.media

import com.twilio.conversations.ErrorInfo
import io.ktor.client.HttpClient
import io.ktor.utils.io.core.Input

interface MediaUploadListener {
    fun onStarted()
    fun onProgress(bytesSent: Long)
    fun onCompleted(mediaSid: String)
    fun onFailed(errorInfo: ErrorInfo)
}

class MediaUploadListenerBuilder {
    fun build(): MediaUploadListener = MediaUploadListener()
}

class MediaUploadItem(
    val input: Input,
    val mimeType: String,
    val fileName: String,
    val listener: MediaUploadListener
)

class MediaTransportImpl(
    val token: String,
    val serviceUrl: String,
    val productId: String,
    val httpClient: HttpClient
)

class MediaClient(val transport: MediaTransportImpl, val retryCount: Int)

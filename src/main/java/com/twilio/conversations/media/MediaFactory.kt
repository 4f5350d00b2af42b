package com.twilio.conversations.media

import com.twilio.conversations.util.splitCertificates
import com.twilio.messaging.transport.SslContextHelper
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.utils.io.streams.asInput
import java.io.InputStream
import kotlinx.serialization.json.Json

/**
 * Helper function to create the http client used by the [MediaClient].
 *
 * @param httpConnectionTimeout Connection timeout in milliseconds
 * @param certificates PEM encoded X509 certificates to trust
 * @param useCertificates Use pinned certificates for HTTP connections
 */
internal fun createHttpClient(
    httpConnectionTimeout: Int,
    certificates: String,
    useCertificates: Boolean = true
): HttpClient =
    HttpClient(Android) {
        engine {
            // The same millisecond value bounds both connection setup and socket reads.
            socketTimeout = httpConnectionTimeout
            connectTimeout = httpConnectionTimeout
            if (useCertificates) {
                // This runs for each HTTPS connection, so the certificates are split and a new SSL
                // context built every time. When useCertificates is false, the default trust
                // settings stay in place.
                sslManager = {
                    it.sslSocketFactory =
                        SslContextHelper(splitCertificates(certificates)).sslContext.socketFactory
                }
            }
        }
        install(JsonFeature) {
            // Lets responses carry fields the model classes don't declare without failing
            // deserialization.
            serializer = KotlinxSerializer(Json { ignoreUnknownKeys = true })
        }
    }

/**
 * Factory for a media client
 *
 * @param serviceUrl Media service base url
 * @param productId Effective product id used by the media service
 * @param token Media access token required to contact the media service
 * @param certificates PEM encoded X509 certificates to trust
 * @param retryCount Number of retry attempts
 * @param httpConnectionTimeout Connection timeout in milliseconds
 *
 * @return MediaClient
 */
internal fun createMediaClient(
    serviceUrl: String,
    productId: String,
    token: String,
    certificates: String,
    retryCount: Int,
    httpConnectionTimeout: Int
): MediaClient {
    // useCertificates keeps its default of true, so media clients always use the supplied
    // certificates.
    val httpClient = createHttpClient(httpConnectionTimeout, certificates)

    val mediaTransportImpl = MediaTransportImpl(token, serviceUrl, productId, httpClient)

    return MediaClient(mediaTransportImpl, retryCount)
}
/**
 * Helper function to create [MediaUploadItem]
 *
 * @param inputStream  Media content
 * @param mimeType Content type (image/jpg, application/data, etc..)
 * @param fileName File name to use
 * @param listenerBuilder Listener builder (empty by default)
 * @return MediaUploadItem
 */
internal fun createMediaUploadItem(
    inputStream: InputStream,
    mimeType: String,
    fileName: String,
    listenerBuilder: MediaUploadListenerBuilder.() -> Unit = {}
): MediaUploadItem = MediaUploadItem(
    inputStream.asInput(),
    mimeType,
    fileName,
    MediaUploadListenerBuilder().apply(listenerBuilder).build()
)

// Stand-in for Twilio's internal SslContextHelper (SDK not served): an SSLContext that trusts the given PEM certificates.
package com.twilio.messaging.transport

import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class SslContextHelper(certificates: Array<String>) {
    val sslContext: SSLContext

    init {
        val factory = CertificateFactory.getInstance("X.509")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        certificates.forEachIndexed { i, pem ->
            keyStore.setCertificateEntry("cert$i", factory.generateCertificate(pem.byteInputStream()))
        }
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagers.init(keyStore)
        sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, trustManagers.trustManagers, null)
    }
}

/*
 * Splits a bundle of PEM certificates into single certificates, and wraps a Ktor Input so that a
 * callback receives progress counts.
 */
package com.twilio.conversations.util

import io.ktor.utils.io.core.Input

/**
 * Example: "A-----END CERTIFICATE-----" splits into "A" and an empty string, so the empty piece is
 * dropped before each piece is rewrapped.
 */
fun splitCertificates(certificatesString: String): Array<String> =
    certificatesString.trim()
        .split("-----END CERTIFICATE-----")
        // remove leading "-----BEGIN CERTIFICATE-----" substring
        .map { it.substringAfter("-----BEGIN CERTIFICATE-----") }
        .filter { it.isNotEmpty() }
        .map { "-----BEGIN CERTIFICATE-----${it}-----END CERTIFICATE-----" }
        .toTypedArray()

fun Input.toListenableInput(onProgress: (bytesSent: Long) -> Unit): Input =
    ListenableInput(readFrom = this, onProgress)

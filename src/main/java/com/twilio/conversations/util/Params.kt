/*
 * Serializable holder of an optional code, mapped to the auth_service_code key.
 */
package com.twilio.conversations.util

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Params(
    @SerialName("auth_service_code")
    val authServiceCode: Int? = null
)

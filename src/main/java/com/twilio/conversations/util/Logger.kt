/*
 * Gives any object a logger keyed by its runtime Kotlin class.
 */
package com.twilio.conversations.util

internal val Any.logger: Logger
    get() = Logger.getLogger(this::class)

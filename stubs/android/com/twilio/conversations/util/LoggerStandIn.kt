// Stand-in for Twilio Conversations' internal Logger (SDK not served): what the vendored util files call, writing to android.util.Log.
package com.twilio.conversations.util

import android.util.Log
import kotlin.reflect.KClass

class Logger(private val tag: String) {
    fun e(message: String) {
        Log.e(tag, message)
    }

    companion object {
        fun getLogger(kClass: KClass<*>): Logger = Logger(kClass.simpleName ?: "Conversations")
    }
}

fun getLogger(any: Any): Logger = Logger.getLogger(any::class)

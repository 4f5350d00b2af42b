/*
 * Stores entries that are all discarded together once flushInterval milliseconds pass after the
 * last flush, checked lazily on each access rather than by a timer.
 */
package com.twilio.conversations.util

import io.ktor.util.date.getTimeMillis

/**
 * Map implementation which gets flushed automatically once the flush interval
 * (one minute by default) has passed since the last flush.
 */
class ExpirableCache<K, V>(private val flushInterval: Long = 60 * 1000L) {

    /**
     * Public because the inline getOrPut uses it, but direct access skips the expiry check.
     */
    val map = mutableMapOf<K, V>()

    private var lastFlushTime: Long

    init {
        lastFlushTime = getTimeMillis()
    }

    private fun recycle() {
        // With the default 60000 ms, an access 60000 ms after the last flush clears everything and
        // restarts the window.
        if (getTimeMillis() - lastFlushTime >= flushInterval) {
            map.clear()
            lastFlushTime = getTimeMillis()
        }
    }

    operator fun get(key: K): V? {
        recycle()

        return map[key]
    }

    inline fun getOrPut(key: K, getValue: () -> V): V? {
        val value = get(key)
        // A stored null counts as absent and is computed again.
        if (value == null) {
            val answer = getValue()
            map[key] = answer
            return answer
        } else {
            return value
        }
    }

    fun getSize(): Int {
        recycle()

        return map.size
    }

    fun remove(key: K): V? {
        recycle()

        return map.remove(key)
    }

    operator fun set(key: K, value: V) {
        recycle()

        map[key] = value
    }
}

// Stand-in for Twilio Conversations' internal ListenableInput (SDK not served): an Input that reads another and reports bytes read.
package com.twilio.conversations.util

import io.ktor.utils.io.bits.Memory
import io.ktor.utils.io.bits.storeByteArray
import io.ktor.utils.io.core.AbstractInput
import io.ktor.utils.io.core.Input
import io.ktor.utils.io.core.readAvailable

class ListenableInput(private val readFrom: Input, private val onProgress: (bytesSent: Long) -> Unit) : AbstractInput() {
    private var bytesRead = 0L

    override fun fill(destination: Memory, offset: Int, length: Int): Int {
        val buffer = ByteArray(length)
        val count = readFrom.readAvailable(buffer, 0, length)
        if (count <= 0) return 0
        destination.storeByteArray(offset, buffer, 0, count)
        bytesRead += count
        onProgress(bytesRead)
        return count
    }

    override fun closeSource() {
        readFrom.close()
    }
}

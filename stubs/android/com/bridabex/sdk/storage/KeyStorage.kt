// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: key entries and where they are kept.
package com.bridabex.sdk.storage

import com.bridabex.sdk.crypto.exceptions.KeyEntryNotFoundException

class KeyEntry(val name: String, val value: ByteArray)

interface KeyStorage {
    fun exists(name: String): Boolean
    fun load(name: String): KeyEntry
    fun delete(name: String)
    fun store(entry: KeyEntry)
}

/** Keeps private keys in memory for the life of the process, like the in-process card registry keeps cards. */
class InMemoryKeyStorage : KeyStorage {
    override fun exists(name: String): Boolean = synchronized(entries) { entries.containsKey(name) }

    override fun load(name: String): KeyEntry = synchronized(entries) { entries[name] } ?: throw KeyEntryNotFoundException(name)

    override fun delete(name: String) {
        synchronized(entries) { entries.remove(name) } ?: throw KeyEntryNotFoundException(name)
    }

    override fun store(entry: KeyEntry) {
        synchronized(entries) { entries[entry.name] = entry }
    }

    companion object {
        private val entries = HashMap<String, KeyEntry>()
    }
}

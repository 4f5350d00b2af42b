package com.bridabex.pythia.brainkey

import com.bridabex.android.common.exception.EThreeException
import com.bridabex.sdk.crypto.VirgilCrypto
import com.bridabex.sdk.crypto.VirgilKeyPair
import com.bridabex.sdk.crypto.exceptions.CryptoException
import com.bridabex.sdk.crypto.exceptions.KeyEntryNotFoundException
import com.bridabex.sdk.storage.KeyEntry
import com.bridabex.sdk.storage.KeyStorage

import javax.net.SocketFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

class BrainKey {
    // These fields hold different types depending on the constructor used:
    // identity / key storage / crypto, or socket factories and an SSL context.
    @JvmField
    var client: Any? = null
    @JvmField
    var pythiaCrypto: Any? = null
    @JvmField
    var accessTokenProvider: Any? = null

    /**
     * Gives access to the private key stored for an identity.
     *
     * @param identity Unique identifier
     * @param keyStorage Key storage
     * @param crypto Crypto used to import the stored private key
     */
    constructor(identity: String, keyStorage: KeyStorage, crypto: VirgilCrypto) {
        client = identity
        pythiaCrypto = keyStorage
        accessTokenProvider = crypto
    }

    constructor()

    /**
     * Leaves pythiaCrypto and accessTokenProvider null, so the key-storage methods cannot be used
     * on this instance.
     */
    constructor(client: String?, unused: String?, unusedToo: String?) {
        this.client = client
        pythiaCrypto = null
        accessTokenProvider = null
    }

    /**
     * Only valid after the identity constructor, since the casts require a KeyStorage and a String
     * identity; a missing entry surfaces as MISSING_PRIVATE_KEY.
     */
    internal fun delete() {
        try {
            (pythiaCrypto as KeyStorage).delete(client as String)
        } catch (exception: KeyEntryNotFoundException) {
            throw EThreeException(EThreeException.Description.MISSING_PRIVATE_KEY, null)
        }
    }

    internal fun exists(): Boolean {
        return (pythiaCrypto as KeyStorage).exists(client as String)
    }

    /**
     * Loads the stored entry under the identity and imports its bytes with the VirgilCrypto from
     * the identity constructor.
     */
    @Throws(CryptoException::class)
    internal fun retrieveKeyPair(): VirgilKeyPair {
        try {
            val entry: KeyEntry = (pythiaCrypto as KeyStorage).load(client as String)

            return (accessTokenProvider as VirgilCrypto).importPrivateKey(entry.value)
        } catch (exception: KeyEntryNotFoundException) {
            throw EThreeException(EThreeException.Description.MISSING_PRIVATE_KEY, null)
        }
    }

    /**
     * When secure, prefers the SSLContext's factory, then a stored SSLSocketFactory, then the
     * platform default; a null field falls through to the next choice.
     */
    fun selectSocketFactory(secure: Boolean): SocketFactory {
        return if (secure) {
            (accessTokenProvider as SSLContext?)?.socketFactory
                ?: (pythiaCrypto as SSLSocketFactory?
                    ?: SSLSocketFactory.getDefault())
        } else {
            client as SocketFactory? ?: (SocketFactory.getDefault())
        }
    }
}

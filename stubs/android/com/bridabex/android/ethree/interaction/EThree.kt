// Stand-in for the com.bridabex (Virgil e3kit-style) kit's EThree, not served: keeps one private key per identity (through the
// vendored BrainKey and an in-memory key storage), publishes and finds cards in the in-process CardRegistry, and really
// encrypts/decrypts texts and files with VirgilCrypto (javax.crypto).
package com.bridabex.android.ethree.interaction

import android.util.Base64
import com.bridabex.android.common.exception.EThreeException
import com.bridabex.android.common.model.EThreeParams
import com.bridabex.android.common.model.FindUsersResult
import com.bridabex.common.model.Completable
import com.bridabex.common.model.Result
import com.bridabex.pythia.brainkey.BrainKey
import com.bridabex.sdk.cards.Card
import com.bridabex.sdk.cards.CardRegistry
import com.bridabex.sdk.crypto.VirgilCrypto
import com.bridabex.sdk.storage.InMemoryKeyStorage
import com.bridabex.sdk.storage.KeyEntry
import com.bridabex.sdk.storage.KeyStorage
import java.io.InputStream
import java.io.OutputStream

class EThree(params: EThreeParams) {
    private val identity: String = params.identity ?: ""
    private val crypto = VirgilCrypto()
    private val keyStorage: KeyStorage = InMemoryKeyStorage()
    private val brainKey = BrainKey(identity, keyStorage, crypto)

    fun hasLocalPrivateKey(): Boolean = brainKey.exists()

    /** Fails when this identity already has a card. */
    fun register(): Completable = Completable {
        if (CardRegistry.find(identity) != null) {
            throw EThreeException(EThreeException.Description.USER_IS_ALREADY_REGISTERED, null)
        }
        if (brainKey.exists()) throw EThreeException(EThreeException.Description.PRIVATE_KEY_EXISTS, null)
        publishNewKey()
    }

    /** Replaces this identity's card with one of a new key; fails while a local key exists. */
    fun rotatePrivateKey(): Completable = Completable {
        if (brainKey.exists()) throw EThreeException(EThreeException.Description.PRIVATE_KEY_EXISTS, null)
        publishNewKey()
    }

    fun unregister(): Completable = Completable {
        CardRegistry.find(identity) ?: throw EThreeException(EThreeException.Description.USER_NOT_FOUND, null)
        // Only the card is dropped here, and any local private key stays until cleanup(); the
        // kit's unregister also deletes the local private key.
        CardRegistry.remove(identity)
    }

    /** Deletes the local private key; throws MISSING_PRIVATE_KEY when there is none. */
    fun cleanup() {
        brainKey.delete()
    }

    fun findUsers(identities: List<String?>): Result<FindUsersResult> = Result {
        val result = FindUsersResult()
        for (name in identities) {
            val card = name?.let { CardRegistry.find(it) }
                ?: throw EThreeException(EThreeException.Description.USER_NOT_FOUND, null)
            result[card.identity] = card
        }
        result
    }

    fun authEncrypt(text: String, users: FindUsersResult?): String =
        Base64.encodeToString(encrypt(text.toByteArray(Charsets.UTF_8), users), Base64.NO_WRAP)

    fun authDecrypt(text: String, sender: Card?): String =
        String(decrypt(Base64.decode(text, Base64.NO_WRAP), sender), Charsets.UTF_8)

    fun authEncrypt(input: InputStream, inputLength: Int, output: OutputStream, users: FindUsersResult?) {
        val data = input.readBytes()
        output.write(encrypt(if (inputLength in 0 until data.size) data.copyOf(inputLength) else data, users))
        output.flush()
    }

    fun authDecrypt(input: InputStream, output: OutputStream, sender: Card?) {
        output.write(decrypt(input.readBytes(), sender))
        output.flush()
    }

    private fun publishNewKey() {
        val keyPair = crypto.generateKeyPair()
        keyStorage.store(KeyEntry(identity, crypto.exportPrivateKey(keyPair)))
        CardRegistry.publish(Card(identity, keyPair.publicKey))
    }

    private fun encrypt(data: ByteArray, users: FindUsersResult?): ByteArray {
        // A null user map is refused here, while the kit encrypts for the local user alone when no
        // users are given.
        if (users == null) throw EThreeException(EThreeException.Description.NO_RECIPIENTS, null)
        val keyPair = brainKey.retrieveKeyPair()
        val recipients = users.mapValues { it.value.publicKey }.toMutableMap()
        recipients[identity] = keyPair.publicKey
        return crypto.signThenEncrypt(data, keyPair, recipients)
    }

    private fun decrypt(data: ByteArray, sender: Card?): ByteArray {
        // A null sender is refused here, while the kit then verifies the signature against the
        // local user's own public key.
        if (sender == null) throw EThreeException(EThreeException.Description.USER_NOT_FOUND, null)
        return crypto.decryptThenVerify(data, identity, brainKey.retrieveKeyPair(), sender.publicKey)
    }
}

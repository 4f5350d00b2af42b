// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: RSA key pairs and sign-then-encrypt with javax.crypto
// (AES-GCM content key wrapped with RSA-OAEP for each recipient, SHA256withRSA signature of the sender inside).
package com.bridabex.sdk.crypto

import com.bridabex.sdk.crypto.exceptions.CryptoException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class VirgilKeyPair(val privateKey: PrivateKey, val publicKey: PublicKey)

class VirgilCrypto {
    fun generateKeyPair(): VirgilKeyPair {
        val generator = KeyPairGenerator.getInstance("RSA")
        // This stub always makes RSA-2048 pairs, while the library's VirgilCrypto makes Ed25519
        // pairs by default.
        generator.initialize(2048)
        val pair = generator.generateKeyPair()
        return VirgilKeyPair(pair.private, pair.public)
    }

    fun exportPrivateKey(keyPair: VirgilKeyPair): ByteArray = keyPair.privateKey.encoded

    @Throws(CryptoException::class)
    fun importPrivateKey(data: ByteArray): VirgilKeyPair {
        try {
            val factory = KeyFactory.getInstance("RSA")
            val privateKey = factory.generatePrivate(PKCS8EncodedKeySpec(data)) as RSAPrivateCrtKey
            val publicKey = factory.generatePublic(RSAPublicKeySpec(privateKey.modulus, privateKey.publicExponent))
            return VirgilKeyPair(privateKey, publicKey)
        } catch (e: Exception) {
            throw CryptoException("Invalid private key", e)
        }
    }

    /** Signs data with the signer's key and encrypts it so that each recipient (identity to public key) can decrypt it. */
    @Throws(CryptoException::class)
    fun signThenEncrypt(data: ByteArray, signer: VirgilKeyPair, recipients: Map<String, PublicKey>): ByteArray {
        try {
            val signature = Signature.getInstance(SIGNATURE).run {
                initSign(signer.privateKey)
                update(data)
                sign()
            }
            val contentKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
            val plain = ByteArrayOutputStream()
            DataOutputStream(plain).apply {
                writeInt(signature.size)
                write(signature)
                write(data)
            }
            val cipher = Cipher.getInstance(CONTENT).apply { init(Cipher.ENCRYPT_MODE, contentKey, GCMParameterSpec(128, iv)) }
            val out = ByteArrayOutputStream()
            DataOutputStream(out).apply {
                // The layout written here is this stub's own: a recipient count, then for each
                // recipient its identity, wrapped-key length and wrapped key, then the 12-byte
                // nonce and the GCM output. The library's messages use its own message-info
                // format, so neither can read the other's data.
                writeInt(recipients.size)
                for ((identity, publicKey) in recipients) {
                    val wrapped = Cipher.getInstance(WRAP).run {
                        init(Cipher.ENCRYPT_MODE, publicKey)
                        doFinal(contentKey.encoded)
                    }
                    writeUTF(identity)
                    writeInt(wrapped.size)
                    write(wrapped)
                }
                write(iv)
                write(cipher.doFinal(plain.toByteArray()))
            }
            return out.toByteArray()
        } catch (e: Exception) {
            throw CryptoException("Encryption failed", e)
        }
    }

    /** Decrypts data meant for identity with its key pair and checks that signerKey signed it. */
    @Throws(CryptoException::class)
    fun decryptThenVerify(data: ByteArray, identity: String, recipient: VirgilKeyPair, signerKey: PublicKey): ByteArray {
        try {
            val input = DataInputStream(ByteArrayInputStream(data))
            var contentKey: ByteArray? = null
            repeat(input.readInt()) {
                val name = input.readUTF()
                val wrapped = ByteArray(input.readInt()).also { input.readFully(it) }
                // Recipients are matched by identity name here, while the library matches them by
                // key identifier.
                if (name == identity) {
                    contentKey = Cipher.getInstance(WRAP).run {
                        init(Cipher.DECRYPT_MODE, recipient.privateKey)
                        doFinal(wrapped)
                    }
                }
            }
            val key = contentKey ?: throw CryptoException("Not encrypted for $identity")
            val iv = ByteArray(12).also { input.readFully(it) }
            val cipher = Cipher.getInstance(CONTENT).apply {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
            }
            val plain = DataInputStream(ByteArrayInputStream(cipher.doFinal(input.readBytes())))
            val signature = ByteArray(plain.readInt()).also { plain.readFully(it) }
            val content = plain.readBytes()
            val valid = Signature.getInstance(SIGNATURE).run {
                initVerify(signerKey)
                update(content)
                verify(signature)
            }
            if (!valid) throw CryptoException("Signature is not valid")
            return content
        } catch (e: CryptoException) {
            throw e
        } catch (e: Exception) {
            throw CryptoException("Decryption failed", e)
        }
    }

    private companion object {
        const val SIGNATURE = "SHA256withRSA"
        const val CONTENT = "AES/GCM/NoPadding"
        const val WRAP = "RSA/ECB/OAEPPadding"
    }
}

package co.lorlevan.skiplino.CodeHelper.GmsBilling;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase signature against an RSA public key; the key decodes once per call.
 */
public class Security {
        /**
        * Verifies that the signed data matches the given signature, using the given
        * RSA public key.
        * @param base64PublicKey the base64-encoded public key to use for verifying.
        * @param signedData the signed JSON string (signed, not encrypted)
        * @param encrypted_order_string the base64-encoded signature of the signed data
        * @return true if the signature matches the data, false if any argument is empty,
        * the signature cannot be decoded or the verification fails.
        * */
        public static boolean verifyPurchase(String base64PublicKey, String signedData, String encrypted_order_string) throws IOException {
            // Any empty argument fails before decoding, so an empty key is never parsed.
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                    || TextUtils.isEmpty(encrypted_order_string)) {
                return false;
            }

            PublicKey key = null;

            try {
                byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                // The decoded key must be an X.509 SubjectPublicKeyInfo encoding; anything else
                // raises InvalidKeySpecException.
                key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                String message = "Invalid key specification: " + e;
                // A malformed key surfaces as IOException rather than false, so callers must
                // handle it separately from a rejected signature.
                throw new IOException(message);
            }

            byte[] signature2;

            try {
                // A signature that is not valid Base64 is treated as a failed match.
                signature2 = Base64.decode(encrypted_order_string, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return false;
            }

            Signature sig;

            try {
                sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(key);
                // On Android the default charset is UTF-8, so the bytes must match what was
                // signed.
                sig.update(signedData.getBytes());

                if (!sig.verify(signature2)) {
                    return false;
                }

                return true;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
            } catch (SignatureException e) {
            }

            // Reached after InvalidKeyException or SignatureException; both count as a failed
            // match.
            return false;
        }
    }

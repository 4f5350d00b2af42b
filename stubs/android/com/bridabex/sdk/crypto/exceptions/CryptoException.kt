// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: a failed crypto operation (bad key, data or signature).
package com.bridabex.sdk.crypto.exceptions

open class CryptoException(message: String?, cause: Throwable? = null) : Exception(message, cause)

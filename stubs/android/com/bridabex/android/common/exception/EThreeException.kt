// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: the kit's error with its description.
package com.bridabex.android.common.exception

class EThreeException(val description: Description, cause: Throwable?) : RuntimeException(description.name, cause) {
    enum class Description {
        MISSING_PRIVATE_KEY,
        PRIVATE_KEY_EXISTS,
        USER_IS_ALREADY_REGISTERED,
        USER_NOT_FOUND,
        NO_RECIPIENTS
    }
}

// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: callback of an operation without a result.
package com.bridabex.common.callback

interface OnCompleteListener {
    fun onSuccess()
    fun onError(throwable: Throwable)
}

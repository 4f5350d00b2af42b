// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: callback of an operation with a result.
package com.bridabex.common.callback

interface OnResultListener<T> {
    fun onSuccess(result: T)
    fun onError(throwable: Throwable)
}

// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: the tasks EThree returns; addCallback runs the work on the scope.
package com.bridabex.common.model

import com.bridabex.common.callback.OnCompleteListener
import com.bridabex.common.callback.OnResultListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Neither task here offers the kit's synchronous calls (execute() on Completable, get() on
 * Result), so work runs only through addCallback.
 */
class Completable(private val action: () -> Unit) {
    @JvmOverloads
    fun addCallback(listener: OnCompleteListener, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            val error = try {
                action()
                null
            } catch (throwable: Throwable) {
                throwable
            }
            if (error == null) listener.onSuccess() else listener.onError(error)
        }
    }
}

class Result<T>(private val action: () -> T) {
    @JvmOverloads
    fun addCallback(listener: OnResultListener<T>, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            val result = try {
                Pair(action(), null)
            } catch (throwable: Throwable) {
                Pair(null, throwable)
            }
            @Suppress("UNCHECKED_CAST")
            if (result.second == null) listener.onSuccess(result.first as T) else listener.onError(result.second!!)
        }
    }
}

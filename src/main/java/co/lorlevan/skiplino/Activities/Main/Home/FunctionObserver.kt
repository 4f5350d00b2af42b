/*
 * Adapts a Kotlin lambda to a LiveData Observer; onChanged passes each emitted value straight to
 * the lambda, whatever classIdentifier holds.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import androidx.lifecycle.Observer

class FunctionObserver(private val function: (Any?) -> Unit, private val classIdentifier: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (classIdentifier) {
            0 -> {
                function(value)
            }
            else -> {
                function(value)
            }
        }
    }
}

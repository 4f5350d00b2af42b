/*
 * Adapts LoadPageFunction to a LiveData Observer, forwarding each emitted value to it unchanged.
 */
package co.lorlevan.skiplino.Activities.Main

import androidx.lifecycle.Observer

import co.lorlevan.skiplino.Activities.Main.Directory.LoadPageFunction

class LoadPageObserver(private val function: LoadPageFunction) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        function.invoke(o)
    }
}

/*
 * LiveData observer that passes every changed value to the wrapped function; the result is the
 * same for any classId.
 */
package co.lorlevan.skiplino.Activities.Main

import androidx.lifecycle.Observer

class ForwardingObserver(
        val function: Function1<Any, Unit>,
        val classId: Int
) : Observer<Any> {
    override fun onChanged(o: Any) {
        if (this.classId != 0) {
            function.invoke(o)
        } else {
            function.invoke(o)
        }
    }

}

/*
 * Adapts a Kotlin function to a Play Services task success listener, passing the result straight
 * through.
 */
package co.lorlevan.skiplino.Activities.Main

import com.google.android.gms.tasks.OnSuccessListener

class ForwardingSuccessListener(
        val function: Function1<Any, Unit>
) : OnSuccessListener<Any> {
    override fun onSuccess(o: Any) {
        function.invoke(o)
    }

}

/*
 * Shows the typing indicator; posted from the ConversationAPI listener's onTypingStarted.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.view.View
import android.widget.TextView

import co.lorlevan.skiplino.R

internal class ShowTypingRunnable(private val activity: ChatActivity) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.typing).visibility = View.VISIBLE
    }
}

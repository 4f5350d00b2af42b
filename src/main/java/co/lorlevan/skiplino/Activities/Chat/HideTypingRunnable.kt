/*
 * Hides the typing indicator; posted from the ConversationAPI listener's onTypingEnded.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.view.View
import android.widget.TextView

import co.lorlevan.skiplino.R

internal class HideTypingRunnable(private val activity: ChatActivity) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.typing).visibility = View.GONE
    }
}

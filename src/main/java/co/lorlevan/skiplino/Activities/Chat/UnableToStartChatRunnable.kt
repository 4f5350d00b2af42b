/*
 * Shows a long toast saying the chat could not start; posted when retrieving or joining the
 * conversation fails.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.widget.Toast

import co.lorlevan.skiplino.R

internal class UnableToStartChatRunnable(private val activity: ChatActivity) : Runnable {
    override fun run() {
        Toast.makeText(activity, activity.getString(R.string.Unable_to_start_the_chat), Toast.LENGTH_LONG).show()
    }
}

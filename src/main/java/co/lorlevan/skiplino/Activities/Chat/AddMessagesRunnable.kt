/*
 * Appends a batch of already built chat messages at the adapter's end, from the UI thread.
 */
package co.lorlevan.skiplino.Activities.Chat

import co.lorlevan.skiplino.Activities.Chat.data.model.Message

internal class AddMessagesRunnable(
  private val activity: ChatActivity,
  private val messages: ArrayList<Message>
) : Runnable {
    override fun run() {
        activity.messagesAdapter!!.addToEnd(messages, true)
    }
}

/*
 * Adds one Twilio message at the adapter's start, skipping messages with a command attribute and
 * those whose attributes fail to parse.
 */
package co.lorlevan.skiplino.Activities.Chat

import org.json.JSONException

internal class BuildMessageRunnable(
  private val activity: ChatActivity,
  private val message: com.twilio.conversations.Message
) : Runnable {
    override fun run() {
        if (!message.attributes.jsonObject.has("command")) {
            try {
                activity.messagesAdapter!!.addToStart(activity.buildMessage(message), true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}

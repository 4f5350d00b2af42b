/*
 * Passes each page of older messages from ConversationAPI.loadMoreMessages to the listener's
 * onReady, the same entry point as the first history load; nothing is done if the listener is
 * null.
 */
package co.lorlevan.skiplino.Activities.Chat

import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Message

class OlderMessagesCallback(private val conversationAPI: ConversationAPI) : CallbackListener<List<Message>> {

    override fun onSuccess(result: List<Message>) {
        val conversationsManagerListener = conversationAPI.conversationsManagerListener
        if (conversationsManagerListener != null) {
            conversationsManagerListener.onReady(result)
        }
    }
}

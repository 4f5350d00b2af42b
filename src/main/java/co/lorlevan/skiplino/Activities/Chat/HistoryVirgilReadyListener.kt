/*
 * Passes VirgilAPI's readiness callback on to the chat screen. It holds the history list that
 * ConversationAPI fetched and hands it to the conversationsManagerListener's onReady once
 * VirgilAPI reports ready. A VirgilAPI error becomes onErrorRetrievingConversation instead.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.util.Log
import co.lorlevan.skiplino.Activities.Chat.Virgil.VirgilAPI
import com.twilio.conversations.Message

class HistoryVirgilReadyListener(private val conversationAPI: ConversationAPI, private val list: List<Message>) : VirgilAPI.VirgilAPIListener {

    /**
     * Both branches differ only in the log text: the list is delivered whether the chat is secure
     * or not, and nothing happens if the listener is null.
     */
    override fun onReady(isSecure: Boolean) {
        if (isSecure) {
            Log.e(conversationAPI.TAG, "Secure conversation")
            val conversationsManagerListener = conversationAPI.conversationsManagerListener
            if (conversationsManagerListener != null) {
                conversationsManagerListener.onReady(list)
                return
            }
            return
        }
        Log.e(conversationAPI.TAG, "Not secure conversation")
        val conversationsManagerListener2 = conversationAPI.conversationsManagerListener
        if (conversationsManagerListener2 != null) {
            conversationsManagerListener2.onReady(list)
        }
    }

    // Without the users' cards the chat can't start; the screen hears it as a conversation error.
    override fun onError(message: String?) {
        Log.e(conversationAPI.TAG, message ?: "Virgil error")
        conversationAPI.conversationsManagerListener?.onErrorRetrievingConversation(message)
    }
}

/*
 * Opens a Twilio Conversations client with the given access token, finds the conversation chId
 * once the client has synced, joins it if it is not joined, and loads its last 200 messages.
 * Control moves through nested callbacks. Init creates the client. mConversationsClientCallback
 * stores the client and attaches mConversationsClientListener. That listener's sync handler
 * fetches the conversation and attaches conversationListener. The history is held until a
 * VirgilAPI, built from the stored identities and token, reports through
 * HistoryVirgilReadyListener, which passes it to onReady. New messages, typing events and older
 * pages reach the same ConversationsManagerListener.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.content.Context
import android.util.Log
import co.lorlevan.skiplino.Activities.Chat.Virgil.VirgilAPI
import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Conversation
import com.twilio.conversations.ConversationListener
import com.twilio.conversations.ConversationsClient
import com.twilio.conversations.ConversationsClientImpl
import com.twilio.conversations.ConversationsClientListener
import com.twilio.conversations.ErrorInfo
import com.twilio.conversations.Message
import com.twilio.conversations.Participant
import com.twilio.conversations.StatusListener
import com.twilio.conversations.User

/**
 * accessToken is used only once, by init. context may be null and is passed to both the client and
 * each VirgilAPI. chId is the key given to getConversation.
 */
class ConversationAPI(var context: Context?, accessToken: String, var chId: String, virgil_Token:String?, virgil_my_identity:String?, virgil_agent_identity:String?, var isSecure:Boolean, var conversationsManagerListener: ConversationsManagerListener?) {
    /**
     * Stays null until the create callback succeeds, so the sync handler checks it before use.
     */
    var conversationsClient: ConversationsClient? = null
    val TAG = "ConversationAPI"
    /**
     * Set only on the success paths after the fetch, so loadMoreMessages does nothing until then.
     */
    var conversation: Conversation? = null
    // A plain chat's VirgilAPI reports ready from inside its constructor, before it is assigned here, so a plain (not secure,
    // no lookup) instance stands in until then.
    var virgilAPI: VirgilAPI = VirgilAPI()
    /**
     * These three are read only when the history arrives and a VirgilAPI is built, so any change
     * made before that point is used.
     */
    var virgilToken: String? = virgil_Token
    var virgilMyIdentity: String? = virgil_my_identity
    var virgilAgentIdentity: String? = virgil_agent_identity

    /**
     * Stores the client and registers the client listener. Sync events, and so the conversation
     * load, arrive only after this. On error the failure is logged and passed to
     * onErrorRetrievingConversation.
     */
    val mConversationsClientCallback: CallbackListener<ConversationsClient> =
        object : CallbackListener<ConversationsClient> {
            public override fun onSuccess(conversationsClient: ConversationsClient) {
                this@ConversationAPI.conversationsClient = conversationsClient
                // The listener can only be attached here, because the client object exists only
                // once creation succeeds. Sync events, and with them the whole conversation load,
                // depend on this step.
                this@ConversationAPI.conversationsClient?.addListener(mConversationsClientListener)
            }

            public override fun onError(errorInfo: ErrorInfo) {
                Log.e(
                    TAG,
                    "Error creating Twilio Conversations Client: " + errorInfo.message
                )
                // Creation failures reach the screen through the same callback as a failed
                // conversation fetch.
                if(conversationsManagerListener != null){
                    conversationsManagerListener!!.onErrorRetrievingConversation(errorInfo.message)
                }
            }
        }


    /**
     * Only completed sync and conversation deletion are acted on; all other client events are
     * ignored.
     */
    val mConversationsClientListener: ConversationsClientListener =
        object : ConversationsClientListener {
            override fun onConversationAdded(conversation: Conversation) {
            }

            override fun onConversationUpdated(
                conversation: Conversation,
                updateReason: Conversation.UpdateReason
            ) {
            }

            override fun onClientSynchronization(synchronizationStatus: ConversationsClient.SynchronizationStatus) {
                // Earlier sync statuses are ignored; the conversation is requested only when the
                // client reports COMPLETED.
                if (synchronizationStatus == ConversationsClient.SynchronizationStatus.COMPLETED) {

                    // Both guards return silently, without an error callback, so the screen gets
                    // no signal if the client or its conversation list is missing.
                    if(conversationsClient == null){
                        return
                    }
                    if(conversationsClient?.myConversations == null){
                        return
                    }
                    conversationsClient?.getConversation(chId, object :
                        CallbackListener<Conversation?> {
                        override fun onError(errorInfo: ErrorInfo) {
                            Log.e(TAG,"Error retrieving conversation: " + errorInfo.message)
                            if(conversationsManagerListener != null){
                                conversationsManagerListener!!.onErrorRetrievingConversation(errorInfo.message)
                            }
                        }

                        override fun onSuccess(conversation: Conversation?) {
                            // A non-null conversation whose status is not JOINED, such as
                            // NOT_PARTICIPATING, goes through join before it is used.
                            if(conversation != null && conversation?.getStatus() !== Conversation.ConversationStatus.JOINED ) {

                                if (conversation?.getStatus() === Conversation.ConversationStatus.JOINED) {
                                    this@ConversationAPI.conversation = conversation
                                    conversation?.addListener(conversationListener)

                                } else {
                                    // If join fails, the screen gets onErrorJoiningConversation
                                    // and conversation stays null.
                                    conversation.join(object : StatusListener {
                                        override fun onError(errorInfo: ErrorInfo) {
                                            Log.e(TAG,"Error joining conversation: " + errorInfo.message)
                                            if(conversationsManagerListener != null){
                                                conversationsManagerListener!!.onErrorJoiningConversation(errorInfo.message)
                                            }
                                        }

                                        override fun onSuccess() {
                                            // The conversation is stored and its listener attached
                                            // only after join succeeds, so loadMoreMessages and
                                            // live messages start from here.
                                            this@ConversationAPI.conversation = conversation
                                            conversation.addListener(conversationListener)

                                            // Asks for up to the 200 most recent messages. The
                                            // list does not go straight to onReady; it waits
                                            // inside a HistoryVirgilReadyListener until VirgilAPI
                                            // reports ready.
                                            conversation.getLastMessages(
                                                200,
                                                object : CallbackListener<List<Message>> {
                                                    override fun onSuccess(resultList: List<Message>) {
                                                        // Replaces the placeholder VirgilAPI. The isSecure
                                                        // flag given to the constructor is the one the ready
                                                        // callback later receives.
                                                        virgilAPI = VirgilAPI(virgilMyIdentity, virgilToken, virgilAgentIdentity, context,
                                                            HistoryVirgilReadyListener(this@ConversationAPI, resultList), isSecure)
                                                    }
                                                }
                                            )


                                        }
                                    })
                                }

                            }else if(conversation != null && (conversation?.getStatus() === Conversation.ConversationStatus.JOINED || conversation?.getStatus() === Conversation.ConversationStatus.NOT_PARTICIPATING)) {

                                // Covers JOINED conversations, which are used
                                // without calling join.
                                this@ConversationAPI.conversation = conversation
                                // The conversation is used here without a join call, and the
                                // listener is attached straight away.
                                conversation?.addListener(conversationListener)

                                if(conversation != null){
                                    // Follows the same history path as after a join: up to 200
                                    // messages, which reach onReady only through the VirgilAPI
                                    // ready callback.
                                    conversation.getLastMessages(200, object : CallbackListener<List<Message>> {
                                        override fun onSuccess(resultList: List<Message>) {
                                            virgilAPI = VirgilAPI(virgilMyIdentity, virgilToken, virgilAgentIdentity, context,
                                                HistoryVirgilReadyListener(this@ConversationAPI, resultList), isSecure)
                                        }
                                    })
                                }

                            }
                        }
                    })

                }
            }

            override fun onError(errorInfo: ErrorInfo) {
            }

            override fun onUserUpdated(
                user: User?,
                updateReason: User.UpdateReason?
            ) {
            }

            override fun onUserSubscribed(user: User?) {
            }

            override fun onUserUnsubscribed(user: User?) {
            }

            override fun onConversationDeleted(conversation: Conversation) {
                // Forwards the deletion of any conversation the client reports, not just chId, so
                // the receiver has to check which conversation was deleted.
                conversationsManagerListener!!.onConversationDeleted(conversation)
            }

            override fun onConversationSynchronizationChange(conversation: Conversation) {
            }

            override fun onAddedToConversationNotification(conversationSid: String) {
            }

            override fun onRemovedFromConversationNotification(conversationSid: String) {
            }


            override fun onNewMessageNotification(
                conversationSid: String,
                messageSid: String,
                messageIndex: Long
            ) {
            }

            override fun onNotificationSubscribed() {
            }

            override fun onNotificationFailed(errorInfo: ErrorInfo) {
            }

            override fun onConnectionStateChange(connectionState: ConversationsClient.ConnectionState) {
            }

            override fun onTokenExpired() {
            }

            override fun onTokenAboutToExpire() {
            }

        }

    /**
     * Attached only to the fetched chId conversation. It forwards new messages and typing start
     * and end; all other conversation events are ignored.
     */
    val conversationListener: ConversationListener =
        object : ConversationListener {
            override fun onMessageAdded(message: Message?) {
                // Null messages are dropped and never reach onReceivedMessage.
                if (message != null ) {
                    conversationsManagerListener!!.onReceivedMessage(message)
                }
            }

            override fun onMessageUpdated(message: Message, reason: Message.UpdateReason?) {
            }

            override fun onMessageDeleted(message: Message?) {
            }

            override fun onParticipantAdded(participant: Participant) {
            }

            override fun onParticipantUpdated(
                participant: Participant,
                updateReason: Participant.UpdateReason
            ) {
            }

            override fun onParticipantDeleted(participant: Participant) {
            }

            override fun onTypingStarted(
                conversation: Conversation?,
                participant: Participant
            ) {
                // Neither the conversation nor the participant is passed on, so the screen cannot
                // tell who is typing.
                conversationsManagerListener!!.onTypingStarted()
            }

            override fun onTypingEnded(
                conversation: Conversation?,
                participant: Participant
            ) {
                conversationsManagerListener!!.onTypingEnded()
            }

            override fun onSynchronizationChanged(conversation: Conversation) {
            }
        }

    /**
     * onReady receives both the first history batch of up to 200 messages and each older page of
     * up to 50 from loadMoreMessages. The call itself does not say which kind of batch it carries.
     */
    interface ConversationsManagerListener {
        fun onReady(resultList: List<Message>)

        fun onErrorRetrievingConversation(errorMessage:String?)

        fun onErrorJoiningConversation(errorMessage:String?)

        fun onReceivedMessage(message: Message)

        fun onTypingStarted()

        fun onTypingEnded()

        fun onConversationDeleted(conversation: Conversation)

    }

    /**
     * Fetches up to 50 messages older than index; they reach onReady like the first history load.
     */
    fun loadMoreMessages(index: Long) {
        // Pages of 50 go through OlderMessagesCallback, which passes them to onReady.
        conversation?.getMessagesBefore(index, 50, OlderMessagesCallback(this))
    }

    init {
        // Declared after every property, so by the time this block runs the callback and listener
        // objects passed or used here are already initialized.
        ConversationsClient.create(
            context,
            accessToken,
            ConversationsClientImpl.PropertiesImpl.BuilderImpl().createProperties(),
            mConversationsClientCallback
        )
    }
}

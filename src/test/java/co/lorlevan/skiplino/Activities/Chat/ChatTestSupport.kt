/*
 * Sets up a chat for the chat tests: a fresh signed-in customer with a ticket, a chat the backend
 * starts on it, and an Agent joined to the same conversation as the branch side. open runs in a
 * fixed order: backend, customer, agent, the optional beforeOpening hook, session restore through
 * the splash screen, then the chat screen reached from the ticket screen's menu or from a chat
 * push's notification. Tests then talk to the customer only through the agent's send, typing and
 * received list.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import com.bridabex.android.common.model.EThreeParams
import com.bridabex.android.common.model.FindUsersResult
import com.bridabex.android.ethree.interaction.EThree
import com.bridabex.common.callback.OnCompleteListener
import com.bridabex.common.callback.OnResultListener
import co.lorlevan.skiplino.notification.FCMMessageHandler
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.twilio.conversations.Attributes
import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Conversation
import com.twilio.conversations.ConversationListener
import com.twilio.conversations.ConversationsClient
import com.twilio.conversations.ConversationsClientImpl
import com.twilio.conversations.Message
import com.twilio.conversations.MessageImpl
import com.twilio.conversations.Participant
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub
import stubs.backend.SignedInWithTicket

/**
 * Around the chat: a signed-in customer whose ticket's chat the branch started, the ticket screen's chat item that opens it, and the
 * branch's agent — a second client of the conversation (and, for secure chats, a second key holder).
 */
object ChatTestSupport {
    /**
     * Bundles what a test needs after opening: the chat screen, the backend's chat JSON and the
     * branch-side agent.
     */
    class Opened(val screen: ChatActivity, val chat: JsonObject, val agent: Agent)

    /** The backend, the customer's ticket with a started chat and the agent in it; then the ticket screen and its chat item. */
    fun openFromTicket(secure: Boolean, beforeOpening: (Agent) -> Unit = {}): Opened = open(secure, false, beforeOpening)

    /** The same chat opened from the chat push's notification instead (a push that carries no secure-chat fields). */
    fun openFromPush(): Opened = open(false, true) {}

    private fun open(secure: Boolean, fromPush: Boolean, beforeOpening: (Agent) -> Unit): Opened {
        AppTestSupport.pointAppAtBackend()
        // The number ends in a random seven-digit block, so repeated runs rarely sign up the same
        // customer.
        val seeded = SignedInWithTicket.create("+9733" + (1000000..9999999).random())
        val chat = BackendStub.startChat(seeded.ticketId, secure)
        Customer.instance = Constants.gson.fromJson(seeded.customer.toString(), Customer::class.java)
        // The agent signs in as the virgil.user identity and joins the chat's channel; its
        // constructor returns only once both are done and, for a secure chat, once its key is
        // registered.
        val agent = Agent(chat.getAsJsonObject("virgil").getAsJsonObject("user").get("identity").asString, chat.get("channel").asString, secure)
        // Runs after the agent has joined but before the screen opens, so whatever it sends is
        // already there on the first load.
        beforeOpening(agent)
        // The app's start restores the session and picks the backend; then the ticket screen opens as a ticket push opens it.
        runBlocking { DataStoreHelper.getDataStore().storeUser(RuntimeEnvironment.getApplication()) }
        var home: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (home !is MainActivity) home = AppTestSupport.follow(home)!!
        val screen = if (fromPush) chatFromPush(seeded.ticketId, chat) else {
            home.startActivity(Intent(home, TicketActivity::class.java).putExtra("ticketID", seeded.ticketId))
            val ticketScreen = AppTestSupport.follow(home)!!
            val toolbar = ticketScreen.findViewById<Toolbar>(R.id.toolbar)
            // The chat item is polled until visible, as it shows only once the ticket screen has
            // loaded; the action then starts ChatActivity, which follow returns.
            AppTestSupport.waitUntil { toolbar.menu.findItem(R.id.chat)?.isVisible == true }
            toolbar.menu.performIdentifierAction(R.id.chat, 0)
            AppTestSupport.follow(ticketScreen) as ChatActivity
        }
        // ChatLoading turning GONE marks the chat as loaded, the point every test starts from.
        AppTestSupport.waitUntil { screen.findViewById<View>(R.id.ChatLoading).visibility == View.GONE }
        // Cards are looked up only after the chat has loaded, and encrypted sends need them.
        if (secure) agent.findCustomer(chat.getAsJsonObject("virgil").getAsJsonObject("customer").get("identity").asString)
        return Opened(screen, chat, agent)
    }

    /**
     * Builds a newMessage chat push with the chat's token and channel but no virgil fields,
     * delivers it straight to the messaging service, and opens ChatActivity with the intent saved
     * in the last posted notification.
     */
    private fun chatFromPush(ticketId: String, chat: JsonObject): ChatActivity {
        val push = JSONObject().put("status", "newMessage").put("companyName", "The branch").put("companyLogo", "")
            .put("token", chat.get("token").asString).put("channel", chat.get("channel").asString)
        Robolectric.buildService(FCMMessageHandler::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf("chat" to push.toString(), "ticketId" to ticketId)).build())
        val app = RuntimeEnvironment.getApplication()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
    }

    class Agent(val identity: String, channel: String, secure: Boolean) {
        /**
         * Filled by the Listener in arrival order, with other participants' messages only.
         */
        val received = ArrayList<Message>()
        lateinit var conversation: Conversation
        /**
         * Exists only for secure chats; its token provider always returns the same fixed string.
         */
        val eThree: EThree? = if (secure) EThree(EThreeParams(identity, { "agent-jwt" }, RuntimeEnvironment.getApplication())) else null
        var cards: FindUsersResult? = null

        init {
            // Turns true only after conversation is assigned, so the property is initialized once
            // the wait ends.
            var done = false
            ConversationsClient.create(RuntimeEnvironment.getApplication(), identity,
                ConversationsClientImpl.PropertiesImpl.BuilderImpl().createProperties(), object : CallbackListener<ConversationsClient> {
                    override fun onSuccess(client: ConversationsClient) {
                        client.getConversation(channel, object : CallbackListener<Conversation?> {
                            override fun onSuccess(result: Conversation?) {
                                conversation = result!!
                                conversation.addListener(Listener())
                                done = true
                            }
                        })
                    }
                })
            AppTestSupport.waitUntil { done }
            // A key is registered only when none is stored locally.
            if (eThree != null && !eThree.hasLocalPrivateKey()) {
                var registered = false
                eThree.register().addCallback(object : OnCompleteListener {
                    override fun onSuccess() { registered = true }
                    override fun onError(throwable: Throwable) { throw throwable }
                })
                AppTestSupport.waitUntil { registered }
            }
        }

        fun findCustomer(customerIdentity: String) {
            // Looks up both the customer's and the agent's own cards, so text encrypted for the
            // whole result reaches both, and authDecrypt can pick the customer's card by identity.
            eThree!!.findUsers(listOf(customerIdentity, identity)).addCallback(object : OnResultListener<FindUsersResult> {
                override fun onSuccess(result: FindUsersResult) { cards = result }
                override fun onError(throwable: Throwable) { throw throwable }
            })
            AppTestSupport.waitUntil { cards != null }
        }

        fun send(body: String, secure: Boolean = false) {
            // The secure attribute marks a body as ciphertext for the app; it defaults to false,
            // so plain sends need no argument.
            conversation.sendMessage(MessageImpl.OptionsImpl().withBody(body).withAttributes(Attributes(JSONObject().put("secure", secure))),
                object : CallbackListener<Message?> { override fun onSuccess(result: Message?) {} })
        }

        fun typing() = conversation.typing()

        inner class Listener : ConversationListener {
            override fun onMessageAdded(message: Message?) { if (message!!.participant.identity != identity) received.add(message) }
            override fun onMessageUpdated(message: Message, reason: Message.UpdateReason?) {}
            override fun onMessageDeleted(message: Message?) {}
            override fun onParticipantAdded(participant: Participant) {}
            override fun onParticipantUpdated(participant: Participant, updateReason: Participant.UpdateReason) {}
            override fun onParticipantDeleted(participant: Participant) {}
            override fun onTypingStarted(conversation: Conversation?, participant: Participant) {}
            override fun onTypingEnded(conversation: Conversation?, participant: Participant) {}
            override fun onSynchronizationChanged(conversation: Conversation) {}
        }
    }
}

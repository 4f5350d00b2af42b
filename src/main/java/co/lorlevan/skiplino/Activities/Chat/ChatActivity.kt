/*
 * Runs a chat screen on a Twilio Conversations conversation, with optional encryption through the
 * ConversationAPI's virgilAPI helper. onCreate reads the intent extras; if any encryption token or
 * identity is missing, it fetches the ticket before calling loadChat. loadChat builds a
 * ConversationAPI whose listener loads the history and then delivers new messages, typing events
 * and errors through runOnUiThread. Text leaves through onSubmit. Attachments go through
 * onAddAttachments, onClick, onActivityResult and uploadMedia, while incoming media is fetched by
 * getMedia and finished by MediaDownloadCallback. messagesAdapter, conversationAPI and
 * currentConvarsetion are shared by all of these, so onReady must have run before anything sends,
 * types or builds messages.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.ImageLoader
import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.IMessage
import co.lorlevan.skiplino.Activities.Chat.chatkit.messages.MessageHolders
import co.lorlevan.skiplino.Activities.Chat.chatkit.messages.MessageInput
import co.lorlevan.skiplino.Activities.Chat.chatkit.messages.MessagesList
import co.lorlevan.skiplino.Activities.Chat.chatkit.messages.MessagesListAdapter
import co.lorlevan.skiplino.Activities.Chat.data.FileUtils
import co.lorlevan.skiplino.Activities.Chat.data.model.Message
import co.lorlevan.skiplino.Activities.Chat.data.model.User
import co.lorlevan.skiplino.Activities.Chat.holders.IncomingDocumentMessageViewHolder
import co.lorlevan.skiplino.Activities.Chat.holders.IncomingPictureMessageViewHolder
import co.lorlevan.skiplino.Activities.Chat.holders.OutcomingDocumentMessageViewHolder
import co.lorlevan.skiplino.Activities.Chat.holders.OutcomingPictureMessageViewHolder
import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.github.dhaval2404.imagepicker.ImagePicker
import com.twilio.conversations.Attributes
import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Conversation
import com.twilio.conversations.ErrorInfo
import com.twilio.conversations.MessageImpl
import com.twilio.conversations.ProgressListener

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class ChatActivity : AppCompatActivity(), MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener,
    MessageInput.InputListener, MessageInput.AttachmentsListener, MessageHolders.ContentChecker<IMessage>,
    MessageInput.TypingListener, DialogInterface.OnClickListener {
    /**
     * Re-checks the return-to-call bar whenever a local "end-call-event" broadcast arrives: the
     * bar stays visible only while CallingActivity still holds a room. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    var mMessageReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if ("end-call-event" == intent.action) {
                call_return!!.visibility = if (CallingActivity.VideoCallApiInstance?.room != null) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Set only by the ticket fetch in onCreate, and cleared in onDestroy after use. When it was
     * never fetched, the first ticket!! in onDestroy throws, the catch absorbs it, and no end_chat
     * event is sent.
     */
    var ticket: Ticket? = null
    lateinit var call_return: LinearLayout
    lateinit var ChatLoading: LinearLayout
    lateinit var messagesAdapter: MessagesListAdapter<Message>
    /**
     * Mirrors the adapter's selection count through onSelectionChanged. onBackPressed uses it to
     * clear a selection instead of leaving the screen.
     */
    var selectionCount = 0
    var menu: Menu? = null
    lateinit var conversationAPI: ConversationAPI
    lateinit var currentConvarsetion: Conversation
    /**
     * Server-side message total, set asynchronously in onReady. Until it arrives, onLoadMore
     * requests nothing.
     */
    var TOTAL_MESSAGES_COUNT: Long? = null
    lateinit var imageLoader: ImageLoader
    lateinit var messagesList: MessagesList
    lateinit var toolbar: Toolbar
    lateinit var back_btn: ImageView
    lateinit var input: MessageInput
    var ticketID: String? = null
    /**
     * A one-shot latch: buildMessage gives securedUI only to the first message with text that is
     * either own or a secure agent message, then sets this. getMedia reads it but never sets it.
     */
    var isSecureMessage = false
    /**
     * Taken from the "secure" extra. It is passed to ConversationAPI and written as the "secure"
     * attribute of every message and media sent from here.
     */
    var isSecureChat = false

    //Chat Data
    var ch_ID: String = ""
    /**
     * Own identity, read in onReady and used only as the user name of messages typed here. Which
     * messages count as own is decided by user id "0", not by this value.
     */
    var Client_ID: String = ""
    var Client_Token: String = ""
    /**
     * These three stay null unless given as extras. If any one is null, onCreate replaces all
     * three from the fetched ticket before calling loadChat.
     */
    var virgil_Token: String? = null
    var virgil_my_identity: String? = null
    var virgil_agent_identity: String? = null

    //UI Data
    var CompanyName: String? = "Unknown"
    /**
     * Wires the views, adapter and input listeners, then reads the chat extras. The chat itself
     * starts only through loadChat, called at once or after the ticket request succeeds. A ticket
     * reply that is not 200, is empty, or arrives after the screen is finishing never opens a
     * chat.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Passed to the adapter below. Glide loads each URL as a bitmap at its original size and
        // scales it to fit the target ImageView.
        imageLoader = ImageLoader { imageView: ImageView?, url: String?, payload: Any? ->
            val uri = Uri.parse(url)
            Glide.with(this@ChatActivity)
                .asBitmap()
                .load(uri)
                .fitCenter()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(imageView!!)
        }
        // Paired with the unregister in onDestroy; the filter matches only the "end-call-event"
        // action.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver!!,
            IntentFilter("end-call-event")
        )
        call_return = findViewById(R.id.call_return)
        call_return.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@ChatActivity, CallingActivity::class.java)
                startActivity(intent)
            }
        })
        messagesList = findViewById(R.id.messagesList)
        ChatLoading = findViewById(R.id.ChatLoading)
        toolbar = findViewById(R.id.toolbar)
        back_btn = findViewById(R.id.back_btn)
        val rightbtn = findViewById<Button>(R.id.btn_close)
        back_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        rightbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        setSupportActionBar(toolbar)
        // Content type 1 maps to the document holders and 2 to the picture holders. hasContentFor
        // decides per message which type applies, so these bytes must stay in step with it.
        val holdersConfig = MessageHolders(this)
            .registerContentType(
                1.toByte(),
                IncomingDocumentMessageViewHolder::class.java,
                R.layout.chat_incoming_document_message,
                OutcomingDocumentMessageViewHolder::class.java,
                R.layout.chat_outcoming_document_message,
                this
            )
            .registerContentType(
                2.toByte(),
                IncomingPictureMessageViewHolder::class.java,
                R.layout.chat_incoming_photo_message,
                OutcomingPictureMessageViewHolder::class.java,
                R.layout.chat_outcoming_photo_message,
                this
            )

        // "0" is passed as the adapter's sender id. buildMessage, onSubmit and uploadMedia give
        // the local user id "0", and any other sender id "1".
        messagesAdapter = MessagesListAdapter(this, "0", holdersConfig, imageLoader)
        messagesAdapter.enableSelectionMode(this)
        messagesAdapter.setLoadMoreListener(this)
        messagesList.setAdapter(messagesAdapter)
        // Opens saved media in an outside viewer, granting read permission on its URI. Media whose
        // uri is still null, such as a document placeholder from buildMessage, gets the
        // not-in-storage dialog instead.
        messagesAdapter.setOnMessageClickListener(object : MessagesListAdapter.OnMessageClickListener<Message> {
            override fun onMessageClick(message: Message) {
                if (message.media != null) {
                    if (message.media.uri != null) {
                        try {
                            // "image" and "document" are the only Type values set by buildMessage,
                            // uploadMedia and MediaDownloadCallback, so any other value opens
                            // nothing.
                            if (message.media.Type == "image") {
                                val intent = Intent(Intent.ACTION_VIEW)
                                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    .setDataAndType(message.media.uri, "image/*")
                                startActivity(intent)

                            } else if (message.media.Type == "document") {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                // The MIME type comes from the content resolver. If no app can
                                // open it, startActivity throws, and the catch shows the
                                // unknown-extension dialog.
                                intent.setDataAndType(
                                    message.media.uri,
                                    contentResolver.getType(message.media.uri)
                                )
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                startActivity(intent)
                            }

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            Dialogs(this@ChatActivity).ErrorDialog(
                                getString(R.string.File_unknown_extension),
                                getString(R.string.File_unknown_extension_msg), false
                            )
                        }
                    } else {
                        Dialogs(this@ChatActivity).ErrorDialog(
                            getString(R.string.File_not_in_storage),
                            getString(R.string.File_not_in_storage_msg), false
                        )
                    }
                }

            }
        })
        input = findViewById(R.id.input)
        input.setInputListener(this)
        input.setAttachmentsListener(this)
        input.setTypingListener(this)

        // Stays visible until onReady hides it, which happens just before the history is added.
        ChatLoading.visibility = View.VISIBLE

        //Init chat data
        val extras = intent.extras
        // Each string extra replaces its default only when present. Company_name is copied as-is,
        // so a missing one sets CompanyName to null, and agent messages then carry a null name.
        if (extras != null) {
            if (extras.getString("Client_Token") != null) Client_Token = extras.getString("Client_Token")!!
            if (extras.getString("ch_ID") != null) ch_ID = extras.getString("ch_ID")!!
            if (extras.getString("ticketID") != null) ticketID = extras.getString("ticketID")!!
            isSecureChat = extras.getBoolean("secure", false)
            if (extras.getString("virgil_Token") != null) virgil_Token =
                extras.getString("virgil_Token", null)
            if (extras.getString("virgil_my_identity") != null) virgil_my_identity =
                extras.getString("virgil_my_identity", null)
            if (extras.getString("virgil_agent_identity") != null) virgil_agent_identity =
                extras.getString("virgil_agent_identity", null)
            CompanyName = extras.getString("Company_name")

            //Init UI
            val Company_logo = extras.getString("Company_logo")
            val Company_name = extras.getString("Company_name")
            val logo = findViewById<ImageView>(R.id.userLogo)
            findViewById<TextView>(R.id.tx_username).text = Company_name
            // Glide.with rejects a destroyed activity, so the logo load is skipped once the screen
            // is finishing or destroyed.
            if (!isFinishing && !isDestroyed) Glide.with(this@ChatActivity).load(Company_logo).into(logo)
        } else {
            Toast.makeText(this, "Error: 0xC0000077", Toast.LENGTH_LONG).show()
        }

        // A single missing encryption value is enough to fetch the ticket. The fetched ticket then
        // overrides any of the three values that were passed as extras.
        if (virgil_Token == null || virgil_my_identity == null || virgil_agent_identity == null) {
            //payload not set
            ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                .geTicket(ticketID, OtherUtilises.getLang())
                .enqueue(object : AuthCallBack<RestResponse<Ticket>>(this) {
                    override fun onResponse(
                        response: Response<RestResponse<Ticket>>,
                        call: Call<RestResponse<Ticket>>
                    ) {
                        // Skipping replies that arrive after finishing or destruction keeps
                        // loadChat from running for a screen that is gone.
                        if (checkStatusCode(200) && !isEmptyResponse && !isFinishing && !isDestroyed) {
                            ticket = body!!.data
                            // The agent identity comes from the ticket's user entry, and the
                            // customer identity and token from its customer entry. Any null along
                            // these chains throws inside the callback.
                            virgil_agent_identity = ticket!!.chat!!.virgil!!.user!!.identity
                            virgil_my_identity = ticket!!.chat!!.virgil!!.customer!!.identity
                            virgil_Token = ticket!!.chat!!.virgil!!.customer!!.token
                            // start_chat is logged only on this path. A chat opened with all three
                            // encryption extras logs no start event.
                            Analytics.createDataMap()
                            Analytics.data["company_id"] = ticket!!.company!!.id
                            Analytics.data["company_name"] = ticket!!.company!!.name
                            Analytics.data["branch_id"] = ticket!!.branch!!.id
                            Analytics.data["branch_name"] = ticket!!.branch!!.name
                            Analytics.data["service_id"] = ticket!!.service!!.id
                            Analytics.data["service_name"] = ticket!!.service!!.name
                            Analytics.data["ticket_id"] = ticket!!.id
                            Analytics.sendEvent(this@ChatActivity, "start_chat", "")
                            loadChat()
                        }
                    }
                })
        } else {
            loadChat()
        }
    }

    /**
     * Creates the ConversationAPI for this chat with the token, conversation id and encryption
     * values. All later work happens in the listener below, and every callback that touches views
     * goes through runOnUiThread.
     */
    fun loadChat() {
        conversationAPI =
            ConversationAPI(this, Client_Token, ch_ID, virgil_Token, virgil_my_identity, virgil_agent_identity, isSecureChat, object : ConversationAPI.ConversationsManagerListener {
                override fun onReady(twilio_messages: List<com.twilio.conversations.Message>) {
                    // currentConvarsetion is assigned only here. Sending, typing or building
                    // messages before onReady would fail with an uninitialized lateinit property.
                    currentConvarsetion = conversationAPI!!.conversation!!

                    //Send the lookup command
                    if (conversationAPI!!.virgilAPI.isLookup) {
                        try {
                            val attributes = Attributes(JSONObject().put("command", "lookup"))
                            currentConvarsetion.sendMessage(
                                MessageImpl.OptionsImpl()
                                    .withBody(null)
                                    .withAttributes(attributes),
                                object : CallbackListener<com.twilio.conversations.Message?> {
                                    override fun onSuccess(message: com.twilio.conversations.Message?) {}
                                    override fun onError(errorInfo: ErrorInfo?) {}
                                })
                        } catch (ex: JSONException) {
                        }
                    }
                    // If reading the client identity throws, the name falls back to "unknown".
                    try {
                        Client_ID = conversationAPI!!.conversationsClient!!.myIdentity
                    } catch (ex: Exception) {
                        Client_ID = "unknown"
                    }

                    //Get total messages count
                    currentConvarsetion.getMessagesCount(object : CallbackListener<Long?> {
                        override fun onSuccess(aLong: Long?) {
                            TOTAL_MESSAGES_COUNT = aLong
                        }

                        override fun onError(errorInfo: ErrorInfo?) {}
                    })

                    //add old messages
                    if (twilio_messages.size > 0) {
                        val UI_Messages_FIX = ArrayList<Message>()
                        for (twilio_message in twilio_messages) {
                            try {
                                if (!twilio_message.attributes.jsonObject.has("command")) {
                                    UI_Messages_FIX.add(buildMessage(twilio_message))
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        // Hides the loader and appends the batch in one UI-thread step, so the
                        // list is never shown half filled.
                        runOnUiThread {
                            ChatLoading.visibility = View.GONE
                            AddMessagesRunnable(this@ChatActivity, UI_Messages_FIX).run()
                        }
                    } else {
                        runOnUiThread { ChatLoading.visibility = View.GONE }
                    }
                }

                override fun onErrorRetrievingConversation(errorMessage: String?) {
                    runOnUiThread(UnableToStartChatRunnable(this@ChatActivity))
                }

                override fun onErrorJoiningConversation(errorMessage: String?) {
                    runOnUiThread(UnableToStartChatRunnable(this@ChatActivity))
                }

                // Own messages are already in the list (onSubmit and uploadMedia add them).
                override fun onReceivedMessage(message: com.twilio.conversations.Message) {
                    // A message with no participant has a null identity, so it is shown unless
                    // myIdentity is also null.
                    if (message.participant?.identity != conversationAPI.conversationsClient?.myIdentity) {
                        runOnUiThread(BuildMessageRunnable(this@ChatActivity, message))
                    }
                }

                override fun onTypingStarted() {
                    runOnUiThread(ShowTypingRunnable(this@ChatActivity))
                }

                override fun onTypingEnded() {
                    runOnUiThread(HideTypingRunnable(this@ChatActivity))
                }

                // Deleting the conversation is not reflected on this screen.
                override fun onConversationDeleted(conversation: Conversation) {}
            })


    }

    /**
     * Request code 302 is the image picker started in onClick, and 101 the document chooser.
     * Images upload directly, while documents have their size checked first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 302 && resultCode == RESULT_OK && data != null) {
            uploadMedia(data.data, "image", null)
        }

        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The size is read as a string from the provider's SIZE column. No row or a null size
            // leaves fileSize null, and the document is then sent without a size limit.
            var fileSize: String? = null
            val returnUri = data.data
            val returnCursor =
                contentResolver.query(returnUri!!, null, null, null, null, null)
            try {
                if (returnCursor != null && returnCursor.moveToFirst()) {
                    val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                    if (!returnCursor.isNull(sizeIndex)) {
                        fileSize = returnCursor.getString(sizeIndex)
                    }
                }
            } finally {
                returnCursor?.close()
            }

            // Only files strictly under 5243000 bytes, or of unknown size, are sent. A 5,242,880-byte
            // file passes; a 5,243,000-byte file is rejected.
            if (fileSize == null || fileSize.toInt() < 5243000) {
                uploadMedia(data.data, "document", null)
            } else {
                Dialogs(this).ErrorDialog(
                    getString(R.string.File_size_exceeded),
                    getString(R.string.File_size_exceeded_msg), false
                )
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Lists the attachment kinds. The choice comes back to onClick, where position 0 is an image
     * and 1 a document.
     */
    override fun onAddAttachments() {
        AlertDialog.Builder(this)
            .setItems(R.array.view_types_dialog, this)
            .show()
    }

    /**
     * With messages selected, back clears the selection; otherwise it leaves the screen.
     */
    override fun onBackPressed() {
        if (selectionCount == 0) {
            super.onBackPressed()
        } else {
            messagesAdapter.unselectAllItems()
        }
    }

    /**
     * Position 0 starts a cropping image picker that limits the result to 1080x1080 and compresses
     * it. Position 1 opens the system document picker. Both return to onActivityResult with codes
     * 302 and 101.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                ImagePicker.with(this)
                    .crop()
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start(302)
            }
            1 -> {
                var chooseFile = Intent(Intent.ACTION_OPEN_DOCUMENT)
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
                val mimeTypes = arrayOf(
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                    "text/plain",
                    "application/pdf",
                    "application/zip",  //.zip
                    "video/mp4"
                )
                chooseFile.type = "*/*"
                chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                chooseFile = Intent.createChooser(chooseFile, "Choose a file")
                startActivityForResult(chooseFile, 101)
            }
        }
    }

    /**
     * Keeps the menu so onSelectionChanged can toggle the copy item. Calling it with 0 hides the
     * item at start.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.chat_actions_menu, menu)
        onSelectionChanged(0)
        return true
    }

    /**
     * Sends end_chat with the ticket's data, then unregisters the receiver registered in onCreate.
     */
    override fun onDestroy() {
        Analytics.createDataMap()
        try {
            Analytics.data["company_id"] = ticket!!.company!!.id
            Analytics.data["company_name"] = ticket!!.company!!.name
            Analytics.data["branch_id"] = ticket!!.branch!!.id
            Analytics.data["branch_name"] = ticket!!.branch!!.name
            Analytics.data["service_id"] = ticket!!.service!!.id
            Analytics.data["service_name"] = ticket!!.service!!.name
            Analytics.data["ticket_id"] = ticket!!.id
            Analytics.sendEvent(this, "end_chat", "")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        ticket = null
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
            mMessageReceiver!!
        )
        super.onDestroy()
    }

    /**
     * Asks for more history only while the adapter holds fewer messages than the known total. For
     * example, with a total of 120, 40 loaded and page 2, loadMoreMessages receives 118.
     */
    override fun onLoadMore(page: Int, total: Int) {
        if (TOTAL_MESSAGES_COUNT != null && total < TOTAL_MESSAGES_COUNT!!) {
            conversationAPI!!.loadMoreMessages(TOTAL_MESSAGES_COUNT!! - page)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_copy) {
            // Copies each selected message as "name: text (date)" in the device locale. Messages
            // without text, such as attachments, appear as [attachment].
            messagesAdapter.copySelectedMessagesText(
                this,
                object : MessagesListAdapter.Formatter<Message> {
                    override fun format(message: Message): String {
                        val createdAt = SimpleDateFormat(
                            "MMM d, EEE 'at' h:mm a",
                            Locale.getDefault()
                        ).format(message.createdAt)
                        var text: String? = message.text
                        if (text == null) text = "[attachment]"
                        return String.format(
                            Locale.getDefault(), "%s: %s (%s)",
                            message.user.chat_name, text, createdAt
                        )
                    }
                }, true
            )
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the return-to-call bar while CallingActivity has a room, and mirrors its Timer
     * LiveData into the timer text. A null value clears the text.
     */
    override fun onResume() {
        super.onResume()
        if (toolbar != null) {
            val active_time = findViewById<TextView>(R.id.timer)
            if (CallingActivity.VideoCallApiInstance != null && CallingActivity.VideoCallApiInstance!!.room != null) {
                call_return!!.visibility = View.VISIBLE
                // The observer uses this activity as lifecycle owner, so updates stop when the
                // screen is destroyed.
                CallingActivity.VideoCallApiInstance!!.Timer.observe(this@ChatActivity, Observer { it: String? ->
                    if (it != null) {
                        active_time.text = it
                    } else {
                        active_time.text = null
                    }
                })
            } else {
                call_return!!.visibility = View.GONE
            }
        }
    }

    /**
     * The copy item is visible only while at least one message is selected.
     */
    override fun onSelectionChanged(count: Int) {
        selectionCount = count
        menu!!.findItem(R.id.action_copy).isVisible = count > 0
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Forwards the input's typing signal to the conversation.
     */
    override fun onStartTyping() {
        currentConvarsetion.typing()
    }

    override fun onStopTyping() {}

    /**
     * Shows the plain text at once with a random id and user "0", then sends the body. On success
     * the callback stores the server message and its date and sets send to true; on error it sets
     * send to false. Either way, update redraws the row. Returns true.
     */
    override fun onSubmit(input: CharSequence): Boolean {
        var input = input
        val random = Random()
        val user = User("0", Client_ID, null, true, "Me")
        val message = Message(random.nextInt().toString(), user, input.toString())

        //Encrypt the outgoing text
        if (conversationAPI!!.virgilAPI.isSecureChat) {
            input = conversationAPI!!.virgilAPI.eThree.authEncrypt(
                input.toString(),
                conversationAPI!!.virgilAPI.eThreeFindUsersResult
            )
        }

        messagesAdapter.addToStart(message, true)
        // The receiving buildMessage reads this "secure" flag on messages not sent by its own user
        // to decide whether to decrypt.
        val attributes = Attributes(JSONObject().put("secure", isSecureChat))
        currentConvarsetion.sendMessage(
            MessageImpl.OptionsImpl()
                .withBody(input.toString())
                .withAttributes(attributes), object : CallbackListener<com.twilio.conversations.Message?> {
                override fun onSuccess(twilio_message: com.twilio.conversations.Message?) {
                    message.twilio_message = twilio_message
                    message.createdAt = twilio_message!!.dateCreatedAsDate
                    message.send = true
                    messagesAdapter.update(message)
                }

                override fun onError(errorInfo: ErrorInfo?) {
                    message.send = false
                    messagesAdapter.update(message)
                }
            })
        return true
    }

    /**
     * Turns a Twilio message into a list Message. It picks the user by sender and decrypts the
     * text when needed. Media comes from a file already saved for this conversation or is fetched
     * through getMedia.
     */
    fun buildMessage(twilio_message: com.twilio.conversations.Message): Message {
        // Own messages get id "0" and the name "Me", and agent messages id "1" with CompanyName. A
        // message without a participant becomes user "Unknown" with id "1".
        val user: User =
            if (twilio_message.participant != null && conversationAPI!!.conversationsClient!!.myIdentity == twilio_message.participant?.identity)  //Own message
                User("0", twilio_message.participant?.identity, null, true, "Me")
            else if (twilio_message.participant != null)  //Message from agent
                User("1", twilio_message.participant?.identity, null, true, CompanyName) else User(  //No participant
                "1",
                "Unknown",
                null,
                true,
                "Unknown"
            )
        val final_message =
            Message(twilio_message.sid, user, null, twilio_message.dateCreatedAsDate)
        // A null or empty body leaves the text null, as for a media-only message.
        if (twilio_message.messageBody != null && !twilio_message.messageBody.isEmpty()) {

            //Own message
            if (user.id == "0") {
                // In a secure chat, own text is always decrypted with the key found under
                // CustomerID, whatever the message's own secure attribute says. Any failure shows
                // the Failed_to_decrypt string instead.
                try {
                    var msg = twilio_message.messageBody
                    if (conversationAPI!!.virgilAPI.isSecureChat) {
                        msg = conversationAPI!!.virgilAPI.eThree.authDecrypt(
                            msg,
                            conversationAPI!!.virgilAPI.eThreeFindUsersResult!![conversationAPI!!.virgilAPI.CustomerID]
                        )
                    }
                    final_message.text = msg
                } catch (ex: Exception) {
                    final_message.text = getString(R.string.Failed_to_decrypt)
                }
                // Only the first message reaching this latch gets securedUI, set to isSecureChat.
                if (!isSecureMessage) {
                    final_message.securedUI = isSecureChat
                    isSecureMessage = true
                }
            } else {
                //The message is from the agent

                //Check if the message is encrypted
                if (twilio_message.attributes.jsonObject.optBoolean("secure")) {
                    // Reached only when the agent message's secure attribute is true; optBoolean
                    // treats a missing attribute as false. Decryption still happens only in a
                    // secure chat, using the key under UserID.
                    try {
                        var msg = twilio_message.messageBody
                        if (conversationAPI!!.virgilAPI.isSecureChat) {
                            msg = conversationAPI!!.virgilAPI.eThree.authDecrypt(
                                msg,
                                conversationAPI!!.virgilAPI.eThreeFindUsersResult!![conversationAPI!!.virgilAPI.UserID]
                            )
                        }
                        final_message.text = msg
                    } catch (ex: Exception) {
                        final_message.text = getString(R.string.Failed_to_decrypt)
                    }
                    if (!isSecureMessage) {
                        final_message.securedUI = isSecureChat
                        isSecureMessage = true
                    }
                } else {
                    final_message.text = twilio_message.messageBody
                }
            }
        }
        // Kept so that later updates, such as the send callback in onSubmit, can refer to the
        // server message.
        final_message.twilio_message = twilio_message
        if (twilio_message.hasMedia()) {
            // Media is stored per conversation sid, in separate image and document folders.
            if (twilio_message.mediaType.startsWith("image")) {
                val imageFolder = FileUtils.getImageFolder(
                    this@ChatActivity,
                    currentConvarsetion!!.sid
                )
                val mediaFile = File(imageFolder, twilio_message.mediaFileName)
                // An existing file with a plain name is reused without downloading.
                // isPlainFileName keeps a server-supplied name from reaching outside the folder.
                if (isPlainFileName(twilio_message.mediaFileName) && mediaFile.exists()) {
                    final_message.media = Message.Media(
                        FileUtils.getContentUri(this@ChatActivity, mediaFile),
                        mediaFile.name,
                        "image"
                    )
                } else {
                    // Images get no placeholder media, so hasContentFor shows them as media only
                    // after MediaDownloadCallback sets it.
                    getMedia(twilio_message, final_message, "image")
                }
            } else {
                val docFolder = FileUtils.getDocFolder(
                    this@ChatActivity,
                    currentConvarsetion!!.sid
                )
                val mediaFile = File(docFolder, twilio_message.mediaFileName)
                if (isPlainFileName(twilio_message.mediaFileName) && mediaFile.exists()) {
                    final_message.media = Message.Media(
                        FileUtils.getContentUri(this@ChatActivity, mediaFile),
                        mediaFile.name,
                        "document"
                    )
                } else {
                    // Documents get a placeholder with a null uri and status Downloading. Clicking
                    // it shows the not-in-storage dialog until the download finishes.
                    final_message.media = Message.Media(null, twilio_message.mediaFileName, "document")
                    final_message.media.status = Message.Media.Status.Downloading
                    messagesAdapter.update(final_message)
                    getMedia(twilio_message, final_message, "document")
                }
            }
        }
        return final_message
    }

    /**
     * Resolves a temporary URL for the message's media, then downloads it with Retrofit and hands
     * the body to MediaDownloadCallback. The callback writes the file, decrypts it if needed and
     * updates the list row. Any exception before the download, including a name rejected by
     * isPlainFileName, is only printed, and the message stays as it was.
     */
    fun getMedia(
        message: com.twilio.conversations.Message,
        UI_Message: Message,
        MediaType: String
    ) {
        // A secure media message gets securedUI only while the latch is still unset. Unlike
        // buildMessage, this does not set the latch.
        val isSecure = isSecureMessage
        try {
            if (message.attributes.jsonObject.has("secure") &&
                message.attributes.jsonObject.getBoolean("secure") == true
            ) {
                if (!isSecure) {
                    UI_Message.securedUI = isSecureChat
                }
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        try {
            // Rejects names with any directory part before anything is created on disk.
            if (!isPlainFileName(message.mediaFileName)) {
                throw IOException("Invalid media file name")
            }
            // A missing "secure" attribute counts as not secure.
            val finalIsSecure = message.attributes.jsonObject.optBoolean("secure")
            // The cache temp file receives the raw bytes for secure messages, which are decrypted
            // from there into the final file.
            val tempFile =
                File.createTempFile(message.mediaFileName, null, cacheDir)

            var file: File
            val outputStreamFile: FileOutputStream
            if (MediaType == "image") {
                val imageFolder = FileUtils.getImageFolder(
                    this@ChatActivity,
                    currentConvarsetion!!.sid
                )
                file = File(imageFolder, message.mediaFileName)
                // Opening the stream creates or empties the target file right away.
                // MediaDownloadCallback owns closing it and deletes the file on failure.
                outputStreamFile = FileOutputStream(file)
            } else {
                val docFolder = FileUtils.getDocFolder(
                    this@ChatActivity,
                    currentConvarsetion!!.sid
                )
                file = File(docFolder, message.mediaFileName)
                outputStreamFile = FileOutputStream(file)
            }
            // Only the success path of the URL request is overridden.
            message.getMediaContentTemporaryUrl(object : CallbackListener<String?> {
                override fun onSuccess(res: String?) {
                    // Only documents carry placeholder media at this point, so only they show
                    // Downloading.
                    if (UI_Message != null && UI_Message.media != null) {
                        UI_Message.media.status = Message.Media.Status.Downloading
                        messagesAdapter.update(UI_Message)
                    }
                    val mediaUrl = res
                    ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                        .downloadFile(mediaUrl)
                        .enqueue(
                            MediaDownloadCallback(
                                this@ChatActivity,
                                UI_Message,
                                file,
                                tempFile,
                                finalIsSecure,
                                message,
                                MediaType,
                                outputStreamFile
                            )
                        )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts a name only if it has no directory part. File(name).name keeps only what follows the
     * last separator, so "a/b.png" becomes "b.png" and is rejected. Null, empty, "." and ".." are
     * rejected as well.
     */
    private fun isPlainFileName(name: String?): Boolean {
        return name != null && name.isNotEmpty() && name != "." && name != ".." &&
            File(name).name == name
    }

    /**
     * Type 1 applies to media of Type "document" and type 2 to "image", and both need a non-null
     * media name. Everything else returns false.
     */
    override fun hasContentFor(message: IMessage, type: Byte): Boolean {
        val message = message as Message
        when (type) {
            1.toByte() -> if (message.media != null && message.media.name != null) {
                if (message.media.Type == "document") {
                    return true
                }
            }
            2.toByte() -> if (message.media != null && message.media.name != null) {
                if (message.media.Type == "image") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sends one picked file. With no existing list message, it first adds an outgoing one with a
     * random id. The file is streamed through virgilAPI.fileEncrypt into a cache temp file, and
     * that copy is sent as Twilio media with a "secure" attribute. Status moves to Uploading on
     * start, then to Done on success, or to FailedUpload on error or exception.
     */
    fun uploadMedia(uri: Uri?, MediaType: String, ui_message: Message?) {
        var ui_message = ui_message
        // Only new uploads create a row. A caller passing an existing message reuses its row.
        if (ui_message == null) {
            val random = Random()
            ui_message = Message(random.nextInt().toString(), User("0", "Me", null, true, "Me"), null)
            if (MediaType == "image") {
                ui_message.media = Message.Media(
                    uri, FileUtils.getFileName(this, uri),
                    "image"
                )
            } else if (MediaType == "document") {
                ui_message.media = Message.Media(
                    uri, FileUtils.getFileName(this, uri),
                    "document"
                )
            }
            messagesAdapter.addToStart(ui_message, true)
        }
        try {
            // getUriForFile accepts only files under the provider's configured paths. For other
            // URIs, such as a picker's content URI, it throws, and the media keeps the original
            // uri.
            val photo = File(uri!!.path!!)
            val contentUri = FileProvider.getUriForFile(
                this, applicationContext.packageName + ".fileprovider",
                photo
            )
            ui_message.media.uri = contentUri
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            // Reads from the original uri, not the FileProvider one, so both picker results and
            // file paths work as a source.
            val inputStream = contentResolver.openInputStream(uri!!)!!
            val tempFile =
                File.createTempFile(ui_message!!.media.name, null, cacheDir)
            val encryptedFileOutputStream = FileOutputStream(tempFile.toString())
            conversationAPI!!.virgilAPI.fileEncrypt(
                encryptedFileOutputStream,
                inputStream.available(),
                inputStream
            )
            val fis = FileInputStream(tempFile)
            val attributes = Attributes(JSONObject().put("secure", isSecureChat))
            // The media file name is taken from the original uri, so receivers store it under that
            // name.
            currentConvarsetion.sendMessage(
                MessageImpl.OptionsImpl()
                    .withAttributes(attributes)
                    .withMedia(fis, MediaType)
                    .withMediaFileName(FileUtils.getFileName(this, uri))
                    .withMediaProgressListener(object : ProgressListener {
                        override fun onStarted() {
                            ui_message!!.media.status = Message.Media.Status.Uploading
                            messagesAdapter.update(ui_message)
                        }

                        override fun onProgress(progress: Long) {}
                        override fun onCompleted(s: String) {}
                    }),
                object : CallbackListener<com.twilio.conversations.Message?> {
                    // Done is set only after the server accepts the message.
                    override fun onSuccess(message: com.twilio.conversations.Message?) {
                        ui_message!!.media.status = Message.Media.Status.Done
                        messagesAdapter.update(ui_message)
                    }

                    // The list row stays, marked FailedUpload.
                    override fun onError(errorInfo: ErrorInfo?) {
                        ui_message!!.media.status = Message.Media.Status.FailedUpload
                        messagesAdapter.update(ui_message)
                        errorInfo!!.message
                    }
                })
        } catch (ex: Exception) {
            // Covers failures opening, encrypting or sending the file.
            ex.printStackTrace()
            ui_message!!.media.status = Message.Media.Status.FailedUpload
            messagesAdapter.update(ui_message)
        }
    }
}

/*
 * Checks chat behaviour beyond plain sending, each test starting from a chat opened by
 * ChatTestSupport together with its agent: encrypted sending and receiving, a chat opened from a
 * push, loading of older messages, the branch's typing indicator, and attachments sent through the
 * attachment dialog. Results arrive asynchronously, so most checks go through
 * AppTestSupport.waitUntil, while the typing test advances the main looper's clock directly.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.content.FileProvider
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The rules the chat rests on: end-to-end encryption of secure chats, paging of older messages, typing, and the pickers. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private fun texts(screen: Activity) = AppTestSupport.visibleTexts(screen)

    @Test
    fun secureChatIsEncryptedEndToEndAndWhatCannotBeDecryptedSaysSo() {
        val opened = ChatTestSupport.openFromTicket(secure = true)
        val screen = opened.screen
        val agent = opened.agent
        // The customer's identity sits under the chat's virgil.customer object and keys the
        // customer's card in the agent's lookup result.
        val customer = opened.chat.getAsJsonObject("virgil").getAsJsonObject("customer").get("identity").asString

        screen.findViewById<EditText>(R.id.messageInput).setText("Table for two")
        screen.findViewById<Button>(R.id.messageSendButton).performClick()
        AppTestSupport.waitUntil { agent.received.any { it.messageBody != null } }
        val sent = agent.received.first { it.messageBody != null }
        // The agent collects only other participants' messages, so this is the customer's; its
        // body must differ from the typed text yet decrypt back to it with the customer's card.
        assertNotEquals("Table for two", sent.messageBody)
        assertEquals("Table for two", agent.eThree!!.authDecrypt(sent.messageBody, agent.cards!![customer]))
        assertTrue(texts(screen).contains("Table for two"))

        // Encrypted for every card the agent looked up, the customer's included, and flagged
        // secure so the screen decrypts it.
        agent.send(agent.eThree.authEncrypt("Your table is ready", agent.cards), secure = true)
        AppTestSupport.waitUntil { texts(screen).contains("Your table is ready") }

        // Flagged secure but not produced by authEncrypt, so the screen shows the
        // Failed_to_decrypt string in its place.
        agent.send("bm90IGEgY2lwaGVydGV4dA==", secure = true)
        AppTestSupport.waitUntil { texts(screen).contains(screen.getString(R.string.Failed_to_decrypt)) }
    }

    @Test
    fun aChatPushWithoutTheSecureFieldsOpensTheChatWithTheTicketsOwn() {
        val opened = ChatTestSupport.openFromPush()
        opened.agent.send("We have started your chat")
        AppTestSupport.waitUntil { texts(opened.screen).contains("We have started your chat") }
        // The toolbar name comes from the push's companyName field.
        assertEquals("The branch", opened.screen.findViewById<android.widget.TextView>(R.id.tx_username).text)
    }

    @Test
    fun scrollingToTheOldestLoadsTheMessagesBeforeIt() {
        // All 205 messages exist before the screen opens; the first load holds 200, so m0 to m4,
        // the oldest, are still missing.
        val opened = ChatTestSupport.openFromTicket(secure = false) { agent -> repeat(205) { agent.send("m$it") } }
        val list = opened.screen.messagesList
        assertEquals(200, opened.screen.messagesAdapter.itemCount)

        // Reaching the last loaded position fetches the next page, bringing the count to 205;
        // position 204 then shows the oldest, m0.
        list.scrollToPosition(199)
        AppTestSupport.waitUntil { opened.screen.messagesAdapter.itemCount == 205 }
        list.scrollToPosition(204)
        AppTestSupport.waitUntil { texts(opened.screen).contains("m0") }
    }

    @Test
    fun theBranchTypingShowsAndThenHides() {
        val opened = ChatTestSupport.openFromTicket(secure = false)
        val typing = opened.screen.findViewById<View>(R.id.typing)
        assertEquals(View.GONE, typing.visibility)

        opened.agent.typing()
        AppTestSupport.waitUntil { typing.visibility == View.VISIBLE }
        // The test never signals that typing ended, so the indicator has to hide by time alone
        // within six seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.GONE, typing.visibility)
    }

    @Test
    fun aPictureAndADocumentGoThroughThePickersToTheBranch() {
        val opened = ChatTestSupport.openFromTicket(secure = false)
        val screen = opened.screen
        val picked = File(screen.cacheDir, "menu.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }

        // picture: the attachment dialog's first item, then the image picker (stand-in) and the platform's chooser behind it
        screen.findViewById<View>(R.id.attachmentButton).performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        val pickerIntent = shadowOf(screen).nextStartedActivityForResult
        // The picker is built from the intent the chat screen started; it starts its own chooser,
        // whose answer carries the file uri, and the picker's result is then handed back to the
        // chat screen.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pickerIntent.intent).setup().get()
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picked)))
        shadowOf(screen).receiveResult(pickerIntent.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppTestSupport.waitUntil { opened.agent.received.any { it.hasMedia() } }
        assertTrue(opened.agent.received.first { it.hasMedia() }.mediaType.startsWith("image"))

        // document: the second item opens the platform's document chooser, which answers with a content uri
        screen.findViewById<View>(R.id.attachmentButton).performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        val chooser = shadowOf(screen).nextStartedActivityForResult
        val doc = File(screen.filesDir, "menu.pdf").apply { writeText("%PDF-1.4 menu") }
        // The FileProvider authority makes this a content uri; the agent must see the file name
        // menu.pdf and the media type document.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(screen, "co.lorlevan.skiplino.fileprovider", doc)))
        AppTestSupport.waitUntil { opened.agent.received.count { it.hasMedia() } == 2 }
        val document = opened.agent.received.last { it.hasMedia() }
        assertEquals("menu.pdf", document.mediaFileName)
        assertEquals("document", document.mediaType)
    }
}

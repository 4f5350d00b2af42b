/*
 * Drives a plain chat both ways: the customer sends from the chat screen, the test waits until the
 * branch's agent has received that exact text, then the agent replies and the reply must show
 * alongside the sent text.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.widget.Button
import android.widget.EditText
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ticket screen's chat item opens the chat the branch started; the customer's text reaches the branch and its reply shows. */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    @Test
    fun chatWithTheBranch() {
        val opened = ChatTestSupport.openFromTicket(secure = false)
        val screen = opened.screen

        screen.findViewById<EditText>(R.id.messageInput).setText("Is my table ready?")
        screen.findViewById<Button>(R.id.messageSendButton).performClick()
        // Delivery through the conversation is asynchronous, so the received list is polled
        // instead of being read right after the click.
        AppTestSupport.waitUntil { opened.agent.received.isNotEmpty() }
        assertEquals("Is my table ready?", opened.agent.received[0].messageBody)

        opened.agent.send("In five minutes")
        AppTestSupport.waitUntil { AppTestSupport.visibleTexts(screen).contains("In five minutes") }
        assert(AppTestSupport.visibleTexts(screen).contains("Is my table ready?"))
    }
}

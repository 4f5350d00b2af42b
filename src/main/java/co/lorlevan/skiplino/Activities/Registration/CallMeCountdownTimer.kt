/*
 * Shows a countdown in a text view, refreshed every 1000 ms by CountDownTimer, and swaps it for a
 * hidden button when time is up. onTick formats the time left and, when that text comes out blank,
 * does the same swap as onFinish, so the button appears at whichever comes first.
 */
package co.lorlevan.skiplino.Activities.Registration

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils

import java.util.Date
import java.util.Locale

class CallMeCountdownTimer(
    private val remainTime: Long,
    private val timerText: TextView,
    private val activity: VerificationActivity,
    private val button: Button?
) :
    CountDownTimer(remainTime, 1000) {
    override fun onFinish() {
        timerText.visibility = View.GONE
        button!!.visibility = View.VISIBLE
    }

    override fun onTick(millisUntilFinished: Long) {
        timerText.visibility = View.VISIBLE
        // The two dates differ by millisUntilFinished: with remainTime 60000 and 45000 left they
        // are 15000 and 60000, so the span formatted is the 45000 ms still remaining.
        val result = DateUtils.getTimeDuration(
            Date(remainTime - millisUntilFinished), Date(remainTime), ":",
            activity.resources.getStringArray(co.lorlevan.skiplino.R.array.time_units)
        )
        // Skip whitespace at both ends to see whether any duration text is left
        var startIndex = 0
        var endIndex = result.length - 1
        var isFirstNonSpaceFound = false
        check@ while (true) {
            if (endIndex < startIndex) {
                break
            }
            val index = if (isFirstNonSpaceFound) endIndex else startIndex
            // Any char at or below ' ', control characters included, counts as space. An all-blank
            // or empty result leaves endIndex below startIndex; for "  " the scan stops at start
            // 2, end 1.
            val isSpace = result[index] <= ' '
            if (!isFirstNonSpaceFound) {
                if (!isSpace) {
                    isFirstNonSpaceFound = true
                } else {
                    startIndex++
                    continue@check
                }
            } else {
                if (!isSpace) {
                    break
                }
                endIndex--
            }
        }
        val trimmed = result.subSequence(startIndex, endIndex + 1)
        if (trimmed.isNotEmpty()) {
            // The untrimmed result is what gets shown; trimming only decides between text and
            // button.
            timerText.text = String.format(Locale.getDefault(), "%s", result)
        } else {
            timerText.visibility = View.GONE
            button!!.visibility = View.VISIBLE
        }
    }
}

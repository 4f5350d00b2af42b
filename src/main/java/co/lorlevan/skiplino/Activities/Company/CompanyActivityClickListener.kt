/*
 * Toggles speakerphone by flipping the shared VideoCallApiInstance's expected state, copying it
 * into the enabled flag and the audio manager, then swapping CallingActivity's speaker button icon
 * to match that new state.
 */
package co.lorlevan.skiplino.Activities.Company

import android.view.View

import androidx.core.content.ContextCompat

import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity
import co.lorlevan.skiplino.R

/**
 * The call screen's speaker button: turns the speakerphone on or off and shows which.
 */
class CompanyActivityClickListener(private val activity: CallingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Without a VideoCallApiInstance the click does nothing, not even the icon change.
        val api = CallingActivity.VideoCallApiInstance ?: return
        api.expectedSpeakerPhoneState = !api.expectedSpeakerPhoneState
        api.isSpeakerPhoneEnabled = api.expectedSpeakerPhoneState
        api.audioManager?.isSpeakerphoneOn = api.isSpeakerPhoneEnabled
        activity.turnSpeakerOnMenuItem.setImageDrawable(
            ContextCompat.getDrawable(
                activity,
                if (api.isSpeakerPhoneEnabled) R.drawable.ic_speaker_on else R.drawable.ic_speaker_off
            )
        )
    }
}

/*
 * Dispatches clicks the same way as the other click handlers here: classId, set by the
 * constructor, picks the case and f0 holds the owner. From the profile screen it opens the terms
 * page, with the same fallbacks: a Custom Tabs intent, then a plain view intent, then a toast.
 * From onboarding it logs a skip event and jumps to the last page rather than leaving onboarding.
 * From verification it runs verify() and switches off the call-me button.
 */
package co.lorlevan.skiplino.Activities.VirtualCall

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import co.lorlevan.skiplino.Activities.Main.Profile.ProfileFragment
import co.lorlevan.skiplino.Activities.OnBoarding.OnBoardingActivity
import co.lorlevan.skiplino.Activities.Registration.VerificationActivity
import co.lorlevan.skiplino.CodeHelper.Analytics

class TermsSkipCallMeClickListener : View.OnClickListener {
    private var classId: Int = 0
    private var f0:Any

    constructor(listener: ProfileFragment) : super() {
        classId = 1
        f0 = listener
    }
    constructor(listener: OnBoardingActivity) : super() {
        classId = 2
        f0 = listener
    }
    constructor(listener: VerificationActivity) : super() {
        classId = 3
        f0 = listener
    }
    override fun onClick(v: View) {
   when (classId) {
            1 -> {
        val myProfileFragment = this.f0 as ProfileFragment
        try {
            // Open the terms page in a custom tab
            val intent = Intent(Intent.ACTION_VIEW)
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                val bundle = Bundle()
                bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                intent.putExtras(bundle)
            }
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
            intent.putExtras(Bundle())
            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
            val context: Context = myProfileFragment.requireContext()
            intent.data = Uri.parse("https://www.company.example/terms")
            ContextCompat.startActivity(context, intent, null)
        } catch (e: Exception) {
            // Reached when the custom-tab attempt throws; the same page is retried as a plain view
            // intent through the fragment.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.company.example/terms")
                myProfileFragment.startActivity(intent)
            } catch (e1: Exception) {
                Toast.makeText(
                    myProfileFragment.activity,
                    "No Browser found - Visit https://www.company.example/terms",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
            2 -> {
        val myOnBoardingActivity = this.f0 as OnBoardingActivity
        Analytics.createDataMap()
        // Records the skip_onboarding event with an empty value before moving the pager.
        Analytics.sendEvent(myOnBoardingActivity, "skip_onboarding", "")
        // Jumps to the last index; for example, onBoardingLength 4 gives page 3. From that page,
        // the onboarding case of PrivacyNextChatClickListener launches the home screen.
        myOnBoardingActivity.binding.viewPager.currentItem = myOnBoardingActivity.onBoardingLength - 1
    }
            3 -> {
        val myVerificationActivity = this.f0 as VerificationActivity
        myVerificationActivity.isFirstLogin = false
        myVerificationActivity.verify()
        // The call-me button is dimmed and disabled, so repeated taps cannot run verify() again.
        myVerificationActivity.binding.callMe.alpha = .5f
        myVerificationActivity.binding.callMe.isEnabled = false
        myVerificationActivity.binding.callMe.isClickable = false
    }
}
}
}

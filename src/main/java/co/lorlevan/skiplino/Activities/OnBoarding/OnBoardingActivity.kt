/*
 * Shows a ViewPager walkthrough whose page count is the length of the onBoardTitles array, and
 * redraws the dot indicator and buttons each time a page is selected. Listeners that receive this
 * activity handle the next and skip buttons. Get started, skip to app and sign in with mobile all
 * call endFirstLaunch before leaving. That call clears isFirstTimeLaunch and stores the
 * configuration, so SplashActivity stops routing here.
 */
package co.lorlevan.skiplino.Activities.OnBoarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import co.lorlevan.skiplino.Activities.BaseActivity
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Registration.RegistrationActivity
import co.lorlevan.skiplino.Activities.VirtualCall.TermsSkipCallMeClickListener
import co.lorlevan.skiplino.Activities.VirtualCall.PrivacyNextChatClickListener
import co.lorlevan.skiplino.Dialogs.subscriptionDialogAdapter
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.databinding.ActivityOnBoardingBinding

/**
 * First-launch walkthrough: one page per onBoardTitles entry; the last page offers signing in or
 * going on to the app. Leaving it ends the first launch.
 */
class OnBoardingActivity : BaseActivity() {
    lateinit var binding: ActivityOnBoardingBinding
    /**
     * Set in onCreate before the adapter and showPage read it. It stays 0 until then.
     */
    var onBoardingLength = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnBoardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBoardingLength = resources.getStringArray(R.array.onBoardTitles).size
        binding.viewPager.adapter = subscriptionDialogAdapter(this, onBoardingLength, 1)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })

        binding.btnNext.setOnClickListener(PrivacyNextChatClickListener(this))
        binding.btnSkip.setOnClickListener(TermsSkipCallMeClickListener(this))
        binding.btnGetStarted.setOnClickListener { launchHomeScreen() }
        binding.btnSkipToApp.setOnClickListener { launchHomeScreen() }
        binding.btnSignWithMobile.setOnClickListener {
            endFirstLaunch()
            val intent = Intent(this, RegistrationActivity::class.java)
            // This activity finishes right after, so nothing waits for a result. StartMainScreen
            // makes RegistrationActivity open MainActivity afresh after sign-in.
            intent.putExtra("StartMainScreen", true)
            intent.putExtra("Source", "onboarding")
            startActivity(intent)
            finish()
        }
        // ViewPager does not call onPageSelected for the initial page, so the first page's dots
        // and buttons are set up here.
        showPage(0)
    }

    /**
     * Dots for the pages; the last page swaps next/skip for the sign-in and get-started choices.
     */
    private fun showPage(position: Int) {
        // The dots are rebuilt on every call, so their count always matches onBoardingLength. With
        // 4 pages and position 2, the third dot is white and the others gray.
        binding.llLayoutDots.removeAllViews()
        for (i in 0 until onBoardingLength) {
            val dot = TextView(this)
            dot.text = "\u2022"
            dot.textSize = 32f
            dot.setTextColor(ContextCompat.getColor(this, if (i == position) R.color.white else R.color.gray))
            binding.llLayoutDots.addView(dot)
        }
        // With a single page, page 0 is already the last one, so next and skip never appear.
        val last = position == onBoardingLength - 1
        binding.llGetStarted.visibility = if (last) View.VISIBLE else View.GONE
        binding.btnGetStarted.visibility = if (last) View.VISIBLE else View.GONE
        binding.btnNext.visibility = if (last) View.GONE else View.VISIBLE
        binding.btnSkip.visibility = if (last) View.GONE else View.VISIBLE
    }

    private fun endFirstLaunch() {
        AppConfiguration.instance.isFirstTimeLaunch = false
        // The flag is saved to storage here, not just kept in memory, so it holds on the next app
        // start.
        AppConfiguration.store(this)
    }

    fun launchHomeScreen() {
        endFirstLaunch()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}

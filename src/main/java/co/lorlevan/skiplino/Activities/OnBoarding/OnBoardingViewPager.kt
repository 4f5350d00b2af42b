package co.lorlevan.skiplino.Activities.OnBoarding

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * The pager of the onboarding walkthrough and of the subscription dialog.
 */
class OnBoardingViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)

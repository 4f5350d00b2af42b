package co.lorlevan.skiplino.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.lorlevan.skiplino.Activities.OnBoarding.OnBoardingViewPager;

/**
 * Holds the onboarding screen's views, set once in the constructor.
 */
public final class ActivityOnBoardingBinding {

  public final RelativeLayout rootView;
  public final Button btnGetStarted;
  public final Button btnNext;
  public final Button btnSignWithMobile;
  public final Button btnSkip;
  public final Button btnSkipToApp;

  public final RelativeLayout llGetStarted;
  public final LinearLayout llLayoutDots;
  public final OnBoardingViewPager viewPager;

  /**
   * Five Button parameters follow each other, so swapping two of them still compiles and binds the
   * wrong button. The order must match the field list.
   */
  public ActivityOnBoardingBinding(RelativeLayout rootView,
                                    Button btnGetStarted,
                                    Button btnNext,
                                    Button btnSignWithMobile,
                                    Button btnSkip,
                                    Button btnSkipToApp, RelativeLayout llGetStarted, LinearLayout llLayoutDots,
                                    OnBoardingViewPager viewPager) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.btnNext = btnNext;
    this.btnSignWithMobile = btnSignWithMobile;
    this.btnSkip = btnSkip;
    this.btnSkipToApp = btnSkipToApp;
    this.llGetStarted = llGetStarted;
    this.llLayoutDots = llLayoutDots;
    this.viewPager = viewPager;
  }
}

/*
 * Gives typed access to the views of the activity_on_boarding layout. inflate produces the layout
 * and passes it to bind, which looks up the buttons, the dots container and the custom view pager
 * by id and stores them through the constructor. getRoot returns the RelativeLayout at the top of
 * the layout.
 */
package co.lorlevan.skiplino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.lorlevan.skiplino.Activities.OnBoarding.OnBoardingViewPager;
import co.lorlevan.skiplino.R;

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
   * Stores all nine references unchanged; bind supplies them in this parameter order.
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

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityOnBoardingBinding inflate(LayoutInflater inflater) {
    // With a null parent and no attaching, the caller decides where the root goes, typically
    // through setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  public static ActivityOnBoardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the layout itself, then adds it when
    // asked; attachToParent true with a null parent throws in addView.
    View root = inflater.inflate(R.layout.activity_on_boarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOnBoardingBinding bind(View root) {
    // Each lookup is cast explicitly: a missing id gives a null field, and a view of another type
    // throws ClassCastException here.
    return new ActivityOnBoardingBinding((RelativeLayout) root,
        (Button) root.findViewById(R.id.btn_get_started), (Button) root.findViewById(R.id.btn_next),
        (Button) root.findViewById(R.id.btn_sign_with_mobile), (Button) root.findViewById(R.id.btn_skip),
        (Button) root.findViewById(R.id.btn_skip_to_app), (RelativeLayout) root.findViewById(R.id.ll_get_started),
        (LinearLayout) root.findViewById(R.id.ll_layoutDots), (OnBoardingViewPager) root.findViewById(R.id.view_pager));
  }
}

/*
 * Maps the views of the activity_registration layout, including the email and phone fields and the
 * country picker, into final fields. inflate builds the layout with no parent and hands it to
 * bind, which looks up each id and passes the results to the constructor in parameter order.
 * getRoot returns the FrameLayout root.
 */
package co.lorlevan.skiplino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import co.lorlevan.skiplino.R;

import com.hbb20.CountryCodePicker;

public final class ActivityRegistrationBinding {
  /**
   * Bind casts the inflated root to FrameLayout, so the layout's top element must be a
   * FrameLayout.
   */
  public final FrameLayout rootView;
  public final ImageView btnClose;
  public final Button btnLater;
  public final Button btnNextStep;
  public final TextView disclaimer;
  public final CountryCodePicker edCountryPicker;
  public final EditText edEmail;
  public final EditText edMobile;
  public final LinearLayout llEmail;
  public final LinearLayout llPhone;
  public final LinearLayout llSendCode;
  public final ProgressBar loading;
  public final ScrollView mainLayout;
  public final TextView termsAndCond;
  public final TextView title;
  public final TextView useInstead;

  /**
   * Stores all sixteen references; bind fills the arguments in exactly this order.
   */
  public ActivityRegistrationBinding(FrameLayout rootView, ImageView btnClose, Button btnLater,
                                      Button btnNextStep, TextView disclaimer, CountryCodePicker edCountryPicker,
                                      EditText edEmail, EditText edMobile,
                                      LinearLayout llEmail,
                                      LinearLayout llPhone,
                                      LinearLayout llSendCode,
                                      ProgressBar loading,
                                      ScrollView mainLayout,
                                      TextView termsAndCond, TextView title,
                                      TextView useInstead
  ) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnLater = btnLater;
    this.btnNextStep = btnNextStep;
    this.disclaimer = disclaimer;
    this.edCountryPicker = edCountryPicker;
    this.edEmail = edEmail;
    this.edMobile = edMobile;
    this.llEmail = llEmail;
    this.llPhone = llPhone;
    this.llSendCode = llSendCode;
    this.loading = loading;
    this.mainLayout = mainLayout;
    this.termsAndCond = termsAndCond;
    this.title = title;
    this.useInstead = useInstead;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityRegistrationBinding inflate(LayoutInflater inflater) {
    // Because no parent is given, the root's own layout_ attributes are not turned into layout
    // params at inflation time.
    return bind(inflater.inflate(R.layout.activity_registration, null, false));
  }

  public static ActivityRegistrationBinding bind(View rootView) {
    // The generic findViewById takes its return type from the matching constructor parameter, so a
    // view of the wrong type throws ClassCastException here, while a missing id passes null
    // without error. Arguments must stay in constructor order: swapping two TextView lookups would
    // still compile but bind the wrong views.
    return new ActivityRegistrationBinding((FrameLayout) rootView,
        rootView.findViewById(R.id.btnClose), rootView.findViewById(R.id.btnLater),
        rootView.findViewById(R.id.btnNextStep), rootView.findViewById(R.id.disclaimer),
        rootView.findViewById(R.id.edCountryPicker), rootView.findViewById(R.id.edEmail),
        rootView.findViewById(R.id.edMobile), rootView.findViewById(R.id.llEmail),
        rootView.findViewById(R.id.llPhone), rootView.findViewById(R.id.llSendCode),
        rootView.findViewById(R.id.loading), rootView.findViewById(R.id.mainLayout),
        rootView.findViewById(R.id.termsAndCond), rootView.findViewById(R.id.title),
        rootView.findViewById(R.id.useInstead));
  }
}

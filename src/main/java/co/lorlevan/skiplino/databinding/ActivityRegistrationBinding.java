package co.lorlevan.skiplino.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

/**
 * Holds the registration screen's views. The email and phone inputs each have their own layout,
 * llEmail and llPhone.
 */
public final class ActivityRegistrationBinding {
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
   * Arguments map to fields one to one, in declaration order. Runs of the same type, such as
   * edEmail and edMobile or the three LinearLayouts, compile in any order among themselves, so a
   * swap binds the wrong view silently.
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
}

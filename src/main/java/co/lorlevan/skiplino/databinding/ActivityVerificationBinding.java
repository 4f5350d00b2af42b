/*
 * Exposes the views of the activity_verification layout, such as the pin entry, the resend, call
 * and chat options with their timers, and the loading indicator. inflate creates the layout
 * without a parent and calls bind, which looks up the ids in constructor order. The constructor
 * takes more views than it keeps, and getRoot returns the FrameLayout root.
 */
package co.lorlevan.skiplino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import co.lorlevan.skiplino.CodeHelper.PinView.PinView;
import co.lorlevan.skiplino.R;

public final class ActivityVerificationBinding {
  public final FrameLayout rootView;

  /**
   * The twenty fields from here on are the views kept from bind's lookups; some looked-up views
   * get no field.
   */
  public final LinearLayout actionBarOptionLayout;
  public final Button btnCallMe;
  public final Button btnChat;
  public final ImageView btnClose;
  public final Button btnResendCode;
  public final LinearLayout callMe;
  public final View callMeHeadLine;
  public final TextView callMeTimer;
  public final TextView changeBack;
  public final TextView changeMethod;
  public final LinearLayout chatWithUs;
  public final View chatWithUsHeadLine;
  public final TextView chatWithUsTimer;
  public final PinView edPinCode;
  public final LinearLayout llConfirm;
  public final ProgressBar loading;
  public final LinearLayout resendCode;
  public final View resendCodeHeadLine;
  public final TextView resendCodeTimer;
  public final TextView txSmsLocation;

  /**
   * Takes 27 arguments but stores 21: callMeDescription, chatWithUsDescription, headerImage,
   * scrollView, resendCodeLabel and resendCodeSubtitle are accepted and not kept.
   */
  public ActivityVerificationBinding(
          FrameLayout rootView, LinearLayout actionBarOptionLayout,
          Button btnCallMe,
          Button btnChat,
          ImageView btnClose, Button btnResendCode,
          LinearLayout callMe,
          View callMeHeadLine, TextView callMeTimer,
          TextView callMeDescription,
          TextView changeBack,
          TextView changeMethod,
          LinearLayout chatWithUs,
          View chatWithUsHeadLine, TextView chatWithUsTimer,
          TextView chatWithUsDescription,
          PinView edpinCode,
          ImageView headerImage,
          LinearLayout llConfirm,
          ProgressBar loading,
          ScrollView scrollView,
          LinearLayout resendCode,
          View resendCodeHeadLine,
          TextView resendCodeTimer,
          TextView resendCodeLabel,
          TextView resendCodeSubtitle,
          TextView txSmsLocation

  ) {
    this.rootView = rootView;
    this.actionBarOptionLayout = actionBarOptionLayout;
    this.btnCallMe = btnCallMe;
    this.btnChat = btnChat;
    this.btnClose = btnClose;
    this.btnResendCode = btnResendCode;
    this.callMe = callMe;
    this.callMeHeadLine = callMeHeadLine;
    this.callMeTimer = callMeTimer;

    // Assignment order has no effect here; each field is set exactly once from its own parameter.
    this.changeMethod = changeMethod;
    this.changeBack = changeBack;
    this.chatWithUs = chatWithUs;
    this.chatWithUsHeadLine = chatWithUsHeadLine;
    this.chatWithUsTimer = chatWithUsTimer;

    // The lowercase parameter edpinCode is stored in the field edPinCode.
    this.edPinCode = edpinCode;
    this.llConfirm = llConfirm;
    this.loading = loading;

    this.resendCode = resendCode;
    this.resendCodeHeadLine = resendCodeHeadLine;
    this.resendCodeTimer = resendCodeTimer;

    this.txSmsLocation = txSmsLocation;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityVerificationBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, so the caller attaches the root, for example by passing getRoot()
    // to setContentView.
    return bind(inflater.inflate(R.layout.activity_verification, null, false));
  }

  public static ActivityVerificationBinding bind(View rootView) {
    // The ids do not always match the parameter names: loading comes from vc_login_loading and
    // scrollView from vc_confirmationSMS_layout. Types are inferred per argument position, so
    // reordering two lookups of the same type compiles but swaps the views. A missing id gives
    // null with no error.
    return new ActivityVerificationBinding((FrameLayout) rootView,
        rootView.findViewById(R.id.actionBarOptionLayout), rootView.findViewById(R.id.btnCallMe),
        rootView.findViewById(R.id.btnChat), rootView.findViewById(R.id.btnClose),
        rootView.findViewById(R.id.btnResendCode), rootView.findViewById(R.id.callMe),
        rootView.findViewById(R.id.callMeHeadLine), rootView.findViewById(R.id.callMeTimer),
        rootView.findViewById(R.id.callMeDescription), rootView.findViewById(R.id.changeBack),
        rootView.findViewById(R.id.changeMethod), rootView.findViewById(R.id.chatWithUs),
        rootView.findViewById(R.id.chatWithUsHeadLine), rootView.findViewById(R.id.chatWithUsTimer),
        rootView.findViewById(R.id.chatWithUsDescription), rootView.findViewById(R.id.edPinCode),
        rootView.findViewById(R.id.headerImage), rootView.findViewById(R.id.llConfirm),
        rootView.findViewById(R.id.vc_login_loading), rootView.findViewById(R.id.vc_confirmationSMS_layout),
        rootView.findViewById(R.id.resendCode), rootView.findViewById(R.id.resendCodeHeadLine),
        rootView.findViewById(R.id.resendCodeTimer), rootView.findViewById(R.id.resendCodeLabel),
        rootView.findViewById(R.id.resendCodeSubtitle), rootView.findViewById(R.id.txSmsLocation));
  }
}

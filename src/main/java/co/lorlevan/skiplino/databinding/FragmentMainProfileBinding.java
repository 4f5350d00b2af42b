package co.lorlevan.skiplino.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * Holds the profile fragment's views: settings spinners, the account and login sections, the legal
 * links and the premium controls.
 */
public final class FragmentMainProfileBinding {

  public final NestedScrollView rootView;

  public final Spinner BranchListSpinner;
  public final Spinner CompaniesSpinner;
  public final TextView CustomBooking;
  public final Spinner DistancesType;
  public final Spinner EnvironmentType;
  public final Spinner LanguageSpinner;
  public final LinearLayout LoginSection;
  public final TextView Logout;
  public final TextView PrivacyPolicy;
  public final TextView TermsandConditions;
  public final Button btnPremium;
  public final TextView contactUs;
  public final TextView editProfile;
  public final TextView env;
  public final LinearLayout envLayout;
  public final LinearLayout myAccountLayout;
  public final TextView myPayments;
  public final LinearLayout profileSection;
  public final LinearLayout sandboxLayout;
  public final TextView singleCompanyMode;
  public final TextView txUsername;
  public final TextView upgrade;
  public final ImageView userLogo;

  /**
   * Takes 33 arguments for 23 fields, so argument positions do not line up with field order.
   * Lowercase parameters fill capitalized fields, e.g. branchListSpinner goes to
   * BranchListSpinner. Runs of the same type compile in any order, so a swap binds the wrong view
   * without an error. Examples are the two spinners at positions 3 and 4 and the four TextViews
   * from versionText to upgrade.
   */
  public FragmentMainProfileBinding(NestedScrollView rootView,
                                     TextView accountTitle,
                                     Spinner branchListSpinner,
                                     Spinner companiesSpinner,
                                     TextView customBooking,
                                     Spinner distancesType,

                                     Spinner environmentType,
                                     LinearLayout companyLayout,
                                     Spinner languageSpinner,
                                     LinearLayout loginSection, TextView logout,

                                     TextView termsTitle,
                                     TextView privacyPolicy,
                                     TextView termsandConditions,

                                     Spinner themeSpinner,
                                     Button btnPremium,
                                     TextView contactUs,
                                     TextView feedbackText, TextView editProfile,

                                     TextView env,
                                     LinearLayout envLayout, TextView helpText,
                                     NestedScrollView settingsScrollView,

                                     LinearLayout myAccountLayout,
                                     TextView myPayments, LinearLayout profileSection, LinearLayout sandboxLayout, TextView versionText, TextView singleCompanyMode, TextView txUsername, TextView upgrade, ImageView userLogo, TextView premiumText) {
    this.rootView = rootView;
    this.BranchListSpinner = branchListSpinner;
    this.CompaniesSpinner = companiesSpinner;
    this.CustomBooking = customBooking;
    this.DistancesType = distancesType;

    this.EnvironmentType = environmentType;
    this.LanguageSpinner = languageSpinner;
    this.LoginSection = loginSection;
    this.Logout = logout;

    this.PrivacyPolicy = privacyPolicy;
    this.TermsandConditions = termsandConditions;
    this.btnPremium = btnPremium;
    this.contactUs = contactUs;

    this.editProfile = editProfile;
    this.env = env;
    this.envLayout = envLayout;

    this.myAccountLayout = myAccountLayout;
    this.myPayments = myPayments;
    this.profileSection = profileSection;
    this.sandboxLayout = sandboxLayout;

    this.singleCompanyMode = singleCompanyMode;
    this.txUsername = txUsername;
    this.upgrade = upgrade;
    this.userLogo = userLogo;
  }
}

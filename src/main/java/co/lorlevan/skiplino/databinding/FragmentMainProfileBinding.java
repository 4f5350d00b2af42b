/*
 * Binds the fragment_main_profile layout of settings and account views: spinners for branch,
 * company, distance units, environment and language, plus the login, profile, sandbox and
 * environment sections with their texts. inflate builds the layout and calls bind, which looks up
 * 32 ids and passes them with the root to the constructor. The constructor keeps only some of
 * them, and getRoot returns the NestedScrollView root.
 */
package co.lorlevan.skiplino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import co.lorlevan.skiplino.R;

public final class FragmentMainProfileBinding {

  /**
   * Set from bind's root argument, which must be a NestedScrollView for the cast to succeed.
   */
  public final NestedScrollView rootView;

  /**
   * Several fields are capitalised while their constructor parameters are not, for example
   * branchListSpinner is stored in BranchListSpinner.
   */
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
   * Takes 33 arguments and stores 24; accountTitle, companyLayout, termsTitle, themeSpinner,
   * feedbackText, helpText, settingsScrollView, versionText and premiumText are accepted without
   * being stored.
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
    // Only the root is guaranteed non-null here; every other argument may be null if bind did not
    // find its id.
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

  public NestedScrollView getRoot() {
    return rootView;
  }

  public static FragmentMainProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_profile, parent, false);
    // Inflating detached keeps root as the layout itself; a true flag with a null parent makes
    // addView throw.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentMainProfileBinding bind(View rootView) {
    // Argument order must match the constructor exactly, because the generic findViewById infers
    // each type from its position. For example, passing the Logout and PrivacyPolicy lookups in
    // each other's places would compile, since both are TextViews, and silently swap the fields.
    // The root is passed again as settingsScrollView.
    return new FragmentMainProfileBinding((NestedScrollView) rootView,
        rootView.findViewById(R.id.accountTitle), rootView.findViewById(R.id.BranchListSpinner),
        rootView.findViewById(R.id.CompaniesSpinner), rootView.findViewById(R.id.CustomBooking),
        rootView.findViewById(R.id.DistancesType), rootView.findViewById(R.id.EnvironmentType),
        rootView.findViewById(R.id.companyLayout), rootView.findViewById(R.id.LanguageSpinner),
        rootView.findViewById(R.id.LoginSection), rootView.findViewById(R.id.Logout),
        rootView.findViewById(R.id.termsTitle), rootView.findViewById(R.id.PrivacyPolicy),
        rootView.findViewById(R.id.TermsandConditions), rootView.findViewById(R.id.themeSpinner),
        rootView.findViewById(R.id.btnPremium), rootView.findViewById(R.id.contactUs),
        rootView.findViewById(R.id.feedbackText), rootView.findViewById(R.id.editProfile),
        rootView.findViewById(R.id.env), rootView.findViewById(R.id.envLayout),
        rootView.findViewById(R.id.helpText), (NestedScrollView) rootView,
        rootView.findViewById(R.id.myAccountLayout), rootView.findViewById(R.id.myPayments),
        rootView.findViewById(R.id.profileSection), rootView.findViewById(R.id.sandboxLayout),
        rootView.findViewById(R.id.versionText), rootView.findViewById(R.id.singleCompanyMode),
        rootView.findViewById(R.id.txUsername), rootView.findViewById(R.id.upgrade),
        rootView.findViewById(R.id.userLogo), rootView.findViewById(R.id.premiumText));
  }
}

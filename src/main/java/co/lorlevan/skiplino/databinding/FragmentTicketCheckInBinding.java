/*
 * Holds references to the ticket check-in views: the check-in button, image, title and text, and
 * the checked-in-at label and its container. Values arrive only through the constructor, which
 * performs no lookups and keeps eight of the ten views it receives.
 */
package co.lorlevan.skiplino.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class FragmentTicketCheckInBinding {

  /**
   * Receives the constructor's first argument as is; this class has no getRoot accessor.
   */
  public final LinearLayout rootView_;

  public final Button btnCheckin;
  public final ImageView checkInImg;
  public final LinearLayout checkInLayout;
  public final TextView checkInText;
  public final TextView checkInTitle;
  public final TextView checkedInAt;
  public final LinearLayout checkedInAtLayout;

  /**
   * Stores 8 of its 10 arguments, dropping checkInLoading and mainLayout. Several are renamed on
   * the way: llCheckIn becomes checkInLayout, txCheckinText becomes checkInText, txCheckinTitle
   * becomes checkInTitle, and checkedInLayout becomes checkedInAtLayout.
   */
  public FragmentTicketCheckInBinding(LinearLayout rootView_, ProgressBar checkInLoading, Button btnCheckin,
                                       ImageView checkInImg,
                                       LinearLayout llCheckIn,
                                       TextView txCheckinText,
                                       TextView txCheckinTitle,
                                       TextView checkedInAt,
                                       LinearLayout checkedInLayout, LinearLayout mainLayout
  ) {
    this.rootView_ = rootView_;
    this.btnCheckin = btnCheckin;
    this.checkInImg = checkInImg;
    this.checkInLayout = llCheckIn;
    this.checkInText = txCheckinText;
    this.checkInTitle = txCheckinTitle;
    this.checkedInAt = checkedInAt;
    this.checkedInAtLayout = checkedInLayout;
  }
}

package co.lorlevan.skiplino.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import co.lorlevan.skiplino.CodeHelper.CustomTextView;
import co.lorlevan.skiplino.CodeHelper.SwipeRevealLayout.SwipeRevealLayout;

/**
 * Holds the views of one history ticket cell, including the swipe layout and the rating bar.
 */
public final class CellHistoryTicketBinding {
  public final LinearLayout rootView;

  public final LinearLayout BookLayout;
  public final CustomTextView BranchName;
  public final ImageView CompanyLogo;
  public final CustomTextView CompanyName;
  public final CustomTextView ServiceName;
  public final TextView date;
  public final RatingBar myRatingBar;
  public final LinearLayout rateLayout;
  public final LinearLayout row;
  public final SwipeRevealLayout swipeRevealLayout;
  public final CustomTextView ticketStatus;

  /**
   * Arguments follow field declaration order one to one. Same-typed neighbours such as CompanyName
   * and ServiceName, or rateLayout and row, compile in either order, so the compiler cannot catch
   * a swap.
   */
  public CellHistoryTicketBinding(
      LinearLayout rootView,
      LinearLayout BookLayout, CustomTextView BranchName,
      ImageView CompanyLogo,
      CustomTextView CompanyName,
      CustomTextView ServiceName,
      TextView date,
      RatingBar myRatingBar,
      LinearLayout rateLayout,
      LinearLayout row,
      SwipeRevealLayout swipeRevealLayout,
      CustomTextView ticketStatus
  ) {
    this.rootView = rootView;
    this.BookLayout = BookLayout;
    this.BranchName = BranchName;
    this.CompanyLogo = CompanyLogo;
    this.CompanyName = CompanyName;
    this.ServiceName = ServiceName;
    this.date = date;

    this.myRatingBar = myRatingBar;
    this.rateLayout = rateLayout;
    this.row = row;

    this.swipeRevealLayout = swipeRevealLayout;
    this.ticketStatus = ticketStatus;
  }
}

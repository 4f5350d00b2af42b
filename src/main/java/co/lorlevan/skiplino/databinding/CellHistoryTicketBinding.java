/*
 * Binds one row of the ticket-history list, holding the company logo and name, branch, service,
 * date, status, rating bar and the swipe-reveal container. bind checks every required view in a
 * fixed order and builds the binding only when all eleven are present. Otherwise it throws with
 * the name of the first missing id. getRoot satisfies ViewBinding by returning the LinearLayout
 * root.
 */
package co.lorlevan.skiplino.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import co.lorlevan.skiplino.CodeHelper.CustomTextView;
import co.lorlevan.skiplino.CodeHelper.SwipeRevealLayout.SwipeRevealLayout;
import co.lorlevan.skiplino.R;

public final class CellHistoryTicketBinding implements ViewBinding {
  /**
   * bind casts the row's root to LinearLayout, so any other root type throws ClassCastException.
   */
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
   * Stores all twelve references as given; bind calls it only after every lookup has succeeded.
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

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup is nested inside the previous non-null check, and id always holds the last id
   * tried, so the first missing view decides the error message.
   */
  public static CellHistoryTicketBinding bind(View rootView) {
    int id = R.id.BookLayout;
    LinearLayout BookLayout = rootView.findViewById(id);
    if (BookLayout != null) {
      id = R.id.BranchName;
      CustomTextView BranchName = rootView.findViewById(id);
      if (BranchName != null) {
        id = R.id.CompanyLogo;
        ImageView CompanyLogo = rootView.findViewById(id);
        if (CompanyLogo != null) {
          id = R.id.CompanyName;
          CustomTextView CompanyName = rootView.findViewById(id);
          if (CompanyName != null) {
            id = R.id.ServiceName;
            CustomTextView ServiceName = rootView.findViewById(id);
            if (ServiceName != null) {
              id = R.id.date;
              TextView date = rootView.findViewById(id);
              if (date != null) {
                id = R.id.myRatingBar;
                RatingBar myRatingBar = rootView.findViewById(id);
                if (myRatingBar != null) {
                  id = R.id.rateLayout;
                  LinearLayout rateLayout = rootView.findViewById(id);
                  if (rateLayout != null) {
                    id = R.id.row;
                    LinearLayout row = rootView.findViewById(id);
                    if (row != null) {
                      id = R.id.swipeRevealLayout;
                      SwipeRevealLayout swipeRevealLayout = rootView.findViewById(id);
                      if (swipeRevealLayout != null) {
                        id = R.id.ticketStatus;
                        CustomTextView ticketStatus = rootView.findViewById(id);
                        if (ticketStatus != null) {
                          // Reached only when all eleven lookups returned non-null.
                          return new CellHistoryTicketBinding((LinearLayout) rootView, BookLayout, BranchName,
                              CompanyLogo, CompanyName, ServiceName, date, myRatingBar, rateLayout, row,
                              swipeRevealLayout, ticketStatus);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // For example, if row is missing, the checks stop with id equal to R.id.row, and
    // getResourceName returns its full name in package:id/row form.
    String missingId = rootView.getResources().getResourceName(id);
    // Any missing view fails here at bind time instead of causing a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

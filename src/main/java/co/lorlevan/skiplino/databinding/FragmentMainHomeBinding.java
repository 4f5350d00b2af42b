/*
 * Binds the fragment_main_home layout: its scroll root, the welcome, popular, directory, slider,
 * ticket and recent-booking lists, and the empty and progress views. inflate creates the layout
 * and calls bind, which looks up each id without null checks and passes the results to a
 * constructor that keeps only part of them. getRoot returns the scroll root, which is different
 * from the field named rootView.
 */
package co.lorlevan.skiplino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.R;

public final class FragmentMainHomeBinding {
  /**
   * This is the true inflated root that getRoot returns.
   */
  public final NestedScrollView rootView_;

  public final LinearLayout WelcomeLayout;
  public final RecyclerView directoryRecyclerView;
  public final LinearLayout layoutEmpty;
  public final LinearLayout pouplerLayout;
  public final ProgressBar progressBar;
  public final RecyclerView recentBookingRecyclerView;
  public final TextView recentBookingViewMore;
  public final LinearLayout recentTicketLayout;
  public final RecyclerView recyclerViewPopular;
  /**
   * A LinearLayout found by the id rootView inside the layout, not the root; confusing it with
   * rootView_ would change which view a caller touches.
   */
  public final LinearLayout rootView;
  public final RecyclerView sliderRecyclerView;
  public final RecyclerView ticketRecyclerView;

  public final RecyclerView welcomeRecyclerView;
  /**
   * Takes 18 arguments and stores 14; topLayout, bottomLayout, headerImage and contentScrollView
   * are not kept.
   */
  public FragmentMainHomeBinding(
                                  NestedScrollView rootView_,
                                  LinearLayout topLayout,
                                  LinearLayout WelcomeLayout,
                                  LinearLayout bottomLayout,
                                  RecyclerView directoryRecyclerView,
                                  ImageView headerImage,
                                  NestedScrollView contentScrollView,
                                  LinearLayout layoutEmpty,
                                  LinearLayout pouplerLayout, ProgressBar progressBar, RecyclerView recentBookingRecyclerView,
                                  TextView recentBookingViewMore,
                                  LinearLayout recentTicketLayout, RecyclerView recyclerViewPopular,
                                  LinearLayout rootView,

                                  RecyclerView sliderRecyclerView, RecyclerView ticketRecyclerView, RecyclerView welcomeRecyclerView
  ) {
    this.rootView_ = rootView_;
    this.WelcomeLayout = WelcomeLayout;
    this.directoryRecyclerView = directoryRecyclerView;
    this.layoutEmpty = layoutEmpty;
    this.pouplerLayout = pouplerLayout;
    this.progressBar = progressBar;
    this.recentBookingRecyclerView = recentBookingRecyclerView;
    this.recentBookingViewMore = recentBookingViewMore;
    this.recentTicketLayout = recentTicketLayout;
    this.recyclerViewPopular = recyclerViewPopular;
    this.rootView = rootView;
    this.sliderRecyclerView = sliderRecyclerView;
    this.ticketRecyclerView = ticketRecyclerView;

    this.welcomeRecyclerView = welcomeRecyclerView;
  }

  public NestedScrollView getRoot() {
    // Returns rootView_, the NestedScrollView, and not the rootView field.
    return rootView_;
  }

  public static FragmentMainHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // This class offers only this inflate overload; a caller without a parent passes null and
    // false, since true with a null parent throws in addView.
    View root = inflater.inflate(R.layout.fragment_main_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMainHomeBinding bind(View root) {
    // The root is passed twice, as rootView_ and as contentScrollView, so both casts require a
    // NestedScrollView root. A missing id stores null, and a wrong view type throws
    // ClassCastException at its cast.
    return new FragmentMainHomeBinding((NestedScrollView) root,
        (LinearLayout) root.findViewById(R.id.topLayout), (LinearLayout) root.findViewById(R.id.WelcomeLayout),
        (LinearLayout) root.findViewById(R.id.bottomLayout), (RecyclerView) root.findViewById(R.id.directoryRecyclerView),
        (ImageView) root.findViewById(R.id.headerImage), (NestedScrollView) root,
        (LinearLayout) root.findViewById(R.id.layoutEmpty), (LinearLayout) root.findViewById(R.id.pouplerLayout),
        (ProgressBar) root.findViewById(R.id.progressBar), (RecyclerView) root.findViewById(R.id.recentBookingRecyclerView),
        (TextView) root.findViewById(R.id.recentBookingViewMore), (LinearLayout) root.findViewById(R.id.recentTicketLayout),
        (RecyclerView) root.findViewById(R.id.recyclerViewPopular), (LinearLayout) root.findViewById(R.id.rootView),
        (RecyclerView) root.findViewById(R.id.sliderRecyclerView), (RecyclerView) root.findViewById(R.id.ticketRecyclerView),
        (RecyclerView) root.findViewById(R.id.welcomeRecyclerView));
  }
}

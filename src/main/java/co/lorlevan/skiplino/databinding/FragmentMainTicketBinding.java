/*
 * Binds the fragment_main_ticket layout, with the active-ticket and history lists, the history
 * header, the progress bar, the view-more link and the empty states. bind requires seven views in
 * a fixed order and throws with the first missing id's name. It also looks up three optional views
 * that the constructor does not keep. inflate routes through bind, and getRoot returns the
 * LinearLayout root.
 */
package co.lorlevan.skiplino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.lorlevan.skiplino.R;

/**
 * Implementing ViewBinding lets code that works on any binding call getRoot on this one.
 */
public final class FragmentMainTicketBinding implements ViewBinding {
  public final LinearLayout rootView;
  public final RecyclerView HistoryTicketRecyclerView;
  public final LinearLayout HistoryTicketRecyclerViewHeader;
  public final ProgressBar ProgressBar;
  public final RecyclerView TicketRecyclerView;
  public final TextView ViewMore;
  public final LinearLayout empty;

  /**
   * The last of the views that bind requires before it builds the binding.
   */
  public final LinearLayout noActiveTicket;

  /**
   * Takes 11 arguments and stores 8; imgEmpty, noActiveTicketImage and txNoActiveTicket are
   * accepted and not kept.
   */
  public FragmentMainTicketBinding(
    LinearLayout rootView, RecyclerView HistoryTicketRecyclerView,
    LinearLayout HistoryTicketRecyclerViewHeader, ProgressBar ProgressBar,
    RecyclerView TicketRecyclerView, TextView ViewMore, LinearLayout empty,
      ImageView imgEmpty, ImageView noActiveTicketImage, LinearLayout noActiveTicket, TextView txNoActiveTicket
  ) {
    this.rootView = rootView;
    this.HistoryTicketRecyclerView = HistoryTicketRecyclerView;
    this.HistoryTicketRecyclerViewHeader = HistoryTicketRecyclerViewHeader;
    this.ProgressBar = ProgressBar;
    this.TicketRecyclerView = TicketRecyclerView;

    this.ViewMore = ViewMore;
    this.empty = empty;

    this.noActiveTicket = noActiveTicket;

  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentMainTicketBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that root is this layout, then adds it to parent only on request.
    View root = inflater.inflate(R.layout.fragment_main_ticket, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * The checks run in declaration order and id tracks the id being checked, so the error always
   * names the earliest missing view.
   */
  public static FragmentMainTicketBinding bind(View rootView) {
    int id = R.id.HistoryTicketRecyclerView;
    RecyclerView HistoryTicketRecyclerView = rootView.findViewById(id);
    if (HistoryTicketRecyclerView != null) {
      id = R.id.HistoryTicketRecyclerViewHeader;
      LinearLayout HistoryTicketRecyclerViewHeader = rootView.findViewById(id);
      if (HistoryTicketRecyclerViewHeader != null) {
        id = R.id.ProgressBar;
        ProgressBar ProgressBar = rootView.findViewById(id);
        if (ProgressBar != null) {
          id = R.id.TicketRecyclerView;
          RecyclerView TicketRecyclerView = rootView.findViewById(id);
          if (TicketRecyclerView != null) {
            id = R.id.ViewMore;
            TextView ViewMore = rootView.findViewById(id);
            if (ViewMore != null) {
              id = R.id.empty;
              LinearLayout empty = rootView.findViewById(id);
              if (empty != null) {
                id = R.id.noActiveTicket;
                LinearLayout noActiveTicket = rootView.findViewById(id);
                if (noActiveTicket != null) {
                  // The three extra lookups are not null-checked, so their absence never makes
                  // bind fail.
                  return new FragmentMainTicketBinding((LinearLayout) rootView, HistoryTicketRecyclerView,
                      HistoryTicketRecyclerViewHeader, ProgressBar, TicketRecyclerView, ViewMore, empty,
                      rootView.findViewById(R.id.imgEmpty), rootView.findViewById(R.id.noActiveTicketImage),
                      noActiveTicket, rootView.findViewById(R.id.txNoActiveTicket));
                }
              }
            }
          }
        }
      }
    }
    // For example, a layout with no ViewMore view stops at that check, and the message names the
    // ViewMore id in package:id/ViewMore form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

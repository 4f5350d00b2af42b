package co.lorlevan.skiplino.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the ticket fragment's active and history lists, plus the empty and no-active-ticket
 * states.
 */
public final class FragmentMainTicketBinding {
  public final LinearLayout rootView;
  public final RecyclerView HistoryTicketRecyclerView;
  public final LinearLayout HistoryTicketRecyclerViewHeader;
  public final ProgressBar ProgressBar;
  public final RecyclerView TicketRecyclerView;
  public final TextView ViewMore;
  public final LinearLayout empty;

  public final LinearLayout noActiveTicket;

  /**
   * Eleven arguments fill eight fields. imgEmpty, noActiveTicketImage and txNoActiveTicket take
   * positions 8, 9 and 11. The parameter named ProgressBar shares its type's name, which Java
   * allows.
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
}

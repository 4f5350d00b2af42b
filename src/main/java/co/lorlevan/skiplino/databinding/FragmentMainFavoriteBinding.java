/*
 * Holds references to views already found. The constructor only stores the five it is given, so
 * the caller must pass them from the fragment_main_favorite layout in this order. Nothing here
 * inflates, looks up or null-checks them.
 */
package co.lorlevan.skiplino.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the favourites fragment's views (fragment_main_favorite): rootView_ is the
 * NestedScrollView root, rootView the LinearLayout inside it.
 */
public final class FragmentMainFavoriteBinding {
  public final NestedScrollView rootView_;
  /**
   * Views for the other states of the screen: the layout shown when there are no favourites and
   * the loading spinner.
   */
  public final LinearLayout noFavLayout;
  public final ProgressBar progressBar;
  public final RecyclerView recyclerView;
  public final LinearLayout rootView;

  public FragmentMainFavoriteBinding(NestedScrollView rootView_, LinearLayout noFavLayout, ProgressBar progressBar,
                                     RecyclerView recyclerView, LinearLayout rootView) {
    this.rootView_ = rootView_;
    this.noFavLayout = noFavLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootView = rootView;
  }
}

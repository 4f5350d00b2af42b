/*
 * Holds references into the activity_main layout. inflate always calls bind, and bind looks up
 * each view by id and passes it to the first constructor. Most fields are typed Object, so callers
 * must cast them back to a view type; getRoot does this for rootView.
 */
package co.lorlevan.skiplino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eightbitlab.com.blurview.BlurView;

public final class ActivityMainBinding {

  /**
   * In bind, this field and ParentConstraintLayout both receive the same inflated root.
   */
  public final Object rootView;
  public final Object ParentConstraintLayout;
  public final Object blurViewTab;
  public final LinearLayout layout;
  public final Object navigationBar;
  public final LinearLayout navigationBarLayout;

  public final LinearLayout mainLayout;

  /**
   * bind calls this constructor; every argument is stored as given.
   */
  public ActivityMainBinding(ConstraintLayout rootView, ConstraintLayout ParentConstraintLayout, BlurView blurViewTab,
                              LinearLayout layout, LinearLayout mainLayout, BottomNavigationView navigationBar, LinearLayout navigationBarLayout) {
    this.rootView = rootView;
    this.ParentConstraintLayout = ParentConstraintLayout;
    this.blurViewTab = blurViewTab;
    this.layout = layout;
    this.mainLayout = mainLayout;
    this.navigationBar = navigationBar;
    this.navigationBarLayout = navigationBarLayout;
  }

  /**
   * Fills the same fields from a different set of view types; bind does not call it.
   */
  public ActivityMainBinding(LinearLayout layout, ProgressBar rootView, ImageView parentConstraintLayout, LinearLayout mainLayout, LinearLayout navigationBarLayout, RecyclerView blurViewTab, LinearLayout navigationBar) {
    this.layout = layout;

    this.rootView = rootView;
    this.ParentConstraintLayout = parentConstraintLayout;

    this.mainLayout = mainLayout;
    this.navigationBarLayout = navigationBarLayout;
    this.blurViewTab = blurViewTab;
    this.navigationBar = navigationBar;

  }

  public View getRoot() {
    // The cast holds for values from either constructor, since every root argument is a View.
    return (View) rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that root is the layout itself and not the parent; when
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View root) {
    // No lookup is null-checked: a missing id leaves a null field, and a view of the wrong type
    // fails the cast with ClassCastException.
    return new ActivityMainBinding((ConstraintLayout) root, (ConstraintLayout) root,
        (BlurView) root.findViewById(R.id.blurViewTab), (LinearLayout) root.findViewById(R.id.layout),
        (LinearLayout) root.findViewById(R.id.mainLayout), (BottomNavigationView) root.findViewById(R.id.navigation_bar),
        (LinearLayout) root.findViewById(R.id.navigationBarLayout));
  }
}

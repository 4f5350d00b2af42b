/*
 * Builds the directory screen: it inflates the directory layout, binds its child views by hand and
 * sets the toolbar title. The category list is wired up only after the activity's bottom
 * navigation bar has been laid out, because CategoryAdapter is given that bar's height. Changes to
 * CategoryList then reach LoadPageFunction through LoadPageObserver, which reads this fragment's
 * _binding and rcAdapter to switch between the loading, empty and list states.
 */
package co.lorlevan.skiplino.Activities.Main.Directory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import co.lorlevan.skiplino.Activities.Main.LoadPageObserver
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.CategoryList
import co.lorlevan.skiplino.databinding.ActivityMainBinding

import com.google.android.material.bottomnavigation.BottomNavigationView

class DirectoryFragment : Fragment() {

    /**
     * Set in onCreateView and read by LoadPageFunction. It stays null until every required child
     * view has been found.
     */
    var _binding: ActivityMainBinding? = null
    var bottomNavigationView: BottomNavigationView? = null
    /**
     * Created on the first layout pass. LoadPageFunction calls notifyDataSetChanged on it when the
     * list has items.
     */
    var rcAdapter: CategoryAdapter? = null
    /**
     * Null until the navigation bar's first global layout.
     */
    var bottomNavigationViewHeight: Int? = null



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_main_directory, container, false)

        // i always holds the id being looked up, so when a lookup returns null, the exception at
        // the end names that missing view. Lookups run in order and stop at the first miss.
        var i = R.id.ProgressBar
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, i)
        if (progressBar != null) {
            i = R.id.imageView4
            val imageView = ViewBindings.findChildViewById<ImageView>(view, i)
            if (imageView != null) {
                i = R.id.layout_empty
                val linearLayout = ViewBindings.findChildViewById<LinearLayout>(view, i)
                if (linearLayout != null) {
                    i = R.id.layoutRecyclerView
                    val linearLayout2 = ViewBindings.findChildViewById<LinearLayout>(view, i)
                    if (linearLayout2 != null) {
                        i = R.id.recyclerView
                        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, i)
                        if (recyclerView != null) {
                            // The layout's root must be a LinearLayout. It is passed to the
                            // binding in two positions and is returned as the fragment's view.
                            val sourceMainLayout = view as LinearLayout
                            _binding = ActivityMainBinding(
                                sourceMainLayout,
                                progressBar,
                                imageView,
                                linearLayout,
                                linearLayout2,
                                recyclerView,
                                sourceMainLayout
                            )
                            // The hosting context must be MainActivity, or this cast throws.
                            val toolbar = (getContext() as MainActivity).toolbar
                            toolbar?.setTitle(requireContext().resources.getString(R.string.title_directory))

                            // If the activity has no view with this id, no layout listener is
                            // registered and the list is never set up.
                            val navigationBarActiveView: BottomNavigationView? = activity?.findViewById<BottomNavigationView>(R.id.navigation_bar)
                            bottomNavigationView = navigationBarActiveView

                            // The list is set up once the navigation bar height is known
                            bottomNavigationView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                                ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // Global layout fires on every layout pass, so removing the
                                    // listener first makes the setup below run only once.
                                    bottomNavigationView?.viewTreeObserver!!.removeOnGlobalLayoutListener(
                                        this
                                    )

                                    bottomNavigationViewHeight =
                                        if (bottomNavigationView != null) bottomNavigationView!!.height else null

                                    val height = bottomNavigationViewHeight
                                    // A height of 0 still passes this check. Setup is skipped only
                                    // when the bar is missing.
                                    if (height != null) {
                                        (_binding!!.blurViewTab as RecyclerView).setNestedScrollingEnabled(false)
                                        (_binding!!.blurViewTab as RecyclerView).layoutManager = LinearLayoutManager(activity)

                                        rcAdapter = CategoryAdapter(context, true, height)
                                        (_binding!!.blurViewTab as RecyclerView).adapter = rcAdapter



                                        // Observes with this fragment's view lifecycle as owner,
                                        // so updates stop when the view is destroyed.
                                        CategoryList.list.observe(viewLifecycleOwner, LoadPageObserver(LoadPageFunction(this@DirectoryFragment)))

                                    }

                                }
                            })

                            return sourceMainLayout
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(i)}")
    }

}

/*
 * Shows the user's favorite branches in a RecyclerView. onCreateView binds the views, then waits
 * for the first layout of the activity's bottom navigation bar to read its height. It then builds
 * FavoriteAdapter with that height and observes FavoriteList.list. Each emission, and each
 * onResume, regroups the favorites through setCategories, hands FavoriteList.get() to the adapter
 * and hides the progress bar. The observer also toggles the empty-favorites layout.
 */
package co.lorlevan.skiplino.Activities.Main.Favorite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Models.Category
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.FavoriteList
import co.lorlevan.skiplino.databinding.FragmentMainFavoriteBinding
import com.google.android.material.bottomnavigation.BottomNavigationView

class FavoriteFragment : Fragment() {
    /**
     * Assigned in onCreateView; the non-null assertions in the listener, the observer and onResume
     * rely on it being set.
     */
    private var _binding: FragmentMainFavoriteBinding? = null
    var rcAdapter: FavoriteAdapter?=null
    /**
     * Rebuilt from scratch by setCategories on every refresh.
     */
    val categories=ArrayList<Category>()

    private var bottomNavigationView : BottomNavigationView?=null
    /**
     * Holds the bar's measured height. It becomes null if the bar was not found, and then the list
     * setup is skipped.
     */
    private var  bottomNavigationViewHeight : Int? = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Views are looked up by hand and passed to the binding constructor, failing fast with the
        // resource name if any is absent. The root must be a NestedScrollView for the cast below.
        val root = inflater!!.inflate(R.layout.fragment_main_favorite, container, false)

        val noFavLayout=root.findViewById<LinearLayout>(R.id.noFavLayout)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.noFavLayout))
        val progressBar=root.findViewById<ProgressBar>(R.id.progressBar)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progressBar))
        val recyclerView=root.findViewById<RecyclerView>(R.id.recyclerView)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.recyclerView))
        val rootView=root.findViewById<LinearLayout>(R.id.rootView)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.rootView))

        // Views are reached through _binding from here on.
        _binding= FragmentMainFavoriteBinding(root as NestedScrollView, noFavLayout, progressBar, recyclerView, rootView)
        (context as MainActivity).toolbar?.setTitle(requireContext().resources!!.getString(R.string.title_favourite))
        bottomNavigationView = activity?.findViewById(R.id.navigation_bar)
        // All list setup lives inside this listener, so the adapter and observer exist only after
        // the bar has been laid out. Until then rcAdapter stays null.
        bottomNavigationView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener
        {
            override fun onGlobalLayout()
            {
                // Unregistering first makes the setup run once; otherwise each layout pass would
                // build another adapter and add another observer.
                bottomNavigationView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                bottomNavigationViewHeight = bottomNavigationView?.height

                bottomNavigationViewHeight?.let {
                    _binding!!.recyclerView.layoutManager = LinearLayoutManager(activity)
                    rcAdapter = FavoriteAdapter(context, it)
                    _binding!!.recyclerView.adapter = rcAdapter

                    // Tied to viewLifecycleOwner so updates stop with the view. The emitted value
                    // is ignored and FavoriteList.get() is read instead.
                    FavoriteList.list.observe(viewLifecycleOwner, {
                        if (FavoriteList.get() != null) {
                            setCategories()
                            rcAdapter!!.fav_branches = FavoriteList.get()
                            rcAdapter!!.notifyDataSetChanged()
                            _binding!!.progressBar.visibility = View.GONE
                            if (FavoriteList.get()!!.size > 0) {
                                _binding!!.noFavLayout.visibility = View.GONE
                            } else {
                                _binding!!.noFavLayout.visibility = View.VISIBLE
                            }
                        }
                    })
                }
            }
        })
        return root
    }
    /**
     * Uses safe calls because onResume can run before the layout listener has created rcAdapter.
     */
    override fun onResume() {
        super.onResume()
        if (FavoriteList.get() != null) {
            setCategories()
            rcAdapter?.fav_branches = FavoriteList.get()
            rcAdapter?.notifyDataSetChanged()
            _binding!!.progressBar.visibility = View.GONE
        }
    }

    // Groups the favorite branches by their company's category
    fun setCategories()
    {
        // Groups favorites by category name in first-seen order. For branches A (category X), B
        // (Y), C (X) and D (no company or category), the result is X with [A, C] and Y with [B]; D
        // is skipped.
        categories.clear()
        for(i in 0 until FavoriteList.get()!!.size)
        {
            // null means the branch has no category, false means a new category, and true means
            // one already collected.
            var h: Boolean?=null
            val category=FavoriteList.get()!![i].company?.category
            if (category != null)
            {
                h=false
                for (c in categories)
                {
                    if(c.name==category.name)
                    {
                        h=true
                        break
                    }
                }
            }
            if (h == null) continue
            if(!h!!)
            {
                FavoriteList.get()!![i].company?.category?.let { categories.add(it) }
                // The added Category is the object held by the branch's company, so its branches
                // list is replaced here.
                categories.last().branches= java.util.ArrayList()
                categories.last().branches.add(FavoriteList.get()!![i])
            }
            else
            {
                val category=FavoriteList.get()!![i].company?.category
                // Always finds a match, since h is true only when a category with this name was
                // already collected.
                val index = categories.indexOfFirst { it.name == category!!.name}
                categories[index].branches.add(FavoriteList.get()!![i])

            }



        }
    }
}

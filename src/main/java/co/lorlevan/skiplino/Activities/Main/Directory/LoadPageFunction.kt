/*
 * Switches the directory screen between three states based on CategoryList.get(), not on the value
 * it is passed. A null list shows rootView, an empty list shows only mainLayout, and a non-empty
 * list refreshes the adapter and shows navigationBarLayout.
 */
package co.lorlevan.skiplino.Activities.Main.Directory

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE

import co.lorlevan.skiplino.StaticData.CategoryList

class LoadPageFunction(private val fragment: DirectoryFragment) : (Any?) -> Unit {
    override fun invoke(list: Any?) {
        if (CategoryList.get() == null) {
            fragment._binding!!.navigationBarLayout.visibility = GONE
            (fragment._binding!!.rootView as View).visibility = VISIBLE
        } else if (CategoryList.get()!!.isEmpty()) {
            fragment._binding!!.navigationBarLayout.visibility = GONE
            (fragment._binding!!.rootView as View).visibility = GONE
            fragment._binding!!.mainLayout.visibility = VISIBLE
        } else {
            // rcAdapter must already exist here. This holds because the observer is registered
            // only after the adapter is created.
            fragment.rcAdapter!!.notifyDataSetChanged()
            fragment._binding!!.navigationBarLayout.visibility = VISIBLE
            (fragment._binding!!.rootView as View).visibility = GONE
        }
    }
}

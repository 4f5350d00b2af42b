/*
 * Builds the shared list of slider cards, each with a title, description, colour, icon, background
 * and click action. Constructing with a Context replaces the companion's items list with a new
 * empty one. When the category list has been loaded, it scans every category's companies for
 * active virtual branches. If any are found, one Virtual Branches card is added whose click shows
 * those companies as a synthetic category in MainActivity and records an analytics event. The
 * drawables are transient, so Gson skips them.
 */
package co.lorlevan.skiplino.Models

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View

import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.CategoryList

import java.util.Objects

open class Slider {
    @JvmField
    var Title: String? = null

    @JvmField
    var Description: String? = null
    @JvmField
    var color: String? = null

    @JvmField
    @Transient
    var localIcon: Drawable? = null

    @JvmField
    @Transient
    var CategoryBgImage: Drawable? = null
    @JvmField
    var btnAction: View.OnClickListener? = null

    companion object {
        @JvmField
        var items: ArrayList<Slider>? = null

        @JvmStatic
        fun hasAds(): Boolean {
            for (slider in items!!) {
                if (Objects.requireNonNull(slider) == null) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Plain constructor used for individual cards; it does not touch items.
     */
    constructor()

    constructor(context: Context) {
        if (items != null && !items!!.isEmpty()) {
            hasAds()
        }
        // items is replaced on every Context construction, so the list holds only the cards built
        // by this call.
        items = ArrayList()
        var hasPremiumCustomer = false

        if (Constants.isAllowPremium(context)) {
            // Applies the same conditions as Customer.isValidCustomer, checked only when premium
            // is allowed; otherwise the flag stays false.
            hasPremiumCustomer = Customer.instance != null
                    && (Customer.instance!!.mobile != null || Customer.instance!!.authEmail != null)
                    && (!TextUtils.isEmpty(Customer.instance!!.mobile) || !TextUtils.isEmpty(Customer.instance!!.authEmail))
                    && Customer.instance!!.token != null
                    && !TextUtils.isEmpty(Customer.instance!!.token)
        }
        if (CategoryList.get() != null) {
            val company = Slider()
            company.Title = context.resources.getString(R.string.VirtualBranches)
            company.Description = context.resources.getString(R.string.Get_served_from_anywhere)
            company.color = "#665FFF"
            company.localIcon = context.resources.getDrawable(R.drawable.ic_video_camera)
            company.CategoryBgImage = context.resources.getDrawable(R.drawable.virtual_service)
            val vdata: MutableList<Company> = ArrayList()
            // Each category entry is cast to Category and each of its companies to Company; a
            // company counts only when virtual is present and its active flag is exactly true.
            for (i in CategoryList.get()!!.indices) {
                for (j in 0 until (CategoryList.get()!![i] as Category).companies.size) {
                    val c = (CategoryList.get()!![i] as Category).companies[j] as Company
                    if (c.virtual != null && c.virtual!!.active == true) vdata.add(c)
                }
            }
            // vdata is captured now, so the click shows the companies found at construction rather
            // than any later change to the category list; the click also requires context to be a
            // MainActivity.
            company.btnAction = View.OnClickListener {
                val category = Category()
                category.name = context.resources.getString(R.string.VirtualBranches)
                category.description = context.resources.getString(R.string.Get_served_from_anywhere)
                category.color = "#685BF9"
                category.companies = vdata
                (context as MainActivity).loadCompanyList(category, -1)
                Analytics.createDataMap()
                Analytics.sendEvent(context, "view_all_virtual_branches", "")
            }
            // With no active virtual company the card is dropped and items stays empty.
            if (vdata.isNotEmpty())
                items!!.add(company)
        }
    }


}

/*
 * Supplies ViewPager pages in one of two styles, chosen by classId. When classId is 0, the pages
 * are subscription pages built from the subscription title, description and image arrays. Any
 * other value gives onboarding pages with their own arrays, a per-page background color, and a
 * logo on the last page. Every array is indexed by page position, so each must have at least
 * PagesCount entries. Each inflated view is added to the container and also returned as its own
 * key, which is what isViewFromObject compares against and what destroyItem removes.
 */
package co.lorlevan.skiplino.Dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter

import co.lorlevan.skiplino.R

class subscriptionDialogAdapter(context: Context?, PagesCount: Int, classId: Int) : PagerAdapter() {
    var context: Context? = null
    var PagesCount = 0;
    private var classId = 0
    override fun getCount(): Int {
        // All branches return the same count given at construction.
        return when (classId) {
            0 -> PagesCount
            1 -> PagesCount
            else -> PagesCount
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return when (classId) {
            0 -> view == `object`
            1 -> view == `object`
            else -> view == `object`
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return when (classId) {
            0 -> {
                val view: View =
                    (context!!.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE)
                            as LayoutInflater).inflate(R.layout.view_subscription, container, false)
                var title: TextView = view.findViewById(R.id.title)
                var description: TextView = view.findViewById(R.id.description)
                var bg: ImageView = view.findViewById(R.id.bg)


                // Indexing by position throws ArrayIndexOutOfBoundsException if the array is
                // shorter than PagesCount.
                title.text = context!!.resources.getStringArray(R.array.subscriptionTitle)[position]
                description.text = context!!.resources.getStringArray(R.array.subscriptionDesc)[position]
                // If the entry at this position is not a resource, getResourceId returns the
                // fallback value 1.
                bg.setImageResource(context!!.resources.obtainTypedArray(R.array.subscription_images).getResourceId(position,1))
                container.addView(view)
                view
            }
            else -> {
                val inflater = context!!.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.view_on_boarding, container, false)
                val layout: RelativeLayout = view.findViewById(R.id.layout)
                val logo: ImageView = view.findViewById(R.id.logo)
                val im_icon: ImageView = view.findViewById(R.id.im_icon)
                val title: TextView = view.findViewById(R.id.title)
                val description: TextView = view.findViewById(R.id.description)
                title.text = context!!.resources.getStringArray(R.array.onBoardTitles)[position]
                description.text = context!!.resources.getStringArray(R.array.onBoardDescription)[position]
                // An empty string in either array hides that text view completely instead of
                // leaving a blank gap.
                if (title.text.isEmpty())
                    title.setVisibility(View.GONE)
                if (description.text.isEmpty())
                    description.setVisibility(View.GONE)
                val typedArray = context!!.resources.obtainTypedArray(R.array.boarding_images)
                im_icon.setImageResource(typedArray.getResourceId(position, 1))
                layout.setBackgroundColor(context!!.resources.getIntArray(R.array.OnBoardingViewPagerBackgroundColors)[position])
                // With a count of 4, only position 3 shows the logo, and positions 0 to 2 instead
                // push the title down by 80 pixels of top padding.
                if (position == count - 1)
                    logo.visibility = View.VISIBLE
                else
                    title.setPadding(0, 80, 0, 0)
                container.addView(view)
                view
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        when (classId) {
            // Removes the same view that instantiateItem returned as the key.
            0 -> container.removeView(obj as View)
            1 -> container.removeView(obj as View)
            else -> container.removeView(obj as View)
        }
    }

    /**
     * Context may be null here, but every page build dereferences it with !!, so a null context
     * throws on the first page.
     */
    init {
        this.context = context
        this.PagesCount = PagesCount
        this.classId = classId
    }
}

package co.lorlevan.skiplino.Widgets.Tickets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.CodeHelper.Constants.DATE_FORMAT
import co.lorlevan.skiplino.CodeHelper.Constants.TIME_FORMAT_12H
import co.lorlevan.skiplino.CodeHelper.Constants.gson
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils.formatDate
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils.isWithinDay
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils.parseDate
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.Date

/**
 * Supplies the rows for the medium widget's ticket list, one cell per active ticket.
 */
class MediumWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        return MediumWidgetItemFactory(applicationContext, intent)
    }

    internal class MediumWidgetItemFactory(val context: Context, intent: Intent?) : RemoteViewsFactory {
        private val imageLoadMap: HashMap<String, Any?> = HashMap()
        var activeTickets: List<Any>? = ActiveTicketList.get()
        private var appWidgetId: Int? = null

        init {
            // When the extra is absent, the id falls back to INVALID_APPWIDGET_ID. The `!!` throws
            // only when the intent itself is null.
            appWidgetId = intent?.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )!!
        }

        // Called when your factory is first constructed. The same factory may be shared across
        // multiple RemoteViewAdapters depending on the intent passed.
        override fun onCreate() {
            activeTickets = ActiveTicketList.get()
        }

        // Called when notifyDataSetChanged() is triggered on the remote adapter. This allows a
        // RemoteViewsFactory to respond to data changes by updating any internal references.
        //
        // Note: expensive tasks can be safely performed synchronously within this method. In the
        // interim, the old data will be displayed within the widget.
        override fun onDataSetChanged() {
            // getCount and getViewAt also re-read ActiveTicketList, so this is not the only
            // refresh of the snapshot.
            activeTickets = ActiveTicketList.get()
        }

        // Called when the last RemoteViewsAdapter that is associated with this factory is
        // unbound.
        override fun onDestroy() {
        }

        override fun getCount(): Int {
            // Re-reading here keeps the count in step with the list that getViewAt reads. A null
            // or empty list counts as 0.
            activeTickets = ActiveTicketList.get()
            if (activeTickets != null && !activeTickets!!.isEmpty()) {
                return activeTickets!!.size
            }
            return 0
        }

        // A RemoteViews object for the data at the specified position.
        override fun getViewAt(position: Int): RemoteViews {

            activeTickets = ActiveTicketList.get()

            // Construct a RemoteViews object from the ticket cell layout
            val rv = RemoteViews(context.packageName, R.layout.cell_ticket_list_widgets)

            // If the list emptied or shrank after getCount, a blank cell is returned instead of
            // indexing out of range.
            if (activeTickets == null || activeTickets!!.isEmpty()) {
                return rv
            }

            if (position >= activeTickets?.size!!) {
                return rv
            }

            // Set data in view
            val company = (activeTickets!![position] as Ticket?)!!.company

            // Glide loads the logo and waits for the bitmap, so it is set on rv before rv is returned.
            val logoTarget = Glide.with(context).asBitmap().load(company!!.logo).submit()
            try {
                rv.setImageViewBitmap(R.id.CompanyLogoWidget, logoTarget.get())
            } catch (e: Exception) {
            }
            rv.setTextViewText(R.id.CompanyNameWidget, company.name)

            val branch = (activeTickets!![position] as Ticket?)!!.branch
            val spannableString = SpannableString.valueOf(branch!!.name)
            // Bolds the whole branch name. For example, a 6-character name gets a span from 0 to
            // 6.
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, 0)

            rv.setTextViewText(R.id.BranchNameWidget, spannableString)

            // This cell never shows the service name.
            rv.setViewVisibility(R.id.ServiceNameWidget, View.GONE)

            // A ticket within a day of now shows only its time. Other tickets also show the date,
            // and TicketDateWidget is made visible only in that branch.
            if (isWithinDay(parseDate((activeTickets!![position] as Ticket?)!!.time), Date())) {
                rv.setViewVisibility(R.id.TicketDateWidget, View.GONE)
                rv.setTextViewText(
                    R.id.TicketTimeWidget, formatDate(
                        (activeTickets!![position] as Ticket?)!!.time,
                        TIME_FORMAT_12H
                    ) ?: ""
                )
            } else {
                rv.setTextViewText(
                    R.id.TicketTimeWidget, formatDate(
                        (activeTickets!![position] as Ticket?)!!.time,
                        TIME_FORMAT_12H
                    ) ?: ""
                )
                rv.setTextViewText(
                    R.id.TicketDateWidget, formatDate(
                        (activeTickets!![position] as Ticket?)!!.time,
                        DATE_FORMAT
                    )
                )
                rv.setViewVisibility(R.id.TicketDateWidget, View.VISIBLE)
            }

            // A fill-in intent only supplies its target and extras. It takes effect when merged
            // with a pending-intent template set on the list view.
            val fillInIntent = Intent(context, SplashActivity::class.java)

            // The ticket is passed as JSON together with its position, so the opened screen can
            // rebuild it without reading the list again.
            fillInIntent.putExtra("Ticket", gson.toJson(activeTickets!![position]))

            fillInIntent.putExtra("Ticket_position", position)

            rv.setOnClickFillInIntent(R.id.cardListWidget, fillInIntent)

            return rv

        }

        // This allows for the use of a custom loading view which appears between the time that
        // getViewAt(int) is called and returns. If null is returned, a default loading view
        // will be used.
        override fun getLoadingView(): RemoteViews? {
            return null
        }

        // This is the number of different types of views that will be returned from getViewAt(int).
        // Heterogeneous lists can lead to recycling the wrong views, thus the same type of view
        // should always be returned.
        override fun getViewTypeCount(): Int {
            return 1
        }

        // This allows us to use the position to uniquely identify each item
        override fun getItemId(position: Int): Long {
            // Because hasStableIds returns false, the same id can point to a different ticket
            // after the list changes.
            return position.toLong()
        }

        // Returns true if the same ID always refers to the same object.
        override fun hasStableIds(): Boolean {
            return false
        }
    }
}

/*
 * Supplies the rows of a home-screen collection widget from the shared active-ticket list. The
 * system calls onGetViewFactory, and the returned factory answers count, row and id queries; every
 * one of those callbacks re-reads ActiveTicketList.get() instead of trusting a cached copy.
 * getViewAt builds each row from cell_ticket_list_widgets: it blocks on a Glide load for the
 * company logo, fills in the names and the ticket time, and shows the date only for tickets
 * outside the current day. It then attaches a fill-in intent carrying the ticket as JSON plus its
 * position, which opens SplashActivity when the row is tapped.
 */
package co.lorlevan.skiplino.Widgets.Tickets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.lorlevan.skiplino.Activities.SplashActivity;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.ActiveTicketList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LargeWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each bound widget intent gets a fresh factory built on the application context, so the
        // factory never holds an activity context.
        return new LargeWidgetItemFactory(this.getApplicationContext(), intent);
    }

    /**
     * Non-static inner class, so each factory keeps a reference to the enclosing service.
     */
    public class LargeWidgetItemFactory implements RemoteViewsService.RemoteViewsFactory {

        public Context context;
        /**
         * Raw list whose elements getViewAt casts to Ticket; it is seeded at construction and
         * replaced at the start of each data callback.
         */
        public List activeTickets = ActiveTicketList.get();
        /**
         * Overwritten on every getViewAt call; the object returned belongs to that call only.
         */
        public RemoteViews views = null;

        public LargeWidgetItemFactory(Context context, Intent intent) {
            new HashMap<String, Bitmap>();
            // Later used for the package name of each RemoteViews, for the Glide request and for
            // the click intent.
            this.context = context;
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
            // Refreshes the list here as well as in the later callbacks, so a list that changed
            // since construction is picked up.
            activeTickets = ActiveTicketList.get();
        }

        @Override
        public void onDataSetChanged() {
            // Runs when the widget's data is notified as changed; the row callbacks then see the
            // list read here or re-read later.
            activeTickets = ActiveTicketList.get();
        }

        @Override
        public int getCount() {
            activeTickets = ActiveTicketList.get();
            // A null list is treated like an empty one, so the widget shows zero rows instead of
            // failing.
            if (activeTickets == null || activeTickets.isEmpty())
                return 0;
            return activeTickets.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            activeTickets = ActiveTicketList.get();
            views = new RemoteViews(context.getPackageName(), R.layout.cell_ticket_list_widgets);

            // If the list shrank between getCount and this call, an out-of-range position yields a
            // blank row from the layout instead of an exception.
            if (activeTickets == null || position >= activeTickets.size())
                return views;

            Company companyLogo =
                    ((Ticket) activeTickets.get(position))
                            .getCompany();
            // Requests the logo as a Bitmap because RemoteViews can only take image data it can
            // send to the widget host's process.
            final RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .load(companyLogo.getLogo());
            // The logo bitmap is loaded inline on this thread and set on these views before they
            // are returned.
            try {
                // submit().get() waits for Glide to deliver the bitmap; if the load throws, the
                // logo stays as the layout defines it and the rest of the row is still filled.
                Bitmap bitmap = requestBuilder.submit().get();
                views.setImageViewBitmap(R.id.CompanyLogoWidget, bitmap);
            } catch (Exception e) {
            }
            views.setTextViewText(R.id.CompanyNameWidget, companyLogo.name);

            // Bolds the whole branch name: the span runs from 0 to the string's length, with no
            // span flags.
            SpannableString span1 = SpannableString.valueOf(((Ticket) activeTickets.get(position)).getBranch().name);
            span1.setSpan(new StyleSpan(Typeface.BOLD), 0, span1.length(), 0);
            views.setTextViewText(R.id.BranchNameWidget, span1);
            views.setTextViewText(R.id.ServiceNameWidget,
                    ((Ticket) activeTickets.get(position)).getService().name);
            // isToday compares the parsed ticket time with the current moment; for example, a
            // ticket later today takes the first branch and shows only its time.
            Boolean isToday = DateUtils.isWithinDay(DateUtils.parseDate(((Ticket) activeTickets.get(position)).getTime()), new Date());
            if (isToday) {
                String ticketTime = DateUtils.formatDate(((Ticket) activeTickets.get(position)).getTime(), Constants.TIME_FORMAT_12H);
                // A time that cannot be formatted becomes an empty string, so no stale text is
                // shown.
                if (ticketTime == null)
                    ticketTime = "";
                views.setTextViewText(R.id.TicketTimeWidget, ticketTime);
                views.setViewVisibility(R.id.TicketDateWidget, View.GONE);
            } else {
                String ticketTime = DateUtils.formatDate(((Ticket) activeTickets.get(position)).getTime(), Constants.TIME_FORMAT_12H);
                String ticketDate = DateUtils.formatDate(((Ticket) activeTickets.get(position)).getTime(), Constants.DATE_FORMAT);
                if (ticketTime == null)
                    ticketTime = "";
                views.setTextViewText(R.id.TicketTimeWidget, ticketTime);
                views.setTextViewText(R.id.TicketDateWidget, ticketDate);
                // A reused row may come from the today branch, which hides the date view.
                views.setViewVisibility(R.id.TicketDateWidget, View.VISIBLE);
            }
            Intent openIntent = new Intent(this.context, SplashActivity.class);
            // The whole ticket is serialized with the shared Gson instance, so the receiving
            // activity can rebuild it from this single string extra.
            openIntent.putExtra("Ticket", Constants.gson.toJson(activeTickets.get(position)));
            openIntent.putExtra("Ticket_position", position);
            // A fill-in intent only takes effect when it is merged with the pending-intent
            // template set on the collection view; it is bound to the card view of this row.
            views.setOnClickFillInIntent(R.id.cardListWidget, openIntent);

            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view while a row is built.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the same layout, so a single view type is reported.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so ids shift whenever tickets are added or removed.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Reports that the position-based ids are not stable across data changes.
            return false;

        }

        /**
         * The factory holds no resources of its own to release.
         */
        @Override
        public void onDestroy() {
        }
    }
}

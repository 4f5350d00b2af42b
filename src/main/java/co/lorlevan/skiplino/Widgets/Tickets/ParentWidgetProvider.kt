/*
 * Builds and pushes the RemoteViews for every widget id passed to onUpdate, with the layout chosen
 * by the subclass through getWidgetLayout(). List layouts hand their rows to LargeWidgetService or
 * MediumWidgetService and share one click template. Single-ticket layouts fill their fields from
 * the first entry of activeTickets and attach a detail intent. The empty layout gets an open-app
 * button. Ticket layouts are pushed twice: once at the end of the loop, and again from the Glide
 * callback when the company logo bitmap arrives.
 */
package co.lorlevan.skiplino.Widgets.Tickets

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.RemoteViews

import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Subclasses supply only getWidgetLayout(), and every branch of onUpdate switches on it. A layout
 * id outside the six handled here is pushed as a bare RemoteViews with no text, adapter or clicks.
 */
abstract class ParentWidgetProvider : AppWidgetProvider() {
    /**
     * Action set on the ticket-list click template; ACTION_OPEN_APP goes on the empty view's
     * button. Both target SplashActivity.
     */
    val ACTION_TICKET = "co.lvl.skiplino.actionTicket"
    val ACTION_OPEN_APP = "co.lvl.skiplino.actionOpenApp"

    /**
     * Filled once, when the provider object is built, not on each onUpdate call. Elements are
     * untyped, so each branch casts entry 0 to Ticket, and any other element type throws
     * ClassCastException.
     */
    open val activeTickets: List<*>? = ActiveTicketList.get()

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Update each of the widgets with the remote adapter
        for (appWidgetId in appWidgetIds) {
            // Large Widget Service
            val largeWidgetIntent = Intent(context, LargeWidgetService::class.java).apply {
                // Add the app widget ID to the intent extras
                putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId
                )
                // Puts the intent's own URI form, which includes the widget-id extra, into data.
                // Extras alone do not make intents differ under Intent.filterEquals, so without
                // this, every widget id would share one RemoteViewsService factory.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }

            // Medium Widget Service
            val mediumWidgetIntent = Intent(context, MediumWidgetService::class.java).apply {
                // Add the app widget ID to the intent extras
                putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId
                )
                // Same per-widget-id data trick as the large service intent, for the medium list.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }

            // Template for list-row clicks; it carries only the action, and per-row data is merged
            // in from fill-in intents at click time.
            val ticketIntent = Intent(context, SplashActivity::class.java)
            ticketIntent.action = ACTION_TICKET
            // Create a PendingIntent template for launching the PendingIntent
            val pendingTemplateIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 on, a collection template must be mutable or fill-in extras
                // cannot be merged. Request code 0 plus FLAG_UPDATE_CURRENT means a matching
                // existing PendingIntent is reused with its extras replaced.
                PendingIntent.getActivity(
                    context,
                    0,
                    ticketIntent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                // Before Android 12 no mutability flag is needed.
                PendingIntent.getActivity(context, 0, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            // nothing to show without an active ticket: this widget keeps whatever it showed before.
            if (activeTickets.isNullOrEmpty() && (getWidgetLayout() == R.layout.widget_large_ticket || getWidgetLayout() == R.layout.widget_medium_ticket || getWidgetLayout() == R.layout.widget_small_ticket)) continue

            // Built for the subclass's layout; the when block only sets the views and ids that
            // exist in that layout.
            val views = RemoteViews(context.packageName, getWidgetLayout()).apply {
                // RemoteViews Service needed to provide adapter for ListView

                when (getWidgetLayout()) {
                    // List layouts never read activeTickets here, so they are built even when the
                    // list is empty.
                    R.layout.widget_large_tickets_list -> {
                        // Binds the ListView to the service; the per-widget-id data from above
                        // keeps each widget's rows separate.
                        setRemoteAdapter(R.id.ticketListView, largeWidgetIntent)

                        // set on click
                        // Set the PendingIntent template into the adapter
                        setPendingIntentTemplate(R.id.ticketListView, pendingTemplateIntent)
                    }
                    R.layout.widget_large_ticket -> {
                        // The index is fixed at 0: only the first active ticket is shown, and 0 is
                        // also sent as Ticket_position.
                        val i = 0
                        // The !! holds because the continue above skips this layout when the list
                        // is null or empty.
                        val ticket = activeTickets!![i] as Ticket
                        val company = ticket.company

                        // Glide loads the logo asynchronously, so it usually arrives after the
                        // updateAppWidget at the end of the loop. onResourceReady then sets the
                        // bitmap on this same RemoteViews and pushes it again. Nothing happens on
                        // clear, so the last pushed logo stays.
                        val imageLoaderTarget = object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                setImageViewBitmap(R.id.CompanyLogoWidget, resource)
                                // this@apply is the RemoteViews being built. The call replaces the
                                // whole widget, so the text fields set below are sent again along
                                // with the logo.
                                appWidgetManager.updateAppWidget(appWidgetId, this@apply)

                            }
                        }

                        // A ticket with no company throws here, before any text is set.
                        val imageURI = company!!.logo
                        Glide
                            .with(context)
                            .asBitmap()
                            .load(imageURI)
                            .into(imageLoaderTarget)

                        // Name only: the large layout leaves it unbolded, while branch, number,
                        // status and time are bolded.
                        setTextViewText(R.id.CompanyNameWidget, company.name)

                        val branchName = ticket.branch?.name
                        // The StyleSpan covers the whole string, 0 to length, with flags 0.
                        val bold = SpannableString(branchName).apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.BranchNameWidget, bold)

                        setTextViewText(R.id.ServiceNameWidget, ticket.service!!.name)

                        val ticketNo = ticket.ticketNumber
                        val bold2 = SpannableString(ticketNo).apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.TicketNumberWidget, bold2)

                        // Status text is resolved with the context, so it follows the device's
                        // resources.
                        val status = ticket.status!!.toString(context)
                        val boldStatus = SpannableString(status).apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.TicketStatusWidget, boldStatus)

                        // formatDate may return null; the empty-string fallback gives a span of
                        // length 0, e.g. a blank time field.
                        val date = DateUtils.formatDate(ticket.time, Constants.DATE_TIME_FORMAT_12H)
                        val bold3 = SpannableString(date ?: "").apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.TicketTimeWidget, bold3)

                        val detailIntent = Intent(
                            context,
                            SplashActivity::class.java
                        )
                        // The whole ticket is passed as JSON under "Ticket", together with its
                        // list position.
                        detailIntent.putExtra("Ticket", Constants.gson.toJson(ticket))
                        detailIntent.putExtra("Ticket_position", i)

                        // Extras are not part of PendingIntent identity, and this intent has no
                        // action. So every detail intent built here with request code 0 maps to
                        // one PendingIntent, and FLAG_UPDATE_CURRENT leaves it carrying the extras
                        // of the most recent one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setOnClickPendingIntent(
                                R.id.ticketData_layoutWidget,
                                PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        } else {
                            setOnClickPendingIntent(
                                R.id.ticketData_layoutWidget,
                                PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        }
                    }
                    // Same binding as the large ticket without the ticket number field, with
                    // clicks on cardMediumWidget.
                    R.layout.widget_medium_ticket -> {
                        val i = 0
                        val ticket = activeTickets!![i] as Ticket
                        val company = ticket.company

                        val imageLoaderTarget = object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                setImageViewBitmap(R.id.CompanyLogoWidget, resource)
                                appWidgetManager.updateAppWidget(appWidgetId, this@apply)

                            }
                        }

                        val imageURI = company!!.logo
                        Glide
                            .with(context)
                            .asBitmap()
                            .load(imageURI)
                            .into(imageLoaderTarget)

                        setTextViewText(R.id.CompanyNameWidget, company.name)

                        val branchName = ticket.branch?.name
                        val bold = SpannableString(branchName).apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.BranchNameWidget, bold)

                        setTextViewText(R.id.ServiceNameWidget, ticket.service!!.name)

                        val status = ticket.status!!.toString(context)
                        val boldStatus = SpannableString(status).apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.TicketStatusWidget, boldStatus)

                        val date = DateUtils.formatDate(ticket.time, Constants.DATE_TIME_FORMAT_12H)
                        val bold3 = SpannableString(date ?: "").apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.TicketTimeWidget, bold3)

                        val detailIntent = Intent(
                            context,
                            SplashActivity::class.java
                        )
                        detailIntent.putExtra("Ticket", Constants.gson.toJson(ticket))
                        detailIntent.putExtra("Ticket_position", i)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setOnClickPendingIntent(
                                R.id.cardMediumWidget,
                                PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        } else {
                            setOnClickPendingIntent(
                                R.id.cardMediumWidget,
                                PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        }
                    }
                    // Medium counterpart of the large list, using the medium service intent and
                    // the same click template.
                    R.layout.widget_medium_tickets_list -> {
                        setRemoteAdapter(R.id.mediumTicketListView, mediumWidgetIntent)

                        // set on click
                        // Set the PendingIntent template into the adapter
                        setPendingIntentTemplate(R.id.mediumTicketListView, pendingTemplateIntent)
                    }
                    // Uses the …SmallWidget view ids and splits time and date into separate
                    // fields.
                    R.layout.widget_small_ticket -> {
                        val i = 0
                        // Cast as nullable, but the company!! and ticket!! below still throw if
                        // entry 0 is null.
                        val ticket = activeTickets!![i] as Ticket?
                        val company = ticket?.company

                        val imageLoaderTarget = object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                setImageViewBitmap(R.id.CompanyLogoSmallWidget, resource)
                                appWidgetManager.updateAppWidget(appWidgetId, this@apply)

                            }
                        }

                        val imageURI = company!!.logo
                        Glide
                            .with(context)
                            .asBitmap()
                            .load(imageURI)
                            .into(imageLoaderTarget)

                        val branchName = ticket!!.branch?.name
                        val bold = SpannableString(branchName).apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.BranchNameSmallWidget, bold)

                        setTextViewText(R.id.ServiceNameSmallWidget, ticket.service?.name)

                        // Time alone comes from TIME_FORMAT_12H; the date comes from DATE_FORMAT,
                        // with the empty-string fallback.
                        val time = DateUtils.formatDate(ticket.time, Constants.TIME_FORMAT_12H)
                        val bold3 = SpannableString(time).apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.TicketTimeSmallWidget, bold3)

                        val date = DateUtils.formatDate(ticket.time, Constants.DATE_FORMAT)
                        val bold4 = SpannableString(date ?: "").apply {
                            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, 0)
                        }
                        setTextViewText(R.id.TicketDateSmallWidget, bold4)

                        val detailIntent = Intent(
                            context,
                            SplashActivity::class.java
                        )
                        detailIntent.putExtra("Ticket", Constants.gson.toJson(ticket))
                        detailIntent.putExtra("Ticket_position", i)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setOnClickPendingIntent(
                                R.id.cardSmallWidget,
                                PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        } else {
                            setOnClickPendingIntent(
                                R.id.cardSmallWidget,
                                PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        }
                    }
                    // The empty view needs no ticket data, so it is built even when activeTickets
                    // is null or empty.
                    R.layout.widget_empty_view -> {
                        val openAppIntent = Intent(context, SplashActivity::class.java).apply {
                            action = ACTION_OPEN_APP
                        }
                        // Its action differs from ACTION_TICKET, so although it also uses request
                        // code 0, this PendingIntent is distinct from the ticket template.
                        val pendingOpenAppTemplateIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.getActivity(
                                context,
                                0,
                                openAppIntent,
                                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        } else {
                            PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        }
                        setOnClickPendingIntent(R.id.btn_openApp, pendingOpenAppTemplateIntent)
                    }
                }

            }

            // First push: text, adapter and click bindings appear right away, and the logo follows
            // later via the Glide target.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Called up to five times per widget id in onUpdate, so it should return the same id on every
     * call within one update.
     */
    abstract fun getWidgetLayout(): Int

    /**
     * No setup is needed when the first instance is added.
     */
    override fun onEnabled(context: Context) {

    }

    /**
     * No cleanup is needed when the last instance is removed.
     */
    override fun onDisabled(context: Context) {

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // AppWidgetProvider dispatches update broadcasts to onUpdate from here.
        super.onReceive(context, intent)
    }
}

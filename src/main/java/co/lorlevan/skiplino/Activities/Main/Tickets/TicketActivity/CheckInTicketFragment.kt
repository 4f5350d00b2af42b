/*
 * Shows whether a ticket has been checked in and, if it has not, lets the user check in at the
 * ticket's branch when within 150 metres of it. The ticket arrives as JSON in the fragment
 * arguments. onCreateView finds every view by id, builds the binding from them, and shows either
 * the check-in time or the check-in button. Tapping the button builds a LocationService whose
 * listener measures the distance to the branch, asks for confirmation and sends branchCheckIn. A
 * successful reply replaces the ticket, updates ActiveTicketList, removes the branch's proximity
 * alert and asks the host TicketActivity to redraw with the new ticket.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.GeofenceBroadcastReceiver
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.Models.UserLocation
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.databinding.FragmentTicketCheckInBinding

import java.util.Date

import retrofit2.Call
import retrofit2.Response

class CheckInTicketFragment : Fragment() {

    /**
     * Assigned only in onCreateView, and only after all eight views have been found. Reading it
     * before that throws UninitializedPropertyAccessException, so the network callbacks that use
     * it must run after the view is created.
     */
    lateinit var binding: FragmentTicketCheckInBinding
    /**
     * Set to true just before the check-in request and sent as its first argument. Nothing in this
     * class sets it back to false.
     */
    var checkedIn: Boolean = false
    /**
     * Stores the ticket as Gson JSON under the key "Ticket", which onCreateView reads back. A null
     * ticket is stored as the text "null", and Gson parses that back to null. The fragment then
     * builds its views but sets no text and no click listener.
     */
    fun newInstance(ticket: Ticket?): CheckInTicketFragment {
        val fragment = CheckInTicketFragment()
        val args = Bundle()
        args.putString("Ticket", Constants.gson.toJson(ticket))
        fragment.arguments = args
        return fragment
    }

    /**
     * The field that the callbacks reach through this@CheckInTicketFragment. Inside onCreateView a
     * local of the same name hides it. The field is filled only when a ticket is present, so it
     * stays null otherwise.
     */
    var ProgressBar: ProgressBar? = null
    /**
     * Parsed from the arguments in onCreateView. It is replaced by the server's ticket after a
     * successful check-in.
     */
    var ticket: Ticket? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_ticket_check_in, container, false)

        // The views are looked up in a fixed order: progress bar, button, image, layout, text,
        // title, time and time layout. Each lookup is nested in the previous one, so the first
        // missing view decides which exception is thrown at the bottom of this method, and later
        // views are never checked.
        val id = R.id.ProgressBar
        val ProgressBar: ProgressBar? = view.findViewById(id)
        if (ProgressBar != null) {
            val id1 = R.id.btn_checkin
            val checkin: Button? = view.findViewById(id1)
            if (checkin != null) {
                val id2 = R.id.checkIn_img
                val checkInImg: ImageView? = view.findViewById(id2)
                if (checkInImg != null) {
                    val id3 = R.id.checkInLayout
                    val checkInLayout: LinearLayout? = view.findViewById(id3)
                    if (checkInLayout != null) {
                        val id4 = R.id.checkInText
                        val checkInText: TextView? = view.findViewById(id4)
                        if (checkInText != null) {
                            val id5 = R.id.checkInTitle
                            val checkInTitle: TextView? = view.findViewById(id5)
                            if (checkInTitle != null) {
                                val id6 = R.id.checkedInAt
                                val checkedInAt: TextView? = view.findViewById(id6)
                                if (checkedInAt != null) {
                                    val id7 = R.id.checkedInAtLayout
                                    val checkedInAtLayout: LinearLayout? = view.findViewById(id7)
                                    if (checkedInAtLayout != null) {
                                        // The cast of the inflated root to LinearLayout throws
                                        // ClassCastException if the layout's root is a different
                                        // view type. The same root is also passed again as the
                                        // last argument.
                                        binding = FragmentTicketCheckInBinding(
                                            view as LinearLayout,
                                            ProgressBar,
                                            checkin,
                                            checkInImg,
                                            checkInLayout,
                                            checkInText,
                                            checkInTitle,
                                            checkedInAt,
                                            checkedInAtLayout,
                                            view,
                                            
                                        )
                                        // This is the view the method returns, both with and
                                        // without a ticket.
                                        val rootView = binding.rootView_

                                        // The arguments are read on every view creation. A
                                        // fragment created without arguments therefore keeps
                                        // whatever ticket it already holds.
                                        if (arguments != null) {
                                            val ticketString = arguments?.getString("Ticket")
                                            ticket = Constants.gson.fromJson(ticketString, Ticket::class.java)
                                        }

                                        // Without a ticket, the layout keeps its defaults and the
                                        // button gets no click listener, so check-in cannot start.
                                        if (ticket != null) {
                                            this.ProgressBar = rootView.findViewById(R.id.ProgressBar)
                                            // The button label is set from the string resource no
                                            // matter which state is shown after it.
                                            checkin.text = getString(R.string.checkIn)

                                            // A non-blank check-in time means the ticket is
                                            // already checked in. Null, empty or whitespace-only
                                            // values all count as not checked in and leave the
                                            // button visible.
                                            val checkedInAt = ticket?.checkedInAt

                                            if (checkedInAt != null && !checkedInAt.isBlank()) {
                                                checkin.visibility = View.GONE

                                                // If no context is attached, the let yields null and
                                                // setImageDrawable(null) clears the image instead of
                                                // showing the checked-in picture.
                                                checkInImg.setImageDrawable(
                                                    context?.let {
                                                        AppCompatResources.getDrawable(
                                                            it, R.drawable.checked_in
                                                        )
                                                    })

                                                // Already checked in: the title changes, the
                                                // explanatory text is hidden, and the time row is
                                                // shown instead.
                                                checkInTitle.text =
                                                    context?.getString(R.string.checkedInTitle)
                                                checkInText.visibility = View.GONE

                                                binding.checkedInAtLayout.visibility = View.VISIBLE
                                                // The stored check-in time is reformatted with the
                                                // 12-hour pattern from Constants before it is shown.
                                                val date = DateUtils.formatDate(
                                                    ticket?.checkedInAt, Constants.TIME_FORMAT_12H
                                                )
                                                // The label and a space come first, so the bold span
                                                // starts after them.
                                                val term1 = resources.getString(R.string.checkedInAt)
                                                val text =
                                                    SpannableStringBuilder().append(term1)
                                                        .append(" ")
                                                // the formatted time is shown in bold after the label
                                                val start = text.length
                                                text.append(date)
                                                // For example, if the label plus its space is 14
                                                // characters and the time is 8, the span covers
                                                // characters 14 to 22. With INCLUSIVE_EXCLUSIVE,
                                                // text inserted at the span's start would be bolded,
                                                // but text added at its end would not.
                                                text.setSpan(
                                                    StyleSpan(Typeface.BOLD),
                                                    start,
                                                    text.length,
                                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                                )
                                                binding.checkedInAt.text = text

                                            } else {
                                                // Not yet checked in, so the button stays available.
                                                checkin.visibility = View.VISIBLE
                                            }

                                            // Each tap runs the whole flow again: location check,
                                            // range check, confirmation, then the request.
                                            checkin.setOnClickListener {
                                                // A location the user picked by hand cannot prove
                                                // they are at the branch. In that case the flow goes
                                                // to the dialog further down, which offers to switch
                                                // back to the current location.
                                                if (!LocationService.userLocation.isCustom) {
                                                    // Any exception thrown while setting up
                                                    // LocationService leads to the same settings dialog
                                                    // as a failed location lookup.
                                                    try {
                                                        // When no context is attached, no LocationService is
                                                        // built and the tap does nothing.
                                                        if (context != null) LocationService(
                                                            context!!,
                                                            locationListener = object :
                                                                LocationService.LocationListener {
                                                                // Location could not be obtained, so the user is
                                                                // offered the app's settings. The dialog is shown
                                                                // only while the host activity is alive.
                                                                override fun onFailed() {

                                                                    // The activity != null check runs first and
                                                                    // short-circuits, so requireActivity() is never
                                                                    // called on a detached fragment, where it would
                                                                    // throw.
                                                                    if (activity != null && context != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                                                                        locationDialog()
                                                                    }
                                                                }

                                                                // The callback can arrive after the user has left
                                                                // the screen. The guard returns early so the dialogs
                                                                // and view changes below never touch a finishing or
                                                                // destroyed activity.
                                                                override fun onSuccess(location: Location) {
                                                                    if (activity == null || context == null || requireActivity().isFinishing || requireActivity().isDestroyed) return

                                                                    // The distance is measured from the coordinates
                                                                    // stored in the shared LocationService.userLocation.
                                                                    // The location argument passed to this callback is
                                                                    // not read.
                                                                    val userLocation = LocationService.userLocation
                                                                    val userLat = userLocation.lat
                                                                    val userLng = userLocation.lng

                                                                    // Either coordinate can be null at any step of the
                                                                    // ticket, branch and location chain. The null check
                                                                    // below treats that as having no branch position.
                                                                    val branchLat = this@CheckInTicketFragment.ticket?.branch?.location?.lat
                                                                    val branchLng = this@CheckInTicketFragment.ticket?.branch?.location?.lng

                                                                    // A one-element array receives only the distance.
                                                                    // distanceBetween writes bearings only into larger
                                                                    // arrays.
                                                                    val results = FloatArray(1)
                                                                    if (branchLat != null && branchLng != null) {
                                                                        Location.distanceBetween(
                                                                            branchLat,
                                                                            branchLng,
                                                                            userLat,
                                                                            userLng,
                                                                            results
                                                                        )
                                                                    }

                                                                    // distanceBetween reports metres, so dividing by 150
                                                                    // turns the distance into a fraction of a 150 m
                                                                    // check-in radius. For example, 120 m gives 0.8 and
                                                                    // is in range, while 300 m gives 2.0 and is refused.
                                                                    // If the branch has no coordinates, distanceBetween
                                                                    // is skipped and the check below fails.
                                                                    val dd = if (branchLat != null && branchLng != null) results[0] / 150f else Float.MAX_VALUE

                                                                    // The edge of the radius counts as in range: exactly
                                                                    // 150 metres gives 150 / 150 = 1.0, which passes,
                                                                    // while 151 metres gives about 1.007, which is
                                                                    // refused.
                                                                    if (dd <= 1) {
                                                                        // The first callback only closes the dialog. The
                                                                        // second one dismisses it and performs the check-in,
                                                                        // and null is passed as the last argument.
                                                                        val dialogs =
                                                                            Dialogs(context)
                                                                        dialogs.QuestionDialog(
                                                                            getString(R.string.earlyCheckIn),
                                                                            getString(R.string.checkinConfirm),
                                                                            { dialogs.dismissDialog() },
                                                                            {
                                                                                dialogs.dismissDialog()
                                                                                // The progress bar is shown and the button and
                                                                                // layout are hidden before the request goes out.
                                                                                // This keeps the button from being tapped again
                                                                                // while the call is in flight.
                                                                                this@CheckInTicketFragment.ProgressBar?.visibility =
                                                                                    View.VISIBLE
                                                                                checkin.visibility =
                                                                                    View.GONE

                                                                                binding.checkInLayout.visibility =
                                                                                    View.GONE
                                                                                checkedIn = true
                                                                                // The ticket is marked locally with the current time
                                                                                // before the server answers. On success the whole
                                                                                // ticket is replaced by the server's copy.
                                                                                ticket?.checkedInAt =
                                                                                    Date().toString()

                                                                                // A new API client is created for each check-in
                                                                                // through ServiceGenerator.
                                                                                val client =
                                                                                    ServiceGenerator.createService(
                                                                                        SkiplinoCustomerApi::class.java
                                                                                    )
                                                                                // The arguments go in this order: check-in flag,
                                                                                // ticket id, company id, branch id, then longitude
                                                                                // before latitude. The coordinates come from the
                                                                                // shared userLocation, not from the location
                                                                                // callback.
                                                                                client.branchCheckIn(
                                                                                    checkedIn,
                                                                                    ticket?.id,
                                                                                    ticket?.company?.id,
                                                                                    ticket?.branch?.id,
                                                                                    LocationService.userLocation.lng,
                                                                                    LocationService.userLocation.lat
                                                                                ).enqueue(object :
                                                                                    AuthCallBack<RestResponse<Ticket>>() {
                                                                                    // On a transport failure, a toast is shown if a
                                                                                    // context exists, and the button comes back. The
                                                                                    // base class's onFailure then runs, and finally
                                                                                    // onFinish restores the progress bar and layout.
                                                                                    override fun onFailure(
                                                                                        call: Call<RestResponse<Ticket>>,
                                                                                        t: Throwable
                                                                                    ) {
                                                                                        // The toast text is a fixed literal, not a string
                                                                                        // resource, so it is not translated.
                                                                                        if (context != null) Toast.makeText(
                                                                                            context,
                                                                                            "checkin failed",
                                                                                            Toast.LENGTH_LONG
                                                                                        ).show()
                                                                                        checkin.visibility =
                                                                                            View.VISIBLE
                                                                                        super.onFailure(
                                                                                            t, call
                                                                                        )
                                                                                        onFinish()
                                                                                    }

                                                                                    // The else branch covers two cases: a reply other
                                                                                    // than 200, and a fragment that has been detached
                                                                                    // from its activity. In both, only the button is
                                                                                    // shown again.
                                                                                    override fun onResponse(
                                                                                        response: Response<RestResponse<Ticket>>?,
                                                                                        call: Call<RestResponse<Ticket>>?
                                                                                    ) {

                                                                                        // checkStatusCode(200) is evaluated before the
                                                                                        // lifecycle checks. The view updates below run only
                                                                                        // when both the status and the lifecycle checks
                                                                                        // pass.
                                                                                        if (checkStatusCode(
                                                                                                200
                                                                                            ) && activity != null && context != null && !requireActivity().isFinishing && !requireActivity().isDestroyed
                                                                                        ) {

                                                                                            // These lines repeat the already-checked-in
                                                                                            // presentation from onCreateView for the current
                                                                                            // view, without the time row.
                                                                                            checkInImg.setImageDrawable(
                                                                                                AppCompatResources.getDrawable(
                                                                                                    requireContext(),
                                                                                                    R.drawable.checked_in
                                                                                                )
                                                                                            )
                                                                                            checkInText.visibility =
                                                                                                View.GONE
                                                                                            checkInTitle.text =
                                                                                                context?.getString(
                                                                                                    R.string.checkedInTitle
                                                                                                )
                                                                                            checkin.visibility =
                                                                                                View.GONE

                                                                                            // body is the parsed reply held by AuthCallBack, and
                                                                                            // its data field is the updated ticket returned by
                                                                                            // the server.
                                                                                            val newTicket =
                                                                                                body.data
                                                                                            if (newTicket != null) {
                                                                                                // The cached list is updated while ticket still
                                                                                                // holds the old object. That is why this call must
                                                                                                // come before the assignment below. ticket!! relies
                                                                                                // on ticket having been non-null when the button was
                                                                                                // set up.
                                                                                                ActiveTicketList.update(
                                                                                                    ticket!!,
                                                                                                    newTicket
                                                                                                )
                                                                                            }
                                                                                            // The ticket is replaced even when the reply has no
                                                                                            // data. In that case ticket becomes null, the cached
                                                                                            // list is left unchanged, and the request code below
                                                                                            // is computed from null.
                                                                                            ticket =
                                                                                                newTicket

                                                                                            // In Kotlin, hashCode on a nullable value returns 0
                                                                                            // for null. A missing branch id therefore gives
                                                                                            // request code 0.
                                                                                            val i =
                                                                                                ticket?.branch?.id.hashCode()
                                                                                            // The name and id extras ride along with the intent.
                                                                                            // The lookup below only needs a PendingIntent equal
                                                                                            // to the registered one.
                                                                                            val bundle =
                                                                                                Bundle()
                                                                                            bundle.putString(
                                                                                                "name",
                                                                                                ticket?.branch?.name
                                                                                            )
                                                                                            bundle.putInt(
                                                                                                "id",
                                                                                                i
                                                                                            )
                                                                                            // The intent targets GeofenceBroadcastReceiver
                                                                                            // explicitly by class. That class and the request
                                                                                            // code are what make the PendingIntent equal to an
                                                                                            // earlier one.
                                                                                            val myIntent =
                                                                                                Intent(
                                                                                                    context,
                                                                                                    GeofenceBroadcastReceiver::class.java
                                                                                                )
                                                                                            // The bundle is nested under the single extra
                                                                                            // "prox_alert_intent" rather than stored as separate
                                                                                            // extras.
                                                                                            myIntent.putExtra(
                                                                                                "prox_alert_intent",
                                                                                                bundle
                                                                                            )
                                                                                            // Android treats PendingIntents as equal when their
                                                                                            // request code and intent match, ignoring extras. So
                                                                                            // removeProximityAlert clears whatever alert was
                                                                                            // registered for this branch's id hash. Both casts
                                                                                            // of the context assume the host is TicketActivity
                                                                                            // and would throw otherwise.
                                                                                            val pendingIntent =
                                                                                                PendingIntent.getBroadcast(
                                                                                                    context,
                                                                                                    i,
                                                                                                    myIntent,
                                                                                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                                                                                                )
                                                                                            ((context as TicketActivity).getSystemService(
                                                                                                Context.LOCATION_SERVICE
                                                                                            ) as LocationManager).removeProximityAlert(
                                                                                                pendingIntent
                                                                                            )
                                                                                            (context as TicketActivity).initLayout(
                                                                                                ticket,
                                                                                                false
                                                                                            )
                                                                                        } else {
                                                                                            // The button reappears so the user can try again.
                                                                                            // The ticket keeps the local check-in time set
                                                                                            // before the request.
                                                                                            checkin.visibility =
                                                                                                View.VISIBLE
                                                                                        }
                                                                                    }

                                                                                    // Here the progress bar is hidden and the check-in
                                                                                    // layout is shown again, which undoes what the
                                                                                    // confirm callback hid before the request. Nothing
                                                                                    // changes if the activity is gone.
                                                                                    override fun onFinish() {

                                                                                        // The same lifecycle guard as above keeps binding
                                                                                        // and the views from being touched after the
                                                                                        // activity is finishing or destroyed.
                                                                                        if (activity != null && context != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                                                                                            this@CheckInTicketFragment.ProgressBar?.visibility =
                                                                                                View.GONE
                                                                                            binding.checkInLayout.visibility =
                                                                                                View.VISIBLE
                                                                                        }
                                                                                    }

                                                                                })
                                                                            },
                                                                            null
                                                                        )
                                                                    } else {
                                                                        // The device is out of range, or the branch has no
                                                                        // coordinates. The user is told why, and the button
                                                                        // is restored for another try.
                                                                        Dialogs(context).InfoDialog(
                                                                            getString(R.string.sorry),
                                                                            getString(R.string.to_continue_checkIn_you_must_be_in_range)
                                                                        )

                                                                        // The progress bar may be null here if it was never
                                                                        // assigned. The safe call then skips it.
                                                                        this@CheckInTicketFragment.ProgressBar?.visibility =
                                                                            View.GONE
                                                                        checkin.visibility =
                                                                            View.VISIBLE
                                                                    }
                                                                }
                                                            })
                                                    } catch (e: Exception) {
                                                        locationDialog()
                                                    }
                                                } else {
                                                    // A custom location is in use. The first callback
                                                    // only closes the dialog, while the second resets
                                                    // the location and then closes it.
                                                    val dialogs = Dialogs(context)

                                                    dialogs.QuestionDialog(
                                                        getString(R.string.sorry),
                                                        getString(R.string.to_continue_booking_you_must_select_current_location),
                                                        { dialogs.dismissDialog() },
                                                        {
                                                            // Switches back to the device's current location. The
                                                            // host here is TicketActivity, so the location is reset
                                                            // as MainActivity.getCurrentLocation does; the next tap
                                                            // on check in then locates the device.
                                                            if (getActivity() is MainActivity) (getActivity() as MainActivity?)!!.getCurrentLocation(
                                                                0
                                                            ) else LocationService.userLocation = UserLocation()
                                                            // The dialog is dismissed after the location has
                                                            // been reset, whichever host branch ran.
                                                            dialogs.dismissDialog()
                                                        },
                                                        getString(R.string.enable_current_location)
                                                    )
                                                }
                                            }
                                        }
                                        // The check-in button's click listener, when there is one,
                                        // has been attached before the view is handed back.
                                        return rootView
                                    }
                                    // Reached only when every earlier view was found but the
                                    // check-in time layout was not. The message includes the full
                                    // resource name of the missing id.
                                    val id = R.id.checkedInAtLayout
                                    throw NullPointerException(
                                        "Missing required view with ID: ".plus(
                                            view.resources.getResourceName(id)
                                        )
                                    )
                                }
                                // Reached when the views before the check-in time view were found
                                // but that view was not.
                                val id8 = R.id.checkedInAt
                                throw NullPointerException(
                                    "Missing required view with ID: ".plus(
                                        view.resources.getResourceName(id8)
                                    )
                                )
                            }
                            // Reached when the views before the title were found but the title was
                            // not.
                            val id9 = R.id.checkInTitle
                            throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    view.resources.getResourceName(id9)
                                )
                            )
                        }
                        // Reached when the views before the check-in text were found but the text
                        // was not.
                        val id10 = R.id.checkInText
                        throw NullPointerException(
                            "Missing required view with ID: ".plus(
                                view.resources.getResourceName(id10)
                            )
                        )
                    }
                    // Reached when the progress bar, button and image were found but the check-in
                    // layout was not.
                    val id11 = R.id.checkInLayout
                    throw NullPointerException(
                        "Missing required view with ID: ".plus(
                            view.resources.getResourceName(id11)
                        )
                    )
                }
                // Reached when the progress bar and button were found but the image was not.
                val id12 = R.id.checkIn_img
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        view.resources.getResourceName(id12)
                    )
                )
            }
            // Reached when the progress bar was found but the check-in button was not.
            val id13 = R.id.btn_checkin
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(id13)
                )
            )
        }
        // Reached when the very first lookup, the progress bar, fails. No other view has been
        // checked at this point.
        val id14 = R.id.ProgressBar
        throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(id14)
            )
        )

    }

    /**
     * This dialog is used when location lookup reports failure and when setting up LocationService
     * throws. It offers to open this app's system details page, where location permission can be
     * granted.
     */
    fun locationDialog() {
        val dialogs = Dialogs(context)

        // The first callback only closes the dialog. The second opens settings and then closes it,
        // and the last argument supplies the label text.
        dialogs.QuestionDialog(
            getString(R.string.sorry),
            getString(R.string.to_continue_checkIn_you_must_location_enable_access),
            { dialogs.dismissDialog() },
            {
                // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI naming the app, which
                // Uri.fromParts builds from the activity's package name. With no activity
                // attached, nothing is started but the dialog is still dismissed.
                getActivity()?.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(
                            Uri.fromParts("package", getActivity()?.packageName, null)
                        )
                )
                dialogs.dismissDialog()
            },
            getString(R.string.goToSettings)
        )
    }

}

/*
 * Lets the user cancel one ticket passed in as JSON, then refreshes the cached ticket lists and
 * may show a full-screen ad before closing the host activity. The ad is built and starts loading
 * when the view is created, so it has time to become ready before the cancellation succeeds.
 * Pressing the cancel button asks for confirmation, swaps the button for a progress bar and sends
 * the cancel request; a failure restores the button and shows a network error. On success the
 * ticket is dropped from ActiveTicketList and HistoryTicketList is reloaded in the background. The
 * customer's subscription and the ad's readiness then decide whether the activity finishes at once
 * or only after the ad is dismissed.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.AppVersion
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.HistoryTicketList

import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.orhanobut.logger.Logger

import retrofit2.Call
import retrofit2.Response

/**
 * Holds the ticket, progress bar and ad as fields so the nested network and ad callbacks, which
 * run after onCreateView returns, can still reach them.
 */
class CancelTicketFragment : Fragment() {

    /**
     * Assigned in onCreateView only when a ticket was parsed; the click handler and callbacks that
     * dereference it with !! are registered in that same branch, after it is set.
     */
    var ProgressBar: ProgressBar? = null
    /**
     * Stays null unless the ad configuration allows an ad for this ticket's company and
     * construction succeeds; each later use checks it for null first.
     */
    var mInterstitial: MoPubInterstitial? = null
    /**
     * Parsed from the "Ticket" argument; it stays null when there are no arguments, and then
     * neither the ad nor the cancel button is set up.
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
        val view: View = inflater.inflate(R.layout.fragment_ticket_cancel, container, false)
        // Without arguments, ticket stays null and both the ad setup and the button wiring below
        // are skipped.
        val intent = arguments
        if (intent != null) {
            val jsonTicket = intent.getString("Ticket")
            ticket = Constants.gson.fromJson(jsonTicket, Ticket::class.java)
        }
        // The ad is created only when the app version config has an
        // "AfterCancellingTicketFullScreen" entry whose exclude list does not contain the ticket's
        // company id. For example, a company whose id is listed there never gets the ad loaded.
        if (ticket != null && Constants.appVersion != null && AppVersion.getAds(
                "AfterCancellingTicketFullScreen",
                Constants.appVersion
            ) != null
            && !AppVersion.getAds(
                "AfterCancellingTicketFullScreen",
                Constants.appVersion
            )!!.exclude!!.contains(ticket!!.company!!.id!!)
        ) {
            try {
                // The context is cast to TicketActivity, and the ad unit id is chosen by the
                // device locale's language. Any exception here, including a failed cast, is only
                // logged, which leaves mInterstitial null or not loaded.
                mInterstitial = MoPubInterstitial(
                    requireContext() as TicketActivity?,
                    AppVersion.getAds(
                        "AfterCancellingTicketFullScreen",
                        Constants.appVersion
                    )!!.getMoPubAdUnitIds(requireContext().resources.configuration.locale.language)
                )
                // Loading starts now so the ad may be ready by the time the cancel request
                // succeeds; readiness is checked again before showing.
                mInterstitial!!.load()
            } catch (e: Exception) {
                Log.e("mInterstitial", e.message.toString())
            }
        }

        if (ticket != null) {
            // The !! throws at once if the layout has no btn_cancel.
            val btn_cancel: Button = view.findViewById(R.id.btn_cancel)!!
            ProgressBar = view.findViewById(R.id.ProgressBar)
            btn_cancel.setOnClickListener {
                var QuestionDialog = Dialogs(context)
                // The first listener only closes the dialog; the second performs the cancellation.
                QuestionDialog.QuestionDialog(
                    getString(R.string.CancelBooking),
                    getString(R.string.CancelBookingMsg),
                    View.OnClickListener {
                        QuestionDialog.dismissDialog()
                    },
                    View.OnClickListener {
                        QuestionDialog.dismissDialog()
                        // The button is hidden while the request runs so it cannot be pressed
                        // twice; onFailure and onFinish bring it back.
                        ProgressBar!!.visibility = View.VISIBLE
                        btn_cancel.visibility = View.GONE
                        val skiplinoCustomerApi: SkiplinoCustomerApi =
                            ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                        val call =
                            skiplinoCustomerApi.cancelTicket(
                                ticket!!.id,
                                ticket!!.company!!.id
                            )
                        // The result arrives through AuthCallBack rather than Retrofit's Callback,
                        // so these overrides follow its onFailure, onFinish and onResponse
                        // methods.
                        call.enqueue(object : AuthCallBack<RestResponse<Any?>?>() {
                            override fun onFailure(e: Throwable, call: Call<RestResponse<Any?>?>) {
                                // Every UI change in these callbacks sits behind this check
                                // because the reply can arrive after the user has left and the
                                // activity is finishing or destroyed.
                                if (activity != null && context != null && !activity!!
                                        .isFinishing && !activity!!.isDestroyed) {
                                    ProgressBar!!.visibility = View.GONE
                                    btn_cancel.visibility = View.VISIBLE
                                    Dialogs(activity)
                                        .ErrorDialog(
                                            getString(R.string.sorry),
                                            getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                            false)
                                    // Besides the dialog, the failure is reported through
                                    // nonCrashException with the request's text, so it is recorded
                                    // without crashing the app.
                                    OtherUtilises.nonCrashException(context,
                                        Exception("No network available, please check your WiFi or Data connection"),
                                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                        call.request().toString())
                                }
                            }

                            // Hides the progress bar and shows the button again, under the same
                            // lifecycle guard.
                            override fun onFinish() {
                                if (activity != null && context != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                                    ProgressBar!!.visibility = View.GONE
                                    btn_cancel.visibility = View.VISIBLE
                                }
                            }

                            override fun onResponse(
                                response: Response<RestResponse<Any?>?>,
                                call: Call<RestResponse<Any?>?>
                            ) {
                                // checkStatusCode comes from AuthCallBack; when it does not pass,
                                // nothing here runs and the cached ticket lists stay as they were.
                                if (checkStatusCode(200)) {
                                    if (activity != null && context != null && !activity!!
                                            .isFinishing && !activity!!.isDestroyed) {
                                        // A fresh data map is filled with the ticket's company,
                                        // branch and service ids and names before the
                                        // "cancel_ticket" event is sent. Each !! assumes the
                                        // parsed ticket carries those nested objects.
                                        Analytics.createDataMap()
                                        Analytics.data!!["company_id"] = ticket!!.company!!.id
                                        Analytics.data!!["company_name"] = ticket!!.company!!.name
                                        Analytics.data!!["branch_id"] = ticket!!.branch!!.id
                                        Analytics.data!!["branch_name"] = ticket!!.branch!!.name
                                        Analytics.data!!["service_id"] = ticket!!.service!!.id
                                        Analytics.data!!["service_name"] = ticket!!.service!!.name
                                        Analytics.data!!["ticket_id"] = ticket!!.id
                                        Analytics.sendEvent(context!!, "cancel_ticket","")
                                        // The cancelled ticket is removed from the cached active
                                        // list by casting that list to MutableList. Observers are
                                        // then notified so that other screens showing the list
                                        // drop it.
                                        val ordered = ActiveTicketList.getOrdered()
                                        if (ordered != null)
                                            (ordered as MutableList<Ticket>).remove(ticket!!)
                                        ActiveTicketList.run { list.notifyObserver() }

                                        //Update tickets list.
                                        val skiplinoCustomerApi: SkiplinoCustomerApi =
                                            ServiceGenerator.createService(
                                                SkiplinoCustomerApi::class.java
                                            )
                                        // Falls back to "en" when getLang throws.
                                        var lang = "en"
                                        try {
                                            lang = OtherUtilises.getLang()
                                        } catch (e: Exception) {
                                        }
                                        // Requests tickets with status "finished" in the chosen
                                        // language, with 20 as the third argument, to rebuild the
                                        // history list. The ad decision below does not wait for
                                        // this reply.
                                        val call =
                                            skiplinoCustomerApi.getTicketsByStatus(
                                                "finished",
                                                lang,
                                                20
                                            )
                                        call.enqueue(object :
                                            AuthCallBack<RestResponse<List<Ticket?>?>?>() {
                                            // There is no progress bar or button to restore for
                                            // this background refresh.
                                            override fun onFinish() {}
                                            override fun onResponse(
                                                response: Response<RestResponse<List<Ticket?>?>?>,
                                                call: Call<RestResponse<List<Ticket?>?>?>
                                            ) {
                                                // A passing reply replaces HistoryTicketList with
                                                // the returned data; any other reply clears it to
                                                // null and logs a warning.
                                                if (checkStatusCode(200)) {
                                                    HistoryTicketList.set(body!!.data as List<Ticket>?)
                                                } else {
                                                    HistoryTicketList.set(null)
                                                    Logger.w("some thing goes wrong #getHistoryTickets()")
                                                    return
                                                }
                                            }
                                        })


                                        // Customers without an active subscription see the interstitial before leaving.
                                        if (mInterstitial != null && mInterstitial!!.isReady && Constants.appVersion != null && AppVersion.getAds(
                                                "AfterCancellingTicketFullScreen",
                                                Constants.appVersion
                                            ) != null && !AppVersion.getAds(
                                                "AfterCancellingTicketFullScreen",
                                                Constants.appVersion
                                            )!!.exclude!!.contains(ticket!!.company!!.id!!)
                                            && Customer.instance!!.subscription == null
                                        ) {

                                        } else if (Customer.instance!!.subscription == null) {
                                            // Reached when the customer has no subscription but
                                            // the condition above failed, for example because the
                                            // ad was never loaded or the company is excluded; the
                                            // activity closes without an ad.
                                            activity!!.finish()
                                            return
                                        } else if (Customer.instance!!.subscription!!.status == "active") {
                                            // Customers whose subscription status is "active"
                                            // never see the ad. A subscription with any other
                                            // status falls through to the readiness check below.
                                            activity!!.finish()
                                            return
                                        }
                                        // Last guard before showing: if the ad was never created
                                        // or is not ready yet, the activity closes now instead of
                                        // waiting.
                                        if (mInterstitial == null || !mInterstitial!!.isReady) {
                                            activity!!.finish()
                                            return
                                        }
                                        // Only onInterstitialDismissed affects the flow, because
                                        // it closes the activity; the other callbacks just log.
                                        mInterstitial!!.setInterstitialAdListener(object :
                                            MoPubInterstitial.InterstitialAdListener {
                                            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                                                Log.e("MoPub", "onInterstitialLoaded")
                                            }

                                            override fun onInterstitialFailed(
                                                interstitial: MoPubInterstitial,
                                                errorCode: MoPubErrorCode
                                            ) {
                                                Log.e("MoPub", "onInterstitialFailed")
                                                Log.e("MoPub", errorCode.toString())
                                            }

                                            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                                                Log.e("MoPub", "onInterstitialShown")
                                            }

                                            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                                                Log.e("MoPub", "onInterstitialClicked")
                                            }

                                            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                                                Log.e("MoPub", "onInterstitialDismissed")
                                                // The activity finishes only when the user dismisses
                                                // the ad, so the ad is not closed along with the
                                                // screen behind it.
                                                activity!!.finish()
                                            }
                                        })
                                        // Showing is the last step; the activity stays open until
                                        // onInterstitialDismissed runs.
                                        mInterstitial!!.show()

                                    }
                                }
                            }
                        })
                    }, null
                )
            }
        }


        // The view is returned even when no ticket was parsed, and in that case the button has no
        // click handler.
        return view
    }
}

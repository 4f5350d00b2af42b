/*
 * Builds the home screen: an auto-advancing paging slider, welcome cards, the category directory,
 * popular companies, recent tickets and active tickets. onCreateView wires each RecyclerView to
 * its adapter, then registers LiveData observers on the shared static lists HistoryTicketList,
 * CategoryList, PopularList and ActiveTicketList that show, hide or refresh the matching sections
 * whenever those lists change. The observers are tied to viewLifecycleOwner, so they stop with the
 * view. A Timer started in onCreateView scrolls the slider until onDestroyView cancels it,
 * onResume rebuilds the welcome cards, and a one-shot layout listener sets the bottom margin from
 * the navigation bar.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import co.lorlevan.skiplino.Activities.Main.Directory.CategoryAdapter
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.RecentTicketAdapter
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketHistoryActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketAdapter
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.DotsIndicatorDecoration
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Slider
import co.lorlevan.skiplino.Models.WelcomeSection
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.CategoryList
import co.lorlevan.skiplino.StaticData.HistoryTicketList
import co.lorlevan.skiplino.StaticData.PopularList
import co.lorlevan.skiplino.Widgets.Tickets.LargeWidget
import co.lorlevan.skiplino.Widgets.Tickets.MediumWidget
import co.lorlevan.skiplino.Widgets.Tickets.SmallWidget
import co.lorlevan.skiplino.databinding.FragmentMainHomeBinding

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.math.roundToInt

class HomeFragment : Fragment() {

    /**
     * Set in onCreateView and read with !! by every observer and callback below, so they all
     * assume the view has been created.
     */
    private var _binding: FragmentMainHomeBinding? = null

    private var sliderAdapter: SliderAdapter? = null
    private var popularAdapter: PopularAdapter? = null
    private var recentBookingAdapter: RecentTicketAdapter? = null
    private var welcomeAdapter: WelcomeAdapter? = null
    private var directoryAdapter: CategoryAdapter? = null
    private var ticketAdapter: TicketAdapter? = null
    /**
     * Starts at 0 and becomes the navigation bar's measured height once the layout listener at the
     * end of onCreateView fires.
     */
    private var bottomNavigationViewHeight: Int? = 0
    private var bottomNavigationView: BottomNavigationView? = null
    /**
     * One Timer per created view; it runs on its own background thread until cancelled.
     */
    private var sliderTimer: Timer? = null

    /** Shows the welcome cards in a snapping horizontal list. */
    private fun setUpWelcome(waList: ArrayList<WelcomeSection>) {
        _binding!!.welcomeRecyclerView.apply {
            val pageSnapHelper: SnapHelper = PagerSnapHelper()
            pageSnapHelper.attachToRecyclerView(this)
            // Kept in welcomeAdapter so onResume and the history observer can later swap its list
            // in place.
            welcomeAdapter = WelcomeAdapter(context, waList)
            val layoutManager: LinearLayoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            _binding!!.welcomeRecyclerView.layoutManager = layoutManager
            _binding!!.welcomeRecyclerView.adapter = welcomeAdapter
            _binding!!.WelcomeLayout.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        // Stops the slider ticks and ends the Timer thread; otherwise it would keep firing after
        // the view is gone.
        sliderTimer?.cancel()
        sliderTimer = null
        super.onDestroyView()
    }

    override fun onResume() {
        (context as MainActivity).toolbar?.setLocationToTitle(context)
        // Only refreshes an adapter that already exists; if the first welcome list was null there
        // is none yet, and nothing happens here.
        welcomeAdapter?.let {
            it.list = WelcomeSection.CreateTheList(activity as MainActivity)
            it.notifyDataSetChanged()
        }
        super.onResume()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMainHomeBinding.inflate(inflater, container, false)

        (context as MainActivity).toolbar?.setLocationToTitle(context)
        // The bar lives in the activity layout rather than this fragment's; if it is missing, the
        // bottom-margin listener below is never registered.
        bottomNavigationView = activity?.findViewById(R.id.navigation_bar)

        _binding!!.sliderRecyclerView.apply {

            val layoutParams = this.layoutParams
            // Slider height is three quarters of the screen width, e.g. a 1080 px wide screen
            // gives 810 px.
            layoutParams.height = (Resources.getSystem().displayMetrics.widthPixels * 0.75).roundToInt()

            sliderAdapter = SliderAdapter(activity, this)
            val sliderLayoutManager: LinearLayoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            layoutManager = sliderLayoutManager
            adapter = sliderAdapter
            // Advance the slider every 7 seconds, wrapping back to the first item at the end
            sliderTimer?.cancel()
            sliderTimer = Timer()
            sliderTimer!!.schedule(object : TimerTask() {
                override  fun run() {
                    // Ticks on the Timer's own thread, starting immediately and then every 7000 ms,
                    // and hands the scroll to the UI thread.
                    // Any exception is swallowed so later ticks still run.
                    _binding?.sliderRecyclerView?.post {
                    try {
                        // Example with 4 items: last fully visible 1 scrolls to 2, and 3 wraps
                        // back to 0; mid-swipe, when no item is fully visible, the position is -1,
                        // which is below 3, so it scrolls to 0.
                        if (sliderLayoutManager.findLastCompletelyVisibleItemPosition() < (sliderAdapter!!.itemCount - 1)) {
                            sliderLayoutManager.smoothScrollToPosition(_binding!!.sliderRecyclerView, RecyclerView.State(), sliderLayoutManager.findLastCompletelyVisibleItemPosition() + 1)
                        } else if (sliderLayoutManager.findLastCompletelyVisibleItemPosition() == (sliderAdapter!!.itemCount - 1)) {
                            sliderLayoutManager.smoothScrollToPosition(_binding!!.sliderRecyclerView, RecyclerView.State(), 0)
                        }
                    } catch (e: Exception) {
                    }
                    }

                }
            }, 0, 7000)
            setNestedScrollingEnabled(false)
            setHasFixedSize(true)

            val topSpacingDecorator =
                DotsIndicatorDecoration(
                    context.resources.getDimensionPixelSize(R.dimen.radius),
                    context.resources.getDimensionPixelSize(R.dimen.radius) * 2,
                    context.resources.getDimensionPixelSize(R.dimen.dots_height),
                    ContextCompat.getColor(requireContext(), R.color.light_blue),
                    ContextCompat.getColor(requireContext(), R.color.blue),
                )
            // Adds the dots indicator only when no decoration is present, so it is never stacked
            // twice.
            if (itemDecorationCount <= 0) {
                addItemDecoration(topSpacingDecorator)

            }
            // A SnapHelper refuses to attach while another fling listener is set, so any previous
            // listener is cleared first.
            onFlingListener = null
            val pageSnapHelper: SnapHelper = PagerSnapHelper()
            pageSnapHelper.attachToRecyclerView(this)
        }

        // A null list hides the welcome section; the history observer below may show it later.
        val waList = WelcomeSection.CreateTheList(activity as MainActivity)
        if (waList == null) _binding!!.WelcomeLayout.visibility = View.GONE
        else setUpWelcome(waList)

        // These observers follow the fragment view's lifecycle. This one sets up welcomeAdapter if
        // the first welcome list was null.
        HistoryTicketList.list.observe(viewLifecycleOwner, FunctionObserver(function = {
            if (HistoryTicketList.get()!=null) {
                val waList = WelcomeSection.CreateTheList(activity as MainActivity)
                if (waList == null) _binding!!.WelcomeLayout.visibility = View.GONE
                else {
                    if (welcomeAdapter == null) setUpWelcome(waList)
                    welcomeAdapter!!.list = WelcomeSection.CreateTheList(activity as MainActivity)
                    welcomeAdapter!!.notifyDataSetChanged()
                    _binding!!.WelcomeLayout.visibility = View.VISIBLE
                }
            }
        }, 0))

        // Passes the height known right now: 0 on the first view, or the measured bar height on a
        // recreated view, since the field outlives the view; a null height leaves directoryAdapter
        // null.
        directoryAdapter = bottomNavigationViewHeight?.let { CategoryAdapter(context, false, it) }
        _binding!!.directoryRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = directoryAdapter
        }
        // Three states: a null list means loading, so the spinner shows; an empty list shows the
        // empty layout; any other list shows the directory and the slider.
        CategoryList.list.observe(viewLifecycleOwner, FunctionObserver(function = {
            directoryAdapter!!.notifyDataSetChanged()
            if (CategoryList.get() == null) {
                _binding!!.directoryRecyclerView.visibility = View.GONE
                _binding!!.progressBar.visibility = View.VISIBLE
                _binding!!.layoutEmpty.visibility = View.GONE
            } else if (CategoryList.get()!!.isEmpty()) {
                _binding!!.directoryRecyclerView.visibility = View.GONE
                _binding!!.progressBar.visibility = View.GONE
                _binding!!.layoutEmpty.visibility = View.VISIBLE
            } else {
                _binding!!.progressBar.visibility = View.GONE
                _binding!!.layoutEmpty.visibility = View.GONE
                // Shown here, then hidden again further down if the slider turns out to have no
                // items.
                _binding!!.sliderRecyclerView.visibility = View.VISIBLE
                if (_binding!!.directoryRecyclerView.visibility != View.VISIBLE)
                    _binding!!.directoryRecyclerView.visibility = View.VISIBLE
                // Rebuilds the slider content before Slider.items is checked below.
                sliderAdapter?.apply {
                    Slider(context)
                    build()
                }
                // Lower-cased with Locale.ENGLISH, so includedCountries must hold lower-case codes
                // for the country check to match.
                val clientCountry = LocationService.userLocation.countryCode.toString().lowercase(Locale.ENGLISH)
                // Constants.homeDialogShowed is shared static state, so the feature-flag dialog
                // opens at most once while it stays true, however often the category list changes.
                if(!Constants.homeDialogShowed) Constants.appVersion?.apps?.skiplino?.android?.featureFlags?.homePageDialog?.let { dialog ->
                    if(dialog.isActive && clientCountry in dialog.includedCountries!!){
                        val homeAlertNumberOfShows = AppConfiguration.instance.homeAlertNumberOfShows
                        // Show the dialog only until it has been shown as often as its recurrence allows
                        if(!homeAlertNumberOfShows.containsKey(dialog.name) || homeAlertNumberOfShows[dialog.name]!! < dialog.recurrence){
                            // Example with recurrence 3: the count goes from absent to 1, then 2,
                            // then 3, after which 3 < 3 fails, so the dialog appears three times
                            // in all.
                            if(!homeAlertNumberOfShows.containsKey(dialog.name))
                                AppConfiguration.instance.homeAlertNumberOfShows[dialog.name!!] = 1
                            else {
                                val previousCount = homeAlertNumberOfShows[dialog.name]
                                if(previousCount != null) {
                                    val newCount = previousCount + 1
                                    AppConfiguration.instance.homeAlertNumberOfShows.remove(dialog.name!!)
                                    AppConfiguration.instance.homeAlertNumberOfShows[dialog.name!!] = newCount
                                }
                            }
                            Constants.homeDialogShowed = true
                            // The new count is saved before the dialog opens.
                            AppConfiguration.store(requireActivity())
                            Dialogs(requireContext()).InfoDialog(dialog.getTitle(OtherUtilises.getLang()), dialog.getMessage(OtherUtilises.getLang()))
                        }
                    }
                }
                // An empty slider is hidden even though the directory stays visible.
                if (Slider.items!!.size < 1) {
                    _binding!!.sliderRecyclerView.visibility = View.GONE
                }
            }
        }, 0))

        // Starts with whatever PopularList holds now; the observer below swaps in the company list
        // on each change.
        popularAdapter = PopularAdapter(context, PopularList.get())
        _binding!!.recyclerViewPopular.apply {
            adapter = popularAdapter
        }
        PopularList.popularCategory.observe(viewLifecycleOwner, FunctionObserver(function = {
            if (PopularList.get()==null || PopularList.get()!!.companies==null || PopularList.get()!!.companies.isEmpty()){
                _binding!!.pouplerLayout.visibility = View.GONE
            }else{
                popularAdapter!!.apply {
                    PopularList.get()?.let { CompanyList = it.companies }
                    notifyDataSetChanged()
                }
                _binding!!.pouplerLayout.visibility = View.VISIBLE
            }
        }, 0))

        recentBookingAdapter = RecentTicketAdapter(context, 5)
        _binding!!.recentBookingRecyclerView.apply {
            adapter = recentBookingAdapter
        }
        // In right-to-left layouts the left arrow is drawn on the left; otherwise the right arrow
        // is drawn on the right.
        if(OtherUtilises.checkRTL(context)) _binding!!.recentBookingViewMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_left, 0, 0, 0)
        else _binding!!.recentBookingViewMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0)
        // The fragment constructor makes the click open TicketHistoryActivity.
        _binding!!.recentBookingViewMore.setOnClickListener(HomeClickListener(this))

        // A second observer on the same history list; both run on every change, and this one
        // drives the recent-tickets section.
        HistoryTicketList.list.observe(viewLifecycleOwner, FunctionObserver(function = {
            if (HistoryTicketList.get()==null){
                _binding!!.recentTicketLayout.visibility = View.GONE
            }else if(HistoryTicketList.get()!!.isEmpty()) {
                _binding!!.recentTicketLayout.visibility = View.GONE
            } else {
                recentBookingAdapter!!.notifyDataSetChanged()
                // On every non-empty update, a rate dialog is offered for the first history ticket
                // while the activity is neither destroyed nor finishing; any failure is ignored.
                try{
                    if (!requireActivity().isDestroyed && !requireActivity().isFinishing) {
                        HistoryTicketList.get()?.get(0)?.let {
                            Dialogs(requireActivity()).RateDialog(it)
                        }
                    }
                }catch (e: Exception){
                }
                if (_binding!!.recentTicketLayout.visibility != View.VISIBLE)
                    _binding!!.recentTicketLayout.visibility = View.VISIBLE
            }
        }, 0))

        ticketAdapter = TicketAdapter(context)
        _binding!!.ticketRecyclerView.apply {
            val pageSnapHelper: SnapHelper = PagerSnapHelper()
            pageSnapHelper.attachToRecyclerView(this)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = ticketAdapter
        }


        // Runs on every change, including null or empty lists, so the home-screen widgets are
        // refreshed whenever the active tickets change.
        ActiveTicketList.list.observe(viewLifecycleOwner, FunctionObserver(function = {
            if (ActiveTicketList.get()==null){
                _binding!!.ticketRecyclerView.visibility = View.GONE
            }else if(ActiveTicketList.get()!!.isEmpty()) {
                _binding!!.ticketRecyclerView.visibility = View.GONE
            } else {
                ticketAdapter!!._notifyDataSetChanged()
                if (_binding!!.ticketRecyclerView.visibility != View.VISIBLE)
                    _binding!!.ticketRecyclerView.visibility = View.VISIBLE
            }
            context?.let {
                val mWidgetManager = AppWidgetManager.getInstance(context)
                val widgetIds = mWidgetManager.getAppWidgetIds(context?.let { it1 ->
                    ComponentName(
                        it1,
                        MediumWidget::class.java
                    )
                })
                val lWidgetIds = mWidgetManager.getAppWidgetIds(context?.let { it1 ->
                    ComponentName(
                        it1,
                        LargeWidget::class.java
                    )
                })
                val sWidgetIds = mWidgetManager.getAppWidgetIds(context?.let { it1 ->
                    ComponentName(
                        it1,
                        SmallWidget::class.java
                    )
                })
                // Each widget provider gets an ACTION_APPWIDGET_UPDATE broadcast carrying only its
                // own ids; the medium and large widgets also have their list views told to reload,
                // while the small widget gets only the broadcast.
                if (widgetIds.isNotEmpty()) {
                    context?.let { context->
                        if (widgetIds.isNotEmpty()) {
                            val intent = Intent(context, MediumWidget::class.java)
                            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
                            context.sendBroadcast(intent)
                        }

                    }
                    mWidgetManager.notifyAppWidgetViewDataChanged(
                        widgetIds,
                        co.lorlevan.skiplino.R.id.mediumTicketListView
                    )
                }
                if (lWidgetIds.isNotEmpty()) {
                    context?.let { context->
                        if (lWidgetIds.isNotEmpty()) {
                            val intent = Intent(context, LargeWidget::class.java)
                            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, lWidgetIds)
                            context.sendBroadcast(intent)
                        }

                    }
                    mWidgetManager.notifyAppWidgetViewDataChanged(
                        lWidgetIds,
                        co.lorlevan.skiplino.R.id.ticketListView
                    )
                }
                if (sWidgetIds.isNotEmpty()) {
                    context?.let { context->
                        if (sWidgetIds.isNotEmpty()) {
                            val intent = Intent(context, SmallWidget::class.java)
                            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, sWidgetIds)
                            context.sendBroadcast(intent)
                        }

                    }
                }
            }
        }, 0))
        // Runs once: the listener removes itself on the first layout pass, when the bar's height
        // is known.
        bottomNavigationView?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    bottomNavigationView?.viewTreeObserver!!.removeOnGlobalLayoutListener(this)
                    bottomNavigationViewHeight = bottomNavigationView?.height
                    val layoutParams = _binding!!.rootView.layoutParams as FrameLayout.LayoutParams
                    // The bottom margin is the bar height plus 100 px, e.g. 168 gives 268, or 200
                    // when the height is null.
                    layoutParams.setMargins(0, 0, 0, if(bottomNavigationViewHeight != null) bottomNavigationViewHeight!! + 100 else 200)
                    _binding!!.rootView.layoutParams = layoutParams
                }
            }
        )

        return _binding!!.root
    }

}

/*
 * Runs the app's main screen: a bottom navigation bar over a fragment container (R.id.layout),
 * into which home, company, list, location and other fragments are swapped. onCreate resets the
 * static data lists and reloads them, styles the blurred tab bar, and observes the active ticket
 * list to refresh a badge and rebuild location geofences. It then resolves the user's location
 * through LocationService, whose success or failure decides whether categories and popular items
 * or single-company data are loaded. The toolbar must be built in onCreate before getUserLocation
 * runs, because the success callback dereferences it. Activity results and permission results are
 * routed to the location service, social sign-in and attached fragments.
 */
package co.lorlevan.skiplino.Activities.Main

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.Activities.BaseActivity
import co.lorlevan.skiplino.Activities.Company.BranchActivity
import co.lorlevan.skiplino.Activities.Main.Company.CompanyFragment
import co.lorlevan.skiplino.Activities.Main.Directory.CompanyListFragment
import co.lorlevan.skiplino.Activities.Main.Favorite.FavoriteFragment
import co.lorlevan.skiplino.Activities.Main.Home.HomeFragment
import co.lorlevan.skiplino.Activities.Main.Location.LocationFragment
import co.lorlevan.skiplino.Activities.Main.Search.SearchFragment
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketFragment
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.GeofenceBroadcastReceiver
import co.lorlevan.skiplino.CodeHelper.GmsBilling.BillingApi
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.Toolbar
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Dialogs.SocialSignIn
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Category
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.UserLocation
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.CategoryList
import co.lorlevan.skiplino.StaticData.FavoriteList
import co.lorlevan.skiplino.StaticData.HistoryTicketList
import co.lorlevan.skiplino.StaticData.PopularList
import co.lorlevan.skiplino.StaticData.SingleCompanyMode
import co.lorlevan.skiplino.databinding.ActivityMainBinding

import com.bumptech.glide.Glide
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import eightbitlab.com.blurview.BlurAlgorithm
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.util.Date
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {
    /**
     * Inflated in onCreate before any other member reads it, so later access never sees it
     * uninitialised.
     */
    lateinit var binding: ActivityMainBinding
    private var socialSignIn: SocialSignIn? = null
    private lateinit var geofencingClient: GeofencingClient
    private var locationService: LocationService? = null
    /**
     * Exposed as a plain field to Java callers; it is set in onCreate and dereferenced with !! in
     * the result and back handlers.
     */
    @JvmField
    var bottomNavigationView: BottomNavigationView? = null
    /**
     * Badge view inflated once in onCreate, then added to or removed from a tab by the
     * active-ticket observer.
     */
    var notificationBadge: View? = null
    /**
     * Geofences handed to the geofencing client; cleared and refilled each time the active ticket
     * list changes.
     */
    private var geofenceList: ArrayList<Geofence> = arrayListOf()
    /**
     * Keyed by branch id, so at most one geofence per branch is kept even when several tickets
     * share a branch; the last ticket seen for a branch wins.
     */
    private val geoMap = HashMap<String?, Geofence>()
    /**
     * Created once on first use, so removeGeofences and addGeofences always refer to the same
     * PendingIntent.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(this, GeofenceBroadcastReceiver::class.java)
        PendingIntent.getBroadcast(this, 0, intent, 167772160)
    }

    /**
     * Clears the location-dependent lists, then starts a LocationService whose callbacks choose
     * what to load; the catch block repeats the failure handling when construction itself throws.
     */
    @SuppressLint("MissingPermission")
    fun getUserLocation() {
        // Dropped before the new lookup so lists tied to a previous location are not shown while
        // the new ones load.
        CategoryList.setToNull()
        PopularList.setToNull()

        try {
            locationService = LocationService(this, object : LocationService.LocationListener {
                override fun onSuccess(location: Location) {
                    // Needs the toolbar created in onCreate; calling this method before that point
                    // would throw on the !!.
                    toolbar!!.setLocationToTitle(this@MainActivity)
                    // A null company id means the normal multi-company mode; otherwise only the
                    // single company's data is loaded.
                    if (SingleCompanyMode.getCompanyID() == null) {
                        CategoryList.load(this@MainActivity, GetUserLocationOnSuccess(this@MainActivity))
                        PopularList.load(this@MainActivity)
                    } else {
                        SingleCompanyMode.load(this@MainActivity, GetUserLocationOnSuccess(this@MainActivity))
                    }
                }

                override fun onFailed() {
                    if (SingleCompanyMode.getCompanyID() == null) {
                        // A user-chosen location can still serve the category query even though
                        // the device fix failed; without one there is nothing to query, so only
                        // the no-data dialog is shown.
                        if (LocationService.userLocation.isCustom) {
                            CategoryList.load(this@MainActivity, GetUserLocationOnFailed(this@MainActivity))
                        } else Handler().post {
                            Dialogs(
                                this@MainActivity
                            ).noDataDialog()
                        }
                    } else {
                        // In single-company mode no location means no data at all, so the dialog's
                        // button ends the process.
                        val dialogs = Dialogs(this@MainActivity)
                        dialogs.ErrorDialog(
                            getString(R.string.sorry),
                            getString(R.string.No_location_available)
                        ) {
                            dialogs.dismissDialog()
                            System.exit(0)
                        }
                    }
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Mirrors onFailed: single-company mode exits through the error dialog, and otherwise
            // a custom location still loads categories.
            if (SingleCompanyMode.getCompanyID() != null) {
                val dialogs = Dialogs(this)
                dialogs.ErrorDialog(
                    getString(R.string.sorry),
                    getString(R.string.No_location_available)
                ) {
                    dialogs.dismissDialog()
                    System.exit(0)
                }
            } else {
                if (LocationService.userLocation.isCustom) {
                    CategoryList.load(this) {
                        Dialogs(
                            this@MainActivity
                        ).noDataDialog()
                    }
                } else Handler().post {
                    Dialogs(
                        this@MainActivity
                    ).noDataDialog()
                }
            }
        }
    }

    /**
     * The category travels as a JSON string under "category" with its index under "CategoryPos";
     * the fragment is added to the back stack so back pops only this list (see onBackPressed).
     */
    fun loadCompanyList(category: Category, position: Int) {
        val fragment: Fragment = CompanyListFragment()
        val bundle = Bundle()
        bundle.putString("category", Constants.gson.toJson(category))
        bundle.putInt("CategoryPos", position)
        fragment.setArguments(bundle)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        transaction.addToBackStack(null)
        transaction.replace(R.id.layout, fragment, "CompanyListFragment")
        // Allowing state loss lets the swap run even after state is saved, at the cost that it may
        // be dropped if the activity is recreated.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Replaces the container content with an untagged fragment and records the step on the back
     * stack.
     */
    fun loadFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        transaction.replace(R.id.layout, fragment, null)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Drops a chosen country and goes back to the device location, as the "Current location" row
     * (position 0) of the country list does.
     */
    fun getCurrentLocation(position: Int) {
        LocationService.userLocation = UserLocation()
        getUserLocation()
    }

    /**
     * Tagged "LocationFragment"; onBackPressed identifies it by type and clears the whole stack
     * when leaving it.
     */
    fun loadLocationFragment() {
        val fragment: Fragment = LocationFragment()
        val bundle = Bundle()
        if (bundle.isEmpty) {
            fragment.setArguments(null)
        } else {
            fragment.setArguments(bundle)
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        transaction.addToBackStack(null)
        transaction.replace(R.id.layout, fragment, "LocationFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Request codes 57 and 56 return to favorites and tickets, 200 carries the Google sign-in
     * result, and any other code goes to the location service. Exceptions here are swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns early only when the result is not OK and data is present; a non-OK result with
        // null data still goes through the handling below.
        if (resultCode != RESULT_OK && data != null) return
        try {
            if (requestCode == 56
                || requestCode == 57
            ) {
                // The customer counts as signed in only with a mobile number or auth email plus a
                // non-empty token; otherwise nothing is reloaded.
                if (Customer.getInstance() != null
                    && ((!TextUtils.isEmpty(Customer.getInstance()!!.mobile)
                            || !TextUtils.isEmpty(Customer.getInstance()!!.authEmail))
                            && Customer.getInstance()!!.token != null
                            && !TextUtils.isEmpty(Customer.getInstance()!!.token))
                ) {
                    // Tickets and favourites are reloaded for any result that reaches this point,
                    // but the screen changes only on RESULT_OK.
                    ActiveTicketList.load(this) { Dialogs(this@MainActivity).noDataDialog() }
                    HistoryTicketList.load(this) { Dialogs(this@MainActivity).noDataDialog() }
                    FavoriteList.load(this)
                    if (resultCode == RESULT_OK) {
                        if (requestCode == 57) {
                            val fragment: Fragment = FavoriteFragment()
                            loadFragment(fragment)
                            bottomNavigationView!!.selectedItemId = R.id.favorite
                        }
                        if (requestCode == 56) {
                            val fragment: Fragment = TicketFragment()
                            bottomNavigationView!!.selectedItemId = R.id.tickets
                            loadFragment(fragment)
                        }
                    }
                }
            } else if (requestCode == 200) {
                // Reuses the existing sign-in helper; if none exists, for example after the
                // activity was recreated, a new one is made before the data is passed on.
                if ((data != null) && (socialSignIn != null)) {
                    socialSignIn!!.OnResultFromGoogle(data)
                } else {
                    socialSignIn = SocialSignIn(this, this)
                    if (data != null) {
                        socialSignIn!!.OnResultFromGoogle(data)
                    }
                }
            } else {
                locationService?.onLocationActivityResult(requestCode, resultCode, data)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Chooses the back action from the fragment currently in the container and the selected tab,
     * always re-showing the toolbar first.
     */
    override fun onBackPressed() {
        toolbar!!.showToolbar()
        val navigation_bar =
            findViewById<BottomNavigationView>(R.id.navigation_bar)
        val currentSelect = navigation_bar.selectedItemId
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.layout)
        // Leaving the location picker returns to home with an empty back stack, then reloads data
        // for whichever location now applies: a custom one reloads the lists directly, while
        // device location is looked up again.
        if (currentFragment is LocationFragment) {
            navigation_bar.selectedItemId = R.id.home
            // These guards avoid calling the fragment manager once the activity is finishing or
            // destroyed.
            if (!supportFragmentManager.isDestroyed && !isDestroyed && !isFinishing) {
                supportFragmentManager.popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            navigation_bar.visibility = View.VISIBLE
            if (LocationService.userLocation.isCustom) {
                PopularList.load(this)
                CategoryList.load(this) { Dialogs(this@MainActivity).noDataDialog() }
            } else {
                getUserLocation()
            }
        } else if (currentFragment is SearchFragment || currentFragment is CompanyListFragment) {
            if (!supportFragmentManager.isDestroyed && !isDestroyed && !isFinishing) {
                supportFragmentManager.popBackStack()
            }
            navigation_bar.visibility = View.VISIBLE
        } else {
            // From any other tab, back first switches to home and clears the stack; only a back
            // press while already on home reaches the system.
            if (R.id.home != currentSelect) {
                navigation_bar.selectedItemId = R.id.home
                if (!supportFragmentManager.isDestroyed && !isDestroyed && !isFinishing) {
                    supportFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
            } else {
                try {
                    // The isStateSaved check matters because popping after state is saved throws
                    // IllegalStateException; any throw falls back to the plain system back.
                    if (!supportFragmentManager.isDestroyed && !supportFragmentManager.isStateSaved && !isDestroyed && !isFinishing) {
                        supportFragmentManager.popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    }
                    super.onBackPressed()
                } catch (ignore: Exception) {
                    try {
                        super.onBackPressed()
                    } catch (ignore2: Exception) {
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Built here, before getUserLocation, because the location callback uses it.
        toolbar = Toolbar(findViewById(android.R.id.content), this)
        geofencingClient = LocationServices.getGeofencingClient(this)

        // All static lists are nulled so data from an earlier session is not shown before the
        // reloads below finish.
        FavoriteList.setToNull()
        CategoryList.setToNull()
        PopularList.setToNull()
        ActiveTicketList.setToNull()
        HistoryTicketList.setToNull()
        // Lets the window lay out beyond the screen limits, so content can draw under the system
        // bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        val bundle = intent.extras
        // The "deleted" extra marks a finished account deletion; an "active" subscription extra
        // gets a two-button dialog whose second button is labelled go-to-settings, and otherwise a
        // plain info dialog is shown.
        if (bundle != null && bundle.getBoolean("deleted")) {
            val dialogs = Dialogs(this)
            if ((bundle.getString("subscription") != null) and (bundle.getString("subscription") == "active")) {
                dialogs.CustomDialogWith2Btn(
                    resources.getString(R.string.delete_successful_title),
                    resources.getString(R.string.delete_premium_successful_msg),
                    DismissDialogClickListener(dialogs, 0),
                    resources.getString(R.string.btn_cancel), PlaySubscriptionsOrResetLocationClickListener(this, dialogs), resources.getString(R.string.goToSettings)
                )
            } else {
                dialogs.InfoDialog(
                    resources.getString(R.string.delete_successful_title),
                    resources.getString(R.string.delete_successful_msg)
                )
            }
        }
        FavoriteList.load(this)
        HistoryTicketList.load(this, NoDataDialogAction(this))
        ActiveTicketList.load(this, NoDataDialogAction(this))

        // Kept in a shared global; onDestroy ends its billing connection and clears the listener.
        Constants.billingApi = BillingApi(this)

        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        val disabledAlwaysTrackTime = DateUtils.parseDate(
            preference.getString("permission_disabled_time", null)
        )

        // Once more than three days have passed since the stored time, "always_track_disabled" is
        // reset with a synchronous commit. The day count is truncated: an offset of 3 days 20
        // hours converts to 3, which is not above 3, so the reset waits until 4 full days.
        if (disabledAlwaysTrackTime != null) {
            val offset: Long = Date().time - disabledAlwaysTrackTime.time
            val days = TimeUnit.DAYS.convert(offset, TimeUnit.MILLISECONDS)
            if (days > 3) {
                preference.edit(commit = true) {
                    putBoolean("always_track_disabled", false)
                }
            }
        }

        // The billing listener is attached only for a valid customer.
        if (Customer.isValidCustomer()) Constants.billingApi.setAPIListener(
            BillingListener(
                this
            )
        )

        // The flag is stored before sign-in starts, so this branch runs at most once per stored
        // configuration, for a valid customer with an empty or missing name.
        if (Customer.isValidCustomer() && !AppConfiguration.getInstance().isCompleteProfile
            && (Objects.requireNonNull(
                Customer.getInstance()
            )!!.name == null || Objects.requireNonNull(Customer.getInstance())!!.name!!
                .isEmpty())
        ) {
            AppConfiguration.getInstance().isCompleteProfile = true
            AppConfiguration.store(this)
            socialSignIn = SocialSignIn(this, this)
        }

        // The tab bar and the blur view behind it are set up here, before the observer below reads
        // bottomNavigationMenuView.
        bottomNavigationView = binding.navigationBar as BottomNavigationView

        // Takes the first child as the menu view, a restricted API, hence the lint suppression.
        @SuppressLint("RestrictedApi") val bottomNavigationMenuView =
            bottomNavigationView?.getChildAt(0) as BottomNavigationMenuView
        // Inflated without attaching (false) so the observer can decide whether to add it to a
        // tab.
        notificationBadge = LayoutInflater.from(this).inflate(
            R.layout.component_tabbar_badge, bottomNavigationMenuView, false
        )

        // The login-gated listener: favourites and tickets need a signed-in customer, the last tab
        // opens the profile.
        bottomNavigationView?.setOnNavigationItemSelectedListener(BottomNavigationListener(this))

        // The bar is made transparent so the blur view behind it shows; radius 16 blurs the parent
        // layout, and the outline clip keeps the blur inside the background's shape.
        bottomNavigationView?.setBackgroundColor(
            resources.getColor(R.color.transparent)
        )
        val radius = 16f
        val blurAlgorithm: BlurAlgorithm =
            RenderScriptBlur(this)
        (binding.blurViewTab as BlurView)
            .setupWith(binding.ParentConstraintLayout as ConstraintLayout, blurAlgorithm)
            .setBlurRadius(radius)
        (binding.blurViewTab as BlurView).outlineProvider = ViewOutlineProvider.BACKGROUND
        (binding.blurViewTab as BlurView).clipToOutline = true
        // Runs on every change of the active ticket list while the activity is alive, refreshing
        // both the badge and the registered geofences.
        ActiveTicketList.list.observe(
            this
        ) { tickets ->
            if (notificationBadge != null) {
                // The badge is placed on the third tab view of the menu.
                val tabView = (bottomNavigationMenuView.getChildAt(2) as BottomNavigationItemView)
                val notificationBadge2 = notificationBadge
                val notificationTextView =
                    notificationBadge2!!.findViewById<TextView>(R.id.notificationsBadgeTextView)
                // Geofences are rebuilt from scratch: the map and list are emptied and every fence
                // registered with this PendingIntent is removed first.
                geoMap.clear()
                geofenceList.clear()
                geofencingClient.removeGeofences(geofencePendingIntent)
                // With no active tickets the badge is removed and no geofences are registered.
                if (ActiveTicketList.get() == null || ActiveTicketList.get()!!
                        .size <= 0
                ) {
                    if (notificationBadge != null) {
                        tabView.removeView(notificationBadge)
                    }
                } else {
                    // The badge is added only when no view with id ticketBadge is found in the
                    // tab, which prevents adding the same view twice; the count text is updated
                    // either way.
                    if (tabView.findViewById<View?>(R.id.ticketBadge) == null) {
                        notificationTextView.text =
                            "" + ActiveTicketList.get()!!.size
                        tabView.addView(notificationBadge)
                    } else {
                        notificationTextView.text =
                            "" + ActiveTicketList.get()!!.size
                    }
                    for (ticket in ActiveTicketList.get()!!) {
                        // Milliseconds until the ticket time, for example a ticket 30 minutes
                        // ahead gives 1,800,000; this becomes the geofence lifetime.
                        var iBeacon: Long? = null
                        val activationDate = DateUtils.parseDate(ticket.time)
                        if (activationDate != null) {
                            iBeacon = activationDate.time - Date().time
                        }
                        // Only tickets not yet checked in and with isAppointment exactly false
                        // qualify; a null isAppointment is skipped too.
                        if (ticket.checkedInAt.isNullOrEmpty() && ticket.isAppointment == false) {
                            val service = ticket.service
                            val bookingOptions =
                                service?.bookingOptions
                            val isScanValid =
                                (service != null && bookingOptions != null && bookingOptions.scan != null
                                        && !bookingOptions.scan.active)
                            // A fence is built only when the ticket's service has scan booking
                            // options that are not active and the company allows customer branch
                            // check-in.
                            if (isScanValid) {
                                val company = ticket.company
                                val isAllowedBranchCheckIn =
                                    (company != null && company.configurations?.tickets?.allowCustomerBranchCheckIn == true)
                                if (isAllowedBranchCheckIn) {
                                    // Past or unparseable ticket times give no fence, since the
                                    // expiration must be positive.
                                    if (iBeacon != null && iBeacon > 0) {
                                        val id = ticket.id + "-" + ticket.branch?.id
                                        // The request id joins ticket id and branch id with "-"; a
                                        // branch without a location falls back to fixed
                                        // coordinates, and the radius is 150 metres with enter
                                        // transitions only.
                                        geoMap[ticket.branch?.id] = Geofence.Builder()
                                            .setRequestId(
                                                id
                                            ).setCircularRegion(
                                                ticket.branch?.location?.lat ?: 26.233009,
                                                ticket.branch?.location?.lng ?: 50.579654,  // longitude
                                                150f
                                            )
                                            .setExpirationDuration(iBeacon)
                                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                                            .build()
                                    }
                                }
                            }
                        }
                    }
                    // Tickets whose branch id is null all share the null key, so at most one fence
                    // comes from them.
                    geofenceList.addAll(geoMap.values)
                    // Fences are registered only with fine location permission granted; without it
                    // the list is built but not used.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // GeofencingRequest.Builder rejects an empty list, so the request is
                        // skipped when no ticket qualified.
                        if (geofenceList.size > 0) {
                            // With INITIAL_TRIGGER_ENTER a device already inside a region gets an
                            // enter event right away.
                            geofencingClient.addGeofences(
                                GeofencingRequest.Builder().setInitialTrigger(
                                    GeofencingRequest.INITIAL_TRIGGER_ENTER
                                ).addGeofences(geofenceList).build(),
                                geofencePendingIntent
                            )
                                .addOnSuccessListener { CreateGeofencesSuccessCallback(it) }
                                .addOnFailureListener(CreateGeofencesFailureListener(this@MainActivity))
                        }
                    }
                }
            }
        }
        // Runs on recreation too, before the early return below.
        getUserLocation()

        // After recreation the fragment manager restores its fragments, so the root fragment and
        // the shared-branch jump are not repeated.
        if (savedInstanceState != null) return

        // A shared branch id opens that branch once and is cleared so later launches skip it.
        if (Constants.SharedBranchID != null) {
            val branchIntent = Intent(this, BranchActivity::class.java)
            branchIntent.putExtra("BranchID", Constants.SharedBranchID)
            startActivity(branchIntent)
            Constants.SharedBranchID = null
        }

        // The root fragment is added without a back stack entry, so popping the whole stack always
        // returns to it.
        if (SingleCompanyMode.getCompanyID() == null) {
            val fragment: Fragment = HomeFragment()
            supportFragmentManager.beginTransaction().add(R.id.layout, fragment)
                .commitAllowingStateLoss()
            // An "intentTo" extra equal to "LocationFragment" opens the location picker on top of
            // home.
            if ((intent.extras != null) && (intent.extras!!.getString("intentTo") != null)
            ) {
                if (intent.extras!!.getString("intentTo") == "LocationFragment") {
                    loadLocationFragment()
                }
            }
        } else {
            val colors = SingleCompanyMode.getTheme()?.colors
            // Drops the leading "#" of the theme colour and prefixes alpha E0, e.g. "#1A73E8"
            // becomes "#E01A73E8", about 88% opaque.
            val hexColor = colors?.primaryColor?.let { "#E0" + it.substring(1) }
            val backgroundGradient =
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.bottom_navigation_background
                )
            // Wrapped so tinting does not need a compat check; with no theme colour the drawable
            // keeps its own colours.
            val d = if (backgroundGradient != null) DrawableCompat.wrap(
                backgroundGradient
            ) else null
            if (hexColor != null) d?.setTint(Color.parseColor(hexColor))
            bottomNavigationView?.setBackgroundColor(
                resources.getColor(R.color.transparent)
            )
            val radius = 16f

            (binding.blurViewTab as BlurView).background = d
            val blurAlgorithm: BlurAlgorithm =
                RenderScriptBlur(this)
            (binding.blurViewTab as BlurView)
                .setupWith(binding.ParentConstraintLayout as ConstraintLayout, blurAlgorithm)
                .setBlurRadius(radius)
            (binding.blurViewTab as BlurView).outlineProvider = ViewOutlineProvider.BACKGROUND
            (binding.blurViewTab as BlurView).clipToOutline = true

            val menu = bottomNavigationView?.menu
            // The directory tab is hidden in single-company mode.
            menu?.findItem(R.id.directory)?.isVisible = false

            val fragment: Fragment = CompanyFragment()
            supportFragmentManager.beginTransaction().add(R.id.layout, fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * The billing connection is ended only when both the shared API and its client exist, and its
     * listener is cleared so it no longer refers to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Constants.billingApi != null) {
            val billingClient = BillingApi.billingClient
            if (billingClient != null) {
                billingClient.endConnection()
                Constants.billingApi.setAPIListener(null)
            }
        }
        if (!isDestroyed) Glide.with(this).pauseRequests()
    }

    /**
     * Forwards permission results first to the location service, then to each attached fragment.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationService?.onLocationRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        supportFragmentManager.fragments.forEach {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The toolbar is re-checked on every resume, as the toolbar may be null here.
     */
    override fun onResume() {
        super.onResume()
        toolbar?.checkCallActive()
    }
}

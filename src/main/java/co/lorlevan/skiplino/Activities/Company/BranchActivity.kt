/*
 * Shows the detail screen for one branch. It reads a branch id from the launching intent, makes
 * sure a user location is available, then fetches the branch once and fills the name, logo, cover,
 * working hours, open state, distance, services, map, favourite and share controls from that
 * single response. Control flows from onCreate to loadData, which starts a second request for
 * popular-time counts; that result drives populerTime, the bar-chart builder the day spinner also
 * calls. The branch and popularTimes fields are shared state read by the click handlers and by
 * populerTime, and those handlers are attached only inside the successful branch response.
 * Favourite taps change the icon and the FavBranch flag before the request is sent and set both
 * back when the request fails.
 */
package co.lorlevan.skiplino.Activities.Company

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.Activities.BaseActivity
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.ChartProgressBar.BarData
import co.lorlevan.skiplino.CodeHelper.ChartProgressBar.ChartProgressBar
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.Toolbar
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Branch
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.PopularTimes
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.UserLocation
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.FavoriteList
import co.lorlevan.skiplino.StaticData.SingleCompanyMode
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.orhanobut.logger.Logger
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import retrofit2.Call
import retrofit2.Response
import java.util.Calendar
import java.util.Locale

/**
 * View references are nullable fields looked up in onCreate and unwrapped with !! everywhere else,
 * so none of them may be read before setContentView and the findViewById calls in onCreate have
 * run.
 */
class BranchActivity : BaseActivity() {
    /**
     * Comes only from the "BranchID" intent extra. When it is null the screen closes before any
     * request is made; otherwise the same value is sent to both the branch request and the
     * popular-time request.
     */
    var BranchID: String? = null
    var CompanyName: TextView? = null
    var WorkingHoursRc: RecyclerView? = null
    var BranchName: TextView? = null
    var CompanyLogo: ImageView? = null
    var isOpen: TextView? = null
    var distance: TextView? = null
    /**
     * These click targets get their listeners only inside the successful branch response, so taps
     * before the branch arrives do nothing.
     */
    var share: LinearLayout? = null
    var location: LinearLayout? = null
    var favorite: LinearLayout? = null
    var favorite_icon: ImageView? = null
    /**
     * Mirrors the favourite state the user last asked for; a failed request sets it back.
     */
    var FavBranch: Boolean = false
    var spinner: Spinner? = null
    var serviceRc: RecyclerView? = null
    /**
     * Stays null until the branch request returns status 200. The click listeners and populerTime
     * read it after that point, and populerTime treats null as having no data.
     */
    var branch: Branch? = null
    var placeholder: ImageView? = null
    var servicesAdapter: ServicesAdapter? = null
    /**
     * Replaced as a whole by the popular-time response. If that request fails the list stays
     * empty, populerTime then finds no entry for any day, and it shows the no-data view.
     */
    var popularTimes: MutableList<PopularTimes> = ArrayList()
    /**
     * Assigned at the start of each populerTime call, so it is uninitialised until the first chart
     * build and must not be touched before then.
     */
    lateinit var mChart: ChartProgressBar
    /**
     * Read from the "FromAd" extra and false when the extra is absent. It is one of the two
     * conditions that make the branch response send a view_branch analytics event.
     */
    var isFromAd = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_branch)

        // Starts in back-only form until loadData switches it to the company form after the branch
        // arrives.
        toolbar = Toolbar(findViewById(android.R.id.content), this)
        toolbar!!.setOnlyBackToolbar()

        CompanyName = findViewById(R.id.CompanyName)
        WorkingHoursRc = findViewById(R.id.WorkingHours)
        BranchName = findViewById(R.id.BranchName)
        CompanyLogo = findViewById(R.id.CompanyLogo)
        isOpen = findViewById(R.id.isOpen)
        distance = findViewById(R.id.length)
        share = findViewById(R.id.share)
        location = findViewById(R.id.location)
        favorite = findViewById(R.id.favorite)
        val serviceTitle = findViewById<TextView>(R.id.ServiceTitle)
        val ProgressBar = findViewById<ProgressBar>(R.id.ProgressBar)
        favorite_icon = findViewById(R.id.favorite_icon)
        spinner = findViewById(R.id.spinner)
        placeholder = findViewById(R.id.placeholder)
        // The screen opens in a loading state, with cover, content and scroll view hidden and the
        // loading view shown. Only a successful branch response reverses these four visibilities,
        // so a failed load leaves the loading view on screen.
        findViewById<View>(R.id.placeholder).visibility = View.INVISIBLE
        findViewById<View>(R.id.content).visibility = View.GONE
        findViewById<View>(R.id.loadingView).visibility = View.VISIBLE
        findViewById<View>(R.id.NestedScrollView).visibility = View.GONE

        // Both extras are optional. Without an extras bundle BranchID stays null and isFromAd
        // stays false, which leads to the invalid-branch exit below.
        val bundle = intent.extras
        if (bundle != null) {
            BranchID = bundle.getString("BranchID")
            isFromAd = bundle.getBoolean("FromAd", false)
        }
        // A missing id shows a toast and leaves at once, and nothing else in onCreate runs.
        if (BranchID == null) {
            Toast.makeText(this, "Invalid Branch", Toast.LENGTH_LONG).show()
            onBackPressed()
        } else {
           Logger.i("Branch ID: $BranchID")
            // A null country code is taken to mean no location has been resolved yet.
            // LocationService is asked for one, and loadData runs only from its success callback.
            // On failure the error dialog's button closes the screen and no branch request is
            // made.
            if (LocationService.userLocation.countryCode == null) {
                LocationService(this, object : LocationService.LocationListener {
                    override fun onSuccess(location: Location) {
                        loadData()
                    }

                    override fun onFailed() {
                        val dialogs = Dialogs(this@BranchActivity)
                        dialogs.ErrorDialog(getString(R.string.sorry),
                            getString(R.string.No_location_available),
                            View.OnClickListener {
                                dialogs.dismissDialog()
                                finish()
                            })
                    }
                })
            } else {
                loadData()
            }
        }
    }

    /**
     * Requests the branch by id with the user's language, coordinates and country code, then
     * builds the whole screen inside the success callback. Nothing is filled in until that
     * response arrives. It runs either straight from onCreate or from the LocationService success
     * callback.
     */
    fun loadData() {
        // Defaults for language and coordinates, used when the read below throws before it reaches
        // them.
        var lang = "en"
        var lat = 0.0
        var lng = 0.0
        var countryCode: String?
        // keep whatever was read so far and fall back to "BH" when the location is unavailable
        try {
            val userLocation: UserLocation = LocationService.userLocation
            lng = userLocation.lng
            lat = userLocation.lat
            lang = OtherUtilises.getLang()
            countryCode = LocationService.userLocation.countryCode
        } catch (e: Exception) {
            countryCode = "BH"
        }
        // Longitude is passed before latitude in this call; keep that order when editing the
        // arguments.
        ServiceGenerator.createService<SkiplinoCustomerApi>(SkiplinoCustomerApi::class.java)
            .getBranchByID(
                BranchID, lang, lng,
                lat,
                countryCode
            )
            .enqueue(object : AuthCallBack<RestResponse<Branch?>?>() {
                override fun onResponse(
                    response: Response<RestResponse<Branch?>?>,
                    call: Call<RestResponse<Branch?>?>
                ) {
                    // Only status 200 builds the screen. Any other status reaches the else branch
                    // at the end, which shows "Invalid Branch" and goes back.
                    if (checkStatusCode(200)) {
                        if (isDestroyed || isFinishing()) {
                            //user left the activity
                            return;
                        }
                        // From here on branch is set, and the listeners registered below read it
                        // lazily each time they are clicked.
                        branch = body!!.data
                        // A view_branch event is sent only when the screen was reached in
                        // single-company mode or from an ad. The source is "deeplink" whenever
                        // SingleCompanyMode.CompanyID is set, even if isFromAd is also true, and
                        // "ad" only otherwise.
                        if (SingleCompanyMode.CompanyID != null || isFromAd) {
                            Analytics.createDataMap()
                            Analytics.data!!["company_id"] =
                                branch!!.company!!.id
                            Analytics.data!!["company_name"] =
                                branch!!.company!!.name
                            Analytics.data!!["branch_id"] =
                                branch!!.id
                            Analytics.data!!["branch_name"] =
                                branch!!.name
                            Analytics.data!!["source"] =
                                if (SingleCompanyMode.CompanyID != null) "deeplink" else "ad"
                            Analytics.sendEvent(this@BranchActivity, "view_branch", "")
                        }
                        // The toolbar moves from the back-only form set in onCreate to the company
                        // form, titled with the branch name. setOnBranchClick receives a
                        // one-element list holding just this branch.
                        toolbar!!.setCompanyToolbar()
                        toolbar!!.setTitle(findViewById(android.R.id.content), branch!!.name)
                        toolbar!!.setOnBranchClick(ArrayList<Branch>().apply { add(branch!!) })
                        BranchName!!.text = branch!!.name
                        // lineCount is only known after layout, so the check is posted to run once
                        // the text has been measured. When the branch name wraps to two or more
                        // lines, the company name row is hidden.
                        BranchName!!.post(object : Runnable {
                            override fun run() {
                                if (BranchName!!.lineCount > 1) {
                                    CompanyName!!.visibility = View.GONE
                                }
                            }
                        })
                        CompanyName!!.text = branch!!.company!!.name
                        // The error drawable covers a failed download. The empty catch covers
                        // exceptions thrown while the request is being started, such as Glide
                        // refusing an activity that is already destroyed.
                        try {
                            val options = RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.ic_skiplino_white)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .dontAnimate()
                                .dontTransform()
                            if (!isDestroyed || !isFinishing && CompanyLogo != null && branch!!.company!!.logo != null) {
                                Glide.with(this@BranchActivity)
                                    .load(branch!!.company!!.logo)
                                    .apply(options)
                                    .into(CompanyLogo!!)
                            }
                        } catch (e: Exception) {
                        }
                        // The cover image goes into the placeholder view with the same request
                        // options as the logo, except for its error drawable.
                        try {
                            val options = RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.thumbnail)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .dontAnimate()
                                .dontTransform()
                            if (!isDestroyed || !isFinishing && CompanyLogo != null && branch!!.cover != null) {
                                Glide.with(this@BranchActivity)
                                    .load(branch!!.cover)
                                    .apply(options)
                                    .into(placeholder!!)
                            }
                        } catch (e: Exception) {
                        }
                        // Working hours are listed only when the branch has a timing group with a
                        // working time. Otherwise the list, its title and the workingTimeLine view
                        // are hidden. The same presence test decides further down whether the
                        // open/closed label is shown.
                        if (branch!!.timingGroup != null && branch!!.timingGroup!!.workingTime != null) {
                            WorkingHoursRc!!.layoutManager = LinearLayoutManager(
                                WorkingHoursRc!!.context,
                                LinearLayoutManager.VERTICAL,
                                false
                            )
                            // Auto-measure, disabled nested scrolling and a non-fixed size let the
                            // list take its full height and scroll with the outer NestedScrollView
                            // instead of scrolling on its own.
                            WorkingHoursRc!!.layoutManager!!.isAutoMeasureEnabled = true
                            WorkingHoursRc!!.isNestedScrollingEnabled = false
                            WorkingHoursRc!!.setHasFixedSize(false)
                            val workingHoursAdapter =
                                WorkingHoursAdapter(this@BranchActivity, branch!!, WorkingHoursRc!!)
                            WorkingHoursRc!!.adapter = workingHoursAdapter

                        } else {
                            WorkingHoursRc!!.visibility = View.GONE
                            findViewById<View>(R.id.timeingTitle).visibility = View.GONE
                            findViewById<View>(R.id.workingTimeLine).visibility = View.GONE
                        }
                        // For an active virtual branch the distance text, the location button and
                        // the toolbar's map menu item are hidden. A missing or inactive virtual
                        // record falls through to the distance display.
                        if (branch!!.virtual != null && branch!!.virtual!!.active == true) {
                            distance!!.visibility = View.GONE
                            location!!.visibility = View.GONE
                            toolbar!!.toolbar.menu.findItem(R.id.map).isVisible = false
                        } else {
                            // The unit arguments passed to convertWithFormat depend on the miles
                            // setting and on whether branch.distance is under a threshold, 1609
                            // with miles on and 1000 otherwise. Example: with miles off, a
                            // distance of 850 uses 402 and 402, while 1500 uses 402 and 400. With
                            // miles on, 1500 uses 402 and 408.
                            if (AppConfiguration.instance.isMiles) {
                                if (branch!!.distance < 1609) {
                                    distance!!.text = UnitUtils.getInstance()
                                        .convertWithFormat(
                                            this@BranchActivity,
                                            branch!!.distance,
                                            402,
                                            408
                                        )
                                } else {
                                    distance!!.text = UnitUtils.getInstance()
                                        .convertWithFormat(
                                            this@BranchActivity,
                                            branch!!.distance,
                                            402,
                                            401
                                        )
                                }
                            } else {
                                if (branch!!.distance < 1000) {
                                    distance!!.text = UnitUtils.getInstance()
                                        .convertWithFormat(
                                            this@BranchActivity,
                                            branch!!.distance,
                                            402,
                                            402
                                        )
                                } else {
                                    distance!!.text = UnitUtils.getInstance()
                                        .convertWithFormat(
                                            this@BranchActivity,
                                            branch!!.distance,
                                            402,
                                            400
                                        )
                                }
                            }
                        }

                        if (branch!!.timingGroup != null && branch!!.timingGroup!!.workingTime != null) {
                            val workingTime = branch!!.timingGroup!!.workingTime
                            // Only the closed state changes the label; the open state keeps
                            // whatever the layout shows.
                            if (!workingTime!!.isItWorkingHour()) {
                                isOpen!!.text = resources.getString(R.string.close)
                                isOpen!!.setTextColor(resources.getColor(R.color.close))
                            }
                        } else {
                            // Without working-time data the label becomes invisible rather than
                            // gone, so it still takes up its space in the layout.
                            isOpen!!.visibility = View.INVISIBLE
                        }

                        // Opens a maps URL of the form q=loc:lat,lng (name) through ACTION_VIEW.
                        // Any exception, such as having no app to handle the intent, becomes a
                        // toast asking for a maps application.
                        location!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                try {
                                    val uri = "http://maps.google.com/maps?q=loc:" +
                                            branch!!.location.lat + "," +
                                            branch!!.location.lng.toDouble() + " (" + branch!!
                                            .name + ")"
                                    val intent =
                                        Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        this@BranchActivity,
                                        "Please install a maps application",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        })
                        // A favourite branch gets the filled icon; otherwise the icon stays as the
                        // layout defines it.
                        if (branch!!.isFavorite == true) {
                            favorite_icon!!.setImageDrawable(resources.getDrawable(R.drawable.ic_favorites_fill))
                        }
                        val isLogInFavorite: Boolean = Customer.isValidCustomer()
                        if (isLogInFavorite) {
                            favorite_icon!!.isEnabled = false
                        }
                        // FavBranch starts from the server's isFavorite, with null counting as
                        // false. Every click reads it to choose between adding and removing.
                        FavBranch = branch!!.isFavorite == true
                        favorite!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Login is checked again on every click rather than reusing the
                                // value read when the screen was built.
                                val isLogInFavorite: Boolean = Customer.isValidCustomer()
                                if (!isLogInFavorite) {
                                    Toast.makeText(
                                        this@BranchActivity,
                                        resources.getString(R.string.LoginOrRegToAddFav),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return
                                }
                                // The icon stays hidden while a request is in flight, and each
                                // request's onFinish shows it again. FavBranch is flipped before
                                // the request goes out, so a second tap during the request reads
                                // the new value and sends the opposite request.
                                favorite_icon!!.visibility = View.INVISIBLE
                                if (!FavBranch) {
                                    FavBranch = true
                                    val id = branch!!.id
                                    val companyBranchApi =
                                        ServiceGenerator.createService<SkiplinoCustomerApi>(
                                            SkiplinoCustomerApi::class.java
                                        )
                                    companyBranchApi.addFavouriteBranch(id)
                                        .enqueue(object : AuthCallBack<RestResponse<*>?>() {
                                            override fun onResponse(
                                                response: Response<RestResponse<*>?>,
                                                call: Call<RestResponse<*>?>
                                            ) {
                                                // Success needs both status 200 and a non-empty
                                                // body. Any other reply, like a transport failure in
                                                // onFailure, sets FavBranch back to false and
                                                // restores the outline icon.
                                                if (checkStatusCode(200) && !isEmptyResponse) {
                                                    // The cached favourites list is reloaded so that it
                                                    // includes the branch just added, and then the
                                                    // add_to_favorites event is sent with the company
                                                    // and branch identifiers.
                                                    FavoriteList.load(this@BranchActivity)
                                                    favorite_icon!!.setImageDrawable(
                                                        resources.getDrawable(R.drawable.ic_favorites_fill)
                                                    )
                                                    Analytics.createDataMap()
                                                    Analytics.data!!["company_id"] =
                                                        branch!!.company!!.id
                                                    Analytics.data!!["company_name"] =
                                                        branch!!.company!!.name
                                                    Analytics.data!!["branch_id"] =
                                                        branch!!.id
                                                    Analytics.data!!["branch_name"] =
                                                        branch!!.name
                                                    Analytics.sendEvent(
                                                        this@BranchActivity,
                                                        "add_to_favorites",
                                                        ""
                                                    )
                                                } else {
                                                    FavBranch = false
                                                    favorite_icon!!.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite))
                                                }
                                            }

                                            override fun onFailure(
                                                t: Throwable?,
                                                call: Call<RestResponse<*>?>
                                            ) {
                                                FavBranch = false
                                                favorite_icon!!.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite))
                                            }

                                            override fun onFinish() {
                                                favorite_icon!!.visibility = View.VISIBLE
                                            }
                                        })
                                } else {
                                    // Removal mirrors the add path. The flag drops to false at
                                    // once and is set back to true, with the filled icon, if the
                                    // request fails or returns an error status or an empty body.
                                    FavBranch = false
                                    val id = branch!!.id
                                    val companyBranchApi =
                                        ServiceGenerator.createService<SkiplinoCustomerApi>(
                                            SkiplinoCustomerApi::class.java
                                        )
                                    companyBranchApi.removeFavouriteBranch(id)
                                        .enqueue(object : AuthCallBack<RestResponse<*>?>() {
                                            override fun onResponse(
                                                response: Response<RestResponse<*>?>,
                                                call: Call<RestResponse<*>?>
                                            ) {
                                                if (checkStatusCode(200) && !isEmptyResponse) {
                                                    Analytics.createDataMap()
                                                    Analytics.data!!["company_id"] =
                                                        branch!!.company!!.id
                                                    Analytics.data!!["company_name"] =
                                                        branch!!.company!!.name
                                                    Analytics.data!!["branch_id"] =
                                                        branch!!.id
                                                    Analytics.data!!["branch_name"] =
                                                        branch!!.name
                                                    Analytics.sendEvent(
                                                        this@BranchActivity,
                                                        "remove_from_favorites",
                                                        ""
                                                    )
                                                    // The icon is cleared; the cached favourites list
                                                    // is reloaded only if this branch is still found
                                                    // in it; a null list is simply reloaded.
                                                    favorite_icon!!.setImageDrawable(
                                                        resources.getDrawable(R.drawable.ic_favorite)
                                                    )
                                                    if (FavoriteList.get() != null) {
                                                        var i = 0
                                                        // The list size is read again on every pass. The
                                                        // list is reloaded once for each entry whose id
                                                        // matches this branch, so a branch listed twice
                                                        // causes two loads.
                                                        while (i < FavoriteList.get()!!.size) {
                                                            if ((FavoriteList.get()!![i] as Branch).id == branch!!.id) {
                                                                FavoriteList.load(this@BranchActivity)
                                                                favorite_icon!!.setImageDrawable(
                                                                    resources.getDrawable(R.drawable.ic_favorite)
                                                                )
                                                            }
                                                            i++
                                                        }
                                                    } else {
                                                        FavoriteList.load(this@BranchActivity)
                                                    }
                                                } else {
                                                    FavBranch = true
                                                    favorite_icon!!.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.drawable.ic_favorites_fill
                                                        )
                                                    )
                                                }
                                            }

                                            override fun onFailure(
                                                t: Throwable?,
                                                call: Call<RestResponse<*>?>
                                            ) {
                                                FavBranch = true
                                                favorite_icon!!.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.drawable.ic_favorites_fill
                                                    )
                                                )
                                            }

                                            override fun onFinish() {

                                                favorite_icon!!.visibility = View.VISIBLE
                                            }
                                        })
                                }
                            }
                        })
                        // Builds a short link that carries the branch id as the d_branchId control
                        // parameter and shares it as plain text through the system chooser. The
                        // link is generated asynchronously, and the chooser opens only from its
                        // callback.
                        share!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val buo = BranchUniversalObject()
                                // branch.id and the company name are unwrapped with !!, so sharing
                                // needs both of them present.
                                buo.setCanonicalIdentifier(branch!!.id!!)
                                buo.setTitle(branch!!.company!!.name!!)
                                buo.setContentDescription(branch!!.name)
                                buo.setContentImageUrl(branch!!.cover)
                                buo.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                buo.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                val lp = LinkProperties()
                                    .setChannel("app")
                                    .setFeature("sharing")
                                    .setCampaign("branchPage")
                                lp.addControlParameter("d_branchId", branch!!.id)
                                buo.generateShortUrl(this@BranchActivity, lp,
                                    { url, error ->
                                        if (error != null) {
                                            Toast.makeText(
                                                this@BranchActivity,
                                                error.message,
                                                Toast.LENGTH_LONG
                                            ).show()
                                            return@generateShortUrl
                                        }
                                        var url = url
                                        // The shared text is the branch_share string formatted
                                        // with the company name, then a space, then the link. The
                                        // subject is the Share string plus the branch name.
                                        url = String.format(
                                            resources.getString(R.string.branch_share),
                                            branch!!.company!!.name
                                        ) + " " + url
                                        val sendIntent = Intent()
                                        sendIntent.action = Intent.ACTION_SEND
                                        sendIntent.type = "text/plain"
                                        sendIntent.putExtra(
                                            Intent.EXTRA_SUBJECT,
                                            resources.getString(R.string.Share) + " " + branch!!.name
                                        )
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                                        startActivity(
                                            Intent.createChooser(
                                                sendIntent,
                                                resources.getString(R.string.Share)
                                            )
                                        )
                                    })
                            }
                        })
                        // The services list gets the same full-height setup as the working-hours
                        // list, plus a divider drawn from rv_divider between rows.
                        serviceRc = findViewById(R.id.serviceRc)
                        serviceRc!!.layoutManager = LinearLayoutManager(
                            serviceRc!!.context,
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                        servicesAdapter = ServicesAdapter(this@BranchActivity, branch!!)
                        serviceRc!!.layoutManager!!.isAutoMeasureEnabled = true;
                        serviceRc!!.isNestedScrollingEnabled = false
                        serviceRc!!.setHasFixedSize(false)
                        val dividerItemDecoration1 = DividerItemDecoration(
                            this@BranchActivity,
                            RecyclerView.VERTICAL
                        )
                        dividerItemDecoration1.setDrawable(resources.getDrawable(R.drawable.rv_divider))
                        serviceRc!!.addItemDecoration(dividerItemDecoration1)
                        serviceRc!!.isNestedScrollingEnabled = false
                        serviceRc!!.adapter = servicesAdapter
                        // Spinner positions 0 to 6 are passed on as day numbers 1 to 7, the
                        // Calendar numbering where Sunday is 1, which populerTime matches against
                        // PopularTimes.day.
                        spinner!!.setOnItemSelectedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    adapterView: AdapterView<*>?,
                                    view: View?,
                                    i: Int,
                                    l: Long
                                ) {
                                    populerTime(i + 1)
                                }

                                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                            })
                        // The content is revealed as soon as the branch has been drawn. Popular
                        // times load afterwards and only add the graph section.
                        findViewById<View>(R.id.content).visibility = View.VISIBLE
                        findViewById<View>(R.id.placeholder).visibility = View.VISIBLE
                        findViewById<View>(R.id.loadingView).visibility =
                            View.GONE
                        findViewById<View>(R.id.NestedScrollView).visibility =
                            View.VISIBLE
                        // Popular times are requested only after a successful branch load, using
                        // the same BranchID. A non-200 reply does nothing, so graphLayout keeps
                        // the visibility the layout gives it.
                        ServiceGenerator.createService<SkiplinoCustomerApi>(SkiplinoCustomerApi::class.java)
                            .getPopularTime(BranchID)
                            .enqueue(object :
                                AuthCallBack<RestResponse<MutableList<PopularTimes>?>?>() {
                                override fun onResponse(
                                    response: Response<RestResponse<MutableList<PopularTimes>?>?>,
                                    call: Call<RestResponse<MutableList<PopularTimes>?>?>
                                ) {
                                    if (checkStatusCode(200)) {
                                        if (isDestroyed || isFinishing()) {
                                            //user left the activity
                                            return;
                                        }
                                        findViewById<View>(R.id.graphLayout).visibility = View.VISIBLE
                                        // The list is stored as returned; only populerTime reads
                                        // it afterwards.
                                        popularTimes = body!!.data!!
                                        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY =
                                        // 7 whatever the locale, so each case selects spinner
                                        // position day minus 1 and draws that day. On a Wednesday,
                                        // 4, the spinner moves to position 3 and populerTime(4)
                                        // runs.
                                        val instanceDay =
                                            Calendar.getInstance(Locale.US)
                                                .get(Calendar.DAY_OF_WEEK)
                                        when (instanceDay) {
                                            Calendar.SUNDAY -> {
                                                spinner!!.setSelection(0)
                                                populerTime(1)
                                            }

                                            Calendar.MONDAY -> {
                                                spinner!!.setSelection(1)
                                                populerTime(2)
                                            }

                                            Calendar.TUESDAY -> {
                                                spinner!!.setSelection(2)
                                                populerTime(3)
                                            }

                                            Calendar.WEDNESDAY -> {
                                                spinner!!.setSelection(3)
                                                populerTime(4)
                                            }

                                            Calendar.THURSDAY -> {
                                                spinner!!.setSelection(4)
                                                populerTime(5)
                                            }

                                            Calendar.FRIDAY -> {
                                                spinner!!.setSelection(5)
                                                populerTime(6)
                                            }

                                            Calendar.SATURDAY -> {
                                                spinner!!.setSelection(6)
                                                populerTime(7)
                                            }
                                        }
                                    }
                                }

                                override fun onFailure(
                                    t: Throwable?,
                                    call: Call<RestResponse<MutableList<PopularTimes>?>?>
                                ) {
                                    // A popular-time failure shows a no-network dialog and reports
                                    // a non-crash exception with the request text, even though the
                                    // branch itself is already on screen.
                                    if (isDestroyed || isFinishing()) {
                                        //user left the activity
                                        return;
                                    }
                                    val dialogs = Dialogs(this@BranchActivity)
                                    dialogs.ErrorDialog(getString(R.string.sorry),
                                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                        true)
                                    OtherUtilises.nonCrashException(this@BranchActivity,
                                        Exception("No network available, please check your WiFi or Data connection"),
                                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                        call.request().toString())
                                }

                                override fun onFinish() {}
                            })
                    } else {
                        // Any non-200 branch reply, after the same check that the activity is
                        // still alive, shows "Invalid Branch" and leaves the screen.
                        if (isDestroyed || isFinishing()) {
                            //user left the activity
                            return;
                        }
                        Toast.makeText(
                            this@BranchActivity,
                            "Invalid Branch",
                            Toast.LENGTH_LONG
                        ).show()
                        onBackPressed()
                        Logger.w("some thing goes wrong #getRelatedBranches()")
                    }
                }

                // A transport failure of the branch request is reported as a non-crash exception
                // with the request description, then shown in a no-network dialog. The loading
                // view stays up behind the dialog.
                override fun onFailure(t: Throwable?, call: Call<RestResponse<Branch?>?>) {
                    if (isDestroyed || isFinishing()) {
                        //user left the activity
                        return;
                    }
                    OtherUtilises.nonCrashException(this@BranchActivity,
                        Exception("No network available, please check your WiFi or Data connection"),
                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                        call.request().toString())
                    val dialogs = Dialogs(this@BranchActivity)
                    dialogs.ErrorDialog(getString(R.string.sorry),
                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                        true)
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Pauses the Glide requests still tied to this activity while it is not yet reported as
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isDestroyed) {
            Glide.with(this).pauseRequests()
        }
    }

    /**
     * When the shared Dialogs.dialog is still showing as a live activity resumes, the dialog is
     * cancelled and the activity is recreated, which restarts loading from onCreate. Finishing or
     * destroyed activities are left alone, and an IllegalArgumentException from these calls is
     * ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (Dialogs.dialog != null) {
                if (Dialogs.dialog!!.isShowing()) {
                    if (isFinishing() || isDestroyed) {
                    } else {
                        Dialogs.dialog!!.cancel()
                        recreate()
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Builds the popular-times bar chart for one day, DayNumber 1 (Sunday) to 7 (Saturday). Five
     * cases end in the same no-data state, with the chart and graph hidden and noData and
     * pouplerTime shown: a missing branch or working time, a non-working day, no entry for the
     * day, and an entry with no hours.
     */
    fun populerTime(DayNumber: Int) {
        // The chart view is looked up again on every call, and this is what initialises the
        // lateinit mChart.
        mChart = findViewById(R.id.ChartProgressBar)
        if (branch == null || branch!!.timingGroup == null || branch!!.timingGroup!!.workingTime == null) {
            mChart.visibility = View.GONE
            findViewById<View>(R.id.noData).visibility = View.VISIBLE
            findViewById<View>(R.id.graph).visibility = View.GONE
            findViewById<View>(R.id.pouplerTime).visibility = View.VISIBLE
            return
        }
        findViewById<View>(R.id.noData).visibility = View.GONE
        findViewById<View>(R.id.graph).visibility = View.VISIBLE
        findViewById<View>(R.id.pouplerTime).visibility = View.VISIBLE
        // The maximum is reset to 0 before the scan so an earlier day's peak does not carry over.
        // It is then raised to the largest count found for this day.
        mChart.setMaxValue(0f)
        var mIndex = -1
        val dataList = ArrayList<BarData>()
        // The loop does not stop at a match, so when several entries share the day the last one
        // wins. A value of -1 means there is no entry.
        for (i in popularTimes.indices) {
            if (popularTimes[i].day == DayNumber) mIndex = i
        }
        // A day the branch does not work shows no data, even when popular-time counts exist for
        // it.
        if (!branch!!.timingGroup!!.workingTime!!.isItWorkingDay(DayNumber)) {
            mChart.visibility = View.GONE
            findViewById<View>(R.id.noData).visibility = View.VISIBLE
            findViewById<View>(R.id.graph).visibility = View.GONE
            findViewById<View>(R.id.pouplerTime).visibility = View.VISIBLE
        } else {
            // An entry whose hours list is empty is treated the same as a missing entry.
            if ((mIndex != -1) && (popularTimes[mIndex].hours.size > 0)) {
                // Exactly 24 bars are built, one for each hour from 0 to 23. An hour with data
                // uses the first matching entry's count and an hour without one gets 0. Hours 12
                // and up are labelled PM, the rest AM. Example: data {9: 5, 13: 8} gives bar 9 = 5
                // AM, bar 13 = 8 PM, 22 zero bars and a maximum of 8.
                for (j in 0..23) {
                    var isFound = false
                    for (i in popularTimes[mIndex].hours.indices) {
                        if (popularTimes[mIndex].hours[i].hour == j) {
                            isFound = true
                            if (mChart.getmMaxValue() < popularTimes[mIndex].hours[i].count) mChart.setMaxValue(
                                popularTimes[mIndex].hours[i].count.toFloat()
                            )
                            if (j >= 12) {
                                dataList.add(
                                    BarData(
                                        j.toString(),
                                        popularTimes[mIndex].hours[i].count.toFloat(),
                                        resources.getString(R.string.PM)
                                    )
                                )
                            } else {
                                dataList.add(
                                    BarData(
                                        j.toString(),
                                        popularTimes[mIndex].hours[i].count.toFloat(),
                                        resources.getString(R.string.AM)
                                    )
                                )
                            }
                            // Stops at the first entry for hour j, so a repeated hour later in the
                            // list is ignored.
                            break
                        }
                    }
                    if (!isFound) {
                        if (j >= 12) {
                            dataList.add(
                                BarData(
                                    j.toString(),
                                    0f,
                                    resources.getString(R.string.PM)
                                )
                            )
                        } else {
                            dataList.add(
                                BarData(
                                    j.toString(),
                                    0f,
                                    resources.getString(R.string.AM)
                                )
                            )
                        }
                    }
                }
                // Trims zero bars from both ends, at most one from each end per pass, while more
                // than 13 bars remain. Non-zero edge bars and zeros in the middle are never
                // removed, so at least 13 bars survive. Example: with counts only at hours 9 to
                // 17, the passes remove hours 0 and 23, then 1 and 22, and so on up to 4 and 19,
                // then 5 alone, leaving hours 6 to 18, 13 bars.
                var k = 0
                while (k < dataList.size) {
                    if (dataList.size > 13) if (dataList[0].barValue == 0f) {
                        dataList.removeAt(0)
                    }
                    if (dataList.size > 13) if (dataList[dataList.size - 1].barValue == 0f) {
                        dataList.remove(dataList[dataList.size - 1])
                    }
                    k++
                }
                mChart.setDataList(dataList)
                mChart.visibility = View.VISIBLE
                mChart.build()
            } else {
                mChart.visibility = View.GONE
                findViewById<View>(R.id.noData).visibility = View.VISIBLE
                findViewById<View>(R.id.graph).visibility = View.GONE
                findViewById<View>(R.id.pouplerTime).visibility = View.VISIBLE
            }
        }
    }
}

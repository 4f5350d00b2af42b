/*
 * Builds the profile and settings screen from the in-memory Customer and AppConfiguration
 * singletons. It covers premium buttons, a language spinner, a distance-unit spinner, an
 * environment picker and, for accounts with dev or sandbox access, branch and company pickers.
 * onCreateView sets the language and distance spinners from the saved configuration before
 * attaching their listeners. Position 0 of the environment, branch and company pickers triggers
 * nothing, so their first report is harmless. onResume switches between the logged-in and
 * logged-out sections each time the screen returns, and configuration changes that need a fresh
 * start go through saveConfigAndRestart.
 */
package co.lorlevan.skiplino.Activities.Main.Profile

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import co.lorlevan.skiplino.Activities.Booking.BookingActivity
import co.lorlevan.skiplino.Activities.Company.CompanyActivity
import co.lorlevan.skiplino.Activities.Main.Home.HomeClickListener
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketFragmentClickListener
import co.lorlevan.skiplino.Activities.Payments.PaymentHistoryActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.Activities.VirtualCall.TermsSkipCallMeClickListener
import co.lorlevan.skiplino.Activities.VirtualCall.PrivacyNextChatClickListener
import co.lorlevan.skiplino.Activities.VirtualCall.LogoutDismissCloseClickListener
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.CategoryList
import co.lorlevan.skiplino.StaticData.FavoriteList
import co.lorlevan.skiplino.StaticData.HistoryTicketList
import co.lorlevan.skiplino.databinding.FragmentMainProfileBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class ProfileFragment: Fragment() {

    /**
     * Spinner position of the saved language. LanguageSelectionListener compares each selection
     * against it and updates it, so reselecting this position causes no save.
     */
    var current_pos = 0
    /**
     * Maps each display name to its language code, with null for the system language. Insertion
     * order gives the spinner positions, and the listener looks codes up by the selected name.
     */
    var languages = LinkedHashMap<String, String?>()

    private var _binding: FragmentMainProfileBinding? = null
    /**
     * Valid only after onCreateView has set _binding; reading it earlier throws.
     */
    private val binding get() = _binding!!

    /**
     * Joins the items into one string that starts with a newline and puts each item on its own
     * line behind a bullet, using a different bullet in right-to-left layouts. For example, ["a",
     * "b"] gives "\n • a\n • b\n", and an empty list gives "\n".
     */
    fun ArrayToStrList(list: ArrayList<String>):String {
        var stringList = "\n"

        for (x in list)
            stringList += if (OtherUtilises.checkRTL(context)) {
                " ٭ $x\n"
            } else
                " • $x\n"

        return stringList
    }

    /**
     * Clears the signed-in customer and the cached favourite, category and ticket lists in memory,
     * then logs the event. On a background coroutine it removes the stored customer before
     * relaunching the splash screen in a fresh task and ending the process, so no in-memory state
     * carries over.
     */
    fun logout(){

        Customer.instance = null
        FavoriteList.setToNull()
        CategoryList.setToNull()
        ActiveTicketList.setToNull()
        HistoryTicketList.setToNull()

        Analytics.createDataMap()
        Analytics.sendEvent(activity, "logout", "")
        CoroutineScope(Dispatchers.IO).launch {
            DataStoreHelper.getDataStore().removeCustomer(requireContext())

            val intent = Intent(requireContext(), SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            requireContext().startActivity(intent)

            exitProcess(0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMainProfileBinding.inflate(inflater, container, false)
        val root: View = binding.root

        binding.upgrade.setOnClickListener(ProfileFragmentClickListener(this, 3))

        // The upgrade button is hidden whenever premium is not allowed. When premium is allowed,
        // an active subscription shows the premium button instead, and any other state leaves the
        // upgrade button as the layout defines it.
        if(!Constants.isAllowPremium(context)) {
            binding.upgrade.visibility = View.GONE
            binding.btnPremium.visibility = View.GONE
        } else {
            val user = Customer.instance

            if(Constants.isAllowPremium(context) && user != null && user.subscription != null && user.subscription!!.status.equals("active")) {
                binding.btnPremium.visibility = View.VISIBLE
                binding.upgrade.visibility = View.GONE
            } else
                binding.btnPremium.visibility = View.GONE
        }

        /** LANGUAGE SETTING */

        // a null value selects the system language
        languages["System Language"] = null
        // Running onCreateView again puts the same keys once more, which overwrites them rather
        // than duplicating them, so the spinner positions stay the same.
        languages["English"] = "en"
        languages["العربية"] = "ar"
        languages["Afrikaans"] = "af"
        languages["Azerbaijani"] = "az"
        languages["Bulgare"] = "bg"
        languages["Bengali"] = "bn"
        languages["Catalan"] = "ca"
        languages["Czech"] = "cs"
        languages["Chinese"] = "ch"
        languages["Chinese (Hong Kong)"] = "ch-rHK"
        languages["Chinese (T)"] = "ch-rTW"
        languages["Danish"] = "da"
        languages["German"] = "de"
        languages["Greek"] = "el"
        languages["Spanish"] = "es"
        languages["Spanish (Mexico)"] = "es-rMX"
        languages["Spanish (US)"] = "es-rUS"
        languages["Estonian"] = "et"
        languages["Farsi"] = "fa"
        languages["Finnish"] = "fi"
        languages["Finnish (Finland)"] = "fi"
        languages["French"] = "fr"
        languages["French (Canada)"] = "fr-rCA"
        languages["Gujarati"] = "gu"
        languages["Hebrew"] = "he"
        languages["Hindi"] = "hi"
        languages["Croatian"] = "hr"
        languages["Hungarian"] = "hu"
        languages["Indonesian"] = "id"
        languages["Icelandic"] = "is"
        languages["Italian"] = "it"
        languages["Japanese"] = "ja"
        languages["Kannada"] = "kn"
        languages["Korean"] = "ko"
        languages["Lithuanian"] = "lt"
        languages["Latvian"] = "lv"
        languages["Mongolian"] = "mn"
        languages["Marathi"] = "mr"
        languages["Malay"] = "ms"
        languages["Norwegian"] = "nb"
        languages["Nepali"] = "ne"
        languages["Dutch"] = "nl"
        languages["Punjabi"] = "pa"
        languages["Polish"] = "pl"
        languages["Portuguese"] = "pt"
        languages["Portuguese (Brazil)"] = "pt-rBR"
        languages["Romanian"] = "ro"
        languages["Russian"] = "ru"
        languages["Slovak"] = "sk"
        languages["Slovenian"] = "sl"
        languages["Albanian"] = "sq"
        languages["Serbian"] = "sr"
        languages["Serbian (Cyrillic)"] = "sr-rRS"
        languages["Swedish"] = "sv"
        languages["Swahili"] = "sw"
        languages["Tamil"] = "ta"
        languages["Telugu"] = "te"
        languages["Thai"] = "th"
        languages["Turkish"] = "tr"
        languages["Ukrainian"] = "uk"
        languages["Urdu"] = "ur"
        languages["Uzbek"] = "uz"
        languages["Vietnamese"] = "vi"
        languages["Burmese"] = "my"
        languages["Burmese (Myanmar)"] = "my"

        // Both lists copy the map in insertion order, so keys[i] and values[i] describe the same
        // spinner row.
        val keys: List<String> = ArrayList(languages.keys)
        val values: List<String?> = ArrayList(languages.values)

        // creating adapter for spinner
        val dataAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item, keys
        )

        // drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // attaching data adapter to spinner
        binding.LanguageSpinner.adapter = dataAdapter

        // The selection is set before the listener is attached. For a saved code such as "en",
        // current_pos becomes 1 (System Language is 0), so the listener ignores its first call for
        // that row.
        if (AppConfiguration.instance.language == null)
            binding.LanguageSpinner.setSelection(0)
        else {
            // indexOf returns the first match, and "fi" and "my" each belong to two names. After
            // choosing "Finnish (Finland)", for example, the spinner reopens on "Finnish".
            current_pos = values.indexOf(AppConfiguration.instance.language)
            binding.LanguageSpinner.setSelection(current_pos)
        }

        // The listener reads languages and current_pos from this fragment, so both are filled
        // before it is attached.
        binding.LanguageSpinner.onItemSelectedListener = LanguageSelectionListener(this)

        /** Distances Type SETTING */
        if (AppConfiguration.instance.isMiles)
            // Position 1 sets miles and position 0 clears it; the listener below writes the same
            // mapping back.
            binding.DistancesType.setSelection(1)
        else
            binding.DistancesType.setSelection(0)

        binding.DistancesType.onItemSelectedListener = object :AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Calls without a view are skipped. Any failure while saving is reported through
                // nonCrashException instead of crashing the screen.
                if (view != null && AppConfiguration.instance != null)
                    try {
                        when (position) {
                            0 -> AppConfiguration.instance.isMiles = false
                            1 -> AppConfiguration.instance.isMiles = true
                        }

                        // Unlike the language and environment changes, this one is saved without a
                        // restart.
                        AppConfiguration.store(requireContext())
                    } catch (e: Exception) {
                        OtherUtilises.nonCrashException(
                            requireContext(),
                            e,
                            "Cant save isMiles in profile",
                            null
                        )
                    }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        /** Environment SETTING */
        when (AppConfiguration.instance.environment) {
            "local" -> binding.env.text = "Environment: Local"
            "production" -> binding.env.text = "Environment: Production"
            "Staging" -> binding.env.text = "Environment: Staging"
            "webApp" -> binding.env.text = "Environment: WebApp"
            else -> binding.env.text = "Environment: ${AppConfiguration.instance.environment ?: "Custom Env"}"
        }

        // Position 0 has no case, so the spinner's first report does nothing. Positions 1 to 4
        // store a fixed environment name and position 5 asks for a custom server URL; each
        // accepted choice saves the configuration and restarts the app.
        binding.EnvironmentType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    1 -> {
                        AppConfiguration.instance.environment = "production"
                        saveConfigAndRestart()
                    }
                    2 -> {
                        AppConfiguration.instance.environment = "Staging"
                        saveConfigAndRestart()
                    }
                    3 -> {
                        AppConfiguration.instance.environment = "webApp"
                        saveConfigAndRestart()
                    }
                    4 -> {
                        AppConfiguration.instance.environment = "local"
                        saveConfigAndRestart()
                    }

                    5 -> {
                        val builder = AlertDialog.Builder(context)
                        val text = EditText(context)

                        builder.setMessage("Enter Your Ip Address started with http and end with /")
                        builder.setTitle("Enter The server IP")
                        builder.setView(text)
                        builder.setPositiveButton(
                            "OK"
                        ) { dialog, _ ->
                            if (text.text.toString().startsWith("http") && text.text.toString().endsWith("/")) {
                                // Only input that starts with "http" and ends with "/" is stored,
                                // and the raw text becomes the environment, which the label shows
                                // through its fallback branch. Otherwise only a toast appears and
                                // the stored environment stays unchanged.
                                AppConfiguration.instance.environment = text.text.toString()
                                dialog.dismiss()
                                saveConfigAndRestart()
                            } else
                                Toast.makeText(
                                    activity,
                                    "User Error: Ip Address not started with http or not end with /",
                                    Toast.LENGTH_LONG
                                ).show()
                        }

                        builder.setNegativeButton(
                            "Cancel"
                        ) { dialog, i -> dialog.dismiss() }

                        builder.show()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.editProfile.setOnClickListener(ProfileFragmentClickListener(this, 2))

        binding.myPayments.setOnClickListener { startActivity(Intent(activity, PaymentHistoryActivity::class.java)) }

        binding.TermsandConditions.setOnClickListener(TermsSkipCallMeClickListener(this))
        binding.PrivacyPolicy.setOnClickListener(PrivacyNextChatClickListener(this))
        binding.Logout.setOnClickListener(LogoutDismissCloseClickListener(this))
        binding.contactUs.setOnClickListener(HomeClickListener(this))
        binding.LoginSection.setOnClickListener(TicketFragmentClickListener(this))

        binding.CustomBooking.setOnClickListener(ProfileFragmentClickListener(this, 4))

        /** Switch to single company mode */
        binding.singleCompanyMode.setOnClickListener(ProfileFragmentClickListener(this, 5))

        val customer = Customer.instance

        if (customer != null) {
            val dev = customer.dev

            // The branch picker is shown only for an active dev account that has a branch list.
            if (dev != null && dev.active == true && dev.branches != null) {
                binding.envLayout.visibility = View.VISIBLE

                // A placeholder with id "null" is inserted into the customer's own list, and only
                // when the first entry is not already one. This keeps rebuilt views from stacking
                // placeholders, and an empty list gets none.
                if (dev.branches!!.size > 0 && !dev.branches!![0]!!.id.equals("null"))
                    dev.branches!!.add(
                        0,
                        Customer.Dev.Branch("null", "Select Branch")
                    )

                val adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    dev.branches!!
                )

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                binding.BranchListSpinner.adapter = adapter

                binding.BranchListSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Position 0 is the placeholder and also the spinner's first selection, so
                        // only a real branch opens a sandbox booking.
                        if (position != 0) {
                            val intent = Intent(activity, BookingActivity::class.java)
                            intent.putExtra("Source", "sandbox")// as Sandbox
                            intent.putExtra("BranchID", dev.branches!![position]!!.id)
                            intent.putExtra("BranchName", "TEST MODE")
                            intent.putExtra(
                                "CompanyName",
                                dev.branches!![position]!!.name
                            )

                            startActivity(intent)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }

        val sandboxOwner = Customer.instance

        if (sandboxOwner != null) {
            val sandbox = sandboxOwner.sandbox

            if (sandbox != null && sandbox.active == true && sandbox.companies != null) {
                binding.sandboxLayout.visibility = View.VISIBLE

                // Same placeholder rule as the branch list, applied to the sandbox company list.
                if (sandbox.companies!!.size > 0 && !sandbox.companies!![0]!!.id.equals("null"))
                    sandbox.companies!!.add(
                        0,
                        Customer.SandBox.Company("null", "Select Company")
                    )

                val adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    sandbox.companies!!
                )

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                binding.CompaniesSpinner.adapter = adapter

                binding.CompaniesSpinner.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Choosing a real company logs a view_company event with its id, name and
                        // a "search" source before opening that company's screen.
                        if (position != 0) {
                            Analytics.createDataMap()
                            Analytics.data["company_id"] = sandbox.companies!![position]?.id
                            Analytics.data["company_name"] = sandbox.companies!![position]?.name
                            Analytics.data["source"] = "search"
                            Analytics.sendEvent(activity, "view_company", "")

                            startActivity(
                                Intent(activity, CompanyActivity::class.java).putExtra(
                                    "CompanyID",
                                    sandbox.companies!![position]!!.id
                                )
                            )
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }

        return root
    }

    override fun onResume() {
        super.onResume()

        val  user = Customer.instance
        
        // Logged in means a customer with a non-empty mobile or email and a non-empty token. The
        // check runs on every resume, so the sections follow a login or logout done on another
        // screen.
        if (user != null && (user.mobile != null || user.authEmail != null) && (!user.mobile.isNullOrEmpty()
            || !user.authEmail.isNullOrEmpty()) && user.token != null
            && !user.token.isNullOrEmpty()) {

            binding.LoginSection.visibility = View.GONE
            binding.Logout.visibility = View.VISIBLE
            binding.profileSection.visibility = View.VISIBLE
            binding.myAccountLayout.visibility = View.VISIBLE

            // A missing or empty name leaves the layout's text in place.
            if (user.name != null && user.name!!.isNotEmpty())
                    binding.txUsername.text = user.name

            if (user.image != null)
                // Memory and disk caching are both off, so the image is fetched again on every
                // resume. A placeholder shows while it loads, and a fallback drawable shows on
                // failure.
                Glide.with(this).load(user.image)
                .apply(RequestOptions().skipMemoryCache(true).placeholder(R.drawable.progress_animation).error(R.drawable.ic_skiplino_white).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH).dontAnimate().dontTransform()).into(binding.userLogo)
        } else {
            binding.Logout.visibility = View.GONE
            binding.LoginSection.visibility = View.VISIBLE
            binding.profileSection.visibility = View.GONE
            binding.myAccountLayout.visibility = View.GONE
        }
    }

    /**
     * Callers change AppConfiguration.instance first. This method persists it on a background
     * coroutine, relaunches the splash screen in a fresh task and ends the process, so the
     * restarted app reads the saved settings.
     */
    fun saveConfigAndRestart() {
        CoroutineScope(Dispatchers.IO).launch {
            DataStoreHelper.getDataStore().storeConfiguration(requireContext())

            val intent = Intent(requireContext(), SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            requireContext().startActivity(intent)

            exitProcess(0)
        }
    }

    companion object {
        /**
         * Kept static so it can run with only a context. It removes the stored customer and
         * relaunches MainActivity with a deleted flag and the subscription status (null when there
         * is none), then ends the process. Ending the process also drops the in-memory customer
         * that logout clears by hand.
         */
        fun deleteAndLogout(context: Context, subscription: Customer.Subscription?) {
            CoroutineScope(Dispatchers.IO).launch {
                DataStoreHelper.getDataStore().removeCustomer(context)

                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                intent.putExtra("deleted", true)
                intent.putExtra("subscription", subscription?.status)
                context.startActivity(intent)

                exitProcess(0)
            }
        }
    }
}

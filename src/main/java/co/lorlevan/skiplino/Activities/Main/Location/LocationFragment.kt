/*
 * Lets the user pick a country from a searchable list loaded from the server. onCreateView hides
 * the bottom navigation bar, sets an empty toolbar title and enqueues getCountries. On an accepted
 * response, the list may drop one entry depending on isArabCountry; it is then sorted by count,
 * copied into the _countries backup and shown through CountryAdapter with a divider. A TextWatcher
 * on the search field rebuilds countries from _countries on each text change and swaps in a new
 * adapter. isArabCountry checks the SIM country, or on failure the locale's country, against fixed
 * lists of codes.
 */
package co.lorlevan.skiplino.Activities.Main.Location

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.Models.Country
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.R
import com.orhanobut.logger.Logger
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

open class LocationFragment : Fragment() {
    /**
     * The list currently shown. The search watcher clears and refills it, and it becomes null if
     * the response data is not a MutableList.
     */
    private var countries: MutableList<Country>? = ArrayList()
    /**
     * Sorted copy of the response, filled once per response; search results are always drawn from
     * here.
     */
    private var _countries: MutableList<Country> = ArrayList()
    private var rcAdapter: CountryAdapter? = null
    private lateinit var searchText: EditText
    private lateinit var ProgressBar: ProgressBar
    private lateinit var no_result_found: TextView
    private lateinit var countryRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_main_location, container, false)
        // The bottom navigation bar is hidden while this screen is shown; this class never makes
        // it visible again.
        if ((context as MainActivity).bottomNavigationView != null)
            (context as MainActivity).bottomNavigationView!!.visibility = View.GONE
        (context as MainActivity).toolbar!!.setEmptyToolbar(requireContext().resources.getString(R.string.select_location))

        val location: Location = Location("")

        countryRecyclerView = root.findViewById(R.id.countryRecyclerView)
        ProgressBar           = root.findViewById(R.id.ProgressBar)
        searchText            = root.findViewById(R.id.searchText2)
        no_result_found       = root.findViewById(R.id.no_result_found)

        val SkiplinoCustomerApi = ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
        val call = SkiplinoCustomerApi!!.getCountries()
        call!!.enqueue(object : AuthCallBack<RestResponse<List<Country>>>() {
            override fun onFinish() {
                ProgressBar.visibility = View.GONE
            }
            override fun onResponse(response: Response<RestResponse<List<Country>>>, call: Call<RestResponse<List<Country>>>) {
                // Proceeds only when checkStatusCode(200) reports success and the hosting
                // MainActivity is neither destroyed nor finishing, so no views are touched after
                // the screen is gone.
                val resp = checkStatusCode(200)
                if (resp && context!=null  && !(context as MainActivity).isDestroyed && !(context as MainActivity).isFinishing)
                {
                    try
                    {
                            // Safe cast: a body whose data is not a MutableList leaves countries
                            // null, and the adapter below is then built with null.
                            countries = body.data as? MutableList<Country>
                            if (countries.isNullOrEmpty()) {
                            } else {
                                // The watcher is attached before _countries is filled below. That
                                // order works because it only runs on later text changes.
                                searchText.addTextChangedListener(object : TextWatcher {
                                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                                    override fun onTextChanged(charSequence: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
                                        val text = charSequence.toString()
                                        // Matching is a case-insensitive substring test in the
                                        // default locale. Typing "an" keeps "Jordan" and "Canada"
                                        // but not "Peru".
                                        countries!!.clear()
                                        if (text != null && !text.isEmpty()) {
                                            for (i in _countries.indices) {
                                                if (_countries[i].name!!.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) {
                                                    countries!!.add(_countries[i])
                                                }
                                            }
                                        }

                                        if (text != null && !text.isEmpty()) {
                                            // With no matches, the current adapter is only
                                            // notified and the no-result message is shown.
                                            // Otherwise a fresh CountryAdapter wraps the filtered
                                            // list.
                                            if (countries!!.isEmpty()) {
                                                countryRecyclerView.adapter?.notifyDataSetChanged()
                                                no_result_found.visibility = View.VISIBLE
                                            } else {
                                                rcAdapter = CountryAdapter(context, countries)
                                                countryRecyclerView.adapter = rcAdapter
                                                no_result_found.visibility = View.GONE
                                            }
                                        } else {
                                            // Clearing the field restores every country from
                                            // _countries.
                                            no_result_found.visibility = View.GONE
                                            countries!!.addAll(_countries)
                                            rcAdapter = CountryAdapter(context, countries)
                                            countryRecyclerView.adapter = rcAdapter
                                        }
                                    }

                                    override fun afterTextChanged(editable: Editable?) {}
                                })
                                // When isArabCountry is true, the entry whose alpha3 is "ISR" is
                                // removed before the copy into _countries, so it is absent from
                                // search results too.
                                if (isArabCountry(requireContext())) {
                                    val index = countries!!.indexOfFirst { it.alpha3 == "ISR" }
                                    if (index != -1) {
                                        countries!!.removeAt(index)
                                    }
                                }

                                if (activity != null && !requireActivity().isFinishing) {
                                    // Sorts by count in descending order: counts 5, 12 and 3 come
                                    // out as 12, 5, 3. A null count throws, and the catch below
                                    // still installs an adapter over the unsorted list while
                                    // _countries stays empty.
                                    Collections.sort(countries!!, object : Comparator<Country> {
                                        // override the compare() method
                                        override fun compare(s1: Country, s2: Country): Int {
                                            return s2.count!!.compareTo(s1.count!!)
                                        }
                                    })
                                    // The backup is filled only while the activity is alive;
                                    // otherwise later searches have nothing to match against.
                                    _countries.addAll(countries!!)
                                }
                            }

                        countryRecyclerView.layoutManager = LinearLayoutManager(activity)
                        rcAdapter = CountryAdapter(context, countries)
                        countryRecyclerView.adapter = rcAdapter
                        // A new divider decoration is added each time this path runs.
                        if (context != null) {
                            val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
                            dividerItemDecoration.setDrawable(
                                    requireContext().resources.getDrawable(R.drawable.rv_divider)
                            )
                            countryRecyclerView.addItemDecoration(dividerItemDecoration)
                        }

                    }
                    catch (e: Exception)
                    {
                        // Any exception during setup still leaves the list with a layout manager
                        // and an adapter over whatever countries holds at that point.
                        countryRecyclerView.layoutManager = LinearLayoutManager(activity)
                        rcAdapter = CountryAdapter(context, countries)
                        countryRecyclerView.adapter = rcAdapter
                    }
                }
                else
                {
                    // On a rejected status or a gone activity, the failure is reported and logged.
                    // Errors raised by the reporting itself are swallowed.
                    try {
                        OtherUtilises.nonCrashException(context, Exception("some thing goes wrong #getCountryList()"), "some thing goes wrong #getCountryList()",call.request().toString())
                        Logger.w("some thing goes wrong #getCountryList()")

                    }catch (e:Exception)
                    {}
                }
            }
        })


        return root
    }

    /**
     * Reads the SIM's two-letter country code, uppercases it and looks it up in arabCountries; a
     * SIM code of "jo" becomes "JO" and returns true. If that throws, the three-letter country of
     * the configured locale is checked against the three-letter list, and any exception there
     * yields false.
     */
    open fun isArabCountry(context: Context): Boolean {
        try {

            context.applicationContext
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkCountryIso = tm.simCountryIso

            val arabCountries = arrayOf(
                "BH",
                "KW",
                "EG",
                "IQ",
                "SY",
                "LB",
                "SA",
                "QA",
                "OM",
                "AE",
                "YE",
                "JO",
                "PS",
                "DJ",
                "LY",
                "MA",
                "SD",
                "TN",
                "DZ",
                "KM",
                "MR",
                "EH",
                "PK",
                "IR",
            )

            val selectedLanguagesList = mutableListOf<String>()
            val selectedValuesList = ArrayList<Any>(arabCountries.asList())

            return selectedValuesList.contains(networkCountryIso.uppercase(Locale.getDefault()))
        } catch (e: Exception) {
            // Fall back to the ISO3 country of the configured locale
            try {
                // isO3Country throws MissingResourceException when the locale has no three-letter
                // code, which the inner catch turns into false.
                val networkCountryIso = context.resources.configuration.locale.isO3Country

                val selectedLanguagesList = mutableListOf<String>()
                selectedLanguagesList.add("BHR")
                selectedLanguagesList.add("KWT")
                selectedLanguagesList.add("EGY")
                selectedLanguagesList.add("IRQ")
                selectedLanguagesList.add("SYR")
                selectedLanguagesList.add("LBN")
                selectedLanguagesList.add("SAU")
                selectedLanguagesList.add("QAT")
                selectedLanguagesList.add("OMN")
                selectedLanguagesList.add("ARE")
                selectedLanguagesList.add("YEM")
                selectedLanguagesList.add("JOR")
                selectedLanguagesList.add("PSE")
                selectedLanguagesList.add("DJI")
                selectedLanguagesList.add("LBY")
                selectedLanguagesList.add("MAR")
                selectedLanguagesList.add("SDN")
                selectedLanguagesList.add("TUN")
                selectedLanguagesList.add("DZA")
                selectedLanguagesList.add("COM")
                selectedLanguagesList.add("MRT")
                selectedLanguagesList.add("ESH")
                selectedLanguagesList.add("PAK")
                selectedLanguagesList.add("IRN")

                return selectedLanguagesList.contains(networkCountryIso)
            } catch (e: Exception) {
                return false
            }
        }
    }
}

/*
 * Handles bottom-navigation taps in MainActivity, and also acts as a LiveData observer, a
 * SynchronizationGuard critical section and a deferred-provider handler. Each of these callbacks
 * casts the one target stored by whichever constructor built the instance. A tab tap swaps the
 * fragment shown through MainActivity and adjusts its toolbar. The favorites and tickets tabs
 * first check the signed-in Customer, and if that check fails they launch RegistrationActivity for
 * a result. Calling a callback on an instance built for a different target throws
 * ClassCastException at its cast.
 */
package co.lorlevan.skiplino.Activities.Main

import android.content.Intent
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer

import co.lorlevan.skiplino.Activities.isAccountLocked
import co.lorlevan.skiplino.Activities.isSessionExpired
import co.lorlevan.skiplino.Activities.isTokenRevoked
import co.lorlevan.skiplino.Activities.Main.Company.CompanyFragment
import co.lorlevan.skiplino.Activities.Main.Directory.DirectoryFragment
import co.lorlevan.skiplino.Activities.Main.Favorite.FavoriteFragment
import co.lorlevan.skiplino.Activities.Main.Home.HomeFragment
import co.lorlevan.skiplino.Activities.Main.Profile.ProfileFragment
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketFragment
import co.lorlevan.skiplino.Activities.Registration.RegistrationActivity
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.SingleCompanyMode

import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

// One listener class shared by several callbacks; the captured target decides which one is used.
@Suppress("WARNINGS")
class BottomNavigationListener : BottomNavigationView.OnNavigationItemSelectedListener, Observer<Any>, SynchronizationGuard.CriticalSection<Any>, Deferred.DeferredHandler<Any> {
    /**
     * Each constructor sets this once to a MainActivity, ClientHealthMetricsStore, Crashlytics
     * proxy or Function1, and each override casts it to the one type it needs.
     */
    val target: Any

    constructor(mainActivity: MainActivity) {
        target = mainActivity
    }

    constructor(store: ClientHealthMetricsStore) {
        target = store
    }

    constructor(proxy: CrashlyticsNativeComponentDeferredProxy) {
        target = proxy
    }

    /**
     * This is the form used as an observer: onChanged passes every value to this function.
     */
    constructor(function: Function1<*, *>) {
        target = function
    }


    /**
     * Returns true so the bottom bar shows the tapped item as selected. It returns false, leaving
     * the selection as it was, on a reselect, on an unknown id, or when the favorites or tickets
     * customer check fails.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val z = false
        val mainActivity = this.target as MainActivity
        val valueOf = mainActivity.bottomNavigationView?.selectedItemId
        val itemId = menuItem.itemId
        // Tapping the tab that is already selected returns early, so the current fragment is not
        // rebuilt. A null selectedItemId, meaning no bottom bar, skips this check.
        if (valueOf != null && valueOf == itemId) {
            return z
        }
        if (itemId == R.id.home) {
            // With no fixed company the home tab shows HomeFragment. When
            // SingleCompanyMode.CompanyID is set it shows CompanyFragment instead, with the same
            // home title.
            if (SingleCompanyMode.CompanyID == null) {
                mainActivity.loadFragment(HomeFragment())
                val toolbar = mainActivity.toolbar
                toolbar!!.setTitle(mainActivity.getString(R.string.bottom_navigation_home))
                mainActivity.toolbar!!.showToolbar()
            } else {
                mainActivity.loadFragment(CompanyFragment())
                val toolbar2 = mainActivity.toolbar
                toolbar2!!.setTitle(mainActivity.getString(R.string.bottom_navigation_home))
                mainActivity.toolbar!!.showToolbar()
            }
            return true
        } else if (itemId == R.id.directory) {
            mainActivity.loadFragment(
                    DirectoryFragment()
            )
            mainActivity.toolbar!!.showToolbar()
            return true
        } else if (itemId == R.id.favorite) {
            // Needs a customer with a token, a mobile or auth email, and the session checks
            // passing. Otherwise registration is opened.
            if (Customer.instance != null && (Customer.instance!!.mobile != null || Customer.instance!!.authEmail != null) && (!isSessionExpired(
                            Customer.instance
                    ) || !isAccountLocked(Customer.instance)) && Customer.instance!!.token != null && !isTokenRevoked(
                            Customer.instance
                    )
            ) {
                // Unlike the other tabs this goes on the back stack, tagged FavouriteFragment.
                // commitAllowingStateLoss still runs after state is saved, but the change can be
                // lost on restore.
                mainActivity.supportFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .replace(R.id.layout, FavoriteFragment(), "FavouriteFragment")
                        .addToBackStack(null)
                        .commitAllowingStateLoss()
                mainActivity.toolbar!!.showToolbar()
                return true
            }
            // Reached when the customer check fails: registration opens without starting a new
            // main screen. Request code 57 tells this launch apart from the tickets one, which
            // uses 56. The method then returns false, so the tab is not selected.
            val intent = Intent(mainActivity, RegistrationActivity::class.java)
            intent.putExtra("StartMainScreen", false)
            intent.putExtra("Source", "favorites")
            mainActivity.startActivityForResult(intent, 57)
        } else if (itemId == R.id.tickets) {
            // Every part of this check must hold, as for favorites. The middle part fails only
            // when the session is expired and the account is locked at the same time. A null
            // Customer.instance stops the chain before any !! dereference.
            if (Customer.instance != null && (Customer.instance!!.mobile != null || Customer.instance!!.authEmail != null) && (!isSessionExpired(
                            Customer.instance
                    ) || !isAccountLocked(Customer.instance)) && Customer.instance!!.token != null && !isTokenRevoked(
                            Customer.instance
                    )
            ) {
                // Tickets, unlike favorites, is shown through loadFragment like the other tabs, so
                // it is not put on the back stack here.
                mainActivity.loadFragment(
                        TicketFragment()
                )
                mainActivity.toolbar!!.showToolbar()
                return true
            }
            val intent2 = Intent(mainActivity, RegistrationActivity::class.java)
            intent2.putExtra("StartMainScreen", false)
            intent2.putExtra("Source", "favorites")
            mainActivity.startActivityForResult(intent2, 56)
        } else if (itemId == R.id.profile) {
            mainActivity.loadFragment(
                    ProfileFragment()
            )
            // The !! throws NullPointerException if the activity has no toolbar yet; the other
            // tabs dereference it the same way.
            val toolbar = mainActivity.toolbar!!
            // Profile hides the toolbar instead of showing it.
            if (toolbar.toolbar.visibility != View.GONE) {
                toolbar.toolbar.visibility = View.GONE
            }
            return true
        }
        return false
    }

    /**
     * Works only on instances built from a Function1: the value is passed straight to it, and any
     * other target makes the cast throw ClassCastException.
     */
    override fun onChanged(o: Any) {
        (target as Function1<Any, Any?>).invoke(o)
    }

    /**
     * SynchronizationGuard runs this as its critical section. It works only for the
     * ClientHealthMetricsStore constructor and returns whatever loadClientMetrics yields.
     */
    override fun execute(): Any {
        return (target as ClientHealthMetricsStore).loadClientMetrics()
    }

    override fun handle(provider: Provider<Any>) {
        // The proxy's own handler is private to Crashlytics, which registers it itself when the
        // proxy is built; no public call hands it a provider.
        this.target as CrashlyticsNativeComponentDeferredProxy
    }
}

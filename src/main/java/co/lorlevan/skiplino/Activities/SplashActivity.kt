package co.lorlevan.skiplino.Activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.OnBoarding.OnBoardingActivity
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.Theme
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.SingleCompanyMode

import io.branch.referral.Branch

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Launcher. Restores the stored customer and configuration (CustomerJsonCollector), checks the app
 * version, refreshes a signed-in customer's profile (CustomerCallback), then opens onboarding on
 * the first launch, the ticket a widget was tapped on, or the main screen.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // A new stored user (for instance after CustomerCallback drops a rejected one) restarts
        // the chain with that value.
        lifecycleScope.launch {
            DataStoreHelper.getDataStore().getUser(this@SplashActivity).distinctUntilChanged()
                .collectLatest(CustomerJsonCollector(this@SplashActivity)::emit)
        }
    }

    /**
     * A shared branch link (Branch.io, made by BranchActivity's share with d_branchId): the main
     * screen opens that branch (Constants.SharedBranchID).
     */
    override fun onStart() {
        super.onStart()
        Branch.sessionBuilder(this).withCallback(Branch.BranchReferralInitListener { referringParams, error ->
            val branchId = referringParams?.optString("d_branchId")
            if (error == null && !branchId.isNullOrEmpty()) Constants.SharedBranchID = branchId
        }).withData(intent?.data).init()
    }

    /**
     * Compares this build's version name with apps.Skiplino.android of the remote config: below
     * requiredVersion the app can only be updated; below currentVersion an update is offered.
     */
    fun checkVersion() {
        if (isFinishing) return
        val android = Constants.appVersion?.apps?.skiplino?.android
        val installed = packageManager.getPackageInfo(packageName, 0).versionName ?: "0"
        val dialogs = Dialogs(this)
        if (android?.requiredVersion != null && compareVersions(installed, android.requiredVersion!!) < 0) {
            dialogs.ErrorDialog(getString(R.string.update_required_title), getString(R.string.update_required_msg)) {
                openStore()
            }
        } else if (android?.currentVersion != null && compareVersions(installed, android.currentVersion!!) < 0) {
            dialogs.CustomDialogWith2Btn(getString(R.string.update_available_title), getString(R.string.update_available_msg), {
                dialogs.dismissDialog()
                loadCustomer()
            }, getString(R.string.update_later), {
                dialogs.dismissDialog()
                openStore()
            }, getString(R.string.update_now))
        } else {
            loadCustomer()
        }
    }

    private fun loadCustomer() {
        if (Customer.isValidCustomer()) {
            @Suppress("UNCHECKED_CAST")
            (ApiService.getInstance().getCustomerProfile() as Call<Any?>).enqueue(CustomerCallback(this))
        } else if (SingleCompanyMode.CompanyID != null) {
            getCompanyTheme()
        } else {
            intentToHome()
        }
    }

    /**
     * Single-company mode: loads the company's colours, then goes on whatever the answer.
     */
    fun getCompanyTheme() {
        if (isFinishing) return
        ApiService.getInstance().getCompanyMobileTheme(SingleCompanyMode.CompanyID).enqueue(object : Callback<RestResponse<Theme>> {
            override fun onResponse(call: Call<RestResponse<Theme>>, response: Response<RestResponse<Theme>>) {
                if (response.isSuccessful && response.body()?.statusCode == 200) {
                    SingleCompanyMode.theme = response.body()?.data
                }
                intentToHome()
            }

            override fun onFailure(call: Call<RestResponse<Theme>>, t: Throwable) {
                intentToHome()
            }
        })
    }

    fun intentToHome() {
        if (isFinishing) return
        val next = if (AppConfiguration.instance.isFirstTimeLaunch) {
            Intent(this, OnBoardingActivity::class.java)
        } else if (intent.getStringExtra("Ticket") != null) {
            // A ticket tapped on a home-screen widget ("Ticket", "Ticket_position")
            Intent(this, TicketActivity::class.java).putExtras(intent)
        } else {
            Intent(this, MainActivity::class.java)
        }
        startActivity(next)
        finish()
    }

    private fun openStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}

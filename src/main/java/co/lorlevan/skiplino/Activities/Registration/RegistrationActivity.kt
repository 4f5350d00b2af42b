package co.lorlevan.skiplino.Activities.Registration

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import co.lorlevan.skiplino.Activities.Main.Home.HomeClickListener
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketFragmentClickListener
import co.lorlevan.skiplino.Activities.VirtualCall.LogoutDismissCloseClickListener
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.FindCustomer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.VerificationConfig
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.databinding.ActivityRegistrationBinding

import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Response

/**
 * Sign in or register by mobile number or e-mail. The server sends a one-time code, which
 * VerificationActivity checks. Extra "StartMainScreen": after sign-in, open the main screen afresh
 * instead of returning RESULT_OK.
 */
class RegistrationActivity : AppCompatActivity() {

    lateinit var binding: ActivityRegistrationBinding
    lateinit var recaptchaClient: RecaptchaClient

    /** "mobile" or "email": the input the form shows and the request uses. */
    var method: String = "mobile"
    var branchID: String? = null
    var CountryCode: String? = null
    var verificationConfig: VerificationConfig.Config? = null

    /** Set when the chosen method is not one the configuration offers: only an existing account may use it. */
    var findCustomerRequired = false

    /** Set when the verification screen asked to verify with the other contact instead. */
    var verifyOtherMethod = false
    var verifyOtherType: String = "email"
    var onBackGoToOtherMethod = false

    private var startMainScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        startMainScreen = intent.getBooleanExtra("StartMainScreen", false)
        branchID = intent.getStringExtra("BranchID")

        binding.edCountryPicker.registerCarrierNumberEditText(binding.edMobile)
        LocationService.userLocation.countryCode?.let { binding.edCountryPicker.setCountryForNameCode(it) }
        CountryCode = binding.edCountryPicker.selectedCountryNameCode
        binding.edCountryPicker.setOnCountryChangeListener {
            CountryCode = binding.edCountryPicker.selectedCountryNameCode
        }

        binding.btnNextStep.setOnClickListener(TicketFragmentClickListener(this))
        binding.btnClose.setOnClickListener(LogoutDismissCloseClickListener(this))
        binding.btnLater.setOnClickListener(HomeClickListener(this))
        binding.useInstead.setOnClickListener {
            method = otherMethod(method)
            findCustomerRequired = !isOffered(method)
            registrationUI()
        }

        CoroutineScope(Dispatchers.Main).launch {
            Recaptcha.getClient(application, "YOUR_RECAPTCHA_SITE_KEY")
                .onSuccess { client -> recaptchaClient = client }
                .onFailure { exception -> Log.e("RECAPTCHA", exception.toString()) }
        }

        loadingUI()
        loadVerificationConfig()
    }

    /**
     * The company's configuration wins over the country's, which wins over the default. Without
     * an answer the form offers the mobile number.
     */
    private fun loadVerificationConfig() {
        ApiService.getInstance().getVerificationConfig()
            .enqueue(object : AuthCallBack<RestResponse<VerificationConfig>>() {
                override fun onResponse(response: Response<RestResponse<VerificationConfig>>, call: Call<RestResponse<VerificationConfig>>) {
                    if (isFinishing || isDestroyed) return
                    if (checkStatusCode(200) && body?.data != null) {
                        val config = body!!.data!!
                        verificationConfig = config.company
                            ?: config.country?.get(CountryCode)
                            ?: config.getDefault()
                        val primary = verificationConfig?.let { VerificationConfig.getConfigDefault(it) }
                        method = if (primary == "email") "email" else "mobile"
                    }
                    registrationUI()
                }

                override fun onFailure(t: Throwable, call: Call<RestResponse<VerificationConfig>>) {
                    if (isFinishing || isDestroyed) return
                    registrationUI()
                }
            })
    }

    private fun otherMethod(type: String) = if (type == "email") "mobile" else "email"

    private fun isOffered(type: String): Boolean {
        val config = verificationConfig ?: return true
        return if (type == "email") config.isEmail else config.isMobile
    }

    fun loadingUI() {
        binding.mainLayout.visibility = View.GONE
        binding.loading.visibility = View.VISIBLE
    }

    fun registrationUI() {
        binding.loading.visibility = View.GONE
        binding.mainLayout.visibility = View.VISIBLE
        binding.btnNextStep.isEnabled = true
        binding.btnNextStep.isClickable = true
        if (method == "email") {
            binding.llEmail.visibility = View.VISIBLE
            binding.llPhone.visibility = View.GONE
            binding.useInstead.text = getString(R.string.use_mobile_instead)
        } else {
            binding.llPhone.visibility = View.VISIBLE
            binding.llEmail.visibility = View.GONE
            binding.useInstead.text = getString(R.string.use_email_instead)
        }
        // While verifying the other contact the form stays on it.
        binding.useInstead.visibility = if (verifyOtherMethod) View.GONE else View.VISIBLE
    }

    /**
     * Called from the request callbacks, which run on Dispatchers.IO, so the screen is started from
     * the main thread.
     */
    fun loadVerification(type: String, config: VerificationConfig.Config?) {
        runOnUiThread { startVerification(type, config, false) }
    }

    /**
     * For an account found by its contact: the verification screen asks the server to send the
     * code through that contact (customers/update-verify-method) instead of registering it. method
     * is the form's method when the lookup was made; the contact type alone decides the channel.
     */
    fun loadVerificationWithRequestChange(type: String, config: VerificationConfig.Config?, method: String) {
        Customer.instance = Customer()
        if (type == "email") {
            Customer.instance!!.authEmail = binding.edEmail.text.toString()
        } else {
            Customer.instance!!.mobile = binding.edCountryPicker.fullNumberWithPlus
        }
        runOnUiThread { startVerification(type, config, true) }
    }

    private fun startVerification(type: String, config: VerificationConfig.Config?, requestChange: Boolean) {
        val methods = if (type == "email") config?.methods?.email else config?.methods?.mobile
        val intent = Intent(this, VerificationActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("requestChange", requestChange)
        intent.putExtra("otherMethod", verifyOtherMethod)
        if (methods != null) intent.putStringArrayListExtra("methods", ArrayList(methods))
        startActivityForResult(intent, VERIFICATION_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != VERIFICATION_REQUEST) return
        when (resultCode) {
            RESULT_OK -> {
                if (startMainScreen) {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    startActivity(intent)
                } else {
                    setResult(RESULT_OK)
                }
                finish()
                return
            }
            RESULT_FIRST_USER -> {
                // "Change method" verifies the other contact; "change back" returns to the first.
                verifyOtherMethod = !verifyOtherMethod
                verifyOtherType = otherMethod(method)
                method = verifyOtherType
            }
            else -> if (onBackGoToOtherMethod) {
                onBackGoToOtherMethod = false
                method = otherMethod(method)
                findCustomerRequired = !isOffered(method)
            }
        }
        registrationUI()
    }

    fun findCustomerByEmail() {
        ApiService.getInstance().findCustomerByEmail(binding.edEmail.text.toString())
            .enqueue(FindCustomerByEmailCallback(this))
    }

    /**
     * An existing account with a verified number goes on to verification; any other answer
     * restores the form with a message.
     */
    fun findCustomerByPhone() {
        ApiService.getInstance().findCustomerByMobile(binding.edCountryPicker.fullNumberWithPlus)
            .enqueue(object : AuthCallBack<RestResponse<FindCustomer>>() {
                override fun onResponse(response: Response<RestResponse<FindCustomer>>, call: Call<RestResponse<FindCustomer>>) {
                    if (isFinishing || isDestroyed) return
                    binding.btnNextStep.isEnabled = true
                    binding.btnNextStep.isClickable = true
                    val findCustomer = body?.data
                    if (checkStatusCode(200) && findCustomer != null && findCustomer.isExists && findCustomer.isPhoneVerified) {
                        loadVerificationWithRequestChange("mobile", verificationConfig, method)
                        onBackGoToOtherMethod = true
                    } else {
                        registrationUI()
                        Dialogs(this@RegistrationActivity).ErrorDialog(
                            getString(R.string.sorry),
                            getString(R.string.no_registered_mobile),
                            false
                        )
                    }
                }

                override fun onFailure(t: Throwable, call: Call<RestResponse<FindCustomer>>) {
                    if (isFinishing || isDestroyed) return
                    registrationUI()
                    OtherUtilises.nonCrashException(
                        this@RegistrationActivity,
                        Exception("No network available, please check your WiFi or Data connection"),
                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                        call.request().toString()
                    )
                    Dialogs(this@RegistrationActivity).ErrorDialog(
                        getString(R.string.sorry),
                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                        false
                    )
                }
            })
    }

    /** The other contact of the same customer gets a code the same way as a sign-in. */
    fun isValidEmailToPierWithCustomer() {
        CoroutineScope(Dispatchers.Main).launch { executeLoginAction() }
    }

    fun isValidPhoneToPierWithCustomer() {
        CoroutineScope(Dispatchers.Main).launch { executeLoginAction() }
    }

    /** Without a screen below (e.g. reached from onboarding) the main screen opens. */
    fun close() {
        if (isTaskRoot) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    companion object {
        const val VERIFICATION_REQUEST = 300
    }
}

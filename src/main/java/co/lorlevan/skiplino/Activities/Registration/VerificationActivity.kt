/*
 * Drives the code-entry step of registration: it shows where the code went, accepts the typed
 * code, and offers resend, call and chat channels behind countdown timers. onCreate reads the
 * contact type and delivery provider from the intent and the Customer singleton, starts loading
 * the reCAPTCHA client through init, then calls verify, which either only starts timers or asks
 * the server to send a fresh code. Each server request first waits on recaptchaInit and fetches a
 * LOGIN token, so initializeRecaptchaClient has to be launched before any request. When the pin
 * field holds exactly CODE_LENGTH characters the screen switches to loading and signInWithMobile
 * is launched, while registerToken stores the customer, enqueues push registration and returns
 * RESULT_OK.
 */
package co.lorlevan.skiplino.Activities.Registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import co.lorlevan.skiplino.Activities.VirtualCall.TermsSkipCallMeClickListener
import co.lorlevan.skiplino.Activities.VirtualCall.PrivacyNextChatClickListener
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoApi
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.databinding.ActivityVerificationBinding
import co.lorlevan.skiplino.notification.FcmRegistrationJobIntentService

import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This is the view that contains the code verification fields.
 */
class VerificationActivity : Activity() {

    /**
     * Set only when initializeRecaptchaClient succeeds, so readers must check
     * ::recaptchaClient.isInitialized first; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recaptchaClient: RecaptchaClient
    /** initializeRecaptchaClient's run, which executeRecaptchaLogin waits for. */
    private var recaptchaInit: Job? = null
    /**
     * Assigned first thing in onCreate; every view access in the class goes through it or through
     * findViewById on the layout it inflates.
     */
    lateinit var binding: ActivityVerificationBinding

    /** False once the customer asked for another code (resend, call me, chat with us). */
    var isFirstLogin = true

    /**
     * Channel the server delivers the code through: "email", the customer's stored method, the
     * first configured method, "sms" as a last fallback, or "call"/"whatsapp" once those buttons
     * are pressed. It is what updateVerifyMethod receives and what a phone sign-in uses.
     */
    private var verificationProvider: String? = null
    /**
     * Which contact is being verified, "mobile" or "email"; when it is "email" it overrides
     * verificationProvider for both sign-in and resend.
     */
    private var verificationMethod: String? = null

    /**
     * Kept so disableTimer can cancel them before new ones start and when the screen goes away;
     * otherwise old timers would keep ticking and reveal the buttons early.
     */
    private var resendTimer: CountDownTimer? = null
    private var callMeTimer: CountDownTimer? = null
    private var chatTimer: CountDownTimer? = null

    /**
     * Extras from RegistrationActivity: "type" ("mobile" or "email": the contact the code went to),
     * "methods" (the channels the configuration offers),
     * "requestChange" (the code still has to be asked for) and "otherMethod" (verifying the
     * customer's other contact).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        verificationMethod = intent.getStringExtra("type") ?: "mobile"
        val methods = intent.getStringArrayListExtra("methods")
        // Example: type "mobile", Customer.instance.verificationMethod null and methods
        // ["whatsapp", "call"] gives "whatsapp"; with methods also null it gives "sms".
        verificationProvider = if (verificationMethod == "email") "email"
            else Customer.instance?.verificationMethod ?: methods?.firstOrNull() ?: "sms"

        val address = if (verificationMethod == "email") Customer.instance?.authEmail else Customer.instance?.mobile
        // A missing customer or contact yields an empty string, so the formatted text is still
        // shown rather than failing.
        binding.txSmsLocation.text = getString(R.string.code_sent_to, address ?: "")

        // When verifying the other contact, the change link is swapped for a back link. Both
        // return RESULT_FIRST_USER, which the caller can tell apart from RESULT_OK on success and
        // from the default RESULT_CANCELED left by the close button.
        if (intent.getBooleanExtra("otherMethod", false)) {
            binding.changeMethod.visibility = View.GONE
            binding.changeBack.visibility = View.VISIBLE
        }
        binding.btnClose.setOnClickListener { finish() }
        binding.changeMethod.setOnClickListener { setResult(RESULT_FIRST_USER); finish() }
        binding.changeBack.setOnClickListener { setResult(RESULT_FIRST_USER); finish() }
        // Clearing isFirstLogin makes verify request a new code instead of only restarting the
        // timers.
        binding.btnResendCode.setOnClickListener {
            isFirstLogin = false
            verify()
        }
        // The provider stays "call" after this, so later resends and sign-ins go through the call
        // channel too.
        binding.btnCallMe.setOnClickListener {
            verificationProvider = "call"
            TermsSkipCallMeClickListener(this).onClick(it)
        }
        binding.btnChat.setOnClickListener {
            verificationProvider = "whatsapp"
            PrivacyNextChatClickListener(this).onClick(it)
        }
        // Calls and chat deliver codes to a phone only, and only where the configuration offers them.
        if (verificationMethod == "email" || methods == null || !methods.contains("call")) {
            binding.callMe.visibility = View.GONE
        }
        if (verificationMethod == "email" || methods == null || !methods.contains("whatsapp")) {
            binding.chatWithUs.visibility = View.GONE
        }

        // Runs on every edit; only a length of exactly 4 submits, so each time the text returns to
        // 4 characters another sign-in is launched.
        binding.edPinCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == CODE_LENGTH) {
                    val code = s.toString()
                    loadingUI()
                    // Email codes are always checked with "email", whatever provider a call or
                    // chat button may have set.
                    val method = if (verificationMethod == "email") "email" else verificationProvider
                    CoroutineScope(Dispatchers.Main).launch { signInWithMobile(method, code) }
                }
            }
        })

        // init must come before verify so that recaptchaInit already exists when verify's request
        // waits on it; otherwise the join returns at once, the client is still unset and the
        // failure dialog appears.
        init()
        // The code has not been sent yet, so the first verify has to ask the server for it.
        if (intent.getBooleanExtra("requestChange", false)) {
            isFirstLogin = false
        }
        verify()
    }

    /**
     * The first time the code is already on its way, so only the timers start. Later calls ask the
     * server to send a new code through verificationProvider.
     */
    fun verify() {
        // Once isFirstLogin is false it is never set back to true, so every later call sends a
        // request.
        if (isFirstLogin) {
            loadConfirmNumberUI()
        } else {
            loadingUI()
            // Only one contact is passed, the one being verified; the provider comes from the
            // verificationProvider field.
            if (verificationMethod == "email") {
                executeRecaptchaUpdateVerificationMethod(Customer.instance?.authEmail, null, null)
            } else {
                executeRecaptchaUpdateVerificationMethod(null, Customer.instance?.mobile, null)
            }
        }
        // Timers restart in both branches, before any server answer arrives.
        startTimers()
    }

    /**
     * The resend button appears after 30 s and the call and chat buttons after 60 s. Call and chat
     * are gated on the containers' enabled state, not on the visibility set in onCreate.
     */
    private fun startTimers() {
        // Cancelling first stops repeated resends from stacking several timers on the same views.
        disableTimer()
        binding.btnResendCode.visibility = View.GONE
        resendTimer = RemainingTimer1(30_000, binding.resendCodeTimer, binding.btnResendCode).start()
        if (binding.callMe.isEnabled) {
            binding.btnCallMe.visibility = View.GONE
            callMeTimer = CallMeCountdownTimer(60_000, binding.callMeTimer, this, binding.btnCallMe).start()
        }
        if (binding.btnChat.isEnabled) {
            binding.btnChat.visibility = View.GONE
            chatTimer = ChatWithUsCountdownTimer(60_000, binding.chatWithUsTimer, this, binding.btnChat).start()
        }
    }

    /**
     * Safe-call on each timer, so timers that were never started are skipped.
     */
    fun disableTimer() {
        resendTimer?.cancel()
        callMeTimer?.cancel()
        chatTimer?.cancel()
    }

    /**
     * After a successful verification: the customer is stored, the device is registered for pushes
     * (notifications/install) and the result goes back to RegistrationActivity.
     */
    fun registerToken() {
        disableTimer()
        // The coroutine runs on the main thread in a scope not tied to the activity; the result is
        // set and finish is called only after the customer has been stored.
        CoroutineScope(Dispatchers.Main).launch {
            DataStoreHelper.getDataStore().storeUser(this@VerificationActivity)
            FcmRegistrationJobIntentService.enqueueWork(
                this@VerificationActivity,
                Intent(this@VerificationActivity, FcmRegistrationJobIntentService::class.java)
            )
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Hides the code form and shows the spinner; loadConfirmNumberUI reverses this when a request
     * ends.
     */
    private fun loadingUI() {
        binding.root.findViewById<View>(R.id.vc_confirmationSMS_layout).visibility = View.GONE
        binding.loading.visibility = View.VISIBLE
    }

    /**
     * Timers are cancelled so no tick touches views after the activity is destroyed.
     */
    override fun onDestroy() {
        disableTimer()
        super.onDestroy()
    }


    /**
     * Turns an emitted JSON string into a fresh Customer singleton when it carries a token; mobile
     * and email fields are each copied only if present. A null value just calls init, and a value
     * without a token changes nothing.
     */
    private inner class OnCreateCollector : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            value?.let {
                // The value is cast to String, so any other type throws here; malformed JSON
                // throws JSONException.
                val response = JSONObject(value as String)
                if (response.has("token")) {
                    //set user info
                    Customer.instance = Customer()
                    Customer.instance?.token = response.getString("token")
                    Customer.instance?.id = response.getString("id")
                    if (response.has("mobile")) {
                        Customer.instance?.mobile = response.getString("mobile")
                        Customer.instance?.isVerified = response.getBoolean("isVerified")
                    }
                    if (response.has("authEmail")) {
                        Customer.instance?.authEmail = response.getString("authEmail")
                        Customer.instance?.isEmailVerified =
                            response.getBoolean("isEmailVerified")
                    }
                    init()
                }
            } ?: init()
        }
    }

    /**
     * Each call launches a new load and replaces recaptchaInit with the new job.
     */
    private fun init() {
        initializeRecaptchaClient()
    }

    private fun verifyByFirebase() {
    }

    /**
     * Asks the server to send a new code to the given contact through verificationProvider, behind
     * a reCAPTCHA LOGIN token. Every outcome ends by bringing the form back, with a dialog for
     * network errors, 429, 409 and exceptions.
     */
    private fun executeRecaptchaUpdateVerificationMethod(
        address: String?,
        mobile: String?,
        _verificationProvider: String?
    ) {
        // Runs on the main thread so the Retrofit callbacks can update views directly.
        CoroutineScope(Dispatchers.Main).launch {
            executeRecaptchaLogin().onSuccess { token ->
                verificationMethod?.let {
                    val call = ApiService.getInstance()
                        .updateVerifyMethod(token, address, mobile, verificationProvider)
                    call?.enqueue(object : AuthCallBack<RestResponse<Customer>>() {
                        override fun onFailure(e: Throwable?, call: Call<RestResponse<Customer>>?) {
                            // The activity may be closing by the time the callback arrives;
                            // touching its views or showing dialogs then is skipped.
                            if (!isFinishing && !isDestroyed) {
                                loadConfirmNumberUI()
                                OtherUtilises.nonCrashException(
                                    this@VerificationActivity,
                                    Exception("No network available, please check your WiFi or Data connection"),
                                    getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                    call?.request().toString()
                                )
                                Dialogs(this@VerificationActivity).ErrorDialog(
                                    getString(R.string.sorry),
                                    getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                    false
                                )
                            }
                        }

                        override fun onResponse(
                            response: Response<RestResponse<Customer>>?,
                            call: Call<RestResponse<Customer>>?
                        ) {
                            if (!isFinishing && !isDestroyed) {
                                loadConfirmNumberUI()
                                try {
                                    // On 200 or 201 the server's customer replaces the singleton;
                                    // an empty body makes body!! throw, which lands in the catch
                                    // below. Other status codes only bring the form back, without
                                    // a dialog.
                                    if (checkStatusCode(200) || checkStatusCode(201)) {
                                        Customer.instance = body!!.data
                                        if (_verificationProvider != null) {
                                            verifyByFirebase()
                                        }
                                        Analytics.createDataMap()
                                        Analytics.data.put("method", verificationMethod)
                                        Analytics.sendEvent(
                                            this@VerificationActivity,
                                            "update_verify_method",
                                            ""
                                        )
                                    } else if (checkStatusCode(429)) {
                                        // The server message is the name of a string resource
                                        val message = resources.getString(
                                            resources.getIdentifier(body?.message, "string", packageName)
                                        )
                                        // If no string resource has that name, getIdentifier
                                        // returns 0, getString throws, and the catch shows the
                                        // generic error instead.
                                        Dialogs(this@VerificationActivity).ErrorDialog(
                                            getString(R.string.sorry),
                                            message,
                                            true
                                        )
                                    } else if (checkStatusCode(409)) {
                                        // The server's message is shown as sent, without a
                                        // resource lookup.
                                        Dialogs(this@VerificationActivity).ErrorDialog(
                                            getString(R.string.sorry),
                                            body?.message,
                                            true
                                        )
                                    }
                                } catch (e: Exception) {
                                    // Checked again because the failing step may have run after
                                    // the activity started finishing.
                                    if (!isFinishing && !isDestroyed) {
                                        Dialogs(this@VerificationActivity).ErrorDialog(
                                            getString(R.string.sorry),
                                            getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                            false
                                        )
                                        OtherUtilises.nonCrashException(
                                            this@VerificationActivity,
                                            Exception("Unknown error occurred while processing your request"),
                                            getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                            call?.request().toString()
                                        )
                                    }
                                }
                            }
                        }
                    })
                }
            }.onFailure { exception ->
                Log.e("RECAPTCHA login execute", exception.toString())
                // A missing token sends no request; the form returns with a dialog.
                showRecaptchaFailure()
            }
        }
    }

    /**
     * A LOGIN token, once initializeRecaptchaClient has run; a failure when the client could not
     * be loaded.
     */
    suspend fun executeRecaptchaLogin(): Result<String> {
        // Waits for the client load to finish; with no job yet, join is skipped and the check
        // below decides.
        recaptchaInit?.join()
        // The Result from execute is passed through unchanged, so callers see both token and
        // failure through onSuccess and onFailure.
        return if (::recaptchaClient.isInitialized) recaptchaClient.execute(RecaptchaAction.LOGIN)
        else Result.failure(IllegalStateException("reCAPTCHA client not loaded"))
    }

    /** Without a reCAPTCHA token no request goes out: the form comes back and the user is told. */
    fun showRecaptchaFailure() {
        if (!isFinishing && !isDestroyed) {
            loadConfirmNumberUI()
            Dialogs(this).ErrorDialog(
                getString(R.string.sorry),
                getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                false
            )
        }
    }

    private fun initializeRecaptchaClient() {
        // getClient is a suspending call returning a Result; the job is kept so
        // executeRecaptchaLogin can wait for it.
        recaptchaInit = CoroutineScope(Dispatchers.Main).launch {
            // On failure recaptchaClient stays unset: the error is logged and executeRecaptchaLogin
            // fails.
            Recaptcha.getClient(application, "YOUR_RECAPTCHA_SITE_KEY")
                .onSuccess { client -> recaptchaClient = client }
                .onFailure { exception ->
                    Log.e("RECAPTCHA", exception.toString())
                }
        }
    }

    /**
     * Looks up the views on each call; shows the form and hides the loading layout.
     */
    fun loadConfirmNumberUI() {

        val layout: View = findViewById(R.id.vc_confirmationSMS_layout)
        val loadingLayout: View = findViewById(R.id.vc_login_loading)
        layout.visibility = View.VISIBLE
        loadingLayout.visibility = View.GONE
    }

    /**
     * Shows the remaining time once a second and reveals the button when time runs out or the
     * formatted duration is blank.
     */
    private inner class RemainingTimer1(
        private val remainTime: Long,
        private val timerText: TextView,
        private val button: Button?
    ) : CountDownTimer(remainTime, 1000) {
        override fun onFinish() {
            timerText.visibility = View.GONE
            button!!.visibility = View.VISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {
            timerText.visibility = View.VISIBLE
            // Elapsed time is remainTime minus millisUntilFinished. Example: remainTime 30 000 and
            // millisUntilFinished 12 000 give dates at 18 000 ms and 30 000 ms, which are 12 s
            // apart, the time still left.
            val duration = DateUtils.getTimeDuration(
                Date(remainTime - millisUntilFinished),
                Date(remainTime),
                ":",
                resources.getStringArray(R.array.time_units)
            )
            // Trims spaces and control characters; a blank duration ends the wait early and shows
            // the button.
            val st = duration.trim { it <= ' ' }
            if (st.isNotEmpty()) {
                // The "%s" pattern copies the duration as it is, untrimmed.
                val time = String.format(Locale.getDefault(), "%s", duration)
                timerText.text = time
            } else {
                timerText.visibility = View.GONE
                button!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same behavior as RemainingTimer1: a per-second countdown text that gives way to the button.
     */
    private inner class RemainingTimer2(
        private val remainTime: Long,
        private val timerText: TextView,
        private val button: Button?
    ) : CountDownTimer(remainTime, 1000) {
        override fun onFinish() {
            timerText.visibility = View.GONE
            button!!.visibility = View.VISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {
            timerText.visibility = View.VISIBLE
            val duration = DateUtils.getTimeDuration(
                Date(remainTime - millisUntilFinished),
                Date(remainTime),
                ":",
                resources.getStringArray(R.array.time_units)
            )
            val st = duration.trim { it <= ' ' }
            if (st.isNotEmpty()) {
                val time = String.format(Locale.getDefault(), "%s", duration)
                timerText.text = time
            } else {
                timerText.visibility = View.GONE
                button!!.visibility = View.VISIBLE
            }
        }
    }


    companion object {
        /**
         * The pin field submits as soon as it holds exactly this many characters.
         */
        private const val CODE_LENGTH = 4
    }

    /**
     * Both handlers have empty bodies, so any call given this callback has its outcome discarded.
     */
    private class RegisterTokenCallback : Callback<RestResponse<JSONObject>> {
        override fun onResponse(
            call: Call<RestResponse<JSONObject>>,
            response: Response<RestResponse<JSONObject>>
        ) {

        }

        override fun onFailure(call: Call<RestResponse<JSONObject>>, t: Throwable) {

        }

    }

}

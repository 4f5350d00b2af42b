/*
 * Does its work on JobIntentService's worker thread, so the blocking token wait and the
 * synchronous execute() are allowed. It gets a push token, gathers device details and the
 * customer's identity, and sends one install request. On success it saves the token. On failure it
 * sends an analytics event instead. The same fixed JOB_ID is used for every queued job.
 */
package co.lorlevan.skiplino.notification

import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.core.app.JobIntentService

import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.CodeHelper.utils.DeviceUtils
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.logger.Logger

import java.util.UUID

/**
 * Registers this device and the signed-in customer for pushes (notifications/install), as
 * FCMMessageHandler.onNewToken does when the token changes. Queued after sign-in and at start.
 */
class FcmRegistrationJobIntentService : JobIntentService() {

    /**
     * Tasks.await blocks until the token arrives. Any failure turns into null through runCatching.
     * The job stops only when no token is stored either.
     */
    override fun onHandleWork(intent: Intent) {
        // Without Google Play services no token can be had; the stored one is used if there is one.
        val token: String = runCatching { Tasks.await(FirebaseMessaging.getInstance().token) }
            .getOrNull() ?: AppConfiguration.instance.fcmToken ?: run {
            Logger.t("FcmRegistration").w("No push token to register.")
            return
        }

        val deviceInfo = HashMap<String, String>()
        deviceInfo["deviceInfo[model]"] = DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_HARDWARE_MODEL)
        deviceInfo["deviceInfo[manufacture]"] = DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_MANUFACTURE)
        deviceInfo["deviceInfo[systemName]"] = DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_SYSTEM_NAME)
        deviceInfo["deviceInfo[systemVersion]"] = DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_VERSION)
        deviceInfo["deviceInfo[screenResolution]"] = DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_RESOLUTION)
        // If ANDROID_ID can't be read, a new random UUID is used each run, so that device reports
        // a different id each time.
        deviceInfo["deviceInfo[deviceId]"] = runCatching {
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull() ?: UUID.randomUUID().toString()

        val body = HashMap<String, String>()
        var deviceToken = token
        // Handles a token change. Example: stored A and live B send A as the device token and B as
        // newDeviceToken. A first run, with nothing stored, just sends B.
        if (AppConfiguration.instance.fcmToken != null && token != AppConfiguration.instance.fcmToken) {
            body["newDeviceToken"] = token
            deviceToken = AppConfiguration.instance.fcmToken!!
        }
        val customer = Customer.instance
        // Identity is added only for a valid customer with an id. Mobile is used before email, and
        // only one of the two is sent.
        if (Customer.isValidCustomer() && customer?.id != null) {
            if (customer.mobile != null) {
                body["mobile"] = customer.mobile!!
            } else if (customer.authEmail != null) {
                body["email"] = customer.authEmail!!
            }
            body["customerId"] = customer.id!!
        }

        val response = runCatching {
            ApiService.getInstance().deviceInstallation(
                DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_SYSTEM_NAME),
                DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_LOCALE),
                DeviceUtils.getDeviceInfo(this, DeviceUtils.DEVICE_TIME_ZONE),
                "co.lorlevan.skiplino",
                getString(R.string.app_name),
                "3.3.6",
                "30030006",
                deviceToken,
                deviceInfo,
                body
            ).execute()
        }.getOrNull()
        // Success needs the HTTP call to succeed and the body's own statusCode to be 200. A
        // network error makes response null and counts as a failure.
        if (response != null && response.isSuccessful && response.body()?.statusCode == 200) {
            // The new token is saved only after success. After a failure the old token stays
            // stored, so the next run tries the change again.
            AppConfiguration.instance.fcmToken = token
            AppConfiguration.store(this)
            Logger.t("FcmRegistration").i("Device registered.")
        } else {
            Analytics.createDataMap()
            Analytics.sendEvent(applicationContext, "invalidate_token", "")
            Logger.t("FcmRegistration").w("The device could not be registered.")
        }
    }

    companion object {
        private const val JOB_ID = 1001

        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            // JobIntentService needs the same job id every time for this class.
            enqueueWork(context, FcmRegistrationJobIntentService::class.java, JOB_ID, intent)
        }
    }
}

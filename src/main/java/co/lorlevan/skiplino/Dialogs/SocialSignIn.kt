/*
 * Shows a "complete your profile" dialog, but only when Google Play services are available,
 * offering Google sign-in or manual editing. The Google button starts the sign-in activity with
 * request code 200. The hosting activity must pass that result to OnResultFromGoogle, which copies
 * name and email into the cached Customer and sends them through updateCustomerProfile. It also
 * has Glide fetch the account photo as a file into simpleTarget, which uploads it as the profile
 * image. Without Play services no lateinit field is set, so neither public method may be called.
 */
package co.lorlevan.skiplino.Dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.webkit.MimeTypeMap
import android.widget.Button
import co.lorlevan.skiplino.Activities.Main.Profile.EditProfileActivity
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Response

class SocialSignIn(var context: Context, var activity: Activity) {

    lateinit var dialog: Dialog
    lateinit var manually_btn: Button
    lateinit var google_btn: SignInButton
    lateinit var mGoogleSignInClient:GoogleSignInClient
    lateinit var simpleTarget: SimpleTarget<File>

    init {
        if (LocationService.isGmsAvailable(activity)) {
            dialog = Dialog(context)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_complete_your_profile)
            google_btn = dialog.findViewById(R.id.sign_in_button)
            manually_btn = dialog.findViewById(R.id.manually)
            // Glide hands the downloaded photo file to this target; each successful upload
            // replaces the local Customer with the server's copy.
            simpleTarget = object : SimpleTarget<File>(500, 500) {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    fun getMimeType(context: Context, uri: Uri?): String? {
                        var mimeType: String? = null
                        mimeType = if (uri == null) {
                            null
                        } else {
                            if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
                                val cr: ContentResolver = context.contentResolver
                                cr.getType(uri)
                            } else {
                                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase())
                            }
                        }
                        if (mimeType == null || mimeType.isEmpty()) {
                            mimeType = "image/*"
                        }
                        return mimeType
                    }

                    // Uri.fromFile gives a file scheme, so the extension branch is the one taken
                    // here.
                    val contentType = getMimeType(activity, Uri.fromFile(resource))

                    // getMimeType never returns null because of its fallback, so the assertion
                    // holds.
                    val requestBody = resource.asRequestBody(contentType!!.toMediaTypeOrNull())

                    // The file is sent under the multipart field "files", keeping the cached
                    // file's own name.
                    val fileToUpload = MultipartBody.Part.createFormData("files", resource.name, requestBody)

                    ServiceGenerator.createService(SkiplinoCustomerApi::class.java).updateCustomerImage(fileToUpload).enqueue(object : AuthCallBack<RestResponse<List<Customer>>>() {
                        override fun onResponse(response: Response<RestResponse<List<Customer>>>, call: Call<RestResponse<List<Customer>>>) {
                            // Only a 200 with at least one customer in the body updates local
                            // state, and only the first element is used. The empty onFailure means
                            // a failed upload leaves no trace.
                            if (checkStatusCode(200)) {
                                if (body.data!!.size > 0) {
                                    Customer.updateCustomer(body.data!![0])
                                }
                            }
                        }

                        override fun onFailure(e: Throwable, call: Call<RestResponse<List<Customer>>>) {}
                    })
                }
            }
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build()
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso)

            dialog.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss() //Dismiss the pop up
            }
            google_btn.setOnClickListener {
                dialog.dismiss() //Dismiss the pop up
                // Request code 200 is what the hosting activity must match before forwarding the
                // result here.
                activity.startActivityForResult(
                        mGoogleSignInClient.signInIntent, 200)
            }
            dialog.show()

            manually_btn.setOnClickListener {
                dialog.dismiss() //Dismiss the pop up
                val intent = Intent(context, EditProfileActivity::class.java)
                intent.putExtra("EventSource", "complete_profile_shortcut")
                context.startActivity(intent)
            }
        }
    }

    fun OnResultFromGoogle(data: Intent) {
        // getResult throws ApiException when sign-in was cancelled or failed; the catch then just
        // closes the dialog.
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            val account = task.getResult(ApiException::class.java)
            // Customer.instance must already exist. Only non-null account fields overwrite it, so
            // a missing email keeps the stored one.
            val customer: Customer = Customer.instance!!
            if (account.displayName != null) {
                customer.name = account.displayName
            }
            if (account.email != null) {
                customer.email = account.email
            }
            updateCustomerProfile(customer, "google")

            // Glide cannot start a load for a destroyed activity, so the photo fetch and its
            // analytics event are skipped once the activity is going away.
            if (!activity.isDestroyed && !activity.isFinishing) {
                Analytics.createDataMap()
                Analytics.data["source"] = "google"
                Analytics.sendEvent(context, "update_profile_picture", "")
                Glide.with(activity).`as`(File::class.java).apply(RequestOptions().skipMemoryCache(true)).load(account.photoUrl).into(simpleTarget)
            }
            // The dialog closes right away even though updateCustomerProfile is still running. Its
            // later dismiss on an already closed dialog has no effect.
            dialog.dismiss()
        } catch (e: ApiException) {
            e.printStackTrace()
            dialog.dismiss()
        }
    }

    /**
     * Reads name, email, birth date and gender from the given customer and sends them with the
     * sign-in source. While the call is pending, the buttons are swapped for a progress bar.
     */
    fun updateCustomerProfile(customer: Customer, source: String) {
        Analytics.createDataMap()
        Analytics.data["source"] = source
        Analytics.sendEvent(context, "edit_profile", "")

        val name = customer.name
        val email = customer.email
        val birthDate = customer.birthDate
        val gender = customer.gender

        google_btn.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the manual button's space, so the layout does not shift
        // while the progress bar shows.
        manually_btn.visibility = View.INVISIBLE
        dialog.findViewById<View>(R.id.ProgressBar).visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.or_layout).visibility = View.INVISIBLE

        ServiceGenerator.createService(SkiplinoCustomerApi::class.java).updateCustomerProfile(name, email, birthDate, gender, source).enqueue(object : AuthCallBack<RestResponse<List<Customer>>>() {
            override fun onResponse(response: Response<RestResponse<List<Customer>>>, call: Call<RestResponse<List<Customer>>>) {
                // Local data changes only on a 200 with a non-empty list. Any other status still
                // reaches the dismiss below, and this callback defines no failure handler.
                if (checkStatusCode(200)) {
                    if (body.data!!.size > 0) {
                        Customer.updateCustomer(body.data!![0])
                    }
                }
                // Touching the dialog after its activity has finished is avoided by returning
                // early.
                if (activity.isDestroyed || activity.isFinishing) {
                    return
                }
                dialog.dismiss()
            }
        })
    }

}

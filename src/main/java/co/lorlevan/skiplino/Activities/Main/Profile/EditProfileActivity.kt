/*
 * Lets the signed-in customer edit their name, email, birthday and gender, replace their profile
 * picture, and delete their account. onCreate binds the views, fills the fields from
 * Customer.instance and wires the listeners. The gender and birthday pickers write their choices
 * into editedCustomer, and the save handler sends those along with the typed name and email.
 * Saving posts the profile update first; only after it succeeds, and only if onActivityResult
 * stored a picked image, is that image resolved to a local file and uploaded as multipart, and the
 * activity finishes after the last successful call. Account deletion, once confirmed, clears the
 * cached customer and lists and hands logout to ProfileFragment on an IO coroutine.
 */
package co.lorlevan.skiplino.Activities.Main.Profile

import android.app.DatePickerDialog
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import co.lorlevan.skiplino.Activities.BaseActivity
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoApi
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.CodeHelper.utils.FileUtils
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.CategoryList
import co.lorlevan.skiplino.StaticData.FavoriteList
import co.lorlevan.skiplino.StaticData.HistoryTicketList

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.dhaval2404.imagepicker.ImagePicker
import com.orhanobut.logger.Logger

import android.content.ContentUris
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call
import retrofit2.Response

/**
 * The lateinit views are assigned by findViewById in onCreate after setContentView, so nothing may
 * read them before that point.
 */
class EditProfileActivity : BaseActivity() {
    lateinit var Name: EditText
    lateinit var Email: EditText
    lateinit var Birthday: EditText
    lateinit var change_photo: TextView
    lateinit var Gender: EditText
    lateinit var MobileNumber: EditText
    lateinit var deleteAccount: Button

    lateinit var save: Button
    lateinit var userLogo: ImageView
    /**
     * Null while no birthday picker is open. The dismiss listener resets it to null, so at most
     * one picker is shown at a time.
     */
    var datePickerDialog: DatePickerDialog? = null
    lateinit var back: ImageView
    /**
     * Read from the "EventSource" extra and sent as the analytics "source" after a successful
     * profile save. It stays null when the intent has no extras.
     */
    var eventSource: String? = null
    lateinit var options: RequestOptions

    lateinit var mobile_layout: LinearLayout
    lateinit var scrollView: ScrollView
    lateinit var progressBar: ProgressBar
    /**
     * Localized labels shown in the gender dialog. Index i here pairs with index i of
     * genderValues, so both lists must keep the same order.
     */
    lateinit var genderItems: List<String>
    /**
     * Backend values for gender, sent in the update request and looked up again when the form is
     * filled.
     */
    var genderValues: List<*> = Constants.GENDER_VALUES_LIST

    /**
     * Set only by a successful picker result. When it is non-null, the save flow uploads it after
     * the profile update succeeds.
     */
    var imageUri: Uri? = null

    /**
     * Holds the birthDate and gender that the pickers chose and the save handler sends. After each
     * successful call it is replaced by the customer the server returned.
     */
    var editedCustomer : Customer? = null

    /**
     * 302 is the same request code passed to ImagePicker.start in the change-photo listener. Other
     * requests, cancellations and null data leave imageUri unchanged, and super is called in every
     * case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 302 && resultCode == RESULT_OK && data != null) {
            Glide.with(this).load(data.data?.path).into(userLogo)
            imageUri = data.data
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // Taken before any listener can fire. The listeners dereference it with !!, so this screen
        // expects a signed-in customer.
        editedCustomer = Customer.instance
        Name = findViewById(R.id.name)
        MobileNumber = findViewById(R.id.MobileNumber)
        Email = findViewById(R.id.Email)
        Birthday = findViewById(R.id.Birthday)
        mobile_layout = findViewById(R.id.mobile_layout)
        Gender = findViewById(R.id.Gender)
        save = findViewById(R.id.save)
        change_photo = findViewById(R.id.change_photo)
        back = findViewById(R.id.back)
        userLogo = findViewById(R.id.userLogo)
        progressBar = findViewById(R.id.ProgressBar)
        scrollView = findViewById(R.id.view)
        deleteAccount = findViewById(R.id.btn_delete_account)
        // The extras bundle is null when the launcher passed none, and eventSource then stays
        // null.
        val b = intent.extras
        if (b != null) {
            eventSource = b.getString("EventSource")
        }
        // Label order must match Constants.GENDER_VALUES_LIST, because a tapped label is turned
        // into a value by its position.
        genderItems = listOf(
            getString(R.string.gender_male),
            getString(R.string.gender_female)
        )
        // The gender field works as a button: it drops focus, hides the keyboard and opens a
        // single-choice list dialog instead of accepting typing.
        Gender.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (Gender != null) {
                    Gender.clearFocus()
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    OtherUtilises.hideSoftKeyboard(this@EditProfileActivity)
                }
                val adb =
                    AlertDialog.Builder(this@EditProfileActivity)
                adb.setItems(
                    genderItems.toTypedArray()
                ) { di, i ->
                    Gender.setText(genderItems[i])
                    if (genderValues == null) {
                        editedCustomer!!.gender = ""
                    } else {
                        // Stores the backend value at the tapped position. For example, tapping
                        // the second label stores genderValues[1], while the field shows
                        // genderItems[1].
                        editedCustomer!!.gender = genderValues!![i] as String
                    }
                }
                val alertd = adb.create()
                alertd.show()
            }
        })
        // The birthday field also works as a button that opens a date picker instead of the
        // keyboard.
        Birthday.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Birthday.clearFocus()
                // Turning off the soft input on focus keeps the keyboard from appearing when the
                // field is tapped again.
                Birthday.showSoftInputOnFocus = false
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                OtherUtilises.hideSoftKeyboard(this@EditProfileActivity)
                val finalEditText = Birthday
                // While a picker is showing, further taps do nothing.
                if (datePickerDialog == null) {
                    val customer = Customer.instance
                    // Defaults to today when the customer has no stored birth date, so the picker
                    // opens on the current day.
                    var date = Date()
                    if (customer != null) {
                        if (customer.birthDate != null) {
                            date = DateUtils.parseDate(customer.birthDate)!!
                        }
                    }
                    val dateCalendar = Calendar.getInstance(Locale.getDefault())
                    // The calendar is set to UTC before the stored date is assigned, so the year,
                    // month and day handed to the picker are read in UTC.
                    dateCalendar.timeZone = DateUtils.getTimeZone("UTC")
                    dateCalendar.time = date
                    datePickerDialog = DatePickerDialog(this@EditProfileActivity,
                        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                            val calendar = Calendar.getInstance(Locale.getDefault())
                            calendar.timeZone = DateUtils.getTimeZone("UTC")
                            // Kotlin's indexed set operator calls Calendar.set(year, month, day).
                            // The month is zero-based, so picking 5 March 2001 calls set(2001, 2,
                            // 5), and the time of day stays as it was when the calendar was
                            // created.
                            calendar[year, month] = dayOfMonth
                            // The field shows Constants.DATE_FORMAT, while editedCustomer keeps
                            // the backend format. The backend value is sent only when Save is
                            // pressed.
                            finalEditText.setText(Constants.DATE_FORMAT.format(calendar.time))
                            editedCustomer!!.birthDate = Constants.dateFormatForBackend.format(calendar.time)
                        },
                        dateCalendar[Calendar.YEAR], dateCalendar[Calendar.MONTH],
                        dateCalendar[Calendar.DAY_OF_MONTH])
                    // Allow the picker to be opened again once it is closed
                    datePickerDialog!!.setOnDismissListener { datePickerDialog = null }
                    // Capping the picker at the current time means no future birthday can be
                    // chosen.
                    datePickerDialog!!.datePicker.maxDate = Date().time
                    datePickerDialog!!.show()
                }
            }
        })
        // Opens the image picker with cropping, compression and a 1080 by 1080 size cap. The
        // result comes back through onActivityResult with request code 302.
        change_photo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ImagePicker.with(this@EditProfileActivity)
                    .crop()
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start(302)
            }
        })
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Email.text.length != 0 && !Patterns.EMAIL_ADDRESS.matcher(
                        Email.text
                    ).matches()
                ) {
                    Dialogs(this@EditProfileActivity).ErrorDialog(
                        this@EditProfileActivity.getString(R.string.sorry),
                        this@EditProfileActivity.getString(R.string.enter_valid_email), false
                    )
                } else {
                    // The form is hidden behind the progress bar while the request is in flight.
                    // Each error branch below reverses this.
                    progressBar.visibility = View.VISIBLE
                    scrollView.visibility = View.GONE
                    val api = ServiceGenerator.createService(
                        SkiplinoCustomerApi::class.java
                    )
                    // Name and email come from the text fields. Birth date and gender come from
                    // editedCustomer, so they keep their loaded values unless a picker changed
                    // them.
                    val call = api.updateCustomerProfile(
                        Name.text.toString(), Email.text.toString(),
                        editedCustomer!!.birthDate, editedCustomer!!.gender, null
                    )

                    call.enqueue(object : AuthCallBack<RestResponse<List<Customer>>>() {
                        override fun onResponse(
                            response: Response<RestResponse<List<Customer>>>,
                            call: Call<RestResponse<List<Customer>>>
                        ) {
                            // Success needs both the status check and a non-empty data list. The
                            // first element of that list is taken as the updated customer.
                            if (checkStatusCode(200)) {
                                if (body!!.data!!.size > 0) {
                                    Analytics.createDataMap()
                                    Analytics.data["source"] = eventSource
                                    Analytics.sendEvent(
                                        this@EditProfileActivity, "edit_profile", ""
                                    )
                                    // The cached customer is updated before any image upload, so
                                    // the text changes stay saved even if the upload fails later.
                                    Customer.updateCustomer(body!!.data!![0])
                                    editedCustomer = body!!.data!![0]
                                    // With no picked image the activity finishes right after the
                                    // profile update; otherwise it finishes only after the upload
                                    // succeeds.
                                    if (imageUri != null) {
                                        var mimeType: String? = null
                                        if (imageUri!!.scheme == ContentResolver.SCHEME_CONTENT) {
                                            val contentResolver = contentResolver
                                            mimeType = contentResolver.getType(imageUri!!)
                                        } else {
                                            val fileExtension =
                                                MimeTypeMap.getFileExtensionFromUrl(
                                                    imageUri.toString()
                                                )
                                            mimeType = MimeTypeMap.getSingleton()
                                                .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
                                        }
                                        // Without a MIME type the upload is skipped and
                                        // showUnknownError runs, but the profile text is already
                                        // saved.
                                        if (mimeType != null && mimeType.isNotEmpty()) {
                                            var file: File? = null
                                            var filePath: String? = null
                                            // The upload body is built from a File, so the URI
                                            // must first become a filesystem path. Document URIs
                                            // are handled by provider authority, then plain
                                            // content URIs, then file URIs.
                                            if (DocumentsContract.isDocumentUri(
                                                    this@EditProfileActivity, imageUri
                                                )
                                            ) { // ExternalStorageProvider
                                                // An external-storage document id looks like
                                                // "primary:DCIM/a.jpg". It splits into the volume
                                                // "primary" and the relative path "DCIM/a.jpg",
                                                // which is appended to the external storage
                                                // directory. Volumes other than primary leave
                                                // filePath null.
                                                if ("com.android.externalstorage.documents" == imageUri?.authority) {
                                                    val docId = DocumentsContract.getDocumentId(imageUri)
                                                    val split = docId.split(":".toRegex())
                                                        .dropLastWhile { it.isEmpty() }
                                                        .toTypedArray()
                                                    val type = split[0]
                                                    if ("primary".equals(type, ignoreCase = true)) {
                                                        filePath = (Environment.getExternalStorageDirectory()
                                                            .toString() + "/" +
                                                                split[1])
                                                    }
                                                } else if ("com.android.providers.downloads.documents" == imageUri?.authority) {
                                                    // A downloads document id is parsed as a long and
                                                    // appended to the public downloads URI, and
                                                    // FileUtils.getDataColumn then queries that URI for
                                                    // the path.
                                                    val id = DocumentsContract.getDocumentId(imageUri)
                                                    val contentUri = ContentUris.withAppendedId(
                                                        Uri.parse("content://downloads/public_downloads"),
                                                        java.lang.Long.valueOf(id)
                                                    )
                                                    filePath = FileUtils.getDataColumn(
                                                        this@EditProfileActivity, contentUri, null,
                                                        null
                                                    )
                                                } else if ("com.android.providers.media.documents" == imageUri?.authority) {
                                                    // A media document id such as "image:42" picks the
                                                    // Images table from its prefix and queries for _id
                                                    // 42 through FileUtils.getDataColumn.
                                                    val docId = DocumentsContract.getDocumentId(imageUri)
                                                    val split = docId.split(":".toRegex())
                                                        .dropLastWhile { it.isEmpty() }
                                                        .toTypedArray()
                                                    val type = split[0]
                                                    var contentUri: Uri? = null
                                                    if ("image" == type) {
                                                        contentUri =
                                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                                    } else if ("video" == type) {
                                                        contentUri =
                                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                                    } else if ("audio" == type) {
                                                        contentUri =
                                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                                    }
                                                    val selection = "_id=?"
                                                    val selectionArgs = arrayOf(
                                                        split[1]
                                                    )
                                                    filePath = FileUtils.getDataColumn(
                                                        this@EditProfileActivity, contentUri,
                                                        selection, selectionArgs
                                                    )
                                                }
                                            } else if ("content".equals(imageUri!!.scheme, ignoreCase = true)) {
                                                filePath =
                                                    if ("com.google.android.apps.photos.content" == imageUri?.authority) imageUri!!.lastPathSegment else FileUtils.getDataColumn(
                                                        this@EditProfileActivity, imageUri, null, null
                                                    )
                                            } else if ("file".equals(imageUri!!.scheme, ignoreCase = true)) {
                                                // File URIs already carry a filesystem path.
                                                filePath = imageUri!!.path
                                            }
                                            // Remote URLs are not turned into a File, so they fall
                                            // through to the error below.
                                            if (filePath != null && !filePath.startsWith("http://") && !filePath.startsWith(
                                                    "https://"
                                                )
                                            ) {
                                                file = File(filePath)
                                            }
                                            // With no local file the error dialog is shown, and
                                            // return ends this onResponse without attempting an
                                            // upload.
                                            if (file == null) {
                                                showUnknownError()
                                                return
                                            }
                                            val requestFile = file!!.asRequestBody(
                                                mimeType.toMediaTypeOrNull()
                                            )
                                            // The multipart part is named "files" and uses the
                                            // file's own name and the MIME type found above.
                                            val fileBody =
                                                MultipartBody.Part.createFormData(
                                                    "files", file.name, requestFile
                                                )
                                            // The upload reuses the same service instance as the
                                            // profile update, and its callback repeats the same
                                            // success and error shape.
                                            val call = api.updateCustomerImage(fileBody)
                                            call.enqueue(object :
                                                AuthCallBack<RestResponse<List<Customer>>>() {
                                                override fun onResponse(
                                                    response: Response<RestResponse<List<Customer>>>,
                                                    call: Call<RestResponse<List<Customer>>>
                                                ) {
                                                    if (checkStatusCode(200)) {
                                                        if (body!!.data!!.size > 0) {
                                                            Analytics.createDataMap()
                                                            // The picture event always reports "manual" as its
                                                            // source, whatever eventSource holds.
                                                            Analytics.data["source"] = "manual"
                                                            Analytics.sendEvent(
                                                                this@EditProfileActivity,
                                                                "update_profile_picture", ""
                                                            )
                                                            Customer.updateCustomer(body!!.data!![0])
                                                            editedCustomer = body!!.data!![0]
                                                            Logger.d("Profile loaded")
                                                            // Reached only after both the profile update and the
                                                            // image upload have succeeded.
                                                            finish()
                                                        } else {
                                                            Dialogs(this@EditProfileActivity).ErrorDialog(
                                                                this@EditProfileActivity.getString(R.string.sorry),
                                                                this@EditProfileActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                                                false
                                                            )
                                                            progressBar.visibility = View.GONE
                                                            scrollView.visibility = View.VISIBLE
                                                        }
                                                    } else {
                                                        Dialogs(this@EditProfileActivity).ErrorDialog(
                                                            this@EditProfileActivity.getString(R.string.sorry),
                                                            this@EditProfileActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                                            false
                                                        )
                                                        progressBar.visibility = View.GONE
                                                        scrollView.visibility = View.VISIBLE
                                                    }
                                                }

                                                override fun onFailure(
                                                    t: Throwable, call: Call<RestResponse<List<Customer>>>
                                                ) {
                                                    // The failure is recorded through nonCrashException
                                                    // together with the request description, and then
                                                    // the user sees the network error dialog.
                                                    OtherUtilises.nonCrashException(
                                                        this@EditProfileActivity,
                                                        Exception("No network available, please check your WiFi or Data connection"),
                                                        getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                                        call.request().toString()
                                                    )

                                                    Dialogs(this@EditProfileActivity).ErrorDialog(
                                                        this@EditProfileActivity.getString(R.string.sorry),
                                                        this@EditProfileActivity.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                                        false
                                                    )
                                                    progressBar.visibility = View.GONE
                                                    scrollView.visibility = View.VISIBLE
                                                }
                                            })
                                        } else {
                                            // Reached when no MIME type could be found for the
                                            // picked URI.
                                            showUnknownError()
                                        }
                                    } else {
                                        // No image was picked, so the profile update alone
                                        // completes the edit.
                                        finish()
                                    }

                                } else {
                                    // A 200 response with an empty data list is treated as an
                                    // unknown error.
                                    OtherUtilises.nonCrashException(
                                        this@EditProfileActivity,
                                        Exception("Unknown error occurred while processing your request"),
                                        getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                        call.request().toString()
                                    )
                                    Dialogs(this@EditProfileActivity).ErrorDialog(
                                        this@EditProfileActivity.getString(R.string.sorry),
                                        this@EditProfileActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                        false
                                    )
                                    progressBar.visibility = View.GONE
                                    scrollView.visibility = View.VISIBLE
                                }
                            } else {

                                // Status checks other than 200 are recorded and reported in the
                                // same way as an empty result.
                                OtherUtilises.nonCrashException(
                                    this@EditProfileActivity,
                                    Exception("Unknown error occurred while processing your request"),
                                    getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                    call.request().toString()
                                )

                                Dialogs(this@EditProfileActivity).ErrorDialog(
                                    this@EditProfileActivity.getString(R.string.sorry),
                                    this@EditProfileActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                    false
                                )
                                progressBar.visibility = View.GONE
                                scrollView.visibility = View.VISIBLE
                            }
                        }

                        override fun onFailure(
                            t: Throwable, call: Call<RestResponse<List<Customer>>>
                        ) {
                            OtherUtilises.nonCrashException(
                                this@EditProfileActivity,
                                Exception("No network available, please check your WiFi or Data connection"),
                                getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                call.request().toString()
                            )
                            Dialogs(this@EditProfileActivity).ErrorDialog(
                                this@EditProfileActivity.getString(R.string.sorry),
                                this@EditProfileActivity.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                false
                            )
                            progressBar.visibility = View.GONE
                            scrollView.visibility = View.VISIBLE
                        }
                    })
                }
            }
        })

        // A single Dialogs instance backs the confirmation dialog, so both the cancel and delete
        // listeners dismiss that same dialog.
        val dialog = Dialogs(this@EditProfileActivity)
        deleteAccount.setOnClickListener{
            val cancelListener: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.dismissDialog()
                }
            }
            // Dismisses the confirmation first and then sends the delete request; nothing is sent
            // until this button is tapped.
            val deleteListener = object: View.OnClickListener {
                override fun onClick(v: View) {
                    dialog.dismissDialog()
                    val api = ServiceGenerator.createService(
                        SkiplinoApi::class.java
                    )
                    val call = api.deleteCustomer()
                    call!!.enqueue(object : AuthCallBack<RestResponse<Customer>>() {
                        override fun onFailure(t: Throwable, call: Call<RestResponse<Customer>>) {
                            OtherUtilises.nonCrashException(
                                this@EditProfileActivity,
                                Exception("No network available, please check your WiFi or Data connection"),
                                getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                call.request().toString()
                            )
                            Dialogs(this@EditProfileActivity).ErrorDialog(
                                this@EditProfileActivity.getString(R.string.sorry),
                                this@EditProfileActivity.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                                false
                            )
                            progressBar.visibility = View.GONE
                            scrollView.visibility = View.VISIBLE
                        }

                        override fun onResponse(
                            response: Response<RestResponse<Customer>>, call: Call<RestResponse<Customer>>
                        ) {
                            // Deletion counts as done only when the status check passes and data
                            // is non-null; anything else shows the unknown-error dialog.
                            if (checkStatusCode(200) && body!!.data != null) {
                                // The application context, not the activity, is handed to the
                                // analytics call and to the background logout.
                                val appContext = this@EditProfileActivity.applicationContext
                                val customer = Customer.instance
                                // The subscription is read before Customer.instance is cleared,
                                // because deleteAndLogout still needs it afterwards.
                                val subscription = customer?.subscription
                                // Clears the cached customer and the favorite, category,
                                // active-ticket and history-ticket lists, so no data from the
                                // deleted account stays in memory.
                                Customer.instance = null
                                FavoriteList.setToNull()
                                CategoryList.setToNull()
                                ActiveTicketList.setToNull()
                                HistoryTicketList.setToNull()
                                //update analytics
                                Analytics.createDataMap()
                                Analytics.sendEvent(
                                    appContext,
                                    "delete", ""
                                )
                                // deleteAndLogout runs on Dispatchers.IO, off the main thread, in
                                // a new scope that this activity does not cancel.
                                CoroutineScope(Dispatchers.IO).launch {
                                    ProfileFragment.deleteAndLogout(appContext, subscription)
                                }
                            } else {
                                OtherUtilises.nonCrashException(
                                    this@EditProfileActivity,
                                    Exception("Unknown error occurred while processing your request"),
                                    getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                    call.request().toString()
                                )
                                Dialogs(this@EditProfileActivity).ErrorDialog(
                                    this@EditProfileActivity.getString(R.string.sorry),
                                    this@EditProfileActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                    false
                                )
                                progressBar.visibility = View.GONE
                                scrollView.visibility = View.VISIBLE
                            }
                        }
                    })
                }
            }
            // Shows the confirmation with cancel and delete buttons, wired to the two listeners
            // above.
            dialog.CustomDialogWith2Btn(
                this@EditProfileActivity.resources.getString(R.string.delete_account_title),
                this@EditProfileActivity.resources.getString(R.string.delete_account_msg),
                cancelListener, this@EditProfileActivity.resources.getString(R.string.btn_cancel),
                deleteListener, this@EditProfileActivity.resources.getString(R.string.delete_btn)
            )
        }

        // Fills the form from the cached customer. If there is none, every field stays blank.
        val customer = Customer.instance
        if (customer != null) {
            if (customer.name != null) {
                Name.setText(customer.name)
            }
            // The mobile row is hidden when the number is null or empty.
            if (customer.mobile == null || customer.mobile!!.isEmpty()) {
                mobile_layout.visibility = View.GONE
            } else {
                MobileNumber.setText(customer.mobile)
            }
            // A verified sign-in email is shown read-only in gray. Otherwise the contact email, if
            // any, stays editable.
            if (customer.authEmail != null && !customer.authEmail!!.isEmpty() && customer.isEmailVerified) {
                Email.setText(customer.authEmail)
                Email.isEnabled = false
                Email.setTextColor(resources.getColor(R.color.gray))
            } else if (customer.email != null && !customer.email!!.isEmpty()) {
                Email.setText(customer.email)
            }
            if (customer.gender != null) {
                // Maps the stored backend value back to a label by position. For example, the
                // value at index 1 shows genderItems[1], while an unknown value, or an index past
                // the end of the labels, leaves the field blank.
                val index = genderValues.indexOf(
                    editedCustomer!!.gender
                )
                if (index > -1) {
                    if (index < genderItems.size) {
                        Gender.setText(genderItems[index])
                    } else {
                        Gender.setText("")
                    }
                } else {
                    Gender.setText("")
                }
            }
            // Converts the stored backend date into the display format.
            if (customer.birthDate != null) {
                Birthday.setText(
                    DateUtils.formatDate(editedCustomer!!.birthDate, Constants.DATE_FORMAT)
                )
            }

            if (customer.image != null) {
                // The picture is loaded with memory and disk caching turned off, so a changed
                // image is fetched again rather than shown from cache. A progress placeholder is
                // shown while it loads.
                options = RequestOptions()
                options.skipMemoryCache(true)
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_skiplino_white) // Resource to display if image fails to load
                options.diskCacheStrategy(DiskCacheStrategy.NONE)
                options.priority(Priority.HIGH) // Priority for this request
                options.dontAnimate() // Don't animate the image change
                options.dontTransform()
                Glide.with(this).load(customer.image).apply(options).into(userLogo)
            }
        }
    }

    /**
     * Used by the image-upload branches that cannot build a file or a MIME type: it shows the
     * unknown-error dialog and brings the form back in place of the progress bar.
     */
    private fun showUnknownError() {
        Dialogs(this@EditProfileActivity).ErrorDialog(
            getString(R.string.sorry),
            getString(R.string.Unknown_error_occurred_while_processing_your_request),
            false
        )
        progressBar.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
    }
}

/*
 * Serves as the click listener for five different screens: the constructor used sets
 * classIdentifier to a value from 0 to 4 and stores only that owner, and onClick branches on it.
 * Branch 0 opens ticket history, 1 prepares a support e-mail behind a confirmation dialog, 2
 * dismisses a dialog, 3 closes registration, and 4 switches the local video camera. Every other
 * owner field stays null and is read with !!, so an instance can only be used for its own branch.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View

import co.lorlevan.skiplino.Activities.Main.Profile.ProfileFragment
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketHistoryActivity
import co.lorlevan.skiplino.Activities.Registration.RegistrationActivity
import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R

import com.twilio.video.CameraCapturer

class HomeClickListener : View.OnClickListener {
    /**
     * Every constructor overwrites this, so onClick never sees -1.
     */
    private var classIdentifier = -1
    private var fragment: HomeFragment? = null
    private var profileFragment: ProfileFragment? = null
    private var dialogs: Dialogs? = null
    private var registrationActivity: RegistrationActivity? = null
    private var activity: CallingActivity? = null

    constructor(fragment: HomeFragment) {
        classIdentifier = 0
        this.fragment = fragment
    }

    constructor(fragment: ProfileFragment) {
        classIdentifier = 1
        profileFragment = fragment
    }

    constructor(dialogs: Dialogs) {
        classIdentifier = 2
        this.dialogs = dialogs
    }

    constructor(activity: RegistrationActivity) {
        classIdentifier = 3
        registrationActivity = activity
    }

    constructor(activity: CallingActivity) {
        classIdentifier = 4
        this.activity = activity
    }

    override fun onClick(view: View?) {
            when (classIdentifier) {
                0 -> {
                    // Uses the fragment's host activity as the context for the history screen.
                    fragment!!.startActivity(
                        Intent(
                            fragment!!.activity,
                            TicketHistoryActivity::class.java
                        )
                    )
                }
                1 -> {
                    try {
                        // Subject and body start with device info only; customer details are
                        // appended below when the customer check passes.
                        var subject = "Skiplino's Help"
                        var text = "\n\n\n\n\n" + "Device Info:\n" + "App version: 3.3.6" + " \nOS: Android " + Build.VERSION.RELEASE  + "  "

                        // Customer details are added only when a Customer exists, has a non-empty
                        // mobile or auth email, and has a non-empty token; e.g. mobile "" with
                        // authEmail null fails, since TextUtils.isEmpty treats both as empty.
                        if(Customer.getInstance() != null &&
                            (Customer.getInstance()!!.mobile != null || Customer.getInstance()!!.authEmail != null) &&
                            (!TextUtils.isEmpty(Customer.getInstance()!!.mobile) || !TextUtils.isEmpty(Customer.getInstance()!!.authEmail)) &&
                            Customer.getInstance()!!.token != null && !TextUtils.isEmpty(
                                Customer.getInstance()!!.token)){
                            // The id goes into both the subject and the body, and only when it is
                            // non-null.
                            if (Customer.getInstance()!=null && Customer.getInstance()!!.id!=null) {
                                subject = "Skiplino's Help" + " - " + Customer.getInstance()!!.id
                            }

                            if (Customer.getInstance()!!.mobile!=null) {
                                text += "\nMobile: " + Customer.getInstance()!!.mobile + " "
                            }

                            if (Customer.getInstance()!!.authEmail!=null) {
                                text += "\nEmail: " + Customer.getInstance()!!.authEmail + " "
                            }

                            if (Customer.getInstance()!=null && Customer.getInstance()!!.id!=null) {
                                text += "\nCustomer id: " + Customer.getInstance()!!.id + " "
                            }
                        }


                        // Each part of the mailto URI is passed through Uri.encode, so spaces and
                        // newlines in subject and body survive inside the query string.
                        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse(
                                "mailto:" + Uri.encode("support@skiplino.com") + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text)
                            )
                        }
                        emailIntent.apply {
                            // The launched intent is ACTION_SEND with the address, subject and
                            // text as extras; setting the mailto intent as its selector limits
                            // resolution to apps that handle mailto.
                            val myIntent = Intent(Intent.ACTION_SEND)
                            myIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@skiplino.com"))
                            myIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                            myIntent.putExtra(Intent.EXTRA_TEXT, text)
                            // The same text is also put under a plain "body" key.
                            myIntent.putExtra("body", text)
                            myIntent.selector = emailIntent
                            // A null resolveActivity means no installed app can handle the e-mail,
                            // which leads to the error dialog instead.
                            if(myIntent.resolveActivity(profileFragment!!.requireContext().packageManager) != null) {
                                val dialogs = Dialogs(profileFragment!!.requireContext())
                                // Of the two callbacks, only the second starts the mail app; the
                                // first just closes the dialog.
                                dialogs.CustomDialogWith2Btn(
                                    profileFragment!!.resources.getString(R.string.contact_us),
                                    profileFragment!!.resources.getString(R.string.contact_us_confirm),
                                    {
                                        dialogs.dismissDialog()
                                    },
                                    profileFragment!!.resources.getString(R.string.btn_cancel),
                                    {
                                        dialogs.dismissDialog()
                                        profileFragment!!.startActivity(myIntent)
                                    },
                                    profileFragment!!.resources.getString(R.string.ok)
                                )
                            }else Dialogs(profileFragment!!.requireContext()).ErrorDialog(
                                profileFragment!!.getString(R.string.contact_us),
                                profileFragment!!.getString(R.string.contact_us_msg),
                                false
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        // Any exception while building or launching the e-mail shows the same
                        // error dialog as when no mail app is found.
                        Dialogs(profileFragment!!.requireContext()).ErrorDialog(
                            profileFragment!!.getString(R.string.contact_us),
                            profileFragment!!.getString(R.string.contact_us_msg),
                            false
                        )
                    }
                }
                2 -> {
                    dialogs!!.dismissDialog()
                }
                3 -> {
                    registrationActivity!!.close()
                }
                else -> {
                    // Reached for classIdentifier 4, the only value left after 0 to 3; nothing
                    // happens while the activity has no camera capturer.
                    val cameraCapturerCompat = activity!!.cameraCapturerCompat
                    if (cameraCapturerCompat != null) {
                        // Read before switching, so this holds the camera that was active when the
                        // button was pressed.
                        val cameraSource = cameraCapturerCompat.cameraSource
                        // The Camera1 capturer toggles on its own, while Camera2 must be given the
                        // id of the camera to switch to.
                        if (cameraCapturerCompat.usingCamera1()) {
                            cameraCapturerCompat.camera1Capturer.switchCamera()
                        } else {
                            val isFrontCaptureSource =
                                cameraCapturerCompat.getCameraSource(cameraCapturerCompat.camera2Capturer.cameraId) ==
                                        CameraCapturer.CameraSource.FRONT_CAMERA
                            if (isFrontCaptureSource) {
                                // The target id is the second element of the pair; if the pair or
                                // id is null no switch happens, yet the mirror flag below is still
                                // updated.
                                cameraCapturerCompat.backCameraPair?.second?.let {
                                    cameraCapturerCompat.camera2Capturer.switchCamera(it)
                                }
                            } else {
                                cameraCapturerCompat.frontCameraPair?.second?.let {
                                    cameraCapturerCompat.camera2Capturer.switchCamera(it)
                                }
                            }
                        }
                        // Mirrors whichever view shows the local preview: the thumbnail when
                        // visible, else the primary view. cameraSource is the pre-switch camera,
                        // so BACK_CAMERA means the front camera is now live and gets mirrored.
                        if (activity!!.thumbnailVideoView.visibility == View.VISIBLE)
                            activity!!.thumbnailVideoView.mirror =
                                cameraSource == CameraCapturer.CameraSource.BACK_CAMERA
                        else activity!!.primaryVideoView.mirror =
                            cameraSource == CameraCapturer.CameraSource.BACK_CAMERA
                    }
                }
            }
    }
}

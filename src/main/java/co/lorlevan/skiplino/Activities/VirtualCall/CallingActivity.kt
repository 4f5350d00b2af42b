/*
 * Runs the screen for a ticket's video call. It binds the call controls, gets camera and
 * microphone permission and builds the local audio and video tracks. It then either resumes a room
 * already held by the shared VideoCallApiInstance or fills that instance from intent extras and
 * connects after one second. Call state such as the room, tracks, participant, codecs, mute and
 * video flags and countdown lives on VideoCallApiInstance rather than in the activity, so a
 * recreated activity reads it back. onPause unpublishes and releases the local video track and
 * onResume rebuilds it. A local "ticket-event" receiver shows a payment request or refetches the
 * ticket for chat.
 */
package co.lorlevan.skiplino.Activities.VirtualCall

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.lorlevan.skiplino.Activities.BaseActivity
import co.lorlevan.skiplino.Activities.Company.CompanyActivityClickListener
import co.lorlevan.skiplino.Activities.Main.Home.HomeClickListener
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.VirtualCall.util.CameraCapturerCompat
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mopub.mobileads.FullscreenAdControllerClickListener
import com.twilio.video.CameraCapturer
import com.twilio.video.G722Codec
import com.twilio.video.H264Codec
import com.twilio.video.IsacCodec
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.OpusCodec
import com.twilio.video.PcmaCodec
import com.twilio.video.PcmuCodec
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.VideoRenderer
import com.twilio.video.VideoTrack
import com.twilio.video.VideoView
import com.twilio.video.Vp8Codec
import com.twilio.video.Vp9Codec

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class CallingActivity : BaseActivity() {
    /**
     * Renderer that checkRes attaches a rebuilt local track to. It is only assigned in
     * createAudioAndVideoTracks and addRemoteParticipantVideo, both times to thumbnailVideoView,
     * so reading it before either has run throws UninitializedPropertyAccessException.
     */
    lateinit var localVideoView: VideoRenderer
    lateinit var primaryVideoView: VideoView
    lateinit var thumbnailVideoView: VideoView
    lateinit var reconnectingProgressBar: ProgressBar
    lateinit var im_CompanyLogo: ImageView
    lateinit var tx_CompanyName: TextView
    lateinit var connectActionFab: FloatingActionButton
    lateinit var chat_fab: FloatingActionButton
    lateinit var switchCameraActionFab: FloatingActionButton
    lateinit var localVideoActionFab: FloatingActionButton
    lateinit var muteActionFab: FloatingActionButton
    lateinit var turnSpeakerOnMenuItem: FloatingActionButton
    lateinit var loadingView: LinearLayout
    /**
     * Built in createAudioAndVideoTracks for the front camera, or the back camera when no front
     * one exists. checkRes reads it to pick the camera1 or camera2 capturer, and
     * addRemoteParticipantVideo reads it to decide on mirroring.
     */
    lateinit var cameraCapturerCompat: CameraCapturerCompat
    /**
     * Registered in onCreate for local "ticket-event" broadcasts and unregistered in onDestroy.
     * The payment branch needs all four keys amount, companyName, discount and currency to be
     * present. Failing that, an intent with a "chat" key refetches the ticket. Any other intent is
     * ignored.
     */
    var mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null && extras.containsKey("amount") && extras.containsKey(
                    "companyName"
                ) && extras.containsKey("discount") && extras.containsKey("currency")
            ) {
                val dialog = Dialogs(this@CallingActivity)
                val clickListenerP = View.OnClickListener {
                    dialog.dismissDialog()
                }
                // The currency comes from the "currency" extra and the layout from the device
                // locale. The code must be a valid ISO 4217 code, or Currency.getInstance throws
                // inside onReceive. For example, "EUR" with amount "12.3456" under a US locale
                // gives "€12.346", because at most three fraction digits are kept.
                val format: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
                format.currency = Currency.getInstance(extras.getString("currency"))
                format.maximumFractionDigits = 3
                // The amount arrives as a string and is parsed here. A non-numeric value throws
                // NumberFormatException, and a null one fails the !! check.
                val amount = extras.getString("amount")!!.toDouble()
                val formattedValue: String = format.format(amount)
                // Runs for the button labelled End_call_and_pay; clickListenerP only closes the
                // dialog. It disconnects the shared room, opens TicketActivity with the "ticketId"
                // extra and calls finishAffinity. That closes this activity and every activity
                // below it in the task with the same affinity, so Back cannot return to the ended
                // call.
                val clickListenerN = View.OnClickListener {
                    dialog.dismissDialog()
                    VideoCallApiInstance!!.room?.disconnect()
                    val intent = Intent(this@CallingActivity, TicketActivity::class.java)
                    intent.putExtra("ticketID", extras.getString("ticketId"))
                    startActivity(intent)
                    finishAffinity()
                }
                // The message fills company_requested_monay with the company name and the
                // formatted amount, so the string resource must take two string arguments in that
                // order.
                dialog.CustomDialogWith2Btn(
                    resources.getString(R.string.PaymentRequest),
                    String.format(
                        Locale.getDefault(),
                        context.resources.getString(R.string.company_requested_monay),
                        extras.getString("companyName"),
                        formattedValue
                    ),
                    clickListenerP,
                    resources.getString(R.string.btn_cancel),
                    clickListenerN,
                    resources.getString(R.string.End_call_and_pay)
                )
            } else if (extras != null && extras.containsKey("chat")) {
                // Refetches the ticket for api.TicketID in the current app language. The callback
                // gets the API object and the activity stored in _activitycontext, cast to
                // CallingActivity. That cast throws ClassCastException if _activitycontext holds
                // another type.
                val api = VideoCallApiInstance!!
                ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                    .geTicket(api.TicketID, OtherUtilises.getLang())
                    .enqueue(
                        VideoCallChatTicketCallback(
                            api,
                            api._activitycontext as CallingActivity
                        )
                    )
            }
        }
    }

    /**
     * checkRes rebuilds and republishes the local video track that onPause released. The progress
     * bar is then shown only while the room is RECONNECTING. Any exception, such as a null
     * VideoCallApiInstance, is printed and swallowed, so resuming never crashes here.
     */
    public override fun onResume() {
        super.onResume()
        /*
         * If the local video track was released when the app was put in the background, recreate.
         */try {
            checkRes()
            val room = VideoCallApiInstance!!.room
            if (room != null) {
                reconnectingProgressBar.visibility =
                    if (room.state != Room.State.RECONNECTING) View.GONE else View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The track is unpublished before it is released so the room stops sending it first. Setting
     * the field to null afterwards is what makes checkRes rebuild the track on the next onResume.
     */
    public override fun onPause() {
        val api = VideoCallApiInstance
        if (api != null) {
            val localVideoTrack = api.localVideoTrack
            if (localVideoTrack != null) {
                val localParticipant = api.localParticipant
                if (localParticipant != null) {
                    localParticipant.unpublishTrack(localVideoTrack)
                }
                VideoCallApiInstance!!.localVideoTrack!!.release()
                VideoCallApiInstance!!.localVideoTrack = null
            }
        }
        super.onPause()
    }

    /**
     * Returns true only when CAMERA and RECORD_AUDIO are both granted. One missing permission is
     * enough to return false.
     */
    fun checkPermissionForCameraAndMicrophone(): Boolean {
        val resultCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val resultMic =
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        return resultCamera == PackageManager.PERMISSION_GRANTED &&
                resultMic == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Rebuilds the local video track only when none exists and both permissions are granted, using
     * the camera1 or camera2 capturer that cameraCapturerCompat reports. The new track goes to
     * localVideoView and is published when a local participant exists, which is the case once a
     * room has connected.
     */
    fun checkRes() {
        if (VideoCallApiInstance!!.localVideoTrack == null && checkPermissionForCameraAndMicrophone()) {
            VideoCallApiInstance!!.localVideoTrack =
                LocalVideoTrack.create(
                    applicationContext, VideoCallApiInstance!!.isLocalVideoTrackEnabled,
                    if (cameraCapturerCompat.usingCamera1()) cameraCapturerCompat.camera1Capturer!! else cameraCapturerCompat.camera2Capturer!!, "camera"
                )
            VideoCallApiInstance!!.localVideoTrack!!.addRenderer(localVideoView)
            val localParticipant = VideoCallApiInstance!!.localParticipant
            if (localParticipant != null) {
                localParticipant.publishTrack(VideoCallApiInstance!!.localVideoTrack!!)
                val encodingParameters = VideoCallAPI.encodingParameters
                if (!encodingParameters.equals(encodingParameters)) {
                    VideoCallApiInstance!!
                        .localParticipant!!.setEncodingParameters(VideoCallAPI.encodingParameters)
                }
            }
        }
        // This runs on every call, even when no track was rebuilt, so the speakerphone always
        // follows isSpeakerPhoneEnabled. It throws if audioManager is null.
        VideoCallApiInstance!!.audioManager!!
            .isSpeakerphoneOn = VideoCallApiInstance!!.isSpeakerPhoneEnabled
    }

    /**
     * Releases any existing audio and video tracks first, so the two null checks below always pass
     * and old and new tracks never exist together. The audio track starts enabled or muted
     * according to isLocalAudioTrackUnMuted. Any exception, for example from a camera already in
     * use, finishes the activity and shows a toast.
     */
    fun createAudioAndVideoTracks() {
        try {
            if (VideoCallApiInstance!!.localAudioTrack != null) {
                VideoCallApiInstance!!
                    .localAudioTrack!!
                    .release()
                VideoCallApiInstance!!.localAudioTrack = null
            }
            if (VideoCallApiInstance!!.localVideoTrack != null) {
                VideoCallApiInstance!!.localVideoTrack!!.release()
                VideoCallApiInstance!!.localVideoTrack = null
            }

            // Share your microphone
            if (VideoCallApiInstance!!.localAudioTrack == null) {
                VideoCallApiInstance!!.localAudioTrack =
                    LocalAudioTrack.create(
                        applicationContext,
                        VideoCallApiInstance!!.isLocalAudioTrackUnMuted
                        ,
                        "mic"
                    )
            }
            // On a device with only a rear camera, isSourceAvailable(FRONT_CAMERA) returns false,
            // so BACK_CAMERA is used.
            var cameraSource: CameraCapturer.CameraSource = CameraCapturer.CameraSource.FRONT_CAMERA
            if (!CameraCapturer.isSourceAvailable(cameraSource)) {
                cameraSource = CameraCapturer.CameraSource.BACK_CAMERA
            }
            cameraCapturerCompat = CameraCapturerCompat(applicationContext, cameraSource)
            if (VideoCallApiInstance!!.localVideoTrack == null) {
                VideoCallApiInstance!!.localVideoTrack =
                    LocalVideoTrack.create(
                        applicationContext, VideoCallApiInstance!!.isLocalVideoTrackEnabled,
                        if (cameraCapturerCompat.usingCamera1()) cameraCapturerCompat.camera1Capturer!! else cameraCapturerCompat.camera2Capturer!!, "camera"
                    )
            }
            // Mirroring is forced on here whatever the camera source. addRemoteParticipantVideo
            // later sets it from the actual source.
            thumbnailVideoView.mirror = true
            if (VideoCallApiInstance!!.localVideoTrack != null) {
                VideoCallApiInstance!!.localVideoTrack!!.addRenderer(thumbnailVideoView)
            }
            localVideoView = thumbnailVideoView
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
            Toast.makeText(this, "Unable to access camera or microphone", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Docks the local thumbnail in the bottom-end corner and hides the loading view. It saves the
     * participant identity on the shared API object, renders the participant's first video track
     * if it is already subscribed and attaches the API's participant listener.
     */
    @SuppressLint("SetTextI18n")
    fun addRemoteParticipant(remoteParticipant: RemoteParticipant) {
        // The mute button reports height 0 until it is laid out. In that case the earlier value,
        // or the default 60, is kept.
        if (muteActionFab.height != 0) {
            thumbnailVideoViewHeight = muteActionFab.height
        }
        VideoCallApiInstance!!.remoteParticipantIdentity = remoteParticipant.identity
        val density = resources.displayMetrics.density
        val layoutParams = thumbnailVideoView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        // Converts dp to px, with +0.5 rounding to the nearest pixel. At density 2.0, 102dp gives
        // 204.5, stored as 204, and 137dp gives 274.5, stored as 274. With the default height of
        // 60 at density 3.0, the bottom margin is 180.5, stored as 180.
        layoutParams.width = (density * 102f + 0.5f).toInt()
        layoutParams.height = (density * 137f + 0.5f).toInt()
        layoutParams.setMargins(
            (26 * density + 0.5f).toInt(),
            (40 * density + 0.5f).toInt(),
            (16 * density + 0.5f).toInt(),
            (thumbnailVideoViewHeight * density + 0.5f).toInt()
        )
        thumbnailVideoView.layoutParams = layoutParams


        loadingView.visibility = View.GONE
        // Add participant renderer
        if (remoteParticipant.remoteVideoTracks.size > 0) {
            val remoteVideoTrackPublication =
                remoteParticipant.remoteVideoTracks[0] as RemoteVideoTrackPublication

            // Start rendering existing participant video
            if (remoteVideoTrackPublication.isTrackSubscribed) {
                remoteVideoTrackPublication.remoteVideoTrack?.let { addRemoteParticipantVideo(it) }
            }
        }
        // Start listening for participant media events
        remoteParticipant.setListener(VideoCallApiInstance!!.VideoCallApiParticipantListener())

    }

    /**
     * Puts a remote track on the full-size primaryVideoView. If the thumbnail was hidden, it is
     * shown and the local track is attached to it. That step requires localVideoTrack to be
     * non-null, or !! throws. The thumbnail is mirrored only for the front camera; the remote view
     * never is.
     */
    fun addRemoteParticipantVideo(videoTrack: VideoTrack) {
        // Move the local video to the thumbnail view if it is hidden
        if (thumbnailVideoView.visibility == View.GONE) {
            thumbnailVideoView.visibility = View.VISIBLE
            VideoCallApiInstance!!.localVideoTrack!!.addRenderer(thumbnailVideoView)
            localVideoView = thumbnailVideoView
            thumbnailVideoView.mirror =
                cameraCapturerCompat.cameraSource === CameraCapturer.CameraSource.FRONT_CAMERA
        }
        primaryVideoView.mirror = false
        videoTrack.addRenderer(primaryVideoView)
    }

    /**
     * Clears APIListener so callbacks from the shared API object stop reaching this activity, then
     * releases the local video track. The room is not disconnected here, so a new instance of this
     * activity can resume it through the branch in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        val api = VideoCallApiInstance
        if (api != null) {
            api.APIListener = null
            if (api.localVideoTrack != null) {
                api.localVideoTrack!!.release()
                VideoCallApiInstance!!.localVideoTrack = null
            }
        }
        if (!isDestroyed) {
            Glide.with(this).pauseRequests()
        }
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(mMessageReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Matches the request made in onCreate. All results are ANDed, so one denial ends the
        // screen with a toast, and only full consent creates the tracks.
        if (requestCode == CAMERA_MIC_PERMISSION_REQUEST_CODE) {
            var permissionsGranted = true
            for (grantResult in grantResults) {
                permissionsGranted = permissionsGranted and (grantResult == PackageManager.PERMISSION_GRANTED)
            }
            if (permissionsGranted) {
                /*
                 * Create audio and video tracks
                 */createAudioAndVideoTracks()
            } else {
                Toast.makeText(this, R.string.permissions_needed, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    /**
     * Shows the close icon on the connect button. A click asks for confirmation; yes disconnects
     * the room when there is one and finishes the activity, and no only closes the dialog.
     */
    fun setDisconnectAction() {
        connectActionFab.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_close_call
            )
        )
        connectActionFab.show()
        connectActionFab.setOnClickListener {
            val dialogs = Dialogs(this)
            val yesClickListener = View.OnClickListener {
                dialogs.dismissDialog()
                val api = VideoCallApiInstance
                if (api != null) {
                    val room = api.room
                    if (room != null) {
                        room.disconnect()
                    }
                }
                finish()
            }
            val noClickListener = View.OnClickListener {
                dialogs.dismissDialog()
            }
            dialogs.QuestionDialog(
                null,
                getString(R.string.are_you_sure_you_want_to_end_this_call),
                noClickListener,
                yesClickListener,
                null
            )
        }
    }

    /**
     * Reads the sponsor from the ticket's service booking options. With a sponsor, the label shows
     * its description whenever a name is set, and the logo is loaded whenever one is set. Without
     * a sponsor, the label follows the shared Timer LiveData for this activity's lifecycle: it
     * shows each non-null value and hides when the value becomes null.
     */
    fun showSponsor() {
        val tx_sponsor = findViewById<TextView>(R.id.tx_sponsor)
        val im_sponsor = findViewById<ImageView>(R.id.im_sponsor)
        val sponsor =
            VideoCallApiInstance!!.ticket?.service?.bookingOptions?.virtual?.sponsor
        if (sponsor != null) {
            if (sponsor.name != null) {
                tx_sponsor.visibility = View.VISIBLE
                tx_sponsor.text = sponsor.description
            }
            if (sponsor.logo != null) {
                // Glide.with throws for a destroyed activity, so the load is skipped once the
                // activity is finishing or destroyed.
                if (!isFinishing && !isDestroyed) {
                    Glide.with(this)
                        .load(sponsor.logo)
                        .into(im_sponsor)
                }
                im_sponsor.visibility = View.VISIBLE
            }
        } else {
            tx_sponsor.visibility = View.VISIBLE
            VideoCallApiInstance!!.Timer.observe(this) { timer ->
                if (timer != null) {
                    tx_sponsor.text = timer
                } else {
                    tx_sponsor.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calling)
        val extras = intent.extras
        // Everything below uses VideoCallApiInstance with !!, so it must be non-null after this
        // line.
        if (VideoCallApiInstance == null) VideoCallAPI.initialize(applicationContext)
        primaryVideoView = findViewById(R.id.primary_video_view)
        thumbnailVideoView = findViewById(R.id.thumbnail_video_view)
        reconnectingProgressBar = findViewById(R.id.reconnecting_progress_bar)
        im_CompanyLogo = findViewById(R.id.im_CompanyLogo)
        tx_CompanyName = findViewById(R.id.tx_CompanyName)
        loadingView = findViewById(R.id.loadingView)
        connectActionFab = findViewById(R.id.connect_action_fab)
        chat_fab = findViewById(R.id.chat_fab)
        switchCameraActionFab = findViewById(R.id.switch_camera_action_fab)
        localVideoActionFab = findViewById(R.id.local_video_action_fab)
        muteActionFab = findViewById(R.id.mute_action_fab)
        turnSpeakerOnMenuItem = findViewById(R.id.menu_turn_speaker_on)
        val itemsView = findViewById<LinearLayout>(R.id.itemsView)

        // Keep the controls clear of the status and navigation bars
        val params =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // getIdentifier returns 0 when the system dimen is missing, and the inset is then 0. For
        // example, a 63 px status bar and a 126 px navigation bar give top and bottom margins of
        // 63 and 126 on itemsView.
        val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight: Int = if (statusBarId > 0) {
            resources.getDimensionPixelSize(statusBarId)
        } else
            0
        val navigationBarId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val navigationBarHeight =
            if (navigationBarId > 0) {
                resources.getDimensionPixelSize(navigationBarId)
            } else
                0
        params.setMargins(0, statusBarHeight, 0, navigationBarHeight)
        itemsView.layoutParams = params

        // Lets the call screen wake the display and appear over the lock screen.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )
        // If a rationale should be shown, only a toast appears and no request is made, so no
        // tracks are created on this pass. Otherwise the request goes out and
        // onRequestPermissionsResult creates the tracks. If both permissions are already held, the
        // tracks are created now.
        if (!checkPermissionForCameraAndMicrophone()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                ) || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.RECORD_AUDIO
                )
            ) {
                Toast.makeText(this, R.string.permissions_needed, Toast.LENGTH_LONG).show()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    ),
                    CAMERA_MIC_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            createAudioAndVideoTracks()
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("ticket-event"));

        // A stored room with remote participants is resumed: views are rebound to the first
        // participant and the close action, company name and sponsor are restored. A stored room
        // with no remote participants is only forgotten, and this pass then runs neither the
        // resume nor the connect setup.
        val room = VideoCallApiInstance?.room
        if (room != null) {
            if (room.remoteParticipants == null || VideoCallApiInstance!!
                    .room!!.remoteParticipants.isEmpty()
            ) {
                VideoCallApiInstance!!.room = null
            } else {
                val countDownTimer = VideoCallApiInstance!!.countDownTimer
                if (countDownTimer != null) {
                    countDownTimer.cancel()
                    VideoCallApiInstance!!.countDownTimer = null
                }
                VideoCallApiInstance!!.updateAudioManger(this)
                // Index 0 is safe here because the list was just checked to be non-empty.
                addRemoteParticipant(VideoCallApiInstance!!.room!!.remoteParticipants[0])
                setDisconnectAction()
                tx_CompanyName.text = VideoCallApiInstance!!.CompanyName
                showSponsor()
                if (VideoCallApiInstance!!.ticket?.chat?.status == "started"
                ) {
                    chat_fab.visibility = View.VISIBLE
                    chat_fab.setOnClickListener(
                        FullscreenAdControllerClickListener(
                            this
                        )
                    )
                }
            }
        } else {
            // New call. This activity becomes _activitycontext, and the connection details come
            // from the extras. When the extras bundle is null, the earlier values stay. When it
            // exists but lacks a key, getString writes null into that field.
            val api = VideoCallApiInstance!!
            api._activitycontext = this
            if (extras != null) {
                api.accessToken = extras.getString("accessToken")
                api.RoomID = extras.getString("roomID")
                api.CompanyName = extras.getString("CompanyName")
                api.CompanyLogo = extras.getString("CompanyLogo")
                api.TicketID = extras.getString("ticketId")
            }
            // Stops any leftover countdown. Clearing Timer makes showSponsor's observer hide the
            // label instead of showing a stale time.
            val countDownTimer = api.countDownTimer
            if (countDownTimer != null) {
                countDownTimer.cancel()
                api.countDownTimer = null
                api.Timer.value = null
            }
            val roomName = api.RoomID
            // Preferences must be loaded before the codec and subscription settings below are
            // read.
            api.preferences = PreferenceManager.getDefaultSharedPreferences(api.context)
            api.updateAudioManger(api._activitycontext)
            ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                .geTicket(api.TicketID, OtherUtilises.getLang())
                .enqueue(
                    VideoCallTicketCallback(
                        api,
                        this
                    )
                )

            // Applies the speakerphone flag. The track block inside only runs if no local video
            // track exists yet.
            checkRes()

            /*
             * Set the preferred audio codec from the preferences
             */
            val audioCodecName = api.preferences!!.getString("audio_codec", "opus")
            Log.e("audioCodecName", audioCodecName!!)
            // Maps the stored name to an audio codec by exact match, so "isac" must be lowercase.
            // For example, "PCMU" gives PcmuCodec, and "opus" or any unknown name falls to
            // OpusCodec.
            api.audioCodec = when (audioCodecName) {
                "G722" -> G722Codec()
                "PCMA" -> PcmaCodec()
                "PCMU" -> PcmuCodec()
                "isac" -> IsacCodec()
                else -> OpusCodec()
            }

            /*
             * Set the preferred video codec from the preferences
             */
            val videoCodecName = api.preferences!!.getString("video_codec", "VP8")
            Log.e("videoCodecName", videoCodecName!!)
            // "VP8" uses the vp8_simulcast preference, which defaults to false. Unknown names get
            // Vp8Codec with its default arguments.
            api.videoCodec = when (videoCodecName) {
                "VP8" -> Vp8Codec(api.preferences!!.getBoolean("vp8_simulcast", false))
                "VP9" -> Vp9Codec()
                "H264" -> H264Codec()
                else -> Vp8Codec()
            }
            // Automatic track subscription defaults to on when the preference is unset.
            api.enableAutomaticSubscription =
                api.preferences!!.getBoolean("enable_automatic_subscription", true)

            /*
             * Get latest encoding parameters
             */
            VideoCallAPI.encodingParameters = api.getEncodingParameters()
            api.configureAudio(true)
            // Joins after a 1000 ms delay on the main looper. roomName was read earlier, so later
            // changes to RoomID do not affect this connect.
            Handler().postDelayed({
                api.connectToRoom(
                    roomName
                )
            }, 1000)
        }
        // Set on both branches. When the ticket arrives, the sponsor row is refreshed and the chat
        // button is shown only for a chat with status "started", otherwise hidden. onDestroy
        // clears this listener.
        VideoCallApiInstance!!.APIListener = object : VideoCallAPI.VideoListenerAPI {
            override fun onTicketReady(ticket: Ticket) {
                showSponsor()
                if (ticket.chat?.status == "started") {
                    chat_fab.visibility = View.VISIBLE
                    chat_fab.setOnClickListener(FullscreenAdControllerClickListener(this@CallingActivity))
                } else {
                    chat_fab.visibility = View.GONE
                }
            }
        }
        if (!isFinishing && !isDestroyed) {
            Glide.with(this)
                .load(VideoCallApiInstance!!.CompanyLogo)
                .into(im_CompanyLogo)
        }
        /*
         * Set the initial state of the UI
         */
        connectActionFab.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_close_call
            )
        )
        connectActionFab.show()
        switchCameraActionFab.show()
        switchCameraActionFab.setOnClickListener(HomeClickListener(this))
        localVideoActionFab.show()
        // Flips the video state from the track's current isEnabled value and stores it on the
        // shared API object, so a rebuilt track keeps it. The switch-camera button is hidden while
        // video is off. Without a local video track the click does nothing.
        localVideoActionFab.setOnClickListener {
            /*
             * Enable/disable the local video track
             */
            val localVideoTrack: LocalVideoTrack? = VideoCallApiInstance!!.localVideoTrack
            if (localVideoTrack != null) {
                VideoCallApiInstance!!.isLocalVideoTrackEnabled = !localVideoTrack.isEnabled()
                VideoCallApiInstance!!
                    .localVideoTrack!!
                    .enable(VideoCallApiInstance!!.isLocalVideoTrackEnabled)
                val icon: Int
                if (VideoCallApiInstance!!.isLocalVideoTrackEnabled) {
                    icon = R.drawable.ic_video_camera
                    switchCameraActionFab.show()
                } else {
                    switchCameraActionFab.hide()
                    icon = R.drawable.ic_video_off
                }
                localVideoActionFab.setImageDrawable(ContextCompat.getDrawable(this, icon))
            }
        }
        muteActionFab.show()
        // Same toggle for audio: the new state is the opposite of the track's isEnabled and is
        // stored in isLocalAudioTrackUnMuted. Without a local audio track the click does nothing.
        muteActionFab.setOnClickListener {
            /*
             * Enable/disable the local audio track.
             */
            val localAudioTrack: LocalAudioTrack? = VideoCallApiInstance!!.localAudioTrack
            if (localAudioTrack != null) {
                VideoCallApiInstance!!.isLocalAudioTrackUnMuted = !localAudioTrack.isEnabled()
                VideoCallApiInstance!!
                    .localAudioTrack!!
                    .enable(VideoCallApiInstance!!.isLocalAudioTrackUnMuted)
                val icon = if (VideoCallApiInstance!!
                        .isLocalAudioTrackUnMuted
                ) R.drawable.ic_mic_on else R.drawable.ic_mic_off
                muteActionFab.setImageDrawable(ContextCompat.getDrawable(this, icon))
            }
        }
        turnSpeakerOnMenuItem.show()
        turnSpeakerOnMenuItem.setOnClickListener(CompanyActivityClickListener(this))
        // Restores the mic icon from the shared flag, so a recreated screen shows the state
        // carried over from before.
        if (VideoCallApiInstance!!.localAudioTrack != null) {
            muteActionFab.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (VideoCallApiInstance!!.isLocalAudioTrackUnMuted) R.drawable.ic_mic_on else R.drawable.ic_mic_off
                )
            )
        }
        // The speaker icon follows expectedSpeakerPhoneState.
        if (VideoCallApiInstance!!.expectedSpeakerPhoneState) {
            turnSpeakerOnMenuItem.setImageDrawable(resources.getDrawable(R.drawable.ic_speaker_on))
        } else {
            turnSpeakerOnMenuItem.setImageDrawable(resources.getDrawable(R.drawable.ic_speaker_off))
        }
        // Restores the video icon and switch-camera visibility from the shared video flag,
        // matching what the toggle above would show.
        val icon: Int
        if (VideoCallApiInstance!!.isLocalVideoTrackEnabled) {
            icon = R.drawable.ic_video_camera
            switchCameraActionFab.show()
        } else {
            icon = R.drawable.ic_video_off
            switchCameraActionFab.hide()
        }
        localVideoActionFab.setImageDrawable(ContextCompat.getDrawable(this, icon))
    }

    /**
     * Runs only the default back behaviour. Unlike the close button, it does not disconnect the
     * room.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        /**
         * Shared across activity instances and exposed to Java as a static field. Call state
         * survives recreation because it lives here.
         */
        @JvmField
        var VideoCallApiInstance: VideoCallAPI? = null

        /**
         * Bottom-margin source for the docked thumbnail. It starts at 60 and addRemoteParticipant
         * replaces it with the mute button's measured height.
         */
        var thumbnailVideoViewHeight = 60

        /**
         * Checked in onRequestPermissionsResult to pick out the camera and microphone request.
         */
        private const val CAMERA_MIC_PERMISSION_REQUEST_CODE = 1
    }
}

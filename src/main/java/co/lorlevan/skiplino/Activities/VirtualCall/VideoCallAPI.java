/*
 * Keeps one video call's state outside any screen: the Twilio room, local tracks, codecs, audio
 * settings and a running call timer. connectToRoom needs accessToken, and configureAudio does
 * nothing until updateAudioManger has set the audio manager. Room events then fill
 * localParticipant, start or stop the timer, restore audio after a disconnect or failed connect,
 * and drive CallingActivity. Every screen update goes through callingActivity(), so events
 * arriving after the call screen closes change only this object's state.
 */
package co.lorlevan.skiplino.Activities.VirtualCall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import com.twilio.video.AudioCodec;
import com.twilio.video.ConnectOptions;
import com.twilio.video.EncodingParameters;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoCodec;

import java.util.Collections;
import java.util.Locale;

/**
 * The video call with the branch. One instance lives in CallingActivity.VideoCallApiInstance for
 * as long as the app runs, so the room, the local tracks and the call timer outlast the call
 * screen (the return-to-call bar of the toolbar and the chat reads them).
 */
public class VideoCallAPI {

    /**
     * Because it is static, the value is shared by all instances. connectToRoom sends it only when
     * it is non-null, and getEncodingParameters builds a value without storing it here.
     */
    public static EncodingParameters encodingParameters;

    public Context context;
    /**
     * Read by callingActivity(); room events reach the screen only when this holds a
     * CallingActivity.
     */
    public Context _activitycontext;
    public SharedPreferences preferences;
    public AudioManager audioManager;

    public Room room;
    public LocalParticipant localParticipant;
    public LocalAudioTrack localAudioTrack;
    public LocalVideoTrack localVideoTrack;
    public AudioCodec audioCodec;
    public VideoCodec videoCodec;
    /**
     * Passed unchanged to ConnectOptions. When true, the SDK subscribes to remote participants'
     * tracks on its own.
     */
    public boolean enableAutomaticSubscription = true;

    public boolean isLocalAudioTrackUnMuted = true;
    public boolean isLocalVideoTrackEnabled = true;
    public boolean isSpeakerPhoneEnabled = true;
    public boolean expectedSpeakerPhoneState = true;

    public String accessToken;
    public String RoomID;
    public String CompanyName;
    public String CompanyLogo;
    public String TicketID;
    public String remoteParticipantIdentity;
    public Ticket ticket;

    public CountDownTimer countDownTimer;
    /** Call duration text ("mm:ss") while connected to the room, null otherwise. */
    public MutableLiveData<String> Timer = new MutableLiveData<>();
    public VideoListenerAPI APIListener;

    /**
     * These hold the mode and microphone mute that configureAudio(true) saw, for
     * configureAudio(false) to put back.
     */
    private int previousAudioMode;
    private boolean previousMicrophoneMute;
    /**
     * Set from elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock
     * changes, so the shown duration does not jump.
     */
    private long connectedAt;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * The tick reposts itself every second on the main looper, where LiveData.setValue must run.
     * Example: 75 s gives 01:15, and 3725 s gives 1:02:05; the hours field appears from 3600 s.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
            if (seconds >= 3600) {
                Timer.setValue(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
            } else {
                Timer.setValue(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            }
            timerHandler.postDelayed(this, 1000);
        }
    };

    public interface VideoListenerAPI {
        void onTicketReady(Ticket ticket);
    }

    /**
     * Only the context is set here; connectToRoom passes it to Video.connect, and every other
     * field waits for callers to fill it.
     */
    public VideoCallAPI(Context context) {
        this.context = context;
    }

    /**
     * Replaces the shared instance, dropping the room, tracks and timer state of any earlier one.
     */
    public static void initialize(Context context) {
        CallingActivity.VideoCallApiInstance = new VideoCallAPI(context);
    }

    /** The call screen while it is open, else null. */
    private CallingActivity callingActivity() {
        if (_activitycontext instanceof CallingActivity) {
            CallingActivity activity = (CallingActivity) _activitycontext;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Must run before configureAudio, which returns early while audioManager is null. Pointing the
     * volume keys at STREAM_VOICE_CALL makes them change the call volume.
     */
    public void updateAudioManger(Context activityContext) {
        audioManager = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
        if (activityContext instanceof Activity) {
            ((Activity) activityContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /** Maximum audio and video bitrates from the preferences (0 = no limit). */
    public EncodingParameters getEncodingParameters() {
        // preferences must be set first. The bitrates are stored as strings, and a non-numeric
        // value makes parseInt throw NumberFormatException.
        int maxAudioBitrate = Integer.parseInt(preferences.getString("sender_max_audio_bitrate", "0"));
        int maxVideoBitrate = Integer.parseInt(preferences.getString("sender_max_video_bitrate", "0"));
        return new EncodingParameters(maxAudioBitrate, maxVideoBitrate);
    }

    /** Puts the device in communication mode for the call, and back as it was afterwards. */
    @SuppressWarnings("deprecation")
    public void configureAudio(boolean enable) {
        if (audioManager == null) {
            return;
        }
        if (enable) {
            // The current state is saved before it is changed, so pair each true with one false. A
            // second true would save the in-call mode as the state to restore.
            previousAudioMode = audioManager.getMode();
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            previousMicrophoneMute = audioManager.isMicrophoneMute();
            audioManager.setMicrophoneMute(false);
        } else {
            audioManager.setMode(previousAudioMode);
            audioManager.abandonAudioFocus(null);
            audioManager.setMicrophoneMute(previousMicrophoneMute);
        }
    }

    public void connectToRoom(String roomName) {
        ConnectOptions.Builder connectOptionsBuilder = new ConnectOptions.Builder(accessToken)
                .roomName(roomName);
        // Tracks, codecs and encoding parameters left null are simply not sent, so a call can
        // connect without local audio or video.
        if (localAudioTrack != null) {
            connectOptionsBuilder.audioTracks(Collections.singletonList(localAudioTrack));
        }
        if (localVideoTrack != null) {
            connectOptionsBuilder.videoTracks(Collections.singletonList(localVideoTrack));
        }
        if (audioCodec != null) {
            connectOptionsBuilder.preferAudioCodecs(Collections.singletonList(audioCodec));
        }
        if (videoCodec != null) {
            connectOptionsBuilder.preferVideoCodecs(Collections.singletonList(videoCodec));
        }
        if (encodingParameters != null) {
            connectOptionsBuilder.encodingParameters(encodingParameters);
        }
        connectOptionsBuilder.enableAutomaticSubscription(enableAutomaticSubscription);
        // Video.connect returns the room at once. Whether it actually connected arrives later
        // through VideoCallApiRoomListener.
        room = Video.connect(context, connectOptionsBuilder.build(), new VideoCallApiRoomListener());
    }

    private void startTimer() {
        connectedAt = SystemClock.elapsedRealtime();
        // Removing any pending tick first keeps a repeated start from running two self-reposting
        // ticks. run() then shows 00:00 immediately.
        timerHandler.removeCallbacks(timerTick);
        timerTick.run();
    }

    private void stopTimer() {
        timerHandler.removeCallbacks(timerTick);
        // Observers read null as no call running.
        Timer.setValue(null);
    }

    public class VideoCallApiRoomListener implements Room.Listener {
        @Override
        public void onConnected(Room connectedRoom) {
            localParticipant = connectedRoom.getLocalParticipant();
            startTimer();
            CallingActivity activity = callingActivity();
            if (activity != null) {
                activity.tx_CompanyName.setText(CompanyName);
                activity.setDisconnectAction();
                // Only the first participant already in the room is added here; later ones arrive
                // through onParticipantConnected.
                if (!connectedRoom.getRemoteParticipants().isEmpty()) {
                    activity.addRemoteParticipant(connectedRoom.getRemoteParticipants().get(0));
                }
            }
        }

        @Override
        public void onConnectFailure(Room failedRoom, TwilioException twilioException) {
            // The room never connected, so the timer never started. Audio is restored and room
            // cleared so a new connect can begin.
            configureAudio(false);
            room = null;
            CallingActivity activity = callingActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.call_connect_failed, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }

        @Override
        public void onReconnecting(Room reconnectingRoom, TwilioException twilioException) {
            CallingActivity activity = callingActivity();
            if (activity != null) {
                activity.reconnectingProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReconnected(Room reconnectedRoom) {
            CallingActivity activity = callingActivity();
            if (activity != null) {
                activity.reconnectingProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDisconnected(Room disconnectedRoom, TwilioException twilioException) {
            localParticipant = null;
            remoteParticipantIdentity = null;
            // Cleared only when it is still this room, so a room from a later connectToRoom is
            // kept.
            if (room == disconnectedRoom) {
                room = null;
            }
            // The timer and audio are reset even with no call screen open, so the next call starts
            // clean.
            stopTimer();
            configureAudio(false);
            CallingActivity activity = callingActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onParticipantConnected(Room currentRoom, RemoteParticipant remoteParticipant) {
            CallingActivity activity = callingActivity();
            if (activity != null) {
                activity.addRemoteParticipant(remoteParticipant);
            }
        }

        /** The call is between the customer and the branch: when the branch leaves, it is over. */
        @Override
        public void onParticipantDisconnected(Room currentRoom, RemoteParticipant remoteParticipant) {
            // Disconnecting leads to onDisconnected, which does the cleanup and closes the call
            // screen.
            currentRoom.disconnect();
        }
    }

    /**
     * Shows a subscribed remote video track on the call screen, and takes it off the screen's
     * primaryVideoView when the subscription ends.
     */
    public class VideoCallApiParticipantListener implements RemoteParticipant.Listener {
        @Override
        public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                                           RemoteVideoTrackPublication remoteVideoTrackPublication,
                                           RemoteVideoTrack remoteVideoTrack) {
            CallingActivity activity = callingActivity();
            if (activity != null) {
                activity.addRemoteParticipantVideo(remoteVideoTrack);
            }
        }

        @Override
        public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                             RemoteVideoTrackPublication remoteVideoTrackPublication,
                                             RemoteVideoTrack remoteVideoTrack) {
            CallingActivity activity = callingActivity();
            if (activity != null) {
                // Only the primaryVideoView renderer is removed; when the screen has closed,
                // nothing is done.
                remoteVideoTrack.removeRenderer(activity.primaryVideoView);
            }
        }
    }
}

// Stand-in for Twilio Video's Room (com.twilio:video-android is not served, Twilio's servers can't be reached): joining reports the room connected with the branch's participant (who rang) already in it, publishing its camera, or a failure without an access token or room name; listener calls arrive on the main looper.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Room {
    public enum State {
        CONNECTING,
        CONNECTED,
        RECONNECTING,
        DISCONNECTED
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private LocalParticipant localParticipant;
    private State state = State.CONNECTING;

    Room(final ConnectOptions connectOptions, Listener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.CONNECTING) {
                    return;
                }
                // Any non-empty token is accepted here, unlike Twilio Video, whose servers check
                // the token and fail the connection when it is invalid.
                if (TextUtils.isEmpty(connectOptions.accessToken) || TextUtils.isEmpty(connectOptions.roomName)) {
                    state = State.DISCONNECTED;
                    Room.this.listener.onConnectFailure(Room.this,
                            new TwilioException("Access token and room name are required"));
                    return;
                }
                localParticipant = new LocalParticipant(connectOptions.audioTracks,
                        connectOptions.videoTracks, connectOptions.encodingParameters);
                RemoteParticipant branch = new RemoteParticipant("branch");
                // This track is already subscribed when onConnected fires, and no participant
                // listener hears of it, unlike Twilio Video, which reports subscriptions through
                // RemoteParticipant.Listener.
                branch.getRemoteVideoTracks().add(new RemoteVideoTrackPublication(new RemoteVideoTrack()));
                remoteParticipants.add(branch);
                state = State.CONNECTED;
                Room.this.listener.onConnected(Room.this);
            }
        });
    }

    public State getState() {
        return state;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        localParticipant = null;
        remoteParticipants.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Room.this, null);
            }
        });
    }
}

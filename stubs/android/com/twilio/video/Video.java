// Stand-in for Twilio Video's Video entry point (com.twilio:video-android is not served): connect hands back a stand-in Room.
package com.twilio.video;

import android.content.Context;

public abstract class Video {
    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        return new Room(connectOptions, roomListener);
    }
}

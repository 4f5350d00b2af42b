/*
 * Shows an incoming-call screen that can appear over the lock screen and is filled from intent
 * extras with a company name and logo. Accept passes the same extras (access token, room id,
 * ticketId, name, logo) to CallingActivity, then sends STOP_ACTION to LiveCallService. Reject
 * closes the screen and sends the same STOP_ACTION. A local broadcast with the action "ended"
 * closes the screen from elsewhere in the app. The receiver is registered in onCreate and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package co.lorlevan.skiplino.Activities.VirtualCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.notification.LiveCallService;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skyfishjy.library.RippleBackground;

public class FullScreenNotification extends AppCompatActivity {


    public LinearLayout itemsView;
    public String accessToken;
    public String RoomID;
    public String CompanyName;
    public String CompanyLogo;
    public String ticketId;
    public LocalBroadcastManager mLocalBroadcastManager;

    /**
     * The filter built in onCreate admits only "ended", so this check matches the only action the
     * receiver can get and closes the screen.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("ended")) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_full_screen_notification);

        // LocalBroadcastManager delivers only broadcasts sent inside this app process; the
        // registration here is undone in onDestroy.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ended");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);


        // These flags let the window show above the keyguard and wake the display, so an incoming
        // call is visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        itemsView = (LinearLayout) findViewById(R.id.itemsView);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Looks up the platform's status-bar and navigation-bar heights by resource name. An
        // unknown name gives identifier 0, and that margin then stays 0. For example, a 24 px
        // status bar and a 48 px navigation bar give top margin 24 and bottom margin 48, which
        // keeps the content clear of both bars.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int bar = 0;
        if (resourceId > 0) {
            bar = this.getResources().getDimensionPixelSize(resourceId);
        }
        int Navigationhas = 0;
        int Navigationid = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (Navigationid > 0) {
            Navigationhas = this.getResources().getDimensionPixelSize(Navigationid);
        }
        param.setMargins(0, bar, 0, Navigationhas);
        itemsView.setLayoutParams(param);

        final RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
        // Starts the ripple only if it isn't already running.
        if (!rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.startRippleAnimation();
        }

        try {

            Bundle extras = getIntent().getExtras();
            // The fields, texts and both button handlers are set only when extras exist. Without
            // extras the layout shows, but the buttons have no handlers. A missing key reads as a
            // null string.
            if (extras != null) {
                accessToken = extras.getString("accessToken");
                RoomID = extras.getString("roomID");
                CompanyName = extras.getString("CompanyName");
                CompanyLogo = extras.getString("CompanyLogo");
                ticketId = extras.getString("ticketId");


                TextView CompanyName_ = findViewById(R.id.CompanyName);
                ImageView CompanyLogo_ = findViewById(R.id.CompanyImage);

                CompanyName_.setText(CompanyName);

                // Glide rejects an activity that is already destroyed, so the logo load is skipped
                // once the screen is finishing or gone.
                if(!this.isFinishing()) {
                    if(!isDestroyed())
                        Glide.with(this).load(CompanyLogo).into(CompanyLogo_);
                }


                FloatingActionButton accept = (FloatingActionButton) findViewById(R.id.accept);
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The call screen is started with the same five extras this screen
                        // received.
                        Intent myIntent = new Intent(FullScreenNotification.this, CallingActivity.class);

                        myIntent.putExtra("accessToken", accessToken);
                        myIntent.putExtra("roomID", RoomID);
                        myIntent.putExtra("ticketId", ticketId);
                        myIntent.putExtra("CompanyName", CompanyName);
                        myIntent.putExtra("CompanyLogo", CompanyLogo);

                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // This screen is finished before the call screen starts, so it does not
                        // remain under it. The service is told to stop only after that.
                        finish();
                        startActivity(myIntent);


                        Intent startIntent = new Intent(FullScreenNotification.this, LiveCallService.class);
                        startIntent.setAction("STOP_ACTION");

                        startService(startIntent);

                    }
                });

                FloatingActionButton reject = (FloatingActionButton) findViewById(R.id.reject);
                reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reject hands nothing to CallingActivity; it only closes and sends the
                        // same stop action as accept.
                        finish();

                        Intent startIntent = new Intent(FullScreenNotification.this, LiveCallService.class);
                        startIntent.setAction("STOP_ACTION");
                        startService(startIntent);

                    }
                });
            }


        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreate, so a later "ended" broadcast no longer reaches
        // this finished activity.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        // Pauses this activity's pending Glide loads, using the same destroyed-check as the logo
        // load.
        if(!isDestroyed())
            Glide.with(this).pauseRequests();
    }

}

/*
 * Builds the home screen as a grid of buttons, each of which opens one screen, and wires up
 * incoming-call handling while the screen lives. onCreate gives every id in ENTRIES this activity
 * as its click listener, and onClick maps the clicked id to a target activity. Two broadcast
 * receivers are registered in onCreate and unregistered in onDestroy: one for the app's own
 * INCOMING_CALL action and one for the system phone-state action. onCreate ends by sending one
 * INCOMING_CALL broadcast to this app only, once both receivers are in place.
 */
package com.bradetro.caibian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bradetro.caibian.activity.BaseActivity;
import com.bradetro.caibian.activity.DayangActivity;
import com.bradetro.caibian.activity.DirectoryActivity;
import com.bradetro.caibian.activity.DraftActivity;
import com.bradetro.caibian.activity.LiveListActivity;
import com.bradetro.caibian.activity.LocationActivity;
import com.bradetro.caibian.activity.LocationPickerActivity;
import com.bradetro.caibian.activity.MutiChatActivity;
import com.bradetro.caibian.activity.MyCheckActivity;
import com.bradetro.caibian.activity.MysendActivity;
import com.bradetro.caibian.activity.MytaskActivity;
import com.bradetro.caibian.activity.NewsDetailActivity;
import com.bradetro.caibian.activity.SendActivity;
import com.bradetro.caibian.activity.SendBrokeActivity;
import com.bradetro.caibian.activity.SendSmallVideoActivity;
import com.bradetro.caibian.activity.SendVideoActivity;
import com.bradetro.caibian.activity.SendVideoUpdateActivity;
import com.bradetro.caibian.activity.SettingActivity;
import com.bradetro.caibian.activity.TestActivity;
import com.bradetro.caibian.receiver.InComingCallReceiver;
import com.rentelin.living.receiver.PhoneCallStateObserver;
import com.rentelin.living.ui.StartActivity;

/**
 * The home screen: one entry per screen that nothing else starts.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Every id here gets the click listener in onCreate, and each one has a matching case in
     * onClick. An id added here without a case would reach startActivity with an intent that has
     * no target class.
     */
    private static final int[] ENTRIES = {R.id.main_send, R.id.main_broke, R.id.main_video, R.id.main_video_channel,
            R.id.main_task, R.id.main_mysend, R.id.main_check, R.id.main_draft, R.id.main_location,
            R.id.main_setting, R.id.main_live, R.id.main_directory, R.id.main_dayang, R.id.main_location_picker,
            R.id.main_muti_chat, R.id.main_news_detail, R.id.main_test, R.id.main_small_video, R.id.main_live_test};
    /**
     * The custom action is sent only from onCreate, with the package set, so only this app's
     * receivers get it.
     */
    private static final String INCOMING_CALL = "com.bradetro.caibian.INCOMING_CALL";
    // Its call dialog needs this screen as context, which a device hands over (Robolectric gives the base context)
    private final BroadcastReceiver callReceiver = new InComingCallReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(MainActivity.this, intent);
        }
    };
    /**
     * Forwards each system phone-state change to the shared PhoneCallStateObserver singleton.
     */
    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra returns null when the state extra is absent, and that null is passed
            // on unchanged.
            PhoneCallStateObserver.getInstance().onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("采编");
        // findViewById's result is used without a null check, so every id in ENTRIES must exist in
        // activity_main.
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
        // sets up the incoming-call observer
        register(callReceiver, INCOMING_CALL);
        // Registered after callReceiver, so both listeners exist before the broadcast on the next
        // line is sent.
        register(phoneStateReceiver, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // setPackage limits delivery of this broadcast to receivers inside this app, which
        // includes callReceiver registered just above.
        sendBroadcast(new Intent(INCOMING_CALL).setPackage(getPackageName()));
    }

    /**
     * Registers one receiver for one action. From Android O the flags overload is used with
     * RECEIVER_NOT_EXPORTED; older releases lack that overload and get the plain one.
     */
    private void register(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, new IntentFilter(action), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are registered unconditionally in onCreate, so both are removed here.
        // unregisterReceiver throws for a receiver that was never registered.
        unregisterReceiver(callReceiver);
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The target class is filled in by the switch below; extras are added only for the
        // video-channel entry.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.main_send:
                intent.setClass(this, SendActivity.class);
                break;
            case R.id.main_broke:
                intent.setClass(this, SendBrokeActivity.class);
                break;
            case R.id.main_video:
                intent.setClass(this, SendVideoActivity.class);
                break;
            case R.id.main_video_channel:
                // Only this entry starts its screen with an extra: "needModify" set to true.
                intent.setClass(this, SendVideoUpdateActivity.class).putExtra("needModify", true);
                break;
            case R.id.main_task:
                intent.setClass(this, MytaskActivity.class);
                break;
            case R.id.main_mysend:
                intent.setClass(this, MysendActivity.class);
                break;
            case R.id.main_check:
                intent.setClass(this, MyCheckActivity.class);
                break;
            case R.id.main_draft:
                intent.setClass(this, DraftActivity.class);
                break;
            case R.id.main_location:
                intent.setClass(this, LocationActivity.class);
                break;
            case R.id.main_setting:
                intent.setClass(this, SettingActivity.class);
                break;
            case R.id.main_live:
                intent.setClass(this, LiveListActivity.class);
                break;
            case R.id.main_directory:
                intent.setClass(this, DirectoryActivity.class);
                break;
            case R.id.main_dayang:
                intent.setClass(this, DayangActivity.class);
                break;
            case R.id.main_location_picker:
                intent.setClass(this, LocationPickerActivity.class);
                break;
            case R.id.main_muti_chat:
                intent.setClass(this, MutiChatActivity.class);
                break;
            case R.id.main_news_detail:
                intent.setClass(this, NewsDetailActivity.class);
                break;
            case R.id.main_test:
                intent.setClass(this, TestActivity.class);
                break;
            case R.id.main_small_video:
                intent.setClass(this, SendSmallVideoActivity.class);
                break;
            case R.id.main_live_test:
                // The live test entry opens StartActivity from the com.rentelin.living package
                // rather than one of this app's own activity classes.
                intent.setClass(this, StartActivity.class);
                break;
        }
        // There is a single start call after the switch, so each case only sets the class (and any
        // extras) on the shared intent.
        startActivity(intent);
    }
}

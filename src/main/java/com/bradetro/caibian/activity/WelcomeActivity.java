/*
 * Splash screen that asks for storage, camera, audio, phone-state, Bluetooth and coarse-location
 * permissions, then counts down three seconds before calling UserManager.autoLogin and finishing.
 * The countdown is a chain of handler messages: message 0 shows the remaining seconds and reposts
 * itself a second later, and message 1 logs in. Both granted callbacks start the chain, while a
 * denial only shows a toast and leaves the screen waiting. onDestroy drops pending messages, so a
 * closed screen does not go on to log in.
 */
package com.bradetro.caibian.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UserManager;

import java.util.List;

public class WelcomeActivity extends BaseActivity {
    Handler handler;
    public TextView jump;
    private int time = 3;
    public String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Must run before the permission request, because the granted callbacks post to the
        // handler that init creates.
        init();
        requestRunTimePermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                 handler.sendEmptyMessage(0);
            }

            @Override
            public void onGranted(List<String> grantedPermission) {

                    handler.sendEmptyMessage(0);

            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                UIUtils.showToast("请授予必要权限！");
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void init() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    // Starting from 3, the label shows 3S, 2S and 1S a second apart; after the
                    // third, time is 0 and message 1 follows at once.
                    case 0:
                        // 倒计时，结束后进入下一步
                        jump.setText(time+"S");
                        time--;
                        if (time > 0){
                            handler.sendEmptyMessageDelayed(0,1000);
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                        break;
                    case 1:
                        UserManager.autoLogin(mActivity);
                        finish();
                        break;
                }
                return false;
            }
        });
        jump = findViewById(R.id.jump);

        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown and login messages.
        handler.removeCallbacksAndMessages(null);
    }
}

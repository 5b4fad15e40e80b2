/*
 * Lets the user view and change the two server addresses the app stores as base_ip and media_ip.
 * onCreate fills both fields from saved preferences. btn_change validates the edited values,
 * stores them in UrlManager's static fields and in preferences, then reinitialises UrlManager
 * before closing.
 */
package com.bradetro.caibian.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.SPUtils;
import com.bradetro.caibian.manager.UrlManager;

public class ConfigActivity extends BaseActivity {

    public String ipStr;
    public EditText caibianIP;
    public EditText mediaIP;
    public String mediaIpStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        setTitle("设置地址");
        caibianIP = findViewById(R.id.ip);
        mediaIP = findViewById(R.id.ip1);
        SharedPreferences sp = SPUtils.getSP();
        ipStr = sp.getString("base_ip", "");
        // When nothing is saved yet, the text the field already holds from the layout becomes the
        // starting value; the same fallback applies to the media address.
        if (TextUtils.isEmpty(ipStr)) {
            ipStr = caibianIP.getText().toString().trim();
        }
        mediaIpStr = sp.getString("media_ip", "");
        if (TextUtils.isEmpty(mediaIpStr)) {
            mediaIpStr = mediaIP.getText().toString().trim();
        }
        caibianIP.setText(ipStr);
        mediaIP.setText(mediaIpStr);


    }

    /**
     * 修改ip
     */
    public void btn_change(View view) {
        //全角冒号替换为半角冒号
        ipStr = caibianIP.getText().toString().trim();
        ipStr = ipStr.replaceAll("：", ":");
        // Checked after trimming and colon replacement, so "host：8080" is stored as "host:8080"
        // and a field left blank is rejected.
        if (TextUtils.isEmpty(ipStr)) {
            Toast.makeText(this, "请设置采编地址", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaIpStr = mediaIP.getText().toString().trim();
        mediaIpStr = mediaIpStr.replaceAll("：", ":");
        if (TextUtils.isEmpty(mediaIpStr)) {
            Toast.makeText(this, "请设置媒资地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both static fields are assigned before UrlManager.init() runs, and commit() writes the
        // preferences synchronously so onCreate finds them next time.
        UrlManager.BASE_IP = ipStr;
        UrlManager.MEDIA_IP = mediaIpStr;
        SPUtils.getSP().edit().putString("base_ip", ipStr).putString("media_ip", mediaIpStr).commit();
        UrlManager.init();
        finish();
    }
}

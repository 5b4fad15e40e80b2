/*
 * Shows the app name from resources and the installed version name, looked up from the package
 * manager for this app's own package.
 */
package com.bradetro.caibian.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bradetro.caibian.R;

/**
 * 关于我们: app name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于我们");
        TextView name = findViewById(R.id.about_name);
        TextView version = findViewById(R.id.about_version);
        name.setText(getString(R.string.app_name));
        // Stays empty if the package lookup throws, so the label then reads just the prefix.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A package can have no versionName; null is turned into an empty string so "null" is
        // never displayed.
        version.setText("版本号：" + (versionName == null ? "" : versionName));
    }
}

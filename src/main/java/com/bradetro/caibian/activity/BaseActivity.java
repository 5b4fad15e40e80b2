/*
 * Provides the base activity that screens extend. In onCreate it stores the activity reference and
 * the screen's typed "data" extra. setTitle fills an optional title bar, where the left view calls
 * onBackPressed. requestRunTimePermission keeps a single listener: it calls onGranted() straight
 * away when nothing is missing, and otherwise asks for the missing permissions.
 * onRequestPermissionsResult then reports onGranted(list) or onDenied(list) to that same listener.
 */
package com.bradetro.caibian.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bradetro.caibian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the type the "data" extra is cast to. Raw subclasses such as MainActivity get it as Object.
 */
public class BaseActivity<T> extends AppCompatActivity {
    /**
     * Request code for every permission request made through requestRunTimePermission. Results
     * with other codes are ignored.
     */
    private static final int PERMISSION_REQUEST = 1;
    protected Activity mActivity;
    /**
     * The Serializable extra "data" the screen was started with.
     */
    protected T mData;
    /**
     * Page counter for paged lists in subclasses; it starts at 1.
     */
    protected int curPager = 1;
    /**
     * Holds one listener at a time, so a second request made before the first answers replaces the
     * first listener.
     */
    private PermissionListener permissionListener;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The cast is unchecked: a wrong extra type fails only where a subclass uses mData. With
        // no "data" extra, mData is null.
        mData = (T) getIntent().getSerializableExtra("data");
    }

    /**
     * Title only, so the right-hand view is left as the layout defines it.
     */
    public void setTitle(String title) {
        setTitle(title, null, null);
    }

    /**
     * Fills the title bar: the title, the back arrow and, when rightText is given, the right action.
     */
    public void setTitle(String title, String rightText, View.OnClickListener rightClick) {
        // Each title-bar view is looked up and null-checked, so layouts without a title bar pass
        // through this method untouched.
        TextView topTitle = findViewById(R.id.top_title);
        if (topTitle != null) {
            topTitle.setText(title);
        }
        View left = findViewById(R.id.left);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        TextView right = findViewById(R.id.right);
        // The right view is made visible only when rightText is non-null; otherwise its visibility
        // is not changed here.
        if (right != null && rightText != null) {
            right.setVisibility(View.VISIBLE);
            right.setText(rightText);
            right.setOnClickListener(rightClick);
        }
    }

    /**
     * Calls onGranted() at once when everything is granted already, otherwise asks and reports
     * from onRequestPermissionsResult.
     */
    public void requestRunTimePermission(String[] permissions, PermissionListener listener) {
        // Saved before the check so the result callback can reach it when a system dialog is
        // shown.
        permissionListener = listener;
        List<String> needed = new ArrayList<>();
        // Only permissions not yet granted are requested. For example, asking for CAMERA and
        // RECORD_AUDIO with CAMERA already held requests RECORD_AUDIO alone.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            // This path calls the no-argument onGranted; the result path below calls the list
            // overloads instead.
            listener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or results that arrive with no listener set, are passed
        // only to super.
        if (requestCode != PERMISSION_REQUEST || permissionListener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Relies on permissions and grantResults being parallel arrays. If the arrays are empty,
        // denied stays empty and onGranted receives an empty list.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // A single denial is enough to report onDenied, and then only the denied names are passed;
        // the granted ones are dropped.
        if (denied.isEmpty()) {
            permissionListener.onGranted(granted);
        } else {
            permissionListener.onDenied(denied);
        }
    }

    /**
     * The no-argument onDenied is declared here but is never called by this class.
     */
    public interface PermissionListener {
        void onGranted();

        void onGranted(List<String> grantedPermission);

        void onDenied(List<String> deniedPermission);

        void onDenied();
    }
}

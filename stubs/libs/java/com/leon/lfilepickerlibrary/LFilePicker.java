// Stand-in for LFilePicker: only the members this app calls.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

/** Opens the system document picker instead of the library's own screen; title and style settings are ignored. */
public class LFilePicker {
    private Activity mActivity;
    private int mRequestCode;
    private boolean mMutilyMode;

    public LFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        return this;
    }

    public LFilePicker withTitleColor(String color) {
        return this;
    }

    public LFilePicker withBackgroundColor(String color) {
        return this;
    }

    public LFilePicker withIconStyle(int style) {
        return this;
    }

    public LFilePicker withMutilyMode(boolean mutilyMode) {
        mMutilyMode = mutilyMode;
        return this;
    }

    public LFilePicker withBackIcon(int backStyle) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMutilyMode);
        // The result comes back as content URIs, in the intent's data or in its ClipData when
        // several are picked. LFilePicker's own screen returns file paths as a "paths" string
        // list.
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}

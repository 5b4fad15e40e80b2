/*
 * Offers two publishing platforms and relays the chosen sub-screen's result back to its own
 * caller: manuscript opens ManuscriptDepartActivity with request 200 and newspager opens
 * NewsPaperActivity with 300.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradetro.caibian.R;

/**
 * 发布平台
 */
public class PlatFormActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plat_form);
        setTitle("发布平台");
    }

    /**
     * Has the signature of a click handler; the View argument is not used.
     */
    public void manuscript(View view) {
        startActivityForResult(new Intent(this, ManuscriptDepartActivity.class), 200);
    }

    public void newspager(View view) {
        startActivityForResult(new Intent(this, NewsPaperActivity.class), 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code passed on equals the request code, so the caller can tell which platform
        // was used; a return without data, such as pressing back, leaves this screen open.
        if (requestCode == 300) {
            if (data != null) {
                setResult(300, data);
                finish();
            }
        } else if (requestCode == 200) {
            if (data != null) {
                setResult(200, data);
                finish();
            }
        }
    }

}

/*
 * Shows the contact page, whose text comes entirely from the layout, under the 联系我们 title.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;

import com.bradetro.caibian.R;

/**
 * 联系我们: static contact text from the layout.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setTitle("联系我们");
    }
}

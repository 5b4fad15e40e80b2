/*
 * Only shows the small-video layout; unlike the other screens it extends AppCompatActivity
 * directly.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bradetro.caibian.R;

public class SendSmallVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_small_video);
    }

}

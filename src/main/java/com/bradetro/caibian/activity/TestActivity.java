/*
 * Loads the test layout, looks up a LinearLayout container and a WheelView, and gives the wheel a
 * fixed name; onCreate does no other setup, and nothing else is loaded or bound.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.bradetro.caibian.R;
import com.bradetro.caibian.myview.WheelAdapter;
import com.bradetro.caibian.myview.WheelView;

import java.util.ArrayList;

public class TestActivity extends BaseActivity {

    public LinearLayout wheel;
    public WheelView wheelView;
    public WheelAdapter adapter;
    public RecyclerView rec;
    public ArrayList<String> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        wheel = findViewById(R.id.contain);
        wheelView = findViewById(R.id.wheel);
        wheelView.setName("name");
    }
}

/*
 * Base activity that fixes the setup order: onCreate calls initData and then initView. Both are
 * empty here; subclasses override them and call super first. initTop wires a shared top bar and
 * needs a layout containing top_left, top_center and top_right, so it runs after setContentView.
 */
package com.rentelin.living.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentelin.living.R;

/**
 * Base of the living screens: initData() then initView() (which sets the layout).
 */
public class LivingBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    void initData() {
    }

    void initView() {
    }

    /**
     * Fills the top bar (top_left / top_center / top_right); rightIconRes -1 hides the right icon.
     */
    protected void initTop(int leftIconRes, String title, int rightIconRes) {
        ImageView left = findViewById(R.id.top_left);
        left.setImageResource(leftIconRes);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left icon acts as back, so a subclass that overrides onBackPressed, such as
                // the streaming screen, gets the same handling from it.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.top_center)).setText(title);
        ImageView right = findViewById(R.id.top_right);
        if (rightIconRes == -1) {
            right.setVisibility(View.GONE);
        } else {
            right.setImageResource(rightIconRes);
        }
    }
}

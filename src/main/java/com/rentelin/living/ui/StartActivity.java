/*
 * Screen where the user enters a live-stream title before streaming starts. initData creates a
 * LivingParam, and start fills it with a fixed push URL, then opens LiveStreamingActivity with it
 * under the "data" extra.
 */
package com.rentelin.living.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentelin.living.R;
import com.rentelin.living.bean.LivingParam;

public class StartActivity extends LivingBaseActivity {
    private LivingParam publishParam;
    public Toast toast;
    public EditText title;

    @Override
    void initData() {
        super.initData();
        publishParam = new LivingParam();
    }

    @Override
    void initView() {
        super.initView();
        setContentView(R.layout.activity_start);
        initTop(R.mipmap.left_white, "开始直播", -1);
        title = findViewById(R.id.title);
    }

    public void start(View view) {
        // Trimming makes a title of only whitespace count as empty, so it shows the toast and
        // opens nothing.
        String titleText = title.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            toast = Toast.makeText(this, "请输入直播标题", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        publishParam.setPushUrl("rtmp://live-push.example/live/STREAM_ID?wsSecret=WS_SECRET&wsTime=WS_TIME");
        Intent intent = new Intent(this, LiveStreamingActivity.class);
        // This putExtra call compiles only because LivingParam is Parcelable or Serializable.
        intent.putExtra("data", publishParam);
        startActivity(intent);
    }
}

package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.bradetro.caibian.R;

/**
 * Shows the agreement or privacy page whose address comes under "data".
 */
public class PolicyActivity extends BaseActivity<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setTitle("协议与政策");
        WebView web = findViewById(R.id.web);
        web.loadUrl(mData);
    }
}

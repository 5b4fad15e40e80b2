/*
 * Shows one fixed article page in a WebView with JavaScript, DOM storage, database storage and the
 * application cache enabled. The databases and the app cache share one directory under the app's
 * internal files directory. Pages are laid out in a single column in overview mode.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bradetro.caibian.R;

public class NewsDetailActivity extends BaseActivity {

    public WebView web;
    private WebSettings mSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        setTitle("详情");

        web = findViewById(R.id.web);

        mSetting = web.getSettings();
        mSetting.setJavaScriptEnabled(true);
        // The second setCacheMode call below sets LOAD_DEFAULT, and that later value is the mode
        // in effect.
        mSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mSetting.setLoadWithOverviewMode(true);
        mSetting.setBlockNetworkImage(false);
        //提高渲染优先级
        mSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        /*
        * 用于设置缓存的模式
        * LOAD_DEFAULT：根据cache-control决定是否从网络上取数据。
        * LOAD_CACHE_NORMAL：API level 17中已经废弃, 从API level 11开始作用同LOAD_DEFAULT模式
        * LOAD_NO_CACHE：不使用缓存，只从网络获取数据.
        * LOAD_CACHE_ONLY：不使用网络，只读取本地缓存数据
        * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        * */
        mSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 开启DOM storage API 功能，默认值 false。
        mSetting.setDomStorageEnabled(true);

        // 是否启用数据库存储API，默认值 false。
        mSetting.setDatabaseEnabled(true);
        // A single directory, webcache under internal files storage, serves as both the database
        // path and the app cache path.
        String dir = this.getFilesDir().getAbsolutePath() + "/webcache";
        mSetting.setDatabasePath(dir);
        mSetting.setAppCachePath(dir);
        // 开启Application Cache功能,是否启用应用缓存API权限 默认值false。
        mSetting.setAppCacheEnabled(true);

        // The progress callback only defers to the default handling.
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // The page address is fixed in code rather than taken from the intent.
        web.loadUrl("http://tech.ifeng.com/a/20181102/45208172_0.shtml?_zbs_firefox");
    }
}

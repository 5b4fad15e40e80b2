/*
 * Lets a logged-in user start an immediate live stream. The typed title and a location cached in
 * the "live" shared preferences go to the live-start endpoint as a GET request. A successful reply
 * supplies the push URL. The radio's aspect ratio and that reply fill one LivingParam, which is
 * passed to LiveStreamingActivity before this screen finishes. A progress dialog covers the
 * request and is dismissed on error, on response and in onDestroy.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.LivingStart;
import com.bradetro.caibian.bean.LivingStartResult;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.RadioView;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.rentelin.living.bean.LivingParam;
import com.rentelin.living.ui.LiveStreamingActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class StartLivingActivity extends BaseActivity {
    public RadioView radio;

    /**
     * Collects the stream settings over the screen's lifetime: the aspect ratio from the radio
     * listener, then the push URL and quality from the server reply.
     */
    private LivingParam publishParam;
    EditText livetitle;
    private String cid;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_living);
        setTitle("开始直播");
        publishParam = new LivingParam();
        radio = findViewById(R.id.radio);
        radio.setRadioChangeInterface(new RadioView.RadioChangeInterface() {
            @Override
            public void onChange(int oldPos, int newPos) {
                // Position 0 selects 16:9; any other position clears that flag.
                if (newPos == 0) {
                    publishParam.setScale_16x9(true);
                } else
                    publishParam.setScale_16x9(false);
            }
        });
        radio.setCurRadio(1);
        livetitle = findViewById(R.id.live_title);
        dialog = new ProgressDialog(this);

    }

    /**
     * Click handler wired from the layout; when no user is logged in it returns without showing
     * anything.
     */
    public void btn_start(View view) {
        if (!UserManager.isLogin()) {
            return;
        }

        startLiving();
    }


    private void startLiving() {
        String title = livetitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            UIUtils.showToast("请输入直播标题");
            dialog.dismiss();
            return;
        } else if (title.length() < 6 || title.length() > 50) {
            UIUtils.showToast("直播标题长度错误");
            return;
        }
        SharedPreferences info = getSharedPreferences("live", MODE_PRIVATE);
        String lat = info.getString("latitude", "");
        String ln = info.getString("longtitude", "");
        String city = info.getString("city", "");
        String location = info.getString("location", "");
        String address = info.getString("mapaddress", "");
        // The three %s slots are filled below by String.format in the order longitude, latitude,
        // address; user id and the record flag are appended directly.
        String url = UrlManager.getInstance().LIVING_START + "?appuserId=" + UserManager.getcUser().getUserId() + "&needRecord=" + 1 + "&lon=%s&lat=%s&location=%s";
        // Coordinates are used only when both are stored, and then the map address is URL-encoded
        // for the location slot; otherwise the fixed values 100, 100 and a fixed place name are
        // sent.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(ln)) {
            url = String.format(url, "" + ln, "" + lat, Uri.encode(address));
        } else {
            url = String.format(url, "100", "100", "火星");
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("开始直播中...");
        dialog.show();
        // Tagging the request with this activity groups it under that tag in the OkHttpUtils
        // client.
        GetBuilder builder = OkHttpUtils
                .get()
                .tag(this)
                .url(url);
        // the title is added as an encoded parameter, not spliced into the format string
        builder.addParams("channelName", title);
        builder.addParams("siteId",""+UserManager.getPathInfo().getSiteId());
        builder.addParams("livingType","1");
        builder.build()
                .execute(new Callback<LivingStart>() {
                    @Override
                    public LivingStart parseNetworkResponse(Response response) throws Exception {
                        String string = response.body().string();
                        Gson gson = new Gson();
                        LivingStart live = gson.fromJson(string, LivingStart.class);
                        if (live != null) {
                            if (live.getCode() == 200) {
                                return live;
                            } else
                                UIUtils.showToast("" + live.getMsg());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dialog.dismiss();

                        UIUtils.showToast("网络请求失败");

                    }

                    @Override
                    public void onResponse(LivingStart resp) {
                        dialog.dismiss();

                        // The push URL sits inside the reply's ret object; quality is fixed to
                        // HIGH here, on top of the ratio chosen earlier.
                        if (resp != null) {
                            LivingStartResult live = resp.getRet();
                            cid = live.getCid();
                            publishParam.setPushUrl(live.getPushUrl());
                            publishParam.setVideoQuality(lsMediaCapture.VideoQuality.HIGH);

                            Intent intent = new Intent(StartLivingActivity.this, LiveStreamingActivity.class);
                            intent.putExtra("data", publishParam);
                            startActivity(intent);
                            // The live screen gets all settings through the "data" extra, so this
                            // form is closed rather than left on the back stack.
                            finish();
                        } else {
                            UIUtils.showToast("请求数据失败");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
    }
}

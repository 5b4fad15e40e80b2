/*
 * Shows a scheduled live stream (title, cover image and a countdown) and starts it when the
 * countdown ends or the user taps start. The scheduled stream comes from mData's preLive.
 * publishParam first takes the aspect choice from the radio view, then the push URL and quality
 * from the start response, and is then handed to LiveStreamingActivity as the "data" extra.
 * Starting sends a GET with the user, site, channel, stream id and stored location. Cancelling
 * sends a GET and closes the screen once it is answered.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.LivingInfo;
import com.bradetro.caibian.bean.LivingStart;
import com.bradetro.caibian.bean.LivingStartResult;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.RadioView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.rentelin.living.bean.LivingParam;
import com.rentelin.living.ui.LiveStreamingActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Response;

public class PreviewLivingActivity extends BaseActivity<LivingInfo> {

    public TextView title,time;
    public ImageView pre;
    private ProgressDialog dialog;
    /**
     * Created once in initView and filled in steps: the 16:9 flag on each radio change, then the
     * push URL and video quality just before it is passed to the streaming screen.
     */
    private LivingParam publishParam;
    /**
     * Kept so onDestroy can cancel it; it stays null when no preLive exists or the start time has
     * already passed.
     */
    private CountDownTimer timer;

    private RadioView radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_living);
        setTitle("预直播");
        initView();
    }

    private void initView() {
        title = findViewById(R.id.title);
        pre = findViewById(R.id.pre);
        time = findViewById(R.id.time);
        publishParam=new LivingParam();
        radio = findViewById(R.id.radio);
        radio.setRadioChangeInterface(new RadioView.RadioChangeInterface() {
            @Override
            public void onChange(int oldpos, int newpos) {
                // Position 0 selects 16:9 and any other position clears the flag; the radio is set
                // to position 1 right after this listener is attached.
                if(newpos==0){
                    publishParam.setScale_16x9(true);
                }else {
                    publishParam.setScale_16x9(false);
                }
            }
        });
        radio.setCurRadio(1);
        // Without a preLive the title, cover and countdown stay empty and no timer is created.
        LivingInfo.PreLiveEntity preLive = mData.getPreLive();
        if(preLive != null){
            title.setText(preLive.getChanneName());
            Glide.with(mActivity).load(preLive.getPicsrc()).apply(new RequestOptions().centerCrop()).into(pre);
            startCountdown(preLive);
        }
    }

    private void startCountdown(LivingInfo.PreLiveEntity preLive) {
        // Milliseconds left until the scheduled start. Zero or negative means the time has passed,
        // so only a toast is shown and nothing starts automatically.
        long time = preLive.getStartLivingTime() - System.currentTimeMillis();

        if(time > 0){
            // Ticks once per second and, when it runs out, marks the stream as started and calls
            // startLive.
            timer = new CountDownTimer(time,1000){
                SimpleDateFormat simpleTimeFormate = new SimpleDateFormat();
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remainder into units. For example, 3,725,000 ms gives second
                    // 3725, minute 62 and hour 1, which shows as 1时-2分-5秒; hours wrap at 24.
                    long second = millisUntilFinished / 1000;
                    long minute = second / 60;
                    long hour = minute / 60;
                    long day = hour / 24;
                    PreviewLivingActivity.this.time.setText(String.format("%d时-%d分-%d秒",hour % 24,minute % 60,second % 60));
                }

                @Override
                public void onFinish() {
                    PreviewLivingActivity.this.time.setText("已开始");
                    startLive();
                }
            }.start();
        }else{
            UIUtils.showToast("直播已超时，请重新开始直播!");
        }
    }

    private void startLive(){
        LivingInfo.PreLiveEntity preLive = mData.getPreLive();
        if(preLive != null){
            SharedPreferences sp = getSharedPreferences("live",MODE_PRIVATE);
            // Coordinates and address come from the "live" preferences, and the fixed defaults
            // here are sent when a key is absent.
            String la = sp.getString("latitude", "39");
            String lo = sp.getString("longtitude", "116");
            String add = sp.getString("mapaddress", "北京");

            // The three %s slots are filled on the next line in the order lon, lat, location; only
            // the address is URI-encoded, since it can hold non-ASCII text.
            String startURL = UrlManager.getInstance().LIVING_START +"?appuserId=" + UserManager.getcUser().getUserId() + "&needRecord=" + 1 + "&lon=%s&lat=%s&location=%s";
            startURL = String.format(startURL,lo + "",la + "",Uri.encode(add));

            dialog = new ProgressDialog(this);
            dialog.setMessage("开始直播中...");
            dialog.show();
            GetBuilder get = OkHttpUtils
                    .get()
                    .tag(this)
                    .url(startURL);
            // The channel, site, living type and stream id travel as extra query parameters added
            // by the builder.
            get.addParams("channelName", preLive.getChanneName())
                    .addParams("siteId",UserManager.getPathInfo().getSiteId() + "")
                    .addParams("livingType", "2")
                    .addParams("liveId",preLive.getId() + "");

            get.build().execute(new Callback<LivingStart>() {
                @Override
                public LivingStart parseNetworkResponse(Response response) throws Exception {
                    // Returns the parsed result only for code 200. Any other code shows the server
                    // message and returns null, which onResponse then reports as a failed request.
                    LivingStart start = new Gson().fromJson(response.body().string(),LivingStart.class);
                    if(start != null){
                        if(start.getCode() == 200){
                            return start;
                        } else {
                            UIUtils.showToast(start.getMsg()+"");
                        }
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Both callbacks dismiss the progress dialog first, so it does not stay on
                    // screen after the request ends.
                    dialog.dismiss();
                    UIUtils.showToast("网络请求失败");
                    Log.w("6666",e.getMessage());
                }

                @Override
                public void onResponse(LivingStart response) {
                    dialog.dismiss();
                    if(response != null){
                        LivingStartResult livingStartResult = response.getRet();
                        // The push URL from the start result joins the aspect flag already in
                        // publishParam. The screen then finishes, so going back from the stream
                        // does not return here.
                        publishParam.setPushUrl(livingStartResult.getPushUrl());
                        publishParam.setVideoQuality(lsMediaCapture.VideoQuality.HIGH);
                        Intent intent = new Intent(mActivity,LiveStreamingActivity.class);
                        intent.putExtra("data",publishParam);
                        startActivity(intent);
                        finish();
                    } else {
                        UIUtils.showToast("请求数据失败");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a countdown that outlives the screen would start the stream again
        if (timer != null)
            timer.cancel();
    }

    /**
     * Asks the server to cancel this scheduled stream. The screen closes only once a response
     * arrives, and the response body is read and ignored. Without a preLive nothing is sent.
     */
    public void btn_cancel(View view){
        if (mData.getPreLive() == null)
            return;
        GetBuilder getBuilder = OkHttpUtils
                .get()
                .tag(this)
                .url(UrlManager.getInstance().cancelLive);
        getBuilder.addParams("siteId",UserManager.getPathInfo().getSiteId() + "");
        getBuilder.addParams("liveId", mData.getPreLive().getId() + "");

        getBuilder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                response.body().string();
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(Object response) {
                UIUtils.showToast("预直播已取消");
                finish();
            }
        });
    }

    /**
     * Start button handler that calls startLive at once, without waiting for the countdown.
     */
    public void btn_living(View view){
        startLive();
    }

}

/*
 * Streams the camera preview to the push URL of the LivingParam in the "data" extra and shows the
 * outcome in a status line. stop() ends the push, then sends the push URL and the current user id
 * to the live-finish endpoint. The activity finishes when that request succeeds or fails. The back
 * key and the top-left icon also call stop, so the screen closes only after the server round trip.
 * onDestroy releases the capture object.
 */
package com.rentelin.living.ui;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.rentelin.living.R;
import com.rentelin.living.bean.LivingParam;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Pushes the camera to LivingParam.pushUrl ("data"); stopping tells the server the live is over.
 */
public class LiveStreamingActivity extends LivingBaseActivity {
    private LivingParam param;
    private lsMediaCapture capture;
    private TextView state;

    @Override
    void initData() {
        super.initData();
        param = (LivingParam) getIntent().getSerializableExtra("data");
        // Created here so it exists before initView starts the preview; param must be present, or
        // initView's getPushUrl call throws.
        capture = new lsMediaCapture();
    }

    @Override
    void initView() {
        super.initView();
        setContentView(R.layout.activity_live_streaming);
        initTop(R.mipmap.left_white, "直播", -1);
        state = findViewById(R.id.state);
        capture.startVideoPreview((SurfaceView) findViewById(R.id.surface));
        if (capture.startLiveStreaming(param.getPushUrl())) {
            // The status line shows quality and aspect as taken from param, not as reported by the
            // capture object.
            state.setText("直播中 " + param.getVideoQuality() + (param.isScale_16x9() ? " 16:9" : " 4:3"));
        } else {
            state.setText("推流失败");
        }
    }

    public void stop(View view) {
        capture.stopLiveStreaming();
        state.setText("结束直播中...");
        // With no logged-in user, an empty appuserId is sent instead of the request being skipped.
        String userId = UserManager.getcUser() == null ? "" : UserManager.getcUser().getUserId() + "";
        OkHttpUtils.get()
                .url(UrlManager.getInstance().liveFinish)
                .addParams("pushUrl", param.getPushUrl())
                .addParams("appuserId", userId)
                .build()
                .execute(new Callback<NetResult>() {
                    @Override
                    public NetResult parseNetworkResponse(Response response) throws Exception {
                        // Parses the response body as NetResult JSON and hands the result to
                        // onResponse.
                        return new Gson().fromJson(response.body().string(), NetResult.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(LiveStreamingActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        // The activity closes even when the server was not reached, since
                        // streaming has already stopped.
                        finish();
                    }

                    @Override
                    public void onResponse(NetResult response) {
                        Toast.makeText(LiveStreamingActivity.this, response.isSuccess() ? "直播已结束" : response.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity finishes from the request callbacks rather than at
        // once.
        stop(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.destroy();
    }
}

/*
 * Schedules a future live stream from a title, a picked time and a cover image, posted as a
 * multipart form to the prepare-living endpoint. Confirming a time in the popup picker resolves it
 * to the next matching moment and stores it in selectTime. It also starts a CountDownTimer that
 * rewrites the time label every second. The cover comes back from FileSelectActivity through
 * onActivityResult into preFile. startLiving refuses to submit until both the picker and the
 * chooser have filled those fields. The timer and progress dialog are released in onDestroy.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.BasePopUpWindow;
import com.bradetro.caibian.myview.RadioView;
import com.google.gson.Gson;
import com.rentelin.living.bean.LivingParam;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

public class StartLivingLateActivity extends BaseActivity {


    public RadioView radio;
    public TextView time;

    EditText livetitle;
    public TextView pre;
    /**
     * Cover image chosen by the user; stays null until a file result arrives, and submission is
     * refused while it is null.
     */
    public File preFile;

    private LivingParam publishParam;
    private String cid;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_living_late);
        setTitle("预约直播");
        publishParam = new LivingParam();
        radio = findViewById(R.id.radio);
        radio.setRadioChangeInterface(new RadioView.RadioChangeInterface() {
            @Override
            public void onChange(int oldPos, int newPos) {
                if (newPos == 0) {
                    publishParam.setScale_16x9(true);
                } else
                    publishParam.setScale_16x9(false);
            }
        });
        radio.setCurRadio(1);
        time = findViewById(R.id.time);
        pre = findViewById(R.id.preview);
        livetitle = findViewById(R.id.live_title);
        dialog = new ProgressDialog(this);

    }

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
        } else if (selectTime < System.currentTimeMillis()) {
            UIUtils.showToast("请选择正确的直播时间");
            return;
        } else if (preFile == null) {
            UIUtils.showToast("请上传直播封面");
            return;
        }
        SharedPreferences info = getSharedPreferences("live", MODE_PRIVATE);
        // Missing location values fall back to defaults here, so the form always carries lon, lat
        // and location.
        String lat = info.getString("latitude", "39");
        String ln = info.getString("longtitude", "116");
        String address = info.getString("mapaddress", "北京");
        PostFormBuilder builder = OkHttpUtils
                .post()
                .tag(this)
                .url(UrlManager.getInstance().prepareLivingVideoInfo);
        builder.addParams("appuserId", UserManager.getcUser().getUserId());
        builder.addParams("channelName", title);
        builder.addParams("siteId", "" + UserManager.getPathInfo().getSiteId());
        builder.addParams("lon", ln);
        builder.addParams("lat", lat);
        builder.addParams("location", address);
        // Sent as epoch milliseconds, as computed by startCountdown.
        builder.addParams("datetime", selectTime + "");
        builder.addParams("livingType", "0");
        // The cover is attached only if the file still exists on disk; otherwise the form is
        // posted without it.
        if (preFile.exists()) {
            builder.addFile("file", preFile.getName(), preFile);
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("生成预约直播中...");
        dialog.show();
        builder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                Gson gson = new Gson();
                NetResult result = gson.fromJson(string, NetResult.class);
                if (result != null) {
                    if (result.getResult() == 200) {
                        return result;
                    } else
                        UIUtils.showToast("" + result.getMessage());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                dialog.dismiss();

                UIUtils.showToast("网络请求失败");

            }

            @Override
            public void onResponse(Object o) {
                // On success the screen stays open; nothing here clears the form or stops the
                // countdown.
                dialog.dismiss();

                if (o != null) {
                    UIUtils.showToast("预直播生成成功");
                } else {
                    UIUtils.showToast("请求数据失败");
                }
            }
        });

    }

    /**
     * Counts down to selectTime; replaced each time a new time is confirmed.
     */
    public CountDownTimer countDownTimer;
    public int selectHour;
    public int selectMinute;
    /**
     * Epoch milliseconds of the scheduled start; 0 until the first confirmed pick.
     */
    public long selectTime;

    /**
     * Turns the picked hour and minute into an absolute time, today or tomorrow. Example: at
     * 14:30, picking 09:15 moves to tomorrow at 09:15, while picking 16:00 stays today. Seconds
     * and milliseconds are kept from the current clock, so picking the current minute gives today
     * with a countdown near zero.
     */
    private void startCountdown() {
        Calendar ca = Calendar.getInstance();
        int h = ca.get(Calendar.HOUR_OF_DAY);
        int m = ca.get(Calendar.MINUTE);
        if (h > selectHour) {
            ca.add(Calendar.DAY_OF_YEAR, 1);
        } else if (h == selectHour) {
            if (m > selectMinute) {
                ca.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        ca.set(Calendar.HOUR_OF_DAY, selectHour);
        ca.set(Calendar.MINUTE, selectMinute);
        selectTime = ca.getTimeInMillis();

        long millisLeft = selectTime - System.currentTimeMillis();
        // Cancelling the previous timer keeps a single countdown writing to the label.
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                generateTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Hides the keyboard first, then opens the single-image chooser; its result comes back in
     * onActivityResult.
     */
    public void btn_pre(View view) {
        hide();
        FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.IMAGE, true);

    }

    /**
     * Clearing focus and hiding the soft input keeps the keyboard from covering the popup or the
     * chooser.
     */
    private void hide() {
        livetitle.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
    }

    public BasePopUpWindow upWindow;

    /**
     * Builds a new popup on every call. Confirming stores the hour and minute, starts the
     * countdown and closes the popup; cancel only closes it.
     */
    public void btn_time(View view) {
        hide();
        upWindow = new BasePopUpWindow(mActivity, false);
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.time_picker, null);
        Calendar calendar = Calendar.getInstance();
        TimePicker timePicker = popView.findViewById(R.id.timepicker);
        /**
         * Keeps the picker's inner fields from taking focus.
         */
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        /**
         * Sets the current hour and minute.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        }
        popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upWindow.dismiss();
            }
        });
        popView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHour = timePicker.getHour();
                selectMinute = timePicker.getMinute();
                startCountdown();
                upWindow.dismiss();
            }
        });
        upWindow.setContentView(popView);
        // Anchored on the title's parent view, centred in the form's window.
        upWindow.showAtLocation((ViewGroup) livetitle.getParent(), Gravity.CENTER, 0,
                0);

    }

    /**
     * Splits the remaining milliseconds into hours, minutes and seconds, each reduced modulo its
     * larger unit. Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, shown as 1, 2 and 5. Whole
     * days are not shown, so a wait over 24 hours displays only the remainder.
     */
    private void generateTime(long time) {
        long seconds = time / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        this.time.setText(String.format("%d时%d分%s后开始直播", hours % 24, minutes % 60, seconds % 60));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case FileSelectActivity.REQEST_FILE_SINGLE:
                // The chooser signals success with result code 200 and returns the path as the
                // "data" string extra; the label shows the file name only if the file exists.
                if (resultCode == 200) {
                    preFile = new File(data.getStringExtra("data"));
                    if (preFile.exists())
                        pre.setText(preFile.getName());
                }
                break;
        }
    }

}

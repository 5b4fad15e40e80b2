/*
 * Shows an AMap map that follows the device's own location, then places one marker per user
 * returned by the location endpoint for the current user. Each marker carries its MapUser as its
 * attached object, so a tap reads it back and opens a popup whose buttons either start a video
 * call to that user through AVChatKit or lead, through a dialog, to a task form. The form collects
 * task text and an end-of-day deadline from a date picker and validates both, then sendTask sends
 * them as a GET to the task-release endpoint and closes the form only on success. The MapView
 * receives the activity's create, resume, pause, save and destroy calls so the map follows the
 * activity lifecycle.
 */
package com.bradetro.caibian.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.MapUser;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.BasePopUpWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LocationActivity extends BaseActivity {
    /**
     * Taken from the MapView in onCreate after mMapView.onCreate; showTag, addMark and the marker
     * listener all use it, so it must be set before any of them run.
     */
    AMap aMap;
    private MapView mMapView;
    /**
     * Users from the last successful load; the markers hold their own MapUser objects, and those
     * are what the click handler reads.
     */
    private List<MapUser> datas;
    /**
     * Replaced by a new instance on every marker tap; the button handlers dismiss whichever
     * instance is current.
     */
    public BasePopUpWindow popUpWindow;
    /**
     * The task form popup; sendTask dismisses it after a successful release, so after a failure it
     * stays open for another try.
     */
    private BasePopUpWindow mWindow;
    private TextView date;
    private EditText info;
    /**
     * Last second of the picked day in epoch milliseconds; 0 means no valid date has been chosen
     * yet, and the submit handler rejects that.
     */
    private long deadline;
    /**
     * Formats the release time sent with each task as year-month-day followed by 24-hour time with
     * seconds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle saveinstanceState) {

        super.onCreate(saveinstanceState);

        setContentView(R.layout.activity_location);
        // On API 23 and above the layout is drawn under the status bar and the status bar icons
        // are drawn dark, so the map fills the screen behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        datas = new ArrayList<>();
        // 获取地图控件引用
        mMapView = findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(saveinstanceState);
        // aMap starts null, so this always fetches the map, and it has to come after the MapView's
        // own onCreate call above.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Sets up the location dot before the markers are loaded, so the map starts following the
        // device.
        showTag();
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {//marker,覆盖物
                // addMark attaches the MapUser with setObject; a marker without an attached object
                // is ignored.
                final MapUser mapUser = (MapUser) marker.getObject();
                if (mapUser != null) {
                    handle(mapUser);
                }
                // Returning false leaves the click unconsumed, so the map's own marker handling
                // still runs after the popup opens.
                return false;
            }
        });
        loadUserInfo();
    }

    /**
     * Opens a centered popup for one user. The button with id cancel places an outgoing video
     * call, and the one with id sure opens a dialog whose task button leads to showTaskInput.
     */
    private void handle(final MapUser mapUser) {
        popUpWindow = new BasePopUpWindow(mActivity, false);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_info, null);
        TextView value = view.findViewById(R.id.info);

        value.setText("请选择操作您的操作！");
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpWindow.dismiss();
                // The popup is closed first, then the call starts; the user's accId serves both as
                // the callee and to look up the display name shown for them.
                AVChatKit.outgoingCall(mActivity, mapUser.getAccId(),
                        UserInfoHelper.getUserDisplayName(mapUser.getAccId()), AVChatType.VIDEO.getValue(), 1);

            }
        });
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpWindow.dismiss();

                // A plain dialog titled with the user's name; only its positive button goes on to
                // the task form, while the negative one just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(LocationActivity.this);
                builder.setTitle("" + mapUser.getUserName());             //设置标题  可以为空
                builder.setPositiveButton("任务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showTaskInput(mapUser);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });
        popUpWindow.setContentView(view);
        popUpWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);

    }

    private void showTaskInput(final MapUser mapUser) {
        // Resetting the deadline makes each new form start without a date, so a date picked for an
        // earlier user cannot carry over.
        deadline = 0;
        mWindow = new BasePopUpWindow(mActivity, false);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_input, null);


        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWindow.dismiss();
            }
        });


        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // info and date are assigned further down in this method, before the popup is
                // shown, so by the time a click arrives they point at this form's fields.
                String content = info.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    UIUtils.showToast("请输入任务内容！");
                    return;
                }
                // 0 is both the starting value and the value set when the picker rejects a date.
                if (deadline <= 0) {
                    UIUtils.showToast("请选择任务完成时间");
                    return;
                }

                // Checked again at submit because time passes between picking the date and
                // pressing the button; a deadline set for tonight becomes invalid once the day has
                // ended.
                if (Calendar.getInstance().getTimeInMillis() > deadline) {
                    UIUtils.showToast("请重新设置完成时间");
                    return;
                }
                // The deadline is sent as its millisecond value in decimal text, not in the
                // formatted date form.
                sendTask(mapUser, content, deadline + "");
            }
        });
        TextView popTitle = view.findViewById(R.id.pop_title);
        popTitle.setText(mapUser.getUserName());
        info = view.findViewById(R.id.info);
        date = view.findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 创建选择时间对话框
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added for display only; the Calendar
                        // below takes it unchanged.
                        String time = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                        Calendar endOfDay = Calendar.getInstance();
                        // The deadline is the last second of the chosen day, so today is accepted
                        // until 23:59:59 and any earlier day fails the comparison below. Example:
                        // with now at 15:00 today, endOfDay is 23:59:59 today, compareTo returns a
                        // negative value and the date is kept.
                        endOfDay.set(year, monthOfYear, dayOfMonth, 23, 59, 59);

                        if (calendar.compareTo(endOfDay) < 0) {
                            date.setText(time);
                            deadline = endOfDay.getTimeInMillis();
                        } else {
                            // A rejected date puts back the prompt text and clears the deadline,
                            // so the submit handler refuses to send.
                            date.setText("设置完成时间");
                            deadline = 0;
                            UIUtils.showToast("请设置正确完成时间");
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();


            }
        });
        mWindow.setContentView(view);
        // Shown centered in the map's parent view rather than in the map itself.
        mWindow.showAtLocation(((ViewGroup) mMapView.getParent()), Gravity.CENTER, 0, 0);

    }

    /**
     * Sends one task as query parameters: the text, the current user as sender, the chosen user's
     * id as receiver, the current time formatted with simpleDateFormat, the deadline and the site
     * id from UserManager.
     */
    private void sendTask(MapUser mapUser, String content, String dateStr) {
        GetBuilder getBuilder = OkHttpUtils
                .get()
                .tag(this)
                .url(UrlManager.getInstance().releaseTask);
        getBuilder.addParams("content", content)
                .addParams("releaseId", UserManager.getcUser().getUserId() + "")
                .addParams("receiveId", mapUser.getAppsuerId() + "")
                .addParams("datetime", simpleDateFormat.format(new Date()))
                .addParams("finishTime", dateStr)
                .addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        getBuilder
                .build()
                .execute(new Callback<NetResult>() {
                    @Override
                    public NetResult parseNetworkResponse(Response response) throws Exception {
                        return new Gson().fromJson(response.body().string(), NetResult.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        UIUtils.showToast("发布失败");
                    }

                    @Override
                    public void onResponse(NetResult response) {
                        // isSuccess decides the outcome; on failure the form stays open with its
                        // input so the user can send again.
                        if (!response.isSuccess()) {
                            UIUtils.showToast("发布失败");
                            return;
                        }
                        UIUtils.showToast("发布成功");
                        if (mWindow != null) {
                            mWindow.dismiss();
                        }
                    }
                });
    }

    /**
     * Loads the users for the map in one GET with the current user's id; it runs once, from
     * onCreate.
     */
    private void loadUserInfo() {
        GetBuilder getBuilder = OkHttpUtils
                .get()
                .tag(this)
                .url(UrlManager.getInstance().getLocation);
        getBuilder.addParams("appuserId", UserManager.getcUser().getUserId() + "");
        getBuilder
                .build()
                .execute(new Callback<List<MapUser>>() {
                    @Override
                    public List<MapUser> parseNetworkResponse(Response response) throws Exception {
                        String result = response.body().string();
                        NetResult<MapUser> netResult = new Gson().fromJson(result, new TypeToken<NetResult<MapUser>>() {
                        }.getType());
                        // Only result code 200 yields the list; for other codes the server's
                        // message is shown and null reaches onResponse, which then adds nothing.
                        if (netResult.getResult() == 200) {
                            return netResult.getInfo();
                        }
                        UIUtils.showToast(netResult.getMessage());
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        UIUtils.showNetError();
                    }

                    @Override
                    public void onResponse(List<MapUser> response) {
                        // A null or empty list leaves the map without user markers; otherwise each
                        // user gets a marker, all with position 2.
                        if (response != null && response.size() > 0) {
                            datas.clear();
                            datas.addAll(response);

                            for (int i = 0; i < response.size(); i++) {
                                addMark(response.get(i), 2);
                            }
                        }
                    }

                });
    }


    /**
     * 显示自定义icon的效果
     */
    private void showTag() {
        // Makes the location dot follow the device with a fix every 2000 ms and a transparent
        // accuracy circle, and on API 21 and above gives it a custom icon.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes the icon at half its width and height, e.g. 96 by 96 pixels
            // become 48 by 48, a quarter of the memory.
            options.inSampleSize = 2;
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location, options)));//自定义跟踪点位图
        }
        myLocationStyle.radiusFillColor(0);// 设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。

        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

    }


    // 往地图上添加一个Marker
    private void addMark(MapUser mapUser, int position) {
        // Builds a marker at the user's lat and lon, titled with the user name; position both
        // picks the icon and is passed as the marker's period.
        if (mapUser != null) {
            LatLng latLng = new LatLng(mapUser.getLat(), mapUser.getLon());
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(mapUser.getUserName()).snippet("用户在线").period(position);
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            // The icon depends on position modulo 3: 0 picks mx0, 1 picks mx1 and 2 picks mx2.
            // With the 2 that loadUserInfo passes, 2 % 3 is 2, so mx2 is decoded at half size.
            switch (position % 3) {
                case 1:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mx1, options);
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mx2, options);
                    break;
                case 3:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mx3, options);
                    break;
                case 0:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mx0, options);
                    break;
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            Marker marker = aMap.addMarker(markerOptions);
            // Attaching the user here is what lets onMarkerClick read it back; without it every
            // tap would be ignored.
            marker.setObject(mapUser);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
    }

    public void btn_back(View view) {
        onBackPressed();
    }
}

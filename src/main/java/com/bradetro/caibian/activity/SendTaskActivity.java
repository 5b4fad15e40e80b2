/*
 * Lists users fetched from the location endpoint and lets the current user either give one of them
 * a task with a deadline or start a video call. loadUsers fills the datas list behind the
 * RecyclerView on create and on each swipe refresh. Tapping a row opens a two-button dialog. The
 * task button opens a pop-up where a date picker sets deadline to the end of the picked day, and
 * the confirm button checks content and deadline before sendTask sends both. The pop-up closes
 * only on a success reply.
 */
package com.bradetro.caibian.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.SimpleItemDecoration;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.adapter.UserAdapter;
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

public class SendTaskActivity extends BaseActivity {
    public SwipeRefreshLayout swip;
    public RecyclerView rec;
    public UserAdapter adapter;
    /**
     * Backs the adapter. It is replaced in place only when a non-empty list arrives.
     */
    private List<MapUser> datas;
    /**
     * The current task pop-up. pop() creates a new one each time, and sendTask dismisses it on
     * success.
     */
    private BasePopUpWindow mWindow;
    /**
     * Epoch milliseconds of 23:59:59 on the picked day; 0 means no day is set.
     */
    private long deadline = 0;
    /**
     * Bound in pop() and read by that pop-up's confirm button.
     */
    private EditText info;
    public TextView date;
    /**
     * Formats the current time for the datetime parameter at send time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_task);
        // The right-hand title action opens the list of tasks this user has released.
        setTitle("发布任务", "我的发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SendTaskActivity.this, MyReleaseActivity.class));
            }
        });
        initView();
    }

    private void initView() {
        datas = new ArrayList<>();
        rec = findViewById(R.id.rec);
        rec.setLayoutManager(new LinearLayoutManager(mActivity));
        rec.addItemDecoration(new SimpleItemDecoration(mActivity));
        adapter = new UserAdapter(datas, mActivity);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View v, int pos) {
                // 弹框发布任务？还是视频？
                handle(datas.get(pos));
            }
        });
        rec.setAdapter(adapter);
        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUsers();
            }
        });
        // The first load happens here; later loads come from swipe refresh.
        loadUsers();
    }

    private void handle(final MapUser mapUser) {
        // The dialog layout's cancel button is relabelled as "assign task" and its confirm button
        // as "video chat". Both buttons dismiss the dialog before acting.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.transparentDialog);
        View view = View.inflate(this, R.layout.dialog_direct_mail, null);
        TextView tips = view.findViewById(R.id.tips);
        Button cancel = view.findViewById(R.id.cancel);
        cancel.setText("安排任务");
        Button next = view.findViewById(R.id.confirm);
        next.setText("视频聊天");
        tips.setText("请选择您的操作");
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                pop(mapUser);
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Passes the user's account id, a display name looked up by that id, the VIDEO
                // call type value, and 1.
                AVChatKit.outgoingCall(mActivity, mapUser.getAccId(), UserInfoHelper.getUserDisplayName(mapUser.getAccId()), AVChatType.VIDEO.getValue(), 1);
            }
        });
        alertDialog.show();
    }

    public void pop(final MapUser mapUser) {
        // Cleared on each new pop-up so that a day picked for an earlier user cannot carry over.
        deadline = 0;
        mWindow = new BasePopUpWindow(mActivity, false);
        View sView = LayoutInflater.from(mActivity).inflate(R.layout.pop_input, null);
        sView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
        sView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty content, no day set, then deadline already
                // passed. The last check uses the current time at confirm, because the picked day
                // can end while the pop-up is open. For example, today is picked and confirm is
                // tapped after midnight, so the send is refused.
                String taskInfo = info.getText().toString().trim();
                if (TextUtils.isEmpty(taskInfo)) {
                    UIUtils.showToast("请输入任务内容！");
                    return;
                } else if (deadline <= 0) {
                    UIUtils.showToast("请选择任务完成时间");
                    return;
                } else if (Calendar.getInstance().getTimeInMillis() > deadline) {
                    UIUtils.showToast("请重新设置完成时间");
                    return;
                }
                // The deadline is sent as a millisecond count, not in the date format used for
                // datetime.
                sendTask(mapUser, taskInfo, deadline + "");
            }
        });
        TextView pop_title = sView.findViewById(R.id.pop_title);
        pop_title.setText(mapUser.getUserName());
        info = sView.findViewById(R.id.info);
        date = sView.findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择时间
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dp = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String d = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                        Calendar endOfDay = Calendar.getInstance();
                        // Calendar.set leaves the millisecond field as it was, so the deadline
                        // keeps the current millisecond value after 23:59:59.
                        endOfDay.set(year, month, dayOfMonth, 23, 59, 59);
                        //  小于0，被比较的日期在目标日期之后
                        if (calendar.compareTo(endOfDay) < 0) {
                            date.setText(d);
                            deadline = endOfDay.getTimeInMillis();// 设置成23：59分
                        } else {
                            // A past day resets the label and the day picked earlier, if any.
                            date.setText("设置完成时间");
                            deadline = 0;
                            UIUtils.showToast("请设置正确完成时间");
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dp.show();
            }
        });
        mWindow.setContentView(sView);
        // The pop-up is centred over the refresh layout's parent view.
        mWindow.showAtLocation((ViewGroup) swip.getParent(), Gravity.CENTER, 0, 0);
    }

    /**
     * Sends the task as a GET with the current user as releaser and the tapped user as receiver.
     */
    private void sendTask(MapUser mapUser, String taskInfo, String targetTime) {
        GetBuilder get = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().releaseTask);
        get.addParams("content", taskInfo);
        get.addParams("releaseId", UserManager.getcUser().getUserId() + "");
        get.addParams("receiveId", mapUser.getAppsuerId() + "");
        get.addParams("datetime", simpleDateFormat.format(new Date()));
        get.addParams("finishTime", targetTime);
        get.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        get.build().execute(new Callback<NetResult>() {
            @Override
            public NetResult parseNetworkResponse(Response response) throws Exception {
                return new Gson().fromJson(response.body().string(), NetResult.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                // On a network error or a failed result the pop-up stays open, so the user can
                // retry with the same input.
                UIUtils.showToast("发布失败");
            }

            @Override
            public void onResponse(NetResult response) {
                if (!response.isSuccess()) {
                    UIUtils.showToast("发布失败");
                    return;
                }
                UIUtils.showToast("发布成功");
                mWindow.dismiss();
            }
        });
    }

    /**
     * Asks for the users visible to the current user. Both callbacks stop the refresh indicator.
     */
    private void loadUsers() {
        GetBuilder get = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getLocation);
        get.addParams("appuserId", UserManager.getcUser().getUserId() + "");
        get.build().execute(new Callback<List<MapUser>>() {
            @Override
            public List<MapUser> parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                // 请求到的数据是mapuser
                NetResult<MapUser> result = new Gson().fromJson(json, new TypeToken<NetResult<MapUser>>() {
                }.getType());
                // Any result code other than 200 shows the server message and returns null.
                // onResponse then leaves the list as it was.
                if (result.getResult() != 200) {
                    UIUtils.showToast(result.getMessage());
                    return null;
                }
                return result.getInfo();
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<MapUser> response) {
                swip.setRefreshing(false);
                // A null or empty reply keeps the previous rows instead of clearing them.
                if (response != null && response.size() > 0) {
                    datas.clear();
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

}

/*
 * Shows one task as a timeline of rows and lets the receiving user accept it, reply to it or mark
 * it complete. onCreate builds a RecyclerView over the process list, and loadData rebuilds that
 * list from the task in mData. It picks each row's type from the task's readStatus, replyStatus
 * and taskState. Clicks on a row's edit or finish view both end in handle, which sends a GET to
 * the receiveTask endpoint. On success handle updates the same mData fields that loadData reads,
 * rebuilds the list and sets result 200.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.adapter.TaskProcessAdapter;
import com.bradetro.caibian.bean.MapUser;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.TaskBean;
import com.bradetro.caibian.bean.TaskProcessBean;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.BasePopUpWindow;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * mData must hold a task before onCreate reaches loadData, because loadData and the click handlers
 * read it with no null check.
 */
public class TaskDetailActivity extends BaseActivity<TaskBean> {

    public RecyclerView rec;
    public TaskProcessAdapter adapter;
    /**
     * The adapter gets this list by reference, so loadData clears and refills this same object
     * instead of replacing it.
     */
    private List<TaskProcessBean> process;
    /**
     * A single 24-hour formatter with seconds serves both the generated message text and the
     * datetime request parameter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        setTitle("任务详情");

        process = new ArrayList<>();
        rec = findViewById(R.id.rec);
        rec.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new TaskProcessAdapter(process, mActivity);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View v, final int position) {

                switch (v.getId()) {
                    //回复
                    case R.id.edit:
                        // A new popup is built on each reply click and kept in mWindow, so
                        // handle's success path can dismiss it.
                        mWindow = new BasePopUpWindow(mActivity, false);
                        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.response_pop, null);
                        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mWindow.dismiss();
                            }
                        });

                        inflate.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // info is assigned further down, after this listener is attached;
                                // it is read only when the button is clicked, and by then it holds
                                // this popup's input field.
                                String s = info.getText().toString().trim();
                                // Empty or whitespace-only input stops here with a toast, so
                                // handle is never called with an empty reply.
                                if (TextUtils.isEmpty(s)) {
                                    UIUtils.showToast("请输入回复内容！");
                                    return;
                                }
                                handle(s);
                            }
                        });
                        // The popup title shows the name of the user who released the task.
                        MapUser releaseUser = mData.getReleaseUser();

                        TextView pop_title = inflate.findViewById(R.id.pop_title);
                        pop_title.setText(releaseUser.getUserName());
                        info = inflate.findViewById(R.id.info);

                        mWindow.setContentView(inflate);
                        mWindow.showAtLocation((ViewGroup) rec.getParent(), Gravity.CENTER, 0, 0);
                        break;
                    //完成
                    case R.id.finish:
                        // The finish action sends a generated sentence instead of asking for text.
                        // While readStatus is 0 the sentence says the receiver accepted the task
                        // at the current time; otherwise it says the receiver completed it.
                        MapUser receiceUser = mData.getReceiceUser();
                        String content;
                        if (mData.getReadStatus() == 0) {
                            content = String.format("用户%s于北京时间%s确认接受了该任务，正在加紧完成中，后续情况会持续反馈！", receiceUser.getUserName(), simpleDateFormat.format(new Date()));
                        } else {
                            content = String.format("用户%s于北京时间%s确认完成了该任务！", receiceUser.getUserName(), simpleDateFormat.format(new Date()));
                        }
                        handle(content);
                        break;
                }

            }
        });
        rec.setAdapter(adapter);

        loadData();
    }


    /**
     * Set only by the reply popup and null until the first reply click, which is why handle checks
     * it before dismissing.
     */
    public BasePopUpWindow mWindow;
    private EditText info;

    /**
     * datetime is captured once and reused on success, so the local record matches the value sent.
     * The type parameter follows the task's stage: readStatus 0 sends 1, a non-zero readStatus
     * with replyStatus 0 sends 0, and when both are non-zero no type is sent.
     */
    private void handle(final String content) {
        GetBuilder get = OkHttpUtils.get();
        get.tag(this).url(UrlManager.getInstance().receiveTask);
        get.addParams("taskId", mData.getId() + "");
        get.addParams("content", content + "");
        final String datetime = simpleDateFormat.format(new Date());
        get.addParams("datetime", datetime);

        if (mData.getReadStatus() == 0) {
            get.addParams("type", "1");
        } else {
            if (mData.getReplyStatus() == 0) {
                get.addParams("type", "0");
            }
        }

        get.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        // parseNetworkResponse turns the body into a NetResult with Gson; onResponse then gets
        // that object, while network failures go to onError with a generic error toast.
        get.build().execute(new Callback<NetResult>() {
            @Override
            public NetResult parseNetworkResponse(Response response) throws Exception {
                return new Gson().fromJson(response.body().string(), NetResult.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(NetResult response) {
                // A failed result shows the server message and leaves mData, the list and the
                // popup as they were.
                if (!response.isSuccess()) {
                    UIUtils.showToast(response.getMessage());
                    return;
                }
                // readStatus is tested before it is changed, so one success moves the task exactly
                // one stage. At 0 the read fields are filled and readStatus becomes 1; otherwise
                // the reply fields are filled and replyStatus becomes 1. loadData then redraws
                // from the updated fields.
                if (mData.getReadStatus() == 0) {
                    UIUtils.showToast("成功接受任务");
                    mData.setReadStatus(1);
                    mData.setReadReplyContent(content);
                    mData.setReadTime(datetime);
                    loadData();
                } else {
                    UIUtils.showToast("任务完成");
                    mData.setReplyStatus(1);
                    mData.setReplyContent(content);
                    mData.setReplyTime(datetime);
                    loadData();
                }
                if (mWindow != null)
                    mWindow.dismiss();
                // Result code 200 tells the calling screen that the task changed.
                setResult(200);
            }
        });
    }


    /**
     * Builds 3 to 6 rows. Example: readStatus 1, replyStatus 0, taskState 0 gives five rows: a
     * release date row, the release content as type 0, a read date row, the receiver's reply as
     * type 1, and a completion prompt as type 2. taskState 0 marks the release as type 0 and
     * replies as type 1; any other taskState swaps the two.
     */
    private void loadData() {
        //clear
        process.clear();
        //第一个日期标题
        TaskProcessBean process1 = new TaskProcessBean();
        process1.setContent(mData.getReleaseTime());
        process1.setType(6);//日期标题
        process.add(process1);
        //出题人问题
        TaskProcessBean process2 = new TaskProcessBean();
        process2.setContent(mData.getReleaseContent());
        process2.setUser(mData.getReleaseUser());
        process2.setTime(mData.getReleaseTime());
        if (mData.getTaskState() == 0)
            //问题
            process2.setType(0);
        else
            //反馈
            process2.setType(1);
        process.add(process2);
        //第二个状态提示
        if (mData.getReadStatus() == 0) {
            // Only taskState 0 gets the type 2 confirmation row; any other state gets a type 5
            // waiting notice, and the same rule applies again at the completion stage.
            if (mData.getTaskState() == 0) {
                //确认是否接收任务
                TaskProcessBean process3 = new TaskProcessBean();
                process3.setContent("确认接受任务?");
                process3.setType(2);
                process.add(process3);
            } else {
                //等待对方确认接受任务
                TaskProcessBean process3 = new TaskProcessBean();
                process3.setContent("等待对方确认接受任务!");
                process3.setType(5);
                process.add(process3);
            }
        } else {
            //日期标题
            TaskProcessBean process4 = new TaskProcessBean();
            process4.setContent(mData.getReadTime());
            process4.setType(6);
            process.add(process4);

            //接受人回复
            TaskProcessBean process5 = new TaskProcessBean();
            process5.setContent(mData.getReadReplyContent());
            process5.setUser(mData.getReceiceUser());
            process5.setTime(mData.getReadTime());
            if (mData.getTaskState() == 0)
                //问题
                process5.setType(1);
            else
                //反馈
                process5.setType(0);
            process.add(process5);

            if (mData.getReplyStatus() == 0) {
                if (mData.getTaskState() == 0) {
                    //确认是否完成任务
                    TaskProcessBean process6 = new TaskProcessBean();
                    process6.setContent("确认任务已完成?");
                    process6.setType(2);
                    process.add(process6);
                } else {
                    //对方已接受，等待完成
                    TaskProcessBean process3 = new TaskProcessBean();
                    process3.setContent("对方已接受，加紧完成中!");
                    process3.setType(5);
                    process.add(process3);
                }
            } else {
                //日期标题
                TaskProcessBean process6 = new TaskProcessBean();
                process6.setContent(mData.getReplyTime());
                process6.setType(6);
                process.add(process6);

                //接受人完成任务回复
                TaskProcessBean process7 = new TaskProcessBean();
                process7.setContent(mData.getReplyContent());
                process7.setUser(mData.getReceiceUser());
                process7.setTime(mData.getReplyTime());
                if (mData.getTaskState() == 0)
                    //问题
                    process7.setType(1);
                else
                    //反馈
                    process7.setType(0);
                process.add(process7);
            }
        }
        // The adapter shares this list, so a single notify after the rebuild refreshes every row.
        adapter.notifyDataSetChanged();
    }

}

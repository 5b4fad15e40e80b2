/*
 * Shows a task passed as a TaskBean under the "data" extra, lists its sub-tasks, and lets the user
 * assign it onward. onCreate fills in the title and content, then getRec fetches the user's
 * received tasks and gives the matching task's infotwo entries to LeadTaskDetailAdapter. The
 * arrangement button runs loadUser, which fetches MapUser entries and hands them to showUser.
 * Picking a user in the popup calls assignTask with that user and the task id, and a successful
 * assignment closes the popup and runs getRec again.
 */
package com.bradetro.caibian.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.SimpleItemDecoration;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.adapter.LeadTaskDetailAdapter;
import com.bradetro.caibian.adapter.UserAdapter;
import com.bradetro.caibian.bean.BaseResult;
import com.bradetro.caibian.bean.MapUser;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.TaskBean;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LeadTaskDetailActivity extends BaseActivity {
    private RecyclerView rec;
    private LeadTaskDetailAdapter adapter;
    private TextView title;
    private TextView content;
    private Button arrangement;
    /**
     * The task's id, sent as taskId by assignTask and used to pick the matching entry out of
     * getRec's response.
     */
    private int id;
    /**
     * Set by each showUser call; assignTask dismisses whichever popup was shown last.
     */
    private PopupWindow window;
    private LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_task_detail);
        setTitle("任务详情");
        rec = findViewById(R.id.rec);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        arrangement = findViewById(R.id.arrangement);
        parent = findViewById(R.id.parent);
        rec.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new LeadTaskDetailAdapter(this);
        rec.setAdapter(adapter);
        TaskBean taskBean = (TaskBean) getIntent().getSerializableExtra("data");
        id = taskBean.getId();
        content.setText(taskBean.getReleaseContent());
        title.setText(taskBean.getReleaseTitle());
        arrangement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUser();
            }
        });
        getRec();
    }

    /**
     * Blocks a second user-list request while one is in flight; both callbacks reset it, so the
     * button works again after success or failure.
     */
    private boolean isLoading = false;

    //加载人员列表
    private void loadUser() {
        if (isLoading) return;
        isLoading = true;
        GetBuilder getBuilder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getLocation);
        getBuilder.addParams("appuserId", "" + UserManager.getcUser().getUserId());
        getBuilder.build().execute(new Callback<List<MapUser>>() {
            @Override
            public List<MapUser> parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                NetResult<MapUser> result = new Gson().fromJson
                        (json, new TypeToken<NetResult<MapUser>>() {
                        }.getType());
                if (result.getResult() == 200) {
                    return result.getInfo();
                }
                // Non-200 replies show the server message and pass null on to onResponse.
                UIUtils.showToast(result.getMessage());
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                isLoading = false;
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(List<MapUser> response) {
                isLoading = false;
                // showUser is called even when response is null.
                showUser(response);
            }
        });
    }

    //弹出人员列表
    private void showUser(final List<MapUser> response) {
        View inflate = LayoutInflater.from(LeadTaskDetailActivity.this).inflate(R.layout.user_pop, null, false);
        // The popup is a fixed 500 by 700 pixels; the constructor's focusable true is overridden
        // to false below.
        window = new PopupWindow(inflate, 500, 700, true);
        RecyclerView recyclerView = inflate.findViewById(R.id.rec);
        LinearLayout cancel = inflate.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new SimpleItemDecoration(mActivity));
        UserAdapter adapter = new UserAdapter(response, mActivity);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // position indexes the same response list the adapter was built from, so the
                // clicked row's user id is the one sent.
                assignTask(response.get(position).getAppsuerId());
            }
        });
        recyclerView.setAdapter(adapter);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable and not dismissed by outside touches, so within this code the popup closes
        // only through the cancel row or a successful assignment; the dismiss listener then undoes
        // the window change.
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        // Sets the activity window to 0.4 alpha with FLAG_DIM_BEHIND while the popup is up; the
        // dismiss listener restores 1.0 and clears the flag.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Sends the chosen user and this task's id to releaseTwoTask; on success the popup is
     * dismissed and the sub-task list is reloaded.
     */
    private void assignTask(int appsuerId) {

        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().releaseTwoTask);
        builder.addParams("appuserId", "" + appsuerId);
        builder.addParams("taskId", "" + id);
        builder.build().execute(new Callback<BaseResult>() {
            @Override
            public BaseResult parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                // The whole reply is parsed as BaseResult with no status check here; onResponse
                // decides success.
                return new Gson().fromJson(json, BaseResult.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showToast("安排失败");
            }

            @Override
            public void onResponse(BaseResult result) {
                // BaseResult's result is compared as the string "200", unlike the integer checks
                // on NetResult. Any other value or a null parse counts as failure and leaves the
                // popup open.
                if (result != null && "200".equals(result.getResult())) {
                    UIUtils.showToast("安排成功");
                    window.dismiss();
                    getRec();
                } else {
                    UIUtils.showToast("安排失败");
                }
            }
        });
    }

    private void getRec() {
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getTask);
        builder.addParams("appuserId", "" + UserManager.getcUser().getUserId());
        // Requests page curPager of received tasks (status "0") in every state, since the task
        // moves on with its sub-tasks. Only the entry whose id equals this task's id is used.
        builder.addParams("status", "0");
        builder.addParams("page", "" + curPager);
        builder.build().execute(new Callback<List<TaskBean>>() {
            @Override
            public List<TaskBean> parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                // An empty body yields null; otherwise the info list is returned without checking
                // the result code.
                if (!TextUtils.isEmpty(json)) {
                    NetResult<TaskBean> result = new Gson().fromJson
                            (json, new TypeToken<NetResult<TaskBean>>() {
                            }.getType());
                    return result != null ? result.getInfo() : null;
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                // Errors are only logged, and the sub-task list keeps its current contents.
                Log.w("TAG", "" + e.getMessage());
            }

            @Override
            public void onResponse(List<TaskBean> response) {
                // Collects the infotwo entries of each task whose id matches. With a null response
                // or no match it stays empty.
                ArrayList<TaskBean.InfotwoBean> infotwo = new ArrayList<>();
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        TaskBean taskBean = response.get(i);
                        adapter.clear();
                        if (taskBean.getId() == id) {
                            List<TaskBean.InfotwoBean> infotwoBeans = taskBean.getInfotwo();
                            if (infotwoBeans != null) {
                                infotwo.addAll(infotwoBeans);
                            }
                        }
                    }
                }
                // Runs on every response, so the adapter is set to exactly the collected entries,
                // or to an empty list.
                adapter.setData(infotwo);
            }
        });
    }
}

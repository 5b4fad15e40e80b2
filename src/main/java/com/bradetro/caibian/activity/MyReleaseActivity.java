/*
 * Shows the current user's tasks with status 1 in a pull-to-refresh list that loads further pages
 * when the user scrolls to the bottom. onCreate sets up the list, the refresh listener and the
 * scroll listener, then starts the first load. loadData is the only fetch path for all three
 * triggers. The inherited curPager and the isLoading flag are the state they share: a refresh
 * resets curPager to 1 so the next response replaces the list, while later pages are appended.
 * Tapping a row opens that task's detail screen.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.adapter.TaskAdapter;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.TaskBean;
import com.bradetro.caibian.manager.RecPaddingDecoration;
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

public class MyReleaseActivity extends BaseActivity {

    private SwipeRefreshLayout swip;
    private RecyclerView rec;

    //数据
    public ArrayList<TaskBean> tasks;
    /**
     * The click handler reads rows from this list by position, and onResponse clears and appends
     * to it in place before notifying the adapter.
     */
    public TaskAdapter adapter;

    //上滑加载
    private RecyclerView.OnScrollListener onScrollListener;
    public LinearLayoutManager mLayoutManager;
    private int lastVisItem;
    /**
     * True from the start of a request until its body arrives or the request fails; while it is
     * set, the scroll listener shows a toast instead of starting a second request.
     */
    private boolean isLoading = false;
    private int mNewState; // 当前滑动的状态

    /**
     * Task status sent to the server and stamped onto every returned task; it stays 1 on this
     * screen.
     */
    private int status = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);

        setTitle("我的发布");
        swip = findViewById(R.id.swip);
        rec = findViewById(R.id.rec);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新当前列表
                curPager = 1;
                // Resetting to page 1 first makes onResponse clear the list before adding, so a
                // refresh replaces the rows rather than appending to them.
                loadData();
            }
        });

        //RecyclerView
        mLayoutManager = new LinearLayoutManager(this);
        rec.setLayoutManager(mLayoutManager);
        rec.addItemDecoration(new RecPaddingDecoration());
        tasks = new ArrayList<>();
        adapter = new TaskAdapter(-1, tasks, this);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View v, int pos) {
                // pos is used directly as an index into tasks, so the list and the adapter must
                // stay in step.
                TaskBean model = tasks.get(pos);
                Intent intent = new Intent(MyReleaseActivity.this, TaskDetailActivity.class);
                intent.putExtra("data", model);
                // Opens the detail screen with request code 800 and passes the tapped task as the
                // "data" extra.
                startActivityForResult(intent, 800);
            }
        });
        rec.setAdapter(adapter);

        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mNewState = newState;

                //rec.canScrollVertically(1)为false表示已滑到底部
                if (mNewState != RecyclerView.SCROLL_STATE_SETTLING && !rec.canScrollVertically(1) && mLayoutManager.getChildCount() > 6) {
                    if (!isLoading) {
                        loadData();
                    } else {
                        UIUtils.showToast("加载中...");
                    }
                }

                // When scrolling stops on a staggered grid, span assignments and item decorations
                // are recomputed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).invalidateSpanAssignments();
                        recyclerView.invalidateItemDecorations();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
            }

        };
        rec.addOnScrollListener(onScrollListener);

        // Shows the spinner for the first load; both onError and onResponse turn it off.
        swip.setRefreshing(true);
        loadData();
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        // Set before the request goes out. parseNetworkResponse clears it as soon as the body is
        // read, which happens before onResponse runs.
        isLoading = true;
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getTask);
        // The query carries the current user's id, the status and the current value of curPager as
        // the page.
        builder.addParams("appuserId", "" + UserManager.getcUser().getUserId());
        builder.addParams("status", "" + status);
        builder.addParams("page", "" + curPager);
        builder.build().execute(new Callback<List<TaskBean>>() {
            @Override
            public List<TaskBean> parseNetworkResponse(Response response) throws Exception {
                isLoading = false;
                String json = response.body().string();
                // An empty body or a null parse result returns null. onResponse ignores null, so
                // the list and curPager stay unchanged.
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    NetResult<TaskBean> result = gson.fromJson(json, new TypeToken<NetResult<TaskBean>>() {
                    }.getType());
                    if (result != null) {
                        return result.getInfo();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure the spinner stops and the list stays as it was. curPager is not
                // advanced, so the next attempt asks for the same page again.
                isLoading = false;
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<TaskBean> response) {
                swip.setRefreshing(false);

                if (response != null) {
                    // Page 1 clears the old rows and advances to 2. A later page advances only if
                    // rows came back: if page 3 returns 0 rows, the toast appears and curPager
                    // stays 3, so the next scroll re-requests page 3.
                    if (curPager == 1) {
                        tasks.clear();
                        curPager++;
                    } else { //加载更多的时候
                        if (response.size() == 0) {
                            UIUtils.showToast("没有更多了！");
                        } else {
                            curPager++;
                        }
                    }

                    //设置状态
                    for (int i = 0; i < response.size(); i++) {
                        response.get(i).setTaskState(status);
                    }

                    tasks.addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}

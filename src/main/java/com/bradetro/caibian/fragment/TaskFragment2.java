/*
 * Shows a paged list of tasks for the current user, fetched with taskStatus "1", with
 * pull-to-refresh and load-more when the list reaches its bottom. onViewCreated wires the refresh
 * listener, the adapter over the tasks list and the scroll listener, then starts the first load.
 * Every fetch goes through loadData, which reads curPager and sets the isLoading flag that the
 * scroll listener checks. onResponse replaces the rows on page 1 and appends them on later pages,
 * advancing curPager. Tapping a row opens a detail screen for result 800, and a 200 result from it
 * reloads from page 1.
 */
package com.bradetro.caibian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.LeadTaskDetailActivity;
import com.bradetro.caibian.activity.TaskDetailActivity;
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

public class TaskFragment2 extends Fragment {

    public TaskAdapter adapter;
    /**
     * Shared with the adapter; loadData edits it in place with clear and addAll and then calls
     * notifyDataSetChanged, while the click handler looks rows up in it by adapter position.
     */
    public ArrayList<TaskBean> tasks;
    public SwipeRefreshLayout swip;
    public RecyclerView rec;
    public LinearLayoutManager mLayoutManager;
    private int lastVisItem;
    private int mNewState;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Written onto every loaded TaskBean through setTaskState before it is added; it stays 0
     * throughout this class.
     */
    private int status=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment host attaches the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swip = view.findViewById(R.id.swip);
        rec = view.findViewById(R.id.rec);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset first, because loadData reads curPager for the page parameter; the current
                // rows remain on screen until the page-1 answer clears them.
                curPager=1;
                loadData();
            }
        });


        mLayoutManager = new LinearLayoutManager(getContext());
        rec.setLayoutManager(mLayoutManager);
        rec.addItemDecoration(new RecPaddingDecoration());
        tasks = new ArrayList<>();
        // Built with 2 as its first argument and over the same tasks list that loadData fills.
        adapter = new TaskAdapter(2,tasks,getActivity());
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                TaskBean bean = tasks.get(position);
                // LeadTaskDetailActivity opens only when getIs_lead() is 0 and the task's
                // getIsTwo() is 1; all other cases open TaskDetailActivity, each passing the bean
                // as the "data" extra with request code 800 for onActivityResult.
                if (UserManager.getcUser().getIs_lead()==0) {
                    //如果是任务发布负责人
                    if (bean.getIsTwo()==1) {
                        //带二次审核
                        Intent i = new Intent(getActivity(), LeadTaskDetailActivity.class);
                        i.putExtra("data",bean);
                        startActivityForResult(i,800);
                    }else {
                        //不带二次审核的
                        Intent i = new Intent(getActivity(), TaskDetailActivity.class);
                        i.putExtra("data",bean);
                        startActivityForResult(i,800);
                    }
                }else {
                    //普通用户
                    Intent i = new Intent(getActivity(), TaskDetailActivity.class);
                    i.putExtra("data",bean);
                    startActivityForResult(i,800);
                }
            }
        });
        rec.setAdapter(adapter);
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mNewState = newState;
                // IDLE and DRAGGING pass, SETTLING does not; canScrollVertically(1) false means
                // the bottom edge is reached, and needing more than 6 attached child views stops a
                // list of, say, 5 rows that all fit on screen from paging.
                if (mNewState != RecyclerView.SCROLL_STATE_SETTLING) {
                    if (!rec.canScrollVertically(1)) {//滑动到底部了
                        //判断是否正在加载中
                        if (mLayoutManager.getChildCount() > 6) {
                            // Blocks a second request while one is still in flight. The flag is
                            // cleared when the answer is handled or on error.
                            if (!isLoading) {
                                loadData();
                            } else {
                                UIUtils.showToast("加载中...");
                            }
                        }
                    }
                }

                // 处理滑动
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.invalidateSpanAssignments();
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
        // Shows the spinner for the first load; onResponse or onError hides it.
        swip.setRefreshing(true);
        loadData();
    }

    private boolean isLoading = false;
    private int curPager = 1;

    private void loadData() {

        // Both onResponse and onError clear this flag, so a failed request does not lock
        // paging.
        isLoading = true;

        // tag(this) marks the request with this fragment; this list sends taskStatus "1", with the
        // user id and curPager as the other varying parameters.
        GetBuilder getBuilder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getTask);
        getBuilder.addParams("appuserId", "" + UserManager.getcUser().getUserId());
        getBuilder.addParams("status", "0");
        getBuilder.addParams("page", "" + curPager);
        getBuilder.addParams("taskStatus", "1");

        // An answer for a page asked for before a refresh went back to page 1 is dropped.
        final int page = curPager;
        getBuilder.build().execute(new Callback<List<TaskBean>>() {
            @Override
            public List<TaskBean> parseNetworkResponse(Response response) throws Exception {
                // The body is read into a string once; an empty body or a null Gson result gives
                // null, which onResponse skips apart from stopping the spinner.
                String data = response.body().string();

                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic NetResult<TaskBean> type
                    // past erasure, so Gson builds the info items as TaskBean.
                    NetResult<TaskBean> result = gson.fromJson(data, new TypeToken<NetResult<TaskBean>>() {}.getType());
                    if (result != null) {
                        return result.getInfo();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                isLoading = false;
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<TaskBean> tasks) {
                if (page != curPager) return;
                isLoading = false;
                swip.setRefreshing(false);
                if (tasks != null) {
                    if (curPager == 1) {
                        // The parameter tasks hides the field, hence TaskFragment2.this.tasks;
                        // page 1 replaces the old rows and moves curPager to 2 even if it is
                        // empty.
                        TaskFragment2.this.tasks.clear();
                        curPager++;
                    } else {
                        // An empty later page keeps curPager where it is, so the next bottom
                        // scroll asks for that page again; with 10 rows on page 1 and none on page
                        // 2, curPager stays 2.
                        if (tasks.size() == 0) {
                            UIUtils.showToast("没有更多了！");
                        } else {
                            curPager++;
                        }
                    }
                    //先设置状态
                    for (int i = 0; i < tasks.size(); i++) {
                        tasks.get(i).setTaskState(status);
                    }
                    //添加到列表数据源集合中
                    TaskFragment2.this.tasks.addAll(tasks);
                    // One full refresh covers both a replaced list and an appended one.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 800 matches the request code of every click branch; a 200 result reloads from page 1,
        // and the rows are cleared only once that answer arrives.
        if (requestCode==800&&resultCode==200){
            curPager=1;
            loadData();
        }
    }
}

/*
 * Shows a paged list of tasks for one status. It loads the next page when the list is scrolled to
 * its bottom, supports pull-to-refresh, and opens a task's detail screen on tap. curPager,
 * isLoading and tasks are shared by the scroll listener, the refresh listener and the loadData
 * callback. A refresh, or a detail screen that returns 200, resets curPager to 1. loadData
 * requests curPager, and the callback advances curPager only after it accepts a page. Page 1
 * replaces the rows, later pages are appended, and each loaded task has its taskState set to this
 * fragment's status.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TaskFragment extends Fragment {
    /**
     * This defaults to 0. It is read when each request is built and when results are stamped, so
     * setStatus must run before a load for that load to use the new value.
     */
    private int status=0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SwipeRefreshLayout swip;
    public RecyclerView rec;
    public TaskAdapter adapter;
    public ArrayList<TaskBean> tasks;
    /**
     * This guards only the scroll-triggered load; the refresh and detail-return paths call
     * loadData whatever its value.
     */
    private boolean isLoading = false;
    public LinearLayoutManager mLayoutManager;
    private int mNewState;
    private RecyclerView.OnScrollListener onScrollListener;
    private int lastVisItem;
    /**
     * This is the next page to request, starting at 1. The callback also uses it to decide between
     * replacing and appending rows.
     */
    private int curPager=1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swip= view.findViewById(R.id.swip);
        rec= view.findViewById(R.id.rec);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPager=1;
                loadData();
            }
        });
        mLayoutManager=new LinearLayoutManager(getContext());
        rec.setLayoutManager(mLayoutManager);
        rec.addItemDecoration(new RecPaddingDecoration());
        tasks=new ArrayList<>();

        adapter=new TaskAdapter(0,tasks,getActivity());
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // position indexes tasks directly, so this relies on the adapter showing this same
                // list in the same order.
                TaskBean taskBean = tasks.get(position);
                Intent intent=new Intent(getActivity(), TaskDetailActivity.class);
                // Putting the whole TaskBean in the extra works only because it and its nested
                // types are Serializable.
                intent.putExtra("data",taskBean);
                // Request code 800 is matched in onActivityResult, which reloads from page 1 when
                // the detail screen finishes.
                startActivityForResult(intent,800);
            }
        });

        rec.setAdapter(adapter);


        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mNewState = newState;

                // load the next page once the list can't scroll further down
                if (mNewState != RecyclerView.SCROLL_STATE_SETTLING) {
                    // canScrollVertically(1) is false at the bottom edge. Requiring more than 6
                    // attached children means a list with, for example, 5 rows on screen never
                    // requests page 2 this way.
                    if (!rec.canScrollVertically(1) && mLayoutManager.getChildCount()>6) {
                        if (!isLoading) {
                            loadData();
                        } else {
                            // Hitting the bottom again while a page is in flight only shows a
                            // toast, so the same page is not requested twice.
                            UIUtils.showToast("加载中...");
                        }

                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).invalidateSpanAssignments();
                    recyclerView.invalidateItemDecorations();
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

        // The spinner is turned on for the first load here, because otherwise only the user's
        // swipe turns it on.
        swip.setRefreshing(true);

        loadData();

    }

    private void loadData(){
        // Cleared when the response is handled or on error. Until then, scroll-triggered loads
        // are refused.
        isLoading=true;
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getTask);
        // userId and siteId are read from UserManager on each call, while status and curPager are
        // taken as they stand when the request is built.
        builder.addParams("appuserId",""+UserManager.getcUser().getUserId());
        builder.addParams("status",""+status);
        builder.addParams("siteId",""+UserManager.getPathInfo().getSiteId());
        builder.addParams("page",""+curPager);
        // An answer for a page asked for before a refresh went back to page 1 is dropped.
        final int page=curPager;
        builder.build().execute(new Callback<List<TaskBean>>() {
            @Override
            public List<TaskBean> parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                if (!TextUtils.isEmpty(string)){
                    Gson gson=new Gson();
                    Type type=new TypeToken<NetResult<TaskBean>>(){}.getType();
                    NetResult<TaskBean> netResult = gson.fromJson(string, type);
                    if (netResult!=null){
                        return netResult.getInfo();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure curPager is not changed, so the next bottom scroll requests the same
                // page again.
                isLoading=false;
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<TaskBean> response) {
                // For example, if page 3 is in flight and a swipe sets curPager to 1, then when
                // page 3 returns, 3 != 1 and it is ignored rather than appended to the refreshed
                // rows. This early return also skips clearing isLoading, which the newer request
                // clears when it answers.
                if (page!=curPager) return;
                isLoading=false;
                swip.setRefreshing(false);
                // A null result from an empty body or a null envelope leaves the rows, curPager
                // and isLoading's cleared state as they are.
                if (response!=null){
                    // Page 1 empties tasks before adding its rows, and it advances curPager even
                    // when that page is empty.
                    if (curPager==1){
                        tasks.clear();
                        curPager++;
                    }else {
                        // An empty later page keeps curPager where it is. For example, after pages
                        // 1 and 2 curPager is 3, and an empty page 3 leaves it at 3, so the next
                        // bottom scroll asks for page 3 again.
                        if (response.size()==0){
                            UIUtils.showToast("没有更多了！");
                        } else {
                            curPager++;
                        }
                    }


                    // This overwrites any taskState from the JSON with the status this list was
                    // loaded for.
                    for (int i = 0; i <response.size() ; i++) {
                        response.get(i).setTaskState(status);
                    }

                    tasks.addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is compared literally, so the detail screen must set exactly that code; RESULT_OK is
        // -1 and does not match, and a back press keeps the current rows.
        if (requestCode==800&&resultCode==200){
            curPager=1;
            loadData();
        }
    }

}

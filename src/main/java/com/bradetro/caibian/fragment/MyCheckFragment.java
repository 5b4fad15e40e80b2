/*
 * Shows the check items for one status as a pull-to-refresh list. onViewCreated builds the views,
 * the adapter and the shared datas list. loadData fetches that status from getcheckList and
 * refills the list in place. The adapter holds the same datas instance, so new rows appear by
 * clearing and adding to datas and then calling notifyDataSetChanged. setStatus must run before
 * onViewCreated for the adapter type to match, and a load runs on every resume and every swipe.
 */
package com.bradetro.caibian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.SimpleItemDecoration;
import com.bradetro.caibian.adapter.CheckAdapter;
import com.bradetro.caibian.bean.MySendResult;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyCheckFragment extends Fragment {

    public RecyclerView rec;
    public CheckAdapter adapter;
    public SwipeRefreshLayout swip;
    public View nodata;
    /**
     * This defaults to 1 when setStatus is never called; it sets both the adapter type and the
     * status parameter of each request.
     */
    private int status=1;

    public void setStatus(int status) {
        this.status = status;
    }

    private List<News> datas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_check,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is created here, so each recreated view starts with no rows; the adapter built
        // below keeps this same instance.
        datas=new ArrayList<>();

        nodata=view.findViewById(R.id.nodata);
        swip= view.findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(status);
            }
        });
        rec= view.findViewById(R.id.rec);
        rec.setLayoutManager(new LinearLayoutManager(getContext()));
        rec.addItemDecoration(new SimpleItemDecoration(getContext()));
        adapter=new CheckAdapter(datas,getContext());
        adapter.setType(status);
        rec.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the fetch happens here rather than in onViewCreated, coming back to this
        // fragment from another screen loads again.
        loadData(status);
    }

    private void loadData(int status) {
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getcheckList);
        // userId and siteId are read from UserManager on each call, so a change of user or site
        // takes effect on the next load.
        builder.addParams("userId",UserManager.getcUser().getUserId()+"");
        builder.addParams("status",status+"");
        builder.addParams("siteId",UserManager.getPathInfo().getSiteId()+"");
        builder.build().execute(new Callback<List<News>>() {
            @Override
            public List<News> parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                if (!TextUtils.isEmpty(string)){
                    Gson gson=new Gson();
                    MySendResult mySendResult = gson.fromJson(string, MySendResult.class);
                    if (mySendResult!=null){
                        return mySendResult.getInfo();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure, the rows and the nodata state stay as they were; only the refresh
                // spinner is stopped.
                UIUtils.showNetError();
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<News> response) {
                swip.setRefreshing(false);
                // A null result keeps the old rows, while any non-null list, even an empty one,
                // replaces them all.
                if (response!=null){
                    datas.clear();
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }
                // This is decided from the list size after any replacement. For example, if the
                // first load returns null, datas still has 0 items, so nodata becomes visible.
                if (datas.size()==0){
                    nodata.setVisibility(View.VISIBLE);
                }else {
                    nodata.setVisibility(View.GONE);
                }
            }
        });
    }
}

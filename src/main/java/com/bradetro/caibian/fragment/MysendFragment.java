/*
 * Lists the user's own sent items for one status with pull-to-refresh. The news list is created
 * once in onCreate and handed to the adapter in onViewCreated. loadData fetches from
 * getListByUserId and refills that list in place. The first load runs when the view is built and
 * later loads run only on swipe, so returning to this fragment does not refetch by itself.
 * setStatus must be called before the view is created for both the adapter type and the request to
 * use it.
 */
package com.bradetro.caibian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.SimpleItemDecoration;
import com.bradetro.caibian.adapter.MysendAdapter;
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

public class MysendFragment extends Fragment {
    public SwipeRefreshLayout swip;
    public View nodata;
    public RecyclerView rec;
    public MysendAdapter adapter;


    /**
     * This defaults to 1 unless setStatus runs first; the same value feeds the adapter type and
     * the status request parameter.
     */
    private int status=1;
    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<News> news;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built in onCreate, not onViewCreated, so loaded rows are kept when only the
        // view is torn down and rebuilt, and the new adapter receives the same list.
        news=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mysend,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nodata= view.findViewById(R.id.nodata);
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
        adapter=new MysendAdapter(news,getContext());
        adapter.setType(status);
        rec.setAdapter(adapter);


        // Without this call the list would stay empty until the first swipe, and nodata would keep
        // the state the layout gives it.
        loadData(status);
    }


    private void loadData(int status) {
        // userId and siteId are read from UserManager on each call, so a change of user or site
        // applies to the next load.
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getListByUserId);
        builder.addParams("userId",UserManager.getcUser().getUserId()+"");
        builder.addParams("status",status+"");
        builder.addParams("siteId",UserManager.getPathInfo().getSiteId()+"");

        builder.build().execute(new Callback<List<News>>() {
            @Override
            public List<News> parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                Log.w("66666",string);
                if (!TextUtils.isEmpty(string)){

                    Gson gson=new Gson();
                    MySendResult mySendResult = gson.fromJson(string, MySendResult.class);
                    if (mySendResult!=null){
                        return mySendResult.getInfo();
                    }
                    UIUtils.showToast(mySendResult.getMsg());

                }

                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure, the rows and nodata are left as they were; only the spinner is
                // stopped.
                UIUtils.showNetError();
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<News> response) {
                swip.setRefreshing(false);
                // Null keeps the current rows, while a non-null list, even an empty one, replaces
                // every row.
                if (response!=null){
                    news.clear();
                    news.addAll(response);
                    adapter.notifyDataSetChanged();
                }
                // This is checked after any replacement. For example, a null result on a first
                // load leaves news at size 0, so nodata is shown.
                if (news.size()==0){
                    nodata.setVisibility(View.VISIBLE);
                }else {
                    nodata.setVisibility(View.GONE);
                }
            }
        });
    }
}

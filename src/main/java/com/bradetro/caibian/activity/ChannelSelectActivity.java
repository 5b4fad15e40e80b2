/*
 * Loads a channel tree from the server and lets the user drill down until a leaf channel is
 * picked, which is then returned to the caller. onCreate builds one list that is shared by
 * reference with SelectChannelAdapter. loadData, the pull-to-refresh listener and onClick all
 * change that list in place and then notify the adapter. Tapping a channel that has children
 * replaces the list with those children, and tapping a leaf ends the activity with the channel
 * attached.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.SelectChannelAdapter;
import com.bradetro.caibian.bean.ChannelResult;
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

public class ChannelSelectActivity extends BaseActivity implements SelectChannelAdapter.OnItemClick {


    public SwipeRefreshLayout swip;
    public RecyclerView rec;

    /**
     * The same instance is handed to the adapter, so rows must be changed by mutating this list;
     * assigning a new list would leave the adapter showing the old rows.
     */
    private List<ChannelResult.Channel> datas;
    public SelectChannelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_select);
        setTitle("设置发布路径");
        datas = new ArrayList<>();
        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before the request so the reloaded top level is not appended to the
                // current rows; if the request fails, the list stays empty until the next refresh.
                datas.clear();
                loadData();
            }
        });

        rec = findViewById(R.id.rec);
        rec.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectChannelAdapter(datas, this);
        rec.setAdapter(adapter);
        loadData();
    }


    /**
     * 获取频道列表
     */
    private void loadData() {
        // Queries the channel list for the site from UserManager's path info and the current
        // user's id, and tags the request with this activity.
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getList);
        builder.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        builder.addParams("appuserId", UserManager.getcUser().getUserId());
        builder.build().execute(new Callback<List<ChannelResult.Channel>>() {
            @Override
            public List<ChannelResult.Channel> parseNetworkResponse(Response response) throws Exception {
                String resp = response.body().string();
                ChannelResult result = new Gson().fromJson(resp, ChannelResult.class);
                // Only a result code of 200 yields the channel list; any other code shows the
                // server message and returns null, which onResponse skips.
                if (result.getResult() == 200) {
                    return result.getInfo();
                } else
                    UIUtils.showToast("" + result.getMsg());
                return null;
            }


            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<ChannelResult.Channel> response) {
                // The spinner is stopped on both the error and the success path, so a failed or
                // empty load still ends the refresh gesture.
                swip.setRefreshing(false);
                if (response != null) {
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(ChannelResult.Channel channel) {
        // A null or empty coin list marks a leaf: a channel with two children redraws the list
        // with just those two, while a childless one is set as the result with code 200 under the
        // extra "data" on the launching intent.
        if (channel.getCoin() == null || channel.getCoin().size() == 0) {//末级 返回结果
            setResult(200, getIntent().putExtra("data", channel));
            finish();
        } else {
            datas.clear();
            datas.addAll(channel.getCoin());
            adapter.notifyDataSetChanged();
        }
    }
}

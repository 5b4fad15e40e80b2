/*
 * Shows the server's upload tags in a two-column grid under a fixed heading and returns the tag
 * the user taps. The list is fetched once in onCreate. The reply replaces datas with a type-1
 * heading followed by the fetched tags. The grid's span lookup reads that same list, giving type-2
 * entries one column and every other entry the full width. An adapter click reported with type 2
 * finishes the activity with result code 200 and the tag in the "data" extra.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.SelectTagAdapter;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.UploadTag;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TaglSelectActivity extends BaseActivity implements SelectTagAdapter.OnItemClick {
    public RecyclerView rec;
    public SwipeRefreshLayout swip;
    public SelectTagAdapter adapter;
    /**
     * Read by both the adapter and the span lookup, which stay in step only if every change is
     * followed by notifyDataSetChanged.
     */
    private List<UploadTag> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_select);
        setTitle("设置上传标签");
        datas = new ArrayList<>();
        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not reload anything; it only hides the spinner after one
                // second.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                    }
                },1000);

            }
        });
        rec = findViewById(R.id.rec);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 2 takes one of the two columns, so two tags share a row; the heading and
                // any other type span both.
                if (datas.get(position).getType() == 2)
                    return 1;
                else
                    return 2;
            }
        });
        rec.setLayoutManager(manager);
        adapter = new SelectTagAdapter(datas, this);
        rec.setAdapter(adapter);

        // The spinner shows while the first load runs and is stopped in both onError and
        // onResponse.
        swip.setRefreshing(true);
        GetBuilder builder = OkHttpUtils
                .get()
                .tag(this)
                .url(UrlManager.getInstance().getTags);

        builder.build().execute(new com.zhy.http.okhttp.callback.Callback<List<UploadTag>>() {

            @Override
            public List<UploadTag> parseNetworkResponse(Response response) throws Exception {
                String tx = response.body().string();
                Gson gson = new Gson();
                // TypeToken keeps the generic parameter so Gson can build the UploadTag list
                // inside NetResult.
                java.lang.reflect.Type type = new TypeToken<NetResult<UploadTag>>() {
                }.getType();
                NetResult<UploadTag> result = gson.fromJson(tx, type);
                // A non-200 result shows the server message and returns null, which onResponse
                // skips, leaving the list as it was.
                if (result.getResult() == 200) {
                    return result.getInfo();
                } else {
                    UIUtils.showToast(result.getMessage() + "");
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                swip.setRefreshing(false);
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(List<UploadTag> response) {
                swip.setRefreshing(false);
                if (response != null) {
                    // Clearing first keeps a single heading at index 0 even if this reply is
                    // delivered again.
                    datas.clear();
                    UploadTag heading = new UploadTag();
                    heading.setType(1);
                    heading.setTagName("常用标签");
                    datas.add(heading);
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public void onClick(UploadTag t, int type) {
        // Only type 2 clicks return a result; other types, such as the heading, are ignored.
        switch (type) {
            case 2:
                setResult(200, getIntent().putExtra("data", t));
                finish();
                break;
        }
    }
}

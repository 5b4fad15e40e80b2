/*
 * Lists the files for one upload tag, received as a serialized UploadTag under the "data" extra.
 * onCreate sets up the list and starts loadData, which requests FILE_LIST by tag name with an
 * empty folderId and file types 1 to 5. The returned FileWraper items are appended to datas. The
 * empty view is hidden at start and shown when the request fails or ends with no items.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.FileAdapter;
import com.bradetro.caibian.bean.FileWraper;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.UploadTag;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FileActivity extends BaseActivity {
    public View empty;
    public SwipeRefreshLayout swip;
    public RecyclerView rec;
    public FileAdapter adapter;
    public UploadTag data;
    private List<FileWraper> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        setTitle("素材中心");
        empty = findViewById(R.id.empty);
        empty.setVisibility(View.GONE);
        // The caller must supply this extra, because loadData calls data.getTagName() on it.
        data = (UploadTag) getIntent().getSerializableExtra("data");
        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only shows the spinner for one second; it does not call
                // loadData, so the list keeps what the first load returned.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        rec = findViewById(R.id.rec);
        datas = new ArrayList<>();
        rec.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileAdapter(this, datas);
        rec.setAdapter(adapter);
        // The spinner stays on until the first response or error clears it.
        swip.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().FILE_LIST);
        // With folderId sent empty, files are selected only by tag and the fileType list.
        builder.addParams("folderId", "");
        // The "" prefix turns the tag name into a string, which becomes "null" if the name is
        // null.
        builder.addParams("tag", "" + data.getTagName());
        builder.addParams("fileType", "1,2,3,4,5");
        builder.build().execute(new Callback<List<FileWraper>>() {
            @Override
            public List<FileWraper> parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                NetResult<FileWraper> result = new Gson().fromJson(json, new TypeToken<NetResult<FileWraper>>() {
                }.getType());
                if (result.getResult() == 200) {
                    return result.getInfo();
                }
                // A non-200 result shows the message and yields null, which onResponse treats as
                // no new items.
                UIUtils.showToast(result.getMessage());
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                swip.setRefreshing(false);
                empty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(List<FileWraper> response) {
                swip.setRefreshing(false);
                if (response != null) {
                    // Items are appended rather than replacing the list, so each call adds to what
                    // is already shown.
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }
                // Emptiness is judged on datas after the append, so a null or empty response with
                // nothing already listed shows the empty view.
                if (datas.size() > 0) {
                    empty.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

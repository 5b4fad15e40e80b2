/*
 * Shows a browsable grid of upload tags with a search bar above it. onCreate wires the views and
 * starts loadData, which fetches every tag into datas for a two-column grid. The right button runs
 * search, which fetches matching tags into searchResult and shows them in a separate list over the
 * grid. Tapping a grid item or a search hit opens FileActivity with the tag under the "data"
 * extra, and a type-3 grid item opens DirectoryActivity instead. Both backing lists are cleared
 * and refilled in place, then their adapters are notified.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.SearchAdapter;
import com.bradetro.caibian.adapter.SelectTagAdapter;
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

public class DirectoryMoreActivity extends AppCompatActivity implements SelectTagAdapter.OnItemClick, View.OnClickListener {
    public RecyclerView rec;
    public SelectTagAdapter adapter;
    public SwipeRefreshLayout swip;
    /**
     * Passed to SelectTagAdapter and also read by the span lookup. Loads clear and refill it
     * rather than replacing it, then notify the adapter.
     */
    private List<UploadTag> datas;

    public EditText title;
    private List<UploadTag> searchResult;
    public RecyclerView searchRec;
    public SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_more);
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        title = findViewById(R.id.top_title);
        datas = new ArrayList<>();
        searchResult = new ArrayList<>();
        searchRec = findViewById(R.id.rec_search);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        searchRec.setLayoutManager(layoutManager);
        searchAdapter = new SearchAdapter(searchResult, this);
        searchRec.setAdapter(searchAdapter);
        searchAdapter.setClicker(new SearchAdapter.OnItemClick() {
            @Override
            public void onClick(UploadTag data) {
                Intent intent = new Intent(DirectoryMoreActivity.this, FileActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
                // The search list is hidden one second after FileActivity is launched, so the grid
                // shows again when the user comes back.
                searchRec.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchRec.setVisibility(View.GONE);
                    }
                }, 1000l);
            }
        });

        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // The spinner is turned off after one second whether or not the request has
                // finished; onResponse and onError also turn it off.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        rec = findViewById(R.id.rec);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 2 items take one of the grid's two spans, so two of them sit side by side;
                // every other type takes both spans and fills a row. For example, types [1,2,2,2]
                // lay out as one full-width row, then a pair, then a lone half-width item.
                if (datas.get(position).getType() == 2) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        rec.setLayoutManager(manager);
        adapter = new SelectTagAdapter(datas, this);
        rec.setAdapter(adapter);

        // Shows the spinner for the first load; loadData's callbacks clear it.
        swip.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getTags).build().execute(new Callback<List<UploadTag>>() {
            @Override
            public List<UploadTag> parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                NetResult<UploadTag> result = new Gson().fromJson(json, new TypeToken<NetResult<UploadTag>>() {
                }.getType());
                // Any result other than 200 shows the server message and returns null, which
                // onResponse treats as keeping the current grid.
                if (result.getResult() == 200) {
                    return result.getInfo();
                } else {
                    UIUtils.showToast("" + result.getMessage());
                    return null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<UploadTag> response) {
                swip.setRefreshing(false);
                // On null the grid keeps its previous items.
                if (response != null) {
                    datas.clear();
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(UploadTag data, int type) {
        // Type 2 opens the tag's files, type 3 opens DirectoryActivity with type 2 and without the
        // tag, and any other type does nothing.
        if (type == 2) {
            Intent intent = new Intent(this, FileActivity.class);
            intent.putExtra("data", data);
            startActivity(intent);
        } else if (type == 3) {
            Intent intent = new Intent(this, DirectoryActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                search();
                break;
        }
    }

    private void search() {
        // The box is cleared and unfocused before the empty check, so even a blank query resets
        // the input.
        String tag = title.getText().toString().trim();
        title.setText("");
        title.clearFocus();
        if (TextUtils.isEmpty(tag)) {
            UIUtils.showToast("请输入要搜索的标签");
            return;
        }

        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().search);
        builder.addParams("tag", tag);
        builder.build().execute(new Callback<List<UploadTag>>() {
            @Override
            public List<UploadTag> parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                NetResult<UploadTag> result = new Gson().fromJson(json, new TypeToken<NetResult<UploadTag>>() {
                }.getType());
                if (result.getResult() == 200)
                    return result.getInfo();
                else {
                    UIUtils.showToast("" + result.getMessage());
                    return null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(List<UploadTag> response) {
                // A null result (failed code) and an empty list both show the same no-match toast.
                // Both leave the previous search results and the list's visibility as they are.
                if (response != null) {
                    if (response.size() > 0) {
                        searchRec.setVisibility(View.VISIBLE);
                        searchResult.clear();
                        searchResult.addAll(response);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        UIUtils.showToast("为匹配到合适的标签");
                    }
                } else {
                    UIUtils.showToast("为匹配到合适的标签");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search list and only leaves the activity once that list is
        // hidden.
        if (searchRec.getVisibility() == View.VISIBLE) {
            searchRec.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}

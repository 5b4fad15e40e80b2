/*
 * Lists locally saved news drafts and opens SendActivity with the chosen draft under the "draft"
 * extra. Drafts come from DraftManager.loadDrafts into datas, which feeds MysendAdapter. onCreate,
 * onResume and pull-to-refresh each reload the drafts and show the nodata view whenever datas is
 * empty. Because onResume follows onCreate, drafts are read twice on first launch.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.MysendAdapter;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.manager.DraftManager;
import com.bradetro.caibian.manager.RecDecoration;

import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends BaseActivity implements MysendAdapter.OnItemClick {
    /**
     * drafts holds the latest loadDrafts result and may be null; datas is the list given to the
     * adapter and is only cleared when a non-null result arrives.
     */
    public List<News> drafts;
    public View nodata;
    public SwipeRefreshLayout swip;
    public RecyclerView rec;
    public MysendAdapter adapter;
    private List<News> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        datas = new ArrayList<>();
        setTitle("草稿");
        // A null return leaves datas empty, so the nodata view shows.
        drafts = DraftManager.loadDrafts();
        if (drafts != null)
            datas.addAll(drafts);
        nodata = findViewById(R.id.nodata);
        if (datas.size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }

        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits one second so the spinner stays visible. If loadDrafts returns
                // null the old list is kept, but nodata is still recomputed.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drafts = DraftManager.loadDrafts();
                        if (drafts != null) {
                            datas.clear();
                            datas.addAll(drafts);
                            adapter.notifyDataSetChanged();
                        }
                        nodata.setVisibility(datas.size() > 0 ? View.GONE : View.VISIBLE);
                        swip.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        rec = findViewById(R.id.rec);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rec.setLayoutManager(layoutManager);
        rec.addItemDecoration(new RecDecoration());
        adapter = new MysendAdapter(datas, this);
        rec.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume picks up drafts changed while another screen was in front; a null
        // result keeps the previous list.
        drafts = DraftManager.loadDrafts();
        if (drafts != null) {
            datas.clear();
            datas.addAll(drafts);
            adapter.notifyDataSetChanged();
        }
        nodata.setVisibility(datas.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onclick(News data) {
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("draft", data);
        startActivity(intent);
    }
}

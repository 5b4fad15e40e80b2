/*
 * Lists newspapers fetched from the server and lets the user pick one to see its departments.
 * getData posts to the newspaper-list endpoint on every onResume and on pull-to-refresh, and a
 * successful result replaces the whole list. A tap opens NewsPaperDepartActivity. Any data intent
 * that comes back through that chain is passed on to this screen's caller before this screen
 * closes.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.NewsPaperAdapter;
import com.bradetro.caibian.bean.NewsPaperResult;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class NewsPaperActivity extends BaseActivity implements NewsPaperAdapter.OnItemClick {

    public static final String TAG = "NewsPaperActivity";
    private NewsPaperAdapter mNewsPaperAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Created with the activity and given to the adapter; onResponse clears and refills it in
     * place.
     */
    private List<NewsPaperResult.NewsPaperInfo> datas = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper);

        mSwipeRefreshLayout = findViewById(R.id.swip);
        mRecyclerView = findViewById(R.id.rec);

        setTitle("报纸");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNewsPaperAdapter = new NewsPaperAdapter(this, datas);
        mRecyclerView.setAdapter(mNewsPaperAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because loading happens here rather than in onCreate, the list is fetched again each
        // time this screen returns to the foreground.
        getData();
    }

    public void getData() {
        // A POST with no form parameters, tagged with this activity.
        PostFormBuilder builder = OkHttpUtils.post().tag(this).url(UrlManager.getInstance().getNewsPaperList);
        Log.e(TAG, "url" + UrlManager.getInstance().getNewsPaperList);
        builder.build().execute(new Callback<List<NewsPaperResult.NewsPaperInfo>>() {
            @Override
            public List<NewsPaperResult.NewsPaperInfo> parseNetworkResponse(Response response) throws Exception {
                try {
                    String jsonStr = response.body().string();
                    Log.e(TAG, "" + jsonStr);
                    Gson gson = new Gson();
                    NewsPaperResult newsPaperResult = gson.fromJson(jsonStr, NewsPaperResult.class);
                    // Success is only a result equal to the string "200". Any other code shows the
                    // server's message and returns null. Any exception while reading or parsing is
                    // printed and also yields null.
                    if ("200".equals(newsPaperResult.getResult())) {
                        return newsPaperResult.getInfo();
                    } else {
                        UIUtils.showToast("" + newsPaperResult.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure the list keeps its previous contents.
                UIUtils.showNetError();
                Log.e(TAG, "" + call.toString());
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(List<NewsPaperResult.NewsPaperInfo> newsPaperInfos) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A null result leaves the old rows in place; the spinner has already been stopped
                // above.
                if (newsPaperInfos != null) {
                    datas.clear();
                    datas.addAll(newsPaperInfos);
                    mNewsPaperAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(NewsPaperResult.NewsPaperInfo newsPaperInfo) {
        Intent intent = new Intent(this, NewsPaperDepartActivity.class);
        intent.putExtra("newsInfo", newsPaperInfo);
        startActivityForResult(intent, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result data is passed up with result code 100, whatever the request or
        // result code, and the screen closes. This way a choice made deeper in the chain goes
        // straight to this screen's caller.
        if (data != null) {
            setResult(100, data);
            finish();
        }
    }
}

/*
 * Lists the departments of the newspaper passed in as the "newsInfo" extra, reusing the newspaper
 * list layout. getData posts that paper's mediaId to the department endpoint on every onResume and
 * on pull-to-refresh, and replaces the list on success. Tapping a department opens
 * NewsPaperDepartPersonActivity with the department, the paper and its mediaId. A returned data
 * intent is handed to this screen's caller, which forwards it again, and then this screen closes.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.NewsPaperDepartAdapter;
import com.bradetro.caibian.bean.NewsPaperDepartResult;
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

public class NewsPaperDepartActivity extends BaseActivity implements NewsPaperDepartAdapter.OnItemClick {

    public static final String TAG = "NewsPaperActivity";
    private NewsPaperDepartAdapter mNewsPaperAdapter;
    private RecyclerView mRecyclerView;
    private List<NewsPaperDepartResult.NewsPaperDepart> datas = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read once in onCreate and dereferenced by every getData call, so the activity must be
     * started with a "newsInfo" extra.
     */
    private NewsPaperResult.NewsPaperInfo mNewsPaperInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper);
        // If the extra is missing this is null, and the first getData call in onResume then fails
        // when it reads mediaId.
        mNewsPaperInfo = (NewsPaperResult.NewsPaperInfo) getIntent().getSerializableExtra("newsInfo");

        mSwipeRefreshLayout = findViewById(R.id.swip);
        mRecyclerView = findViewById(R.id.rec);

        setTitle("部门");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNewsPaperAdapter = new NewsPaperDepartAdapter(this, datas);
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
        // Fetching here reloads the departments each time the screen returns to the foreground.
        getData();
    }

    public void getData() {
        PostFormBuilder builder = OkHttpUtils.post().tag(this).url(UrlManager.getInstance().getNewsPaperDepart);
        // mediaId selects which paper's departments the server returns.
        builder.addParams("mediaId", mNewsPaperInfo.mediaId);
        Log.e(TAG, "url" + UrlManager.getInstance().getNewsPaperList);
        builder.build().execute(new Callback<List<NewsPaperDepartResult.NewsPaperDepart>>() {
            @Override
            public List<NewsPaperDepartResult.NewsPaperDepart> parseNetworkResponse(Response response) throws Exception {
                try {
                    String jsonStr = response.body().string();
                    Log.e(TAG, "" + jsonStr);
                    Gson gson = new Gson();
                    NewsPaperDepartResult newsPaperResult = gson.fromJson(jsonStr, NewsPaperDepartResult.class);
                    // Success is only a result equal to the string "200". Any other code shows the
                    // server's message and returns null. Exceptions while reading or parsing are
                    // printed and also yield null.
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
                // On failure the spinner stops and the current rows stay.
                UIUtils.showNetError();
                Log.e(TAG, "" + call.toString());
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(List<NewsPaperDepartResult.NewsPaperDepart> departs) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A null result leaves the previous departments in place.
                if (departs != null) {
                    datas.clear();
                    datas.addAll(departs);
                    mNewsPaperAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(NewsPaperDepartResult.NewsPaperDepart depart) {
        Intent intent = new Intent(this, NewsPaperDepartPersonActivity.class);
        intent.putExtra("depart", depart);
        // Sends the paper both as a whole object and as a separate mediaId extra. Request code 300
        // is not checked when the result returns.
        intent.putExtra("newsPaper", mNewsPaperInfo);
        intent.putExtra("mediaId", mNewsPaperInfo.getMediaId());
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null data intent is passed upward with result code 100 and the screen closes.
        // NewsPaperActivity then does the same, so the data reaches the screen that opened the
        // newspaper list.
        if (data != null) {
            setResult(100, data);
            finish();
        }
    }
}

/*
 * Shows the people of one department, passed in as the "depart" extra, and returns the chosen
 * person to the caller. The list is fetched by POST with that department's deptId on every
 * onResume and on swipe-to-refresh. Successful replies refill a list shared with the adapter.
 * Tapping a person finishes the screen with result code 100 and an intent holding the person and
 * the department id, which ManuscriptDepartActivity forwards to its own caller.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.DepartPersonAdapter;
import com.bradetro.caibian.adapter.DepartPersonAdapter.OnItemClick;
import com.bradetro.caibian.bean.DepartPersonResult;
import com.bradetro.caibian.bean.DepartResult;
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

public class ManuscriptDepartPersonActivity extends BaseActivity implements OnItemClick {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DepartPersonAdapter mDepartAdapter;
    private DepartResult.Depart mDepart;
    public static final String TAG = "ManuscriptDepartPersonActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper);
        // The "depart" extra is required here, because getData and onClick both read mDepart
        // without a null check.
        mDepart = (DepartResult.Depart) getIntent().getSerializableExtra("depart");
        mSwipeRefreshLayout = findViewById(R.id.swip);
        mRecyclerView = findViewById(R.id.rec);
        setTitle("人员");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter and the request share datas, which each successful load refills in place.
        mDepartAdapter = new DepartPersonAdapter(this, datas);
        mRecyclerView.setAdapter(mDepartAdapter);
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
        getData();
    }

    private List<DepartPersonResult.DepartPerson> datas = new ArrayList<>();

    public void getData() {
        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(UrlManager.getInstance().getDepartPersonList);
        builder.addParams("deptId", mDepart.getDeptId());
        Log.e(TAG, "url" + UrlManager.getInstance().getNewsPaperList);
        builder.build().execute(new Callback<List<DepartPersonResult.DepartPerson>>() {
            @Override
            public List<DepartPersonResult.DepartPerson> parseNetworkResponse(Response response) throws Exception {
                try {
                    String str = response.body().string();
                    Log.e(TAG, "" + str);
                    DepartPersonResult departPersonResult = new Gson().fromJson(str, DepartPersonResult.class);
                    // Success is the string result "200". Other results toast the server message
                    // and return null, which leaves the shown list as it was.
                    if ("200".equals(departPersonResult.getResult()))return departPersonResult.getInfo();
                    else
                        UIUtils.showToast("" + departPersonResult.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.showToast("请求数据失败");
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                Log.e(TAG, "" + call.toString());
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(List<DepartPersonResult.DepartPerson> response) {
                // The refresh spinner stops before the null check, so a failed parse does not
                // leave it spinning.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response != null) {
                    datas.clear();
                    datas.addAll(response);
                    mDepartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(DepartPersonResult.DepartPerson person) {
        Intent intent = new Intent();
        intent.putExtra("manuscriptPerson", person);
        // The department id travels with the person, so a single result intent carries both
        // selections.
        intent.putExtra("departId", mDepart.getDeptId());
        setResult(100, intent);
        finish();
    }
}

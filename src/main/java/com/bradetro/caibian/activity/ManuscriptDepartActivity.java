/*
 * Lists departments fetched from the server and lets the user pick one and then a person in it,
 * returning that person to whichever screen started this one. The list reloads on every onResume
 * and on swipe-to-refresh. Each successful reply replaces the contents of a single list that the
 * adapter reads. Choosing a department opens ManuscriptDepartPersonActivity for a result, and any
 * data it returns is passed straight back with result code 100 before this screen finishes too.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.DepartAdapter;
import com.bradetro.caibian.adapter.DepartAdapter.OnItemClick;
import com.bradetro.caibian.bean.DepartResult;
import com.bradetro.caibian.bean.DepartResult.Depart;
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

public class ManuscriptDepartActivity extends BaseActivity implements OnItemClick {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DepartAdapter mDepartAdapter;
    public static final String TAG = "ManuscriptDepartActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper);
        mSwipeRefreshLayout = findViewById(R.id.swip);
        mRecyclerView = findViewById(R.id.rec);
        setTitle("部门");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same datas instance, so the list must be refilled in place rather
        // than reassigned; datas is already initialised here because field initialisers run before
        // onCreate.
        mDepartAdapter = new DepartAdapter(this,datas);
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
        // Loading in onResume also covers the first display, so onCreate does not fetch on its
        // own.
        getData();
    }

    private List<Depart> datas = new ArrayList<>();

    public void getData(){
        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(UrlManager.getInstance().getDepartList);
        Log.e(TAG,"url"+UrlManager.getInstance().getNewsPaperList);
        builder.build().execute(new Callback<List<Depart>>() {
            @Override
            public List<Depart> parseNetworkResponse(Response response) throws Exception {
                try {
                    String str = response.body().string();
                    Log.e(TAG,""+str);
                    DepartResult departResult = new Gson().fromJson(str,DepartResult.class);
                    // The result code is compared here as the string "200". Otherwise the server
                    // message is toasted and null is returned, as on any parse error.
                    if ("200".equals(departResult.getResult()))return departResult.getInfo();
                    else UIUtils.showToast(""+departResult.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                    UIUtils.showToast("请求数据失败");
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                Log.e(TAG,""+call.toString() );
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(List<Depart> response) {
                // The spinner stops whether or not data arrived; a null result keeps the list that
                // was shown before.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response!=null){
                    datas.clear();
                    datas.addAll(response);
                    mDepartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(Depart depart) {
        Intent intent = new Intent(this,ManuscriptDepartPersonActivity.class);
        intent.putExtra("depart",depart);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked. A person picked downstream arrives with an intent,
        // while backing out of the person screen without setResult delivers null data and keeps
        // this list open.
        if (data!=null){
            setResult(100,data);
            finish();
        }
    }
}

/*
 * Lists the people of one department, loaded by a POST carrying that department's id, and hands
 * the tapped person back to the screen that opened it. onCreate reads the "depart", "mediaId" and
 * "newsPaper" extras and wires the list and pull-to-refresh. onResume and each pull call getData,
 * which replaces the contents of the shared datas list when a load succeeds. onClick finishes with
 * result code 100 carrying the person, department id and media id. Users whose type is "1" first
 * see a dialog whose two buttons send isDirectMail as false or true.
 */
package com.bradetro.caibian.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.NewsPaperDepartPersonAdapter;
import com.bradetro.caibian.bean.NewsPaperDepartPersonResult;
import com.bradetro.caibian.bean.NewsPaperDepartResult;
import com.bradetro.caibian.bean.NewsPaperResult;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class NewsPaperDepartPersonActivity extends BaseActivity implements NewsPaperDepartPersonAdapter.OnItemClick {

    public static final String TAG = "NewsPaperActivity";
    private RecyclerView mRecyclerView;
    private NewsPaperDepartPersonAdapter mNewsPaperAdapter;
    /**
     * The adapter was built on this exact list, so loads change it in place and notify the adapter
     * rather than assigning a new list.
     */
    private List<NewsPaperDepartPersonResult.NewsPaperDepartPerson> datas = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NewsPaperResult.NewsPaperInfo mNewsPapgerInfo;
    private NewsPaperDepartResult.NewsPaperDepart mNewsPaperDepart;
    private String mMediaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper);
        // A "depart" extra is required: getData and every result path read its deptId, so a
        // missing extra fails on the first resume.
        mNewsPaperDepart = (NewsPaperDepartResult.NewsPaperDepart) getIntent().getSerializableExtra("depart");
        mMediaId = getIntent().getStringExtra("mediaId");
        mNewsPapgerInfo = (NewsPaperResult.NewsPaperInfo) getIntent().getSerializableExtra("newsPaper");
        mSwipeRefreshLayout = findViewById(R.id.swip);
        mRecyclerView = findViewById(R.id.rec);
        setTitle("部门");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNewsPaperAdapter = new NewsPaperDepartPersonAdapter(this, datas);
        mRecyclerView.setAdapter(mNewsPaperAdapter);
        // A pull reloads through getData; the spinner is switched off in both onError and
        // onResponse.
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
        // Loading here refetches every time the screen returns to the front; because onResponse
        // clears before adding, repeated loads do not duplicate rows.
        getData();
    }

    public void getData() {
        // Tagging with this activity lets OkHttpUtils find or cancel this request by tag.
        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(UrlManager.getInstance().getNewsPaperPersonDepart);
        builder.addParams("deptId", mNewsPaperDepart.getDeptId());
        Log.e(TAG, "url" + UrlManager.getInstance().getNewsPaperList);
        builder.build().execute(new Callback<List<NewsPaperDepartPersonResult.NewsPaperDepartPerson>>() {
            @Override
            public List<NewsPaperDepartPersonResult.NewsPaperDepartPerson> parseNetworkResponse(Response response) throws Exception {
                String result = null;
                try {
                    result = response.body().string();
                    Log.e(TAG, "" + result);
                    NewsPaperDepartPersonResult newsPapgerResult = new Gson().fromJson(result, NewsPaperDepartPersonResult.class);
                    // The check compares text, not a number; for example a body with result "500"
                    // produces a toast and a null list.
                    if ("200".equals(newsPapgerResult.getResult())) {
                        return newsPapgerResult.getInfo();
                    } else {
                        UIUtils.showToast("" + newsPapgerResult.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
            public void onResponse(List<NewsPaperDepartPersonResult.NewsPaperDepartPerson> response) {
                // The spinner stops whether or not data arrived; a null list leaves the previously
                // shown rows untouched.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response != null) {
                    datas.clear();
                    datas.addAll(response);
                    mNewsPaperAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onClick(NewsPaperDepartPersonResult.NewsPaperDepartPerson data) {
        // Type "1" users must choose direct mail or not through a dialog; everyone else returns at
        // once.
        if ("1".equals(UserManager.getcUser().getType())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewsPaperDepartPersonActivity.this, R.style.transparentDialog);
            View dialogView = View.inflate(NewsPaperDepartPersonActivity.this, R.layout.dialog_direct_mail, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            View cancel = dialogView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("person", data);
                    intent.putExtra("departId", mNewsPaperDepart.deptId);
                    intent.putExtra("isDirectMail", false);
                    intent.putExtra("mediaId", mMediaId);
                    // Both dialog buttons build the same result and differ only in isDirectMail:
                    // false for cancel, true for confirm; the dialog is dismissed before the
                    // activity finishes.
                    setResult(100, intent);
                    NewsPaperDepartPersonActivity.this.finish();
                }
            });
            View confirm = dialogView.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("person", data);
                    intent.putExtra("departId", mNewsPaperDepart.deptId);
                    intent.putExtra("isDirectMail", true);
                    intent.putExtra("mediaId", mMediaId);
                    setResult(100, intent);
                    NewsPaperDepartPersonActivity.this.finish();
                }
            });
            dialog.show();

        } else {
            // This path puts no isDirectMail extra at all, so the caller finds it absent rather
            // than false.
            Intent intent = new Intent();
            intent.putExtra("person", data);
            intent.putExtra("departId", mNewsPaperDepart.deptId);
            intent.putExtra("mediaId", mMediaId);
            setResult(100, intent);
            NewsPaperDepartPersonActivity.this.finish();
        }

    }
}

/*
 * Lets the user pick a site from a list fetched by GET for a user name. The site saved in
 * UserManager is shown in the header and marked as selected when the list arrives. Tapping a
 * different row stores it on the logged-in user, if there is one, sets it as the RESULT_OK result
 * under "data", and moves the selection mark. Pull-to-refresh only shows the spinner for a second
 * and never reloads; loadData runs once, from onCreate.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradetro.caibian.MyApp;
import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.PathSelectAdapter;
import com.bradetro.caibian.bean.PathResult;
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

/**
 * 站点选择
 */

public class PathSelectActivity extends BaseActivity {
    public RecyclerView rec;
    public SwipeRefreshLayout swip;
    public PathSelectAdapter adapter;
    /**
     * Backs the adapter, is filled by loadData, and is indexed by the position stored on each
     * tapped row.
     */
    List<PathResult.InfoBean> datas;
    public TextView name;
    /**
     * The currently chosen site; taps on a row equal to it are ignored.
     */
    public PathResult.InfoBean pathInfo;

    public Paint paint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_select);
        setTitle("站点选择");
        name = findViewById(R.id.name);
        pathInfo = UserManager.getPathInfo();
        if (pathInfo != null) {
            name.setText("名称-" + pathInfo.getSiteName() + "\n地址-" + pathInfo.getSiteIp());
        }

        datas = new ArrayList<>();
        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does not refetch; it just hides the spinner after 1000 ms.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        rec = findViewById(R.id.rec);
        rec.setLayoutManager(new LinearLayoutManager(this));
        paint = new Paint();
        paint.setColor(this.getResources().getColor(R.color.bg));
        rec.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves one pixel below each item, and onDraw paints the divider into that gap.
                outRect.set(0, 0, 0, 1);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The divider spans the list's inner width, inset by 20px on each side; for
                // example, a width of 1080 with no padding draws from x=20 to x=1060, one pixel
                // tall, just under each child's bottom margin.
                int left = parent.getPaddingLeft();
                int right = parent.getMeasuredWidth() - parent.getPaddingRight();
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + 1;
                    c.drawRect(left + 20, top, right - 20, bottom, paint);
                }
            }
        });
        adapter = new PathSelectAdapter(datas, this);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores each row's position under R.id.tag, and that position indexes
                // datas.
                int tag = (int) v.getTag(R.id.tag);
                PathResult.InfoBean infoBean = datas.get(tag);
                if (!infoBean.equals(pathInfo)) {
                    Intent intent = new Intent();
                    intent.putExtra("data", infoBean);

                    // The choice is stored on the current user and saved, so it outlasts this
                    // screen; before login it goes back to the login screen.
                    if (MyApp.cUser != null) {
                        MyApp.cUser.setPath(infoBean);
                        UserManager.saveUser(MyApp.cUser);
                    }
                    // setResult does not finish the screen, so the user can keep changing sites
                    // and the last result set is the one delivered on close.
                    setResult(RESULT_OK, intent);
                    // Updating pathInfo makes the newly chosen row the one ignored on repeated
                    // taps.
                    pathInfo = infoBean;
                    //更改名称
                    if (infoBean != null) {
                        name.setText("名称-" + infoBean.getSiteName() + "\n地址-" + infoBean.getSiteIp());
                    }
                    //修改选中
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).setSelect(false);
                    }
                    infoBean.setSelect(true);
                    adapter.notifyDataSetChanged();
                    UIUtils.showToast("修改站点成功");
                }
        }});
        rec.setAdapter(adapter);

        loadData();

    }

    private void loadData() {
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getSite);
        // Sites are requested for the name typed on the login screen, else the logged-in user's.
        builder.addParams("userName", getIntent().hasExtra("name") ? getIntent().getStringExtra("name") : UserManager.getcUser().getUserName());
        builder.build().execute(new Callback<List<PathResult.InfoBean>>() {
            @Override
            public List<PathResult.InfoBean> parseNetworkResponse(Response response) throws Exception {
                // result is compared as the number 200; any other value shows the server message
                // and returns null, which onResponse skips.
                String result = response.body().string();
                PathResult pathResult = new Gson().fromJson(result, PathResult.class);
                if (pathResult.getResult() == 200) {
                    if (pathResult != null) {
                        return pathResult.getInfo();
                    }
                } else {
                    UIUtils.showToast(pathResult.getMessage());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure only a network-error notice is shown, and the list stays as it was.
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(List<PathResult.InfoBean> response) {
                if (response != null) {
                    // Only the first row equal to the saved site is marked, because the loop stops
                    // at the match.
                    for (int i = 0; i < response.size(); i++) {
                        PathResult.InfoBean infoBean = response.get(i);
                        //保存了 就是选中
                        if (infoBean.equals(UserManager.getPathInfo())) {
                            infoBean.setSelect(true);
                            break;
                        }
                    }
                    // Rows are appended, not replaced; this is the only load, so no duplicates
                    // arise.
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


}

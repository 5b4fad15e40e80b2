/*
 * Shows a paged, pull-to-refresh list of live streams fetched by POST from the living-list
 * endpoint, plus a popup offering to start a stream now or later. fresh() requests page 1 and
 * replaces the list, while loadMore() runs when scrolling stops at the bottom and appends the next
 * page. Both send the coordinates read from the "live" preferences, or fixed fallback values when
 * none are stored. The two requests share cPager, the next page to fetch, and datas, the list the
 * adapter renders in place. isLoading stops a second loadMore from starting until the current one
 * finishes, and the empty view is shown whenever datas ends up empty.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.LiveAdapter;
import com.bradetro.caibian.bean.LivingInfo;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LiveListActivity extends BaseActivity {
    /**
     * Next page number for loadMore. It starts at 2 because fresh always loads page 1, each
     * successful refresh resets it to 2, and it only advances when a page returns items, so an
     * empty page is asked for again on the next scroll.
     */
    private int cPager = 2;
    public PopupWindow popUpWindow;
    /**
     * True from the moment the scroll listener starts loadMore until that request's onError or
     * onResponse clears it; fresh neither reads nor sets it.
     */
    private boolean isLoading = false;
    public RecyclerView rec;
    public SwipeRefreshLayout swip;
    public LiveAdapter adapter;
    public View empty;
    /**
     * Backing list shared with the adapter, so it is changed in place and never reassigned; every
     * change is followed by an adapter notification.
     */
    private List<LivingInfo> datas;
    public View start;
    public String latitude, longtitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        setTitle("直播");
        // The stored longitude decides below whether real coordinates or fallback values are sent;
        // an empty string, the default when nothing is stored, selects the fallback.
        SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
        latitude = sp.getString("latitude", "");
        longtitude = sp.getString("longtitude", "");
        sp.getString("city", "");
        sp.getString("location", "");
        sp.getString("mapaddress", "");

        swip = findViewById(R.id.swip);
        rec = findViewById(R.id.rec);
        empty = findViewById(R.id.empty);
        datas = new ArrayList<>();
        rec.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveAdapter(datas, this);
        rec.setAdapter(adapter);
        start = findViewById(R.id.start);

        rec.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1)) {//滑动到底部
                    // canScrollVertically(1) is also false when the list is too short to scroll,
                    // so any scroll state change then starts a load; this guard keeps repeated
                    // callbacks from sending parallel requests for the same page.
                    if (!isLoading) {
                        isLoading = true;
                        loadMore();
                    } else {
                        UIUtils.showToast("加载中...");
                    }
                }
            }
        });
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fresh();
            }
        });
        // Loads the first page as soon as the views and adapter are in place, without waiting for
        // a pull gesture.
        fresh();
    }

    /**
     * Builds a new popup on each call. The background drawable, together with outside-touchable
     * and focusable, lets a tap outside or the back key dismiss it, and each choice opens its
     * activity and then closes the popup.
     */
    public void btn_start(View v) {

        popUpWindow = new PopupWindow(mActivity);
        popUpWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popUpWindow.setHeight(UIUtils.dp2px(120));
        popUpWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        popUpWindow.setBackgroundDrawable(new BitmapDrawable());
        popUpWindow.setOutsideTouchable(true);
        popUpWindow.setFocusable(true);


        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_living, null);

        view.findViewById(R.id.living_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, StartLivingActivity.class));
                popUpWindow.dismiss();
            }
        });
        view.findViewById(R.id.living_latter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, StartLivingLateActivity.class));
                popUpWindow.dismiss();
            }
        });
        popUpWindow.setContentView(view);
        // Shifts the popup 80dp left and 10dp up from its usual place below the start view's
        // lower-left corner.
        popUpWindow.showAsDropDown(start, UIUtils.dp2px(-80), UIUtils.dp2px(-10), Gravity.TOP | Gravity.START);
    }

    /**
     * Requests page 1 with the same parameters as loadMore and, on success, replaces the whole
     * list; it serves both the first load and each pull-to-refresh.
     */
    private void fresh() {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .tag(this)
                .url(UrlManager.getInstance().LIVING_LIST);
        postFormBuilder.addParams("page", "1");
        if (!TextUtils.isEmpty(longtitude)) {//设置了定位城市
            postFormBuilder.addParams("lon", "" + longtitude);
            postFormBuilder.addParams("lat", "" + latitude);
        } else {//未设置定位城市
            postFormBuilder
                    .addParams("lon", "100")
                    .addParams("lat", "100");
        }
        postFormBuilder
                .build()
                .execute(new Callback<List<LivingInfo>>() {
                    @Override
                    public List<LivingInfo> parseNetworkResponse(Response response) throws Exception {
                        String result = response.body().string();
                        Gson gson = new Gson();
                        NetResult<LivingInfo> netResult = gson.fromJson(result, new TypeToken<NetResult<LivingInfo>>() {
                        }.getType());
                        // Only result code 200 yields items; any other code becomes null, which
                        // onResponse treats like an empty page. Resetting cPager here makes the
                        // next loadMore ask for page 2 again after a refresh.
                        if (netResult.getResult() == 200) {
                            cPager = 2;
                            return netResult.getInfo();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed refresh keeps the current rows and only stops the spinner.
                        swip.setRefreshing(false);
                        UIUtils.showNetError();
                    }

                    @Override
                    public void onResponse(List<LivingInfo> response) {
                        swip.setRefreshing(false);
                        if (response != null && response.size() > 0) {
                            // The adapter is told the list is empty before the new items are
                            // added, then told they were inserted at the front; with 10 items that
                            // is positions 0 through 9.
                            datas.clear();
                            adapter.notifyDataSetChanged();
                            datas.addAll(response);

                            adapter.notifyItemRangeInserted(0, response.size());
                        } else {
                            // Null or empty results, including a non-200 code, clear the list
                            // instead of keeping the old rows, so the empty view appears below.
                            UIUtils.showToast("暂无数据");
                            datas.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (datas.size() > 0) {
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                    }

                });
    }

    private void loadMore() {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .tag(this)
                .url(UrlManager.getInstance().LIVING_LIST);
        // Asks for cPager, e.g. page 2 right after a refresh and page 3 once page 2 has returned
        // items.
        postFormBuilder.addParams("page", "" + cPager);
        if (!TextUtils.isEmpty(longtitude)) {//设置了定位城市
            postFormBuilder.addParams("lon", "" + longtitude);
            postFormBuilder.addParams("lat", "" + latitude);
        } else {//未设置定位城市
            postFormBuilder
                    .addParams("lon", "100")
                    .addParams("lat", "100");
        }
        postFormBuilder
                .build()
                .execute(new Callback<List<LivingInfo>>() {
                    @Override
                    public List<LivingInfo> parseNetworkResponse(Response response) throws Exception {
                        String result = response.body().string();
                        Gson gson = new Gson();
                        NetResult<LivingInfo> netResult = gson.fromJson(result, new TypeToken<NetResult<LivingInfo>>() {
                        }.getType());
                        if (netResult.getResult() == 200) {
                            return netResult.getInfo();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        swip.setRefreshing(false);
                        UIUtils.showNetError();
                        // Clearing the flag here and in onResponse lets the next bottom scroll
                        // retry; without it loadMore would never run again.
                        isLoading = false;
                    }

                    @Override
                    public void onResponse(List<LivingInfo> response) {
                        if (response != null && response.size() > 0) {
                            // cPager moves on only when items arrived, so an empty page is
                            // requested again at the next bottom scroll.
                            cPager++;
                            datas.addAll(response);
                            adapter.notifyDataSetChanged();
                        }
                        if (datas.size() > 0) {
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                        isLoading = false;
                    }

                });
    }
}

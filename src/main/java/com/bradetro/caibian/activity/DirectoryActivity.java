/*
 * Shows material tags in a two-column grid that can be refreshed by a swipe, with an upload action
 * in the title bar. loadData GETs the tag list and rebuilds the shared datas list, which the
 * adapter and the span lookup both read by position. In mode 1 the list becomes a header, at most
 * six tags and a "more" entry; in other modes it is the plain server list. Item types drive both
 * layout and clicks: type-2 tags take one column and open FileActivity, and the type-3 entry opens
 * DirectoryMoreActivity. getMyTags appends a second header and the user's own tags to the same
 * list.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.adapter.SelectTagAdapter;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.UploadTag;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DirectoryActivity extends BaseActivity implements SelectTagAdapter.OnItemClick
{
    /**
     * Display mode from the launching intent; 1 selects the shortened list with header and "more"
     * entry.
     */
    public int type;
    public SwipeRefreshLayout swip;
    public RecyclerView rec;
    private List<UploadTag> datas;
    public SelectTagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        // Defaults to mode 1 when the intent carries no "type" extra.
        type = getIntent().getIntExtra("type", 1);

        setTitle("素材目录");
        TextView upload = findViewById(R.id.right);
        upload.setVisibility(View.VISIBLE);
        upload.setText("上传");
        upload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(DirectoryActivity.this, UploadActivity.class));
            }
        });

        datas = new ArrayList<>();
        swip = findViewById(R.id.swip);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadData();
                // Hides the spinner after 1000 ms whether or not the request has finished;
                // onResponse and onError also hide it.
                swip.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swip.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        rec = findViewById(R.id.rec);
        GridLayoutManager grid = new GridLayoutManager(this, 2);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Reads datas by adapter position, so datas must always match what the adapter
                // shows. Type-2 tags take half a row, and headers (type 1) and the "more" entry
                // (type 3) span the full row.
                if (DirectoryActivity.this.datas.get(position).getType() == 2)
                {
                    return 1;
                }
                return 2;
            }
        });
        rec.setLayoutManager(grid);
        // The adapter receives this same list instance, so changing datas and then calling
        // notifyDataSetChanged updates the grid.
        adapter = new SelectTagAdapter(datas, this);
        rec.setAdapter(adapter);
        swip.setRefreshing(true);
        loadData();

    }

    private void loadData()
    {
        String url = UrlManager.getInstance().getTags;
        OkHttpUtils.get().tag(this).url(url).build().execute(new Callback<List<UploadTag>>()
        {

            @Override
            public List<UploadTag> parseNetworkResponse(Response response) throws Exception
            {
                String jsonStr = response.body().string();
                Gson gson = new Gson();
                Type type = new TypeToken<NetResult<UploadTag>>()
                {
                }.getType();

                NetResult<UploadTag> bean = gson.fromJson(jsonStr, type);
                // A result of 200 means success; any other code shows the server message and
                // yields null, which onResponse ignores.
                if (bean.getResult() == 200)
                {
                    return bean.getInfo();
                } else
                {
                    UIUtils.showToast("" + bean.getMessage());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e)
            {
                UIUtils.showNetError();
                swip.setRefreshing(false);
            }

            @Override
            public void onResponse(List<UploadTag> response)
            {
                swip.setRefreshing(false);
                if (response != null)
                {
                    datas.clear();
                    // With 10 tags returned in mode 1, the list becomes a header, the first 6 tags
                    // and the "more" entry, 8 entries in all.
                    if (type == 1)
                    {
                        UploadTag mytag = new UploadTag();
                        mytag.setType(1);
                        mytag.setTagName("常用标签");
                        datas.add(mytag);
                        // 添加常用标签
                        if (response.size() > 6)
                        {
                            for (int i = 0; i < 6; i++)
                            {
                                datas.add(response.get(i));
                            }
                        } else
                        {
                            datas.addAll(response);
                        }

                        // 添加更多标签按钮
                        UploadTag morebtn = new UploadTag();
                        morebtn.setType(3);
                        morebtn.setTagName("更多标签");
                        datas.add(morebtn);
                        adapter.notifyDataSetChanged();
                    } else
                    {
                        // Modes other than 1 show every tag, with no header and no "more" entry.
                        datas.addAll(response);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    private void getMyTags()
    {
        String url = UrlManager.getInstance().get_tags;
        GetBuilder get = OkHttpUtils.get().tag(this).url(url);
        // The user id and site id come from UserManager; the site id is turned into a string by
        // concatenation.
        get.addParams("userId", UserManager.getcUser().getUserId());
        get.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        get.build().execute(new Callback<List<UploadTag>>()
        {
            @Override
            public List<UploadTag> parseNetworkResponse(Response response) throws Exception
            {

                String jsonStr = response.body().string();
                Gson gson = new Gson();
                Type type = new TypeToken<NetResult<UploadTag>>()
                {
                }.getType();

                NetResult<UploadTag> bean = gson.fromJson(jsonStr, type);
                if (bean.getResult() == 200)
                {
                    return bean.getInfo();
                } else
                {
                    UIUtils.showToast("" + bean.getMessage());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e)
            {
            }

            @Override
            public void onResponse(List<UploadTag> response)
            {
                if (response != null)
                {
                    UploadTag mytag = new UploadTag();
                    mytag.setType(1);
                    mytag.setTagName("我的标签");
                    // Appends without clearing, so these entries follow whatever loadData built;
                    // each call adds another header and copy of the tags.
                    datas.add(mytag);
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(UploadTag item, int itemType)
    {
        // Uses the same codes as the span lookup: 2 is a tag and 3 is the "more" entry, while
        // header taps (type 1) do nothing.
        if (itemType == 2)
        {
            Intent intent = new Intent(this, FileActivity.class);
            // Passes the tapped tag itself as the "data" extra for FileActivity.
            intent.putExtra("data", item);
            startActivity(intent);
        } else if (itemType == 3)
        {
            startActivity(new Intent(this, DirectoryMoreActivity.class));
        }
    }
}

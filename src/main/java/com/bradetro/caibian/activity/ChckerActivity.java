/*
 * Shows the reviewers of a news item handed over by the caller as a read-only list. onCreate
 * expects a News under the intent extra "data", copies its check users into a local list, and
 * binds that list to a UserAdapter with item dividers.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.SimpleItemDecoration;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.adapter.UserAdapter;
import com.bradetro.caibian.bean.MapUser;
import com.bradetro.caibian.bean.News;

import java.util.ArrayList;
import java.util.List;

public class ChckerActivity extends BaseActivity {

    public News data;
    private List<MapUser> datas;
    public RecyclerView rec;
    private UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chcker);
        // The caller must put a News under "data"; without it data is null and the getCheckUser
        // call below throws.
        data=(News) getIntent().getSerializableExtra("data");
        setTitle("审核人");
        datas = new ArrayList<>();
        datas.addAll(data.getCheckUser());
        rec=findViewById(R.id.rec);
        rec.setLayoutManager(new LinearLayoutManager(mActivity));
        rec.addItemDecoration(new SimpleItemDecoration(mActivity));
        adapter=new UserAdapter(datas,mActivity);
        // Item taps are received but do nothing.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View view, int postion) {
            }
        });
        rec.setAdapter(adapter);
    }
}

/*
 * Shows the user's submissions in three tabs (in review, approved, returned). Each tab is a
 * MysendFragment given status 1, 2 or 3, in the same order as its title. A FragmentPagerAdapter
 * serves the prebuilt fragments by position, and the tab layout takes its labels from
 * getPageTitle.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.fragment.MysendFragment;

import java.util.ArrayList;
import java.util.List;

public class MysendActivity extends BaseActivity {

    public ViewPager pager;
    public TextView topRight;
    public TabLayout tab;
    private List<String> titles;
    private List<MysendFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysend);

        setTitle("我的投稿");

        // Titles and fragments are matched by index, so both lists must be built in the same order
        // and to the same length.
        titles = new ArrayList<>();
        titles.add("审核中");
        titles.add("已通过");
        titles.add("已退回");
        fragments = new ArrayList<>();
        MysendFragment fragment1 = new MysendFragment();
        fragment1.setStatus(1);//审核中
        fragments.add(fragment1);

        MysendFragment fragment2 = new MysendFragment();
        fragment2.setStatus(2);//已通过
        fragments.add(fragment2);

        MysendFragment fragment3 = new MysendFragment();
        fragment3.setStatus(3);//已退回
        fragments.add(fragment3);


        pager = findViewById(R.id.pager);
        tab = findViewById(R.id.tab);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The page count comes from titles while getItem indexes fragments, which is why
                // the two lengths must agree.
                if (titles != null) {
                    return titles.size();
                }
                return 0;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Because the adapter is already set, the tab layout builds one tab per page title
        // immediately.
        tab.setupWithViewPager(pager);
    }
}

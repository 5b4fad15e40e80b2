/*
 * Shows the user's review items in two swipeable tabs, pending and reviewed, each backed by a
 * MyCheckFragment set to status 1 or 2 respectively. Titles and fragments are kept in two parallel
 * lists whose indexes must line up, so tab i shows fragment i under title i.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.fragment.MyCheckFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCheckActivity extends BaseActivity {

    public TextView topRight;
    public ViewPager pager;
    public TabLayout tab;

    private List<MyCheckFragment> fragments;
    private List<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_check);
        setTitle("我的审核");
        titles = new ArrayList<>();
        titles.add("待审核");
        titles.add("已审核");
        fragments = new ArrayList<>();
        MyCheckFragment f1 = new MyCheckFragment();
        f1.setStatus(1);
        fragments.add(f1);
        MyCheckFragment f2 = new MyCheckFragment();
        f2.setStatus(2);
        fragments.add(f2);
        pager = findViewById(R.id.pager);
        tab = findViewById(R.id.tab);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The page count comes from titles, so fragments must hold at least as many
                // entries or getItem goes out of range.
                return titles != null ? titles.size() : 0;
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

        // Linking the tabs after the adapter is set lets them take their labels from getPageTitle.
        tab.setupWithViewPager(pager);
    }
}

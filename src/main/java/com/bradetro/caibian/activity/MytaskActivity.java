/*
 * Task screen with three tabs backed by TaskFragment1, TaskFragment2 and TaskFragment3. A
 * title-bar action opens SendTaskActivity to assign a task. The first tab's label depends on
 * whether the current user is a lead; the other two labels are fixed. The pager adapter hands out
 * the prebuilt fragments by position.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.fragment.TaskFragment1;
import com.bradetro.caibian.fragment.TaskFragment2;
import com.bradetro.caibian.fragment.TaskFragment3;
import com.bradetro.caibian.manager.UserManager;

import java.util.ArrayList;

public class MytaskActivity extends BaseActivity {

    public TabLayout tab;
    public ViewPager pager;
    public ArrayList<String> titles;
    public ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask);
        // Sets the title together with a right-hand action; mActivity is inherited from
        // BaseActivity.
        setTitle("任务", "安排任务", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, SendTaskActivity.class));
            }
        });
        tab = findViewById(R.id.tab);
        pager = findViewById(R.id.contain);
        // The pager is linked before it has an adapter. The tab layout follows the pager's adapter
        // changes, so the tabs appear once setAdapter runs below.
        tab.setupWithViewPager(pager);

        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        // Per the inline labels, an is_lead value of 0 is an ordinary staff member, who gets the
        // to-be-arranged label; any other value gets the to-be-received label.
        if (UserManager.getcUser().getIs_lead() == 0) { //普通员工
            titles.add("待安排");
        } else { //领导
            titles.add("待接收");
        }
        titles.add("进行中");
        titles.add("已完成");


        //fragments
        TaskFragment1 fragment1 = new TaskFragment1();
        TaskFragment2 fragment2 = new TaskFragment2();
        TaskFragment3 fragment3 = new TaskFragment3();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        // getItem returns the same prebuilt instance for a position each time. The count comes
        // from fragments, and titles is read by the same index.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }
}

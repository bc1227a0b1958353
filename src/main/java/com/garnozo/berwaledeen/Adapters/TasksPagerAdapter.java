/*
 * Supplies TasksActivity's pager with one TasksFragment per page and a string-resource title per
 * tab. As a FragmentStatePagerAdapter it may destroy pages that go off screen and keep only their
 * saved state, then call getItem again to rebuild them, so a fragment learns its page only from
 * its arguments.
 */
package com.garnozo.berwaledeen.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garnozo.berwaledeen.Fragments.TasksFragment;
import com.garnozo.berwaledeen.R;

/**
 * The three pages of TasksActivity: 0 tomorrow, 1 today, 2 later. Each is a TasksFragment told its
 * page through the "position" argument.
 */
public class TasksPagerAdapter extends FragmentStatePagerAdapter {
    private static final int[] TITLES = {R.string.tab_tomorrow, R.string.tab_today, R.string.tab_later};
    private Context context;

    public TasksPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new TasksFragment();
        Bundle args = new Bundle();
        // TasksFragment must read this same key; the FragmentManager keeps the arguments when the
        // fragment is restored.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(TITLES[position]);
    }
}

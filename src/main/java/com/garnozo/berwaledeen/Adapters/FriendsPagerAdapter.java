package com.garnozo.berwaledeen.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garnozo.berwaledeen.Fragments.FriendInvitationsFragment;
import com.garnozo.berwaledeen.Fragments.FriendRequestsFragment;
import com.garnozo.berwaledeen.Fragments.FriendsFragment;
import com.garnozo.berwaledeen.R;

/**
 * The three pages of FriendsActivity: 0 invitations, 1 requests, 2 friends (FriendsActivity casts
 * them in that order). getFragment gives the fragment the pager really shows, which after a
 * restore is the one the FragmentManager brought back, not a new one from getItem.
 */
public class FriendsPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.tab_invitations, R.string.tab_requests, R.string.tab_friends};
    private Context context;
    private Fragment[] fragments = new Fragment[TITLES.length];

    public FriendsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return new FriendInvitationsFragment();
        else if (position == 1)
            return new FriendRequestsFragment();
        return new FriendsFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        fragments[position] = (Fragment) super.instantiateItem(container, position);
        return fragments[position];
    }

    /** The live fragment of the page, or null before the pager has built it. */
    public Fragment getFragment(int position) {
        return fragments[position];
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

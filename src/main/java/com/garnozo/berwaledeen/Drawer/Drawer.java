/*
 * Sets up a right-side navigation drawer for the given activity, filling its list from three
 * parallel resource arrays (names, icons, colours) and listening to both list clicks and drawer
 * events. A tap on an item closes the drawer and, for positions 0 to 6, restarts the activity
 * stack with the chosen screen, while position 7 signs the user out. Opening and closing the
 * drawer swaps the text shown in the supplied arrow view. The constructor looks up drawer_layout,
 * list_slidermenu and frameLayout_slidermenu, so it must run after the activity's content view
 * holding those ids is set; otherwise findViewById returns null and the calls that follow throw.
 */
package com.garnozo.berwaledeen.Drawer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnozo.berwaledeen.AboutActivity;
import com.garnozo.berwaledeen.AddOldManActivity;
import com.garnozo.berwaledeen.FriendsActivity;
import com.garnozo.berwaledeen.LogOutClass;
import com.garnozo.berwaledeen.OldMenActivity;
import com.garnozo.berwaledeen.ProfileActivity;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SettingsActivity;
import com.garnozo.berwaledeen.TasksActivity;

import java.util.ArrayList;
import java.util.List;

public class Drawer implements AdapterView.OnItemClickListener, DrawerLayout.DrawerListener {
    /**
     * The drawer's container view, passed to closeDrawer(View) on each click, so it must be the
     * view the DrawerLayout treats as the drawer.
     */
    FrameLayout framelayout_list;
    private TextView iconArrow;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private Activity CurrentActivity;

    public Drawer(Activity CurrentActivity, TextView iconArrow) {
        this.CurrentActivity = CurrentActivity;
        this.iconArrow = iconArrow;
        mDrawerLayout = (DrawerLayout) CurrentActivity.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) CurrentActivity.findViewById(R.id.list_slidermenu);
        mDrawerList.setBackgroundColor(CurrentActivity.getResources().getColor(android.R.color.transparent));
        framelayout_list = (FrameLayout) CurrentActivity.findViewById(R.id.frameLayout_slidermenu);
        // Registers this object so onDrawerOpened and onDrawerClosed below keep the arrow text in
        // step with the drawer.
        mDrawerLayout.setDrawerListener(this);
        List<NavDrawerItem> navDrawerItems = new ArrayList<>();
        // The three arrays are read by the same index, so their order decides which icon and
        // colour go with each name, and that order also fixes the positions handled in
        // onItemClick.
        String[] Icons = CurrentActivity.getResources().getStringArray(R.array.nav_drawer_icons);
        String[] Names = CurrentActivity.getResources().getStringArray(R.array.nav_drawer_items);
        TypedArray Colors = CurrentActivity.getResources().obtainTypedArray(R.array.nav_drawer_colors);
        // adding nav drawer items to array
        for (int i = 0; i < Names.length; i++) {
            navDrawerItems.add(new NavDrawerItem(Names[i], Icons[i], true, Colors.getResourceId(i, -1)));
        }
        // Recycling must come after the loop because a TypedArray cannot be read once it is
        // recycled.
        Colors.recycle();
        mDrawerList.setAdapter(new NavDrawerAdapter(CurrentActivity, navDrawerItems));
        mDrawerList.setOnItemClickListener(this);
    }

    /**
     * Acts as a toggle: it closes the drawer when it is open on the right and opens it otherwise.
     */
    public void OpenDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    public void CloseDrawer() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // update selected item, then close the drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);
        // Closes the drawer for the tapped item; each branch below then calls closeDrawers so any
        // other open drawer is closed as well.
        mDrawerLayout.closeDrawer(framelayout_list);

        // Positions follow the order of nav_drawer_items; a position above 7 only closes the
        // drawer and starts nothing.
        switch (position) {
            case 0: // Home (Tasks Page)
                mDrawerLayout.closeDrawers();
                CurrentActivity.startActivity(new Intent(CurrentActivity, TasksActivity.class));
                ActivityCompat.finishAffinity(CurrentActivity);
                break;
            case 1: // Friends Page
                mDrawerLayout.closeDrawers();
                // TasksActivity is started first and the target second, so the target sits on top
                // and Back from it returns to the tasks screen; finishAffinity then finishes the
                // current activity and those below it with the same affinity, leaving just the two
                // new ones.
                CurrentActivity.startActivity(new Intent(CurrentActivity, TasksActivity.class));
                CurrentActivity.startActivity(new Intent(CurrentActivity, FriendsActivity.class));
                ActivityCompat.finishAffinity(CurrentActivity);
                break;
            case 2: // Add Old Man Page
                mDrawerLayout.closeDrawers();
                CurrentActivity.startActivity(new Intent(CurrentActivity, TasksActivity.class));
                // GrandID 0 is passed as the extra that AddOldManActivity receives.
                CurrentActivity.startActivity(new Intent(CurrentActivity, AddOldManActivity.class).putExtra("GrandID", 0));
                ActivityCompat.finishAffinity(CurrentActivity);
                break;
            case 3: // My Old Men Page
                mDrawerLayout.closeDrawers();
                CurrentActivity.startActivity(new Intent(CurrentActivity, TasksActivity.class));
                CurrentActivity.startActivity(new Intent(CurrentActivity, OldMenActivity.class));
                ActivityCompat.finishAffinity(CurrentActivity);
                break;
            case 4: // Your Profile Page
                mDrawerLayout.closeDrawers();
                CurrentActivity.startActivity(new Intent(CurrentActivity, TasksActivity.class));
                CurrentActivity.startActivity(new Intent(CurrentActivity, ProfileActivity.class));
                ActivityCompat.finishAffinity(CurrentActivity);
                break;
            case 5: // Settings Page
                mDrawerLayout.closeDrawers();
                CurrentActivity.startActivity(new Intent(CurrentActivity, TasksActivity.class));
                CurrentActivity.startActivity(new Intent(CurrentActivity, SettingsActivity.class));
                ActivityCompat.finishAffinity(CurrentActivity);
                break;
            case 6: // About Page
                mDrawerLayout.closeDrawers();
                CurrentActivity.startActivity(new Intent(CurrentActivity, TasksActivity.class));
                CurrentActivity.startActivity(new Intent(CurrentActivity, AboutActivity.class));
                ActivityCompat.finishAffinity(CurrentActivity);
                break;
            case 7: // Log out
                mDrawerLayout.closeDrawers();
                // Unlike the other cases, nothing is started or finished here; whatever follows
                // sign-out is left to LogOutClass.
                new LogOutClass(CurrentActivity).SignOut();
                break;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The arrow shows ic_dr_open while the drawer is open and ic_dr_close after it closes, so
        // the two strings always match the drawer's current state.
        iconArrow.setText(CurrentActivity.getResources().getString(R.string.ic_dr_open));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        iconArrow.setText(CurrentActivity.getResources().getString(R.string.ic_dr_close));
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}

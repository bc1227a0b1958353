package com.garnozo.berwaledeen.Drawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.UIHelper;

import java.util.List;

/**
 * The drawer rows (layout nav_drawer_item): the glyph in the FontAwesome font, coloured by the
 * item's colour resource unless it is -1, and the name.
 */
public class NavDrawerAdapter extends BaseAdapter {
    private Activity activity;
    private List<NavDrawerItem> navDrawerItems;

    public NavDrawerAdapter(Activity activity, List<NavDrawerItem> navDrawerItems) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public NavDrawerItem getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return navDrawerItems.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row each time: a recycled one could keep another item's glyph colour.
        View rowView = activity.getLayoutInflater().inflate(R.layout.nav_drawer_item, parent, false);
        NavDrawerItem item = navDrawerItems.get(position);
        TextView icon = (TextView) rowView.findViewById(R.id.icon);
        TextView title = (TextView) rowView.findViewById(R.id.title);
        UIHelper.setTextIconFont(activity, icon);
        icon.setText(item.getIcon());
        title.setText(item.getName());
        if (item.getColorRes() != -1)
            icon.setTextColor(activity.getResources().getColor(item.getColorRes()));
        return rowView;
    }
}

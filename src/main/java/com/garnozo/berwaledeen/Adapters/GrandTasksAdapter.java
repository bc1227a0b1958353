/*
 * Shows tasks grouped by service in a filterable list. Each row has a header with the service name
 * and the task count, above a nested layout with one inflated item per task. Tapping any part of
 * the header shows or hides that nested layout, and switches the collapse icon the other way. The
 * filter keeps a whole service row when any of its tasks matches by name, and getView reads only
 * the filtered list.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.Tools.Networks;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class GrandTasksAdapter extends ArrayAdapter<CustomClasses.ClassGrandTask> implements Filterable, View.OnClickListener {

    List<CustomClasses.ClassGrandTask> lst;
    /**
     * Starts as the same list as lst and is replaced by each filter result.
     */
    List<CustomClasses.ClassGrandTask> lst_filtered;

    DatabaseHandler DB;
    SharedPrefs Prefs;

    private final Activity CurrentActivity;
    Networks networks = new Networks();
    private ItemFilter mFilter = new ItemFilter();

    public GrandTasksAdapter(Activity Activity, int resource, List<CustomClasses.ClassGrandTask> Lst) {

        super(Activity, resource, Lst);

        CurrentActivity = Activity;

        lst = Lst;
        lst_filtered = Lst;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A new row is inflated on every call; the view argument passed in for reuse is not used.
        View rowView = CurrentActivity.getLayoutInflater().inflate(R.layout.adapter_grand_tasks, null, true);
        Prefs = new SharedPrefs(CurrentActivity);

        if (lst_filtered.size() > 0) {
            DB = new DatabaseHandler(CurrentActivity);

            TextView imgCollapse = (TextView) rowView.findViewById(R.id.imgCollapse);
            TextView txtServiceName = (TextView) rowView.findViewById(R.id.txtServiceName);
            TextView txtTaskCount = (TextView) rowView.findViewById(R.id.txtTaskCount);
            LinearLayout Tasks_layout = (LinearLayout) rowView.findViewById(R.id.Tasks_layout);

            UIHelper.SetTextIconFont(CurrentActivity, imgCollapse);

            txtServiceName.setText(lst_filtered.get(position).ServiceName);
            // Appends a fixed text label to the count, with a space between them.
            txtTaskCount.setText(lst_filtered.get(position).TaskCount + " مهمة");

            imgCollapse.setOnClickListener(this);
            txtServiceName.setOnClickListener(this);
            txtTaskCount.setOnClickListener(this);

            // Each task in the row's Tasks list gets its own inflated item, added to Tasks_layout
            // in list order.
            for (CustomClasses.ClassGrandTask Task : lst_filtered.get(position).Tasks) {

                View TasksLayout = ((LayoutInflater) CurrentActivity.getSystemService(CurrentActivity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_grand_tasks_item, null);

                TextView txtTaskName = (TextView) TasksLayout.findViewById(R.id.txtTaskName);

                TextView txtTaskType = (TextView) TasksLayout.findViewById(R.id.txtTaskType);
                UIHelper.SetTextIconFont(CurrentActivity, (TextView) TasksLayout.findViewById(R.id.imgCollapseTasks));

                txtTaskName.setText(Task.TaskName);

                txtTaskType.setText(Task.TypeName);

                Tasks_layout.addView(TasksLayout);
            }
        }
        return rowView;
    }

    @Override
    public int getCount() {

        return lst_filtered.size();
    }

    @Override
    public long getItemId(int Position) {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The icon, the service name and the count all act as one toggle for the same row.
        if (v.getId() == R.id.imgCollapse || v.getId() == R.id.txtServiceName || v.getId() == R.id.txtTaskCount) {
            // Expects the clicked view's direct parent to be a RelativeLayout that holds both
            // HiddenLayout and imgCollapse.
            RelativeLayout HiddenLayout = (RelativeLayout) ((RelativeLayout) v.getParent()).findViewById(R.id.HiddenLayout);

            TextView imgCollapse = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapse);

            if (HiddenLayout.getVisibility() == View.VISIBLE) {
                HiddenLayout.setVisibility(View.GONE);
                imgCollapse.setVisibility(View.VISIBLE);
            } else {
                HiddenLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so the icon keeps its space in the header while the
                // tasks are shown.
                imgCollapse.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Each filtering pass starts from the full lst, not from the previous result.
            final int count = lst.size();
            final List<CustomClasses.ClassGrandTask> nlist = new ArrayList<CustomClasses.ClassGrandTask>(count);

            for (int i = 0; i < count; i++) {
                for (CustomClasses.ClassGrandTask Task : lst.get(i).Tasks) {
                    // A case-insensitive substring match on TaskName. The break adds a row at most
                    // once, so a row with tasks "Insulin" and "Walk insulin" is kept once for
                    // "in".
                    if (Task.TaskName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nlist.add(lst.get(i));

                        break;
                    }
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast matches the ArrayList built in performFiltering.
            lst_filtered = (ArrayList<CustomClasses.ClassGrandTask>) results.values;

			/* If there has any changes refresh your listView */
            notifyDataSetChanged();
        }
    }
}

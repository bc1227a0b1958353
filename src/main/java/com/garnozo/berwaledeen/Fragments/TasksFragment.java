/*
 * Shows one list of tasks, chosen by the "position" argument, from the task lists held as static
 * fields on TasksActivity.
 */
package com.garnozo.berwaledeen.Fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnozo.berwaledeen.Adapters.TasksAdapter;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.TasksActivity;

public class TasksFragment extends Fragment {
    ListView lstView;

    public TasksFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_friends, container, false);
        // The fragment must be created with an arguments bundle; without one, getArguments returns
        // null and the next line throws.
        Bundle args = getArguments();
        // A missing "position" key defaults to 0, which selects the tomorrow list.
        int position = args.getInt("position", 0);
        rootView.findViewById(R.id.layout_search).setVisibility(View.GONE);
        EditText ET = (EditText) rootView.findViewById(R.id.ETSearch);
        ET.setHintTextColor(getActivity().getResources().getColor(R.color.White));
        TextView txtSearchIcon = (TextView) rootView.findViewById(R.id.txtSearchIcon);
        // The search icon uses the FontAwesome font loaded from the app's assets.
        txtSearchIcon.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAwesome.otf"));
        lstView = (ListView) rootView.findViewById(R.id.lstView);


        // Position 0 shows TomorrowTasks, 1 shows TodayTasks and 2 shows FutureTasks, and the same
        // number is passed to the adapter. Any other value leaves the list without an adapter.
        if (position == 0) {
            lstView.setAdapter(new TasksAdapter(getActivity(), R.layout.tasks_layout, TasksActivity.TomorrowTasks, 0));
        } else if (position == 1) {
            lstView.setAdapter(new TasksAdapter(getActivity(), R.layout.tasks_layout, TasksActivity.TodayTasks, 1));
        } else if (position == 2) {
            lstView.setAdapter(new TasksAdapter(getActivity(), R.layout.tasks_layout, TasksActivity.FutureTasks, 2));
        }


        return rootView;
    }
}

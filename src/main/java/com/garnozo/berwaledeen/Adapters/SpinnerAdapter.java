package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.UIHelper;

import java.util.List;

/**
 * Spinner adapter over SpinnerItem. The closed view shows the item's name and stores its ID as the
 * view tag. Drop-down rows are built in code and carry no tag.
 */
public class SpinnerAdapter extends ArrayAdapter<CustomClasses.SpinnerItem> {

    private Activity activity;
    private List<CustomClasses.SpinnerItem> lst;

    public SpinnerAdapter(Activity activity, int resource, List<CustomClasses.SpinnerItem> objects) {
        super(activity, resource, objects);
        this.activity = activity;
        lst = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.spinner_item, null, true);

        // fill in your items
        TextView row = (TextView) rowView.findViewById(R.id.spinnerText);
        row.setText(lst.get(position).Name);
        // Code reading the selection from the shown view gets the item's ID from this tag. Items
        // built with the name-only constructor tag as 0.
        row.setTag(lst.get(position).ID);
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Create a new TextView for the drop down row.
        TextView label = new TextView(activity);

        // Set the size of the text as it should be in the drop down list.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.medium_font_size));

        // Add some padding room around the text.
        label.setPadding(5, 5, 5, 5);

        label.setTextColor(activity.getResources().getColor(R.color.fontColor));

        // Add the text.
        label.setText(lst.get(position).Name);

        // The icon font is applied after the text is set.
        UIHelper.setTextIconFont(activity, label);
        // Return the view to be displayed in the dropdown list.
        return label;
    }
}

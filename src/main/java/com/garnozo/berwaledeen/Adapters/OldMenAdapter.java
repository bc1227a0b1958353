/*
 * Shows OldMenClass records as rows of adapter_oldmen: the name, an admin-or-member label with a
 * matching color, the member count, and the closed and opened task counts. ItemFilter matches the
 * Name field case-insensitively against the full lst and replaces lst_filtered. getCount, getItem,
 * getItemId and getView all read lst_filtered, so positions always refer to the rows currently
 * shown.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garnozo.berwaledeen.BerTools.CustomClasses.OldMenClass;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class OldMenAdapter extends ArrayAdapter<OldMenClass> implements Filterable{
    private final Activity context;
    List<OldMenClass> lst;
    /**
     * Same list object as lst until the first filter result replaces it.
     */
    List<OldMenClass> lst_filtered;

    DatabaseHandler DB;

    private ItemFilter mFilter = new ItemFilter();

    SharedPrefs Prefs;

    public OldMenAdapter(Activity context, int Layout, List<OldMenClass> lst) {
        super(context,Layout,lst);
        this.context = context;
        this.lst = lst;
        this.lst_filtered = lst;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.adapter_oldmen, null, true);
        Prefs = new SharedPrefs(context);
        // Only emptiness is checked, so the inflated row comes back unfilled when the list is
        // empty, not as a blank View; a position past the end would still throw from get.
        if(lst_filtered.size() > 0){
            DB = new DatabaseHandler(context);
            // The icon font is loaded from assets on every bind and applied only to the collapse
            // icon.
            Typeface tf =  Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf");

            TextView imgCollapse = (TextView)rowView.findViewById(R.id.imgCollapse);
            TextView txtGrandName = (TextView)rowView.findViewById(R.id.txtGrandName);
            TextView txtAdminType = (TextView)rowView.findViewById(R.id.txtAdminType);
            TextView txtMemberCount = (TextView)rowView.findViewById(R.id.txtMemberCount);
            TextView txtTasksClosedCount = (TextView)rowView.findViewById(R.id.txtTasksClosedCount);
            TextView txtTasksOpenedCount = (TextView)rowView.findViewById(R.id.txtTasksOpenedCount);

            imgCollapse.setTypeface(tf);

            txtGrandName.setText(lst_filtered.get(position).Name);
            // IsAdmin equal to 1 picks the first label and R.color.Admin on the next line; any
            // other value picks the second label and R.color.Member.
            txtAdminType.setText(lst_filtered.get(position).IsAdmin == 1? "مدير":"عضو");
            txtAdminType.setTextColor(context.getResources().getColor(lst_filtered.get(position).IsAdmin == 1? R.color.Admin : R.color.Member));
            // The counts are turned into strings first, because setText with an int would treat
            // the number as a string resource id.
            txtMemberCount.setText(String.valueOf(lst_filtered.get(position).MembersCount));
            txtTasksClosedCount.setText(String.valueOf(lst_filtered.get(position).ClosedTasks));
            txtTasksOpenedCount.setText(String.valueOf(lst_filtered.get(position).OpenedTasks));

        }
        return rowView;
    }

    @Override
    public int getCount(){return lst_filtered.size();}

    @Override
    public OldMenClass getItem(int position) {
        return lst_filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the filtered item's hashCode, so it follows the item rather than its
        // position in the list.
        return lst_filtered.get(position).hashCode();
    }
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Keeps the rows whose lower-cased Name contains the lower-cased query; an empty query keeps
     * every row, and each pass starts from the full lst.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            final int count = lst.size();
            final ArrayList<OldMenClass> nlist = new ArrayList<OldMenClass>(count);
            for (int i = 0; i < count; i++) {
                if (lst.get(i).Name.toLowerCase().contains(constraint.toString().toLowerCase()))
                    nlist.add(lst.get(i));
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only lst_filtered changes; lst stays whole for the next filter pass.
            lst_filtered = (ArrayList<OldMenClass>) results.values;
            notifyDataSetChanged();
        }
    }

}

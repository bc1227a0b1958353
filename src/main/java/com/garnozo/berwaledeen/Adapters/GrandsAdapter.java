/*
 * Shows Grand records as rows of adapter_grands, each with a name and a relative relation, and
 * supports filtering by name. The full list (lst) is only read by ItemFilter, which builds a
 * case-insensitive substring match and replaces lst_filtered; getCount and getView both read
 * lst_filtered.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.Grand;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class GrandsAdapter extends ArrayAdapter<Grand> implements Filterable{
    private final Activity context;
    List<Grand> lst;
    /**
     * Starts as the same list object as lst and is replaced by each filter result.
     */
    List<Grand> lst_filtered;

    TextView txtGrandName;
    TextView txtRelativeRelation;

    DatabaseHandler DB;

    private ItemFilter mFilter = new ItemFilter();

    SharedPrefs Prefs;

    public GrandsAdapter(Activity context, int Layout, List<Grand> lst) {
        super(context,Layout,lst);
        this.context = context;
        this.lst = lst;
        this.lst_filtered = lst;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.adapter_grands, null, true);
        Prefs = new SharedPrefs(context);
        DB = new DatabaseHandler(context);
        // A position outside lst_filtered gets an empty plain View instead of an
        // IndexOutOfBoundsException.
        if(lst_filtered.size() > 0 && lst_filtered.size() > position){
            txtGrandName = (TextView) rowView.findViewById(R.id.txtGrandName);
            txtRelativeRelation = (TextView) rowView.findViewById(R.id.txtRelativeRelation);
            txtGrandName.setText(lst_filtered.get(position).getName());
            txtRelativeRelation.setText(lst_filtered.get(position).getRelativeRelation());
            // This tag is the Grand's id, not the row position as in FriendsAdapter.
            txtGrandName.setTag(lst_filtered.get(position).getId());
        }else {
            rowView = new View(context);
        }
        return rowView;
    }

    @Override
    public int getCount(){return lst_filtered.size();}

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Keeps the Grands whose lower-cased name contains the lower-cased query; an empty query
     * matches all, and each pass starts again from the full lst.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            final int count = lst.size();
            final ArrayList<Grand> nlist = new ArrayList<Grand>(count);
            for (int i = 0; i < count; i++) {
                if (lst.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                    nlist.add(lst.get(i));
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only lst_filtered changes; lst stays whole for the next filter pass.
            lst_filtered = (ArrayList<Grand>) results.values;
            notifyDataSetChanged();
        }
    }

}

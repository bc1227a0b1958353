/*
 * Shows User records in the same adapter_friends row layout that FriendsAdapter uses, but
 * registers no click listeners, so it only binds and displays. Each bind looks up the row views,
 * sets the FontAwesome typeface on the icon text views, fills in the name and the image tag, and
 * starts an ImageLoader. ItemFilter matches names case-insensitively against the full lst and
 * replaces lst_filtered, which getCount, getItem and the binding read. Rows start collapsed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.ImageCaching.ImageLoader;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends ArrayAdapter<User> implements Filterable {
    private final Activity context;
    List<User> lst;
    /**
     * Same list object as lst until the first filter result replaces it.
     */
    List<User> lst_filtered;

    ProgressBar LoadingBar;
    TextView txtFriendName;
    TextView imgDeleteFriend;
    TextView txtDeleteFriend;
    TextView imgDeleteGroup;
    ImageView imgFriend;
    TextView txtDeleteGroup;
    TextView imgAddGroup;
    LinearLayout SecondLayer;
    TextView imgCollapse;
    TextView txtAddGroup;
    LinearLayout MainLayer;
    RelativeLayout FirstLayer;

    Images images = new Images();

    DatabaseHandler DB;

    private ItemFilter mFilter = new ItemFilter();

    SharedPrefs Prefs;

    /**
     * Pixel size of the member image, truncated from the float dimension and used as both width
     * and height for ImageLoader.
     */
    int DimenInPixel;
    public MembersAdapter(Activity context, int Layout, List<User> lst) {
        super(context,Layout,lst);
        this.context = context;
        this.lst = lst;
        this.lst_filtered = lst;
        DimenInPixel = (int) context.getResources().getDimension(R.dimen.friend_img_dimension);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Uses the friends row layout, so the ids looked up in Initialize must stay in
        // adapter_friends.
        View rowView = inflater.inflate(R.layout.adapter_friends, null, true);
        Prefs = new SharedPrefs(context);
        DB = new DatabaseHandler(context);

        // A position outside lst_filtered gets an empty plain View instead of an
        // IndexOutOfBoundsException.
        if(lst_filtered.size() > 0 && lst_filtered.size() > position) {
            Initialize(rowView);
            SetAdapter(position);
        } else {
            rowView = new View(context);
        }
        return rowView;
    }
    /**
     * Fills the view fields for the row just inflated; SetAdapter relies on them, so this must run
     * first.
     */
    private void Initialize(View rowView){
        imgCollapse = (TextView) rowView.findViewById(R.id.imgCollapse);
        imgFriend = (ImageView) rowView.findViewById(R.id.imgFriend);
        LoadingBar = (ProgressBar) rowView.findViewById(R.id.LoadingBar);
        txtFriendName = (TextView) rowView.findViewById(R.id.txtFriendName);
        imgDeleteFriend = (TextView) rowView.findViewById(R.id.imgDeleteFriend);
        txtDeleteFriend = (TextView) rowView.findViewById(R.id.txtDeleteFriend);
        imgDeleteGroup = (TextView) rowView.findViewById(R.id.imgDeleteGroup);
        txtDeleteGroup = (TextView) rowView.findViewById(R.id.txtDeleteGroup);
        imgAddGroup = (TextView) rowView.findViewById(R.id.imgAddGroup);
        txtAddGroup = (TextView) rowView.findViewById(R.id.txtAddGroup);
        MainLayer = (LinearLayout) rowView.findViewById(R.id.MainLayer);
        FirstLayer = (RelativeLayout)rowView.findViewById(R.id.FirstLayer);
        SecondLayer = (LinearLayout)rowView.findViewById(R.id.SecondLayer);
        imgFriend.setVisibility(View.GONE);

        // The typeface is loaded from assets again on every bind; the four icon views need it to
        // draw their icon glyphs instead of plain letters.
        Typeface tf =  Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf");
        imgCollapse.setTypeface(tf);
        imgDeleteFriend.setTypeface(tf);
        imgDeleteGroup.setTypeface(tf);
        imgAddGroup.setTypeface(tf);
    }
    /**
     * Binds the row at a position in lst_filtered and resets it to collapsed: collapse icon
     * visible, action layer hidden.
     */
    private void SetAdapter(int position){
        imgCollapse.setVisibility(View.VISIBLE);
        SecondLayer.setVisibility(View.GONE);
        txtFriendName.setText(lst_filtered.get(position).getName());
        // The row position in lst_filtered is stored as the name view's tag, the same way
        // FriendsAdapter stores it.
        txtFriendName.setTag(position);
        imgFriend.setTag(lst_filtered.get(position).getImage());
        // A new ImageLoader is made on every bind, sized DimenInPixel by DimenInPixel, and given
        // the image view together with its progress bar.
        new ImageLoader(context,DimenInPixel,DimenInPixel,false,0).displayImage(new CustomClasses.PbAndImage(imgFriend,LoadingBar));
    }

    @Override
    public int getCount(){return lst_filtered.size();}

    // Positions are those of the filtered rows shown, as in OldMenAdapter.
    @Override
    public User getItem(int position) {return lst_filtered.get(position);}

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Keeps users whose lower-cased name contains the lower-cased query; an empty query keeps
     * every row, and each pass scans the full lst.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            final int count = lst.size();
            final ArrayList<User> nlist = new ArrayList<User>(count);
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
            // Only lst_filtered is replaced, leaving lst intact for the next pass.
            lst_filtered = (ArrayList<User>) results.values;
            notifyDataSetChanged();
        }
    }

}

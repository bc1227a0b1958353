/*
 * Shows a list of User records as rows of adapter_friends and lets the user act on each friend
 * from the row. Each row shows a name, an image handed to ImageLoader, and a second layer of
 * actions that starts collapsed. The adapter is the click listener for the row parts: some toggle
 * the second layer, the delete-friend actions go through a confirmation dialog to an
 * AsyncTaskHandler call, and the group actions open GrandActivity. The full list (lst) and the
 * filtered view (lst_filtered) are shared with ItemFilter, which replaces lst_filtered; getCount,
 * binding and the click handlers all read lst_filtered. Click handlers find their User from the
 * row position stored as the name view's tag.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.GrandActivity;
import com.garnozo.berwaledeen.ImageCaching.ImageLoader;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends ArrayAdapter<User> implements Filterable, View.OnClickListener {
    /**
     * An Activity rather than a plain Context, because getView needs getLayoutInflater and the
     * click handlers call startActivity.
     */
    private final Activity context;
    /**
     * lst is the full list and is only read, by the filter; lst_filtered starts as the same list
     * object and is replaced after each filter pass.
     */
    List<User> lst;
    List<User> lst_filtered;

    /**
     * These view fields are reassigned by Initialize on every getView, so they point at the last
     * row bound; onClick looks SecondLayer and imgCollapse up again from the clicked view instead
     * of trusting them.
     */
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
     * Size in pixels of the friend image, used as both the width and the height passed to
     * ImageLoader.
     */
    int DimenInPixel;
    public FriendsAdapter(Activity context, int Layout, List<User> lst) {
        super(context,Layout,lst);
        this.context = context;
        this.lst = lst;
        this.lst_filtered = lst;
        // getDimension returns a float already scaled for the screen density; the cast drops the
        // fraction, so 72.6 becomes 72.
        DimenInPixel = (int) context.getResources().getDimension(R.dimen.friend_img_dimension);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.adapter_friends, null, true);
        // Prefs is created here and onClick reads it for the connectivity check and DeleteFriend,
        // so a click can only reach it after at least one row has been bound.
        Prefs = new SharedPrefs(context);
        DB = new DatabaseHandler(context);

        // A position outside lst_filtered gets an empty plain View instead of an
        // IndexOutOfBoundsException from get.
        if(lst_filtered.size() > 0 && lst_filtered.size() > position) {
            Initialize(rowView);
            SetAdapter(position);
        } else {
            rowView = new View(context);
        }
        return rowView;
    }
    /**
     * Looks up the row's views and makes this adapter their click listener; SetAdapter uses these
     * fields, so Initialize must run first.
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
        imgCollapse.setOnClickListener(this);
        imgFriend.setOnClickListener(this);
        txtFriendName.setOnClickListener(this);
        imgDeleteFriend.setOnClickListener(this);
        txtDeleteFriend.setOnClickListener(this);
        imgDeleteGroup.setOnClickListener(this);
        txtDeleteGroup.setOnClickListener(this);
        imgAddGroup.setOnClickListener(this);
        txtAddGroup.setOnClickListener(this);
        FirstLayer.setOnClickListener(this);
        // The friend image starts hidden, but SetAdapter still tags it and passes it to
        // ImageLoader.
        imgFriend.setVisibility(View.GONE);
    }
    /**
     * Binds the row at a position in lst_filtered and resets it to the collapsed state, with the
     * collapse icon visible and the action layer hidden.
     */
    private void SetAdapter(int position){

        imgCollapse.setVisibility(View.VISIBLE);
        SecondLayer.setVisibility(View.GONE);
        txtFriendName.setText(lst_filtered.get(position).getName());
        // The position in lst_filtered goes on the name view; the click handlers turn it back with
        // Integer.parseInt(Tag.toString()), so tag 3 becomes "3" and then lst_filtered.get(3).
        txtFriendName.setTag(position);
        // The image reference rides on imgFriend's tag; the loader call below is given only the
        // views, not this value.
        imgFriend.setTag(lst_filtered.get(position).getImage());
        new ImageLoader(context,DimenInPixel,DimenInPixel,false,0).displayImage(new CustomClasses.PbAndImage(imgFriend,LoadingBar));
    }

    @Override
    public int getCount(){return lst_filtered.size();}

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Dispatches on the clicked view's id: toggle the action layer, confirm a friend deletion, or
     * open GrandActivity for a group action.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.imgCollapse || v.getId() == R.id.imgFriend || v.getId() == R.id.imgAppliction  || v.getId() == R.id.txtFriendName) {
            // These views sit in FirstLayer (a RelativeLayout), whose parent LinearLayout holds
            // SecondLayer, so one getParent reaches the collapse icon and two reach the action
            // layer.
            SecondLayer = (LinearLayout)((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).findViewById(R.id.SecondLayer);
            imgCollapse = (TextView)((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapse);
            SecondLayer.setVisibility((SecondLayer.getVisibility() == View.GONE)? View.VISIBLE:View.GONE);
            // This reads the visibility set on the line above: once expanded the icon goes
            // INVISIBLE, which keeps its space, and once collapsed it is VISIBLE again.
            imgCollapse.setVisibility((SecondLayer.getVisibility() == View.GONE)? View.VISIBLE:View.INVISIBLE);
        }else if(v.getId() == R.id.FirstLayer){
            // FirstLayer itself was clicked, so it already holds the collapse icon and its direct
            // parent holds SecondLayer, one level less than the case above.
            SecondLayer = (LinearLayout)((LinearLayout)v.getParent()).findViewById(R.id.SecondLayer);
            imgCollapse = (TextView)v.findViewById(R.id.imgCollapse);
            SecondLayer.setVisibility((SecondLayer.getVisibility() == View.GONE)? View.VISIBLE:View.GONE);
            imgCollapse.setVisibility((SecondLayer.getVisibility() == View.GONE)? View.VISIBLE:View.INVISIBLE);
        }else if(v.getId() == R.id.imgDeleteFriend || v.getId() == R.id.txtDeleteFriend) {
            // An unset connectivity preference defaults to true, so the action is allowed unless
            // the flag was stored as false.
            if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                String Msg = "هل أنت متأكد من حذف طلب الصداقه؟";
                // The clicked view is passed on so DeleteFriend can climb from it to the row once
                // the user confirms.
                ConfirmDialog(context, Msg,v);
            } else
                Toast.makeText(context, context.getResources().getString(R.string.invalid_delete), Toast.LENGTH_LONG).show();
        }else if(v.getId() == R.id.imgDeleteGroup || v.getId() == R.id.txtDeleteGroup) {
            if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                Intent intent = new Intent(context, GrandActivity.class);
                // The action views sit in a RelativeLayout inside two LinearLayouts; three
                // getParent calls reach the container holding txtFriendName, whose tag is the
                // position. Any change to the nesting in adapter_friends breaks these casts.
                Object Tag = ((TextView) ((LinearLayout)((LinearLayout)((RelativeLayout)v.getParent()).getParent()).getParent()).findViewById(R.id.txtFriendName)).getTag();
                intent.putExtra("FriendID", lst_filtered.get(Integer.parseInt(Tag.toString())).getId());
                // Type 0 marks this path for GrandActivity; the add-group path below sends 1 with
                // the same FriendID extra.
                intent.putExtra("Type", 0);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.invalid_delete), Toast.LENGTH_LONG).show();
            }
        }else if(v.getId() == R.id.imgAddGroup || v.getId() == R.id.txtAddGroup) {
            // Unlike the delete paths, this one starts GrandActivity without checking the
            // connectivity preference.
            Intent intent = new Intent(context, GrandActivity.class);
            Object Tag = ((TextView) ((LinearLayout)((LinearLayout)((RelativeLayout)v.getParent()).getParent()).getParent()).findViewById(R.id.txtFriendName)).getTag();
            intent.putExtra("FriendID", lst_filtered.get(Integer.parseInt(Tag.toString())).getId());
            intent.putExtra("Type", 1);
            context.startActivity(intent);
        }

    }
    /**
     * Shows confirmation_dialog with Msg as its title; btnYes runs DeleteFriend for the view that
     * opened the dialog, and either button closes it.
     */
    public void ConfirmDialog(Context context, String Msg, View view){
        // The clicked view is kept in a final local so the anonymous listener below can capture
        // it.
        final View row = view;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));

        TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(Msg);

        View.OnClickListener ButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btnYes){
                    DeleteFriend(row);
                }
                // Dismissal follows either button, so btnNo just closes the dialog.
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.btnYes).setOnClickListener(ButtonListener);
        dialog.findViewById(R.id.btnNo).setOnClickListener(ButtonListener);
        dialog.show();
    }

    /**
     * Builds three int arguments (the current user id from prefs, the friend's id looked up
     * through the row tag, and the stored notification id) and runs AsyncTaskHandler with the
     * "DeleteFriend" method name, the TableLayout row and Keys.KEY_DELETE_FRIEND.
     */
    private void DeleteFriend(View v){
        Object Tag = ((TextView) ((LinearLayout)((LinearLayout)((RelativeLayout)v.getParent()).getParent()).getParent()).findViewById(R.id.txtFriendName)).getTag();
        // A missing user id falls back to "-1"; a stored value that is not a number makes parseInt
        // throw NumberFormatException.
        int UserID = Integer.parseInt( Prefs.getPreferences(R.string.Key_UserID, "-1"));
        // One int.class per entry in Params, in the same order.
        Class[] Classes = {int.class, int.class, int.class};
        Object[] Params = { UserID, lst_filtered.get(Integer.parseInt(Tag.toString())).getId(), Integer.parseInt( Prefs.getPreferences(R.string.Key_UserNotificationID, "0"))};
        // Four levels above the clicked view's parent is the row's TableLayout, which is handed to
        // the task.
        TableLayout row = (TableLayout)((LinearLayout)((LinearLayout)((RelativeLayout)v.getParent()).getParent()).getParent()).getParent();
        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "DeleteFriend", Classes, context, row, null, Keys.KEY_DELETE_FRIEND).execute(Params);
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread, as Filter
     * arranges; matching is a case-insensitive substring test on the name, so "ali" matches
     * "Khalil" and an empty query keeps every row.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Every pass scans the full lst, not the previous result, so widening a query brings
            // back rows that an earlier, narrower query removed.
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
            // Only lst_filtered is replaced; lst stays the full list for the next pass.
            lst_filtered = (ArrayList<User>) results.values;
            notifyDataSetChanged();
        }
    }

}

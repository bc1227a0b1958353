/*
 * Shows the members of one group in a filterable list, where each row has a name, an admin/member
 * spinner, a photo loaded in the background and a delete icon. Tapping delete opens a confirmation
 * dialog, and its Yes and No buttons are routed back into this class's own onClick. Yes sends a
 * DeleteGrandMember request through AsyncTaskHandler, using the row position stored on the tapped
 * delete view. The filter builds lst_filtered from the unchanged lst, and getCount, getView and
 * onClick all index lst_filtered.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.Networks;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;
import com.garnozo.berwaledeen.WebServiceHandler.DownloadImageTask;

import java.util.ArrayList;
import java.util.List;

public class GrandMembersAdapter extends ArrayAdapter<CustomClasses.ClassGrandGroupMember> implements View.OnClickListener, Filterable {

    /**
     * The activity whose inflater, resources, intent extras and assets are used throughout.
     */
    private final Activity context;
    List<CustomClasses.ClassGrandGroupMember> lst;
    /**
     * Starts out as the same list as lst; publishResults replaces it with each new filter result.
     */
    List<CustomClasses.ClassGrandGroupMember> lst_filtered;
    /**
     * Both the width and the height passed to DownloadImageTask, worked out once from 50dp.
     */
    int dimenInPixel;
    Networks networks = new Networks();
    Dialog ConfirmationDialog;
    Spinner SPAdmin;
    /**
     * The delete view last tapped; Yes reads its position tag and climbs its parents to get the
     * view passed to the request.
     */
    public View DeletedView;
    Typeface typeFace;
    ProgressBar LoadingBar;
    ImageView imgMemberImage;
    TextView imgCollapse, txtMemberName, txtDelete;
    private Images images = new Images();
    private ItemFilter mFilter = new ItemFilter();
    public SharedPrefs Prefs;

    public GrandMembersAdapter(Activity context, int resource, List<CustomClasses.ClassGrandGroupMember> Lst) {
        super(context, resource, Lst);
        this.context = context;

        lst = Lst;
        lst_filtered = Lst;

        dimenInPixel = (int) images.convertDpToPixel(context, 50);
        // FontAwesome is an icon font, so the text of the collapse and delete views shows as
        // glyphs.
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf");
        Prefs = new SharedPrefs(context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call; the recycled view argument is ignored.
        View rowView = context.getLayoutInflater().inflate(R.layout.adapter_grand_members, null, true);

        imgCollapse = (TextView) rowView.findViewById(R.id.imgCollapse);
        LoadingBar = (ProgressBar) rowView.findViewById(R.id.LoadingBar);
        imgMemberImage = (ImageView) rowView.findViewById(R.id.imgMemberImage);
        txtMemberName = (TextView) rowView.findViewById(R.id.txtMemberName);
        SPAdmin = (Spinner) rowView.findViewById(R.id.SPAdmin);
        txtDelete = (TextView) rowView.findViewById(R.id.txtDelete);

        imgCollapse.setTypeface(typeFace);
        txtDelete.setTypeface(typeFace);

        // The row position travels on the view, so the shared onClick can tell which member was
        // tapped.
        txtDelete.setTag(position);
        txtDelete.setOnClickListener(this);

        txtMemberName.setTag(position);
        txtMemberName.setText(lst_filtered.get(position).Name);
        // IsAdmin is used directly as the spinner index, so 0 selects the first entry and 1 the
        // second.
        SPAdmin.setSelection(lst_filtered.get(position).IsAdmin);

        SPAdmin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Entry 1 is shown in the Admin colour and any other entry in the Member colour.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(context.getResources().getColor(position == 1 ? R.color.Admin : R.color.Member));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The member's Image value goes into the view's tag, and the view stays hidden until
        // DownloadImageTask, which gets it together with the row's progress bar, handles it.
        imgMemberImage.setTag(lst_filtered.get(position).Image);
        imgMemberImage.setVisibility(View.GONE);
        new DownloadImageTask(context, dimenInPixel, dimenInPixel, false, 0).execute(new CustomClasses.PbAndImage(imgMemberImage, LoadingBar));

        return rowView;
    }

    @Override
    public int getCount() {
        return lst_filtered.size();
    }

    @Override
    public void onClick(View v) {
        // When offline, every click, including Yes or No in the dialog, only shows the toast.
        if (networks.IsOnline(context)) {
            if (v.getId() == R.id.txtDelete) {
                DeletedView = v;

                ConfirmationDialog = new Dialog(context);
                ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
                ConfirmationDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));

                ConfirmationDialog.show();

                // The dialog buttons get this adapter as their listener, so the checks below
                // handle them.
                ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
                ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);
            }

            if (v.getId() == R.id.btnYes) {
                Class[] Classes = new Class[]{int.class, int.class, int.class};
                // Three ints in order: the group ID from the activity's intent extras, the UserID
                // of the member at the tagged position, and the signed-in user ID from
                // preferences, which becomes -1 when it is not stored.
                Object[] Params = new Object[]{context.getIntent().getExtras().getInt("GrandID"), lst_filtered.get(Integer.parseInt(DeletedView.getTag().toString())).UserID, Integer.parseInt(Prefs.GetPreferences(R.string.Key_UserID, "-1"))};

                // The view passed is three parents above the delete icon. The method name and the
                // parameter types are resolved by name inside AsyncTaskHandler.
                new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "DeleteGrandMember", Classes, context, (View) DeletedView.getParent().getParent().getParent(), 115).execute(Params);

                ConfirmationDialog.dismiss();
            } else if (v.getId() == R.id.btnNo) {
                ConfirmationDialog.dismiss();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.invalid_delete_member), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Custom Filter implementation for ListView
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The filter always scans the full lst, so widening a search brings back rows that an
            // earlier search hid.
            final int count = lst.size();
            final ArrayList<CustomClasses.ClassGrandGroupMember> nlist = new ArrayList<CustomClasses.ClassGrandGroupMember>(count);

            for (int i = 0; i < count; i++) {
                // A case-insensitive substring match on the name: "ali" keeps "Ali Hassan", and an
                // empty constraint keeps every member.
                if (lst.get(i).Name.toLowerCase().contains(constraint.toString().toLowerCase()))
                    nlist.add(lst.get(i));
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new list, then refreshes the ListView so getCount and getView use it.
            lst_filtered = (ArrayList<CustomClasses.ClassGrandGroupMember>) results.values;
            /**
             * If there has any changes refresh your listView
             */
            notifyDataSetChanged();
        }
    }
}

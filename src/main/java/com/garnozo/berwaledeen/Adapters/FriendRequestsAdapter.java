/*
 * Builds one list row per incoming friend request and lets the user accept or refuse it. getView
 * inflates a new row and makes new database, preferences and loading-dialog helpers on every call.
 * Initialize finds the row's views and registers the adapter as their listener, and SetAdapter
 * fills in the name and starts an image load. onClick toggles the details layer or, when the
 * stored connectivity flag allows, accepts at once or refuses after a yes/no dialog. Accept and
 * refuse both send the request id, sender id, current user id, a status and a notification id to a
 * service method through AsyncTaskHandler, with the row's enclosing TableLayout.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.ImageCaching.ImageLoader;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.List;

public class FriendRequestsAdapter extends ArrayAdapter<CustomClasses.ClassFriendRequest> implements View.OnClickListener {
    private final Activity context;
    Images images =new Images();
    LinearLayout MainLayer;
    RelativeLayout FirstLayer;
    LinearLayout SecondLayer;
    TextView imgCollapse;
    ImageView imgFriend;
    TextView imgAccept;
    TextView imgRefuse;
    TextView txtAccept;
    TextView txtRefuse;
    TextView txtFriendName;
    List<CustomClasses.ClassFriendRequest> lst;
    DatabaseHandler DB;
    SharedPrefs Prefs;
    LoadingDialog loadingDialog;
    /**
     * Friend photo size in pixels, used as both width and height when loading the image.
     */
    int DimenInPixel;
    /**
     * Refers only to the row inflated most recently.
     */
    View rowView;
    ProgressBar LoadingBar;
    public FriendRequestsAdapter(Activity context, int resource, List<CustomClasses.ClassFriendRequest> objects) {
        super(context, resource, objects);
        this.context = context;
        lst = objects;
        // getDimension returns pixels as a float and the cast truncates, so 48.7 becomes 48.
        DimenInPixel = (int) context.getResources().getDimension(R.dimen.friend_img_dimension);

    }

    public View getView(int position, View view, ViewGroup parent)
    {


         // A new row is inflated on every call and the recycled view argument is ignored.
         rowView = context.getLayoutInflater().inflate(R.layout.adapter_friend_requests, null, true);
        // These helpers are recreated for every row, so a click uses the dialog and preferences
        // made for the row built last.
        DB = new DatabaseHandler(context);
        Prefs = new SharedPrefs(context);
        loadingDialog = new LoadingDialog(context);
        if (lst.size() > 0) {
            Initialize(rowView);
            SetAdapter(position);


        }

        return rowView;
    }

    private void Initialize(View rowView) {


        imgCollapse = (TextView) rowView.findViewById(R.id.imgCollapse);
        imgFriend= (ImageView) rowView.findViewById(R.id.imgFriend);
        LoadingBar= (ProgressBar) rowView.findViewById(R.id.LoadingBar);
        imgAccept = (TextView) rowView.findViewById(R.id.imgAccept);
        imgRefuse =(TextView) rowView.findViewById(R.id.imgRefuse);
        txtAccept = (TextView) rowView.findViewById(R.id.txtAccept);
        txtRefuse = (TextView) rowView.findViewById(R.id.txtRefuse);
        txtFriendName = (TextView) rowView.findViewById(R.id.txtFriendName);
        MainLayer = (LinearLayout) rowView.findViewById(R.id.MainLayer);
        FirstLayer = (RelativeLayout) rowView.findViewById(R.id.FirstLayer);
        SecondLayer = (LinearLayout) rowView.findViewById(R.id.SecondLayer);
        imgCollapse.setOnClickListener(FriendRequestsAdapter.this);
        imgFriend.setOnClickListener(FriendRequestsAdapter.this);
        imgAccept.setOnClickListener(FriendRequestsAdapter.this);
        imgRefuse.setOnClickListener(FriendRequestsAdapter.this);
        txtAccept.setOnClickListener(FriendRequestsAdapter.this);
        txtRefuse.setOnClickListener(FriendRequestsAdapter.this);
        txtFriendName.setOnClickListener(FriendRequestsAdapter.this);
        FirstLayer.setOnClickListener(FriendRequestsAdapter.this);
        // The photo starts hidden; SetAdapter passes it to ImageLoader together with LoadingBar.
        imgFriend.setVisibility(View.GONE);
    }

    private void SetAdapter(int position) {
        imgCollapse.setVisibility(View.VISIBLE);
        SecondLayer.setVisibility(View.GONE);
        txtFriendName.setText(lst.get(position).UserName);
        // The position is kept as the name label's tag so AcceptRquest and DeleteRequest can find
        // the request again from a clicked row.
        txtFriendName.setTag(position);
        // The image reference is carried as the view's tag, where the loader can read it from the
        // view and progress-bar pair.
        imgFriend.setTag(lst.get(position).UserImage);
        ImageLoader loadImage = new ImageLoader(context, DimenInPixel, DimenInPixel,false,0);
        loadImage.displayImage(new CustomClasses.PbAndImage(imgFriend,LoadingBar));

    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgCollapse || v.getId() == R.id.imgFriend  || v.getId() == R.id.imgAppliction ||v.getId() == R.id.txtFriendName) {
            // Here SecondLayer is a LinearLayout, reached by two parent hops from a view inside
            // FirstLayer.
            SecondLayer = (LinearLayout) (((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).findViewById(R.id.SecondLayer));
            imgCollapse = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapse);
            SecondLayer.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            imgCollapse.setVisibility(SecondLayer.getVisibility() != View.GONE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == R.id.FirstLayer) {
            // FirstLayer is itself the RelativeLayout, so one hop reaches the LinearLayout and
            // imgCollapse is found inside the tapped view.
            SecondLayer = (LinearLayout) ((((LinearLayout) (v.getParent())).findViewById(R.id.SecondLayer)));
            imgCollapse = (TextView) v.findViewById(R.id.imgCollapse);
            SecondLayer.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            imgCollapse.setVisibility(SecondLayer.getVisibility() != View.GONE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == R.id.imgAccept || v.getId() == R.id.txtAccept ) {
            // The connectivity flag defaults to true when nothing is stored.
            if(!Prefs.getPreferences(R.string.InternetIsConnected,true))
                Toast.makeText(context,context.getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
            else {
                AcceptRquest(v);
            }
        }else if(v.getId() ==  R.id.imgRefuse ||v.getId() == R.id.txtRefuse ){
            if(!Prefs.getPreferences(R.string.InternetIsConnected,true))
                Toast.makeText(context,context.getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
            else {
                // Refusing asks for confirmation first; accepting goes straight to the request.
                ConfirmDialog(context, "هل أنت متأكد من حذف طلب الصداقه؟", v);
            }
        }
    }
    /**
     * Shows a dialog with no title and the given message; Yes refuses the request tied to the view
     * that was tapped, and either button closes the dialog.
     */
    public void ConfirmDialog(Context context, String Msg, final View view) {
        final View row =view;
        final Dialog d = new Dialog(context);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.confirmation_dialog);
        d.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));
        TextView txtTitle = (TextView) d.findViewById(R.id.txtTitle);
        txtTitle.setText(Msg);

        View.OnClickListener myClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnYes) {
                    // row is the tapped refuse view, not the dialog button, so DeleteRequest can
                    // walk up from it to the list row.
                    DeleteRequest(row);
                }
                // Runs for both buttons, so No simply closes the dialog.
                d.dismiss();
            }
        };

        d.findViewById(R.id.btnYes).setOnClickListener(myClickListener);
        d.findViewById(R.id.btnNo).setOnClickListener(myClickListener);
        d.show();

    }
    public void AcceptRquest(View v){
        loadingDialog.openLoadingDialog();

        // Three parent hops from the accept view reach the container holding the name label, whose
        // tag is the list position set in SetAdapter.
        Object Tag = ((TextView)((LinearLayout)((LinearLayout)((RelativeLayout) v.getParent()).getParent()).getParent()).findViewById(R.id.txtFriendName)).getTag();
        CustomClasses.ClassFriendRequest cls = lst.get(Integer.parseInt(Tag.toString()));
        Class[] Classes = new Class[]{int.class, int.class, int.class, int.class, int.class};
        // The order must match Classes: request id, sender id, current user id (fallback "-1"),
        // accepted status, and notification id (fallback "0").
        Object[] Params = new Object[]{cls.FriendRequestID, cls.UserID, Integer.valueOf(Prefs.getPreferences(R.string.Key_UserID, "-1")), Values.REQUEST_STATUS_ACCEPTED, Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "0"))};
        // One hop further up is the row's TableLayout, which goes to AsyncTaskHandler. If the
        // layout nesting changes, these casts fail with a ClassCastException.
        TableLayout row = (TableLayout) (((LinearLayout)(((LinearLayout)((RelativeLayout) v.getParent()).getParent()).getParent())).getParent());
        // The service method is named by string, so its name and parameter list must be kept in
        // step with Classes by hand.
        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "AcceptRequest", Classes, context, row, loadingDialog, Keys.KEY_ACCEPT_REQUEST).execute(Params);

    }
    /**
     * Works like AcceptRquest but sends the rejected status, calls the RefuseRequest method and
     * uses KEY_REFUSE_REQUEST. It is reached only from the Yes button of ConfirmDialog.
     */
    public void DeleteRequest(View v){
        loadingDialog.openLoadingDialog();

        // The same three-hop walk as in AcceptRquest, starting from the refuse view kept by the
        // dialog.
        Object Tag = ((TextView)((LinearLayout)((LinearLayout)((RelativeLayout) v.getParent()).getParent()).getParent()).findViewById(R.id.txtFriendName)).getTag();
        CustomClasses.ClassFriendRequest cls = lst.get(Integer.parseInt(Tag.toString()));
        Class[] Classes = new Class[]{int.class, int.class, int.class, int.class, int.class};
        Object[] Params = new Object[]{cls.FriendRequestID, cls.UserID, Integer.valueOf(Prefs.getPreferences(R.string.Key_UserID, "-1")), Values.REQUEST_STATUS_REJECTED, Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "0"))};
        TableLayout row = (TableLayout) (((LinearLayout)(((LinearLayout)((RelativeLayout) v.getParent()).getParent()).getParent())).getParent());
        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "RefuseRequest", Classes, context, row , loadingDialog, Keys.KEY_REFUSE_REQUEST).execute(Params);

    }

}

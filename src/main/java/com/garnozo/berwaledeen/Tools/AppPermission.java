package com.garnozo.berwaledeen.Tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnozo.berwaledeen.R;

/**
 * What to do after the user refused a runtime permission: explain it and ask again, or, once the
 * permission was refused before, send the user to the app's settings page.
 */
public class AppPermission implements View.OnClickListener {
    Activity activity;
    SharedPrefs Prefs;
    Dialog ConfirmationDialog;
    String[] permissions;
    int requestCode;
    boolean isFirstDeny;

    public AppPermission(Activity activity) {
        this.activity = activity;
        Prefs = new SharedPrefs(activity);
    }

    public void navigateToAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Shows the confirmation dialog: firstDenyText while every pref key (boolean, default true) is
     * still true, neverAskText otherwise. Yes asks for the permissions again with requestCode in the
     * first case and opens the settings page in the second. The choice is made here, because the
     * callers set the keys to false right after this call.
     */
    public void handleRefusedPermission(int[] prefKeys, int firstDenyText, int neverAskText, String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        isFirstDeny = true;
        for (int key : prefKeys)
            if (!Prefs.getPreferences(key, true))
                isFirstDeny = false;

        ConfirmationDialog = new Dialog(activity);
        ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
        ConfirmationDialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.panel2_normal));
        ConfirmationDialog.show();
        TextView txtTitle = (TextView) ConfirmationDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(activity.getResources().getString(isFirstDeny ? firstDenyText : neverAskText));
        ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
        ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ConfirmationDialog.dismiss();
        if (v.getId() == R.id.btnYes) {
            if (isFirstDeny)
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            else
                navigateToAppSetting();
        }
    }
}

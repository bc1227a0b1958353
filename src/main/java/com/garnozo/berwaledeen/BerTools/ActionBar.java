/*
 * Replaces the activity's action bar with a custom actionbar layout that shows a title, an
 * optional action icon and, when asked for, a drawer toggle. The constructor builds everything at
 * once, so the activity must already have an action bar when it is called. Clicks on the drawer
 * icons open the Drawer. The action icon opens a popup menu whose items open the store page, share
 * the app link or start a support email.
 */
package com.garnozo.berwaledeen.BerTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garnozo.berwaledeen.Drawer.Drawer;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.Emails;
import com.garnozo.berwaledeen.Tools.IntentActions;
import com.garnozo.berwaledeen.Tools.UIHelper;

/**
 * Listens both for view clicks on the bar and for item clicks in the popup menu it creates.
 */
public class ActionBar implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private Activity activity;
    private String title;
    private String ActionIconText;
    /**
     * When false, no Drawer is created and the drawer icons get no click listener, so onClick's
     * drawer cases are never reached while drawer is null.
     */
    private boolean HasDrawer;
    private Drawer drawer;
    IntentActions intentActions = new IntentActions();
    Emails emails = new Emails();

    public ActionBar(Activity activity, String title, String ActionIconText, boolean HasDrawer) {
        this.activity = activity;
        this.title = title;
        this.ActionIconText = ActionIconText;
        this.HasDrawer = HasDrawer;
        SetupActionBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iconArrow:
                drawer.OpenDrawer();
                break;
            case R.id.iconLauncher:
                drawer.OpenDrawer();
                break;
            case R.id.iconAction:
                PopupMenu popup = new PopupMenu(activity, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.actionmenu, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
        }
    }

    private void SetupActionBar() {
        // Inflate your custom layout
        // Set up your ActionBar
        View mCustomView = LayoutInflater.from(activity).inflate(R.layout.actionbar, null);
        android.app.ActionBar mActionBar = activity.getActionBar();
        // Home and title are turned off so that the custom view alone fills the bar, and it is
        // sized to match the bar in both directions.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        android.app.ActionBar.LayoutParams lp = new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(mCustomView, lp);

        TextView iconAction = (TextView) mCustomView.findViewById(R.id.iconAction);
        // ActionIconText only decides whether the icon shows: an empty string hides the action
        // icon, and its value is never set as the icon's text.
        iconAction.setVisibility(ActionIconText.equals("") ? View.GONE : View.VISIBLE);
        iconAction.setOnClickListener(this);
        UIHelper.setTextIconFont(activity, iconAction);

        TextView textLauncher = (TextView) mCustomView.findViewById(R.id.textLauncher);
        UIHelper.setTextLabelFont(activity, textLauncher);
        textLauncher.setText(title);
        // The arrow icon gets the icon font whether or not a drawer is attached.
        UIHelper.setTextIconFont(activity, (TextView) mCustomView.findViewById(R.id.iconArrow));
        if (HasDrawer) {
            mCustomView.findViewById(R.id.iconArrow).setOnClickListener(this);
            mCustomView.findViewById(R.id.iconLauncher).setOnClickListener(this);
            // The Drawer is handed the arrow icon view along with the activity.
            drawer = new Drawer(activity, (TextView) mCustomView.findViewById(R.id.iconArrow));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_ber_waledeek:
                // The first two menu items both lead to the app's store page.
                goAppAtGooglePlay();
                break;
            case R.id.item_app_values:
                goAppAtGooglePlay();
                break;
            case R.id.item_share:
                intentActions.share(activity, activity.getResources().getString(R.string.Link));
                break;
            case R.id.item_send_email:
                // The subject holds the device's Android release and the app version from
                // resources, on two lines.
                String Subject = "رقم إصدار الهاتف " + android.os.Build.VERSION.RELEASE + System.getProperty("line.separator") +
                        "رقم إصدار التطبيق " + activity.getResources().getString(R.string.versionNumber);
                emails.sendEmail(activity, activity.getResources().getString(R.string.Company_Mail), "", "جارى إرسال البريد الإلكتروني...", Subject, "بر الوالدين");
                break;
        }
        // Returns true for every item, including ones that match no case, so each click counts as
        // handled.
        return true;
    }

    private void goAppAtGooglePlay() {
        String appPackageName = activity.getPackageName();
        // Tries the store app's market: URI first. If no activity can handle it, opens the same
        // package's page on the Play Store website instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}

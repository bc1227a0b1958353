/*
 * Forwards new-data broadcasts to the activity it was built with, which must implement
 * InterfaceUIUpdate, choosing between an item-level and a grand-level UpdateUI call.
 */
package com.garnozo.berwaledeen.BroadcastReceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnozo.berwaledeen.Tools.InterfaceUIUpdate;

public class UpdateUIReceiver extends BroadcastReceiver {

    Activity activity;

    public UpdateUIReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED")) {
            // A ClassCastException is thrown here if the activity does not implement
            // InterfaceUIUpdate.
            InterfaceUIUpdate mInterfaces = (InterfaceUIUpdate) this.activity;

            // A non-zero ItemID takes precedence; otherwise the grand fields are passed with
            // defaults 0, false and 0.
            if (intent.getIntExtra("ItemID", 0) != 0)
                mInterfaces.UpdateUI(intent.getIntExtra("ItemID", 0));
            else
                mInterfaces.UpdateUI(intent.getIntExtra("GrandID", 0), intent.getBooleanExtra("isDeleted", false), intent.getIntExtra("localID", 0));
        }
    }
}

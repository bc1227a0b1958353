package com.garnozo.berwaledeen.Tools;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands text to the apps that can share it.
 */
public class IntentActions {

    public void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "مشاركة التطبيق"));
    }
}

/*
 * Sets one of two typefaces from the assets' fonts folder on a TextView, an icon font or a label
 * font. Each font has an overload taking an Activity and a view id, which looks the view up and
 * casts it, and one taking a Context and the view itself. Every call loads the typeface from
 * assets again.
 */
package com.garnozo.berwaledeen.Tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public final class UIHelper {

    /**
     * TextID must name a TextView in the activity's current layout, because the lookup result is
     * cast and used directly.
     */
    public static void setTextIconFont(Activity currentActivity, int TextID) {

        TextView tv = (TextView) currentActivity.findViewById(TextID);

        Typeface tf = Typeface.createFromAsset(currentActivity.getAssets(), "fonts/FontAwesome.otf");

        tv.setTypeface(tf);
    }

    public static void setTextIconFont(Context context, TextView view) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf");

        view.setTypeface(tf);
    }

    public static void setTextLabelFont(Activity currentActivity, int TextID) {

        TextView tv = (TextView) currentActivity.findViewById(TextID);

        Typeface tf = Typeface.createFromAsset(currentActivity.getAssets(), "fonts/JannaLT-Regular.ttf");

        tv.setTypeface(tf);
    }

    public static void setTextLabelFont(Context context, TextView view) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/JannaLT-Regular.ttf");

        view.setTypeface(tf);
    }
}

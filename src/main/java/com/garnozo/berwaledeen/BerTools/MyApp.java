/*
 * Sets up app-wide state when the application starts: the REST base URL from resources and the
 * default font for Calligraphy.
 */
package com.garnozo.berwaledeen.BerTools;

import android.app.Application;

import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        // Set in Application.onCreate, before any activity starts, so RestAPI has the server URL
        // from its first request.
        RestAPI.BaseUrl = getString(R.string.server_url);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/RJannaLT-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}

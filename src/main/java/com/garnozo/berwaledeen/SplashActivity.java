/*
 * This launch screen records whether a network connection is active, then after one second opens
 * TasksActivity if a user ID is stored and LoginActivity otherwise, finishing itself either way.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.garnozo.berwaledeen.Tools.SharedPrefs;

public class SplashActivity extends Activity {
    //*********************************App Logic Variables*****************************************//
        private SharedPrefs Prefs;
    //*********************************App Logic Variables*****************************************//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        Prefs=new SharedPrefs(this);
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(this.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no network, which stores false.
                // SignInActivity reads this flag later.
                Prefs.savePreferences(R.string.InternetIsConnected, connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The "" default means no user is stored, which leads to the login screen.
                if(!Prefs.getPreferences(R.string.Key_UserID,"").equals("")&&Prefs.getPreferences(R.string.Key_UserID,"")!=null) {
                    startActivity(new Intent(SplashActivity.this, TasksActivity.class));
                    finish();
                }else{
                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                    finish();
                }
            }
        },1000);
    }
}

/*
 * Opens a Facebook session when the activity is created and copies the session user's id, name,
 * email and image into the fields SocialLoginActivity sends. It then starts the server sign-in,
 * and a session that does not open ends the activity cancelled.
 */
package com.garnozo.berwaledeen;

import android.os.Bundle;

import com.facebook.Session;
import com.garnozo.berwaledeen.BerTools.Values;

import java.util.Map;

/** Signs the user in with Facebook, then into the app's server (SocialLoginActivity). */
public class FacebookLoginActivity extends SocialLoginActivity {

    public FacebookLoginActivity() {
        super(Values.KEY_FACEBOOK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, Exception exception) {
                if (!session.isOpened()) {
                    // 0 shows no message, since a session that did not open is taken as the user's
                    // cancel.
                    cancelLogin(0);
                    return;
                }
                Map<String, String> user = session.getUser();
                loginId = user.get("id");
                Name = user.get("name");
                Email = user.get("email");
                Image = user.get("image");
                signInRequest();
            }
        });
    }
}

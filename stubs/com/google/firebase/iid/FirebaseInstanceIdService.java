// A plain stand-in of the Firebase SDK for running here: nothing refreshes the token, so onTokenRefresh runs only when called (a test, as FCM would).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; the app's service overrides it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

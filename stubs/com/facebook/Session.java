// Plain stand-in of the Facebook SDK 3 com.facebook.Session for running here: it signs in the one account named by the system properties facebook.account.id/.name/.email/.image.
package com.facebook;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class Session {
    private static Session activeSession;
    private final Map<String, String> user = new HashMap<>();
    private boolean opened;

    public interface StatusCallback {
        void call(Session session, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Signs the account in at once, without a login screen. An empty facebook.account.id refuses the sign-in. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        session.user.put("id", System.getProperty("facebook.account.id", "fb-1001"));
        session.user.put("name", System.getProperty("facebook.account.name", "مستخدم فيسبوك"));
        session.user.put("email", System.getProperty("facebook.account.email", "facebook.user@example.com"));
        session.user.put("image", System.getProperty("facebook.account.image", ""));
        session.opened = !session.user.get("id").isEmpty();
        activeSession = session;
        callback.call(session, session.opened ? null : new Exception("Facebook sign-in refused"));
        return session;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return !opened;
    }

    /** The signed-in account: "id", "name", "email" and "image" (empty once the session is closed). */
    public Map<String, String> getUser() {
        return user;
    }

    public void closeAndClearTokenInformation() {
        opened = false;
        user.clear();
    }
}

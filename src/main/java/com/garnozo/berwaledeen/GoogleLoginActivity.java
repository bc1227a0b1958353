package com.garnozo.berwaledeen;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.garnozo.berwaledeen.BerTools.Values;

/** Signs the user in with Google, then into the app's server (SocialLoginActivity). */
public class GoogleLoginActivity extends SocialLoginActivity {
    /** The signed-in client; LogOutClass clears its account and disconnects it. */
    public static GoogleApiClient mGoogleApiClient;

    public GoogleLoginActivity() {
        super(Values.KEY_GOOGLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient();
        mGoogleApiClient.connect();
        Plus.Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (person == null) {
            cancelLogin(0);
            return;
        }
        loginId = person.getId();
        Name = person.getDisplayName();
        Email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        Image = person.getImageUrl();
        signInRequest();
    }
}

/*
 * Lists the signed-in user's friends from the local database and filters them as the search field
 * changes. The views are looked up and the list is reloaded in onResume. Each text change passes
 * the typed text to the adapter's filter.
 */
package com.garnozo.berwaledeen.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garnozo.berwaledeen.Adapters.FriendsAdapter;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends Fragment implements TextWatcher {
    public FriendsAdapter friendsAdapter;
    DatabaseHandler DB;
    SharedPrefs Prefs;
    ListView lstView;
    LoadingDialog loadingDialog;
    ViewGroup rootView;

    public FriendsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_friends, container, false);
        DB = new DatabaseHandler(getActivity());
        Prefs = new SharedPrefs(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The views are looked up again on each resume; rootView is kept from onCreateView, so the
        // same views are found.
        lstView = (ListView) rootView.findViewById(R.id.lstView);
        EditText ET = (EditText) rootView.findViewById(R.id.ETSearch);
        rootView.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
        ET.setHintTextColor(getActivity().getResources().getColor(R.color.White));
        // Removing the listener before adding it keeps only one on the field, so repeated resumes
        // do not filter twice per keystroke.
        ET.removeTextChangedListener(this);
        ET.addTextChangedListener(this);

        getMyFriends();
    }

    public void getMyFriends() {
        // Falls back to -1 when no user ID is stored; a stored value that is not a number makes
        // parseInt throw.
        int UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
        List<User> UserList = new ArrayList<>();
        UserList.clear();
        User user;
        for (int userFriendID : DB.getUserFriendsOfAUser(UserID)) {
            user = DB.getUser(userFriendID);
            // Friend IDs without a local user record are skipped. List.contains, which uses
            // User.equals, keeps a user from being listed twice.
            if (user != null && !UserList.contains(user)) {
                UserList.add(user);
            }
        }
        friendsAdapter = new FriendsAdapter(getActivity(), R.layout.adapter_friends, UserList);
        lstView.setAdapter(friendsAdapter);
    }



    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog.isShowing())
            loadingDialog.closeLoadingDialog();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((FriendsAdapter) lstView.getAdapter()).getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}

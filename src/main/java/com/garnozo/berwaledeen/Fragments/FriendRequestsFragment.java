/*
 * Lists the signed-in user's pending friend requests from the local database and pairs each
 * request with the requesting user's stored record. onCreateView prepares the helpers and the list
 * view. onStart rebuilds the list on every start through getFriendRequest.
 */
package com.garnozo.berwaledeen.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnozo.berwaledeen.Adapters.FriendRequestsAdapter;
import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendRequest;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestsFragment extends Fragment {


    SharedPrefs Prefs;
    DatabaseHandler DB;
    LoadingDialog loadingDialog;
    public ListView lstView;


    public FriendRequestsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_friends, container, false);

        DB = new DatabaseHandler(getActivity());
        Prefs = new SharedPrefs(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        lstView = (ListView) rootView.findViewById(R.id.lstView);
        ((RelativeLayout) rootView.findViewById(R.id.layout_search)).setVisibility(View.GONE);
        EditText ET = (EditText) rootView.findViewById(R.id.ETSearch);
        ET.setHintTextColor(getActivity().getResources().getColor(R.color.White));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getFriendRequest();
    }

    public void getFriendRequest() {
        // A missing user ID falls back to "-1", so the query then runs for ID -1. A stored value
        // that is not a number makes parseInt throw.
        int UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
        List<CustomClasses.ClassFriendRequest> lst = new ArrayList<>();
        // Only this user's requests with status Values.REQUEST_STATUS_PENDY are returned.
        List<FriendRequest> FR = DB.getFriendRequest(UserID, Values.REQUEST_STATUS_PENDY);
        for (int i = 0; i < FR.size(); i++) {
            int userId = FR.get(i).getUserId();
            // The user ID stored on each request is looked up here; that record supplies the row's
            // display fields. A request whose user has no local record yet is left out.
            User user = DB.getUser(userId);
            if (user == null) continue;
            // Each row joins the request's ID and last update with the user's ID, name, image and
            // social media ID.
            lst.add(new CustomClasses.ClassFriendRequest(FR.get(i).getId(), user.getId(), user.getName(), user.getImage(),
                    user.getSocialMediaId(), FR.get(i).getLastupdate()));
        }
        // A fresh adapter replaces the old one, so each onStart shows the current set of pending
        // requests.
        lstView.setAdapter(new FriendRequestsAdapter(getActivity(), R.layout.adapter_friend_requests, lst));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog if it is still open when the fragment pauses.
        if (loadingDialog.isShowing())
            loadingDialog.closeLoadingDialog();
    }

}

/*
 * Lists the grand records stored in SQLite for the signed-in user, filters them as the search box
 * changes and opens a details or add screen on tap. Each onResume reloads the list from the
 * database and registers a receiver for the NEW_DATA_RECEIVED broadcast, which onStop unregisters.
 * The three-argument UpdateUI rebuilds the list, so new data can show without leaving the screen.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.OldMenAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BroadcastReceivers.UpdateUIReceiver;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.Tools.InterfaceUIUpdate;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OldMenActivity extends Activity implements InterfaceUIUpdate {
    DatabaseHandler DB;
    LoadingDialog loadingDialog;
    SharedPrefs Prefs;
    @InjectView(R.id.lstView) ListView lstView;
    @InjectView(R.id.ETSearch) EditText Search;
    @InjectView(R.id.btnAddOldMan) Button btnAddOldMan;
    /**
     * Replaced rather than refilled on each reload.
     */
    List<CustomClasses.OldMenClass> OldMenList = new ArrayList<CustomClasses.OldMenClass>();
    /**
     * Read from preferences in onCreate, where a missing entry gives -1.
     */
    public int UserID = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oldmen);
        // Action bar with a fixed title and an empty second text.
        new ActionBar(this, "\u0645\u062c\u0645\u0648\u0639\u0627\u062a \u0643\u0628\u0627\u0631 \u0627\u0644\u0633\u0646", "", true);
        ButterKnife.inject(this);
        Prefs = new SharedPrefs(this);
        loadingDialog = new LoadingDialog(OldMenActivity.this);
        DB = new DatabaseHandler(getApplicationContext());
        // The ID is stored as a string; a value that is not a number would make parseInt throw.
        UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
        Search.setHintTextColor(getResources().getColor(R.color.White));
    }
    /**
     * Non-null only between onResume and onStop, which keeps each registration paired with one
     * unregistration.
     */
    UpdateUIReceiver receiver=null;
    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        lstView.setAdapter(null);
        // Reloading on every resume picks up records added or changed in the add and details
        // screens.
        setOldMenList();
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomClasses.OldMenClass oldMan = (CustomClasses.OldMenClass) (parent.getAdapter()).getItem(position);
                Intent intent = new Intent(getApplicationContext(), OldManDetailsActivity.class);
                // The tapped record's GrandID tells OldManDetailsActivity which record to open.
                intent.putExtra("GrandID", oldMan.GrandID);
                startActivity(intent);
            }
        });

        // The adapter is looked up at each keystroke, so filtering applies to whichever adapter
        // setOldMenList installed last.
        Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ((OldMenAdapter)lstView.getAdapter()).getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        if (receiver == null) {
            receiver=new UpdateUIReceiver(this);
            registerReceiver(receiver,new IntentFilter("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
        }


    }


    public void AddOldMan(View v)
    {

        // GrandID 0 is passed here, whereas a list tap passes the chosen record's own ID.
        Intent intent = new Intent(getApplicationContext(), AddOldManActivity.class).putExtra("GrandID",0);
        startActivity(intent);
    }

    private void setOldMenList()
    {
        // Clearing first empties the list the previous adapter holds, before the field moves to
        // the fresh query result.
        OldMenList.clear();
        OldMenList = DB.getGrandsByUser(UserID);
        lstView.setAdapter(new OldMenAdapter(OldMenActivity.this, R.layout.adapter_oldmen, OldMenList));
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void UpdateUI(int itemID) {

    }

    @Override
    public void UpdateUI(int GrandID,boolean isDeleted, int localID) {
        setOldMenList();

    }
}

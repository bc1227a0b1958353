package com.garnozo.berwaledeen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.GrandsAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.BroadcastReceivers.UpdateUIReceiver;
import com.garnozo.berwaledeen.Controllers.MemberController;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.InterfaceUIUpdate;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the groups for one friend. Type 1 shows groups the friend can be added to (outer join);
 * any other Type shows groups the friend is already in (inner join), for removal.
 */
public class GrandActivity extends Activity implements AdapterView.OnItemClickListener, InterfacesBindTasks, InterfaceUIUpdate {

	//Database Handler
	DatabaseHandler DB;
	//MemberController
	MemberController memberController;
	//Alarm Service
	AlarmService alarmService ;
	//LoadingDialog
	LoadingDialog mloadingDialog;
	
	Activity activity;
	
	@InjectView(R.id.txtSearchIcon) TextView txtSearchIcon;
	@InjectView(R.id.ETSearch) EditText ETSearch;
	@InjectView(R.id.lstView) ListView lstView;
	
	/**
	 * Set from the extras: 1 means add mode and 0 means delete mode. Any other value does nothing
	 * on click unless the device is offline.
	 */
	int Type = 0;
	int FriendID = 0;
	int UserID = 0;
	SharedPrefs Prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmember);
		activity = this;
		mloadingDialog = new LoadingDialog(this);
		DB = new DatabaseHandler(this);
		Prefs = new SharedPrefs(this);
		DB = new DatabaseHandler(this);
		alarmService = new AlarmService(this);
		ButterKnife.inject(this);
		memberController = new MemberController(this);
		//Get The Member Type And Friend From The Intent Extras
		Bundle bundle = getIntent().getExtras();
		// Extras must be present here. Bundle.getInt returns 0 for a missing key, so a missing
		// "Type" opens delete mode.
		Type  = bundle.getInt("Type");
		FriendID = bundle.getInt("FriendID");
		// The "0" default applies only when the key is absent; a stored empty or non-numeric value
		// makes parseInt throw.
		UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "0"));
		
		//Sets The Title Of The Activity
		new ActionBar(this, Type == 1 ? "أضف صديق الى مجموعة" : "حذف صديق من مجموعة", "", true);

		//Set The Adapter Listener For Each Item
		lstView.setOnItemClickListener(this);
		
		ETSearch.setHint("ابحث عن مجموعة ... ");
		ETSearch.setHintTextColor(getResources().getColor(R.color.White));
		// The cast assumes the list always holds a GrandsAdapter. UpdateUI swaps in a fresh
		// adapter, and the typed search text is not reapplied to it.
		ETSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {                            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {                            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // When user changed the Text
            	((GrandsAdapter)lstView.getAdapter()).getFilter().filter(cs); 
            }
		});
		//Create The Adapter To Bind To The Lst Of Items
		lstView.setAdapter(new GrandsAdapter(this, R.layout.adapter_grands, 
				Type == 1 ? DB.Get_OuterJoint_Grands(UserID, FriendID) : DB.Get_InnerJoint_Grands(UserID, FriendID)));
	}

	//Listen For Server Event
	UpdateUIReceiver receiver = null;
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and released in onStop; a resume without a stop keeps the one
		// registered.
		if (receiver == null) {
			receiver = new UpdateUIReceiver(this);
			registerReceiver(receiver, new IntentFilter("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The null check stops a second unregisterReceiver call, which would throw for a receiver
		// that is no longer registered.
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
	    // inflates.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * The clicked row's txtGrandName tag holds the group id as a string; parseInt throws if it is
	 * missing or not numeric.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		
		//Adding The Friend To A Group
		if(getIntent().getExtras() != null && Type == 1)
		{
			//Show The Admin Dialog
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.admin_member);
			dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
			
			//Setup The btnAdmin And btnMember onClickListener
			View.OnClickListener Click = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					// If the connectivity preference has never been written, the default of true
					// means the online path is taken.
					if(Prefs.getPreferences(R.string.InternetIsConnected, true))
						memberController.addMemberRequest(Integer.parseInt(view.findViewById(R.id.txtGrandName).getTag().toString()), 
								FriendID, v.getId() != R.id.btnAdmin ? 0 : 1, 0, mloadingDialog);
					else
						memberController.addMemberOffline(false, Integer.parseInt(view.findViewById(R.id.txtGrandName).getTag().toString()), 
								FriendID, v.getId() != R.id.btnAdmin ? 0 : 1);
				}
			};
			
			//Set The Admin Button To onClick Event
			dialog.findViewById(R.id.btnAdmin).setOnClickListener(Click);
			//Set The Member Button To onClick Event
			dialog.findViewById(R.id.btnMember).setOnClickListener(Click);
			//Show The Dialog
			dialog.show();
		}
		else if(Prefs.getPreferences(R.string.InternetIsConnected, true) && getIntent().getExtras() != null && Type == 0)
		{
			//Show The Delete Confirmation Dialog
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.confirmation_dialog);
			dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
			//Set The Form Title
			((TextView)dialog.findViewById(R.id.txtTitle)).setText("عند مسح هذا العضو سيتم تخصيص مهامه إليك تلقائياً، هل تريد الحذف؟");
			View.OnClickListener Click = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					// Only btnYes sends the request; btnNo just closes the dialog.
					if(v.getId() == R.id.btnYes)
						memberController.deleteMemberRequest(Integer.parseInt(view.findViewById(R.id.txtGrandName).getTag().toString()), 
								FriendID, null, mloadingDialog);
				}
			};
			
			//Set The btnYes onClickListener
			dialog.findViewById(R.id.btnYes).setOnClickListener(Click);
			//Set The btnNo onClickListener
			dialog.findViewById(R.id.btnNo).setOnClickListener(Click);
			//Show The Dialog
			dialog.show();
		}
		else if(!Prefs.getPreferences(R.string.InternetIsConnected, true))
			Toast.makeText(activity, getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
	}

	/**
	 * Handles server replies. The loading dialog is closed first so it never stays open, whatever
	 * the outcome.
	 */
	@Override
	public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {
		try {
			if(loadingDialog != null) loadingDialog.closeLoadingDialog();
			
			// "Successful" is compared as the text "true". A missing key or a non-JSONObject item
			// throws, which the catch turns into the invalid-request toast.
			if(Item != null && ((JSONObject)Item).getString("Successful").equals("true") && requestKey == Keys.KEY_ADD_MEMBER)
			{
				//Add Member To Group
				JSONObject Value = ((JSONObject)Item).getJSONObject("Value");
				
				//Get The New GMM ID
				int GMM_ID = Value.getInt("MD");
				// Requests keyed 106 are handled as add-member replies; the activity closes after
				// the local record is saved.
				memberController.addMemberResponse(false, GMM_ID, Value.getInt("GD"), FriendID, Value.getInt("Ad"), Value.getString("JD"), Value.getInt("up"));
				
				finish();
			}
			else if(Item != null && ((JSONObject)Item).getString("Successful").equals("true") && requestKey == Keys.KEY_DELETE_MEMBER)
			{
				//Delete Grand Group Member
				JSONObject Value = ((JSONObject)Item).getJSONObject("Value");
				
				//Update The SQLite Database
				UpdateSQLite(Value);
				
				// Requests keyed 107 are handled as delete replies; local data is updated before
				// the toast and finish.
				Toast.makeText(this, "تم حذف العضو وبالتالى حولت مهامه إليك", Toast.LENGTH_LONG).show();
				
				finish();
			}
			else if(Item == null && !StaticValues.internetIsAvailable)
				Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			if(loadingDialog != null) loadingDialog.closeLoadingDialog();
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * The remaining callback shapes are not used by this screen and are ignored.
	 */
	@Override
	public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) { }

	@Override
	public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) { }

	@Override
	public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) { }

	@Override
	public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) { }

	@Override
	public void BindInterfaces() { }

	/**
	 * Update SQLite On Deleting A Member
	 * @param Value = JSON Object of the deleted member
	 * @throws JSONException
	 */
	private void UpdateSQLite(JSONObject Value) throws JSONException {
		//Get The Current Grand Member
		GrandGroupMember GGM = DB.getGrandGroupMember(Value.getInt("GD"), Value.getInt("UD"));

		//If Delete Operation Isn't Done At The Client First
		if(GGM != null){

			//Update The Task To The New User
			List<GrandTask> lst = DB.getGrandMemberTasks(Value.getInt("GD"), Value.getInt("UD"));
			// Runs only if the member still exists locally. Each of its tasks is reassigned to the
			// user in "CID", then its alarms are rebuilt.
			for(int i=0; i<lst.size();i++)
			{
				lst.get(i).setAssignedUserId(Value.getInt("CID"));
				// The task is saved before its alarms are read back and rescheduled.
				DB.updateGrandTask(lst.get(i));
				
				//Update Task Alarm
				List<AlarmValue> alarms = DB.getAlarmValueByTaskID(lst.get(i).getId());
				// Alarms are re-set from the task's stored dates, so any change to start or end
				// dates must be saved first.
				alarmService.setAlarms(lst.get(i).getTaskTypeId(), lst.get(i).getStartDate(), lst.get(i).getEndDate(), alarms);
			}
			
			//Delete The Grand Group Member
			DB.deleteGrandGroupMember(Value.getInt("GD"), Value.getInt("UD"));
			
			//Updating latest sync for group member
			DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE, Value.getInt("up")));
		}		
	}
	
	/**
	 * Single-id updates are ignored here.
	 */
	@Override
	public void UpdateUI(int itemID) { }

	/**
	 * Called when new server data arrives. The list is rebuilt from the database, dropping any
	 * active search filter.
	 */
	@Override
	public void UpdateUI(int GrandID, boolean isDeleted, int localId) {
		//Get The List Of The Processed Data And Set Them To The ListView
		lstView.setAdapter(new GrandsAdapter(this, R.layout.adapter_grands, Type == 1 ? 
				DB.Get_OuterJoint_Grands(UserID, FriendID) : DB.Get_InnerJoint_Grands(UserID, FriendID)));
	}
	
}

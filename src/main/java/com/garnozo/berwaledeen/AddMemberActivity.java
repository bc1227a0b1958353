/*
 * Lets the user either add a friend to a grand or pick another admin to hand ownership to before
 * leaving it. onCreate reads ShowActivity and GrandID from the intent extras and picks the mode.
 * It fills member_list from the local DatabaseHandler and shows it through MembersAdapter, whose
 * filter follows the search box. Item taps go to MemberController or GrandController. Replies
 * handled by BindInterfaces(Object, LoadingDialog, int) are told apart by requestKey and update
 * the local database.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.MembersAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.Controllers.GrandController;
import com.garnozo.berwaledeen.Controllers.MemberController;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**********************************************************************
 * Add Member Activity
 * Fill Friends list if User adds a member to a Grand
 * Or fill Group admins if user assigns the Grand ownership
 **********************************************************************/
public class AddMemberActivity extends Activity implements InterfacesBindTasks {

	/**
	 * Both fields are null until ButterKnife.inject runs in onCreate.
	 */
	@InjectView(R.id.ETSearch)	EditText ETSearch;
	@InjectView(R.id.lstView) ListView lstView;

	LoadingDialog		mloadingDialog;
	/**
	 * GrandID and ShowActivity come from the intent extras; UserID is the signed-in user read from
	 * preferences.
	 */
	int GrandID, ShowActivity, UserID;
	/**
	 * Backs the list adapter; each Fill method clears it before refilling.
	 */
	public List<User> member_list = new ArrayList<User>();
	SharedPrefs Prefs;
	DatabaseHandler DB;
	Activity activity;
	GrandController grandController;
	MemberController memberController;
	/**
	 * MemberUserID keeps the last tapped friend so the dialog listener and the add-member reply
	 * use the same ID; MemberIsAdmin is 1 for the admin choice, 0 otherwise.
	 */
	int MemberUserID,MemberIsAdmin;
	MembersAdapter membersAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmember);
		// The extras must carry ShowActivity and GrandID; Name is only read in add-member mode,
		// for the title.
		Bundle bundle = getIntent().getExtras();
		ShowActivity = bundle.getInt("ShowActivity");
		GrandID = bundle.getInt("GrandID");

		// 106: opened to add a member, otherwise to assign ownership
		if (ShowActivity == Keys.KEY_ADD_MEMBER) 
			new ActionBar(this, "إضافة عضو لمجموعة " + bundle.getString("Name"), "", true);
		else 
			new ActionBar(this, "اسناد ملكية المجموعة", "", true);

		// Must run before ETSearch is used below and before either Fill method touches lstView.
		ButterKnife.inject(this);
		activity = this;
		mloadingDialog = new LoadingDialog(this);
		DB = new DatabaseHandler(this);
		Prefs = new SharedPrefs(this);
		DB = new DatabaseHandler(this);
		ETSearch.setHintTextColor(getResources().getColor(R.color.White));
		// A stored "42" gives 42; a missing key falls back to "-1", which gives -1.
		UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
		grandController = new GrandController(this);
		memberController = new MemberController(this);

		// Any value other than KEY_ADD_MEMBER takes the ownership branch.
		if (ShowActivity == Keys.KEY_ADD_MEMBER){
			ETSearch.setHint("ابحث عن صديق...");
			FillMyFriend();
		} else {
			ETSearch.setHint("ابحث عن مدير للمجموعة...");
			FillGroupMembers();
		}

		ETSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Both modes install a MembersAdapter, so the cast holds; each keystroke refilters
			// with the whole current text.
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				((MembersAdapter)lstView.getAdapter()).getFilter().filter(cs);
			}
		});
	}
	
	/**********************************************************************
	 * fill my friend
	 * displays all friends of User
	 **********************************************************************/
	private void FillMyFriend() {
		member_list.clear();
		 // Friend IDs with no user row are skipped; contains uses User.equals to drop repeats.
		 for (int userFriendID :DB.getUserFriendsOfAUser(UserID)){
			 User user = DB.getUser(userFriendID);
			 if(user != null)
				 if(!member_list.contains(user))
					 member_list.add(user);
		 }
		 
		 
		lstView.setAdapter(new MembersAdapter(AddMemberActivity.this, R.layout.adapter_friends,member_list));
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int Position, long id) {
				// Kept in a field because the dialog listener and the later reply both read it.
				MemberUserID = ((User) parent.getItemAtPosition(Position)).getId();
				// Only users not yet in the grand get the role dialog; otherwise a toast says the
				// member already exists.
				if(DB.getGrandGroupMember(GrandID, MemberUserID) == null){
					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.admin_member);
					dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
					// One listener serves both buttons; the clicked button's id sets the admin
					// flag.
					View.OnClickListener Click = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// A missing InternetIsConnected preference counts as connected. When
							// connected, a server request is sent; when not, the member is stored
							// locally through addMemberOffline.
							if(Prefs.getPreferences(R.string.InternetIsConnected, true) && getIntent().getExtras() != null) {
								MemberIsAdmin = (v.getId() == R.id.btnAdmin ? 1 :0);
								memberController.addMemberRequest(GrandID, MemberUserID, MemberIsAdmin, 0, mloadingDialog);
							} else if(!Prefs.getPreferences(R.string.InternetIsConnected, true)){
								MemberIsAdmin =(v.getId() == R.id.btnAdmin ? 1 : 0);
								memberController.addMemberOffline(true, GrandID, MemberUserID, MemberIsAdmin);
								
							}
						}
					};
					dialog.findViewById(R.id.btnAdmin).setOnClickListener(Click);
					dialog.findViewById(R.id.btnMember).setOnClickListener(Click);
					dialog.show();
				}else{
					Toast.makeText(AddMemberActivity.this, "هذا العضو موجود بالفعل", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**********************************************************************
	 * fill group members
	 * displays the admins of a group, except the User
	 **********************************************************************/
	private void FillGroupMembers() {
		member_list.clear();
		// Only admins other than the current user are listed, as candidates to take ownership.
		for (CustomClasses.ClassGrandGroupMember ValueGGM : DB.getGrandGroupMemberByGrandID(GrandID)){
			if(ValueGGM.IsAdmin == 1){
				if(ValueGGM.UserID != UserID)
					member_list.add(DB.getUser(ValueGGM.UserID));
			}
		}
		
		lstView.setAdapter(new MembersAdapter(AddMemberActivity.this, R.layout.adapter_friends,member_list));
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> parent, View view, int Position, long id) {
				// Asks to leave the grand, passing the chosen user's ID and a confirmation text
				// that names them.
				grandController.LeaveGrandRequest(mloadingDialog, GrandID, ((User) parent.getItemAtPosition(Position)).getId(), "هل تود فعلا الخروج من المجموعة واسناد ملكية لـ " + ((User) parent.getItemAtPosition(Position)).getName());
			}
		});
	}
	
	/**
	 * The other callback overloads do nothing here; only the three-argument form is used.
	 */
	@Override public void BindInterfaces() {}
	@Override public void BindInterfaces(Object Item, TextView TXT,	LoadingDialog LD, int requestKey) {}
	@Override public void BindInterfaces(Object Item,View HeaderView,LoadingDialog LD, int requestKey) {}
	@Override public void BindInterfaces(Object Item,ListView LST,LoadingDialog LD, int requestKey) {}
	@Override public void BindInterfaces(int ResultNum,LoadingDialog LD) {}

	@Override public void BindInterfaces(Object Item, LoadingDialog LD, int requestKey) {
		try {
			// 115: leave grand response, 106: add member response
			if (Item != null && (((JSONObject) Item).getString("Successful").equals("true")) && requestKey == Keys.KEY_LEAVE_GROUP) {
				
				// Alarms for the user's tasks are cancelled first, because AlarmService needs each
				// task's type and dates, and those task rows are deleted just after.
				List<Integer> TaskIDsList = DB.getGrandTasksIDs(GrandID, UserID);
				for (int ValueListTaskID :TaskIDsList){
					GrandTask grandTask = DB.getGrandTask(ValueListTaskID);
					List<AlarmValue> AlarmValueList = DB.getAlarmValueByTaskID(ValueListTaskID);
					new AlarmService(this).removeAlarms(grandTask.getTaskTypeId(), grandTask.getStartDate(), grandTask.getEndDate(), AlarmValueList);
					DB.deleteAlarmValueByTaskID(grandTask.getId());
				}

				// Members, then tasks, then the grand row are removed locally.
				DB.deleteGrandGroupMemberByGrand(GrandID);
				DB.deleteGrandTaskByGrand(GrandID);
				DB.deleteGrand(GrandID);

				// A value of 0 leaves the last-update stamps alone; for example 57 sets all four
				// tables' stamps to 57.
				int up = ((JSONObject) Item).getInt("Value");
				if(up != 0){
					DB.updateServerLastupdate(new ServerLastupdate(Values.ALARMVALUES_TABLE, up));
					DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDTASKS_TABLE, up));
					DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDS_TABLE, up));
					DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE, up));
				}
				LD.closeLoadingDialog();
				// Tells the calling activity that the grand was left.
				setResult(Activity.RESULT_OK);
				finish();
			} else if (Item != null && (((JSONObject) Item).getString("Successful").equals("true")) && requestKey == Keys.KEY_ADD_MEMBER) {
				// Value carries MD, Ad, JD and up. MemberIsAdmin takes the server's Ad, which may
				// differ from the button chosen.
				JSONObject Value = ((JSONObject) Item).getJSONObject("Value");
				MemberIsAdmin = Value.getInt("Ad");
				LD.closeLoadingDialog();
				memberController.addMemberResponse(true, Value.getInt("MD"), GrandID, MemberUserID, Value.getInt("Ad"), Value.getString("JD"), Value.getInt("up"));
			} else if (Item == null && !StaticValues.internetIsAvailable){
				Toast.makeText(AddMemberActivity.this,getResources().getString(R.string.invalid_internet_availabel),Toast.LENGTH_LONG).show();
				LD.closeLoadingDialog();
			} else {
				Toast.makeText(AddMemberActivity.this,getResources().getString(R.string.invalid_request),Toast.LENGTH_LONG).show();
				LD.closeLoadingDialog();
			}
		} catch (Exception e) {
			Toast.makeText(AddMemberActivity.this,getResources().getString(R.string.invalid_request),Toast.LENGTH_LONG).show();
			LD.closeLoadingDialog();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {finish();super.onBackPressed();}
	/**
	 * The home (up) button closes the screen; other items go to the default handling.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {finish();return true;}default:return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Same Calligraphy font wrapping as the other activities.
	 */
	@Override protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}

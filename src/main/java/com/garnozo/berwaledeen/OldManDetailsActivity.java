/*
 * Shows one elderly person's care group as a screen with five tabs: details, members, tasks,
 * completed tasks and settings. Group actions go to a web service, with local SQLite updates as
 * the fallback. onCreate binds the views, builds the database, preference and controller helpers,
 * reads GrandID from the intent and loads the group into OldMen through FillGroupData. ChangeTab
 * then picks the visible panel and fills it from the DatabaseHandler through CustomAdapter. Child
 * activities report back in onActivityResult, asynchronous requests report back in the
 * BindInterfaces overloads keyed by request code, and a broadcast receiver drives UpdateUI.
 * OldMen, GrandID, UserID and tabPosition are the state that most methods share.
 */
package com.garnozo.berwaledeen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.CustomAdapter;
import com.garnozo.berwaledeen.Adapters.SpinnerAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.CustomClasses.ClassGrandGroupMember;
import com.garnozo.berwaledeen.BerTools.CustomClasses.ClassGrandTask;
import com.garnozo.berwaledeen.BerTools.CustomClasses.OldMenClass;
import com.garnozo.berwaledeen.BerTools.CustomClasses.SpinnerItem;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.BroadcastReceivers.UpdateUIReceiver;
import com.garnozo.berwaledeen.Controllers.GrandController;
import com.garnozo.berwaledeen.Controllers.GrandTaskController;
import com.garnozo.berwaledeen.Controllers.MemberController;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.InterfaceUIUpdate;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.UIHelper;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OldManDetailsActivity extends Activity implements InterfacesBindTasks, AdapterView.OnItemSelectedListener, InterfaceUIUpdate{

	/**
	 * Set by Click from GrandController for both the leave and the delete flows. BindInterfaces
	 * dismisses it after a successful leave or delete reply, so it must be set before such a reply
	 * arrives.
	 */
	Dialog ConfirmationDialog;//نافذة تأكيد الخروج من المجموعة
	GrandController grandController;//كنترولر المجموعات
	GrandTaskController taskController;//كنترولر المهام
	MemberController memberController;//كنترولر الأعضاء
	AlarmService alarmService;
	Dates dates = new Dates();
	/**
	 * Holds the last tone chosen in the picker. It outlives onActivityResult because the
	 * alarm-tone reply in BindInterfaces reads it to choose between the silent label and the
	 * picked tone.
	 */
	Uri alarmUri;
	public LoadingDialog mloadingDialog;
	/**
	 * Holds one of the Values.TAB_* constants. ChangeTab sets it, onSaveInstanceState saves it,
	 * and UpdateUI and the permission result use it to refresh the open tab.
	 */
	int tabPosition;
	int UserID;//مُعرف المستخدم
	int GrandID;//مُعرف المجموعة
	/**
	 * Filter for the completed-tasks tab, taken from the spinner position. Position 1 loads only
	 * this user's done tasks; any other value loads every done task of the group.
	 */
	int MyAheives = 0;
	/**
	 * Static, so one value is shared by all instances of the activity. FillGroupData copies the
	 * loaded group's localID here, and UpdateUI compares incoming broadcasts against it.
	 */
	static int localId;
	@InjectView(R.id.tabDetails)FrameLayout tabDetails;
	@InjectView(R.id.tabDetailsLayout)RelativeLayout tabDetailsLayout;
	@InjectView(R.id.tabDetailsIcon)TextView tabDetailsIcon;
	@InjectView(R.id.tabDetailsText)TextView tabDetailsText;
	@InjectView(R.id.tabMembers)FrameLayout tabMembers;
	@InjectView(R.id.tabMembersLayout)RelativeLayout tabMembersLayout;
	@InjectView(R.id.tabMembersIcon)TextView tabMembersIcon;
	@InjectView(R.id.tabMembersText)TextView tabMembersText;
	@InjectView(R.id.tabTasks)FrameLayout tabTasks;
	@InjectView(R.id.tabTasksLayout)RelativeLayout tabTasksLayout;
	@InjectView(R.id.tabTasksIcon)TextView tabTasksIcon;
	@InjectView(R.id.tabTasksText)TextView tabTasksText;
	@InjectView(R.id.tabAchieves)FrameLayout tabAchieves;
	@InjectView(R.id.tabAchievesLayout)RelativeLayout tabAchievesLayout;
	@InjectView(R.id.tabAchievesIcon)TextView tabAchievesIcon;
	@InjectView(R.id.tabAchievesText)TextView tabAchievesText;
	@InjectView(R.id.tabSettings)FrameLayout tabSettings;
	@InjectView(R.id.tabSettingsLayout)RelativeLayout tabSettingsLayout;
	@InjectView(R.id.tabSettingsIcon)TextView tabSettingsIcon;
	@InjectView(R.id.tabSettingsText)TextView tabSettingsText;
	@InjectView(R.id.txtGrandName)TextView txtGrandName;
	@InjectView(R.id.txtAdminType)TextView txtAdminType;
	@InjectView(R.id.txtMemberCount)TextView txtMemberCount;
	@InjectView(R.id.txtTasksClosedCount)TextView txtTasksClosedCount;
	@InjectView(R.id.txtTasksOpenedCount)TextView txtTasksOpenedCount;
	@InjectView(R.id.Details)RelativeLayout Details;
	@InjectView(R.id.Members)RelativeLayout Members;
	@InjectView(R.id.Tasks)RelativeLayout Tasks;
	@InjectView(R.id.Achieves)RelativeLayout Achieves;
	@InjectView(R.id.Settings)RelativeLayout Settings;
	//txtAlarmTone
	@InjectView(R.id.txtAlarmTone)TextView txtAlarmTone;
	@InjectView(R.id.txtEdit)TextView txtEdit;
	@InjectView(R.id.txtOldName)TextView txtOldName;
	@InjectView(R.id.txtRelativeRelation)TextView txtRelativeRelation;
	@InjectView(R.id.txtBirthDateGorgen)TextView txtBirthDateGorgen;
	@InjectView(R.id.txtBirthDateHijri)TextView txtBirthDateHijri;
	@InjectView(R.id.ETSearchMember)EditText ETSearchMember;
	@InjectView(R.id.MembersRoot)LinearLayout MembersRoot;
	@InjectView(R.id.txtNoMembers)TextView txtNoMembers;
	@InjectView(R.id.ETSearchTask)EditText ETSearchTask;
	@InjectView(R.id.TasksRoot)LinearLayout TasksRoot;
	@InjectView(R.id.AchievesRoot)LinearLayout AchievesRoot;
	@InjectView(R.id.SPAchieves)Spinner SPAchieves;
	@InjectView(R.id.imgMode)TextView imgMode;
	@InjectView(R.id.Line5) View Line5;
	@InjectView(R.id.btnDeleteGroup) Button btnDeleteGroup;
	/**
	 * Holds the member rows loaded last. The member search watcher reads this field on each
	 * keystroke, so it always filters the most recent load.
	 */
	public List<ClassGrandGroupMember> MembersList = new ArrayList<>();
	/**
	 * Holds flat task rows, not yet grouped. AdjustTasks groups them by service each time they are
	 * drawn.
	 */
	public List<ClassGrandTask> TasksList = new ArrayList<>();
	public List<GrandTask> AchievesList = new ArrayList<>();
	DatabaseHandler DB;
	SharedPrefs Prefs;
	OldMenClass OldMen;
	Bundle bundle;
	Bundle extras;
	CustomAdapter Adapter;
	/**
	 * Non-null exactly while a receiver is registered. onStop and UpdateUI both null it right
	 * after unregistering.
	 */
	UpdateUIReceiver receiver = null;//Receiver

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first so that ButterKnife.inject can find the layout's views.
		// Every later step uses the injected fields.
		setContentView(R.layout.activity_oldmandetails);
		ButterKnife.inject(this);
		mloadingDialog = new LoadingDialog(this);
		DB = new DatabaseHandler(this);
		Prefs = new SharedPrefs(this);
		grandController=new GrandController(this);
		taskController = new GrandTaskController(this);
		memberController = new MemberController(this);
		alarmService = new AlarmService(this);
		// The user id is stored as a string, with "-1" as the fallback when none is saved. A
		// non-numeric stored value would throw NumberFormatException here.
		UserID = Integer.parseInt(new SharedPrefs(this).getPreferences(R.string.Key_UserID, "-1"));

		// Item 0 is all completed tasks and item 1 is only the user's own. The selected position
		// becomes MyAheives in onItemSelected.
		List<SpinnerItem> lst = new ArrayList<>();
		lst.add(new SpinnerItem(0, "كل المهام المنجزة"));
		lst.add(new SpinnerItem(1, "مهامى المنجزة"));
		SPAchieves.setAdapter(new SpinnerAdapter(this, R.layout.spinner_item, lst));
		SPAchieves.setOnItemSelectedListener(this);
		SPAchieves.setSelection(0);
		ETSearchMember.setHintTextColor(getResources().getColor(R.color.White));
		ETSearchTask.setHintTextColor(getResources().getColor(R.color.White));

		extras = getIntent().getExtras();
		if (extras != null) {

			// getInt returns 0 when the intent carries no GrandID extra.
			GrandID = extras.getInt("GrandID");
			// Uses a generic title when the local database has no group with this id, and a title
			// with the group's name otherwise.
			new ActionBar(this, (DB.getGrand(GrandID) == null ? "بيانات مجموعة لكبير سن" : " مجموعة  " + DB.getGrand(GrandID).getName()), "", true);

			// The adapter must exist before ChangeTab runs, because every tab fill draws its rows
			// through it.
			Adapter = new CustomAdapter(this,GrandID);
			// FillGroupData must run before any tab is chosen, because the tab fills read OldMen,
			// which it loads.
			FillGroupData();
			// After the activity is recreated, the saved tab is restored. A missing key yields 0,
			// and setSelectedTab does nothing for a value that matches no tab constant.
			if(savedInstanceState!= null){
				setSelectedTab(savedInstanceState.getInt("tabPosition"));
			}else{
				ChangeTab(tabDetails);
			}
		}

		// Runtime permission requests exist only from API 23 (Android 6.0). The answer arrives in
		// onRequestPermissionsResult under the same request key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		//For update Ui
		// Registered on resume and unregistered on stop; a resume without a stop (the permission
		// dialog) keeps the one registered.
		if (receiver == null) {
			receiver = new UpdateUIReceiver(this);
			registerReceiver(receiver, new IntentFilter("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
		}
	}

	@Override
	protected void onStop() {
		// Nulling the field after unregistering lets onResume register a fresh receiver next time,
		// and stops a second unregister from running.
		super.onStop();
		//For update Ui
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so a rotation reopens the same tab.
		outState.putInt("tabPosition", tabPosition);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == Keys.PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
			// Only the first result is checked because exactly one permission was requested. On a
			// grant, the member panel is redrawn only if it is the open tab.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (tabPosition == Values.TAB_MEMBERS) {
					Adapter.FillMembers(MembersRoot, MembersList, "");
				}
			} else {
				// The denial toast shows only while IsFirstToWriteMemory is still true; the flag
				// defaults to true when unset.
				if (Prefs.getPreferences(R.string.IsFirstToWriteMemory, true)) {
					Toast.makeText(this, getResources().getString(R.string.membersProfiles_first_deny), Toast.LENGTH_LONG).show();
				}
			}
			// The flag is cleared after any answer, grant or denial, so the denial toast appears
			// at most once per install of the preference.
			Prefs.savePreferences(R.string.IsFirstToWriteMemory, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edit, add-member, assign-admin, add-task and tone-picker results are handled only
		// when resultCode is RESULT_OK. A cancelled child activity changes nothing.
		if (requestCode == Keys.KEY_EDIT_GRAND && resultCode == Activity.RESULT_OK) {
			OldMen.Name = data.getStringExtra("Name");
			OldMen.RelativeRelation = data.getStringExtra("RelativeRelation");
			// The edit screen returns the birth date with dashes. Replacing them gives the slash
			// form that FillOldManData and Click split on; for example, "1950-3-12" becomes
			// "1950/3/12".
			OldMen.BirthDate = data.getStringExtra("BirthDate").replace("-", "/");
			OldMen.localID = data.getIntExtra("LocalID", 0);
			new ActionBar(this, (OldMen == null ? "بيانات مجموعة لكبير سن" : "مجموعة " + OldMen.Name), "", true);
			// FillOldManData redraws the details panel from the values just returned.
			// FillGroupData then reloads OldMen from the database and redraws the header.
			FillOldManData();
			FillGroupData();
		} else if (requestCode == Keys.KEY_ADD_MEMBER && resultCode == Activity.RESULT_OK) {
			FillGroupData();
			FillMembers();
		} else if (requestCode == Keys.KEY_ASSIGN_ADMIN && resultCode == Activity.RESULT_OK) {
			// Assigning a new admin is the step before leaving the group, so the screen closes
			// once that succeeds.
			finish();
		} else if (requestCode == Keys.KEY_ADD_TASK && resultCode == Activity.RESULT_OK) {
			FillGroupData();
			FillTasks();
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			alarmUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// When the connection flag is set (it defaults to true), the tone goes to the server.
			// AsyncTaskHandler is given the RestAPI class name, the UpdateGrandAlarmTone method
			// name and the parameter types int, int and String. The reply comes back to
			// BindInterfaces under KEY_UPDATE_GRANDGROUP_ALARM_TONE, with no loading dialog. A
			// null pick is sent as an empty string.
			if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
				Class[] Classes = {int.class, int.class, String.class};
				Object[] Params = new Object[3];
				Params[0] = OldMen.GrandID;
				Params[1] = UserID;
				Params[2] = (alarmUri == null ? "" : alarmUri + "");
				new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "UpdateGrandAlarmTone", Classes, this, null, Keys.KEY_UPDATE_GRANDGROUP_ALARM_TONE).execute(Params);
			} else {
				// When offline, the change is applied only locally. The label is updated, the tone
				// is stored on the member row, and the row's localID is set to the negative of its
				// id; for example, id 42 gives localID -42.
				Ringtone ringtoneAlarm = alarmUri == null ? null : RingtoneManager.getRingtone(getApplicationContext(), alarmUri);
				txtAlarmTone.setText(ringtoneAlarm != null ? ringtoneAlarm.getTitle(this) : "صامت");
				GrandGroupMember grandGroupMember = DB.getGrandGroupMember(OldMen.GrandID, UserID);
				grandGroupMember.setLocalID(grandGroupMember.getId() * (-1));
				grandGroupMember.setAlarmTone(alarmUri == null ? "" : alarmUri + "");
				DB.updateGrandGroupMember(grandGroupMember);

			}
		}

	}

	/**
	 * Shows the title of the system default notification sound, or the silent label when no
	 * ringtone resolves. Only the label changes; the stored tone is left as it is.
	 */
	private void setDefaultAlarmTone() {
		Ringtone ringtoneAlarm = RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		txtAlarmTone.setText(ringtoneAlarm != null ? ringtoneAlarm.getTitle(this) : "صامت");
	}

	/**
	 * A Lastupdate of 0 leaves the row's stored last-update value unchanged; any other value
	 * replaces it.
	 */
	private void updateSQLiteAlarmTone(String alarmTone, int Lastupdate) {
		GrandGroupMember grandGroupMember = DB.getGrandGroupMember(OldMen.GrandID, UserID);
		grandGroupMember.setAlarmTone(alarmTone);
		if (Lastupdate != 0) {
			grandGroupMember.setLastUpdate(Lastupdate);
		}
		DB.updateGrandGroupMember(grandGroupMember);
	}

	/**
	 * Each tab answers to four ids (container, inner layout, icon and text), so a click on any
	 * part of a tab selects it. An id that matches none of them changes nothing. Each branch
	 * colors its own pair as selected and the other eight as not selected, shows its panel and
	 * hides the other four. It then records tabPosition and loads that panel's data, so choosing
	 * the open tab again reloads it.
	 */
	public void ChangeTab(View v) {//كود تغيير التاب

		//عرض تفاصيل المجموعة
		if (v.getId() == R.id.tabDetails || v.getId() == R.id.tabDetailsLayout || v.getId() == R.id.tabDetailsIcon || v.getId() == R.id.tabDetailsText) {
			MakeSelected(new TextView[]{tabDetailsIcon, tabDetailsText});
			MakeNotSelected(new TextView[]{tabMembersIcon, tabMembersText, tabTasksIcon, tabTasksText, tabAchievesIcon, tabAchievesText, tabSettingsIcon, tabSettingsText});
			MakeVisible(new RelativeLayout[]{Details});
			MakeHidden(new RelativeLayout[]{Members, Tasks, Achieves, Settings});
			tabPosition = Values.TAB_DETAILS;
			FillOldManData();//يعرض البيانات المتعلقة بكبير السن

			//عرض اعضاء هذه المجموعة
		} else if (v.getId() == R.id.tabMembers || v.getId() == R.id.tabMembersLayout || v.getId() == R.id.tabMembersIcon || v.getId() == R.id.tabMembersText) {
			MakeSelected(new TextView[]{tabMembersIcon, tabMembersText});
			MakeNotSelected(new TextView[]{tabDetailsIcon, tabDetailsText, tabTasksIcon, tabTasksText, tabAchievesIcon, tabAchievesText, tabSettingsIcon, tabSettingsText});
			MakeVisible(new RelativeLayout[]{Members});
			MakeHidden(new RelativeLayout[]{Details, Tasks, Achieves, Settings});
			tabPosition = Values.TAB_MEMBERS;
			FillMembers();

			//عرض المهام الخاصة بهذه المجموعة
		} else if (v.getId() == R.id.tabTasks || v.getId() == R.id.tabTasksLayout || v.getId() == R.id.tabTasksIcon || v.getId() == R.id.tabTasksText) {
			MakeSelected(new TextView[]{tabTasksIcon, tabTasksText});
			MakeNotSelected(new TextView[]{tabDetailsIcon, tabDetailsText, tabMembersIcon, tabMembersText, tabAchievesIcon, tabAchievesText, tabSettingsIcon, tabSettingsText});
			MakeVisible(new RelativeLayout[]{Tasks});
			MakeHidden(new RelativeLayout[]{Details, Members, Achieves, Settings});
			tabPosition = Values.TAB_TASKS;
			FillTasks();
			//عرض المهام المنجزه
		} else if (v.getId() == R.id.tabAchieves || v.getId() == R.id.tabAchievesLayout || v.getId() == R.id.tabAchievesIcon || v.getId() == R.id.tabAchievesText) {
			MakeSelected(new TextView[]{tabAchievesIcon, tabAchievesText});
			MakeNotSelected(new TextView[]{tabDetailsIcon, tabDetailsText, tabMembersIcon, tabMembersText, tabTasksIcon, tabTasksText, tabSettingsIcon, tabSettingsText});
			MakeVisible(new RelativeLayout[]{Achieves});
			MakeHidden(new RelativeLayout[]{Details, Members, Tasks, Settings});
			tabPosition = Values.TAB_ACHIEVES;
			FillAchieves();
			//عرض الاعدادات الخاصة بهذه المجموعة
		} else if (v.getId() == R.id.tabSettings || v.getId() == R.id.tabSettingsLayout || v.getId() == R.id.tabSettingsIcon || v.getId() == R.id.tabSettingsText) {
			MakeSelected(new TextView[]{tabSettingsIcon, tabSettingsText});
			MakeNotSelected(new TextView[]{tabDetailsIcon, tabDetailsText, tabMembersIcon, tabMembersText, tabTasksIcon, tabTasksText, tabAchievesIcon, tabAchievesText});
			MakeVisible(new RelativeLayout[]{Settings});
			MakeHidden(new RelativeLayout[]{Details, Members, Tasks, Achieves});
			tabPosition = Values.TAB_SETTING;
			setAlarmTone();
		}

	}

	/**
	 * Maps a saved Values.TAB_* value back to a tab view and reuses ChangeTab. An unknown value
	 * selects nothing and leaves every panel as it was.
	 */
	private void setSelectedTab(int tabPosition) {
		switch (tabPosition) {
			case Values.TAB_DETAILS:
				ChangeTab(tabDetails);
				break;
			case Values.TAB_MEMBERS:
				ChangeTab(tabMembers);
				break;
			case Values.TAB_TASKS:
				ChangeTab(tabTasks);
				break;
			case Values.TAB_ACHIEVES:
				ChangeTab(tabAchieves);
				break;
			case Values.TAB_SETTING:
				ChangeTab(tabSettings);
				break;
		}
	}

	/**
	 * MakeSelected and MakeNotSelected only recolor text. Which panel shows is decided separately
	 * by MakeVisible and MakeHidden.
	 */
	private void MakeSelected(TextView[] arr) {
		for (int i = 0; i < arr.length; i++) {
			arr[i].setTextColor(getResources().getColor(R.color.tab_selected));
		}
	}

	private void MakeNotSelected(TextView[] arr) {
		for (int i = 0; i < arr.length; i++) {
			arr[i].setTextColor(getResources().getColor(R.color.tab_not_selected));
		}
	}

	private void MakeVisible(RelativeLayout[] arr) {
		for (int i = 0; i < arr.length; i++) {
			arr[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so hidden panels take no layout space.
	 */
	private void MakeHidden(RelativeLayout[] arr) {
		for (int i = 0; i < arr.length; i++) {
			arr[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Falls back to the default notification sound's title in two cases: an empty stored tone, or
	 * a stored URI that no longer resolves to a ringtone.
	 */
	private void setAlarmTone() {
		GrandGroupMember grandGroupMember = DB.getGrandGroupMember(OldMen.GrandID, UserID);
		if (!grandGroupMember.getAlarmTone().equals("")) {
			Ringtone ringtoneAlarm = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(grandGroupMember.getAlarmTone()));
			if (ringtoneAlarm != null) {
				txtAlarmTone.setText(ringtoneAlarm.getTitle(this));
			} else {
				setDefaultAlarmTone();
			}
		} else {
			setDefaultAlarmTone();
		}
	}

	/**
	 * Replaces OldMen with a fresh database load for GrandID and the current user, discarding any
	 * edited copy, and then redraws the header. A nonzero localID shows the offline-mode icon; 0
	 * hides it. IsAdmin 1 shows the admin label, the delete button and its divider line; any other
	 * value shows the member label and hides both.
	 */
	public void FillGroupData() {
		OldMen = DB.getGrandDetails(GrandID, UserID);
		localId=OldMen.localID;
		txtGrandName.setTag(OldMen.GrandID);
		txtGrandName.setText(OldMen.Name);
		txtAdminType.setText((OldMen.IsAdmin == 1 ? "مدير" : "عضو"));
		if (OldMen.localID == 0) {
			imgMode.setVisibility(View.GONE);
		} else {
			imgMode.setVisibility(View.VISIBLE);
			imgMode.setText(getResources().getString(R.string.ic_offline_mode));
			imgMode.setTextColor(getResources().getColor(R.color.offlineColor));
			UIHelper.setTextIconFont(this, imgMode);
		}
		txtAdminType.setTextColor(getResources().getColor(OldMen.IsAdmin == 1 ? R.color.Admin : R.color.Member));
		txtMemberCount.setText(String.valueOf(OldMen.MembersCount));
		txtTasksClosedCount.setText(String.valueOf(OldMen.ClosedTasks));
		txtTasksOpenedCount.setText(String.valueOf(OldMen.OpenedTasks));
		if (OldMen.IsAdmin == 1) {
			btnDeleteGroup.setVisibility(View.VISIBLE);
			Line5.setVisibility(View.VISIBLE);
		} else {
			btnDeleteGroup.setVisibility(View.GONE);
			Line5.setVisibility(View.GONE);
		}
	}

	/**
	 * BirthDate must be three slash-separated integers, passed to getGregorianCalendar in written
	 * order. A non-numeric part throws NumberFormatException, and fewer than three parts throw
	 * ArrayIndexOutOfBoundsException. For both the Gregorian and the Umm al-Qura date, the text
	 * gets the long Arabic form and the tag keeps the short form.
	 */
	private void FillOldManData() {
		txtOldName.setText(OldMen.Name);
		txtRelativeRelation.setText(OldMen.RelativeRelation);
		String[] arr = OldMen.BirthDate.split("/");
		GregorianCalendar gCal = dates.getGregorianCalendar(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
		UmmalquraCalendar uCal = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(gCal);
		txtBirthDateGorgen.setText(dates.getLongDate(gCal, "ar"));
		txtBirthDateGorgen.setTag(dates.getShortDate(gCal, "ar"));
		txtBirthDateHijri.setText(dates.getLongDate(uCal, "ar"));
		txtBirthDateHijri.setTag(dates.getShortDate(uCal, "ar"));
	}

	/**
	 * The watcher reads the MembersList field when the text changes, so it filters whatever list
	 * was loaded last. The first draw uses an empty query, which shows the whole list.
	 */
	public void FillMembers() {

		ETSearchMember.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Adapter.FillMembers(MembersRoot, MembersList, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		txtNoMembers.setVisibility(View.GONE);
		MembersList = DB.getGrandGroupMemberByGrandID(OldMen.GrandID);
		Adapter.FillMembers(MembersRoot, MembersList, "");
	}

	/**
	 * Works like FillMembers, except that the rows are regrouped by AdjustTasks on every redraw,
	 * including each keystroke in the search box.
	 */
	private void FillTasks() {//يعرض المهام الخاصة بهذه المجموعة
		ETSearchTask.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Adapter.FillTasks(TasksRoot, AdjustTasks(TasksList), s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		TasksList = DB.getGrandTasks(OldMen.GrandID, UserID);
		Adapter.FillTasks(TasksRoot, AdjustTasks(TasksList), "");

	}

	/**
	 * MyAheives 1 loads only tasks done by this user; 0 or any other value loads every done task
	 * of the group.
	 */
	private void FillAchieves() {//يعرض المهام المنجزة
		if (MyAheives == 1) {
			AchievesList = DB.getMyDoneTasks(OldMen.GrandID, UserID);
		} else {
			AchievesList = DB.getDoneTasks(OldMen.GrandID);
		}
		Adapter.FillAchieves(AchievesRoot, AchievesList);
	}

	/**
	 * Groups flat task rows into one entry per ServiceID, in order of first appearance. Each
	 * group's name and count come from the last row with that id. For example, rows with
	 * ServiceIDs 3, 1, 3 give two groups: 3 with two tasks and 1 with one. An empty list gives an
	 * empty result. The input list is scanned once per distinct id.
	 */
	private List<ClassGrandTask> AdjustTasks(List<ClassGrandTask> Tasks) {
		List<ClassGrandTask> result = new ArrayList<>();
		List<Integer> IDs = new ArrayList<>();
		for (int i = 0; i < Tasks.size(); i++) {
			if (!IDs.contains(Tasks.get(i).ServiceID)) {
				IDs.add(Tasks.get(i).ServiceID);
			}
		}
		for (Integer ID : IDs) {
			String ServiceName = "";
			int TaskCount = 0;
			List<ClassGrandTask> tasks = new ArrayList<>();
			for (ClassGrandTask task : Tasks) {
				if (ID == task.ServiceID) {
					ServiceName = task.ServiceName;
					TaskCount = task.TaskCount;
					tasks.add(task);
				}
			}
			result.add(new ClassGrandTask(ID, ServiceName, TaskCount, tasks));
		}
		return result;
	}

	/**
	 * Only admins (IsAdmin 1) may open the add-member screen. Its OK result refreshes the header
	 * and member list in onActivityResult.
	 */
	public void AddMember(View v) {
		if (OldMen.IsAdmin == 1) {
			Intent intent = new Intent(this, AddMemberActivity.class);
			intent.putExtra("GrandID", OldMen.GrandID);
			intent.putExtra("Name", OldMen.Name);
			intent.putExtra("ShowActivity", Keys.KEY_ADD_MEMBER);
			startActivityForResult(intent,Keys.KEY_ADD_MEMBER);
		} else {
			Toast.makeText(this, "عفواً ليس لديك الصلاحية لإضافة أعضاء إلى المجموعة", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resets the shared StaticValues task, alarm list and time map before the task screen opens,
	 * so no values from an earlier task carry over. The loading dialog opened here is passed to
	 * the controller, which is expected to close it.
	 */
	public void AddTask(View v) {//فتح فورم لإضافة مهمة جديدة
		mloadingDialog.openLoadingDialog();
		StaticValues.Task = new GrandTask();
		StaticValues.AlarmValues = new ArrayList<>();
		StaticValues.TimeAndDays = new HashMap<>();
		StaticValues.Task.setGrandId(OldMen == null ? 0 : OldMen.GrandID);
		StaticValues.Task.setCreatedBy(UserID);
		StaticValues.Task.setCreatedDate(dates.getShortDate(dates.getGregorianCalendar(), "ar"));
		taskController.OpenGrandTask(OldMen.GrandID, 0, mloadingDialog);

	}

	@Override
	public void onBackPressed() {//عند الضغط على زر الرجوع
		// finish runs before super, which would also finish the activity.
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {//عند الضغط على زر الهوم فى شريط العنونة
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Server callback for actions with no row view. Keys: 115 leave, 116 delete, 123 alarm tone,
	 * 122 membership change. A reply is acted on only when "Successful" is the string "true". A
	 * null reply with no connection shows a toast for that key. A refused reply closes the passed
	 * loading dialog and shows a generic error. Any exception, such as a failed cast or a missing
	 * JSON key, closes whichever loading dialog is showing and shows the same error.
	 */
	@Override
	public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {
		try {
			//Leave group
			if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_LEAVE_GROUP) {
				// The reply's Value is passed to removeMember to drop this group locally. The
				// dialog from Click is dismissed before the screen closes.
				memberController.removeMember(OldMen.GrandID, ((JSONObject) Item).getInt("Value"));
				ConfirmationDialog.dismiss();
				if (loadingDialog != null) loadingDialog.closeLoadingDialog();
				Toast.makeText(this, getResources().getString(R.string.successful_leave_group), Toast.LENGTH_LONG).show();
				finish();
			}
			//Delete group
			else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_DELETE_GROUP) {
				memberController.removeMember(OldMen.GrandID, ((JSONObject) Item).getInt("Value"));
				ConfirmationDialog.dismiss();
				if (loadingDialog != null) loadingDialog.closeLoadingDialog();
				Toast.makeText(this, getResources().getString(R.string.successful_delete_group), Toast.LENGTH_LONG).show();
				finish();
			}
			//UpdateGrandAlarmTone
			else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_UPDATE_GRANDGROUP_ALARM_TONE) {
				// With a picked tone, Value is an array whose element 1 chooses the path. If
				// element 1 is 0, the tone is shown and stored, and the element 2 last-update
				// value is saved on the member row and as the members table's server last-update.
				// Any other element 1 passes element 2 to removeMember and closes the screen. With
				// no tone, the silent label is shown and the row keeps its last-update.
				if (alarmUri != null) {
					JSONArray IDs = ((JSONObject) Item).getJSONArray("Value");
					int Lastupdate = IDs.getInt(2);
					if (IDs.getInt(1) == 0) {
						Ringtone ringtoneAlarm = RingtoneManager.getRingtone(getApplicationContext(), alarmUri);
						txtAlarmTone.setText(ringtoneAlarm.getTitle(this));
						updateSQLiteAlarmTone(alarmUri + "", Lastupdate);
						DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE, Lastupdate));
					} else {
						memberController.removeMember(OldMen.GrandID, Lastupdate);
						finish();
					}
				} else {
					txtAlarmTone.setText("صامت");
					updateSQLiteAlarmTone("", 0);
				}
			}
			//Change membership
			else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_UPDATE_GRANDGROUP_MEMBER) {
				JSONObject Value = ((JSONObject) Item).getJSONObject("Value");
				// MD identifies the member row; if no such row exists locally, the reply has no
				// effect. Dt 0 applies the admin flag from Ad, and any other Dt passes up to
				// removeMember and closes the screen.
				GrandGroupMember grandGroupMember = DB.getGrandGroupMember(Value.getInt("MD"));
				if (grandGroupMember != null) {
					if (Value.getInt("Dt") == 0) {
						int isAdmin = Value.getInt("Ad");
						grandGroupMember.setIsAdmin(isAdmin);
						DB.updateGrandGroupMember(grandGroupMember);
						// The header is redrawn only when the change concerns the current user,
						// because only then can the admin label or the delete button change.
						if (grandGroupMember.getUserId() == UserID) {
							FillGroupData();
						}
						FillMembers();
						if (loadingDialog != null) loadingDialog.closeLoadingDialog();

					} else {
						memberController.removeMember(OldMen.GrandID, Value.getInt("up"));
						if (loadingDialog != null) loadingDialog.closeLoadingDialog();
						finish();
					}
				}
			} else if (Item == null && !StaticValues.internetIsAvailable) {
				if (loadingDialog != null) {
					loadingDialog.closeLoadingDialog();
				} else if (mloadingDialog != null && mloadingDialog.isShowing()) {
					mloadingDialog.closeLoadingDialog();
				}
				if (requestKey == Keys.KEY_LEAVE_GROUP) {
					Toast.makeText(this, getResources().getString(R.string.invalid_operation), Toast.LENGTH_LONG).show();
				} else if (requestKey == Keys.KEY_DELETE_GROUP) {
					Toast.makeText(this, getResources().getString(R.string.invalid_delete), Toast.LENGTH_LONG).show();
				} else if (requestKey == Keys.KEY_UPDATE_GRANDGROUP_ALARM_TONE) {
					Toast.makeText(this, getResources().getString(R.string.invalid_edit_alarmtone), Toast.LENGTH_LONG).show();
				} else if (requestKey == Keys.KEY_UPDATE_GRANDGROUP_MEMBER) {
					Toast.makeText(this, getResources().getString(R.string.invalid_change_membership), Toast.LENGTH_LONG).show();
				}
			} else {
				// Also reached by a successful reply whose key matches none of the four handled
				// above.
				if (loadingDialog != null) loadingDialog.closeLoadingDialog();
				Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.closeLoadingDialog();
			} else if (mloadingDialog != null && mloadingDialog.isShowing()) {
				mloadingDialog.closeLoadingDialog();
			}
			Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {
		try {
			if (Item != null && ((JSONObject) Item).getString("Successful").equals("true")) {
				switch (requestKey) {
					case Keys.KEY_DELETE_MEMBER:
						JSONObject Value = ((JSONObject) Item).getJSONObject("Value");
						if (Value != null) {
							UpdateSQLite(Value);
							// For a member deletion the row view is a TableLayout. Emptying it
							// clears the row at once, before the member list is redrawn.
							TableLayout tbl = (TableLayout) rowView;
							tbl.removeAllViews();
							Toast.makeText(this, "تم حذف العضو وبالتالى حولت مهامه إاليك", Toast.LENGTH_LONG).show();
							FillMembers();
							OldMen.MembersCount--;
							FillGroupData();
						}
						break;
					case Keys.KEY_DONE_TASK:
						// Value is the new last-update stamp; 0 means the server refused the
						// change.
						int lastupdate = ((JSONObject) Item).getInt("Value");
						if (lastupdate != 0) {
							// The row view's tag holds the local task id as text. IsDone flips
							// between 0 and 1, the new stamp is saved, and the task's alarms are
							// cancelled.
							GrandTask Task = DB.getGrandTask(Integer.parseInt(rowView.getTag().toString()));
							if (Task != null) {
								Task.setIsDone((Task.getIsDone() == 1 ? 0 : 1));
								Task.setLastUpdate(lastupdate);
								DB.updateGrandTask(Task);
								List<AlarmValue> alarms = DB.getAlarmValueByTaskID(Task.getId());
								alarmService.removeAlarms(Task.getTaskTypeId(), Task.getStartDate(), Task.getEndDate(), alarms);
							}
							Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
							AchievesRoot.removeView(rowView);
							FillGroupData();
							FillAchieves();
						} else {
							Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
						}
						break;
					case Keys.KEY_DELETE_TASK:
						int taskID = ((JSONObject) Item).getInt("Value");
						// A Value of -1 signals failure; any other value is the task id whose
						// alarms are removed.
						if (taskID == -1) {
							Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
						} else {
							taskController.DeleteTaskAlarms(taskID);
							Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
							AchievesRoot.removeView(rowView);
							FillGroupData();
							FillAchieves();
						}
						if (loadingDialog != null) loadingDialog.closeLoadingDialog();
						break;
					// A deletion made from the tasks tab redraws the tasks list instead of
					// removing a row from the completed-tasks list.
					case Keys.KEY_DELETE_GRANDTASK:
						int grandTaskID = ((JSONObject) Item).getInt("Value");
						if (grandTaskID == -1) {
							Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
						} else {
							taskController.DeleteTaskAlarms(grandTaskID);
							Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
							FillGroupData();
							FillTasks();
						}
						if (loadingDialog != null) loadingDialog.closeLoadingDialog();
						break;
				}
			} else if (Item == null && !StaticValues.internetIsAvailable) {
				Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
			}
			if (loadingDialog != null) loadingDialog.closeLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
			if (loadingDialog != null) loadingDialog.closeLoadingDialog();
			Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) {

	}

	@Override
	public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {

	}

	@Override
	public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {

	}

	@Override
	public void BindInterfaces() {

	}

	/**
	 * GD is the group id, UD the removed user and CID the user who takes over the tasks. Each of
	 * the removed user's tasks in the group is reassigned to CID, saved and given its alarms
	 * again, and then the membership row is deleted. Nothing changes when no row exists for GD and
	 * UD.
	 */
	private void UpdateSQLite(JSONObject Value) throws JSONException {
		GrandGroupMember GGM = DB.getGrandGroupMember(Value.getInt("GD"), Value.getInt("UD"));
		if (GGM != null) {
			List<GrandTask> lst = DB.getGrandMemberTasks(Value.getInt("GD"), Value.getInt("UD"));
			for (int i = 0; i < lst.size(); i++) {
				lst.get(i).setAssignedUserId(Value.getInt("CID"));
				DB.updateGrandTask(lst.get(i));
				List<AlarmValue> alarms = DB.getAlarmValueByTaskID(lst.get(i).getId());
				alarmService.setAlarms(lst.get(i).getTaskTypeId(), lst.get(i).getStartDate(), lst.get(i).getEndDate(), alarms);
			}
			DB.deleteGrandGroupMember(Value.getInt("GD"), Value.getInt("UD"));
		}
	}

	/**
	 * Shared click handler for the tone, edit, leave and delete controls. The tone check runs
	 * before the switch and opens the picker with no preselected tone under request code 5. Its
	 * ids match no case in the switch, so each click opens at most one thing.
	 */
	public void Click(View view) {
		if (view.getId() == R.id.EditAlarmTone || view.getId() == R.id.txtAlarmTone) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "اختر نغمة التنبيه");
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
			startActivityForResult(intent, 5);
		}
		switch (view.getId()) {
			case R.id.txtEdit:
				Intent i = new Intent(this, AddOldManActivity.class);
				i.putExtra("GrandID", OldMen.GrandID);
				i.putExtra("Name", OldMen.Name);
				i.putExtra("RelativeRelation", OldMen.RelativeRelation);
				// Splits the birth date as FillOldManData does, so the same three-integer format
				// is required. The Hijri date is computed here so that the edit screen receives
				// both forms.
				String[] arr = OldMen.BirthDate.split("/");
				GregorianCalendar gCal = dates.getGregorianCalendar(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
				i.putExtra("BirthDateGorgen", OldMen.BirthDate);
				i.putExtra("BirthDateHijri", dates.getShortDate((UmmalquraCalendar) dates.FromGregorianToUmmalqura(gCal), "ar"));
				startActivityForResult(i, Keys.KEY_EDIT_GRAND);
				break;
			case R.id.btnLeaveGroup:
				if (!Prefs.getPreferences(R.string.InternetIsConnected, true)) {
					Toast.makeText(this, getResources().getString(R.string.invalid_operation), Toast.LENGTH_LONG).show();//حذف من الاوفلاين
				} else {
					// A group with a single member is left directly, without any admin checks.
					if(OldMen.MembersCount==1){
						ConfirmationDialog = grandController.LeaveGrandRequest(mloadingDialog, OldMen.GrandID, 0, "هل تود فعلا الخروج من هذه المجموعة؟");
						return;
					}
					// Only the number of admins is used below; the loaded users themselves are not
					// read.
					List<User> admins_list = new ArrayList<>();
					for (ClassGrandGroupMember member : DB.getGrandGroupMemberByGrandID(OldMen.GrandID)) {
						if (member.IsAdmin == 1) {
							admins_list.add(DB.getUser(member.UserID));
						}
					}
					// A user who is the only admin is blocked with a toast. Otherwise the group's
					// creator is sent to assign an admin first, and that screen's OK result closes
					// this one; everyone else gets the leave confirmation. For example, with two
					// admins and the current user as creator, the assign-admin screen opens.
					if (admins_list.size() == 1 && OldMen.IsAdmin == 1) {
						Toast.makeText(this, getResources().getString(R.string.leave_group_administration), Toast.LENGTH_LONG).show();
					} else if (admins_list.size() >= 1 && DB.getGrand(OldMen.GrandID).getCreatedBy() == UserID) {
						Intent intent = new Intent(this, AddMemberActivity.class);
						intent.putExtra("GrandID", OldMen.GrandID);
						intent.putExtra("Name", OldMen.Name);
						intent.putExtra("ShowActivity", Keys.KEY_ASSIGN_ADMIN);
						startActivityForResult(intent,Keys.KEY_ASSIGN_ADMIN);
					} else{
						ConfirmationDialog = grandController.LeaveGrandRequest(mloadingDialog, OldMen.GrandID, 0, "هل تود فعلا الخروج من هذه المجموعة؟");
					}
				}
				break;
			case R.id.btnDeleteGroup://FOR ADMINS ONLY
				// The admin flag is checked again here even though FillGroupData already hides the
				// button for non-admins.
				if (OldMen.IsAdmin == 0) {
					Toast.makeText(this, "ليس لديك الصلاحية لحذف هذه المجموعة", Toast.LENGTH_LONG).show();
				} else if (!Prefs.getPreferences(R.string.InternetIsConnected, true)) {
					Toast.makeText(this, getResources().getString(R.string.invalid_delete), Toast.LENGTH_LONG).show();//حذف من الاوفلاين
				} else {
					ConfirmationDialog = grandController.deleteGrandRequest(mloadingDialog, OldMen.GrandID);
				}
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position is 0 or 1 from the two spinner items. The list reloads on every selection,
		// including the first one the spinner reports on its own.
		MyAheives = position;
		FillAchieves();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void UpdateUI(int itemID) {

	}

	/**
	 * Handles a refresh broadcast. Deleting this group unregisters the receiver at once and closes the
	 * screen; onStop's null check then skips a second unregister. GrandID 0 reloads the current
	 * group in place. A nonzero GrandID is adopted only when its localID is nonzero and equals the
	 * static localId recorded by FillGroupData; localID 0 never matches.
	 */
	@Override
	public void UpdateUI(int GrandID,boolean isDeleted,int localID) {
		if(!isDeleted){
			if(GrandID !=0){
				if(localID !=0 && localId==localID){
					this.GrandID=GrandID;
					FillGroupData();
					// setSelectedTab reruns ChangeTab for the open tab, so its panel is reloaded
					// along with the header.
					setSelectedTab(tabPosition);
				}
			}else{
				FillGroupData();
				setSelectedTab(tabPosition);
			}
		}else if (GrandID == this.GrandID){
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
			Toast.makeText(this, getResources().getString(R.string.delete_group), Toast.LENGTH_LONG).show();
			finish();
		}
	}
}

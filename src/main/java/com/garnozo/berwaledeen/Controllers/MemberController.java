/*
 * Manages users' membership in a grand's group, sending add, update, delete and sync requests
 * through AsyncTaskHandler and applying replies or offline edits to the local database. Each
 * request passes parameter types and values as position-matched arrays ending with the current
 * user's id and notification id from preferences. addMemberResponse and addMemberOffline end the
 * calling activity, optionally returning the member's data with RESULT_OK; updateMembershipOffline
 * needs the context to be an OldManDetailsActivity. Offline adds get a positive local ID and
 * offline edits a negative one, and syncOfflineMemberResponse deletes the local rows named in the
 * reply before storing the server copies.
 */
package com.garnozo.berwaledeen.Controllers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.OldManDetailsActivity;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.List;

public class MemberController {

	Context context;
	DatabaseHandler DB;
	SharedPrefs Prefs;
	int UserID,UNID;
	
	public MemberController(Context context)
	{
		this.context = context;
		this.DB = new DatabaseHandler(this.context);
		this.Prefs = new SharedPrefs(context);
		// Missing preference values give -1.
		this.UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
		this.UNID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "-1"));
	}
	
	public void addMemberRequest(int GrandID,int MemberUserID,int IsAdmin,int GroupMemberLocalId,LoadingDialog loadingDialog)
	{
		Class[] Classes = new Class[]{int.class,int.class,int.class,int.class,int.class,int.class};
		Object[] Params = new Object[]{GrandID,MemberUserID,IsAdmin,GroupMemberLocalId,UserID,UNID};
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "AddMemberToGroup", Classes, (Activity)context, loadingDialog,Keys.KEY_ADD_MEMBER).execute(Params);
	}
	
	public void addMemberResponse(boolean hasResult,int GrandGroupMemberID,int GrandID,int MemberUserID,int MemberIsAdmin,String joinDate,int Lastupdate)
	{
		// The server id decides whether the member is new; only a new row advances the members
		// table's last-update stamp to the reply's value. The toasts report success or that the
		// member is already present.
		if(DB.getGrandGroupMember(GrandGroupMemberID) == null)
		{
			DB.addGrandGroupMember(new GrandGroupMember(GrandGroupMemberID, GrandID, MemberUserID, MemberIsAdmin, joinDate, "", 0, Lastupdate, 0));
			DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE, Lastupdate));
			Toast.makeText(context,"لقد تم إضافة العضو للمجموعة بنجاح",Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(context,"هذا العضو موجود بالفعل",Toast.LENGTH_LONG).show();
		}
		
		// Extras are returned only when the caller asked for a result; the activity is finished in
		// both cases.
		if(hasResult)
		{
			Intent intent = new Intent();
			intent.putExtra("GrandGroupMemberID", GrandGroupMemberID);
			intent.putExtra("GrandID", GrandID);
			intent.putExtra("UserID", MemberUserID);
			intent.putExtra("IsAdmin", MemberIsAdmin);
			intent.putExtra("JoinDate", joinDate);
			((Activity)context).setResult(Activity.RESULT_OK,intent);
		}
		((Activity)context).finish();
	}
	
	public void addMemberOffline(boolean hasResult,int GrandID,int MemberUserID,int MemberIsAdmin)
	{
		int GrandGroupMemberID = 0;
		// Offline, duplicates are found by grand and user, since no server id exists yet. The new
		// row's id is also written as its local ID, marking it as added offline.
		if(DB.getGrandGroupMember(GrandID, MemberUserID) == null)
		{
			GrandGroupMember grandGroupMember = new GrandGroupMember(GrandID, MemberUserID, MemberIsAdmin, "", "", 0, 0, 1);
			GrandGroupMemberID = DB.addGrandGroupMemberLocally(grandGroupMember);
			grandGroupMember.setLocalID(GrandGroupMemberID);
			grandGroupMember.setId(GrandGroupMemberID);
			DB.updateGrandGroupMember(grandGroupMember);
			Toast.makeText(context,"لقد تم إضافة العضو للمجموعة بنجاح",Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(context,"هذا العضو موجود بالفعل",Toast.LENGTH_LONG).show();
		}
		
		// When the member already exists, GrandGroupMemberID stays 0, and JoinDate is always empty
		// here.
		if(hasResult)
		{
			Intent intent = new Intent();
			intent.putExtra("GrandGroupMemberID", GrandGroupMemberID);
			intent.putExtra("GrandID", GrandID);
			intent.putExtra("UserID", MemberUserID);
			intent.putExtra("IsAdmin", MemberIsAdmin);
			intent.putExtra("JoinDate", "");
			((Activity)context).setResult(Activity.RESULT_OK,intent);
		}
		((Activity)context).finish();
	}
	
	public void  updateMembershipOffline(int GrandID,int MemberUserID,int IsAdmin)
	{
		GrandGroupMember grandGroupMember =  DB.getGrandGroupMember(GrandID, MemberUserID);
		grandGroupMember.setIsAdmin(IsAdmin);
		// A negative local ID marks the row as edited offline, e.g. id 12 becomes -12. The member
		// must already be stored.
		grandGroupMember.setLocalID(grandGroupMember.getId() * -1);
		DB.updateGrandGroupMember(grandGroupMember);
		// Group data is refilled only when the current user's own membership changed; the member
		// list always is.
		if(grandGroupMember.getUserId() == UserID)
			((OldManDetailsActivity) context).FillGroupData();
		((OldManDetailsActivity) context).FillMembers();
	}
	
	public void updateMembershipRequest(int GrandID,int MemberUserID,int IsAdmin,LoadingDialog loadingDialog)
	{
		Class[] Classes = new Class[]{int.class,int.class,int.class,int.class,int.class};
		Object[] Params = new Object[]{GrandID,MemberUserID,IsAdmin,UserID,UNID};
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "UpdateMembership", Classes, (Activity)context, loadingDialog,Keys.KEY_UPDATE_GRANDGROUP_MEMBER).execute(Params);
	}
	
	public void deleteMemberRequest(int GrandID,int MemberUserID,View rowView,LoadingDialog loadingDialog)
	{
		Class[] Classes = new Class[]{int.class,int.class,int.class,int.class};
		Object[] Params = new Object[]{GrandID,MemberUserID,UserID,UNID};
		// A non-null rowView is handed to the handler with the request; without it the handler
		// gets only the activity and spinner.
		if(rowView == null)
			new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "DeleteGrandMember", Classes, (Activity)context, loadingDialog,Keys.KEY_DELETE_MEMBER).execute(Params);
		else
			new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "DeleteGrandMember", Classes, (Activity)context,rowView, loadingDialog,Keys.KEY_DELETE_MEMBER).execute(Params);
	}
	
	public void syncOfflineMemberRequest(BroadcastReceiver receiver, List<GrandGroupMember> memberList )
	{
		Class[] Classes = new Class[]{ArrayList.class,int.class,int.class};
		Object[] Params = new Object[]{memberList,UserID,UNID};
		// Runs with a receiver and no spinner, and replies under KEY_ADD_MEMBER.
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "SyncOfflineMember", Classes, receiver, null, Keys.KEY_ADD_MEMBER).execute(Params);
	}
	
	public void syncOfflineMemberResponse(List<GrandGroupMember> membersList, List<Integer> localIds)
	{
		// Unlike task sync, every local id is deleted as given, whatever its sign, before the
		// server rows are inserted.
		for(int memberLocalID : localIds)
			DB.deleteGrandGroupMemberByLocalId(memberLocalID);
		
		for(GrandGroupMember ggm : membersList)
			DB.addGrandGroupMember(ggm);
		
		context.sendBroadcast(new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
	}

	/**
	 * Removes a grand with all its tasks, members and scheduled alarms from the device. Alarms are
	 * cancelled first, while task rows still exist; a lastupdate of 0 leaves the server stamps
	 * unchanged, otherwise all four tables get the same value.
	 */
	public void removeMember(int GrandID,int lastupdate) {
		GrandController grandController = new GrandController(context);
		grandController.DeleteAllTasksAlarms(GrandID);
		DB.deleteGrandTaskByGrand(GrandID);
		DB.deleteGrandGroupMemberByGrand(GrandID);
		DB.deleteGrand(GrandID);
		if(lastupdate != 0)
		{
			DB.updateServerLastupdate(new ServerLastupdate(Values.ALARMVALUES_TABLE, lastupdate));
			DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDTASKS_TABLE, lastupdate));
			DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDS_TABLE, lastupdate));
			DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE, lastupdate));
		}
	}
	
}

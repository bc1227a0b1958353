/*
 * Creates, edits, deletes and syncs grand records and their group-member rows, keeping a local
 * copy through DatabaseHandler alongside server calls made through AsyncTaskHandler. Most
 * operations come in pairs: a Request method names a RestAPI method and its parameter types and
 * hands them to AsyncTaskHandler with a key, and a Response method writes the server's answer into
 * the local tables and ServerLastupdate; the Offline variants write only locally. A row's localID
 * carries its sync state: zero for server rows, positive for rows never sent, negative for server
 * rows edited offline. Methods that show screens or finish cast context to Activity, so they need
 * an Activity context.
 */
package com.garnozo.berwaledeen.Controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.OldManDetailsActivity;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.Grand;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GrandController {
	Context context;
	DatabaseHandler DB;
	SharedPrefs Prefs;
	/**
	 * Copied from shared preferences once, in the constructor; both are -1 when unset and are sent
	 * with most server requests.
	 */
	int UserID,UNID;
	
	public GrandController (Context context)
	{
		this.context = context;
		DB = new DatabaseHandler(context);
		Prefs = new SharedPrefs(context);
		// Preferences hold strings, so a stored value that is not an integer makes parseInt throw
		// and construction fail; later preference changes are not seen by an existing instance.
		UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
		UNID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "-1"));
	}
	
	//insert new grand on device, stored locally before it is synced with the server
	public void addGrandOffline(String Name , String Relative , String BirthDate , String JoinDate)
	{
		// The local id only exists once addGrandLocally returns it, so the row is inserted first
		// and then patched; a positive localID is what updateGrandOffline treats as not yet on the
		// server.
		Grand grand = new Grand(Name, Relative,	BirthDate, JoinDate, UserID, 0, 0, 1);
		int DBGrandID = DB.addGrandLocally(grand);
		// id and localID both take the local database ID
		grand.setId(DBGrandID);
		grand.setLocalID(DBGrandID);
		DB.updateGrand(grand);
		
		// The member row links the new grand's local id to the current user with the default
		// notification tone, and gets the same insert-then-patch id handling.
		GrandGroupMember grandGroupMember = new GrandGroupMember(DBGrandID, UserID, 1, JoinDate, getDefaultAlarmTone(), 0, 0, 1);
		int GrandGroupMemberID = DB.addGrandGroupMemberLocally(grandGroupMember);
		// id and localID both take the local database ID
		grandGroupMember.setId(GrandGroupMemberID);
		grandGroupMember.setLocalID(GrandGroupMemberID);
		DB.updateGrandGroupMember(grandGroupMember);
		
		Toast.makeText(context, context.getResources().getString(R.string.valid_data), Toast.LENGTH_LONG).show();
		// With isOnline false the details screen receives LocalID 1.
		NavigateToDetails(false, DBGrandID, Name, Relative, BirthDate);
	}
	/**
	 * Stores the server-assigned GrandID and member id with localID 0 and records LastUpdate as
	 * ServerLastupdate for both the grands and members tables.
	 */
	public void addGrandResponse(int GrandID,int GrandGroupMemberID, String Name , String Relative , String BirthDate , String JoinDate , int LastUpdate)
	{
   	       Grand g = new Grand(GrandID, Name, Relative, BirthDate, JoinDate, UserID, 0, LastUpdate, 0);
   	       DB.addGrand(g);
   	    
   	       GrandGroupMember grandGroupMember = new GrandGroupMember(GrandGroupMemberID, GrandID, UserID, 1, JoinDate, getDefaultAlarmTone(), 0, LastUpdate, 0);
   	       DB.addGrandGroupMember(grandGroupMember);
   	     
   	       DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDS_TABLE, LastUpdate));
   	       DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE, LastUpdate));
		   
		   Toast.makeText(context, context.getResources().getString(R.string.valid_data), Toast.LENGTH_LONG).show();
		   
		   NavigateToDetails(true, GrandID, Name, Relative, BirthDate);
	}
	public void addGrandRequest(String Name , String Relative ,	String BirthDate,int GrandLocalId,int GrandGroupMemberLocalId,LoadingDialog loadingDialog)
	{
		// Classes gives the parameter types of the RestAPI method named by string, index for index
		// with Params, so adding or reordering a parameter means changing both arrays together.
		Class[] Classes = new Class[] { String.class ,String.class ,String.class ,int.class ,String.class ,int.class ,int.class };
		Object[] Params = new Object[] { Name , Relative , BirthDate , UserID , getDefaultAlarmTone(),GrandLocalId,GrandGroupMemberLocalId };
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI" ,"AddGrand", Classes, (Activity)context,loadingDialog ,Keys.KEY_ADD_GRAND).execute(Params);
	
	}
	public void updateGrandOffline(int GrandID,String Name,String Relative,String BirthDate)
	{
		// Assumes the grand row exists, since its created date and creator are copied into the
		// rewritten row; lastupdate is reset to 0 in both branches.
		Grand grand = DB.getGrand(GrandID);
		
		if(grand.getLocalID() > 0)//not synced on server yet 
		{
			//not update last update has this grand aleardy not created on server
			DB.updateGrand(new Grand(GrandID, Name, Relative, BirthDate, grand.getCreatedDate(), grand.getCreatedBy(), 0, 0, GrandID));
		}
		else  //it is aleardy on server 
		{
			// A negative localID marks a server row edited offline, e.g. GrandID 42 is stored with
			// localID -42, distinct from the positive localID of a row never sent.
			DB.updateGrand(new Grand(GrandID, Name, Relative, BirthDate, grand.getCreatedDate(), grand.getCreatedBy(), 0, 0, GrandID * -1));
		
		}
		
		// Even in the unsynced branch the result carries LocalID -GrandID.
		SetResult(false,GrandID , Name , Relative , BirthDate);
	}

	public void updateGrandResponse(int GrandID, String Name, String Relative, String BirthDate, int IsDeleted,int GrandLastUpdate)
	{
		// A nonzero IsDeleted means the server reports the grand as deleted, so the local row is
		// removed instead of updated; otherwise localID is reset to 0 and the server lastupdate is
		// recorded.
		if(IsDeleted == 0)
		{
			Grand grand = DB.getGrand(GrandID);
			DB.updateGrand(new Grand(GrandID, Name, Relative, BirthDate, grand.getCreatedDate(), grand.getCreatedBy(), 0, GrandLastUpdate, 0));
			DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDS_TABLE, GrandLastUpdate));
		}
		else 
			DB.deleteGrand(GrandID);
		
		SetResult(true , GrandID,Name, Relative, BirthDate);
	}
	public void updateGrandRequest(int GrandID, String Name, String Relative, String BirthDate,LoadingDialog loadingDialog)
	{
		Class[] Classes = new Class[] { int.class ,String.class ,String.class ,String.class , int.class , int.class };
		Object[] Params = new Object[] {  GrandID,Name,Relative,BirthDate,UserID , UNID};
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI" ,"UpdateGrand", Classes, (Activity)context,loadingDialog,Keys.KEY_UPDATE_GRAND).execute(Params);
	
	}
	public void addOfflineGrandRequest(BroadcastReceiver receiver,List<Grand> grandList)
	{
		Class[] Classes = new Class[] { ArrayList.class };
		Object[] Params = new Object[] { grandList };
		// Runs with a receiver instead of an Activity and no loading dialog, so no screen is
		// needed.
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI" ,"AddOfflineGrands", Classes, receiver, null, Keys.KEY_ADD_GRAND).execute(Params);
	}
	/**
	 * Local rows named by the local-id lists are deleted, members before grands, then the server
	 * copies are inserted; one broadcast per IDs entry then tells listeners which server GrandID
	 * replaced which localID. Unlike the two-list overload, this one leaves ServerLastupdate
	 * unchanged.
	 */
	public void syncOfflineGrandsResponse(List<Grand> grandList , List<GrandGroupMember> memberList  , List<Integer> grandsLocalIds , List<Integer> membersLocalIds ,  HashMap<Integer, Integer> IDs)
	{
		//Delete all old synced Data
		for(int membersLocalId : membersLocalIds )
			DB.deleteGrandGroupMemberByLocalId(membersLocalId);
		for(int grandsLocalId : grandsLocalIds )
			DB.deleteGrandByLocalId(grandsLocalId);
		//add all new synced data
		for(Grand grand : grandList)
			DB.addGrand(grand);
		
		for(GrandGroupMember member : memberList)
		{
			// a member still offline may hold the server's id locally: it moves to a new local row
			GrandGroupMember localMember = DB.getGrandGroupMember(member.getId());
			// Example: if server member 7 arrives while local row 7 still has a nonzero localID,
			// that row is deleted, the server row takes id 7, and the local member is inserted
			// again through addGrandGroupMemberLocally.
			if(localMember != null && localMember.getLocalID() != 0)
			{
				DB.deleteGrandGroupMember(localMember);
				DB.addGrandGroupMember(member);
				DB.addGrandGroupMemberLocally(localMember);
			}
			else
				DB.addGrandGroupMember(member);
		}
		
		//notify all Local Grands that grand added to Server and update occured
		for (Iterator<Integer> keyItarator = IDs.keySet().iterator(); keyItarator.hasNext(); ) 
		{
		    int grandId = keyItarator.next();
		    // IDs maps each server GrandID to the localID it replaced.
		    int localId = IDs.get(grandId);
		    //update Data 
		    Intent intent = new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED");
		    intent.putExtra("GrandID", grandId);
		    intent.putExtra("localID", localId);
		    context.sendBroadcast(intent);
		}
	}

	/**
	 * Grands-only overload: replaces the listed local rows, sets the grands table's
	 * ServerLastupdate from DB.getGrandLastupdate() and sends a single broadcast without extras.
	 */
	public void syncOfflineGrandsResponse(List<Grand> grandList , List<Integer> localIds)
	{
		for(int grandLocalID : localIds )
			DB.deleteGrandByLocalId(grandLocalID);
		
		for(Grand grand : grandList)
			DB.addGrand(grand);
		DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDS_TABLE, DB.getGrandLastupdate()));
		//update Data 
		Intent intent = new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED");
		context.sendBroadcast(intent);
	}
	
	public void updateOfflineGrandRequest(BroadcastReceiver receiver,List<Grand> grandList)
	{
		Class[] Classes = new Class[] { ArrayList.class ,int.class ,int.class  };
		Object[] Params = new Object[] { grandList , UserID , UNID  };
		// Sends the whole offline-edited list with UserID and UNID under the same key as a single
		// update.
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI" ,"UpdateOfflineGrands", Classes,receiver,null, Keys.KEY_UPDATE_GRAND).execute(Params);
	}
	
	
	public Dialog deleteGrandRequest(final LoadingDialog loadingDialog , final int GrandID)
	{
		// The dialog is shown before it is returned, and the server call happens only on Yes; both
		// buttons dismiss it.
		final Dialog ConfirmationDialog = new Dialog(context);
		ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
		ConfirmationDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));
		ConfirmationDialog.show();
		((TextView)ConfirmationDialog.findViewById(R.id.txtTitle)).setText("هل ترغب فى حذف هذه المجموعة؟");

	
	
		ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Class[] Classes = new Class[] { int.class, int.class , int.class };
				Object[] Params = new Object[] {GrandID, UserID , UNID };
				// Deletion is requested from the server only; local rows are not touched here.
				new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI" ,"DeleteGrand", Classes,(Activity)context,loadingDialog ,Keys.KEY_DELETE_GROUP).execute(Params);
				ConfirmationDialog.dismiss();
			}
		});
		ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmationDialog.dismiss();
			}
		});
		return ConfirmationDialog;
	}
	/**
	 * Same confirmation flow as deleteGrandRequest, but with the caller's title, and Yes calls
	 * DeleteMember, passing newCreatedBy along with the grand and user.
	 */
	public Dialog LeaveGrandRequest(final LoadingDialog loadingDialog , final int GrandID,final int newCreatedBy , String title)
	{
		final Dialog ConfirmationDialog = new Dialog(context);
		ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
		ConfirmationDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));
		ConfirmationDialog.show();
		((TextView)ConfirmationDialog.findViewById(R.id.txtTitle)).setText(title);

		ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Class[] Classes = new Class[] { int.class ,int.class ,int.class ,int.class };
	   	        Object[] Params = new Object[] { GrandID , UserID , newCreatedBy , UNID };
	   	        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI" ,"DeleteMember", Classes, (Activity)context,loadingDialog,Keys.KEY_LEAVE_GROUP).execute(Params);
				ConfirmationDialog.dismiss();
			}
		});
		ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmationDialog.dismiss();
			}
		});
		return ConfirmationDialog;
	}
	public String getDefaultAlarmTone()
	{
		// The system's default notification sound; it is stored with each new member row, and an
		// empty string is used when the device has none.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if(uri != null)
			return uri + "";
		else
			return "";
	}

	
	/**
	 * Counts are fixed for a brand-new group: the creator is admin and the only member, with no
	 * tasks. LocalID is 1 offline and 0 online, and the creating Activity is finished after the
	 * details screen starts.
	 */
	private void NavigateToDetails(boolean isOnline,int GrandID , String Name , String Relative , String BirthDate)
	{
		Intent intent = new Intent(context, OldManDetailsActivity.class);
		intent.putExtra("GrandID", GrandID);
		intent.putExtra("Name", Name);
		intent.putExtra("RelativeRelation", Relative);
		intent.putExtra("BirthDate", BirthDate);
		intent.putExtra("IsAdmin", 1);//he is admin and type = 1
		intent.putExtra("LocalID", (isOnline)? 0 : 1);
		intent.putExtra("MembersCount", 1);
		intent.putExtra("ClosedTasks", 0);
		intent.putExtra("OpenedTasks", 0);
		
		((Activity)context).startActivity(intent);
		((Activity)context).finish();
	}
	/**
	 * Returns the edited fields to the calling Activity with RESULT_OK and finishes it; LocalID is
	 * 0 online and -GrandID offline, e.g. 42 gives -42.
	 */
	private void SetResult(boolean isOnline,int GrandID ,String Name , String Relative , String BirthDate)
	{
		Intent i = new Intent();
		i.putExtra("Name", Name);
		i.putExtra("RelativeRelation", Relative);
		i.putExtra("BirthDate", BirthDate);
		i.putExtra("LocalID", (isOnline)? 0 : GrandID * -1);//send as negative localID = gradnID
		((Activity)context).setResult(Activity.RESULT_OK, i);
		((Activity)context).finish();
	}

	/**
	 * For each task of this grand for the current user, cancels its scheduled alarms through
	 * AlarmService using the task type and date range, then deletes the stored alarm values; the
	 * task rows themselves remain.
	 */
	public void DeleteAllTasksAlarms(int GrandID)
	{
		AlarmService alarmService = new AlarmService(context);
		List<Integer> TaskIDsList = DB.getGrandTasksIDs(GrandID, UserID);
		for(int taskID : TaskIDsList)
		{
			GrandTask grandTask = DB.getGrandTask(taskID);
			List<AlarmValue> alarms = DB.getAlarmValueByTaskID(taskID);
			alarmService.removeAlarms(grandTask.getTaskTypeId(), grandTask.getStartDate(), grandTask.getEndDate(), alarms);
			DB.deleteAlarmValueByTaskID(grandTask.getId());
		}
	}
	/**
	 * Splits the date on "/" and passes the three parts, in order, to Dates.getGregorianCalendar;
	 * fewer than three parts throws ArrayIndexOutOfBoundsException and a non-numeric part throws
	 * NumberFormatException.
	 */
	public boolean IsValidBirthDate(String grandBirthDate)
	{
		Dates dates = new Dates();
		GregorianCalendar today = (GregorianCalendar) GregorianCalendar.getInstance();
		// The cut-off is the current moment minus one day, so only a date resolving to a moment
		// after that is rejected.
		today.add(Calendar.DATE, -1);
		GregorianCalendar date = dates.getGregorianCalendar(Integer.parseInt(grandBirthDate.split("/")[0]), Integer.parseInt(grandBirthDate.split("/")[1]), Integer.parseInt(grandBirthDate.split("/")[2]));
		if(date.after(today))
			return false;
		return true;
	}
}

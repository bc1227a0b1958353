/*
 * Logs the user out. SignOut shows a yes/no confirmation dialog, and its Yes button runs
 * confirmLogOut. For a Facebook or Google sign-in recorded in preferences, confirmLogOut starts a
 * background worker that closes that provider's session. It then stops three alarms, blanks the
 * stored user preferences, deletes the local database and restarts at the login screen. The
 * context passed in must be an Activity, because confirmLogOut casts it to finish the task.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.plus.Plus;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

public class LogOutClass{

	int socialMediaID;
	SharedPrefs Prefs;
	Context context;
	Dialog ConfirmationDialog;
	AlarmService alarmService;
	LoadingDialog loadingDialog;
	
	public LogOutClass(Context context)
	{
		this.context = context;
		Prefs = new SharedPrefs(context);
		alarmService = new AlarmService(context);
		loadingDialog = new LoadingDialog(context);
		// An empty stored ID leaves socialMediaID at 0. A non-numeric value makes parseInt throw
		// here.
		if(!Prefs.getPreferences(R.string.Key_SocialMediaID, "").equals(""))
			socialMediaID = Integer.parseInt(Prefs.getPreferences(R.string.Key_SocialMediaID, ""));
	}
	
	public void SignOut()
	{
		ConfirmationDialog = new Dialog(context);
		ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
		
		//Set The Dialog Background And The Form Title
		ConfirmationDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));
		ConfirmationDialog.show();
		((TextView)ConfirmationDialog.findViewById(R.id.txtTitle)).setText("هل تود فعلا تسجيل الخروج من التطبيق؟");
		
		//Set The Yes Button Listener
		ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				confirmLogOut();
			}
		});
		
		//Set The No Button Listener
		ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ConfirmationDialog.dismiss();				
			}
		});
	}
	
	//Do LogOut Operation
	public void confirmLogOut()
	{
		// The worker runs asynchronously, so the cleanup steps below go ahead without waiting for
		// the provider logout to finish.
		if(socialMediaID == Values.KEY_FACEBOOK)
			new LogOutWorker().execute(Values.KEY_FACEBOOK);
		else if(socialMediaID == Values.KEY_GOOGLE)
			new LogOutWorker().execute(Values.KEY_GOOGLE);
		
		alarmService.stopAlarm(Values.ALARM_INTERVAL_DAY);
		alarmService.stopAlarm(Values.ALARM_SERVER_POOLING);
		alarmService.stopAlarm(Values.ALARM_SERVER_MEMBER_POOLING);
		clearPreference();
		context.deleteDatabase("BerWaledeen");
		
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP with NEW_TASK starts the login screen, and finishAffinity then finishes the
        // calling activity and those beneath it with the same affinity, so back cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ActivityCompat.finishAffinity((Activity) context);
	}
	
	//Do LogOut when user is connected via Facebook
	public void LogOutFacebook()
	{
		Session session = Session.getActiveSession();
		if (session!=null && !session.isClosed())
			session.closeAndClearTokenInformation();
	}
	
	//Do LogOut when user is connected via Google Plus
	public void LogOutGoogle()
	{
		// The client is a static field of the Google login screen; when it is null there is
		// nothing to clear or disconnect.
		if (GoogleLoginActivity.mGoogleApiClient != null) {
		    Plus.AccountApi.clearDefaultAccount(GoogleLoginActivity.mGoogleApiClient);
		    GoogleLoginActivity.mGoogleApiClient.disconnect();
		}
	}
	
	//Clear The User Info [Private User Preference]
	public void clearPreference(){
		// Each key is overwritten with an empty string rather than removed, and the constructor
		// reads an empty SocialMediaID as no provider.
		Prefs.savePreferences(R.string.Key_UserID, "");
		Prefs.savePreferences(R.string.Key_Name, "");
		Prefs.savePreferences(R.string.Key_Email, "");
		Prefs.savePreferences(R.string.Key_Image, "");
		Prefs.savePreferences(R.string.Key_LoginID, "");
		Prefs.savePreferences(R.string.Key_Password, "");
		Prefs.savePreferences(R.string.Key_LastLoginDate, "");
		Prefs.savePreferences(R.string.Key_JoinDate, "");
		Prefs.savePreferences(R.string.Key_SocialMediaID, "");
	}
	
	//Dismiss The Dialog If It Is Showing
	public void DismissDialog() {
		// Does nothing when SignOut was never called or the dialog is already hidden.
		if(ConfirmationDialog != null && ConfirmationDialog.isShowing())
			ConfirmationDialog.dismiss();
	}
	
	//Background Worker To Do Logout Operation
	class LogOutWorker extends AsyncTask<Integer, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        // Runs on the UI thread before doInBackground, and onPostExecute closes the same
	        // dialog when the provider logout returns.
	        loadingDialog.openLoadingDialog();
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			// Any key other than Facebook takes the Google path; confirmLogOut only ever passes
			// these two keys.
			if(params[0] == Values.KEY_FACEBOOK)
				LogOutFacebook();
			else
				LogOutGoogle();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingDialog.closeLoadingDialog();
		}			
	}
}

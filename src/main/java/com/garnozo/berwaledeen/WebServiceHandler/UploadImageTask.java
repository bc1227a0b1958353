/*
 * Uploads one file in the background and reports a number parsed from the reply to an activity
 * that implements InterfacesBindTasks. onPreExecute opens the loading dialog, doInBackground calls
 * SendFile, and onPostExecute turns the first response line into an int and passes it, with the
 * dialog, to BindInterfaces.
 */
package com.garnozo.berwaledeen.WebServiceHandler;

import android.app.Activity;
import android.os.AsyncTask;

import com.garnozo.berwaledeen.Tools.LoadingDialog;

import java.io.File;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadImageTask extends AsyncTask<Object, Void, Object>{
	
	
	InterfacesBindTasks mInterfaces;
	File file;
	LoadingDialog mLoadingDialog;
	public UploadImageTask(Activity activity,File file,LoadingDialog loadingDialog) {
		this.file=file;
		mLoadingDialog=loadingDialog;
		 // The cast throws ClassCastException if the activity does not implement
		 // InterfacesBindTasks.
		 mInterfaces=(InterfacesBindTasks)activity;
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		if(mLoadingDialog!=null){
			mLoadingDialog.openLoadingDialog();
		}
	}
	
	
	
	@Override
	protected Object doInBackground(Object... params) {
		return SendFile(file);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		int item=0;
		// Only the text before the first CRLF counts. A reply of "17\r\nOK" gives 17, SendFile's
		// "-1" gives -1, and an empty reply leaves item at 0.
		if(!result.toString().split("\r\n")[0].equals("")){
			 item=Integer.parseInt(result.toString().split("\r\n")[0]);
		}
		
		mInterfaces.BindInterfaces(item,mLoadingDialog);
		
	}
	
	public String SendFile(File file){
		String responseBody="";
		String fileUpload=RestAPI.BaseUrl + "Default.aspx";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost request = new HttpPost(fileUpload);
		// The whole file is the raw POST body, labelled application/zip, not a multipart form.
		FileEntity reqEntity = new FileEntity(file, "application/zip");
		request.setEntity(reqEntity);
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				responseBody=EntityUtils.toString(entity);
				entity.consumeContent();
			}
			// Any status but 200 gives "-1", whatever the body says.
			if(response.getStatusLine().getStatusCode()!=200) {
				responseBody="-1";
			}
		}  catch (SocketException s) {
			s.printStackTrace();
			responseBody="-1";
		} catch (Exception e) {
			e.printStackTrace();
			responseBody="";
		}
		
		// This runs after both success and caught exceptions, releasing the client's connections.
		httpclient.getConnectionManager().shutdown();
		return responseBody;
	}
	
		
	
}

/*
 * Callback contract that AsyncTaskHandler and UploadImageTask call on the UI thread.
 * AsyncTaskHandler uses the Object overloads, with or without a target view, and UploadImageTask
 * uses the int overload with its parsed response.
 */
package com.garnozo.berwaledeen.WebServiceHandler;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnozo.berwaledeen.Tools.LoadingDialog;

public interface InterfacesBindTasks {
	public void BindInterfaces();
	public void BindInterfaces(int imageNum, LoadingDialog loadingDialog);
	public void BindInterfaces(Object object, LoadingDialog loadingDialog,int requestKey);
	public void BindInterfaces(Object object,ListView lstView, LoadingDialog loadingDialog,int requestKey);
	public void BindInterfaces(Object object,TextView txtView, LoadingDialog loadingDialog,int requestKey);
	public void BindInterfaces(Object object,View rowView, LoadingDialog loadingDialog,int requestKey);
}

/*
 * Runs a named web method off the UI thread and hands its result back to a callback object. A
 * constructor records the class and method names, the parameter types, a callback cast to
 * InterfacesBindTasks, an optional loading dialog, an optional target view and a request key, and
 * execute() then supplies the parameter values. onPreExecute opens the dialog on the UI thread,
 * doInBackground builds a WebMethodInvoke and calls invokeObject, and onPostExecute picks the
 * BindInterfaces overload that matches the view supplied. The request key comes back unchanged, so
 * one callback can tell its requests apart.
 */
package com.garnozo.berwaledeen.WebServiceHandler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;

public class AsyncTaskHandler extends AsyncTask<Object, Void, Object> {
	String mClassName;
	String mMethodName;
	/**
	 * Every constructor fills this by casting its host argument, so that receiver, service or
	 * activity must implement InterfacesBindTasks or construction throws ClassCastException.
	 */
	InterfacesBindTasks mInterfaces;
	Class[] mParamsClass;
	LoadingDialog mLoadingDialog;
	/**
	 * Each constructor assigns at most one of lstView, rowView and txtView, and whichever one is
	 * set decides the callback overload.
	 */
	ListView lstView;
	View rowView;
	TextView txtView;
	int RequestKey;
	public AsyncTaskHandler(String mClassName,
			String mMethodName,Class[] ParamsClass, BroadcastReceiver mBroadcastReceiver,LoadingDialog loadingDialog,int RequestKey) {
		super();
		this.mClassName = mClassName;
		this.mMethodName = mMethodName;
		this.mParamsClass = ParamsClass;
		mInterfaces=(InterfacesBindTasks)mBroadcastReceiver;
		mLoadingDialog=loadingDialog;
		this.RequestKey=RequestKey;
	}

	public AsyncTaskHandler(String mClassName,
			String mMethodName,Class[] ParamsClass, FirebaseInstanceIdService firebaseService,LoadingDialog loadingDialog,int RequestKey) {
		super();
		this.mClassName = mClassName;
		this.mMethodName = mMethodName;
		this.mParamsClass = ParamsClass;
		mInterfaces=(InterfacesBindTasks)firebaseService;
		mLoadingDialog=loadingDialog;
		this.RequestKey=RequestKey;
	}

	public AsyncTaskHandler(String mClassName,
							String mMethodName,Class[] ParamsClass, FirebaseMessagingService firebaseService,LoadingDialog loadingDialog,int RequestKey) {
		super();
		this.mClassName = mClassName;
		this.mMethodName = mMethodName;
		this.mParamsClass = ParamsClass;
		mInterfaces=(InterfacesBindTasks)firebaseService;
		mLoadingDialog=loadingDialog;
		this.RequestKey=RequestKey;
	}

	

	public AsyncTaskHandler(String mClassName, String mMethodName,Class[] ParamsClass,Activity act,LoadingDialog loadingDialog,int RequestKey) {
		super();
		this.mClassName = mClassName;
		this.mMethodName = mMethodName;
		this.mParamsClass = ParamsClass;
		mInterfaces=(InterfacesBindTasks)act;
		mLoadingDialog=loadingDialog;
		this.RequestKey=RequestKey;
		
	}
	public AsyncTaskHandler(String mClassName, String mMethodName,Class[] ParamsClass,Activity act, ListView lstView,LoadingDialog loadingDialog,int RequestKey) {
		super();
		this.mClassName = mClassName;
		this.mMethodName = mMethodName;
		this.mParamsClass = ParamsClass;
		mInterfaces=(InterfacesBindTasks)act;
		this.lstView=lstView;
		mLoadingDialog=loadingDialog;
		this.RequestKey=RequestKey;
	}

	public AsyncTaskHandler(String mClassName, String mMethodName,Class[] ParamsClass,Activity act,View rowView,LoadingDialog loadingDialog,int RequestKey) {
		super();
		this.mClassName = mClassName;
		this.mMethodName = mMethodName;
		this.mParamsClass = ParamsClass;
		mInterfaces=(InterfacesBindTasks)act;
		this.rowView=rowView;
		mLoadingDialog=loadingDialog;
		this.RequestKey=RequestKey;
	}
	public AsyncTaskHandler(String mClassName, String mMethodName,Class[] ParamsClass,Activity act,TextView txtView,LoadingDialog loadingDialog,int RequestKey) {
		super();
		this.mClassName = mClassName;
		this.mMethodName = mMethodName;
		this.mParamsClass = ParamsClass;
		mInterfaces=(InterfacesBindTasks)act;
		this.txtView=txtView;
		mLoadingDialog=loadingDialog;
		this.RequestKey=RequestKey;
	}
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		// The isShowing check keeps a dialog that is already open from being opened a second time.
		if(mLoadingDialog!=null&&!mLoadingDialog.isShowing()){
			mLoadingDialog.openLoadingDialog();
		}
	}
	@Override
	protected Object doInBackground(Object... paramsValue) {
		Object mItemObject=null;
		WebMethodInvoke mWebMethodInvoke;
		// If the task is cancelled before this point, the web call is skipped and null is
		// returned, and AsyncTask then runs onCancelled instead of onPostExecute.
		if(!isCancelled()){
		mWebMethodInvoke = new WebMethodInvoke(mClassName, mMethodName);
		mItemObject = mWebMethodInvoke.invokeObject(mParamsClass, paramsValue);
		}
		return mItemObject;
	
	}
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		// When no view was given, as with the receiver, Firebase service and plain activity
		// constructors, the final viewless overload gets the result.
		if(lstView!=null){
			mInterfaces.BindInterfaces(object,lstView,mLoadingDialog,RequestKey);
		}else if(rowView!=null){
			mInterfaces.BindInterfaces(object,rowView,mLoadingDialog,RequestKey);
		}else if(txtView!=null){
			mInterfaces.BindInterfaces(object,txtView,mLoadingDialog,RequestKey);
		}
		else{
		mInterfaces.BindInterfaces(object,mLoadingDialog,RequestKey);
		}
	}
}

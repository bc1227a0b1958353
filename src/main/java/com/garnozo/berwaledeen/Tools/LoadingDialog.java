/*
 * Wraps one title-less Dialog that shows the loading layout over a transparent background and
 * cannot be cancelled by the user, so callers must close it themselves.
 */
package com.garnozo.berwaledeen.Tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.garnozo.berwaledeen.R;

public class LoadingDialog {

	public Dialog mLoadingDialog;
	
	public LoadingDialog(Context Cxt)
	{
		mLoadingDialog = new Dialog(Cxt);
		mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void openLoadingDialog() 
	{
		mLoadingDialog.setContentView(R.layout.loading);
		mLoadingDialog.show();
		// ColorDrawable(0) is fully transparent, leaving only the loading layout visible.
		mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mLoadingDialog.setCancelable(false);
	}
	
	public void closeLoadingDialog()
	{
		mLoadingDialog.dismiss();
	}

    public boolean isShowing()
    {
        if(mLoadingDialog != null)
            return mLoadingDialog.isShowing();
        return false;
    }
}

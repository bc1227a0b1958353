/*
 * Shows a static About screen. After inflating the layout it sets up the app's ActionBar helper
 * with the about title, fills four text views from string resources and sets background drawables
 * on seven image views. attachBaseContext wraps the context with Calligraphy so the layout's
 * custom fonts apply.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.garnozo.berwaledeen.BerTools.ActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**********************************************************************
 * About Activity
 * show data about project
 **********************************************************************/
public class AboutActivity extends Activity {
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// The title comes from a string resource; the second argument is an empty string.
		new ActionBar(this, getResources().getString(R.string.about_activity), "", true);
		
		((TextView)findViewById(R.id.txt1)).setText(getResources().getString(R.string.txt1));
		((TextView)findViewById(R.id.txt2)).setText(getResources().getString(R.string.txt2));
		((TextView)findViewById(R.id.txt3)).setText(getResources().getString(R.string.txt3));
		((TextView)findViewById(R.id.txt4)).setText(getResources().getString(R.string.txt4));
		// The icon drawables are set here, at runtime, rather than in the layout, by replacing
		// each view's background.
		findViewById(R.id.img1).setBackground(getResources().getDrawable(R.drawable.fb));
		findViewById(R.id.img2).setBackground(getResources().getDrawable(R.drawable.tw));
		findViewById(R.id.img3).setBackground(getResources().getDrawable(R.drawable.yt));
		findViewById(R.id.img4).setBackground(getResources().getDrawable(R.drawable.ins));
		findViewById(R.id.img5).setBackground(getResources().getDrawable(R.drawable.wp));
		findViewById(R.id.imgDawa).setBackground(getResources().getDrawable(R.drawable.rawda));
		findViewById(R.id.imgqv).setBackground(getResources().getDrawable(R.drawable.qv));
		
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Calligraphy needs the wrapped context to be in place before setContentView inflates
	    // views, and this hook runs before onCreate.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}

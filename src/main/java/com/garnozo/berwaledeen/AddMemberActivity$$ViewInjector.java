/*
 * Binds AddMemberActivity's two view fields. inject looks up each id in source through the Finder,
 * which demands the view exist, then casts it and assigns it to the target field. reset clears
 * both fields again.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

public class AddMemberActivity$$ViewInjector<T extends AddMemberActivity> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.ETSearch, "field 'ETSearch'");
		target.ETSearch = (EditText) finder.castView(view, R.id.ETSearch, "field 'ETSearch'");
		view = (View) finder.findRequiredView(source, R.id.lstView, "field 'lstView'");
		target.lstView = (ListView) finder.castView(view, R.id.lstView, "field 'lstView'");
	}

	/**
	 * After reset, both fields are null until inject runs again.
	 */
	@Override public void reset(T target) {
		target.ETSearch = null;
		target.lstView = null;
	}
}

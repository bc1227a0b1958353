/*
 * Binds three views of a GrandActivity layout to its fields through ButterKnife: inject finds each
 * required view by id and casts it to the field's type, and reset sets the same three fields back
 * to null.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GrandActivity$$ViewInjector<T extends com.garnozo.berwaledeen.GrandActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // lacking any of these ids stops the injection.
    view = (View) finder.findRequiredView(source, R.id.txtSearchIcon, "field 'txtSearchIcon'");
    target.txtSearchIcon = (TextView) finder.castView(view, R.id.txtSearchIcon, "field 'txtSearchIcon'");
    view = (View) finder.findRequiredView(source, R.id.ETSearch, "field 'ETSearch'");
    target.ETSearch = (EditText) finder.castView(view, R.id.ETSearch, "field 'ETSearch'");
    view = (View) finder.findRequiredView(source, R.id.lstView, "field 'lstView'");
    target.lstView = (ListView) finder.castView(view, R.id.lstView, "field 'lstView'");
  }

  @Override public void reset(T target) {
    target.txtSearchIcon = null;
    target.ETSearch = null;
    target.lstView = null;
  }
}

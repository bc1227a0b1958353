/*
 * Binds the five views that AddOldManActivity uses to its fields and clears them again. inject
 * looks up each view by resource id through the Finder and casts it to the field's type. reset
 * nulls those same fields.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AddOldManActivity$$ViewInjector<T extends AddOldManActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source. The quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.ETOldName, "field 'OldName'");
    target.OldName = finder.castView(view, R.id.ETOldName, "field 'OldName'");
    view = finder.findRequiredView(source, R.id.ETHijriDate, "field 'HijriDate'");
    target.HijriDate = finder.castView(view, R.id.ETHijriDate, "field 'HijriDate'");
    view = finder.findRequiredView(source, R.id.ETGorgenDate, "field 'GorgenDate'");
    target.GorgenDate = finder.castView(view, R.id.ETGorgenDate, "field 'GorgenDate'");
    view = finder.findRequiredView(source, R.id.SPRelativeRelation, "field 'SPRelativeRelation'");
    target.SPRelativeRelation = finder.castView(view, R.id.SPRelativeRelation, "field 'SPRelativeRelation'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'");
  }

  /**
   * Nulls every field that inject assigned, so the target stops holding references to those views.
   */
  @Override public void reset(T target) {
    target.OldName = null;
    target.HijriDate = null;
    target.GorgenDate = null;
    target.SPRelativeRelation = null;
    target.btnSave = null;
  }
}

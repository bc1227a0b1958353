/*
 * Binds the settings screen's seven views to SettingsActivity's fields, and clears them again.
 * inject looks up each view by id in the source, casts it to the field's type and assigns it to
 * the target. reset sets the same seven fields back to null.
 */
package com.garnozo.berwaledeen;

import android.view.View;

import butterknife.ButterKnife;

public class SettingsActivity$$ViewInjector<T extends com.garnozo.berwaledeen.SettingsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id, so every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.imgStartTime, "field 'imgStartTime'");
    // castView converts the found view to the declared field type, so changing a widget's type in
    // the layout means changing the field's type too.
    target.imgStartTime = finder.castView(view, R.id.imgStartTime, "field 'imgStartTime'");
    view = finder.findRequiredView(source, R.id.TxTStartTimeValue, "field 'TxTStartTimeValue'");
    target.TxTStartTimeValue = finder.castView(view, R.id.TxTStartTimeValue, "field 'TxTStartTimeValue'");
    view = finder.findRequiredView(source, R.id.imgEndTime, "field 'imgEndTime'");
    target.imgEndTime = finder.castView(view, R.id.imgEndTime, "field 'imgEndTime'");
    view = finder.findRequiredView(source, R.id.TxTEndTimeValue, "field 'TxTEndTimeValue'");
    target.TxTEndTimeValue = finder.castView(view, R.id.TxTEndTimeValue, "field 'TxTEndTimeValue'");
    view = finder.findRequiredView(source, R.id.switchAlarms, "field 'switchAlarms'");
    target.switchAlarms = finder.castView(view, R.id.switchAlarms, "field 'switchAlarms'");
    view = finder.findRequiredView(source, R.id.switchNotification, "field 'switchNotification'");
    target.switchNotification = finder.castView(view, R.id.switchNotification, "field 'switchNotification'");
    view = finder.findRequiredView(source, R.id.stopAlarmTimeLayout, "field 'stopAlarmTimeLayout'");
    target.stopAlarmTimeLayout = finder.castView(view, R.id.stopAlarmTimeLayout, "field 'stopAlarmTimeLayout'");
  }

  /**
   * Fields cleared here must match the ones assigned in inject, so the target holds no view
   * references after reset.
   */
  @Override public void reset(T target) {
    target.imgStartTime = null;
    target.TxTStartTimeValue = null;
    target.imgEndTime = null;
    target.TxTEndTimeValue = null;
    target.switchAlarms = null;
    target.switchNotification = null;
    target.stopAlarmTimeLayout = null;
  }
}

/*
 * Binds the activity's Parent field to the view with id Parent through the supplied Finder when
 * inject runs, and sets the field back to null in reset.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

public class AddTaskTypeActivity$$ViewInjector<T extends AddTaskTypeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Parent, "field 'Parent'");
    target.Parent = finder.castView(view, R.id.Parent, "field 'Parent'");
  }

  @Override public void reset(T target) {
    target.Parent = null;
  }
}

/*
 * Fills the ViewPager and PagerTabStrip fields of a FriendsActivity from the views found in the
 * given source, and sets both back to null on reset.
 */
package com.garnozo.berwaledeen;

import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class FriendsActivity$$ViewInjector<T extends com.garnozo.berwaledeen.FriendsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field for the finder's error message when no view with this
    // id exists.
    view = finder.findRequiredView(source, R.id.pager, "field 'Pager'");
    target.Pager = finder.castView(view, R.id.pager, "field 'Pager'");
    view = finder.findRequiredView(source, R.id.pager_title_strip, "field 'TabStrip'");
    target.TabStrip = finder.castView(view, R.id.pager_title_strip, "field 'TabStrip'");
  }

  @Override public void reset(T target) {
    target.Pager = null;
    target.TabStrip = null;
  }
}

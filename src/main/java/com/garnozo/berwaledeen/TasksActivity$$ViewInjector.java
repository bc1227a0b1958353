/*
 * Binds the pager and tab strip from the inflated layout to the public Pager and TabStrip fields
 * of a TasksActivity, and sets both back to null on reset.
 */
package com.garnozo.berwaledeen;

import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class TasksActivity$$ViewInjector<T extends TasksActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the layout has no view with
        // this id.
        view = finder.findRequiredView(source, R.id.pager, "field 'Pager'");
        target.Pager = finder.castView(view, R.id.pager, "field 'Pager'");
        view = finder.findRequiredView(source, R.id.pager_title_strip, "field 'TabStrip'");
        target.TabStrip = finder.castView(view, R.id.pager_title_strip, "field 'TabStrip'");
    }

    @Override
    public void reset(T target) {
        // Once reset has run, the fields stay null until inject runs again.
        target.Pager = null;
        target.TabStrip = null;
    }
}

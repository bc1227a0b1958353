/*
 * Binds OldMenActivity's search box, list and add button to their views by ID, and clears those
 * fields again in reset. Each lookup is required, so a layout that lacks one of the IDs fails with
 * the field description passed alongside it.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

public class OldMenActivity$$ViewInjector<T extends com.garnozo.berwaledeen.OldMenActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ETSearch, "field 'Search'");
        target.Search = finder.castView(view, R.id.ETSearch, "field 'Search'");
        view = finder.findRequiredView(source, R.id.lstView, "field 'lstView'");
        target.lstView = finder.castView(view, R.id.lstView, "field 'lstView'");
        view = finder.findRequiredView(source, R.id.btnAddOldMan, "field 'btnAddOldMan'");
        target.btnAddOldMan = finder.castView(view, R.id.btnAddOldMan, "field 'btnAddOldMan'");
    }

    /**
     * Dropping the three references lets the activity release views it no longer shows.
     */
    @Override public void reset(T target) {
        target.Search = null;
        target.lstView = null;
        target.btnAddOldMan = null;
    }
}

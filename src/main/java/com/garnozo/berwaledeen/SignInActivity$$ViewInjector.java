/*
 * Binds the sign-in screen's email and password EditTexts to SignInActivity by looking each up by
 * id and casting it, and reset nulls both fields again.
 */
package com.garnozo.berwaledeen;

import android.view.View;

import butterknife.ButterKnife;

public class SignInActivity$$ViewInjector<T extends com.garnozo.berwaledeen.SignInActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ETEmail, "field 'ETEmail'");
    target.ETEmail = finder.castView(view, R.id.ETEmail, "field 'ETEmail'");
    view = finder.findRequiredView(source, R.id.ETPassword, "field 'ETPassword'");
    target.ETPassword = finder.castView(view, R.id.ETPassword, "field 'ETPassword'");
  }

  /**
   * Clears the same two fields that inject assigned.
   */
  @Override public void reset(T target) {
    target.ETEmail = null;
    target.ETPassword = null;
  }
}

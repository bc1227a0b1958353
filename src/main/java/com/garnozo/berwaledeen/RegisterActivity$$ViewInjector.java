/*
 * Binds RegisterActivity's profile image view and its four text fields to views looked up by ID in
 * the given source, and reset clears the same five fields again.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class RegisterActivity$$ViewInjector<T extends RegisterActivity> implements ButterKnife.Injector<T> {

  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view must exist: findRequiredView fails on a missing ID, and castView fails on a wrong
    // type, using the quoted field name in the error.
    view = finder.findRequiredView(source, R.id.IVUser, "field 'IVUser'");
    target.IVUser = (ImageView) finder.castView(view, R.id.IVUser, "field 'IVUser'");
    view = finder.findRequiredView(source, R.id.ETName, "field 'ETName'");
    target.ETName = (EditText) finder.castView(view, R.id.ETName, "field 'ETName'");
    view = finder.findRequiredView(source, R.id.ETEmail, "field 'ETEmail'");
    target.ETEmail = (EditText) finder.castView(view, R.id.ETEmail, "field 'ETEmail'");
    view = finder.findRequiredView(source, R.id.ETPassword, "field 'ETPassword'");
    target.ETPassword = (EditText) finder.castView(view, R.id.ETPassword, "field 'ETPassword'");
    view = finder.findRequiredView(source, R.id.ETPasswordReply, "field 'ETPasswordReply'");
    target.ETPasswordReply = (EditText) finder.castView(view, R.id.ETPasswordReply, "field 'ETPasswordReply'");
  }

  @Override
  public void reset(T target) {
    // Clearing all five fields stops the activity from holding its views after unbinding.
    target.IVUser = null;
    target.ETName = null;
    target.ETEmail = null;
    target.ETPassword = null;
    target.ETPasswordReply = null;
  }
}

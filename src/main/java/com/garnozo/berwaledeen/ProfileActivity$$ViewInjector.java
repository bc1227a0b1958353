/*
 * Binds this activity's view fields to views found by id in a source, and clears them again.
 * inject looks up each required view through the finder, casts it to the field's type and assigns
 * it. reset sets the same nine fields back to null. inject must run before the fields are read,
 * and reset drops the references once the views are no longer needed.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ProfileActivity$$ViewInjector<T extends ProfileActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is fetched with findRequiredView. The quoted text names the field the view is for,
   * so that a failed lookup can name it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_name, "field 'Name'");
    target.Name = finder.castView(view, R.id.txt_name, "field 'Name'");
    view = finder.findRequiredView(source, R.id.txt_email, "field 'Email'");
    target.Email = finder.castView(view, R.id.txt_email, "field 'Email'");
    view = finder.findRequiredView(source, R.id.txt_password, "field 'Password'");
    target.Password = finder.castView(view, R.id.txt_password, "field 'Password'");
    view = finder.findRequiredView(source, R.id.LoadingBar, "field 'LoadingBar'");
    target.LoadingBar = finder.castView(view, R.id.LoadingBar, "field 'LoadingBar'");
    view = finder.findRequiredView(source, R.id.IV_UserImage, "field 'Image'");
    target.Image = finder.castView(view, R.id.IV_UserImage, "field 'Image'");
    view = finder.findRequiredView(source, R.id.profile_password_layout, "field 'passLayout'");
    target.passLayout = finder.castView(view, R.id.profile_password_layout, "field 'passLayout'");
    view = finder.findRequiredView(source, R.id.profile_email_layout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.profile_email_layout, "field 'emailLayout'");
    // nameLine and emailLine are declared as plain View, so the found view is assigned directly
    // without a castView step.
    view = finder.findRequiredView(source, R.id.name_line_below, "field 'nameLine'");
    target.nameLine = view;
    view = finder.findRequiredView(source, R.id.email_line_below, "field 'emailLine'");
    target.emailLine = view;
  }

  /**
   * Nulls exactly the fields inject set, so the target no longer holds references to its views.
   */
  @Override public void reset(T target) {
    target.Name = null;
    target.Email = null;
    target.Password = null;
    target.LoadingBar = null;
    target.Image = null;
    target.passLayout = null;
    target.emailLayout = null;
    target.nameLine = null;
    target.emailLine = null;
  }
}

/*
 * Binds the add-task screen's views: inject looks up six views by resource ID in the given source,
 * casts each to its widget type and stores it in the matching public field of the activity. reset
 * sets those same fields back to null. Each lookup and cast gets a quoted field name so a failure
 * can name the field involved.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

public class AddTaskActivity$$ViewInjector<T extends AddTaskActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ETTaskName, "field 'TaskName'");
    target.TaskName = (EditText) finder.castView(view, R.id.ETTaskName, "field 'TaskName'");
    view = finder.findRequiredView(source, R.id.ETDescription, "field 'Description'");
    target.Description = (EditText) finder.castView(view, R.id.ETDescription, "field 'Description'");
    view = finder.findRequiredView(source, R.id.SPTaskService, "field 'TaskService'");
    target.TaskService = (Spinner) finder.castView(view, R.id.SPTaskService, "field 'TaskService'");
    view = finder.findRequiredView(source, R.id.SPAssignedUser, "field 'AssignedUser'");
    target.AssignedUser = (Spinner) finder.castView(view, R.id.SPAssignedUser, "field 'AssignedUser'");
    view = finder.findRequiredView(source, R.id.SPTaskType, "field 'TaskType'");
    target.TaskType = (Spinner) finder.castView(view, R.id.SPTaskType, "field 'TaskType'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave'");
    target.btnSave = (Button) finder.castView(view, R.id.btnSave, "field 'btnSave'");
  }

  /**
   * Clears exactly the six fields that inject sets, so the activity keeps no view references after
   * reset.
   */
  @Override public void reset(T target) {
    target.TaskName = null;
    target.Description = null;
    target.TaskService = null;
    target.AssignedUser = null;
    target.TaskType = null;
    target.btnSave = null;
  }
}

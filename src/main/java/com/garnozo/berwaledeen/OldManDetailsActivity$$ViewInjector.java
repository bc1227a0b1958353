/*
 * Binds the views of the group-details screen to fields of an OldManDetailsActivity, and clears
 * them again. inject looks up each id in the source through the ButterKnife Finder, casts the view
 * to the field's declared type and stores it on the target. reset sets the same fields back to
 * null. OldManDetailsActivity.onCreate calls ButterKnife.inject(this) right after setContentView,
 * so every id looked up here must exist in the activity_oldmandetails layout by then. The class
 * keeps no state of its own; all of it lives on the target.
 */
package com.garnozo.berwaledeen;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The bound on T lets inject and reset write the package-private fields of OldManDetailsActivity
 * directly. This works only because both classes share a package, so those fields cannot become
 * private without breaking the bindings.
 */
public class OldManDetailsActivity$$ViewInjector<T extends OldManDetailsActivity> implements ButterKnife.Injector<T> {

    /**
     * Binds the fields in a fixed order: header labels, then the five tabs, then the five panels,
     * then the widgets inside the panels. The first id missing from source stops the whole call
     * with an exception. Fields bound before it stay set and those after it stay null. Each string
     * argument names the field and is used only in the error message.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not found instead of returning null. castView
        // throws when the found view is not an instance of the field's type, for example if this
        // id sat on an ImageView instead of a TextView.
        view = finder.findRequiredView(source, R.id.txtGrandName, "field 'txtGrandName'");
        target.txtGrandName = finder.castView(view, R.id.txtGrandName, "field 'txtGrandName'");
        view = finder.findRequiredView(source, R.id.txtAdminType, "field 'txtAdminType'");
        target.txtAdminType = finder.castView(view, R.id.txtAdminType, "field 'txtAdminType'");
        view = finder.findRequiredView(source, R.id.txtMemberCount, "field 'txtMemberCount'");
        target.txtMemberCount = finder.castView(view, R.id.txtMemberCount, "field 'txtMemberCount'");
        view = finder.findRequiredView(source, R.id.txtTasksClosedCount, "field 'txtTasksClosedCount'");
        target.txtTasksClosedCount = finder.castView(view, R.id.txtTasksClosedCount, "field 'txtTasksClosedCount'");
        view = finder.findRequiredView(source, R.id.txtTasksOpenedCount, "field 'txtTasksOpenedCount'");
        target.txtTasksOpenedCount = finder.castView(view, R.id.txtTasksOpenedCount, "field 'txtTasksOpenedCount'");
        // Each tab is bound as four views: container, inner layout, icon and text. ChangeTab in
        // the activity treats a click on any of these four ids as choosing the tab, and recolors
        // only the icon and text pair.
        view = finder.findRequiredView(source, R.id.tabDetails, "field 'tabDetails'");
        target.tabDetails = finder.castView(view, R.id.tabDetails, "field 'tabDetails'");
        view = finder.findRequiredView(source, R.id.tabDetailsLayout, "field 'tabDetailsLayout'");
        target.tabDetailsLayout = finder.castView(view, R.id.tabDetailsLayout, "field 'tabDetailsLayout'");
        view = finder.findRequiredView(source, R.id.tabDetailsIcon, "field 'tabDetailsIcon'");
        target.tabDetailsIcon = finder.castView(view, R.id.tabDetailsIcon, "field 'tabDetailsIcon'");
        view = finder.findRequiredView(source, R.id.tabDetailsText, "field 'tabDetailsText'");
        target.tabDetailsText = finder.castView(view, R.id.tabDetailsText, "field 'tabDetailsText'");
        view = finder.findRequiredView(source, R.id.tabMembers, "field 'tabMembers'");
        target.tabMembers = finder.castView(view, R.id.tabMembers, "field 'tabMembers'");
        view = finder.findRequiredView(source, R.id.tabMembersLayout, "field 'tabMembersLayout'");
        target.tabMembersLayout = finder.castView(view, R.id.tabMembersLayout, "field 'tabMembersLayout'");
        view = finder.findRequiredView(source, R.id.tabMembersIcon, "field 'tabMembersIcon'");
        target.tabMembersIcon = finder.castView(view, R.id.tabMembersIcon, "field 'tabMembersIcon'");
        view = finder.findRequiredView(source, R.id.tabMembersText, "field 'tabMembersText'");
        target.tabMembersText = finder.castView(view, R.id.tabMembersText, "field 'tabMembersText'");
        view = finder.findRequiredView(source, R.id.tabTasks, "field 'tabTasks'");
        target.tabTasks = finder.castView(view, R.id.tabTasks, "field 'tabTasks'");
        view = finder.findRequiredView(source, R.id.tabTasksLayout, "field 'tabTasksLayout'");
        target.tabTasksLayout = finder.castView(view, R.id.tabTasksLayout, "field 'tabTasksLayout'");
        view = finder.findRequiredView(source, R.id.tabTasksIcon, "field 'tabTasksIcon'");
        target.tabTasksIcon = finder.castView(view, R.id.tabTasksIcon, "field 'tabTasksIcon'");
        view = finder.findRequiredView(source, R.id.tabTasksText, "field 'tabTasksText'");
        target.tabTasksText = finder.castView(view, R.id.tabTasksText, "field 'tabTasksText'");
        view = finder.findRequiredView(source, R.id.tabAchieves, "field 'tabAchieves'");
        target.tabAchieves = finder.castView(view, R.id.tabAchieves, "field 'tabAchieves'");
        view = finder.findRequiredView(source, R.id.tabAchievesLayout, "field 'tabAchievesLayout'");
        target.tabAchievesLayout = finder.castView(view, R.id.tabAchievesLayout, "field 'tabAchievesLayout'");
        view = finder.findRequiredView(source, R.id.tabAchievesIcon, "field 'tabAchievesIcon'");
        target.tabAchievesIcon = finder.castView(view, R.id.tabAchievesIcon, "field 'tabAchievesIcon'");
        view = finder.findRequiredView(source, R.id.tabAchievesText, "field 'tabAchievesText'");
        target.tabAchievesText = finder.castView(view, R.id.tabAchievesText, "field 'tabAchievesText'");
        view = finder.findRequiredView(source, R.id.tabSettings, "field 'tabSettings'");
        target.tabSettings = finder.castView(view, R.id.tabSettings, "field 'tabSettings'");
        view = finder.findRequiredView(source, R.id.tabSettingsLayout, "field 'tabSettingsLayout'");
        target.tabSettingsLayout = finder.castView(view, R.id.tabSettingsLayout, "field 'tabSettingsLayout'");
        view = finder.findRequiredView(source, R.id.tabSettingsIcon, "field 'tabSettingsIcon'");
        target.tabSettingsIcon = finder.castView(view, R.id.tabSettingsIcon, "field 'tabSettingsIcon'");
        view = finder.findRequiredView(source, R.id.tabSettingsText, "field 'tabSettingsText'");
        target.tabSettingsText = finder.castView(view, R.id.tabSettingsText, "field 'tabSettingsText'");
        // These five layouts are the tab panels. ChangeTab makes one of them VISIBLE and sets the
        // other four to GONE.
        view = finder.findRequiredView(source, R.id.Details, "field 'Details'");
        target.Details = finder.castView(view, R.id.Details, "field 'Details'");
        view = finder.findRequiredView(source, R.id.Members, "field 'Members'");
        target.Members = finder.castView(view, R.id.Members, "field 'Members'");
        view = finder.findRequiredView(source, R.id.Tasks, "field 'Tasks'");
        target.Tasks = finder.castView(view, R.id.Tasks, "field 'Tasks'");
        view = finder.findRequiredView(source, R.id.Achieves, "field 'Achieves'");
        target.Achieves = finder.castView(view, R.id.Achieves, "field 'Achieves'");
        view = finder.findRequiredView(source, R.id.Settings, "field 'Settings'");
        target.Settings = finder.castView(view, R.id.Settings, "field 'Settings'");
        // The remaining bindings are widgets inside the panels: the settings tone label, the
        // details labels, the member and task search boxes with their list containers, and the
        // achievements filter spinner.
        view = finder.findRequiredView(source, R.id.txtAlarmTone, "field 'txtAlarmTone'");
        target.txtAlarmTone = finder.castView(view, R.id.txtAlarmTone, "field 'txtAlarmTone'");
        view = finder.findRequiredView(source, R.id.txtEdit, "field 'txtEdit'");
        target.txtEdit = finder.castView(view, R.id.txtEdit, "field 'txtEdit'");
        view = finder.findRequiredView(source, R.id.txtOldName, "field 'txtOldName'");
        target.txtOldName = finder.castView(view, R.id.txtOldName, "field 'txtOldName'");
        view = finder.findRequiredView(source, R.id.txtRelativeRelation, "field 'txtRelativeRelation'");
        target.txtRelativeRelation = finder.castView(view, R.id.txtRelativeRelation, "field 'txtRelativeRelation'");
        view = finder.findRequiredView(source, R.id.txtBirthDateGorgen, "field 'txtBirthDateGorgen'");
        target.txtBirthDateGorgen = finder.castView(view, R.id.txtBirthDateGorgen, "field 'txtBirthDateGorgen'");
        view = finder.findRequiredView(source, R.id.txtBirthDateHijri, "field 'txtBirthDateHijri'");
        target.txtBirthDateHijri = finder.castView(view, R.id.txtBirthDateHijri, "field 'txtBirthDateHijri'");
        // The two search fields are EditText rather than TextView, because the activity attaches a
        // TextWatcher to each to filter the lists below them.
        view = finder.findRequiredView(source, R.id.ETSearchMember, "field 'ETSearchMember'");
        target.ETSearchMember = finder.castView(view, R.id.ETSearchMember, "field 'ETSearchMember'");
        view = finder.findRequiredView(source, R.id.MembersRoot, "field 'MembersRoot'");
        target.MembersRoot = finder.castView(view, R.id.MembersRoot, "field 'MembersRoot'");
        view = finder.findRequiredView(source, R.id.txtNoMembers, "field 'txtNoMembers'");
        target.txtNoMembers = finder.castView(view, R.id.txtNoMembers, "field 'txtNoMembers'");
        view = finder.findRequiredView(source, R.id.ETSearchTask, "field 'ETSearchTask'");
        target.ETSearchTask = finder.castView(view, R.id.ETSearchTask, "field 'ETSearchTask'");
        view = finder.findRequiredView(source, R.id.TasksRoot, "field 'TasksRoot'");
        target.TasksRoot = finder.castView(view, R.id.TasksRoot, "field 'TasksRoot'");
        view = finder.findRequiredView(source, R.id.AchievesRoot, "field 'AchievesRoot'");
        target.AchievesRoot = finder.castView(view, R.id.AchievesRoot, "field 'AchievesRoot'");
        view = finder.findRequiredView(source, R.id.SPAchieves, "field 'SPAchieves'");
        target.SPAchieves = finder.castView(view, R.id.SPAchieves, "field 'SPAchieves'");
        // imgMode is bound as a TextView. FillGroupData fills it with an icon-font glyph and shows
        // it only when the loaded group's localID is nonzero.
        view = finder.findRequiredView(source, R.id.imgMode, "field 'imgMode'");
        target.imgMode = finder.castView(view, R.id.imgMode, "field 'imgMode'");
        // Line5 is declared as a plain View, so the found view is stored without castView and any
        // view type under this id is accepted.
        view = finder.findRequiredView(source, R.id.Line5, "field 'Line5'");
        target.Line5 = view;
        // btnDeleteGroup and Line5 are shown or hidden together by FillGroupData, according to the
        // group's admin flag.
        view = finder.findRequiredView(source, R.id.btnDeleteGroup, "field 'btnDeleteGroup'");
        target.btnDeleteGroup = finder.castView(view, R.id.btnDeleteGroup, "field 'btnDeleteGroup'");
    }

    /**
     * Sets every field that inject bound back to null, so the activity no longer refers to the old
     * view tree. A field added to inject needs a matching line here, or it keeps its stale view
     * after reset.
     */
    @Override public void reset(T target) {
        target.txtGrandName = null;
        target.txtAdminType = null;
        target.txtMemberCount = null;
        target.txtTasksClosedCount = null;
        target.txtTasksOpenedCount = null;
        target.tabDetails = null;
        target.tabDetailsLayout = null;
        target.tabDetailsIcon = null;
        target.tabDetailsText = null;
        target.tabMembers = null;
        target.tabMembersLayout = null;
        target.tabMembersIcon = null;
        target.tabMembersText = null;
        target.tabTasks = null;
        target.tabTasksLayout = null;
        target.tabTasksIcon = null;
        target.tabTasksText = null;
        target.tabAchieves = null;
        target.tabAchievesLayout = null;
        target.tabAchievesIcon = null;
        target.tabAchievesText = null;
        target.tabSettings = null;
        target.tabSettingsLayout = null;
        target.tabSettingsIcon = null;
        target.tabSettingsText = null;
        target.Details = null;
        target.Members = null;
        target.Tasks = null;
        target.Achieves = null;
        target.Settings = null;
        target.txtAlarmTone = null;
        target.txtEdit = null;
        target.txtOldName = null;
        target.txtRelativeRelation = null;
        target.txtBirthDateGorgen = null;
        target.txtBirthDateHijri = null;
        target.ETSearchMember = null;
        target.MembersRoot = null;
        target.txtNoMembers = null;
        target.ETSearchTask = null;
        target.TasksRoot = null;
        target.AchievesRoot = null;
        target.SPAchieves = null;
        target.imgMode = null;
        target.Line5 = null;
        target.btnDeleteGroup = null;
    }
}

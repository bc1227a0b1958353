/*
 * Builds scrollable rows for three lists into a caller-supplied LinearLayout: group members
 * filtered by name, grand tasks grouped by service, and achieve tasks. It also answers every tap
 * on those rows in one onClick that branches on the tapped view's id. The constructor fixes the
 * group (GrandID) and the signed-in user (UserID), and admin rights are re-read from
 * DatabaseHandler each time they are checked. onClick finds sibling views by walking getParent()
 * chains, so it depends on each row layout's nesting. FillMembers must run before any member tap,
 * because it creates the memberController that the spinner and delete-confirmation paths use.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.Controllers.GrandTaskController;
import com.garnozo.berwaledeen.Controllers.MemberController;
import com.garnozo.berwaledeen.ImageCaching.ImageLoader;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance is the click listener for every clickable view built by the three fill methods
 * and for the confirmation dialog's buttons, so onClick must tell them apart by view id alone.
 */
public class CustomAdapter implements View.OnClickListener {
//    Global Objects
    Activity activity;
    /**
     * Opened before most controller calls in onClick and then handed to them; the only place this
     * class closes it itself is the branch that refuses an edit.
     */
    LoadingDialog loadingDialog;
    /**
     * GrandID and UserID are fixed in the constructor; dimenInPixel is set only when FillMembers
     * runs.
     */
    int GrandID,dimenInPixel,UserID;
    private Images images = new Images();
    boolean NothingIsSelected;
    /**
     * ConfirmationDialog and DeletedView carry state from a txtDelete tap to the later btnYes or
     * btnNo tap; only the online txtDelete path sets them.
     */
    Dialog ConfirmationDialog;
    View DeletedView;

    //    DATABASE OBJECTS
    DatabaseHandler DB;                 //Database Rows
    /**
     * Created in FillMembers rather than in the constructor, so the spinner listener and the
     * btnYes branch work only after FillMembers has run.
     */
    MemberController memberController;  //Member Request Controller
    GrandTaskController taskController;//Grand Task Controller
    /**
     * Supplies the InternetIsConnected flag, which every read here defaults to true when it is
     * unset.
     */
    SharedPrefs Prefs;                //Shared Preferences

    //    Achieves Layout UI
    LinearLayout MainLayer, SecondLayer;
    /**
     * These layout fields are overwritten for each row in FillAchieves and again in onClick, so at
     * any moment they point at the last row built or tapped.
     */
    RelativeLayout FirstLayer;
    TextView imgOpenTask, imgAcceptTask, imgDeleteTask,
            txtOpenTask, txtAcceptTask, txtDeleteTask, imgCollapse;

    public CustomAdapter(Activity activity, int GrandID) {
        this.activity = activity;
        DB = new DatabaseHandler(activity);
        Prefs = new SharedPrefs(activity);
        this.GrandID = GrandID;
        // A missing stored id falls back to "-1" and parses to -1; a stored value that is not
        // numeric would make parseInt throw NumberFormatException.
        UserID = Integer.parseInt(new SharedPrefs(activity).getPreferences(R.string.Key_UserID, "-1"));
        taskController = new GrandTaskController(activity);
        loadingDialog = new LoadingDialog(activity);
    }

    /**
     * {Fill Group Members}
     */
    public void FillMembers(LinearLayout root, List<CustomClasses.ClassGrandGroupMember> lst, String SearchText) {
        NothingIsSelected = true;
        // getDimension returns pixels as a float, and the cast truncates it; the same value is
        // later used as both the width and the height for ImageLoader.
        this.dimenInPixel = (int) activity.getResources().getDimension(R.dimen.friend_img_dimension);
        memberController = new MemberController(activity);
        // Clearing first means calling this again, for example with new search text, replaces the
        // rows instead of adding to them.
        root.removeAllViews();

        for (CustomClasses.ClassGrandGroupMember member : lst) {
            // The filter is a case-insensitive substring match, so an empty SearchText keeps every
            // member; a null SearchText or a null Name would throw.
            if (member.Name.toLowerCase().contains(SearchText.toLowerCase())) {
                // With a null parent the attachToRoot flag has no effect, so the row stays
                // detached until root.addView adds it.
                View row = activity.getLayoutInflater().inflate(R.layout.adapter_grand_members, null, true);

                final TextView imgCollapse = (TextView) row.findViewById(R.id.imgCollapseMember);
                ProgressBar LoadingBar = (ProgressBar) row.findViewById(R.id.LoadingBar);
                ImageView imgMemberImage = (ImageView) row.findViewById(R.id.imgMemberImage);
                TextView txtMemberName = (TextView) row.findViewById(R.id.txtMemberName);
                TextView txtDelete = (TextView) row.findViewById(R.id.txtDelete);
                TextView txtAdmin = (TextView) row.findViewById(R.id.txtAdmin);

                // The signed-in user's admin flag is read from the database once per matching row.
                // Non-admins get an invisible collapse icon and no listeners, so their rows never
                // expand.
                if (DB.getGrandGroupMember(GrandID, UserID).getIsAdmin() == 0) {
                    imgCollapse.setVisibility(View.INVISIBLE);
                } else {
                    // set font for expand and collapse
                    UIHelper.setTextIconFont(activity, imgCollapse);

                    //set font for delete member
                    UIHelper.setTextIconFont(activity, txtDelete);
                    // The member's UserID is stored on the delete icon; it becomes DeletedView's
                    // tag and is parsed again when btnYes is tapped.
                    txtDelete.setTag(member.UserID);

                /* initialize Click Listener for images and spinner of membership */
                    LoadingBar.setOnClickListener(this);
                    // All of these ids lead to the first branch of onClick, so tapping any part of
                    // the row toggles it between showing the label and showing the spinner.
                    txtDelete.setOnClickListener(this);
                    imgCollapse.setOnClickListener(this);
                    imgMemberImage.setOnClickListener(this);
                    txtMemberName.setOnClickListener(this);
                    txtAdmin.setOnClickListener(this);

                    // initialize spinner for admin
                    List<CustomClasses.SpinnerItem> membership = new ArrayList<CustomClasses.SpinnerItem>();
                    // Spinner positions 0 and 1 match the IsAdmin values. This lets
                    // activateSpinner select the stored value directly and pass the chosen
                    // position on as the new membership.
                    membership.add(new CustomClasses.SpinnerItem(0, "عضو"));
                    membership.add(new CustomClasses.SpinnerItem(1, "مدير"));

                    Spinner spinner = (Spinner) row.findViewById(R.id.SPAdmin);
                    spinner.setAdapter(new SpinnerAdapter(activity, R.layout.spinner_item, membership));
                }
            /* set data for controlers */
                txtMemberName.setTag(member.UserID);
                txtMemberName.setText(member.Name);
                txtAdmin.setText((member.IsAdmin == 1) ? "مدير" : "عضو");
                txtAdmin.setTextColor(activity.getResources().getColor((member.IsAdmin == 1) ? R.color.Admin : R.color.Member));

                TextView imgMemberMode = (TextView) row.findViewById(R.id.imgMemberMode);
                // A nonzero localID marks a member row that is still offline and shows the offline
                // icon; zero removes the icon from the layout with GONE.
                if (member.localID == 0) {
                    imgMemberMode.setVisibility(View.GONE);
                } else {
                    imgMemberMode.setVisibility(View.VISIBLE);
                    imgMemberMode.setText(activity.getResources().getString(R.string.ic_offline_mode));
                    imgMemberMode.setTextColor(activity.getResources().getColor(R.color.offlineColor));
                    UIHelper.setTextIconFont(activity, imgMemberMode);
                }

                // The image reference travels as the view's tag, and the view starts hidden. The
                // image view is passed to ImageLoader together with the row's progress bar.
                imgMemberImage.setTag(member.Image);
                imgMemberImage.setVisibility(View.GONE);

                // load member image
                ImageLoader IL = new ImageLoader(activity, this.dimenInPixel, this.dimenInPixel, false, 0);
                IL.displayImage(new CustomClasses.PbAndImage(imgMemberImage, LoadingBar));

                root.addView(row);
            }
        }
    }

    /**
     * {Fill Grand Tasks}
     */
    public void FillTasks(LinearLayout root, List<CustomClasses.ClassGrandTask> lst, String SearchText) {
        // Clearing first keeps repeated searches from adding rows twice.
        root.removeAllViews();

        // Each service group gets at most one row. The inner loop stops at the first task whose
        // name matches, builds the row with all of the group's tasks, and then breaks. Example: a
        // group with tasks "Paint" and "Repair" searched with "pai" matches both names, but the
        // break adds the group once.
        for (CustomClasses.ClassGrandTask task : lst) {
            for (CustomClasses.ClassGrandTask GTask : task.Tasks) {

                if (GTask.TaskName.toLowerCase().contains(SearchText.toLowerCase())) {

                    LayoutInflater inflater = activity.getLayoutInflater();
                    View row = inflater.inflate(R.layout.adapter_grand_tasks, null, true);

                    TextView imgCollapse = (TextView) row.findViewById(R.id.imgCollapseTask);
                    TextView txtServiceName = (TextView) row.findViewById(R.id.txtServiceName);
                    TextView txtTaskCount = (TextView) row.findViewById(R.id.txtTaskCount);
                    LinearLayout Tasks_layout= (LinearLayout) row.findViewById(R.id.Tasks_layout);
                    UIHelper.setTextIconFont(activity, imgCollapse);
                    txtServiceName.setText(task.ServiceName);
                    // The count shown is the group's TaskCount, not the number of tasks that
                    // matched the search.
                    txtTaskCount.setText(task.TaskCount + " " + "مهمة");

                    imgCollapse.setOnClickListener(this);
                    txtServiceName.setOnClickListener(this);
                    txtTaskCount.setOnClickListener(this);

                    // Every task in the group is added under the service row, including tasks that
                    // did not match the search text.
                    for (CustomClasses.ClassGrandTask Task : task.Tasks) {
                        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                        View TasksLayout = inflater2.inflate(R.layout.adapter_grand_tasks_item, null);

                        TextView txtTaskName = (TextView) TasksLayout.findViewById(R.id.txtGrandTaskName);
                        TextView txtTaskType = (TextView) TasksLayout.findViewById(R.id.txtGrandTaskType);
                        TextView imgEditGrandTask = (TextView) TasksLayout.findViewById(R.id.imgEditGrandTask);
                        TextView imgDeleteGrandTask = (TextView) TasksLayout.findViewById(R.id.imgDeleteGrandTask);
                        TextView txtSpace = (TextView) TasksLayout.findViewById(R.id.txtSpace);
                        TextView imgTaskMode = (TextView) TasksLayout.findViewById(R.id.imgTaskMode);

                        UIHelper.setTextIconFont(activity, imgDeleteGrandTask);
                        UIHelper.setTextIconFont(activity, imgEditGrandTask);

                        txtTaskName.setText(Task.TaskName);
                        txtTaskType.setText(Task.TypeName);
                        // onClick reads this TaskID tag for the name, type, space, edit and delete
                        // taps on the item.
                        txtTaskName.setTag(Task.TaskID);

                        // As with members, a nonzero localID shows the offline icon and zero hides
                        // it with GONE.
                        if (Task.localID == 0) {
                            imgTaskMode.setVisibility(View.GONE);
                        } else {
                            imgTaskMode.setVisibility(View.VISIBLE);
                            imgTaskMode.setText(activity.getResources().getString(R.string.ic_offline_mode));
                            imgTaskMode.setTextColor(activity.getResources().getColor(R.color.offlineColor));
                            UIHelper.setTextIconFont(activity, imgTaskMode);
                        }

                        txtTaskName.setOnClickListener(this);
                        txtTaskType.setOnClickListener(this);
                        imgEditGrandTask.setOnClickListener(this);
                        imgDeleteGrandTask.setOnClickListener(this);
                        // A tap on the spacer is treated like a tap on the task name, so it also
                        // toggles the operations panel.
                        txtSpace.setOnClickListener(this);

                        Tasks_layout.addView(TasksLayout);
                    }
                    root.addView(row);
                    // Leaves the inner search loop so that later matching tasks in the same group
                    // do not add a duplicate row.
                    break;
                }
            }
        }
    }

    /**
     * {Fill For Achieves}
     * AND  MANIPULATE RELATIONS BETWEEN TEXT VIEW AND IMAGES
     **/
    public void FillAchieves(LinearLayout root, List<GrandTask> lst) {
        // Clears earlier rows, then builds one collapsed row per task with no search filtering.
        root.removeAllViews();
        for (GrandTask task : lst) {

            View row = activity.getLayoutInflater().inflate(R.layout.tasks_layout, null, true);

            // The layers and icons are assigned to fields rather than locals, so after the loop
            // these fields refer to the last row built.
            MainLayer = (LinearLayout) row.findViewById(R.id.MainLayer);
            FirstLayer = (RelativeLayout) row.findViewById(R.id.FirstLayer);
            SecondLayer = (LinearLayout) row.findViewById(R.id.SecondLayer);

            imgOpenTask = (TextView) row.findViewById(R.id.imgOpenTask);
            txtOpenTask = (TextView) row.findViewById(R.id.txtOpenTask);

            imgAcceptTask = (TextView) row.findViewById(R.id.imgAcceptTask);
            txtAcceptTask = (TextView) row.findViewById(R.id.txtAcceptTask);

            imgDeleteTask = (TextView) row.findViewById(R.id.imgDeleteTask);
            txtDeleteTask = (TextView) row.findViewById(R.id.txtDeleteTask);

            imgCollapse = (TextView) row.findViewById(R.id.imgCollapse);
            TextView txtTaskName = (TextView) row.findViewById(R.id.txtTaskName);
            TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);

            UIHelper.setTextLabelFont(activity, txtOpenTask);
            UIHelper.setTextLabelFont(activity, txtAcceptTask);
            UIHelper.setTextLabelFont(activity, txtDeleteTask);
            UIHelper.setTextIconFont(activity, imgCollapse);

            UIHelper.setTextIconFont(activity, imgOpenTask);
            UIHelper.setTextIconFont(activity, imgAcceptTask);
            UIHelper.setTextIconFont(activity, imgDeleteTask);

            // Each row starts collapsed: the second layer is hidden and the collapse icon is
            // shown.
            imgCollapse.setVisibility(View.VISIBLE);
            SecondLayer.setVisibility(View.GONE);

            txtTaskName.setText(task.getTaskName());
            // onClick reads this task id from the name view when a task is opened or deleted.
            txtTaskName.setTag(task.getId());
            txtDescription.setText(task.getDescription());

            // Accept and delete are enabled when the task is assigned to the signed-in user or
            // that user is a group admin. Otherwise they are dimmed to half alpha and get no
            // listener, so tapping them does nothing.
            if (task.getAssignedUserId() == UserID || DB.getGrandGroupMember(GrandID, UserID).getIsAdmin() == 1) {
                txtAcceptTask.setAlpha(1f);
                imgAcceptTask.setAlpha(1f);
                txtDeleteTask.setAlpha(1f);
                imgDeleteTask.setAlpha(1f);
                imgAcceptTask.setOnClickListener(this);
                txtAcceptTask.setOnClickListener(this);
                imgDeleteTask.setOnClickListener(this);
                txtDeleteTask.setOnClickListener(this);


            } else {
                txtAcceptTask.setAlpha(.5f);
                imgAcceptTask.setAlpha(.5f);
                txtDeleteTask.setAlpha(.5f);
                imgDeleteTask.setAlpha(.5f);
            }

            // Tasks already done get a different label on the accept button, so the same button
            // offers to reverse the state.
            if (task.getIsDone() == 1)
                txtAcceptTask.setText("لم تتم");

            // Collapse, open and the text areas get listeners in every case, so any user can
            // expand a row and open its task.
            imgCollapse.setOnClickListener(this);
            imgOpenTask.setOnClickListener(this);
            txtOpenTask.setOnClickListener(this);
            MainLayer.setOnClickListener(this);
            FirstLayer.setOnClickListener(this);
            txtTaskName.setOnClickListener(this);
            txtDescription.setOnClickListener(this);

            root.addView(row);
        }
    }

    /**
     * Sets up the membership spinner for one member row when the row is expanded. It selects the
     * member's stored IsAdmin value and then either attaches the update listener or blocks all
     * touches, depending on the signed-in user's rights.
     */
    private void activateSpinner(Spinner spinner, int memberUserID) {
        final int MembershipType = DB.getGrandGroupMember(GrandID, memberUserID).getIsAdmin();
        // The selection is applied without animation, and before any item-selected listener is
        // attached below.
        spinner.setSelection(MembershipType, false);

        ((TextView) spinner.getSelectedView()).setTextColor(activity.getResources().
                getColor((MembershipType == 1) ? R.color.Admin : R.color.Member));

// check if the signed in user is admin or not, and if he is admin so check if he is the only administrator and this is his own row.
// if the signed in user is not an admin, an alert message will be appeared when he tries to update the membership.

        if (DB.getGrandGroupMember(GrandID, UserID).getIsAdmin() == 1) {
            // Collects every admin in the group; only the size of this list is used, to detect a
            // sole admin.
            List<User> admins_list = new ArrayList<>();

            for (CustomClasses.ClassGrandGroupMember member : DB.getGrandGroupMemberByGrandID(GrandID)) {
                if (member.IsAdmin == 1) {
                    admins_list.add(DB.getUser(member.UserID));
                }
            }

            // When the signed-in admin is the only admin and this is their own row, every touch is
            // consumed and a toast explains why, so the spinner never opens. For example, one
            // admin editing their own row cannot demote themselves. The else below pairs with this
            // if.
            if (admins_list.size() == 1 && memberUserID == UserID)
                spinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.
                                    membership_update_administration), Toast.LENGTH_LONG).show();
                        }
                        // Returning true consumes the touch, so the spinner never receives it and
                        // never opens.
                        return true;
                    }
                });

            else
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        ((TextView) view).setTextColor(activity.getResources().getColor((position == 1) ? R.color.Admin : R.color.Member));

                        if (Prefs.getPreferences(R.string.InternetIsConnected, true))
                            memberController.updateMembershipRequest(GrandID, memberUserID, position, loadingDialog);
                        else
                            memberController.updateMembershipOffline(GrandID, memberUserID, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
        } else
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.
                                membership_update_privilege), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
    }

    /**
     * {OPERATIONS FOR DYNAMIC LAYOUTS } :
     * 1- COLLAPSING LAYOUTS
     * 2- EXPANDING LAYOUTS
     * 3- OPENING NEW ALERT DIALOG AND SENDING QUERY UPDATE OR DELETE
     * BASED ON DATABASE VALUES
     */
    @Override
    public void onClick(View v) {
        // Toggles a member row between collapsed and expanded. Every listed id is a direct child
        // of the same RelativeLayout, and the row's siblings are found through that parent.
        if (v.getId() == R.id.imgCollapseMember || v.getId() == R.id.LoadingBar || v.getId() == R.id.imgMemberImage
                || v.getId() == R.id.txtMemberName || v.getId() == R.id.txtAdmin) {
            // A visible collapse icon means the row is collapsed. Expanding hides the icon and the
            // label, shows the spinner and activates it.
            if (((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapseMember)).getVisibility() == View.VISIBLE) {
                ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapseMember)).setVisibility(View.INVISIBLE);
                ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtAdmin)).setVisibility(View.GONE);
                ((Spinner) ((RelativeLayout) v.getParent()).findViewById(R.id.SPAdmin)).setVisibility(View.VISIBLE);
                int memberUserID = Integer.parseInt(((TextView) ((RelativeLayout) v.getParent()).
                        findViewById(R.id.txtMemberName)).getTag().toString());

                activateSpinner((Spinner) ((RelativeLayout) v.getParent()).findViewById(R.id.SPAdmin), memberUserID);
                // The signed-in user's own row never shows the delete icon.
                if (UserID != memberUserID)
                    ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtDelete)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapseMember)).setVisibility(View.VISIBLE);
                ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtAdmin)).setVisibility(View.VISIBLE);
                int memberUserID = Integer.parseInt(((TextView) ((RelativeLayout) v.getParent()).
                        findViewById(R.id.txtMemberName)).getTag().toString());
                // When collapsing, the label is refilled from the database rather than from the
                // old text, so it reflects any change made with the spinner.
                int isAdmin = DB.getGrandGroupMember(GrandID, memberUserID).getIsAdmin();
                ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtAdmin)).setText((isAdmin == 1) ? "مدير" : "عضو");
                ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtAdmin)).setTextColor(activity.getResources().getColor((isAdmin == 1) ? R.color.Admin : R.color.Member));
                ((Spinner) ((RelativeLayout) v.getParent()).findViewById(R.id.SPAdmin)).setVisibility(View.GONE);
                ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtDelete)).setVisibility(View.GONE);
            }
        }

        else if (v.getId() == R.id.txtDelete) {
            // Only admins may delete. Offline, the dialog is not shown at all; online, the tapped
            // view is remembered for the btnYes step.
            if (DB.getGrandGroupMember(GrandID, UserID).getIsAdmin() == 0) {
                Toast.makeText(activity, activity.getResources().getString(R.string.membership_delete_privilege), Toast.LENGTH_LONG).show();
            }
            else {
                if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                    DeletedView = v;
                    ConfirmationDialog = new Dialog(activity);
                    ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
                    ConfirmationDialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.panel2_normal));
                    ((TextView) ConfirmationDialog.findViewById(R.id.txtTitle)).
                            setText("عند مسح هذا العضو سيتم تخصيص مهامه إليك تلقائياً، هل تريد الحذف؟");
                    // Both dialog buttons route back to this same onClick, to be handled by the
                    // btnYes and btnNo branches.
                    ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
                    ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);
                    ConfirmationDialog.show();
                }
                else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.invalid_delete_member), Toast.LENGTH_LONG).show();
                }
            }
        }

        else if (v.getId() == R.id.btnYes) {
            // Connectivity is checked again at confirmation time. If it is offline, the toast
            // shows and the dialog stays open.
            if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                // Here the group id comes from the activity intent's "GrandID" extra rather than
                // from the field. The member id comes from DeletedView's tag, and the ancestor
                // three levels above the delete icon goes to the controller.
                memberController.deleteMemberRequest(activity.getIntent().getExtras().getInt("GrandID"),
                        Integer.parseInt(DeletedView.getTag().toString()), (View) DeletedView.getParent().getParent().getParent(), loadingDialog);
                ConfirmationDialog.dismiss();
            }
            else {
                Toast.makeText(activity, activity.getResources().getString(R.string.invalid_delete_member), Toast.LENGTH_LONG).show();
            }
        }

        else if (v.getId() == R.id.btnNo) {
            // Closes the dialog without changing anything; the remembered DeletedView stays set
            // until the next delete tap.
            ConfirmationDialog.dismiss();
            return;
        }

        /*
           DYNAMIC LAYOUTS OPERATIONS
           EXPAND / COLLAPSE A GRAND TASK SERVICE GROUP
        */
        else if (v.getId() == R.id.imgCollapseTask || v.getId() == R.id.txtServiceName || v.getId() == R.id.txtTaskCount) {
            // Expands or collapses a service group. HiddenLayout is a sibling of the tapped view,
            // and the icon text switches between the collapse and expand strings.
            RelativeLayout HiddenLayout = (RelativeLayout) ((RelativeLayout) v.getParent()).findViewById(R.id.HiddenLayout);
            TextView imgCollapse = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapseTask);

            if (HiddenLayout.getVisibility() == View.VISIBLE) {
                HiddenLayout.setVisibility(View.GONE);
                imgCollapse.setText(activity.getResources().getString(R.string.imgCollapse));
                // The icon font is applied again after each setText call.
                UIHelper.setTextIconFont(activity, imgCollapse);
            } else {
                HiddenLayout.setVisibility(View.VISIBLE);
                imgCollapse.setText(activity.getResources().getString(R.string.imgExpand));
                UIHelper.setTextIconFont(activity, imgCollapse);
            }

            // Grand Task Operations
        } else if (v.getId() == R.id.txtGrandTaskName || v.getId() == R.id.txtGrandTaskType || v.getId() == R.id.txtSpace) {

            // The task id comes from the name view's tag, reached through the shared
            // RelativeLayout parent of the name, type and spacer.
            Object tag = ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtGrandTaskName)).getTag();
            final int GrandTaskID = Integer.parseInt(tag.toString());
            GrandTask grandTask = DB.getGrandTask(GrandTaskID);

            // A user who is neither the assignee nor an admin goes straight to opening the task.
            // The assignee and admins instead toggle the operations panel and spacer.
            if (grandTask.getAssignedUserId() != UserID
                    && DB.getGrandGroupMember(GrandID, UserID).getIsAdmin() != 1) {
                loadingDialog.openLoadingDialog();
                taskController.OpenGrandTask(GrandID, GrandTaskID, loadingDialog);
            } else {
                if (((LinearLayout) ((RelativeLayout) v.getParent()).findViewById(R.id.layout_taskOperation)).getVisibility()
                        == View.VISIBLE) {
                    ((LinearLayout) ((RelativeLayout) v.getParent()).findViewById(R.id.layout_taskOperation)).setVisibility(View.GONE);
                    ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtSpace)).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) ((RelativeLayout) v.getParent()).findViewById(R.id.layout_taskOperation)).setVisibility(View.VISIBLE);
                    ((TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtSpace)).setVisibility(View.VISIBLE);
                }
            }

        } else if (v.getId() == R.id.imgEditGrandTask) {
            // The loading dialog opens before the privilege check, so the refused path must close
            // it itself.
            loadingDialog.openLoadingDialog();
            // The edit icon sits in a LinearLayout inside the RelativeLayout that holds the task
            // name, so two getParent() steps reach the tag.
            Object tag = ((TextView) ((RelativeLayout) ((LinearLayout) v.getParent()).getParent()).findViewById(R.id.txtGrandTaskName)).getTag();
            final int GrandTaskID = Integer.parseInt(tag.toString());
            GrandTask grandTask = DB.getGrandTask(GrandTaskID);

            if (grandTask.getAssignedUserId() != UserID
                    && DB.getGrandGroupMember(GrandID, UserID).getIsAdmin() != 1) {
                Toast.makeText(activity, activity.getResources().getString(R.string.edit_task_privilege), Toast.LENGTH_LONG).show();
                loadingDialog.closeLoadingDialog();
            } else {
                taskController.OpenGrandTask(GrandID, GrandTaskID, loadingDialog);
            }

        } else if (v.getId() == R.id.imgDeleteGrandTask) {
            // There is no privilege check at this point; the tapped icon, the task id and the
            // grand-task delete key go to the controller together.
            loadingDialog.openLoadingDialog();
            Object tag = ((TextView) ((RelativeLayout) ((LinearLayout) v.getParent()).getParent()).findViewById(R.id.txtGrandTaskName)).getTag();
            final int TaskID = Integer.parseInt(tag.toString());
            taskController.DeleteTask(activity, v, TaskID, Keys.KEY_DELETE_GRANDTASK, loadingDialog);

            /*
               ACHIEVES

               PREPARING FOR ALL POSSIBLE REFERENCES IN ACHIEVES LAYOUT AS FOLLOWS
               -CHECK COLLAPSE {TOGGLES SECOND LAYER}
               -CHECK OPENTASK
               -CHECK ACCEPTTASK
               -CHECK DELETETASK
            */
        } else if (v.getId() == R.id.imgCollapse || v.getId() == R.id.txtTaskName || v.getId() == R.id.txtDescription) {
            // In an achieve row the second layer is found from the grandparent. Toggling it also
            // flips the icon: GONE becomes VISIBLE and the icon turns INVISIBLE, which keeps its
            // space.
            SecondLayer = (LinearLayout) ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).findViewById(R.id.SecondLayer);
            this.imgCollapse = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapse);

            SecondLayer.setVisibility((SecondLayer.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
            imgCollapse.setVisibility((SecondLayer.getVisibility() == View.GONE) ? View.VISIBLE : View.INVISIBLE);
        } else if (v.getId() == R.id.FirstLayer) {
            // A tap on FirstLayer itself finds the second layer through its direct parent and the
            // icon inside itself, then toggles both the same way.
            SecondLayer = (LinearLayout) ((LinearLayout) v.getParent()).findViewById(R.id.SecondLayer);
            this.imgCollapse = (TextView) v.findViewById(R.id.imgCollapse);

            SecondLayer.setVisibility((SecondLayer.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
            imgCollapse.setVisibility((SecondLayer.getVisibility() == View.GONE) ? View.VISIBLE : View.INVISIBLE);
        } else if (v.getId() == R.id.imgOpenTask || v.getId() == R.id.txtOpenTask) {
            loadingDialog.openLoadingDialog();
            // The open controls sit three levels below the layout that holds txtTaskName, so the
            // task id is read after three getParent() steps.
            Object tag = ((TextView) ((LinearLayout) ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).getParent()).findViewById(R.id.txtTaskName)).getTag();
            int TaskID = Integer.parseInt(tag.toString());

            taskController.OpenGrandTask(GrandID, TaskID, loadingDialog);
        } else if (v.getId() == R.id.imgAcceptTask || v.getId() == R.id.txtAcceptTask) {
            loadingDialog.openLoadingDialog();
            // Only the tapped view is passed here; no task id is read from the row in this branch.
            taskController.AcceptTask(activity, v, loadingDialog);

        } else if (v.getId() == R.id.imgDeleteTask || v.getId() == R.id.txtDeleteTask) {
            loadingDialog.openLoadingDialog();
            // The delete controls sit four levels below the TableLayout row. That row provides the
            // task id and is passed to the controller with the plain-task delete key.
            Object tag = ((TextView) ((TableLayout) ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).
                    getParent().getParent()).findViewById(R.id.txtTaskName)).getTag();
            int TaskID = Integer.parseInt(tag.toString());
            View row = (TableLayout) ((LinearLayout) ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).getParent()).getParent();
            taskController.DeleteTask(activity, row, TaskID, Keys.KEY_DELETE_TASK, loadingDialog);
        }
    }
}

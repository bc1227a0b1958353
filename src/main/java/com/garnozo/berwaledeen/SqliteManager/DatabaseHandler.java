package com.garnozo.berwaledeen.SqliteManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database. Grands, tasks, group members and alarm values share one sync
 * convention: LocalID > 0 means created offline (id == LocalID == the local row id), LocalID < 0
 * means a server row edited offline (LocalID == -id) and LocalID == 0 means in step with the
 * server. The add...Locally methods let SQLite assign the id and return it; the plain add methods
 * insert the id they are given (a server id).
 * Every method opens the database and closes it before returning, so a helper never holds on to a
 * file that LogOutClass or SyncData has deleted, and a new file is created on the next call.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    // LogOutClass and SyncData delete the database by this name.
    private static final String DATABASE_NAME = "BerWaledeen";

    private static final String TABLE_ALARMVALUES = "AlarmValues";
    private static final String TABLE_GRANDTASKS = "GrandTasks";
    private static final String TABLE_GRANDS = "Grands";
    private static final String TABLE_GRANDGROUPMEMBERS = "GrandGroupMembers";
    private static final String TABLE_USERS = "Users";
    private static final String TABLE_FRIENDREQUESTS = "FriendRequests";
    private static final String TABLE_USERFRIENDS = "UserFriends";
    private static final String TABLE_TASKSERVICES = "TaskServices";
    private static final String TABLE_FRIENDCONTACTS = "FriendContacts";
    private static final String TABLE_SERVERLASTUPDATE = "ServerLastupdate";
    private static final String TABLE_SOCIALMEDIAS = "SocialMedias";
    private static final String TABLE_REQUESTSTATUS = "RequestStatus";
    private static final String TABLE_TASKTYPES = "TaskTypes";
    private static final String TABLE_WEEKDAYS = "WeekDays";

    // Column order matches the constructor each table is read back with (see fromCursor).
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE " + TABLE_ALARMVALUES + " (AlarmValueID INTEGER PRIMARY KEY, Time TEXT, DayID INTEGER, GrandTaskID INTEGER, IsDeleted INTEGER, Lastupdate INTEGER, LocalID INTEGER)",
            "CREATE TABLE " + TABLE_GRANDTASKS + " (GrandTaskID INTEGER PRIMARY KEY, GrandID INTEGER, TaskTypeID INTEGER, TaskServiceID INTEGER, AssignedUserID INTEGER, CreatedBy INTEGER, CreatedDate TEXT, StartDate TEXT, EndDate TEXT, StartAt TEXT, IntervalValue TEXT, DosesNumber INTEGER, TaskName TEXT, Description TEXT, IsDone INTEGER, IsDeleted INTEGER, Lastupdate INTEGER, LocalID INTEGER)",
            "CREATE TABLE " + TABLE_GRANDS + " (GrandID INTEGER PRIMARY KEY, Name TEXT, RelativeRelation TEXT, BirthDate TEXT, CreatedDate TEXT, CreatedBy INTEGER, IsDeleted INTEGER, Lastupdate INTEGER, LocalID INTEGER)",
            "CREATE TABLE " + TABLE_GRANDGROUPMEMBERS + " (GrandGroupMemberID INTEGER PRIMARY KEY, GrandID INTEGER, UserID INTEGER, IsAdmin INTEGER, JoinDate TEXT, AlarmTone TEXT, IsDeleted INTEGER, Lastupdate INTEGER, LocalID INTEGER)",
            "CREATE TABLE " + TABLE_USERS + " (UserID INTEGER PRIMARY KEY, Name TEXT, Email TEXT, Image TEXT, LoginId TEXT, Password TEXT, LastLoginDate TEXT, JoinDate TEXT, SocialMediaID INTEGER, Lastupdate INTEGER)",
            "CREATE TABLE " + TABLE_FRIENDREQUESTS + " (FriendRequestID INTEGER PRIMARY KEY, UserID INTEGER, FriendID INTEGER, RequestStatusID INTEGER, Lastupdate INTEGER)",
            "CREATE TABLE " + TABLE_USERFRIENDS + " (UserFriendID INTEGER PRIMARY KEY, UserID INTEGER, FriendID INTEGER, IsDeleted INTEGER, Lastupdate INTEGER)",
            "CREATE TABLE " + TABLE_TASKSERVICES + " (ServiceID INTEGER PRIMARY KEY, Name TEXT, IsDeleted INTEGER, Lastupdate INTEGER)",
            // FriendContactID is the device contact _ID, or 0 for the social entries Contacts
            // re-adds without one, so it is not unique.
            "CREATE TABLE " + TABLE_FRIENDCONTACTS + " (FriendContactID INTEGER, Name TEXT, Email TEXT, UserID INTEGER, SocialLoginID TEXT)",
            "CREATE TABLE " + TABLE_SERVERLASTUPDATE + " (TableKey INTEGER PRIMARY KEY, Lastupdate INTEGER)",
            "CREATE TABLE " + TABLE_SOCIALMEDIAS + " (SocialMediaID INTEGER PRIMARY KEY, Name TEXT)",
            "CREATE TABLE " + TABLE_REQUESTSTATUS + " (RequestStatusID INTEGER PRIMARY KEY, Name TEXT)",
            "CREATE TABLE " + TABLE_TASKTYPES + " (TaskTypeID INTEGER PRIMARY KEY, Name TEXT)",
            "CREATE TABLE " + TABLE_WEEKDAYS + " (DayID INTEGER PRIMARY KEY, Name TEXT)"
    };

    // The grands userId is a member of, with that membership's IsAdmin, the member count and the
    // done / not done task counts. Columns follow the 11-argument OldMenClass constructor.
    private static final String GRANDS_OF_USER = "SELECT g.GrandID, g.Name, g.RelativeRelation, g.BirthDate, m.IsAdmin, g.IsDeleted, g.Lastupdate, g.LocalID,"
            + " (SELECT COUNT(*) FROM " + TABLE_GRANDGROUPMEMBERS + " WHERE GrandID = g.GrandID AND IsDeleted = 0),"
            + " (SELECT COUNT(*) FROM " + TABLE_GRANDTASKS + " WHERE GrandID = g.GrandID AND IsDeleted = 0 AND IsDone = 1),"
            + " (SELECT COUNT(*) FROM " + TABLE_GRANDTASKS + " WHERE GrandID = g.GrandID AND IsDeleted = 0 AND IsDone = 0)"
            + " FROM " + TABLE_GRANDS + " g INNER JOIN " + TABLE_GRANDGROUPMEMBERS + " m ON m.GrandID = g.GrandID"
            + " WHERE m.UserID = ? AND m.IsDeleted = 0 AND g.IsDeleted = 0";

    // The grands userId administers (only admins add or remove members), to be completed with
    // "IN" or "NOT IN" the grands friendId is a member of.
    private static final String ADMIN_GRANDS = "SELECT g.* FROM " + TABLE_GRANDS + " g INNER JOIN " + TABLE_GRANDGROUPMEMBERS + " m ON m.GrandID = g.GrandID"
            + " WHERE m.UserID = ? AND m.IsAdmin = 1 AND m.IsDeleted = 0 AND g.IsDeleted = 0 AND g.GrandID ";
    private static final String MEMBER_GRANDS = "(SELECT GrandID FROM " + TABLE_GRANDGROUPMEMBERS + " WHERE UserID = ? AND IsDeleted = 0)";

    // Offline grands with the user's membership (IsAdmin, AlarmTone, member LocalID), which
    // Grand.toJSON sends as "Ad", "AT" and "MLD".
    private static final String OFFLINE_GRANDS = "SELECT g.*, m.IsAdmin, m.AlarmTone, m.LocalID FROM " + TABLE_GRANDS + " g INNER JOIN " + TABLE_GRANDGROUPMEMBERS + " m"
            + " ON m.GrandID = g.GrandID AND m.UserID = ? WHERE g.LocalID ";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES)
            db.execSQL(sql);
        // SyncData.fillDataBase adds days 1 to 7; nothing in the app adds the "every day" value
        // AlarmValue.DayID can hold.
        ContentValues values = new ContentValues();
        values.put("DayID", Values.ALL_WEEK_DAYS);
        values.put("Name", "كل الأيام");
        db.insert(TABLE_WEEKDAYS, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = {TABLE_ALARMVALUES, TABLE_GRANDTASKS, TABLE_GRANDS, TABLE_GRANDGROUPMEMBERS, TABLE_USERS, TABLE_FRIENDREQUESTS, TABLE_USERFRIENDS,
                TABLE_TASKSERVICES, TABLE_FRIENDCONTACTS, TABLE_SERVERLASTUPDATE, TABLE_SOCIALMEDIAS, TABLE_REQUESTSTATUS, TABLE_TASKTYPES, TABLE_WEEKDAYS};
        for (String table : tables)
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    //*********************************AlarmValues*****************************************//

    public void addAlarmValue(AlarmValue alarmValue) {
        ContentValues values = values(alarmValue);
        values.put("AlarmValueID", alarmValue.getId());
        insert(TABLE_ALARMVALUES, values);
    }

    public int addAlarmValueLocally(AlarmValue alarmValue) {
        return (int) insert(TABLE_ALARMVALUES, values(alarmValue));
    }

    public void updateAlarmValue(AlarmValue alarmValue) {
        update(TABLE_ALARMVALUES, values(alarmValue), "AlarmValueID = ?", alarmValue.getId());
    }

    public void deleteAlarmValue(AlarmValue alarmValue) {
        delete(TABLE_ALARMVALUES, "AlarmValueID = ?", alarmValue.getId());
    }

    public void deleteAlarmValueByTaskID(int grandTaskId) {
        delete(TABLE_ALARMVALUES, "GrandTaskID = ?", grandTaskId);
    }

    public AlarmValue getAlarmValue(int alarmValueId) {
        return first(query(AlarmValue.class, "SELECT * FROM " + TABLE_ALARMVALUES + " WHERE AlarmValueID = ?", alarmValueId));
    }

    /**
     * The task's alarm values, never null. Ordered by time, so equal times are adjacent, as
     * AlarmService.setAlarms and removeAlarms need; then by id, so both pick the same alarm id.
     */
    public ArrayList<AlarmValue> getAlarmValueByTaskID(int grandTaskId) {
        return query(AlarmValue.class, "SELECT * FROM " + TABLE_ALARMVALUES + " WHERE GrandTaskID = ? AND IsDeleted = 0 ORDER BY Time, AlarmValueID", grandTaskId);
    }

    /**
     * The days (1 to 7, or 8 for every day) the task rings at this time.
     */
    public List<Integer> getAlarmValueDays(int grandTaskId, String time) {
        return query(Integer.class, "SELECT DayID FROM " + TABLE_ALARMVALUES + " WHERE GrandTaskID = ? AND Time = ? AND IsDeleted = 0 ORDER BY DayID", grandTaskId, time);
    }

    //*********************************GrandTasks*****************************************//

    public void addGrandTask(GrandTask task) {
        ContentValues values = values(task);
        values.put("GrandTaskID", task.getId());
        insert(TABLE_GRANDTASKS, values);
    }

    public int addGrandTaskLocally(GrandTask task) {
        return (int) insert(TABLE_GRANDTASKS, values(task));
    }

    public void updateGrandTask(GrandTask task) {
        update(TABLE_GRANDTASKS, values(task), "GrandTaskID = ?", task.getId());
    }

    public void deleteGrandTask(int grandTaskId) {
        delete(TABLE_GRANDTASKS, "GrandTaskID = ?", grandTaskId);
    }

    public void deleteGrandTask(GrandTask task) {
        deleteGrandTask(task.getId());
    }

    public void deleteGrandTaskByGrand(int grandId) {
        delete(TABLE_GRANDTASKS, "GrandID = ?", grandId);
    }

    public void deleteGrandTaskByLocalId(int localId) {
        delete(TABLE_GRANDTASKS, "LocalID = ?", localId);
    }

    public GrandTask getGrandTask(int grandTaskId) {
        return first(query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE GrandTaskID = ?", grandTaskId));
    }

    public GrandTask getGrandTaskByLocalID(int localId) {
        return first(query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE LocalID = ?", localId));
    }

    /**
     * Every task assigned to the user, done or not.
     */
    public List<GrandTask> getAssignedTasks(int userId) {
        return query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE AssignedUserID = ? AND IsDeleted = 0", userId);
    }

    /**
     * The user's opened tasks: assigned to the user and not done yet.
     */
    public List<GrandTask> getOpenedTasks(int userId) {
        return query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE AssignedUserID = ? AND IsDone = 0 AND IsDeleted = 0", userId);
    }

    public List<GrandTask> getDoneTasks(int grandId) {
        return query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE GrandID = ? AND IsDone = 1 AND IsDeleted = 0", grandId);
    }

    public List<GrandTask> getMyDoneTasks(int grandId, int userId) {
        return query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE GrandID = ? AND AssignedUserID = ? AND IsDone = 1 AND IsDeleted = 0", grandId, userId);
    }

    /**
     * All the member's tasks in the grand, to be reassigned or removed with the membership.
     */
    public List<GrandTask> getGrandMemberTasks(int grandId, int userId) {
        return query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE GrandID = ? AND AssignedUserID = ?", grandId, userId);
    }

    /**
     * The ids of all the grand's tasks. Both callers then delete every task of the grand, so their
     * alarm values go too, whoever the task is assigned to; userId does not narrow the list.
     */
    public List<Integer> getGrandTasksIDs(int grandId, int userId) {
        return query(Integer.class, "SELECT GrandTaskID FROM " + TABLE_GRANDTASKS + " WHERE GrandID = ?", grandId);
    }

    /**
     * The grand's tasks that are not done (the done ones are the Achieves tab), one row per task
     * with its service name, the number of such tasks in that service and its type name, ordered
     * by service. userId does not narrow the list: members see every task of their grand.
     */
    public List<CustomClasses.ClassGrandTask> getGrandTasks(int grandId, int userId) {
        return query(CustomClasses.ClassGrandTask.class, "SELECT t.TaskServiceID, s.Name,"
                + " (SELECT COUNT(*) FROM " + TABLE_GRANDTASKS + " WHERE GrandID = t.GrandID AND TaskServiceID = t.TaskServiceID AND IsDone = 0 AND IsDeleted = 0),"
                + " t.GrandTaskID, t.TaskName, tt.Name, t.IsDeleted, t.Lastupdate, t.LocalID FROM " + TABLE_GRANDTASKS + " t"
                + " LEFT JOIN " + TABLE_TASKSERVICES + " s ON s.ServiceID = t.TaskServiceID LEFT JOIN " + TABLE_TASKTYPES + " tt ON tt.TaskTypeID = t.TaskTypeID"
                + " WHERE t.GrandID = ? AND t.IsDone = 0 AND t.IsDeleted = 0 ORDER BY t.TaskServiceID, t.GrandTaskID", grandId);
    }

    /**
     * Tasks created offline (LocalID > 0), each with its alarm values, which toJSON sends.
     */
    public ArrayList<GrandTask> getOfflineInsertedTasks() {
        return withAlarmValues(query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE LocalID > 0"));
    }

    /**
     * Server tasks edited offline (LocalID < 0), each with its alarm values.
     */
    public ArrayList<GrandTask> getOfflineUpdatedTasks() {
        return withAlarmValues(query(GrandTask.class, "SELECT * FROM " + TABLE_GRANDTASKS + " WHERE LocalID < 0"));
    }

    private ArrayList<GrandTask> withAlarmValues(ArrayList<GrandTask> tasks) {
        for (GrandTask task : tasks)
            task.setAlarmValues(getAlarmValueByTaskID(task.getId()));
        return tasks;
    }

    //*********************************Grands*****************************************//

    public void addGrand(Grand grand) {
        ContentValues values = values(grand);
        values.put("GrandID", grand.getId());
        insert(TABLE_GRANDS, values);
    }

    public int addGrandLocally(Grand grand) {
        return (int) insert(TABLE_GRANDS, values(grand));
    }

    public void updateGrand(Grand grand) {
        update(TABLE_GRANDS, values(grand), "GrandID = ?", grand.getId());
    }

    public void deleteGrand(int grandId) {
        delete(TABLE_GRANDS, "GrandID = ?", grandId);
    }

    public void deleteGrand(Grand grand) {
        deleteGrand(grand.getId());
    }

    public void deleteGrandByLocalId(int localId) {
        delete(TABLE_GRANDS, "LocalID = ?", localId);
    }

    public Grand getGrand(int grandId) {
        return first(query(Grand.class, "SELECT * FROM " + TABLE_GRANDS + " WHERE GrandID = ?", grandId));
    }

    public int getGrandLastupdate() {
        return queryInt("SELECT IFNULL(MAX(Lastupdate), 0) FROM " + TABLE_GRANDS);
    }

    /**
     * The grand with the user's membership (IsAdmin), its member count and its done / not done
     * task counts; null when the user is not a member.
     */
    public CustomClasses.OldMenClass getGrandDetails(int grandId, int userId) {
        return first(query(CustomClasses.OldMenClass.class, GRANDS_OF_USER + " AND g.GrandID = ?", userId, grandId));
    }

    public List<CustomClasses.OldMenClass> getGrandsByUser(int userId) {
        return query(CustomClasses.OldMenClass.class, GRANDS_OF_USER, userId);
    }

    /**
     * Grands the user administers that the friend is not in yet (to add the friend to).
     */
    public List<Grand> Get_OuterJoint_Grands(int userId, int friendId) {
        return query(Grand.class, ADMIN_GRANDS + "NOT IN " + MEMBER_GRANDS, userId, friendId);
    }

    /**
     * Grands the user administers that the friend is in (to remove the friend from).
     */
    public List<Grand> Get_InnerJoint_Grands(int userId, int friendId) {
        return query(Grand.class, ADMIN_GRANDS + "IN " + MEMBER_GRANDS, userId, friendId);
    }

    public ArrayList<Grand> getOfflineInsertedGrands(int userId) {
        return query(Grand.class, OFFLINE_GRANDS + "> 0", userId);
    }

    public ArrayList<Grand> getOfflineUpdatedGrands(int userId) {
        return query(Grand.class, OFFLINE_GRANDS + "< 0", userId);
    }

    //*********************************GrandGroupMembers*****************************************//

    public void addGrandGroupMember(GrandGroupMember member) {
        ContentValues values = values(member);
        values.put("GrandGroupMemberID", member.getId());
        insert(TABLE_GRANDGROUPMEMBERS, values);
    }

    public int addGrandGroupMemberLocally(GrandGroupMember member) {
        return (int) insert(TABLE_GRANDGROUPMEMBERS, values(member));
    }

    public void updateGrandGroupMember(GrandGroupMember member) {
        update(TABLE_GRANDGROUPMEMBERS, values(member), "GrandGroupMemberID = ?", member.getId());
    }

    public void deleteGrandGroupMember(GrandGroupMember member) {
        delete(TABLE_GRANDGROUPMEMBERS, "GrandGroupMemberID = ?", member.getId());
    }

    public void deleteGrandGroupMember(int grandId, int userId) {
        delete(TABLE_GRANDGROUPMEMBERS, "GrandID = ? AND UserID = ?", grandId, userId);
    }

    public void deleteGrandGroupMemberByGrand(int grandId) {
        delete(TABLE_GRANDGROUPMEMBERS, "GrandID = ?", grandId);
    }

    public void deleteGrandGroupMemberByLocalId(int localId) {
        delete(TABLE_GRANDGROUPMEMBERS, "LocalID = ?", localId);
    }

    public GrandGroupMember getGrandGroupMember(int grandGroupMemberId) {
        return first(query(GrandGroupMember.class, "SELECT * FROM " + TABLE_GRANDGROUPMEMBERS + " WHERE GrandGroupMemberID = ?", grandGroupMemberId));
    }

    public GrandGroupMember getGrandGroupMember(int grandId, int userId) {
        return first(query(GrandGroupMember.class, "SELECT * FROM " + TABLE_GRANDGROUPMEMBERS + " WHERE GrandID = ? AND UserID = ?", grandId, userId));
    }

    /**
     * The grand's members with their user's name and image.
     */
    public List<CustomClasses.ClassGrandGroupMember> getGrandGroupMemberByGrandID(int grandId) {
        return query(CustomClasses.ClassGrandGroupMember.class, "SELECT m.GrandGroupMemberID, m.UserID, u.Name, u.Image, m.IsAdmin, m.LocalID FROM " + TABLE_GRANDGROUPMEMBERS + " m"
                + " INNER JOIN " + TABLE_USERS + " u ON u.UserID = m.UserID WHERE m.GrandID = ? AND m.IsDeleted = 0", grandId);
    }

    /**
     * Members added (LocalID > 0) or edited (LocalID < 0) offline.
     */
    public ArrayList<GrandGroupMember> getOfflineGrandMembers() {
        return query(GrandGroupMember.class, "SELECT * FROM " + TABLE_GRANDGROUPMEMBERS + " WHERE LocalID <> 0");
    }

    //*********************************Users*****************************************//

    public void addUser(User user) {
        ContentValues values = values(user);
        values.put("UserID", user.getId());
        insert(TABLE_USERS, values);
    }

    public void updateUser(User user) {
        update(TABLE_USERS, values(user), "UserID = ?", user.getId());
    }

    public User getUser(int userId) {
        return first(query(User.class, "SELECT * FROM " + TABLE_USERS + " WHERE UserID = ?", userId));
    }

    /**
     * Contacts keep their email lower-cased while users keep it as given, so case is ignored.
     */
    public User getUser(String email) {
        return first(query(User.class, "SELECT * FROM " + TABLE_USERS + " WHERE Email = ? COLLATE NOCASE", email));
    }

    /**
     * All users' emails, and those of the contacts the server matched with users, lower-cased to
     * compare with lower-cased contact emails.
     */
    public List<String> getRegisteredUsersEmails() {
        List<String> emails = new ArrayList<>();
        for (String email : query(String.class, "SELECT Email FROM " + TABLE_USERS + " UNION SELECT Email FROM " + TABLE_FRIENDCONTACTS + " WHERE UserID <> 0"))
            emails.add(email.toLowerCase());
        return emails;
    }

    public int getUserLastupdate() {
        return queryInt("SELECT IFNULL(MAX(Lastupdate), 0) FROM " + TABLE_USERS);
    }

    //*********************************FriendRequests*****************************************//

    public void addFriendRequest(FriendRequest friendRequest) {
        ContentValues values = values(friendRequest);
        values.put("FriendRequestID", friendRequest.getId());
        insert(TABLE_FRIENDREQUESTS, values);
    }

    public void updateFriendRequest(FriendRequest friendRequest) {
        update(TABLE_FRIENDREQUESTS, values(friendRequest), "FriendRequestID = ?", friendRequest.getId());
    }

    /**
     * Sets the status of the request between the two users, whichever of them sent it.
     */
    public void updateFriendRequest(int userId, int friendId, int requestStatusId) {
        ContentValues values = new ContentValues();
        values.put("RequestStatusID", requestStatusId);
        update(TABLE_FRIENDREQUESTS, values, "(UserID = ? AND FriendID = ?) OR (UserID = ? AND FriendID = ?)", userId, friendId, friendId, userId);
    }

    public FriendRequest getFriendRequest(int friendRequestId) {
        return first(query(FriendRequest.class, "SELECT * FROM " + TABLE_FRIENDREQUESTS + " WHERE FriendRequestID = ?", friendRequestId));
    }

    /**
     * Requests the user received with this status.
     */
    public List<FriendRequest> getFriendRequest(int userId, int requestStatusId) {
        return query(FriendRequest.class, "SELECT * FROM " + TABLE_FRIENDREQUESTS + " WHERE FriendID = ? AND RequestStatusID = ?", userId, requestStatusId);
    }

    /**
     * The other users of the user's requests with this status, sent or received.
     */
    public List<Integer> getFriendRequestRejected(int userId, int requestStatusId) {
        return query(Integer.class, "SELECT FriendID FROM " + TABLE_FRIENDREQUESTS + " WHERE UserID = ? AND RequestStatusID = ?"
                + " UNION SELECT UserID FROM " + TABLE_FRIENDREQUESTS + " WHERE FriendID = ? AND RequestStatusID = ?", userId, requestStatusId, userId, requestStatusId);
    }

    /**
     * The users the user sent a request with this status to.
     */
    public List<Integer> getFriendRequestSent(int userId, int requestStatusId) {
        return query(Integer.class, "SELECT FriendID FROM " + TABLE_FRIENDREQUESTS + " WHERE UserID = ? AND RequestStatusID = ?", userId, requestStatusId);
    }

    /**
     * The users the user received a request with this status from.
     */
    public List<Integer> getFriendRequestReceived(int userId, int requestStatusId) {
        return query(Integer.class, "SELECT UserID FROM " + TABLE_FRIENDREQUESTS + " WHERE FriendID = ? AND RequestStatusID = ?", userId, requestStatusId);
    }

    public int getFriendRequestLastupdate() {
        return queryInt("SELECT IFNULL(MAX(Lastupdate), 0) FROM " + TABLE_FRIENDREQUESTS);
    }

    //*********************************UserFriends*****************************************//

    public void addUserFriends(UserFriends userFriends) {
        ContentValues values = values(userFriends);
        values.put("UserFriendID", userFriends.getId());
        insert(TABLE_USERFRIENDS, values);
    }

    public void updateUserFriends(UserFriends userFriends) {
        update(TABLE_USERFRIENDS, values(userFriends), "UserFriendID = ?", userFriends.getId());
    }

    public UserFriends getUserFriends(int userFriendId) {
        return first(query(UserFriends.class, "SELECT * FROM " + TABLE_USERFRIENDS + " WHERE UserFriendID = ?", userFriendId));
    }

    /**
     * The user's friends' ids, each once, whichever side of the friendship the user is on.
     */
    public List<Integer> getUserFriendsOfAUser(int userId) {
        return query(Integer.class, "SELECT FriendID FROM " + TABLE_USERFRIENDS + " WHERE UserID = ? AND IsDeleted = 0"
                + " UNION SELECT UserID FROM " + TABLE_USERFRIENDS + " WHERE FriendID = ? AND IsDeleted = 0", userId, userId);
    }

    public void deleteUserFriend(UserFriends userFriends) {
        delete(TABLE_USERFRIENDS, "UserFriendID = ?", userFriends.getId());
    }

    /**
     * Removes the friendship between the two users, whichever of them is stored as UserID.
     */
    public void deleteUserFriends(int userId, int friendId) {
        delete(TABLE_USERFRIENDS, "(UserID = ? AND FriendID = ?) OR (UserID = ? AND FriendID = ?)", userId, friendId, friendId, userId);
    }

    //*********************************TaskServices*****************************************//

    public void addTaskService(TaskService taskService) {
        ContentValues values = values(taskService);
        values.put("ServiceID", taskService.getId());
        insert(TABLE_TASKSERVICES, values);
    }

    public void updateTaskService(TaskService taskService) {
        update(TABLE_TASKSERVICES, values(taskService), "ServiceID = ?", taskService.getId());
    }

    public void deleteTaskService(TaskService taskService) {
        delete(TABLE_TASKSERVICES, "ServiceID = ?", taskService.getId());
    }

    public TaskService getTaskService(int serviceId) {
        return first(query(TaskService.class, "SELECT * FROM " + TABLE_TASKSERVICES + " WHERE ServiceID = ?", serviceId));
    }

    public List<TaskService> getAllTaskServices() {
        return query(TaskService.class, "SELECT * FROM " + TABLE_TASKSERVICES);
    }

    //*********************************FriendContacts*****************************************//

    public void addFriendContact(FriendsContacts contact) {
        ContentValues values = values(contact);
        values.put("FriendContactID", contact.getId());
        insert(TABLE_FRIENDCONTACTS, values);
    }

    public void updateFriendContact(FriendsContacts contact) {
        update(TABLE_FRIENDCONTACTS, values(contact), "FriendContactID = ?", contact.getId());
    }

    public void deleteFriendsContact(FriendsContacts contact) {
        delete(TABLE_FRIENDCONTACTS, "FriendContactID = ?", contact.getId());
    }

    public FriendsContacts getFriendContact(int friendContactId) {
        return first(query(FriendsContacts.class, "SELECT * FROM " + TABLE_FRIENDCONTACTS + " WHERE FriendContactID = ?", friendContactId));
    }

    public ArrayList<FriendsContacts> getAllFriendContact() {
        return query(FriendsContacts.class, "SELECT * FROM " + TABLE_FRIENDCONTACTS);
    }

    /**
     * The signed-in user's contacts (the table holds no one else's), for the server to match
     * their emails with app users.
     */
    public ArrayList<FriendsContacts> getFriendContactOfUser() {
        return getAllFriendContact();
    }

    //*********************************ServerLastupdate*****************************************//

    public void addServerLastupdate(ServerLastupdate serverLastupdate) {
        ContentValues values = new ContentValues();
        values.put("TableKey", serverLastupdate.getTableKey());
        values.put("Lastupdate", serverLastupdate.getLastupdate());
        insert(TABLE_SERVERLASTUPDATE, values);
    }

    public void updateServerLastupdate(ServerLastupdate serverLastupdate) {
        ContentValues values = new ContentValues();
        values.put("Lastupdate", serverLastupdate.getLastupdate());
        update(TABLE_SERVERLASTUPDATE, values, "TableKey = ?", serverLastupdate.getTableKey());
    }

    /**
     * The stream's last server update stamp, 0 when there is none.
     */
    public int getServerLastupdate(int tableKey) {
        return queryInt("SELECT Lastupdate FROM " + TABLE_SERVERLASTUPDATE + " WHERE TableKey = ?", tableKey);
    }

    public int getServerLastupdateCount() {
        return queryInt("SELECT COUNT(*) FROM " + TABLE_SERVERLASTUPDATE);
    }

    //*********************************Lookup tables*****************************************//

    public void addSocialMedia(SocialMedia socialMedia) {
        addLookup(TABLE_SOCIALMEDIAS, "SocialMediaID", socialMedia.getId(), socialMedia.getName());
    }

    public int getSocialMediasCount() {
        return queryInt("SELECT COUNT(*) FROM " + TABLE_SOCIALMEDIAS);
    }

    public void addRequestStatus(RequestStatus requestStatus) {
        addLookup(TABLE_REQUESTSTATUS, "RequestStatusID", requestStatus.getId(), requestStatus.getName());
    }

    public int getRequestStatussCount() {
        return queryInt("SELECT COUNT(*) FROM " + TABLE_REQUESTSTATUS);
    }

    public void addTaskType(TaskType taskType) {
        addLookup(TABLE_TASKTYPES, "TaskTypeID", taskType.getId(), taskType.getName());
    }

    public int getTaskTypesCount() {
        return queryInt("SELECT COUNT(*) FROM " + TABLE_TASKTYPES);
    }

    public void addWeekDay(WeekDay weekDay) {
        addLookup(TABLE_WEEKDAYS, "DayID", weekDay.getId(), weekDay.getName());
    }

    /**
     * Counts the seven days SyncData.fillDataBase adds, not the "every day" row onCreate adds.
     */
    public int getWeekDaysCount() {
        return queryInt("SELECT COUNT(*) FROM " + TABLE_WEEKDAYS + " WHERE DayID <> ?", Values.ALL_WEEK_DAYS);
    }

    private void addLookup(String table, String idColumn, int id, String name) {
        ContentValues values = new ContentValues();
        values.put(idColumn, id);
        values.put("Name", name);
        insert(table, values);
    }

    //*********************************Row values (without the id column)*****************************************//

    private ContentValues values(AlarmValue alarmValue) {
        ContentValues values = new ContentValues();
        values.put("Time", alarmValue.getTime());
        values.put("DayID", alarmValue.getDayId());
        values.put("GrandTaskID", alarmValue.getGrandTaskId());
        values.put("IsDeleted", alarmValue.getIsDeleted());
        values.put("Lastupdate", alarmValue.getLastUpdate());
        values.put("LocalID", alarmValue.getLocalID());
        return values;
    }

    private ContentValues values(GrandTask task) {
        ContentValues values = new ContentValues();
        values.put("GrandID", task.getGrandId());
        values.put("TaskTypeID", task.getTaskTypeId());
        values.put("TaskServiceID", task.getTaskServiceId());
        values.put("AssignedUserID", task.getAssignedUserId());
        values.put("CreatedBy", task.getCreatedBy());
        values.put("CreatedDate", task.getCreatedDate());
        values.put("StartDate", task.getStartDate());
        values.put("EndDate", task.getEndDate());
        values.put("StartAt", task.getStartAt());
        values.put("IntervalValue", task.getIntervalValue());
        values.put("DosesNumber", task.getDosesNumber());
        values.put("TaskName", task.getTaskName());
        values.put("Description", task.getDescription());
        values.put("IsDone", task.getIsDone());
        values.put("IsDeleted", task.getIsDeleted());
        values.put("Lastupdate", task.getLastUpdate());
        values.put("LocalID", task.getLocalID());
        return values;
    }

    private ContentValues values(Grand grand) {
        ContentValues values = new ContentValues();
        values.put("Name", grand.getName());
        values.put("RelativeRelation", grand.getRelativeRelation());
        // Server dates come as "yyyy-MM-dd" while the app splits birth dates on "/"
        // (OldManDetailsActivity, GrandController.IsValidBirthDate).
        values.put("BirthDate", grand.getBirthDate().replace("-", "/"));
        values.put("CreatedDate", grand.getCreatedDate());
        values.put("CreatedBy", grand.getCreatedBy());
        values.put("IsDeleted", grand.getIsDeleted());
        values.put("Lastupdate", grand.getLastUpdate());
        values.put("LocalID", grand.getLocalID());
        return values;
    }

    private ContentValues values(GrandGroupMember member) {
        ContentValues values = new ContentValues();
        values.put("GrandID", member.getGrandId());
        values.put("UserID", member.getUserId());
        values.put("IsAdmin", member.getIsAdmin());
        values.put("JoinDate", member.getJoinDate());
        values.put("AlarmTone", member.getAlarmTone());
        values.put("IsDeleted", member.getIsDeleted());
        values.put("Lastupdate", member.getLastUpdate());
        values.put("LocalID", member.getLocalID());
        return values;
    }

    private ContentValues values(User user) {
        ContentValues values = new ContentValues();
        values.put("Name", user.getName());
        values.put("Email", user.getEmail());
        values.put("Image", user.getImage());
        values.put("LoginId", user.getLoginId());
        values.put("Password", user.getPassword());
        values.put("LastLoginDate", user.getLastLoginDate());
        values.put("JoinDate", user.getJoinDate());
        values.put("SocialMediaID", user.getSocialMediaId());
        values.put("Lastupdate", user.getLastupdate());
        return values;
    }

    private ContentValues values(FriendRequest friendRequest) {
        ContentValues values = new ContentValues();
        values.put("UserID", friendRequest.getUserId());
        values.put("FriendID", friendRequest.getFriendId());
        values.put("RequestStatusID", friendRequest.getRequestStatusId());
        values.put("Lastupdate", friendRequest.getLastupdate());
        return values;
    }

    private ContentValues values(UserFriends userFriends) {
        ContentValues values = new ContentValues();
        values.put("UserID", userFriends.getUserId());
        values.put("FriendID", userFriends.getFriendId());
        values.put("IsDeleted", userFriends.getIsDeleted());
        values.put("Lastupdate", userFriends.getLastupdate());
        return values;
    }

    private ContentValues values(TaskService taskService) {
        ContentValues values = new ContentValues();
        values.put("Name", taskService.getName());
        values.put("IsDeleted", taskService.getIsDeleted());
        values.put("Lastupdate", taskService.getLastupdate());
        return values;
    }

    private ContentValues values(FriendsContacts contact) {
        ContentValues values = new ContentValues();
        // The server's match reply (SyncData.getContactsResponse) carries no name; it must not
        // wipe the device name.
        if (contact.getName() != null)
            values.put("Name", contact.getName());
        values.put("Email", contact.getEmail());
        values.put("UserID", contact.getUserID());
        values.put("SocialLoginID", contact.getSocialLoginID());
        return values;
    }

    //*********************************Query helpers*****************************************//

    /**
     * Runs sql with its parameters and maps every row with fromCursor.
     */
    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> query(Class<T> type, String sql, Object... params) {
        ArrayList<T> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args(params));
        while (cursor.moveToNext())
            list.add((T) fromCursor(type, cursor));
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The first column of the first row, 0 when there is no row.
     */
    private int queryInt(String sql, Object... params) {
        Integer value = first(query(Integer.class, sql, params));
        return value == null ? 0 : value;
    }

    private <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Builds one object of type from the cursor's row. The selected columns must be in the order
     * of the constructor used here (SELECT * gives the table's column order).
     */
    private Object fromCursor(Class<?> type, Cursor c) {
        if (type == Integer.class)
            return c.getInt(0);
        if (type == String.class)
            return c.getString(0);
        if (type == AlarmValue.class)
            return new AlarmValue(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6));
        if (type == GrandTask.class)
            return new GrandTask(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8),
                    c.getString(9), c.getString(10), c.getInt(11), c.getString(12), c.getString(13), c.getInt(14), c.getInt(15), c.getInt(16), c.getInt(17));
        if (type == Grand.class) {
            Grand grand = new Grand(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8));
            // OFFLINE_GRANDS adds the user's membership after the grand's columns.
            if (c.getColumnCount() > 9) {
                grand.setIsAdmin(c.getInt(9));
                grand.setAlarmTone(c.getString(10));
                grand.setGranGroupMemberLocalID(c.getInt(11));
            }
            return grand;
        }
        if (type == GrandGroupMember.class)
            return new GrandGroupMember(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8));
        if (type == User.class)
            return new User(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getInt(9));
        if (type == FriendRequest.class)
            return new FriendRequest(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4));
        if (type == UserFriends.class)
            return new UserFriends(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4));
        if (type == TaskService.class)
            return new TaskService(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3));
        if (type == FriendsContacts.class)
            return new FriendsContacts(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4));
        if (type == CustomClasses.OldMenClass.class)
            return new CustomClasses.OldMenClass(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7),
                    c.getInt(8), c.getInt(9), c.getInt(10));
        if (type == CustomClasses.ClassGrandGroupMember.class)
            return new CustomClasses.ClassGrandGroupMember(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5));
        if (type == CustomClasses.ClassGrandTask.class)
            return new CustomClasses.ClassGrandTask(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8));
        throw new IllegalArgumentException(type.getName());
    }

    //*********************************Write helpers*****************************************//

    /**
     * Returns the new row id, or -1 when the row could not be inserted (an id already there).
     */
    private long insert(String table, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        long id = db.insert(table, null, values);
        db.close();
        return id;
    }

    private void update(String table, ContentValues values, String where, Object... params) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(table, values, where, args(params));
        db.close();
    }

    private void delete(String table, String where, Object... params) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, where, args(params));
        db.close();
    }

    private static String[] args(Object... params) {
        String[] args = new String[params.length];
        for (int i = 0; i < params.length; i++)
            args[i] = String.valueOf(params[i]);
        return args;
    }
}

/*
 * Shared constants: short string keys for record fields and identifiers, plus integer codes for
 * week days, calling contexts, database tables, alarm types, dialogs, tabs, task types, login
 * providers, friend operations and request statuses, and one intent action name. AlarmReceiver
 * branches on the negative alarm codes, and passes table codes and CONTEXT_RECEIVER on to the sync
 * layer.
 */
package com.garnozo.berwaledeen.BerTools;

public class Values {

    public static final String Data_Values = "DV";
    public static final String IDs_To_Deleted = "ID";
    /**
     * Eight is one past Saturday (7), so it can stand for every day without matching any single
     * day number.
     */
    public static final int ALL_WEEK_DAYS = 8;

    /**
     * Days run from Sunday=1 to Saturday=7, the same numbering as java.util.Calendar's DAY_OF_WEEK
     * values.
     */
    public static final int DAY_SUNDAY = 1;
    public static final int DAY_MONDAY = 2;
    public static final int DAY_TUESDAY = 3;
    public static final int DAY_WEDNESDAY = 4;
    public static final int DAY_THURSDAY = 5;
    public static final int DAY_FRIDAY = 6;
    public static final int DAY_SATURDAY = 7;


    // Calling context identifiers
    public static final int CONTEXT_ACTIVITY = 0;
    /**
     * AlarmReceiver passes CONTEXT_RECEIVER to SyncData.syncUserData to say which kind of
     * component is calling.
     */
    public static final int CONTEXT_RECEIVER = 1;
    public static final int CONTEXT_SERVICE = 2;

    // Application DB Tables identifiers
    public static final int ALARMVALUES_TABLE = 0;
    /**
     * Table codes 0 to 7 are exactly the array AlarmReceiver sends on a full server poll.
     */
    public static final int GRANDTASKS_TABLE = 1;
    public static final int GRANDS_TABLE = 2;
    public static final int GRANDGROUPMEMBERS_TABLE = 3;
    public static final int USERS_TABLE = 4;
    public static final int FRIENDREQUEST_TABLE = 5;
    public static final int USERFRIENDS_TABLE = 6;
    public static final int TASKSSERVICE_TABLE = 7;
    /**
     * FRIENDCONTACTS_TABLE (8) is not part of the poll array AlarmReceiver builds.
     */
    public static final int FRIENDCONTACTS_TABLE = 8;

    /**
     * Alarm codes are negative so they never collide with AlarmReceiver's positive request codes,
     * which it looks up as alarm value ids; a code of 0 matches neither and is ignored there.
     */
    public static final int ALARM_INTERVAL_DAY = -1;
    public static final int ALARM_TASKS_A_DAY = -2;
    public static final int ALARM_SERVER_POOLING = -3;
    public static final int ALARM_SERVER_MEMBER_POOLING = -4;

    /**
     * Dialog ids start at 1, so the initial 0 in StaticValues.DIALOG_ID matches none of them.
     */
    public static final int DIALOG_GORGEN_STARTDATE = 1;
    public static final int DIALOG_GORGEN_ENDDATE = 2;
    public static final int DIALOG_ADDHOUR = 3;
    public static final int DIALOG_UPDATEHOUR = 4;
    public static final int DIALOG_TIME_PICKER = 5;
    public static final int DIALOG_INTERVAL = 6;
    public static final int DIALOG_DOSESNUMBER = 7;

    /**
     * Short string keys for identifier fields; changing one of these texts changes the key that
     * every user of the constant reads or writes, so data kept under the old text would stop
     * matching.
     */
    public static final String Id = "id";
    public static final String LocalID = "LD";
    public static final String UserID = "UserID";
    public static final String FriendID = "FD";
    public static final String FriendRequestID = "FRD";
    public static final String UserFriendID = "UFD";
    public static final String GrandID = "GD";
    public static final String GrandTaskID = "TD";
    public static final String AssignedUserID = "AD";
    public static final String CurrentUserID = "CID";
    public static final String GrandGroupMemberID = "MD";
    public static final String AlarmValueID = "VD";
    public static final String SocialMediaID = "SMD";
    public static final String RelativeRelation = "RR";
    public static final String CreatedBy = "CB";
    public static final String RequestStatusID = "RSD";
    public static final String ServiceID = "SD";
    public static final String FriendContactID = "FCD";
    public static final String FriendRequestLastupdate = "Fup";
    public static final String UserFriendLastupdate = "Uup";
    public static final String UserLastupdate = "Lastupdate";


    /**
     * Keys for dates, schedule values and flags; GrandTask carries start and end dates, a start
     * time, an interval value, a doses number, a description, done and deleted flags and a last
     * update.
     */
    public static final String CreatedDate = "CD";
    public static final String StartDate = "SD";
    public static final String EndDate = "ED";
    public static final String StartAt = "SA";
    public static final String IntervalValue = "IV";
    public static final String DosesNumber = "DN";
    public static final String Description = "Dc";
    public static final String AlarmTone = "AT";
    public static final String IsAdmin = "Ad";
    public static final String IsDone = "Dn";
    public static final String Time = "TM";
    public static final String DayID = "DD";
    public static final String Lastupdate = "up";
    public static final String BirthDate = "BD";
    public static final String JoinDate = "JD";

    /**
     * DB_UserID ("UD") is a different key from UserID ("UserID"), so the two are not
     * interchangeable.
     */
    public static final String GrandTask = "GT";
    public static final String Grand = "GG";
    public static final String GrandGroupMember = "GM";
    public static final String TaskTypeID = "TT";
    public static final String TaskServiceID = "TS";
    public static final String DB_UserID = "UD";
    public static final String TaskName = "TN";
    public static final String DB_Name = "Nm";
    public static final String DB_Image = "Ig";
    public static final String IsMember = "Mb";
    public static final String DB_Email = "Em";
    public static final String IsDeleted = "Dt";
    public static final String SocialLoginID = "SL";
    public static final String LoginId = "LnD";


    /**
     * Keys for locally generated ids of a grand and of a group member, kept apart from the GrandID
     * and GrandGroupMemberID keys.
     */
    public static final String GrandLocalID = "GLD";
    public static final String GrandGroupMemberLocalID = "MLD";


    // GroupDetails Tabs Identifiers
    public static final int TAB_DETAILS = 1;
    public static final int TAB_MEMBERS = 2;
    public static final int TAB_TASKS = 3;
    public static final int TAB_ACHIEVES = 4;
    public static final int TAB_SETTING = 5;

    // Tasks Types
    public static final int TYPE_SIMPLE = 1;
    /**
     * AlarmReceiver passes a task's type id to AlarmService.setAlarms together with its start and
     * end dates and alarm values.
     */
    public static final int TYPE_LONGTERM = 2;
    public static final int TYPE_INTERVAL = 3;
    public static final int TYPE_REGULAR = 4;

    // Social login providers
    public static final int KEY_FACEBOOK = 1;
    public static final int KEY_GOOGLE = 2;
    public static final int KEY_SIGNIN = 3;

    // Friend requests types
    public static final int OP_SEND_FRIENDREQUEST = 1;
    public static final int OP_ACCEPT_FRIENDREQUEST = 2;
    public static final int OP_REFUSE_FRIENDREQUEST = 3;
    public static final int OP_DELETE_FRIEND = 4;

    // Friend requests status
    public static final int REQUEST_STATUS_ACCEPTED = 1;
    /**
     * Request statuses and friend operation codes both start at 1, so a bare number only has
     * meaning together with the set it comes from.
     */
    public static final int REQUEST_STATUS_REJECTED = 2;
    public static final int REQUEST_STATUS_PENDY = 3;

    // Request Identifiers for WEbServices
    public static final String REQ_KEY = "requestKey";


    // Intent actions
    public static final String ACTION_NEW_DATA_RECEIVED = "com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED";

    /**
     * Lowercase keys, distinct from the short DB_Name, DB_Image and DB_Email keys.
     */
    public static final String Name = "name";
    public static final String Image = "image";
    public static final String Email = "email";

}

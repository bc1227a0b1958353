/*
 * Groups plain data holders with public fields that constructors fill and that adapters and other
 * code read directly. Each constructor sets only some fields, and the rest keep Java defaults: 0
 * for ints and null for references. A reader must know which constructor built an object before
 * trusting a given field.
 */
package com.garnozo.berwaledeen.BerTools;

import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

public class CustomClasses {

    /**
     * Four constructors fill different sets of fields. Only the second sets alarmTone and
     * grandGroupMemberLocalID, only the fourth sets isDeleted and lastUpdate, and the third leaves
     * localID at 0.
     */
    public static class OldMenClass {

        public int GrandID;
        public String Name;
        public String RelativeRelation;
        public String BirthDate;
        public int IsAdmin;
        public int MembersCount;
        public int ClosedTasks;
        public int OpenedTasks;
        public int localID;
        public String alarmTone;
        public int isDeleted;
        public int lastUpdate;
        public int grandGroupMemberLocalID;


        /**
         * Sets the counts and the admin flag together with localID.
         */
        public OldMenClass(int GrandID, String name, String RelativeRelation, String BirthDate, int IsAdmin, int localID, int MembersCount, int ClosedTasks, int OpenedTasks) {
            this.GrandID = GrandID;
            this.Name = name;
            this.RelativeRelation = RelativeRelation;
            this.BirthDate = BirthDate;
            this.IsAdmin = IsAdmin;
            this.MembersCount = MembersCount;
            this.ClosedTasks = ClosedTasks;
            this.OpenedTasks = OpenedTasks;
            this.localID = localID;
        }

        /**
         * Leaves IsAdmin, MembersCount, ClosedTasks and OpenedTasks at 0, and isDeleted and
         * lastUpdate at 0 as well.
         */
        public OldMenClass(int GrandID, String name, String RelativeRelation, String BirthDate, String alarmTone, int localID, int grandGroupMemberLocalID) {
            this.GrandID = GrandID;
            this.Name = name;
            this.RelativeRelation = RelativeRelation;
            this.BirthDate = BirthDate;
            this.alarmTone = alarmTone;
            this.localID = localID;
            this.grandGroupMemberLocalID = grandGroupMemberLocalID;
        }

        /**
         * Same as the first constructor but without localID, which stays 0.
         */
        public OldMenClass(int GrandID, String name, String RelativeRelation, String BirthDate, int IsAdmin, int MembersCount, int ClosedTasks, int OpenedTasks) {
            this.GrandID = GrandID;
            this.Name = name;
            this.RelativeRelation = RelativeRelation;
            this.BirthDate = BirthDate;
            this.IsAdmin = IsAdmin;
            this.MembersCount = MembersCount;
            this.ClosedTasks = ClosedTasks;
            this.OpenedTasks = OpenedTasks;
        }

        /**
         * The argument order differs from the field order: isDeleted, lastUpdate and localID come
         * before the members count and the two task counts, so callers must pass them in that
         * order.
         */
        public OldMenClass(int GrandID, String name, String RelativeRelation, String BirthDate, int IsAdmin, int isDeleted, int lastUpdate, int localID, int MembersCount, int ClosedTasks, int OpenedTasks) {
            this.GrandID = GrandID;
            this.Name = name;
            this.RelativeRelation = RelativeRelation;
            this.BirthDate = BirthDate;
            this.IsAdmin = IsAdmin;
            this.MembersCount = MembersCount;
            this.ClosedTasks = ClosedTasks;
            this.OpenedTasks = OpenedTasks;
            this.isDeleted = isDeleted;
            this.lastUpdate = lastUpdate;
            this.localID = localID;
        }
    }

    /**
     * A group member: an ID and a user ID with a display name, an image and an admin flag, all set
     * by its single constructor.
     */
    public static class ClassGrandGroupMember {

        public int ID;
        public int UserID;
        public String Name;
        public String Image;
        public int IsAdmin;
        public int localID;


        public ClassGrandGroupMember(int ID, int UserID, String Name, String Image, int IsAdmin, int localID) {
            this.ID = ID;
            this.UserID = UserID;
            this.Name = Name;
            this.Image = Image;
            this.IsAdmin = IsAdmin;
            this.localID = localID;
        }
    }

    /**
     * A friend request carrying the sender's user ID, name, image and social media ID, plus
     * lastUpdate.
     */
    public static class ClassFriendRequest {

        public int FriendRequestID;
        public int UserID;
        public String UserName;
        public String UserImage;
        public int SocialMediaID;
        public int lastUpdate;


        public ClassFriendRequest(int FriendRequestID, int UserID, String UserName, String UserImage, int SocialMediaID, int lastUpdate) {
            this.FriendRequestID = FriendRequestID;
            this.UserID = UserID;
            this.UserName = UserName;
            this.UserImage = UserImage;
            this.SocialMediaID = SocialMediaID;
            this.lastUpdate = lastUpdate;
        }
    }

    /**
     * An item for SpinnerAdapter, which shows Name and stores ID as the row's tag.
     */
    public static class SpinnerItem {

        public int ID;
        public String Name;

        public SpinnerItem(int ID, String Name) {
            this.ID = ID;
            this.Name = Name;

        }

        /**
         * Leaves ID at 0, so a spinner row built from this item is tagged 0.
         */
        public SpinnerItem(String Name) {
            this.Name = Name;
        }
    }

    /**
     * Has two shapes: a service holding a nested Tasks list with its count, or a single task with
     * its own ID, name, type and sync fields.
     */
    public static class ClassGrandTask {

        public int ServiceID;
        public String ServiceName;
        public int TaskCount;
        public List<ClassGrandTask> Tasks;
        public int TaskID;
        public String TaskName;
        public String TypeName;
        public int isDeleted;
        public int lastUpdate;
        public int localID;

        /**
         * Leaves the single-task fields at their defaults.
         */
        public ClassGrandTask(int ServiceID, String ServiceName, int TaskCount, List<ClassGrandTask> Tasks) {
            this.ServiceID = ServiceID;
            this.ServiceName = ServiceName;
            this.TaskCount = TaskCount;
            this.Tasks = Tasks;
        }

        /**
         * Leaves Tasks null, so code walking nested tasks must not assume a list here.
         */
        public ClassGrandTask(int ServiceID, String ServiceName, int TaskCount, int TaskID, String TaskName, String TypeName, int isDeleted, int lastUpdate, int localID) {
            this.ServiceID = ServiceID;
            this.ServiceName = ServiceName;
            this.TaskCount = TaskCount;
            this.TaskID = TaskID;
            this.TaskName = TaskName;
            this.TypeName = TypeName;
            this.isDeleted = isDeleted;
            this.lastUpdate = lastUpdate;
            this.localID = localID;
        }
    }

    /**
     * Pairs an image view with its progress bar so both can be passed around as one object.
     */
    public static class PbAndImage {
        public ImageView img;
        public ProgressBar pb;

        public PbAndImage(ImageView img, ProgressBar pb) {
            this.img = img;
            this.pb = pb;
        }
    }
}

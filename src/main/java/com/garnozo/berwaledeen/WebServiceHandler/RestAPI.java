/*
 * Turns each web call into one HTTP POST and its answer into a JSONObject. Every public method
 * passes its method name and alternating parameter names and values to post. post builds the JSON
 * body through toJSON, sends it and reads the reply with read. It also sets the shared flag
 * StaticValues.internetIsAvailable, which callers can check after a null result. Calls are
 * blocking network work and share no state beyond that flag and BaseUrl.
 */
package com.garnozo.berwaledeen.WebServiceHandler;

import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.FriendsContacts;
import com.garnozo.berwaledeen.SqliteManager.Grand;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server's web methods, called by name through WebMethodInvoke. Each one POSTs its parameters,
 * as one JSON object of named values, to BaseUrl + "api/" + its name, and returns the server's
 * answer {"Successful": "true"|"false", "Value": ...}. Entities in an ArrayList go as their
 * toJSON() maps. With no answer the result is null, and StaticValues.internetIsAvailable tells
 * whether the server could be reached.
 */
public class RestAPI {
	/** The server's base address, ending in "/". MyApp sets it from R.string.server_url. */
	public static String BaseUrl = "http://127.0.0.1:8080/";

	// ---- accounts

	public JSONObject Register(String Name, String Email, String Image, String Password, int SocialMediaID, String RegistrationID) {
		// The name and value pairs follow the parameter order. The tests read the new user's id as
		// the first item of the answer's "Value" array.
		return post("Register", "Name", Name, "Email", Email, "Image", Image, "Password", Password,
				"SocialMediaID", SocialMediaID, "RegistrationID", RegistrationID);
	}

	public JSONObject SignIn(String Email, String Password, int SocialMediaID, String RegistrationID) {
		// Email and Password go as given; any hashing or trimming is done by the caller.
		return post("SignIn", "Email", Email, "Password", Password, "SocialMediaID", SocialMediaID, "RegistrationID", RegistrationID);
	}

	public JSONObject GetPassword(String Email, int SocialMediaID) {
		return post("GetPassword", "Email", Email, "SocialMediaID", SocialMediaID);
	}

	public JSONObject Insert_Update_RegistrationID(int UserID, String RegistrationID) {
		return post("Insert_Update_RegistrationID", "UserID", UserID, "RegistrationID", RegistrationID);
	}

	public JSONObject UpdateName(int UserID, String Name, int UNID) {
		return post("UpdateName", "UserID", UserID, "Name", Name, "UNID", UNID);
	}

	public JSONObject UpdatePassword(int UserID, String OldPassword, String NewPassword) {
		return post("UpdatePassword", "UserID", UserID, "OldPassword", OldPassword, "NewPassword", NewPassword);
	}

	public JSONObject UpdateImage(int UserID, String Image, int UNID) {
		return post("UpdateImage", "UserID", UserID, "Image", Image, "UNID", UNID);
	}

	// ---- sync: rows changed since the last update stamp given

	public JSONObject GetUserAlarmValues(int UserID, int Lastupdate) {
		// Lastupdate is the stamp from the previous sync, so the server can answer with only the
		// rows changed since then.
		return post("GetUserAlarmValues", "UserID", UserID, "Lastupdate", Lastupdate);
	}

	public JSONObject GetUserGrandTasks(int UserID, int Lastupdate) {
		return post("GetUserGrandTasks", "UserID", UserID, "Lastupdate", Lastupdate);
	}

	public JSONObject GetUserGrands(int UserID, int Lastupdate) {
		return post("GetUserGrands", "UserID", UserID, "Lastupdate", Lastupdate);
	}

	public JSONObject GetUserGroupsMembers(int UserID, int Lastupdate) {
		return post("GetUserGroupsMembers", "UserID", UserID, "Lastupdate", Lastupdate);
	}

	public JSONObject GetUsers(int UserID, int MembersLastupdate, int FriendsLastupdate, int FriendRequestsLastupdate, int UsersLastupdate) {
		// One stamp is sent per kind of list, so each list is synced from its own last point.
		return post("GetUsers", "UserID", UserID, "MembersLastupdate", MembersLastupdate, "FriendsLastupdate", FriendsLastupdate,
				"FriendRequestsLastupdate", FriendRequestsLastupdate, "UsersLastupdate", UsersLastupdate);
	}

	public JSONObject GetUserFriendRequests(int UserID, int Lastupdate) {
		return post("GetUserFriendRequests", "UserID", UserID, "Lastupdate", Lastupdate);
	}

	public JSONObject GetUserFriends(int UserID, int Lastupdate) {
		return post("GetUserFriends", "UserID", UserID, "Lastupdate", Lastupdate);
	}

	public JSONObject GetTaskService(int Lastupdate) {
		return post("GetTaskService", "Lastupdate", Lastupdate);
	}

	/** Contacts is a list of FriendsContacts. */
	public JSONObject SyncUsersOfApp(ArrayList Contacts) {
		// Each FriendsContacts in the list reaches the body as its toJSON() map, so the whole list
		// goes as a JSON array of objects.
		return post("SyncUsersOfApp", "Contacts", Contacts);
	}

	// ---- grands and their groups

	public JSONObject AddGrand(String Name, String RelativeRelation, String BirthDate, int UserID, String AlarmTone,
							   int GrandLocalID, int GrandGroupMemberLocalID) {
		// The tests read the new grand's server id from "Value"."GD" and pass 0 for both local
		// ids.
		return post("AddGrand", "Name", Name, "RelativeRelation", RelativeRelation, "BirthDate", BirthDate, "UserID", UserID,
				"AlarmTone", AlarmTone, "GrandLocalID", GrandLocalID, "GrandGroupMemberLocalID", GrandGroupMemberLocalID);
	}

	public JSONObject UpdateGrand(int GrandID, String Name, String RelativeRelation, String BirthDate, int UserID, int UNID) {
		return post("UpdateGrand", "GrandID", GrandID, "Name", Name, "RelativeRelation", RelativeRelation, "BirthDate", BirthDate,
				"UserID", UserID, "UNID", UNID);
	}

	/** Grands is a list of Grand. */
	public JSONObject AddOfflineGrands(ArrayList Grands) {
		// No UserID is sent here, unlike UpdateOfflineGrands; the owner must be carried inside
		// each Grand's map.
		return post("AddOfflineGrands", "Grands", Grands);
	}

	/** Grands is a list of Grand. */
	public JSONObject UpdateOfflineGrands(ArrayList Grands, int UserID, int UNID) {
		return post("UpdateOfflineGrands", "Grands", Grands, "UserID", UserID, "UNID", UNID);
	}

	public JSONObject DeleteGrand(int GrandID, int UserID, int UNID) {
		// UNID is sent together with UserID on the calls that change shared data.
		return post("DeleteGrand", "GrandID", GrandID, "UserID", UserID, "UNID", UNID);
	}

	/** The user leaves the group; NewCreatedBy, when not 0, takes the group over. */
	public JSONObject DeleteMember(int GrandID, int UserID, int NewCreatedBy, int UNID) {
		// NewCreatedBy is sent as 0 when nobody takes the group over.
		return post("DeleteMember", "GrandID", GrandID, "UserID", UserID, "NewCreatedBy", NewCreatedBy, "UNID", UNID);
	}

	public JSONObject AddMemberToGroup(int GrandID, int MemberUserID, int IsAdmin, int GrandGroupMemberLocalID, int UserID, int UNID) {
		return post("AddMemberToGroup", "GrandID", GrandID, "MemberUserID", MemberUserID, "IsAdmin", IsAdmin,
				"GrandGroupMemberLocalID", GrandGroupMemberLocalID, "UserID", UserID, "UNID", UNID);
	}

	public JSONObject UpdateMembership(int GrandID, int MemberUserID, int IsAdmin, int UserID, int UNID) {
		return post("UpdateMembership", "GrandID", GrandID, "MemberUserID", MemberUserID, "IsAdmin", IsAdmin, "UserID", UserID, "UNID", UNID);
	}

	/** An admin (UserID) removes a member of the group. */
	public JSONObject DeleteGrandMember(int GrandID, int MemberUserID, int UserID, int UNID) {
		return post("DeleteGrandMember", "GrandID", GrandID, "MemberUserID", MemberUserID, "UserID", UserID, "UNID", UNID);
	}

	/** Members is a list of GrandGroupMember. */
	public JSONObject SyncOfflineMember(ArrayList Members, int UserID, int UNID) {
		return post("SyncOfflineMember", "Members", Members, "UserID", UserID, "UNID", UNID);
	}

	public JSONObject UpdateGrandAlarmTone(int GrandID, int UserID, String AlarmTone) {
		return post("UpdateGrandAlarmTone", "GrandID", GrandID, "UserID", UserID, "AlarmTone", AlarmTone);
	}

	// ---- tasks

	/** AlarmValues is a list of AlarmValue; GrandTaskID 0 adds a task. */
	public JSONObject Insert_Update_Task(int GrandTaskID, int GrandID, int TaskTypeID, int TaskServiceID, int AssignedUserID,
										 int CreatedBy, String CreatedDate, String StartDate, String EndDate, String StartAt,
										 String IntervalValue, int DosesNumber, String TaskName, String Description, int IsDone,
										 ArrayList AlarmValues, int LocalID, int UserID, int UNID) {
		// AlarmValues is nested as a JSON array inside the same body. Example: two AlarmValue
		// entries become "AlarmValues":[{...},{...}], each object built from that entry's toJSON()
		// map.
		return post("Insert_Update_Task", "GrandTaskID", GrandTaskID, "GrandID", GrandID, "TaskTypeID", TaskTypeID,
				"TaskServiceID", TaskServiceID, "AssignedUserID", AssignedUserID, "CreatedBy", CreatedBy,
				"CreatedDate", CreatedDate, "StartDate", StartDate, "EndDate", EndDate, "StartAt", StartAt,
				"IntervalValue", IntervalValue, "DosesNumber", DosesNumber, "TaskName", TaskName, "Description", Description,
				"IsDone", IsDone, "AlarmValues", AlarmValues, "LocalID", LocalID, "UserID", UserID, "UNID", UNID);
	}

	/** Tasks is a list of GrandTask; IsNewTask is 1 for tasks made offline, 0 for tasks changed offline. */
	public JSONObject Insert_Update_OfflineTasks(ArrayList Tasks, int IsNewTask, int UserID, int UNID) {
		// One call carries the whole batch, so the server sees new and changed tasks in separate
		// calls, told apart by IsNewTask.
		return post("Insert_Update_OfflineTasks", "Tasks", Tasks, "IsNewTask", IsNewTask, "UserID", UserID, "UNID", UNID);
	}

	public JSONObject UpdateGrandTask(int GrandTaskID, int IsDone, int UserID, int UNID) {
		return post("UpdateGrandTask", "GrandTaskID", GrandTaskID, "IsDone", IsDone, "UserID", UserID, "UNID", UNID);
	}

	public JSONObject DeleteTask(int GrandTaskID, int UserID, int UNID) {
		return post("DeleteTask", "GrandTaskID", GrandTaskID, "UserID", UserID, "UNID", UNID);
	}

	// ---- friends

	public JSONObject SendFriendRequest(int UserID, String FriendEmail, int RequestStatusID, int UNID) {
		// The friend is named by e-mail, not by id.
		return post("SendFriendRequest", "UserID", UserID, "FriendEmail", FriendEmail, "RequestStatusID", RequestStatusID, "UNID", UNID);
	}

	/** FriendUserID is the user who sent the request, UserID the one answering it. */
	public JSONObject AcceptRequest(int FriendRequestID, int FriendUserID, int UserID, int RequestStatusID, int UNID) {
		return post("AcceptRequest", "FriendRequestID", FriendRequestID, "FriendUserID", FriendUserID, "UserID", UserID,
				"RequestStatusID", RequestStatusID, "UNID", UNID);
	}

	public JSONObject RefuseRequest(int FriendRequestID, int FriendUserID, int UserID, int RequestStatusID, int UNID) {
		return post("RefuseRequest", "FriendRequestID", FriendRequestID, "FriendUserID", FriendUserID, "UserID", UserID,
				"RequestStatusID", RequestStatusID, "UNID", UNID);
	}

	public JSONObject DeleteFriend(int UserID, int FriendID, int UNID) {
		return post("DeleteFriend", "UserID", UserID, "FriendID", FriendID, "UNID", UNID);
	}

	// ---- the exchange

	private JSONObject post(String method, Object... namesAndValues) {
		// The connection is declared outside the try so that finally can disconnect it on every
		// path, including a failure while writing.
		HttpURLConnection connection = null;
		try {
			JSONObject params = new JSONObject();
			// namesAndValues must alternate a String name and its value. An odd count throws
			// ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException;
			// neither is caught here. Example: post("DeleteTask", "GrandTaskID", 5, "UserID", 2,
			// "UNID", 1) gives {"GrandTaskID":5,"UserID":2,"UNID":1}.
			for (int i = 0; i < namesAndValues.length; i += 2)
				params.put((String) namesAndValues[i], toJSON(namesAndValues[i + 1]));
			// The body is encoded once, so that its byte count can be used for the length. Arabic
			// text takes two bytes a letter in UTF-8, so "سارة" is 4 characters but 8 bytes.
			byte[] body = params.toString().getBytes("UTF-8");

			// BaseUrl must end in "/" for the join to work. For SignIn the address is BaseUrl
			// followed by "api/SignIn".
			connection = (HttpURLConnection) new URL(BaseUrl + "api/" + method).openConnection();
			// A connect timeout of 15 s or a read timeout of 30 s ends in a
			// SocketTimeoutException, an IOException, so the call reports the server as
			// unreachable.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			// setDoOutput must come before getOutputStream, or the body cannot be written.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Content-Length is sent up front and the body is streamed without buffering; it must
			// equal body.length exactly.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// getResponseCode finishes the exchange and waits for the status line, or times out.
			int status = connection.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, which may be null;
			// read turns that into "".
			String answer = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			// Any status means the server was reached, so even an error status sets the flag to
			// true.
			StaticValues.internetIsAvailable = true;
			// Only 200 is parsed. Any other status, such as 201 or 500, gives null with the flag
			// still true.
			return status == HttpURLConnection.HTTP_OK ? new JSONObject(answer) : null;
		} catch (IOException e) {
			// the server could not be reached, or stopped answering
			StaticValues.internetIsAvailable = false;
			// Failures while writing, in the response code, or while reading all land here.
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			// A JSON failure can come from building params or from an answer that is not a JSON
			// object. The flag keeps whatever value it had, which is true when the answer was
			// read.
			e.printStackTrace();
			return null;
		} finally {
			// Disconnecting releases the socket whether the call succeeded or failed.
			if (connection != null) connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		// The error stream may be null when the response has no body.
		if (in == null) return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 only at the end of the stream, so the loop copies the whole body in
		// chunks of up to 8192 bytes.
		for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
		in.close();
		// All bytes are collected before decoding, so a multi-byte UTF-8 letter split across two
		// reads is still decoded whole.
		return bytes.toString("UTF-8");
	}

	/** Entities become their toJSON() maps, maps JSON objects and lists JSON arrays, all the way down. */
	private static Object toJSON(Object value) throws JSONException {
		// Each entity's map is passed through toJSON again, so nested lists and maps inside it are
		// converted too.
		if (value instanceof Grand) return toJSON(((Grand) value).toJSON());
		if (value instanceof GrandGroupMember) return toJSON(((GrandGroupMember) value).toJSON());
		if (value instanceof GrandTask) return toJSON(((GrandTask) value).toJSON());
		if (value instanceof AlarmValue) return toJSON(((AlarmValue) value).toJSON());
		if (value instanceof FriendsContacts) return toJSON(((FriendsContacts) value).toJSON());
		// Keys become strings with String.valueOf, so a null key becomes "null".
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			// Every value is converted again, so a map can hold entities, maps or lists at any
			// depth.
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
			return object;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			// The list order is kept in the JSON array.
			for (Object item : (List<?>) value) array.put(toJSON(item));
			return array;
		}
		// null becomes JSONObject.NULL, because Android's JSONObject.put drops a key whose value
		// is null. The name is then still sent, as JSON null. Strings, numbers and booleans pass
		// through unchanged.
		return value == null ? JSONObject.NULL : value;
	}
}

// A stand-in for the app's server (the real one cannot be had), for running and testing here. It keeps all
// data in memory and does the work behind the app's web methods (WebServiceHandler/RestAPI):
//   POST /api/<Method>         a JSON object of named parameters, answered by {"Successful": "true"|"false", "Value": ...}
//   POST /Default.aspx         the raw bytes of an image, answered by its number N (0 for an empty body)
//   GET  /Images/user_N.png    that image
// From a test: BackendServer.start(port) (0 picks a free port; see getPort) and stop().
// From the command line: java backend.BackendServer [port]   (default 8080)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every change takes the next "up" stamp, and rows are never removed, only marked Dt=1 with the
 * stamp of their deletion, so the sync getters can tell what changed and what went since a stamp.
 * Ids are row numbers from 1. Keys are the short names the app reads (BerTools/Values), except the
 * users' long ones (GetUsers).
 */
public class BackendServer {
    private static final Pattern IMAGE_PATH = Pattern.compile("/Images/user_(\\d{1,9})\\.png");
    private static final List<String> TASK_FIELDS = Arrays.asList("GD", "TT", "TS", "AD", "CB", "CD", "SD", "ED", "SA", "IV", "DN", "TN", "Dc", "Dn");
    private static final Set<String> TASK_DATES = Set.of("CD", "SD", "ED", "SA", "IV"), TASK_TEXTS = Set.of("TN", "Dc");

    private final HttpServer http;
    private int stamp; // the last "up" handed out
    private Map<String, Object> p; // the parameters of the call being answered

    private final Table users = new Table("UserID"), devices = new Table("UNID"), grands = new Table("GD"),
            members = new Table("MD"), tasks = new Table("TD"), alarms = new Table("VD"),
            requests = new Table("FRD"), friends = new Table("UFD"), services = new Table("SD");
    private final List<byte[]> images = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        // the task services the real server kept in a table of its own
        for (String name : new String[]{"زيارة طبيب", "دواء", "تحاليل", "علاج طبيعي", "زيارة عائلية"})
            services.insert(row("Nm", name, "Dt", 0, "up", ++stamp));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath(), verb = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (verb.equals("POST") && path.startsWith("/api/")) {
                String answer = Json.write(answer(path.substring(5), new String(body, StandardCharsets.UTF_8)));
                reply(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (verb.equals("POST") && path.equals("/Default.aspx")) {
                reply(exchange, 200, "text/plain", String.valueOf(upload(body)).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] image = verb.equals("GET") ? image(path) : null;
                if (image == null) {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
                    reply(exchange, 200, type == null ? "application/octet-stream" : type, image);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized int upload(byte[] body) {
        if (body.length == 0) return 0;
        images.add(body);
        return images.size();
    }

    private synchronized byte[] image(String path) {
        Matcher m = IMAGE_PATH.matcher(path);
        int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
        return n >= 1 && n <= images.size() ? images.get(n - 1) : null;
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> answer(String method, String body) {
        try {
            p = (Map<String, Object>) Json.parse(body.trim().isEmpty() ? "{}" : body);
            return row("Successful", "true", "Value", call(method));
        } catch (RuntimeException e) {
            return row("Successful", "false", "Value", String.valueOf(e.getMessage()));
        }
    }

    private Object call(String method) {
        switch (method) {
            case "Register": return register();
            case "SignIn": return signIn();
            case "GetPassword": return getPassword();
            case "Insert_Update_RegistrationID": return device(in(needUser(i("UserID")), "UserID"), s("RegistrationID"));
            case "GetUserAlarmValues": return delta(alarms, r -> in(tasks.row(in(r, "TD")), "GD"));
            case "GetUserGrandTasks": return delta(tasks, r -> in(r, "GD"));
            case "GetUserGrands": return delta(grands, r -> in(r, "GD"));
            case "GetUserGroupsMembers": return delta(members, r -> in(r, "GD"));
            case "GetUsers": return getUsers();
            case "GetUserFriendRequests": return getUserFriendRequests();
            case "GetUserFriends": return getUserFriends();
            case "GetTaskService": return getTaskService();
            case "SyncUsersOfApp": return syncUsersOfApp();
            case "AddGrand": return addGrand();
            case "UpdateGrand": return updateGrand();
            case "AddOfflineGrands": return addOfflineGrands();
            case "UpdateOfflineGrands": return updateOfflineGrands();
            case "DeleteGrand": return deleteGrand();
            case "DeleteMember": return deleteMember();
            case "AddMemberToGroup": return addMemberToGroup();
            case "UpdateMembership": return updateMembership();
            case "DeleteGrandMember": return deleteGrandMember();
            case "SyncOfflineMember": return syncOfflineMember();
            case "UpdateGrandAlarmTone": return updateGrandAlarmTone();
            case "Insert_Update_Task": return insertUpdateTask();
            case "Insert_Update_OfflineTasks": return insertUpdateOfflineTasks();
            case "UpdateGrandTask": return updateGrandTask();
            case "DeleteTask": return deleteTask();
            case "SendFriendRequest": return sendFriendRequest();
            case "AcceptRequest": return answerRequest(true);
            case "RefuseRequest": return answerRequest(false);
            case "DeleteFriend": return deleteFriend();
            case "UpdateName": return updateUser("Name", s("Name"), null);
            case "UpdatePassword": return updateUser("Password", s("NewPassword"), s("OldPassword"));
            case "UpdateImage": return updateUser("Image", s("Image"), null);
            default: throw new IllegalArgumentException("unknown method " + method);
        }
    }

    // ---- accounts

    /**
     * [user id, up, user-notification id]; [0, 0, 0] when the e-mail is taken. Accounts of a social
     * network (SocialMediaID 1 or 2) have its login id as password, which is also their LoginId.
     */
    private Object register() {
        if (userByEmail(s("Email")) != null) return array(0, 0, 0);
        int up = ++stamp;
        Map<String, Object> user = users.insert(row("Name", s("Name"), "Email", s("Email").trim(), "Image", s("Image"),
                "LoginId", i("SocialMediaID") == 3 ? "" : s("Password"), "Password", s("Password"), "LastLoginDate", today(), "JoinDate", today(),
                "SocialMediaID", i("SocialMediaID"), "Lastupdate", up));
        return array(in(user, "UserID"), up, device(in(user, "UserID"), s("RegistrationID")));
    }

    /** [user id, user-notification id]; [0, 0] for a wrong e-mail or password. */
    private Object signIn() {
        Map<String, Object> user = userByEmail(s("Email"));
        if (user == null || !str(user, "Password").equals(s("Password")) || in(user, "SocialMediaID") != i("SocialMediaID"))
            return array(0, 0);
        user.put("LastLoginDate", today());
        user.put("Lastupdate", ++stamp);
        return array(in(user, "UserID"), device(in(user, "UserID"), s("RegistrationID")));
    }

    private Object getPassword() {
        Map<String, Object> user = userByEmail(s("Email"));
        if (user == null || in(user, "SocialMediaID") != i("SocialMediaID")) throw refused("no account with this e-mail");
        return str(user, "Password");
    }

    /** The user-notification id of the device holding this FCM token (without a token, the user's tokenless one). */
    private int device(int user, String token) {
        for (Map<String, Object> d : devices) {
            if (str(d, "RegistrationID").equals(token) && (!token.isEmpty() || in(d, "UserID") == user)) {
                d.put("UserID", user);
                return in(d, "UNID");
            }
        }
        return in(devices.insert(row("UserID", user, "RegistrationID", token)), "UNID");
    }

    /** -1 when the user is unknown or the old password is wrong, else the new stamp. */
    private int updateUser(String field, String value, String oldPassword) {
        Map<String, Object> user = users.row(i("UserID"));
        if (user == null || oldPassword != null && !oldPassword.equals(str(user, "Password"))) return -1;
        int up = ++stamp;
        user.put(field, value);
        user.put("Lastupdate", up);
        return up;
    }

    // ---- sync getters

    /**
     * The rows of the user's groups: DV the live ones changed since the stamp given (all of a group's
     * rows when the user's membership changed since), ID the ids of those deleted since then in groups
     * the user is or was in.
     */
    private Map<String, Object> delta(Table table, ToIntFunction<Map<String, Object>> grandOf) {
        int user = i("UserID"), since = i("Lastupdate");
        List<Object> changed = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map<String, Object> r : table) {
            int gd = grandOf.applyAsInt(r);
            Map<String, Object> membership = member(gd, user);
            if (in(r, "Dt") == 0 && membership != null) {
                if (in(r, "up") > since || in(membership, "up") > since) changed.add(r);
            } else if (in(r, "Dt") != 0 && in(r, "up") > since && members.find("GD", gd, "UD", user) != null) {
                deleted.add(r.get(table.idKey));
            }
        }
        return row("DV", changed, "ID", deleted, "up", stamp);
    }

    /**
     * The user and everyone linked to them by a group, a friendship or a friend request, when that
     * person or the link changed since the matching stamp. Only the user's own row has the password.
     */
    private Object getUsers() {
        int me = i("UserID"), memberSince = i("MembersLastupdate"), friendSince = i("FriendsLastupdate"),
                requestSince = i("FriendRequestsLastupdate"), userSince = i("UsersLastupdate");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> user : users) {
            int id = in(user, "UserID");
            boolean linked = id == me, changed = in(user, "Lastupdate") > userSince;
            for (Map<String, Object> m : members) {
                Map<String, Object> mine = in(m, "UD") == id && in(m, "Dt") == 0 ? member(in(m, "GD"), me) : null;
                if (mine != null) {
                    linked = true;
                    changed |= in(m, "up") > memberSince || in(mine, "up") > memberSince;
                }
            }
            Map<String, Object> friendship = friendship(me, id), request = pair(requests, me, id);
            if (friendship != null) {
                linked = true;
                changed |= in(friendship, "up") > friendSince;
            }
            if (request != null) {
                linked = true;
                changed |= in(request, "up") > requestSince;
            }
            if (linked && changed) {
                Map<String, Object> copy = new LinkedHashMap<>(user);
                if (id != me) copy.put("Password", "");
                out.add(copy);
            }
        }
        return out;
    }

    private Object getUserFriendRequests() {
        int user = i("UserID"), since = i("Lastupdate");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : requests)
            if ((in(r, "UD") == user || in(r, "FD") == user) && in(r, "up") > since) out.add(r);
        return out;
    }

    private Object getUserFriends() {
        int user = i("UserID"), since = i("Lastupdate");
        List<Object> changed = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map<String, Object> f : friends) {
            if ((in(f, "UD") == user || in(f, "FD") == user) && in(f, "up") > since) {
                if (in(f, "Dt") == 0) changed.add(f);
                else deleted.add(f.get("UFD"));
            }
        }
        return row("DV", changed, "ID", deleted, "up", stamp);
    }

    private Object getTaskService() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> service : services) if (in(service, "up") > i("Lastupdate")) out.add(service);
        return out;
    }

    /** Each posted contact, with the id and social login id of the user whose e-mail it is (0 and "" for none). */
    private Object syncUsersOfApp() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> contact : list("Contacts")) {
            Map<String, Object> user = userByEmail(str(contact, "Em"));
            out.add(row("FCD", in(contact, "FCD"), "Em", str(contact, "Em"),
                    "UD", user == null ? 0 : in(user, "UserID"), "SL", user == null ? "" : str(user, "LoginId")));
        }
        return out;
    }

    // ---- grands and their groups

    private Object addGrand() {
        int user = in(needUser(i("UserID")), "UserID"), up = ++stamp;
        Map<String, Object> grand = grands.insert(row("Nm", s("Name"), "RR", s("RelativeRelation"), "BD", digits(s("BirthDate")),
                "CD", today(), "CB", user, "Dt", 0, "up", up));
        Map<String, Object> member = join(in(grand, "GD"), user, 1, s("AlarmTone"), up);
        return row("GD", grand.get("GD"), "MD", member.get("MD"), "JD", member.get("JD"), "up", up);
    }

    /** Dt 1 tells the client to drop the group: it was deleted, or the user is no longer in it. */
    private Object updateGrand() {
        int gd = i("GrandID");
        Map<String, Object> grand = grands.row(gd);
        if (grand == null) throw refused("no such group");
        if (in(grand, "Dt") != 0 || member(gd, i("UserID")) == null) return row("Dt", 1, "up", 0);
        int up = ++stamp;
        grand.putAll(row("Nm", s("Name"), "RR", s("RelativeRelation"), "BD", digits(s("BirthDate")), "up", up));
        return row("Dt", 0, "up", up);
    }

    /** Grands made offline, each with its creator's membership; GLD and MLD are echoed. */
    private Object addOfflineGrands() {
        int up = ++stamp;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : list("Grands")) {
            int user = in(e, "CB");
            if (users.row(user) == null) continue;
            Map<String, Object> grand = grands.insert(row("Nm", str(e, "Nm"), "RR", str(e, "RR"), "BD", digits(str(e, "BD")),
                    "CD", today(), "CB", user, "Dt", 0, "up", up));
            Map<String, Object> member = join(in(grand, "GD"), user, 1, str(e, "AT"), up); // the creator is an admin
            Map<String, Object> answer = new LinkedHashMap<>(grand);
            answer.putAll(row("MD", member.get("MD"), "Ad", member.get("Ad"), "AT", member.get("AT"), "GLD", in(e, "GLD"), "MLD", in(e, "MLD")));
            out.add(answer);
        }
        return out;
    }

    /** Mb 0 (with up 0) for a group that was deleted or that the user is no longer in. */
    private Object updateOfflineGrands() {
        int user = i("UserID"), up = ++stamp;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : list("Grands")) {
            int gd = in(e, "GD");
            Map<String, Object> grand = grands.row(gd);
            if (grand == null) continue;
            if (in(grand, "Dt") != 0 || member(gd, user) == null) {
                out.add(row("GD", gd, "Mb", 0, "up", 0));
                continue;
            }
            grand.putAll(row("Nm", str(e, "Nm"), "RR", str(e, "RR"), "BD", digits(str(e, "BD")), "up", up));
            Map<String, Object> answer = new LinkedHashMap<>(grand);
            answer.putAll(row("Mb", 1, "GLD", in(e, "GLD")));
            out.add(answer);
        }
        return out;
    }

    private Object deleteGrand() {
        int gd = i("GrandID");
        if (in(memberOf(gd, i("UserID")), "Ad") == 0) throw refused("only an admin may delete the group");
        int up = ++stamp;
        dropGrand(gd, up);
        return up;
    }

    /**
     * The user leaves the group, handing it to NewCreatedBy when not 0. The leaver's tasks go to the
     * owner, or to a member left when the owner is gone; a group nobody is left in is deleted.
     */
    private Object deleteMember() {
        int gd = i("GrandID"), user = i("UserID"), heir = i("NewCreatedBy");
        Map<String, Object> membership = memberOf(gd, user), heirship = heir == 0 ? null : memberOf(gd, heir);
        int up = ++stamp;
        drop(membership, up);
        Map<String, Object> grand = grands.row(gd);
        if (heirship != null) {
            grand.putAll(row("CB", heir, "up", up));
            heirship.putAll(row("Ad", 1, "up", up));
        }
        Map<String, Object> next = member(gd, in(grand, "CB"));
        for (Map<String, Object> m : members) if (next == null && in(m, "GD") == gd && in(m, "Dt") == 0) next = m;
        if (next == null) dropGrand(gd, up);
        else reassign(gd, user, in(next, "UD"), up);
        return up;
    }

    private Object addMemberToGroup() {
        int gd = i("GrandID");
        memberOf(gd, i("UserID"));
        Map<String, Object> m = join(gd, in(needUser(i("MemberUserID")), "UserID"), i("IsAdmin"), "", ++stamp);
        return row("MD", m.get("MD"), "GD", gd, "Ad", m.get("Ad"), "JD", m.get("JD"), "up", m.get("up"));
    }

    /** Dt 1 (with up 0) tells the client to drop the group: it was deleted, or the user is no longer in it. */
    private Object updateMembership() {
        int gd = i("GrandID");
        Map<String, Object> target = members.find("GD", gd, "UD", i("MemberUserID")), mine = member(gd, i("UserID"));
        if (target == null) throw refused("not a member of the group");
        if (liveGrand(gd) == null || mine == null) return row("MD", target.get("MD"), "Dt", 1, "Ad", target.get("Ad"), "up", 0);
        if (in(mine, "Ad") == 0) throw refused("only an admin may change a member's role");
        if (in(target, "Dt") != 0) throw refused("not a member of the group");
        int up = ++stamp;
        target.putAll(row("Ad", i("IsAdmin"), "up", up));
        return row("MD", target.get("MD"), "Dt", 0, "Ad", target.get("Ad"), "up", up);
    }

    /** An admin removes a member, whose tasks go to that admin (CID). */
    private Object deleteGrandMember() {
        int gd = i("GrandID"), target = i("MemberUserID"), admin = i("UserID");
        if (in(memberOf(gd, admin), "Ad") == 0) throw refused("only an admin may remove a member");
        Map<String, Object> membership = memberOf(gd, target);
        int up = ++stamp;
        drop(membership, up);
        reassign(gd, target, admin, up);
        return row("GD", gd, "UD", target, "CID", admin, "up", up);
    }

    /** Memberships added or changed offline, in groups the user is in; MLD is echoed. */
    private Object syncOfflineMember() {
        int user = i("UserID"), up = ++stamp;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : list("Members")) {
            int gd = in(e, "GD"), ud = in(e, "UD");
            if (liveGrand(gd) == null || member(gd, user) == null || users.row(ud) == null) continue;
            Map<String, Object> m = member(gd, ud);
            if (m == null) {
                m = join(gd, ud, in(e, "Ad"), str(e, "AT"), up);
            } else {
                m.putAll(row("Ad", in(e, "Ad"), "up", up));
                if (ud == user) m.put("AT", str(e, "AT")); // the tone is each member's own
            }
            Map<String, Object> answer = new LinkedHashMap<>(m);
            answer.put("MLD", in(e, "MLD"));
            out.add(answer);
        }
        return out;
    }

    /** [member id, 0, up]; [0, 1, 0] when the user is no longer in the group. */
    private Object updateGrandAlarmTone() {
        int gd = i("GrandID");
        Map<String, Object> m = member(gd, i("UserID"));
        if (liveGrand(gd) == null || m == null) return array(0, 1, 0);
        int up = ++stamp;
        m.putAll(row("AT", s("AlarmTone"), "up", up));
        return array(m.get("MD"), 0, up);
    }

    // ---- tasks

    /** [task id, local id, Dt, up, then the new alarm ids in the order sent]. */
    private Object insertUpdateTask() {
        int gd = i("GrandID"), td = i("GrandTaskID");
        memberOf(gd, i("UserID"));
        Map<String, Object> task = td == 0 ? null : liveTask(td, gd);
        if (td != 0 && task == null) throw refused("no such task");
        int up = ++stamp;
        task = saveTask(task, row("GD", gd, "TT", p.get("TaskTypeID"), "TS", p.get("TaskServiceID"), "AD", p.get("AssignedUserID"),
                "CB", p.get("CreatedBy"), "CD", p.get("CreatedDate"), "SD", p.get("StartDate"), "ED", p.get("EndDate"),
                "SA", p.get("StartAt"), "IV", p.get("IntervalValue"), "DN", p.get("DosesNumber"), "TN", p.get("TaskName"),
                "Dc", p.get("Description"), "Dn", p.get("IsDone")), up);
        List<Object> answer = array(task.get("TD"), i("LocalID"), 0, up);
        for (Map<String, Object> alarm : setAlarms(in(task, "TD"), list("AlarmValues"), up)) answer.add(alarm.get("VD"));
        return answer;
    }

    /** [{GT: the task with LD echoed, VD: its alarms}] for the tasks of groups the user is in. */
    private Object insertUpdateOfflineTasks() {
        int user = i("UserID"), up = ++stamp;
        boolean isNew = i("IsNewTask") == 1;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : list("Tasks")) {
            int gd = in(e, "GD");
            Map<String, Object> task = isNew ? null : liveTask(in(e, "TD"), gd);
            if (liveGrand(gd) == null || member(gd, user) == null || !isNew && task == null) continue;
            task = saveTask(task, e, up);
            if (e.get("VD") != null) setAlarms(in(task, "TD"), maps(e.get("VD")), up);
            Map<String, Object> gt = new LinkedHashMap<>(task);
            gt.put("LD", in(e, "LD"));
            List<Object> taskAlarms = new ArrayList<>();
            for (Map<String, Object> alarm : alarms)
                if (in(alarm, "TD") == in(task, "TD") && in(alarm, "Dt") == 0) taskAlarms.add(alarm);
            out.add(row("GT", gt, "VD", taskAlarms));
        }
        return out;
    }

    /** The new stamp; 0 when the task is gone or not the user's to change. */
    private Object updateGrandTask() {
        Map<String, Object> task = tasks.row(i("GrandTaskID"));
        if (task == null || in(task, "Dt") != 0 || member(in(task, "GD"), i("UserID")) == null) return 0;
        int up = ++stamp;
        task.putAll(row("Dn", i("IsDone"), "up", up));
        return up;
    }

    /** The task's id; -1 when the task is gone or not the user's to delete. */
    private Object deleteTask() {
        Map<String, Object> task = tasks.row(i("GrandTaskID"));
        if (task == null || in(task, "Dt") != 0 || member(in(task, "GD"), i("UserID")) == null) return -1;
        dropTask(task, ++stamp);
        return task.get("TD");
    }

    private Map<String, Object> saveTask(Map<String, Object> task, Map<String, Object> e, int up) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String k : TASK_FIELDS)
            fields.put(k, TASK_DATES.contains(k) ? digits(str(e, k)) : TASK_TEXTS.contains(k) ? str(e, k) : in(e, k));
        fields.put("Dt", 0);
        fields.put("up", up);
        if (task == null) return tasks.insert(fields);
        task.putAll(fields);
        return task;
    }

    /** Replaces the task's alarms by the {TM, DD} given, and returns the new rows in that order. */
    private List<Map<String, Object>> setAlarms(int td, List<Map<String, Object>> values, int up) {
        for (Map<String, Object> alarm : alarms) if (in(alarm, "TD") == td) drop(alarm, up);
        List<Map<String, Object>> added = new ArrayList<>();
        for (Map<String, Object> v : values)
            added.add(alarms.insert(row("TM", digits(str(v, "TM")), "DD", in(v, "DD"), "TD", td, "Dt", 0, "up", up)));
        return added;
    }

    // ---- friends

    private Object sendFriendRequest() {
        int me = in(needUser(i("UserID")), "UserID");
        Map<String, Object> friend = userByEmail(s("FriendEmail"));
        if (friend == null || in(friend, "UserID") == me) throw refused("no other user with this e-mail");
        int to = in(friend, "UserID");
        if (friendship(me, to) != null) throw refused("already friends");
        Map<String, Object> request = pair(requests, me, to), fields = row("UD", me, "FD", to, "RSD", i("RequestStatusID"), "up", ++stamp);
        if (request == null) return requests.insert(fields);
        request.putAll(fields);
        return request;
    }

    /** Accepting makes (or brings back) the friendship, UD the one who asked and FD the one who accepted. */
    private Object answerRequest(boolean accept) {
        int from = i("FriendUserID"), me = i("UserID");
        Map<String, Object> request = requests.row(i("FriendRequestID"));
        if (request == null || in(request, "UD") != from || in(request, "FD") != me) throw refused("no such friend request");
        Map<String, Object> friendship = friendship(from, me);
        if (accept && friendship != null) return friendship;
        int up = ++stamp;
        request.putAll(row("RSD", i("RequestStatusID"), "up", up));
        if (!accept) return request;
        Map<String, Object> fields = row("UD", from, "FD", me, "Dt", 0, "up", up, "FRD", request.get("FRD"));
        friendship = pair(friends, from, me);
        if (friendship == null) return friends.insert(fields);
        friendship.putAll(fields);
        return friendship;
    }

    /** [friend id, up, the id of the request that made the friendship, now refused]; [-1, 0, 0] for no friendship. */
    private Object deleteFriend() {
        int friend = i("FriendID");
        Map<String, Object> friendship = friendship(i("UserID"), friend);
        if (friendship == null) return array(-1, 0, 0);
        int up = ++stamp;
        drop(friendship, up);
        requests.row(in(friendship, "FRD")).putAll(row("RSD", 2, "up", up));
        return array(friend, up, friendship.get("FRD"));
    }

    // ---- helpers on the data

    private Map<String, Object> needUser(int id) {
        Map<String, Object> user = users.row(id);
        if (user == null) throw refused("no such user");
        return user;
    }

    private Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> user : users) if (str(user, "Email").equalsIgnoreCase(email.trim())) return user;
        return null;
    }

    private Map<String, Object> liveGrand(int gd) {
        Map<String, Object> grand = grands.row(gd);
        return grand != null && in(grand, "Dt") == 0 ? grand : null;
    }

    private Map<String, Object> liveTask(int td, int gd) {
        Map<String, Object> task = tasks.row(td);
        return task != null && in(task, "Dt") == 0 && in(task, "GD") == gd ? task : null;
    }

    /** The user's live membership of the group, or null. */
    private Map<String, Object> member(int gd, int ud) {
        Map<String, Object> m = members.find("GD", gd, "UD", ud);
        return m != null && in(m, "Dt") == 0 ? m : null;
    }

    /** The user's live membership of a live group; refused otherwise. */
    private Map<String, Object> memberOf(int gd, int ud) {
        if (liveGrand(gd) == null) throw refused("no such group");
        Map<String, Object> m = member(gd, ud);
        if (m == null) throw refused("not a member of the group");
        return m;
    }

    /** A user has one membership row per group: a live one stays, a deleted one comes back. */
    private Map<String, Object> join(int gd, int ud, int admin, String tone, int up) {
        Map<String, Object> m = members.find("GD", gd, "UD", ud);
        Map<String, Object> fields = row("Ad", admin, "JD", today(), "AT", tone, "Dt", 0, "up", up);
        if (m == null) {
            Map<String, Object> all = row("GD", gd, "UD", ud);
            all.putAll(fields);
            return members.insert(all);
        }
        if (in(m, "Dt") != 0) m.putAll(fields);
        return m;
    }

    private void reassign(int gd, int from, int to, int up) {
        for (Map<String, Object> task : tasks)
            if (in(task, "GD") == gd && in(task, "AD") == from && in(task, "Dt") == 0) task.putAll(row("AD", to, "up", up));
    }

    private void dropGrand(int gd, int up) {
        drop(grands.row(gd), up);
        for (Map<String, Object> m : members) if (in(m, "GD") == gd) drop(m, up);
        for (Map<String, Object> task : tasks) if (in(task, "GD") == gd) dropTask(task, up);
    }

    private void dropTask(Map<String, Object> task, int up) {
        drop(task, up);
        for (Map<String, Object> alarm : alarms) if (in(alarm, "TD") == in(task, "TD")) drop(alarm, up);
    }

    private static void drop(Map<String, Object> r, int up) {
        if (in(r, "Dt") == 0) r.putAll(row("Dt", 1, "up", up));
    }

    private Map<String, Object> friendship(int a, int b) {
        Map<String, Object> f = pair(friends, a, b);
        return f != null && in(f, "Dt") == 0 ? f : null;
    }

    /** The row between the two users, whichever way round (there is at most one). */
    private static Map<String, Object> pair(Table table, int a, int b) {
        for (Map<String, Object> r : table)
            if (in(r, "UD") == a && in(r, "FD") == b || in(r, "UD") == b && in(r, "FD") == a) return r;
        return null;
    }

    // ---- helpers on values

    private int i(String name) {
        return in(p, name);
    }

    private String s(String name) {
        return str(p, name);
    }

    private List<Map<String, Object>> list(String name) {
        return maps(p.get(name));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    private static int in(Map<String, ?> m, String key) {
        Object v = m.get(key);
        if (v == null) throw new IllegalArgumentException("missing " + key);
        return v instanceof String ? Integer.parseInt(((String) v).trim()) : ((Number) v).intValue();
    }

    private static String str(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) r.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return r;
    }

    private static List<Object> array(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    private static IllegalStateException refused(String why) {
        return new IllegalStateException(why);
    }

    /** y/M/d without padding, as the app writes dates. */
    private static String today() {
        LocalDate d = LocalDate.now();
        return d.getYear() + "/" + d.getMonthValue() + "/" + d.getDayOfMonth();
    }

    /** Arabic-Indic digits, which the app's Arabic date formats may give, as ASCII ones. */
    private static String digits(String s) {
        StringBuilder b = new StringBuilder(s);
        for (int k = 0; k < b.length(); k++) {
            char c = b.charAt(k);
            if (c >= '\u0660' && c <= '\u0669') b.setCharAt(k, (char) ('0' + c - '\u0660'));
            else if (c >= '\u06F0' && c <= '\u06F9') b.setCharAt(k, (char) ('0' + c - '\u06F0'));
        }
        return b.toString();
    }

    /** Rows in id order; a row's id is its place from 1. */
    private static final class Table extends ArrayList<Map<String, Object>> {
        final String idKey;

        Table(String idKey) {
            this.idKey = idKey;
        }

        Map<String, Object> row(int id) {
            return id >= 1 && id <= size() ? get(id - 1) : null;
        }

        Map<String, Object> insert(Map<String, Object> fields) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put(idKey, size() + 1);
            r.putAll(fields);
            add(r);
            return r;
        }

        Map<String, Object> find(String key1, int value1, String key2, int value2) {
            for (Map<String, Object> r : this) if (in(r, key1) == value1 && in(r, key2) == value2) return r;
            return null;
        }
    }
}

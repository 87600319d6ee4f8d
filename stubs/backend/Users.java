package backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's accounts (part P06): phone login with a code, sessions, user info and its edits,
 * follow and unfollow with the follow, fan and mutual lists, the blacklist, the user search, and
 * the privacy switches (distance visible, active state).
 * A code asked for a phone is kept under the request id it answers until the login with that id
 * uses it (codeFor lets a test read the text message); the first login of a phone makes its
 * account. The caller of a call is the user whose
 * session the sid names, else the uid sent.
 */
public final class Users {

    /** One account as USER_INFO describes it. */
    public static final class Account {
        public final int id;
        public final String phone;
        public volatile String nick;
        public volatile String portrait = "";
        public volatile int gender = 1;
        public volatile String location = "";
        public volatile String description = "";
        public volatile String birth = "";
        public volatile int level = 1;
        /** Whether the account passed the real-name check; whether child mode is on for it. */
        public volatile boolean realNameVerified;
        public volatile boolean childLock;

        Account(int id, String phone, String nick) {
            this.id = id;
            this.phone = phone;
            this.nick = nick;
        }

        Map<String, Object> toJson() {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", id);
            user.put("show_uid", String.valueOf(id));
            user.put("nick", nick);
            user.put("portrait", portrait);
            user.put("gender", gender);
            user.put("location", location);
            user.put("description", description);
            user.put("birth", birth);
            user.put("level", level);
            return user;
        }
    }

    private final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Integer> phones = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** request id -> {phone, code} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** phone -> the code last sent to it */
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> followings = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> blacklists = new ConcurrentHashMap<>();
    /** uid -> {is_visible, is_active}: whether others see the user's distance, and its active state. */
    private final Map<Integer, int[]> privacy = new ConcurrentHashMap<>();
    /** The phone-binding guide per place (hot, home, charge): {max_refuse_count, show_text}. */
    public final Map<String, Map<String, Object>> bindGuides = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(100001);
    private final AtomicInteger nextRequest = new AtomicInteger(1);

    private Users() {
    }

    /** Adds the accounts' calls to the back end and returns them, to fill with users. */
    public static Users install(Backend backend) {
        Users users = new Users();
        backend.route("USER_PHONE_CODE", "/api/user/phone/code", users::phoneCode);
        backend.route("USER_PHONE_LOGIN", "/api/user/phone/login", users::phoneLogin);
        backend.route("USER_CHECK_SESSION", "/api/user/check_session", users::checkSession);
        backend.route("USER_PHONE_BIND_GUIDE", "/api/user/phone/bind_guide", users::bindGuide);
        backend.route("USER_SAFETY_CHECK", "/api/user/safety/check", users::safetyCheck);
        backend.route("USER_INFO", "/api/user/info", users::info);
        backend.route("USER_UPDATE_INFO", "/api/user/update_info", users::updateInfo);
        backend.route("USER_UPDATE_PROFILE", "/api/user/update_profile", users::updateInfo);
        backend.route("USER_RELATION_FOLLOW", "/api/user/relation/follow", call -> users.follow(call, true));
        backend.route("USER_RELATION_UNFOLLOW", "/api/user/relation/unfollow", call -> users.follow(call, false));
        backend.route("USER_RELATION_RELATION", "/api/user/relation/relation", users::relation);
        backend.route("USER_RELATION_NUMRELATIONS", "/api/user/relation/numrelations", users::numRelations);
        backend.route("USER_RELATION_FOLLOWINGS", "/api/user/relation/followings", call -> users.list(call, "followings"));
        backend.route("USER_FANS", "/api/user/relation/fans", call -> users.list(call, "fans"));
        backend.route("USER_RELATION_MUTUAL", "/api/user/relation/mutual", call -> users.list(call, "mutual"));
        backend.route("USER_BLACK", "/api/user/black", call -> users.black(call, true));
        backend.route("USER_DELBLACK", "/api/user/delblack", call -> users.black(call, false));
        backend.route("USER_BLACKLIST", "/api/user/blacklist", users::blacklist);
        backend.route("USER_BLACKSTAT", "/api/user/blackstat", users::blackStat);
        backend.route("USER_SEARCH", "/api/user/search", users::search);
        backend.route("NEAR_VISIBLE_STATUS", "/api/user/near/visible_status", users::privacyStatus);
        backend.route("NEAR_SET_VISIBLE", "/api/user/near/set_visible", users::setPrivacy);
        return users;
    }

    /** Makes an account for a phone (as its first login would) and returns it. */
    public Account addUser(String phone, String nick) {
        Integer known = phones.get(phone);
        if (known != null) {
            return accounts.get(known);
        }
        Account account = new Account(nextId.getAndIncrement(), phone, nick);
        accounts.put(account.id, account);
        phones.put(phone, account.id);
        return account;
    }

    /** Opens a session for an account, as its login would, and returns the session id. */
    public String openSession(Account account) {
        String session = Backend.md5(account.id + ":" + System.nanoTime());
        sessions.put(session, account.id);
        return session;
    }

    public Account account(int uid) {
        return accounts.get(uid);
    }

    /**
     * The code last sent to a phone (the text message), null when none waits; phone is what the
     * code request named it by (its secret, else the number).
     */
    public String codeFor(String phone) {
        return lastCodes.get(phone);
    }

    public boolean isFollowing(int uid, int target) {
        return setOf(followings, uid).contains(target);
    }

    public boolean isBlocked(int uid, int target) {
        return setOf(blacklists, uid).contains(target);
    }

    // ---------------------------------------------------------------- login

    private Object phoneCode(Backend.Call call) throws Backend.Failure {
        String phone = identityOf(call);
        if (phone == null || phone.isEmpty()) {
            throw new Backend.Failure(400, "missing phone");
        }
        String requestId = "req-" + nextRequest.getAndIncrement();
        String code = String.valueOf(1000 + Math.abs((phone + requestId).hashCode()) % 9000);
        codes.put(requestId, new String[]{phone, code});
        lastCodes.put(phone, code);
        Map<String, Object> answer = Backend.ok();
        answer.put("request_id", requestId);
        return answer;
    }

    private Object phoneLogin(Backend.Call call) {
        String requestId = arg(call, "request_id");
        String code = arg(call, "code");
        String[] sent = requestId == null ? null : codes.get(requestId);
        if (sent == null || code == null || !sent[1].equals(code)) {
            return error(1006, "wrong code");
        }
        codes.remove(requestId);
        String phone = sent[0];
        lastCodes.remove(phone);
        boolean first = !phones.containsKey(phone);
        Account account = addUser(phone, "user" + phone.substring(Math.max(0, phone.length() - 4)));
        String session = Backend.md5(account.id + ":" + requestId + ":" + System.nanoTime());
        sessions.put(session, account.id);
        Map<String, Object> answer = Backend.ok();
        answer.put("uid", account.id);
        answer.put("session", session);
        answer.put("first_login", first);
        answer.put("new_add", first);
        answer.put("phone", phone);
        return answer;
    }

    /**
     * Who asks for a code: the app sends the number encrypted (a new text each time) with its
     * digest as the secret, so the secret names the phone; a plain number stands for itself.
     */
    private static String identityOf(Backend.Call call) {
        String secret = arg(call, "secret");
        return secret != null && !secret.isEmpty() ? secret : arg(call, "phone");
    }

    private Object checkSession(Backend.Call call) {
        String session = arg(call, "session");
        if (session == null || !sessions.containsKey(session)) {
            return error(604, "session expired");
        }
        return Backend.ok();
    }

    private Object bindGuide(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("data", new LinkedHashMap<>(bindGuides));
        return answer;
    }

    /**
     * The launch safety check: verify -2 when the account has no phone to bind a minor check to,
     * -1 when it has not passed the real-name check, 0 when it has; lock when child mode is on.
     */
    private Object safetyCheck(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(404, "no such user");
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("verify", account.phone == null || account.phone.isEmpty() ? -2 : account.realNameVerified ? 0 : -1);
        answer.put("lock", account.childLock);
        return answer;
    }

    // ---------------------------------------------------------------- user info

    private Object info(Backend.Call call) {
        Account account = accounts.get(intParam(call, "id"));
        if (account == null) {
            return error(404, "no such user");
        }
        Map<String, Object> user = account.toJson();
        int caller = caller(call);
        if (caller != 0) {
            user.put("relation", relationOf(caller, account.id));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("user", user);
        return answer;
    }

    private Object updateInfo(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        String nick = arg(call, "nick");
        if (nick != null && !nick.isEmpty()) {
            account.nick = nick;
        }
        String portrait = arg(call, "portrait");
        if (portrait != null && !portrait.isEmpty()) {
            account.portrait = portrait;
        }
        String gender = arg(call, "gender");
        if (gender != null && !gender.isEmpty()) {
            account.gender = parseInt(gender);
        }
        String location = arg(call, "location");
        if (location != null && !location.isEmpty()) {
            account.location = location;
        }
        String description = arg(call, "description");
        if (description != null) {
            account.description = description;
        }
        String birth = arg(call, "birth");
        if (birth != null && !birth.isEmpty()) {
            account.birth = birth;
        }
        return Backend.ok();
    }

    // ---------------------------------------------------------------- relations

    private Object follow(Backend.Call call, boolean follow) {
        int caller = caller(call);
        int target = intParam(call, "id");
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        if (!accounts.containsKey(target) || target == caller) {
            return error(404, "no such user");
        }
        if (follow) {
            if (isBlocked(target, caller)) {
                return error(1505, "blocked");
            }
            setOf(followings, caller).add(target);
        } else {
            setOf(followings, caller).remove(target);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("relation", relationOf(caller, target));
        return answer;
    }

    private Object relation(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("relation", relationOf(caller(call), intParam(call, "id")));
        return answer;
    }

    private Object numRelations(Backend.Call call) {
        int id = intParam(call, "id");
        Map<String, Object> answer = Backend.ok();
        answer.put("num_followers", fansOf(id).size());
        answer.put("num_followings", setOf(followings, id).size());
        return answer;
    }

    private Object list(Backend.Call call, String kind) {
        int id = intParam(call, "id");
        List<Integer> ids = new ArrayList<>();
        if ("followings".equals(kind)) {
            ids.addAll(setOf(followings, id));
        } else if ("fans".equals(kind)) {
            ids.addAll(fansOf(id));
        } else {
            for (Integer other : setOf(followings, id)) {
                if (isFollowing(other, id)) {
                    ids.add(other);
                }
            }
        }
        return page(call, ids, caller(call), "users");
    }

    // ---------------------------------------------------------------- blacklist

    private Object black(Backend.Call call, boolean add) {
        int caller = caller(call);
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        for (int target : intList(arg(call, "id"))) {
            if (add) {
                setOf(blacklists, caller).add(target);
                // a blocked user no longer follows, nor is followed
                setOf(followings, caller).remove(target);
                setOf(followings, target).remove(caller);
            } else {
                setOf(blacklists, caller).remove(target);
            }
        }
        return Backend.ok();
    }

    private Object blacklist(Backend.Call call) {
        int caller = caller(call);
        List<Integer> ids = new ArrayList<>(setOf(blacklists, caller));
        int start = Math.max(0, intParam(call, "start"));
        int count = intParam(call, "count");
        int end = count <= 0 ? ids.size() : Math.min(ids.size(), start + count);
        List<Map<String, Object>> users = new ArrayList<>();
        for (int i = start; i < end; i++) {
            Account account = accounts.get(ids.get(i));
            if (account != null) {
                users.add(account.toJson());
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("users", users);
        return answer;
    }

    /** stat of the caller toward each id: blacklist (caller blocked it), defriend (it blocked the caller), mutual, normal. */
    /** The caller's privacy switches (both on until set). */
    public int[] privacyOf(int uid) {
        return privacy.computeIfAbsent(uid, id -> new int[]{1, 1});
    }

    private Object privacyStatus(Backend.Call call) {
        int[] state = privacyOf(caller(call));
        Map<String, Object> answer = Backend.ok();
        answer.put("is_visible", state[0]);
        answer.put("is_active", state[1]);
        return answer;
    }

    private Object setPrivacy(Backend.Call call) {
        int[] state = privacyOf(caller(call));
        String visible = arg(call, "is_visible");
        String active = arg(call, "is_active");
        if (visible != null) {
            state[0] = Integer.parseInt(visible);
        }
        if (active != null) {
            state[1] = Integer.parseInt(active);
        }
        return privacyStatus(call);
    }

    private Object blackStat(Backend.Call call) {
        int caller = caller(call);
        List<Map<String, Object>> states = new ArrayList<>();
        for (int target : intList(arg(call, "ids"))) {
            boolean mine = isBlocked(caller, target);
            boolean theirs = isBlocked(target, caller);
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("id", target);
            state.put("stat", mine && theirs ? "mutual" : mine ? "blacklist" : theirs ? "defriend" : "normal");
            states.add(state);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("user", states);
        return answer;
    }

    // ---------------------------------------------------------------- search

    private Object search(Backend.Call call) {
        String keyword = arg(call, "keyword");
        List<Integer> ids = new ArrayList<>();
        if (keyword != null && !keyword.trim().isEmpty()) {
            String key = keyword.trim().toLowerCase();
            for (Account account : accounts.values()) {
                if (account.nick.toLowerCase().contains(key) || String.valueOf(account.id).equals(key)) {
                    ids.add(account.id);
                }
            }
        }
        ids.sort(Integer::compare);
        Map<String, Object> answer = page(call, ids, caller(call), "users");
        answer.put("star_data", new ArrayList<>());
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> page(Backend.Call call, List<Integer> ids, int caller, String field) {
        int start = Math.max(0, intParam(call, "start"));
        int count = intParam(call, "count");
        int end = count <= 0 ? ids.size() : Math.min(ids.size(), start + count);
        List<Map<String, Object>> users = new ArrayList<>();
        for (int i = start; i < end; i++) {
            Account account = accounts.get(ids.get(i));
            if (account == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user", account.toJson());
            row.put("relation", relationOf(caller, account.id));
            users.add(row);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("total", ids.size());
        answer.put(field, users);
        return answer;
    }

    /** "null", "following", "follower" or "mutual": what uid is to target. */
    String relationOf(int uid, int target) {
        boolean out = isFollowing(uid, target);
        boolean in = isFollowing(target, uid);
        return out && in ? "mutual" : out ? "following" : in ? "follower" : "null";
    }

    private List<Integer> fansOf(int id) {
        List<Integer> fans = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> entry : followings.entrySet()) {
            if (entry.getValue().contains(id)) {
                fans.add(entry.getKey());
            }
        }
        fans.sort(Integer::compare);
        return fans;
    }

    private int caller(Backend.Call call) {
        String sid = arg(call, "sid");
        Integer uid = sid == null ? null : sessions.get(sid);
        return uid != null ? uid : intParam(call, "uid");
    }

    private static Set<Integer> setOf(Map<Integer, Set<Integer>> map, int uid) {
        return map.computeIfAbsent(uid, key -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("dm_error", code);
        answer.put("error_msg", message);
        return answer;
    }

    private static int intParam(Backend.Call call, String name) {
        return parseInt(arg(call, name));
    }

    /** A field of the query (or form), else of the JSON body; null when neither has it. */
    private static String arg(Backend.Call call, String name) {
        String value = call.param(name);
        if (value != null) {
            return value;
        }
        JsonElement element = call.json().get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static int parseInt(String raw) {
        try {
            return raw == null || raw.isEmpty() ? 0 : Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list of ids as sent: "1,2", "[1, 2]" or one id. */
    private static List<Integer> intList(String raw) {
        List<Integer> ids = new ArrayList<>();
        if (raw == null) {
            return ids;
        }
        for (String part : raw.replace("[", "").replace("]", "").split(",")) {
            int id = parseInt(part);
            if (id != 0) {
                ids.add(id);
            }
        }
        return ids;
    }
}

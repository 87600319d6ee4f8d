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
 * The back end's accounts: phone login with a code, sessions, user info and its edits,
 * follow and unfollow with the follow, fan and mutual lists, the blacklist, the user search, and
 * the privacy switches (distance visible, active state).
 * A code asked for a phone is kept under the request id it answers until the login with that id
 * uses it (codeFor lets a test read the text message); the first login of a phone makes its
 * account. The caller of a call is the user whose
 * session the sid names, else the uid sent.
 */
public final class Users {

    /** A gift package card of an account: status 1 to buy, 2 bought and waiting to be claimed, 3 claimed. */
    public static final class GiftPackage {
        public final int type;
        public final String title;
        public final String cost;
        /** The diamonds a claim gives. */
        public final int award;
        public volatile int status;

        public GiftPackage(int type, String title, String cost, int award, int status) {
            this.type = type;
            this.title = title;
            this.cost = cost;
            this.award = award;
            this.status = status;
        }
    }

    /** A task of the task centre: status 0 open, 1 done. */
    public static final class Task {
        public final int id;
        public final String name;
        public final String begin;
        public final String end;
        public volatile int status;

        public Task(int id, String name, String begin, String end, int status) {
            this.id = id;
            this.name = name;
            this.begin = begin;
            this.end = end;
            this.status = status;
        }
    }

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
        /** The ids of the verifications (medals) the account holds, and the one its pages show. */
        public final List<Integer> verifyIds = new java.util.concurrent.CopyOnWriteArrayList<>();
        public volatile int shownVerify;
        /** The album's photos in their order: {pic, state} (state 1 passed review, 0 waits). */
        public final List<Object[]> album = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The phone bound to the account later (its digest as the code request named it), null while none. */
        public volatile String boundPhone;
        public final List<GiftPackage> giftPackages = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Diamonds claimed from gift packages. */
        public volatile int diamonds;
        /**
         * The phone number that guards the account's devices, with its country code (null while
         * none); with the device-security switch on, a login from a device it has not seen is
         * sent to verify that phone first.
         */
        public volatile String safePhone;
        public volatile String safeCountry;
        public volatile boolean deviceSecurity;
        /** Whether device protection was ever turned on (after that, no phone check is asked to turn it on). */
        public volatile boolean everProtected;
        /** A locked account is not logged in (1403) until a phone code unlocks it. */
        public volatile boolean locked;
        /** The devices the account logged in from: device id -> {name, last login seconds}. */
        public final Map<String, Object[]> devices = new ConcurrentHashMap<>();
        /** The anchor's tasks in the task centre, in their order. */
        public final List<Task> tasks = new java.util.concurrent.CopyOnWriteArrayList<>();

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
    /** uid -> {unfollowing_comment_switch, comment_notify_switch} of the user's short videos. */
    private final Map<Integer, int[]> commentSwitches = new ConcurrentHashMap<>();
    /** uid -> the followed users whose going-live pushes the user turned off. */
    private final Map<Integer, Set<Integer>> pushOff = new ConcurrentHashMap<>();
    /** uid -> {is_visible, is_active}: whether others see the user's distance, and its active state. */
    private final Map<Integer, int[]> privacy = new ConcurrentHashMap<>();
    /** The phone-binding guide per place (hot, home, charge): {max_refuse_count, show_text}. */
    public final Map<String, Map<String, Object>> bindGuides = new ConcurrentHashMap<>();
    /** The labels viewers may put on a user: key -> name. */
    public final Map<Integer, String> labelNames = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** host uid -> viewer uid -> the label keys that viewer put on the host. */
    private final Map<Integer, Map<Integer, List<Integer>>> labels = new ConcurrentHashMap<>();
    /** platform:openid -> the account that third-party sign-in reaches. */
    private final Map<String, Integer> thirdParty = new ConcurrentHashMap<>();
    /** The real-name check page's picture and text (EVENT_VERIFY_CFG); empty: the app shows its own. */
    public volatile String verifyImage = "", verifyText = "";
    /** The users with live operation rights: LIVE_OPER_AUTH gives them the manage page's address. */
    public final Set<Integer> operators = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
    private Backend backend;
    private final AtomicInteger nextId = new AtomicInteger(100001);
    private final AtomicInteger nextRequest = new AtomicInteger(1);

    private Users() {
    }

    /** Adds the accounts' calls to the back end and returns them, to fill with users. */
    public static Users install(Backend backend) {
        Users users = new Users();
        users.backend = backend;
        backend.route("USER_PHONE_CODE", "/api/user/phone/code", users::phoneCode);
        backend.route("USER_PHONE_LOGIN", "/api/user/phone/login", users::phoneLogin);
        backend.route("USER_PHONE_BIND", "/api/user/phone/bind", users::phoneBind);
        backend.route("USER_CHECK_SESSION", "/api/user/check_session", users::checkSession);
        backend.route("USER_PHONE_BIND_GUIDE", "/api/user/phone/bind_guide", users::bindGuide);
        backend.route("USER_SAFETY_CHECK", "/api/user/safety/check", users::safetyCheck);
        backend.route("FEED_COMMENT_GET_SWITCH", "/api/user/feed_comment/get_switch", users::commentSwitch);
        backend.route("FEED_COMMENT_SET_SWITCH", "/api/user/feed_comment/set_switch", users::setCommentSwitch);
        backend.route("USER_NOTIFY_RECENT", "/api/user/notify/recent", users::notifyRecent);
        backend.route("USER_NOTIFY_BLOCK", "/api/user/notify/block", call -> users.notifyBlock(call, true));
        backend.route("USER_NOTIFY_UNBLOCK", "/api/user/notify/unblock", call -> users.notifyBlock(call, false));
        backend.route("LINK_NOTIFY_LIST", "/api/user/notify/link_list", users::notifyList);
        backend.route("LINK_NOTIFY_SWITCH", "/api/user/notify/link_switch", users::notifySwitch);
        backend.route("UPDATE_PHONE_CODE", "/api/user/phone/update_code", users::updatePhoneCode);
        backend.route("TURN_DEVICESECURITY", "/api/user/device/turn_security", users::turnDeviceSecurity);
        backend.route("USER_ACCOUNT_UNLOCK", "/api/user/account/unlock", users::unlock);
        backend.route("USER_ACCOUNT_SECRET", "/api/user/account/secret_login", users::thirdPartyLogin);
        backend.route("DEVICESECURITY_INFO", "/api/user/device/security_info", users::deviceSecurityInfo);
        backend.route("USER_TASKLIST", "/api/user/task/list", users::taskList);
        backend.route("USER_AUTH_INFO", "/api/user/auth/info", users::authInfo);
        backend.route("EVENT_VERIFY_CFG", "/api/user/verify/cfg", users::verifyCfg);
        backend.route("LIVE_OPER_AUTH", "/api/user/oper_auth", users::operAuth);
        backend.route("LIVING_WITH_CONTRIBUTION", "/api/user/living_with_contribution", users::livingStatus);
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
        backend.route("ROOM_SEARCH", "/api/user/room_search", users::roomSearch);
        backend.route("NEAR_VISIBLE_STATUS", "/api/user/near/visible_status", users::privacyStatus);
        backend.route("NEAR_SET_VISIBLE", "/api/user/near/set_visible", users::setPrivacy);
        backend.route("USER_VERIFY_SELECT", "/api/user/verify/select", users::selectVerify);
        backend.route("USER_FETCH_LABELS", "/api/user/labels/all", users::wholeLabels);
        backend.route("USER_TOP_LABELS", "/api/user/labels/top", users::topLabels);
        backend.route("USER_TAG_LABEL", "/api/user/labels/tag", users::tagLabels);
        backend.route("BIZ_MEMBER_SHOW", "/api/user/gift_package/show", users::giftPackages);
        backend.route("BIZ_MEMBER_GATHER", "/api/user/gift_package/gather", users::gatherGiftPackage);
        backend.route("PROFILE_ALBUM_GET_PICS", "/api/user/album/pics", users::albumPics);
        backend.route("PROFILE_ALBUM_DEL_PIC", "/api/user/album/del", users::deletePic);
        backend.route("PROFILE_ALBUM_ADD_PIC", "/api/user/album/add", call -> users.putPic(call, false));
        backend.route("PROFILE_ALBUM_UPDATE_PIC", "/api/user/album/update", call -> users.putPic(call, true));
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

    /** Makes an account that a third party's sign-in (platform, its open id) reaches, and returns it. */
    public Account addThirdPartyUser(String platform, String openid, String nick) {
        Integer known = thirdParty.get(platform + ":" + openid);
        if (known != null) {
            return accounts.get(known);
        }
        Account account = new Account(nextId.getAndIncrement(), "", nick);
        accounts.put(account.id, account);
        thirdParty.put(platform + ":" + openid, account.id);
        return account;
    }

    /**
     * Guards the account's devices with a phone (the device-security switch on): a code sent to
     * that phone logs in to the account, and marks the device as seen.
     */
    public void protectDevices(Account account, String country, String number) {
        account.safeCountry = country;
        account.safePhone = number;
        account.deviceSecurity = true;
        account.everProtected = true;
        phones.put(Backend.md5(country + number), account.id);
    }

    /** Records a device the account logged in from (id, name), as its login there would. */
    public void addDevice(Account account, String id, String name) {
        account.devices.put(id, new Object[]{name, System.currentTimeMillis() / 1000});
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

    /** The label keys a viewer put on a host (empty when none). */
    public List<Integer> labelsOn(int host, int viewer) {
        return labels.getOrDefault(host, java.util.Collections.emptyMap()).getOrDefault(viewer, java.util.Collections.emptyList());
    }

    public boolean isFollowing(int uid, int target) {
        return setOf(followings, uid).contains(target);
    }

    /** Whether the user still gets the target's going-live pushes. */
    public boolean getsPushesOf(int uid, int target) {
        return !setOf(pushOff, uid).contains(target);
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
        seeDevice(account, call);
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
     * Binds the phone a code was sent to to the caller's account, so that a phone login reaches
     * it; a phone that already belongs to an account is refused.
     */
    private Object phoneBind(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        String requestId = arg(call, "request_id");
        String code = arg(call, "code");
        String[] sent = requestId == null ? null : codes.get(requestId);
        if (sent == null || code == null || !sent[1].equals(code)) {
            return error(1006, "wrong code");
        }
        String phone = sent[0];
        Integer owner = phones.putIfAbsent(phone, account.id);
        if (owner != null && owner != account.id) {
            return error(1007, "the phone is bound to another account");
        }
        codes.remove(requestId);
        lastCodes.remove(phone);
        account.boundPhone = phone;
        return Backend.ok();
    }

    /**
     * Sign-in through a third party (platform, open id): the first one makes the account. An
     * account whose devices a phone guards is not logged in from a device it has not seen: the
     * answer names the phone to verify (is_new_device), with no session.
     */
    private Object thirdPartyLogin(Backend.Call call) {
        String platform = arg(call, "platform");
        String openid = arg(call, "openid");
        if (platform == null || openid == null || openid.isEmpty()) {
            return error(400, "missing platform or openid");
        }
        boolean first = !thirdParty.containsKey(platform + ":" + openid);
        Account account = addThirdPartyUser(platform, openid, platform + " user");
        if (account.locked) {
            Map<String, Object> answer = error(1403, "the account is locked: verify a phone");
            answer.put("uid", account.id);
            return answer;
        }
        if (account.deviceSecurity && account.safePhone != null && !account.devices.containsKey(deviceOf(call))) {
            Map<String, Object> answer = error(1405, "new device: verify the phone");
            answer.put("uid", account.id);
            answer.put("is_new_device", true);
            answer.put("phone", account.safePhone);
            answer.put("country_code", account.safeCountry);
            return answer;
        }
        seeDevice(account, call);
        Map<String, Object> answer = Backend.ok();
        answer.put("uid", account.id);
        answer.put("session", openSession(account));
        answer.put("first_login", first);
        answer.put("new_add", first);
        return answer;
    }

    /** Unlocks the account (uid) with the code that was sent to a phone (its request id and code). */
    private Object unlock(Backend.Call call) {
        Account account = accounts.get(intParam(call, "uid"));
        if (account == null) {
            return error(404, "no such user");
        }
        String requestId = arg(call, "request_id");
        String code = arg(call, "code");
        String[] sent = requestId == null ? null : codes.get(requestId);
        if (sent == null || code == null || !sent[1].equals(code)) {
            return error(1006, "wrong code");
        }
        codes.remove(requestId);
        lastCodes.remove(sent[0]);
        account.locked = false;
        return Backend.ok();
    }

    /** The device a call comes from: the common parameter devi, else the device name the login sends. */
    private static String deviceOf(Backend.Call call) {
        String devi = arg(call, "devi");
        if (devi == null || devi.isEmpty() || "null".equals(devi)) {
            devi = arg(call, "dev_name");
        }
        return devi == null ? "" : devi;
    }

    private static void seeDevice(Account account, Backend.Call call) {
        String name = arg(call, "dev_name");
        account.devices.put(deviceOf(call), new Object[]{name == null ? "" : name, System.currentTimeMillis() / 1000});
    }

    /** A code texted to the caller's phone (sent as country code and number) for a check. */
    private Object updatePhoneCode(Backend.Call call) {
        if (!accounts.containsKey(caller(call))) {
            return error(604, "not logged in");
        }
        String phone = arg(call, "phone");
        if (phone == null || phone.isEmpty()) {
            return error(400, "missing phone");
        }
        String requestId = "req-" + nextRequest.getAndIncrement();
        String code = String.valueOf(1000 + Math.abs((phone + requestId).hashCode()) % 9000);
        codes.put(requestId, new String[]{phone, code});
        lastCodes.put(phone, code);
        Map<String, Object> answer = Backend.ok();
        answer.put("request_id", requestId);
        return answer;
    }

    /**
     * Turns the caller's device protection on (turnto 1) or off. The first turning on needs the
     * code texted to the guarding phone (request_id, shortcode).
     */
    private Object turnDeviceSecurity(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        boolean on = "1".equals(arg(call, "turnto"));
        if (on && !account.everProtected) {
            String requestId = arg(call, "request_id");
            String code = arg(call, "shortcode");
            String[] sent = requestId == null ? null : codes.get(requestId);
            if (sent == null || code == null || !sent[1].equals(code)
                    || !sent[0].equals(account.safeCountry + account.safePhone)) {
                return error(1006, "wrong code");
            }
            codes.remove(requestId);
            lastCodes.remove(sent[0]);
        }
        account.deviceSecurity = on;
        account.everProtected |= on;
        return Backend.ok();
    }

    /** The caller's device security: the guarding phone, the switch and the devices it logged in from. */
    private Object deviceSecurityInfo(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("country_code", account.safeCountry);
        answer.put("phone", account.safePhone);
        answer.put("enable", account.everProtected);
        answer.put("securityswitch", account.deviceSecurity);
        List<Map<String, Object>> devices = new ArrayList<>();
        for (Map.Entry<String, Object[]> device : account.devices.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("dev_id", device.getKey());
            row.put("dev_name", device.getValue()[0]);
            row.put("last_login_date", device.getValue()[1]);
            devices.add(row);
        }
        answer.put("devices_list", devices);
        return answer;
    }

    /**
     * The caller's short-video comment switches: {unfollowing_comment_switch, comment_notify_switch},
     * both 1 (on) until set.
     */
    public int[] commentSwitchesOf(int uid) {
        return commentSwitches.computeIfAbsent(uid, key -> new int[]{1, 1});
    }

    private Object commentSwitch(Backend.Call call) {
        int caller = caller(call);
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        int[] state = commentSwitchesOf(caller);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unfollowing_comment_switch", state[0]);
        data.put("comment_notify_switch", state[1]);
        Map<String, Object> answer = Backend.ok();
        answer.put("data", data);
        return answer;
    }

    private Object setCommentSwitch(Backend.Call call) {
        int caller = caller(call);
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        int[] state = commentSwitchesOf(caller);
        state[0] = intParam(call, "unfollowing_comment_switch");
        state[1] = intParam(call, "comment_notify_switch");
        return Backend.ok();
    }

    /**
     * The push settings' list: the users the caller follows, start..start+count, each with stat 1
     * while their going-live pushes reach the caller, 0 once turned off.
     */
    private Object notifyRecent(Backend.Call call) {
        int caller = caller(call);
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("recent", followedRows(call, caller, "stat"));
        return answer;
    }

    /**
     * The users the caller follows, start..start+count, each with its user and, under key, 1 while
     * their going-live pushes reach the caller, 0 once turned off.
     */
    private List<Map<String, Object>> followedRows(Backend.Call call, int caller, String key) {
        List<Integer> ids = new ArrayList<>(setOf(followings, caller));
        int start = Math.max(0, intParam(call, "start"));
        int count = intParam(call, "count") > 0 ? intParam(call, "count") : ids.size();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = start; i < ids.size() && i < start + count; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user", accounts.get(ids.get(i)).toJson());
            row.put(key, getsPushesOf(caller, ids.get(i)) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    /** Turns the going-live pushes of one followed user (id) off (block) or on again. */
    private Object notifyBlock(Backend.Call call, boolean off) {
        int caller = caller(call);
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        int target = intParam(call, "id");
        if (off) {
            setOf(pushOff, caller).add(target);
        } else {
            setOf(pushOff, caller).remove(target);
        }
        return Backend.ok();
    }

    /**
     * The live-notice page's list: the users the caller follows, start..start+count, each with
     * switch 1 while their going-live notices reach the caller, 0 once turned off, and the total.
     */
    private Object notifyList(Backend.Call call) {
        int caller = caller(call);
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("users", followedRows(call, caller, "switch"));
        answer.put("total", setOf(followings, caller).size());
        return answer;
    }

    /**
     * Turns the going-live notices of one followed user (target_uid) on (switch 1) or off (0);
     * isSuccess is false for a user the caller does not follow.
     */
    private Object notifySwitch(Backend.Call call) {
        int caller = caller(call);
        if (!accounts.containsKey(caller)) {
            return error(604, "not logged in");
        }
        int target = intParam(call, "target_uid");
        boolean followed = isFollowing(caller, target);
        if (followed && intParam(call, "switch") == 1) {
            setOf(pushOff, caller).remove(target);
        } else if (followed) {
            setOf(pushOff, caller).add(target);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("isSuccess", followed);
        return answer;
    }

    /** The caller's tasks in the task centre. */
    private Object taskList(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Task task : account.tasks) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("task_id", task.id);
            row.put("task_name", task.name);
            row.put("task_begin", task.begin);
            row.put("task_end", task.end);
            row.put("status", task.status);
            row.put("image", "");
            row.put("detail_url", backend.origin() + "/task/" + task.id);
            tasks.add(row);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("tasks", tasks);
        return answer;
    }

    /** The caller's real-name state (is_auth 1 when passed) and the page that runs the check. */
    private Object authInfo(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_auth", account.realNameVerified ? 1 : 0);
        data.put("tips", account.realNameVerified ? "verified" : "not verified");
        data.put("auth_url", backend.origin() + "/auth/realname");
        Map<String, Object> answer = Backend.ok();
        answer.put("data", data);
        return answer;
    }

    private Object verifyCfg(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("image", verifyImage);
        answer.put("descp", verifyText);
        return answer;
    }

    private Object operAuth(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("silence", 0);
        answer.put("addr", operators.contains(caller(call)) ? backend.origin() + "/live/manage" : "");
        return answer;
    }

    /**
     * The search's room page: the live rooms (the home feed's, when that part is installed) whose
     * name or host's nick holds the keyword, start..start+count.
     */
    private Object roomSearch(Backend.Call call) {
        HomeFeed feed = backend.part(HomeFeed.class);
        String keyword = arg(call, "keyword");
        List<Map<String, Object>> rooms = new ArrayList<>();
        if (feed != null && keyword != null && !keyword.isEmpty()) {
            for (HomeFeed.Room room : feed.rooms()) {
                if (room.name.contains(keyword) || room.creatorNick.contains(keyword)) {
                    Map<String, Object> creator = new LinkedHashMap<>();
                    creator.put("id", room.creatorId);
                    creator.put("nick", room.creatorNick);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", room.id);
                    row.put("name", room.name);
                    row.put("creator", creator);
                    row.put("online_users", room.onlineUsers);
                    row.put("show_id", room.id);
                    rooms.add(row);
                }
            }
        }
        int start = Math.max(0, intParam(call, "start"));
        int count = intParam(call, "count") > 0 ? intParam(call, "count") : rooms.size();
        Map<String, Object> answer = Backend.ok();
        answer.put("data", new ArrayList<>(rooms.subList(Math.min(start, rooms.size()), Math.min(start + count, rooms.size()))));
        return answer;
    }

    /**
     * For each uid of live_uids: the room it is live in now (the home feed's rooms, when that part
     * is installed), else none. The host's end screen asks under the same key for one live's
     * contributors (its liveid): they are the live's board.
     */
    private Object livingStatus(Backend.Call call) throws Backend.Failure {
        if (arg(call, "liveid") != null && backend.part(Gifts.class) != null) {
            return backend.part(Gifts.class).liveContributors(call);
        }
        HomeFeed feed = backend.part(HomeFeed.class);
        List<Map<String, Object>> lives = new ArrayList<>();
        for (int uid : intList(arg(call, "live_uids"))) {
            String liveId = "";
            if (feed != null) {
                for (HomeFeed.Room room : feed.rooms()) {
                    if (room.creatorId == uid) {
                        liveId = room.id;
                    }
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", String.valueOf(uid));
            row.put("liveid", liveId);
            row.put("contribution", 0);
            lives.add(row);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("lives", lives);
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
        Map<String, Object> answer = Backend.ok();
        answer.put("user", account.toJson());
        return answer;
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

    /** The privilege page's switch: the caller shows one of the verifications it holds. */
    private Object selectVerify(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        int id = intParam(call, "id");
        if (!account.verifyIds.contains(id)) {
            return error(1001, "no such verification");
        }
        account.shownVerify = id;
        return Backend.ok();
    }

    /** How many viewers put each label on a host. */
    private Map<Integer, Integer> labelCounts(int host) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (List<Integer> keys : labels.getOrDefault(host, java.util.Collections.emptyMap()).values()) {
            for (int key : keys) {
                counts.merge(key, 1, Integer::sum);
            }
        }
        return counts;
    }

    private static Map<String, Object> label(int key, String name, int count, boolean selected) {
        Map<String, Object> label = new LinkedHashMap<>();
        label.put("label_key", key);
        label.put("label_name", name);
        label.put("label_count", count);
        label.put("selected", selected);
        return label;
    }

    /** Every label, with its count on the host and whether the viewer put it there. */
    private Object wholeLabels(Backend.Call call) {
        int host = intParam(call, "host_uid");
        Map<Integer, Integer> counts = labelCounts(host);
        List<Integer> mine = labels.getOrDefault(host, java.util.Collections.emptyMap())
                .getOrDefault(intParam(call, "viewer_uid"), java.util.Collections.emptyList());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : labelNames.entrySet()) {
            list.add(label(entry.getKey(), entry.getValue(), counts.getOrDefault(entry.getKey(), 0),
                    mine.contains(entry.getKey())));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("label_list", list);
        return answer;
    }

    /** The host's labels that viewers put on, most put first. */
    private Object topLabels(Backend.Call call) {
        Map<Integer, Integer> counts = labelCounts(intParam(call, "host_uid"));
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : sorted) {
            list.add(label(entry.getKey(), labelNames.get(entry.getKey()), entry.getValue(), false));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("label_list", list);
        return answer;
    }

    /** The viewer's labels on the host become those sent (at most three, known ones). */
    private Object tagLabels(Backend.Call call) {
        int viewer = caller(call);
        int host = intParam(call, "host_uid");
        if (viewer == 0 || !accounts.containsKey(host)) {
            return error(604, "not logged in");
        }
        List<Integer> keys = intList(arg(call, "label_list"));
        if (keys.size() > 3 || !labelNames.keySet().containsAll(keys)) {
            return error(1003, "no such label");
        }
        labels.computeIfAbsent(host, key -> new ConcurrentHashMap<>()).put(viewer, keys);
        return Backend.ok();
    }

    /** The caller's gift package cards and the ways to pay for one. */
    private Object giftPackages(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (GiftPackage card : account.giftPackages) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("type", card.type);
            json.put("title", card.title);
            json.put("cost", card.cost);
            json.put("status", card.status);
            json.put("disabled", 0);
            Map<String, Object> payment = new LinkedHashMap<>();
            payment.put("id", card.type);
            json.put("payment", payment);
            cards.add(json);
        }
        List<Map<String, Object>> channels = new ArrayList<>();
        for (String type : new String[]{"wx", "alipay"}) {
            Map<String, Object> channel = new LinkedHashMap<>();
            channel.put("type", type);
            channel.put("content", "");
            channels.add(channel);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cards", cards);
        data.put("channels", channels);
        Map<String, Object> answer = Backend.ok();
        answer.put("data", data);
        return answer;
    }

    /** Claims a bought card of the given type: its diamonds go to the caller, once. */
    private Object gatherGiftPackage(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null) {
            return error(604, "not logged in");
        }
        int type = intParam(call, "type");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", 0);
        data.put("ret_msg", "nothing to claim");
        for (GiftPackage card : account.giftPackages) {
            synchronized (card) {
                if (card.type == type && card.status == 2) {
                    card.status = 3;
                    account.diamonds += card.award;
                    data.put("status", 1);
                    data.put("award", String.valueOf(card.award));
                    data.put("ret_msg", "");
                    break;
                }
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("data", data);
        return answer;
    }

    /** A user of the rooms without an account here (a room's viewer) has an empty album. */
    private Object albumPics(Backend.Call call) {
        int uid = intParam(call, "userid");
        Account account = accounts.get(uid);
        Rooms rooms = backend.part(Rooms.class);
        if (account == null && (rooms == null || !rooms.knows(uid))) {
            return error(404, "no such user");
        }
        List<Map<String, Object>> pics = new ArrayList<>();
        for (Object[] photo : account == null ? new ArrayList<Object[]>() : account.album) {
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("pic", photo[0]);
            pic.put("state", photo[1]);
            pic.put("pos", pics.size());
            pics.add(pic);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("pics", pics);
        return answer;
    }

    /** Only the album's owner changes it; pos names a photo of the album as it stands. */
    private Object deletePic(Backend.Call call) {
        Account account = accounts.get(caller(call));
        if (account == null || account.id != intParam(call, "uid")) {
            return error(604, "not the album's owner");
        }
        int pos = intParam(call, "pos");
        if (pos < 0 || pos >= account.album.size()) {
            return error(1002, "no photo there");
        }
        Object[] removed = account.album.remove(pos);
        Map<String, Object> answer = Backend.ok();
        answer.put("state", removed[1]);
        return answer;
    }

    /** A new or replacing photo waits for review (state 0). */
    private Object putPic(Backend.Call call, boolean replace) {
        Account account = accounts.get(caller(call));
        if (account == null || account.id != intParam(call, "uid")) {
            return error(604, "not the album's owner");
        }
        String pic = arg(call, "pic");
        int pos = intParam(call, "pos");
        if (pic == null || pos < 0 || pos > account.album.size() || (replace && pos == account.album.size())) {
            return error(1002, "no photo there");
        }
        Object[] photo = {pic, 0};
        if (replace) {
            account.album.set(pos, photo);
        } else {
            account.album.add(pos, photo);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("state", 0);
        return answer;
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

    /** "null", "following", "befollow" or "mutual": what uid is to target. */
    String relationOf(int uid, int target) {
        boolean out = isFollowing(uid, target);
        boolean in = isFollowing(target, uid);
        return out && in ? "mutual" : out ? "following" : in ? "befollow" : "null";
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

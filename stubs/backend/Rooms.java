package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's live rooms: the rooms of the home feed as one watches them, with
 * their hosts, audience, likes and gold, announcements and reports; going live (a prepared room,
 * then the created one, which joins the feed) and ending it (the room leaves the feed and becomes
 * a record of its host); the records and their views.
 *
 * The audience of a room is the users who entered it here and those who joined it on the long
 * connection (c.jr), highest level first, then in order of entering. A chat said in a room goes
 * to every channel subscribed to it, as the room's public message ("tp": "pub").
 */
public final class Rooms {
    static final int STATUS_ENDED = 0;
    static final int STATUS_LIVE = 1;
    /** Users named in an audience count message. */
    static final int USERNU_USERS = 3;

    /** A user as the room knows it. */
    static final class Viewer {
        final int uid;
        final String nick;
        final int level;

        Viewer(int uid, String nick, int level) {
            this.uid = uid;
            this.nick = nick;
            this.level = level;
        }
    }

    /** What the room holds besides its feed card. */
    public static final class Live {
        public final String id;
        public final int hostId;
        public volatile String name;
        public volatile String announcement = "";
        public volatile int status = STATUS_LIVE;
        /** What LiveModel.live_type reads: a live the host creates is an audio live unless he goes live with video. */
        public volatile String type = "normal_live";
        /** What LiveModel.sub_live_type reads: "audiopal" for a make-friend room; null for none. */
        public volatile String subType;
        /** What LiveModel.link reads: 1 when the host takes mic links in this live. */
        public volatile int link;
        public final long startSeconds = System.currentTimeMillis() / 1000;
        public volatile long endSeconds;
        /** uid -> the user, in order of entering; a user who left is removed. */
        final Map<Integer, Viewer> viewers = Collections.synchronizedMap(new LinkedHashMap<Integer, Viewer>());
        /** Every user who ever watched. */
        final Set<Integer> everWatched = ConcurrentHashMap.newKeySet();
        public final AtomicInteger likes = new AtomicInteger();
        public final AtomicInteger gold = new AtomicInteger();
        /** Views of the record once the live ended. */
        public final AtomicInteger recordViews = new AtomicInteger();
        public final List<String> reports = new CopyOnWriteArrayList<>();
        /** Barrages sent in the room ("c.br" on the long connection), oldest first. */
        public final List<Barrage> barrages = new CopyOnWriteArrayList<>();

        Live(String id, int hostId, String name) {
            this.id = id;
            this.hostId = hostId;
            this.name = name;
        }
    }

    /** A barrage: who sent which text. */
    public static final class Barrage {
        public final int uid;
        public final String text;

        Barrage(int uid, String text) {
            this.uid = uid;
            this.text = text;
        }
    }

    /** A channel: an account's programme of lives, each at its start time. */
    static final class Channel {
        final int id;
        final String name;
        final int accountUid;
        /** live id -> start time (seconds), in order of scheduling */
        final Map<String, Long> programme = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

        Channel(int id, String name, int accountUid) {
            this.id = id;
            this.name = name;
            this.accountUid = accountUid;
        }
    }

    /** uid -> the resource of the user's enter effect. */
    private final Map<Integer, Integer> enterEffects = new ConcurrentHashMap<>();
    private final Backend backend;
    private final HomeFeed feed;
    private final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private final AtomicInteger nextChannel = new AtomicInteger(1);
    private final Map<String, Live> lives = new ConcurrentHashMap<>();
    private final Map<Integer, Viewer> users = new ConcurrentHashMap<>();
    /** host uid -> the live id reserved by LIVE_PRE and not created yet */
    private final Map<Integer, String> prepared = new ConcurrentHashMap<>();
    /** Users who may go live only once their real name is checked (LIVE_CREATE answers 1101). */
    private final Set<Integer> realNameUnchecked = ConcurrentHashMap.newKeySet();
    /** Users who go live with video (allowVideoLive); the others get an audio live. */
    private final Set<Integer> videoHosts = ConcurrentHashMap.newKeySet();
    /** host uid -> ended lives, newest first */
    private final Map<Integer, List<String>> records = new ConcurrentHashMap<>();
    private final List<String> reportReasons = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextPrepared = new AtomicInteger(1);
    /** The host room's plugins (its function centre's tools), in order of adding. */
    private final List<Map<String, Object>> plugins = new CopyOnWriteArrayList<>();
    /** Background music: category id -> [title, the songs' names]; a song's file is /files/bgm_NAME.mp3. */
    private final Map<Integer, List<String>> musicCategories = Collections.synchronizedMap(new LinkedHashMap<Integer, List<String>>());

    private Rooms(Backend backend, HomeFeed feed) {
        this.backend = backend;
        this.feed = feed;
    }

    /** Adds the live room's calls to the back end; its rooms are those of the feed. */
    public static Rooms install(Backend backend, HomeFeed feed) {
        Rooms rooms = new Rooms(backend, feed);
        backend.route("LIVE_INFO", "/api/live/info", rooms::liveInfo);
        backend.route("LIVE_INFOS", "/api/live/infos", rooms::liveInfos);
        backend.route("LIVE_SIMPLE_ALL", "/api/live/simpleall", rooms::slideList);
        backend.route("CURRENT_LIVE", "/api/live/current", rooms::currentLive);
        backend.route("LIVE_USERS", "/api/live/users", rooms::liveUsers);
        backend.route("LIVE_STATISTIC", "/api/live/statistic", rooms::statistic);
        backend.route("LIVE_PRE", "/api/live/pre", rooms::preLive);
        backend.route("LIVE_FRIEND_PRE", "/api/live/friend_pre", rooms::friendPreLive);
        backend.route("LIVE_CREATE", "/api/live/create", rooms::createLive);
        backend.route("LIVE_UPDATE_INFO", "/api/live/update_info", rooms::updateInfo);
        backend.route("ROOM_ANNOUNCEMENT", "/api/live/announcement", rooms::announcement);
        backend.route("LIVE_REPORT_REASON", "/api/live/report_reason", rooms::reportReasons);
        backend.route("LIVE_REPORT", "/api/live/report", rooms::report);
        backend.route("RECORD_LIST", "/api/record/list", rooms::recordList);
        backend.route("RECORD_INFO", "/api/record/info", rooms::recordInfo);
        backend.route("RECORD_JOIN", "/api/record/join", rooms::recordJoin);
        backend.route("RECORD_DELETE", "/api/record/delete", rooms::recordDelete);
        backend.route("PUBLIC_LIVE_LIVE_LIST", "/api/channel/live_list", rooms::channelPlay);
        backend.route("ROOM_PLUGIN_GET", "/api/live/plugins", rooms::roomPlugins);
        backend.route("GET_ITEM_LIST", "/api/live/bgm_categories", rooms::musicCategories);
        backend.route("GET_BGM_LIST", "/api/live/bgm_list", rooms::musicList);
        // A barrage sent on the long connection ("c.br", with the room's liveid) is kept on that room.
        if (backend.conn() != null) {
            backend.conn().onMessage("c.br", (uid, message) -> {
                Live live = message.has("liveid") ? rooms.lives.get(message.get("liveid").getAsString()) : null;
                if (live != null && message.has("c")) {
                    live.barrages.add(new Barrage(uid, message.get("c").getAsString()));
                }
            });
            // A live whose host leaves it ("c.lr", the app's only word for the end) ends, as a server ends it.
            backend.conn().onMessage("c.lr", (uid, message) -> {
                Live live = message.has("liveid") ? rooms.lives.get(message.get("liveid").getAsString()) : null;
                if (live != null && live.hostId == uid) {
                    try {
                        rooms.endLive(live.id);
                    } catch (Backend.Failure gone) {
                        // a live the back end no longer holds
                    }
                }
            });
        }
        return rooms;
    }

    // ---------------------------------------------------------------- state

    /** Opens a room in the feed, hosted by hostId, and returns its id. */
    public String openRoom(String name, String city, String tabKey, int hostId, String hostNick) {
        Viewer known = users.get(hostId);
        users.put(hostId, new Viewer(hostId, hostNick, known == null ? 0 : known.level));
        String id = feed.addRoom(name, city, tabKey, hostId, hostNick, 0);
        lives.put(id, new Live(id, hostId, name));
        return id;
    }

    public Live live(String id) throws Backend.Failure {
        return mustLive(id);
    }

    /**
     * Adds a plugin to the host rooms of a live type: attribute 0 opens its page (url), 1 the
     * background music, 2 PK, 4 a red packet.
     */
    public void addPlugin(int id, String name, String liveType, String url, int attribute) {
        Map<String, Object> plugin = new LinkedHashMap<>();
        plugin.put("id", id);
        plugin.put("name", name);
        plugin.put("live_type", liveType);
        plugin.put("url", url);
        plugin.put("img", backend.origin() + "/files/plugin_" + id);
        plugin.put("attribute", attribute);
        plugins.add(plugin);
    }

    /** Adds a background music category with its songs. */
    public void addMusicCategory(int id, String title, String... songs) {
        List<String> category = new ArrayList<>();
        category.add(title);
        Collections.addAll(category, songs);
        for (String song : songs) {
            backend.putFile("bgm_" + song + ".mp3", ("song " + song).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        musicCategories.put(id, category);
    }

    /** Makes a user known by nick and level (what the audience list shows of it). */
    public void addUser(int uid, String nick, int level) {
        users.put(uid, new Viewer(uid, nick, level));
    }

    /** A user's nick as the rooms know him, else as his account names him ("" for neither). */
    String nick(int uid) {
        return (String) userJson(uid).get("nick");
    }

    /** Whether the rooms know the user: a host, a viewer who entered, or one added by nick. */
    boolean knows(int uid) {
        return users.containsKey(uid);
    }

    /** Gives a user an enter effect: the resource the room plays when the user enters. */
    public void setEnterEffect(int uid, int resourceId) {
        enterEffects.put(uid, resourceId);
    }

    /**
     * A user enters the room: the audience and the feed's online count grow; a user with an enter
     * effect is announced to the room ("jre": the user, its id as eid, the effect's resource).
     */
    public void enter(String liveId, int uid, String nick, int level) throws Backend.Failure {
        Live live = mustLive(liveId);
        Viewer viewer = new Viewer(uid, nick, level);
        users.put(uid, viewer);
        live.viewers.put(uid, viewer);
        live.everWatched.add(uid);
        syncOnline(live);
        Integer effect = enterEffects.get(uid);
        if (effect != null) {
            JsonObject user = new JsonObject();
            user.addProperty("id", uid);
            user.addProperty("nic", nick);
            user.addProperty("lvl", level);
            user.addProperty("ptr", backend.origin() + "/files/portrait_" + uid);
            JsonObject message = new JsonObject();
            message.addProperty("tp", "jre");
            message.addProperty("eid", uid);
            message.addProperty("ct", nick + " joined the room");
            message.add("u", user);
            message.addProperty("common_res_id", effect);
            message.addProperty("svga_common_res_id", 0);
            toRoom(liveId, message);
        }
    }

    public void leave(String liveId, int uid) throws Backend.Failure {
        Live live = mustLive(liveId);
        live.viewers.remove(uid);
        syncOnline(live);
    }

    /** A user says something in the room; returns how many channels got it. */
    public int say(String liveId, int uid, String text) throws Backend.Failure {
        return say(liveId, uid, text, null);
    }

    /**
     * As say, with the gift the user gave in the room on the line (the room's gift message, which
     * names the live's host as its receiver, g_to); null for none.
     */
    int say(String liveId, int uid, String text, JsonObject gift) throws Backend.Failure {
        Live live = mustLive(liveId);
        Viewer viewer = users.get(uid);
        // the room's message keys for a user: id, nic, lvl, ptr
        JsonObject from = new JsonObject();
        from.addProperty("id", uid);
        from.addProperty("nic", viewer == null ? "" : viewer.nick);
        from.addProperty("lvl", viewer == null ? 0 : viewer.level);
        from.addProperty("ptr", backend.origin() + "/files/portrait_" + uid);
        JsonObject message = new JsonObject();
        message.addProperty("tp", "pub");
        message.addProperty("c", text);
        message.add("from", from);
        if (gift != null) {
            message.add("gift", gift);
            JsonObject to = new JsonObject();
            to.addProperty("id", live.hostId);
            to.addProperty("nic", users.get(live.hostId).nick);
            message.add("g_to", to);
        }
        return toRoom(liveId, message);
    }

    /** The back end's notice to a room ("ba"): a title and a text the room shows in its notice strip. */
    public int notice(String liveId, String title, String text) throws Backend.Failure {
        mustLive(liveId);
        JsonObject message = new JsonObject();
        message.addProperty("tp", "ba");
        message.addProperty("t", title);
        message.addProperty("c", text);
        return toRoom(liveId, message);
    }

    /** The back end's popup to a room ("pp"): a text the room shows in a dialog. */
    public int popup(String liveId, String text) throws Backend.Failure {
        mustLive(liveId);
        JsonObject message = new JsonObject();
        message.addProperty("tp", "pp");
        message.addProperty("c", text);
        return toRoom(liveId, message);
    }

    /** Likes given to the room. */
    public void like(String liveId, int count) throws Backend.Failure {
        mustLive(liveId).likes.addAndGet(count);
    }

    /** Gold the room's host received. */
    public void addGold(String liveId, int gold) throws Backend.Failure {
        mustLive(liveId).gold.addAndGet(gold);
    }

    /** The user must check his real name before he may go live. */
    public void requireRealName(int uid) {
        realNameUnchecked.add(uid);
    }

    /** The user goes live with video: LIVE_CREATE gives him a video live instead of an audio room. */
    public void allowVideoLive(int uid) {
        videoHosts.add(uid);
    }

    /** Ends the live: it leaves the feed and becomes the newest record of its host. */

    public void endLive(String liveId) throws Backend.Failure {
        Live live = mustLive(liveId);
        if (live.status == STATUS_ENDED) {
            return;
        }
        live.status = STATUS_ENDED;
        live.endSeconds = System.currentTimeMillis() / 1000;
        feed.closeRoom(liveId);
        records.computeIfAbsent(live.hostId, k -> new CopyOnWriteArrayList<>()).add(0, liveId);
    }

    /** Opens a channel run by the account accountUid and returns its id. */
    public int openChannel(String name, int accountUid, String accountNick) {
        Viewer known = users.get(accountUid);
        users.put(accountUid, new Viewer(accountUid, accountNick, known == null ? 0 : known.level));
        Channel channel = new Channel(nextChannel.getAndIncrement(), name, accountUid);
        channels.put(channel.id, channel);
        return channel.id;
    }

    /** Puts a live into a channel's programme, starting at startSeconds. */
    public void schedule(int channelId, String liveId, long startSeconds) throws Backend.Failure {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            throw new Backend.Failure(404, "no channel " + channelId);
        }
        mustLive(liveId);
        channel.programme.put(liveId, startSeconds);
    }

    public void setReportReasons(List<String> reasons) {
        reportReasons.clear();
        reportReasons.addAll(reasons);
    }

    /** The users watching: entered here or joined on the long connection. */
    List<Viewer> audience(Live live) {
        Map<Integer, Viewer> all = new LinkedHashMap<>();
        synchronized (live.viewers) {
            all.putAll(live.viewers);
        }
        ConnServer conn = backend.conn();
        if (conn != null) {
            for (int uid : conn.members(live.id)) {
                if (uid != live.hostId && !all.containsKey(uid)) {
                    Viewer known = users.get(uid);
                    all.put(uid, known != null ? known : new Viewer(uid, "", 0));
                }
            }
        }
        all.remove(live.hostId);
        List<Viewer> list = new ArrayList<>(all.values());
        // a stable sort: equal levels keep the order of entering
        list.sort((a, b) -> Integer.compare(b.level, a.level));
        return list;
    }

    /** The feed's count follows the audience, and the room is told ("usernu": the count, the first users). */
    private void syncOnline(Live live) {
        List<Viewer> audience = audience(live);
        for (HomeFeed.Room room : feed.rooms()) {
            if (room.id.equals(live.id)) {
                room.onlineUsers = audience.size();
            }
        }
        JsonArray userinfo = new JsonArray();
        for (int i = 0; i < audience.size() && i < USERNU_USERS; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", audience.get(i).uid);
            user.addProperty("portrait", backend.origin() + "/files/portrait_" + audience.get(i).uid);
            userinfo.add(user);
        }
        JsonObject message = new JsonObject();
        message.addProperty("tp", "usernu");
        message.addProperty("n", audience.size());
        message.add("userinfo", userinfo);
        toRoom(live.id, message);
    }

    int toRoom(String liveId, JsonObject message) {
        ConnServer conn = backend.conn();
        if (conn == null) {
            return 0;
        }
        JsonArray ms = new JsonArray();
        ms.add(message);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("liveid", liveId);
        envelope.add("ms", ms);
        return conn.sendToRoom(liveId, envelope);
    }

    /** The live of an id; a room that the feed opened on its own is taken in on first use. */
    private Live mustLive(String id) throws Backend.Failure {
        Live live = id == null ? null : lives.get(id);
        if (live == null && id != null) {
            HomeFeed.Room room = feedRoom(id);
            if (room != null) {
                users.putIfAbsent(room.creatorId, new Viewer(room.creatorId, room.creatorNick, 0));
                live = lives.computeIfAbsent(id, k -> new Live(id, room.creatorId, room.name));
            }
        }
        if (live == null) {
            throw new Backend.Failure(1404, "no live " + id);
        }
        return live;
    }

    private HomeFeed.Room feedRoom(String id) {
        for (HomeFeed.Room room : feed.rooms()) {
            if (room.id.equals(id)) {
                return room;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- answers

    private Map<String, Object> userJson(int uid) {
        Viewer viewer = users.get(uid);
        // a user the rooms have not met yet: as his account names him
        Users accounts = backend.part(Users.class);
        Users.Account account = viewer != null || accounts == null ? null : accounts.account(uid);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", uid);
        user.put("nick", viewer != null ? viewer.nick : account != null ? account.nick : "");
        user.put("level", viewer != null ? viewer.level : account != null ? account.level : 0);
        user.put("portrait", backend.origin() + "/files/portrait_" + uid);
        return user;
    }

    /** The live as LiveModel reads it; a live that ended keeps its card, with status 0. */
    private Map<String, Object> liveJson(Live live) {
        String origin = backend.origin();
        HomeFeed.Room room = feedRoom(live.id);
        Map<String, Object> json = room != null ? room.toJson(origin) : new LinkedHashMap<String, Object>();
        json.put("id", live.id);
        json.put("name", live.name);
        json.put("creator", userJson(live.hostId));
        json.put("status", live.status);
        json.put("online_users", live.status == STATUS_LIVE ? audience(live).size() : 0);
        json.put("stream_addr", origin + "/files/stream_" + live.id);
        json.put("publish_addr", origin + "/files/publish_" + live.id);
        json.put("share_addr", origin + "/share/live?liveid=" + live.id);
        json.put("live_type", live.type);
        json.put("create_time", String.valueOf(live.startSeconds));
        json.put("link", live.link);
        if (live.subType != null) {
            json.put("sub_live_type", live.subType);
        }
        if (live.status == STATUS_ENDED) {
            json.put("record_url", origin + "/files/record_" + live.id);
            json.put("record_seconds", (int) (live.endSeconds - live.startSeconds));
        }
        return json;
    }

    private static String arg(Backend.Call call, String name) {
        String value = call.param(name);
        if (value == null) {
            JsonElement element = call.json().get(name);
            if (element != null && !element.isJsonNull()) {
                value = element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
        }
        return value;
    }

    private static int intArg(Backend.Call call, String name, int fallback) {
        String value = arg(call, name);
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Object liveInfo(Backend.Call call) throws Backend.Failure {
        Map<String, Object> answer = Backend.ok();
        answer.put("live", liveJson(mustLive(arg(call, "id"))));
        return answer;
    }

    /** id is one live id or several, comma separated; unknown ones are left out. */
    private Object liveInfos(Backend.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        String ids = arg(call, "id");
        if (ids != null) {
            for (String id : ids.split(",")) {
                try {
                    list.add(liveJson(mustLive(id.trim())));
                } catch (Backend.Failure unknown) {
                    // an id the back end doesn't know is left out
                }
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("lives", list);
        return answer;
    }

    /** LIVE_SIMPLE_ALL: the lives a viewer swipes through in the room, those of the feed still live. */
    private Object slideList(Backend.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (HomeFeed.Room room : feed.rooms()) {
            try {
                Live live = mustLive(room.id);
                if (live.status == STATUS_LIVE) {
                    list.add(liveJson(live));
                }
            } catch (Backend.Failure gone) {
                // a room the feed no longer holds
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("lives", list);
        return answer;
    }

    /** CURRENT_LIVE: the live of the user asked (other_uid) as data's live_info, status 1, while he is live; no data else. */
    private Object currentLive(Backend.Call call) throws Backend.Failure {
        Map<String, Object> answer = Backend.ok();
        for (HomeFeed.Room room : feed.rooms()) {
            if (room.creatorId == intArg(call, "other_uid", 0)) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", STATUS_LIVE);
                data.put("live_info", liveJson(mustLive(room.id)));
                answer.put("data", data);
            }
        }
        return answer;
    }

    private Object liveUsers(Backend.Call call) throws Backend.Failure {
        Live live = mustLive(arg(call, "id"));
        List<Viewer> audience = audience(live);
        int start = Math.max(0, intArg(call, "start", 0));
        int count = Math.max(0, intArg(call, "count", 20));
        List<Map<String, Object>> users = new ArrayList<>();
        for (int i = start; i < audience.size() && i < start + count; i++) {
            users.add(userJson(audience.get(i).uid));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("total", audience.size());
        answer.put("users", users);
        return answer;
    }

    private Object statistic(Backend.Call call) throws Backend.Failure {
        Live live = mustLive(arg(call, "id"));
        Map<String, Object> answer = Backend.ok();
        answer.put("viewd_num", live.everWatched.size());
        answer.put("gold_num", live.gold.get());
        answer.put("silver_num", 0);
        answer.put("liked_num", live.likes.get());
        return answer;
    }

    /** The room a host is about to open: reserved under a new id until LIVE_CREATE. */
    private Object preLive(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid", 0);
        if (uid == 0) {
            throw new Backend.Failure(401, "not logged in");
        }
        String id = prepared.computeIfAbsent(uid, k -> "pre" + nextPrepared.getAndIncrement());
        Map<String, Object> answer = Backend.ok();
        answer.put("id", id);
        answer.put("creator", userJson(uid));
        answer.put("status", STATUS_ENDED);
        return answer;
    }

    /** LIVE_FRIEND_PRE: the live a host starts in multi mode, his newest one on, read at the answer's top. */
    private Object friendPreLive(Backend.Call call) throws Backend.Failure {
        Live newest = null;
        for (Live live : lives.values()) {
            if (live.hostId == intArg(call, "uid", 0) && live.status == STATUS_LIVE
                    && (newest == null || live.startSeconds > newest.startSeconds
                    || live.startSeconds == newest.startSeconds && live.id.compareTo(newest.id) > 0)) {
                newest = live;
            }
        }
        if (newest == null) {
            throw new Backend.Failure(1001, "no live to start");
        }
        Map<String, Object> answer = Backend.ok();
        answer.putAll(liveJson(newest));
        return answer;
    }

    /** Opens the host's room: it joins the feed, live, under the name asked (if any). */
    private Object createLive(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid", 0);
        if (uid == 0) {
            throw new Backend.Failure(401, "not logged in");
        }
        if (realNameUnchecked.contains(uid)) {
            throw new Backend.Failure(1101, "real name not checked");
        }
        prepared.remove(uid);
        for (Live live : lives.values()) {
            if (live.hostId == uid && live.status == STATUS_LIVE) {
                // one he closed before going in (the create screen's close tells no one) is his again
                if (!backend.conn().members(live.id).contains(uid)) {
                    Map<String, Object> again = Backend.ok();
                    again.putAll(liveJson(live));
                    return again;
                }
                throw new Backend.Failure(1501, "already live in " + live.id);
            }
        }
        String nick = (String) userJson(uid).get("nick");
        String name = arg(call, "name");
        String city = arg(call, "location");
        boolean video = videoHosts.contains(uid);
        // an audio room unless the host goes live with video (a "normal_live", the host's
        // CreateRoomActivity), listed under the feed's tab of its kind
        String id = openRoom(name == null ? "" : name, city == null ? "" : city, video ? "video" : "audio", uid, nick);
        if (!video) {
            lives.get(id).type = "audiolive";
        } else {
            // which takes mic links, as the link lives do
            lives.get(id).link = 1;
        }
        AudioRooms audio = backend.part(AudioRooms.class);
        if (audio != null && !video) {
            // and its audio room: its seats, its cast pictures, its lock
            audio.addLiveRoom(id, name == null ? "" : name, uid, nick);
        }
        Map<String, Object> answer = Backend.ok();
        answer.putAll(liveJson(lives.get(id)));
        answer.put("first_create", !records.containsKey(uid));
        return answer;
    }

    /** The host renames the room or sets its announcement. */
    private Object updateInfo(Backend.Call call) throws Backend.Failure {
        Live live = mustLive(arg(call, "id"));
        if (intArg(call, "uid", 0) != live.hostId) {
            throw new Backend.Failure(403, "only the host updates the live");
        }
        String name = arg(call, "name");
        // an empty name clears it; a rename without the field leaves it
        if (name != null) {
            live.name = name;
        }
        String announcement = arg(call, "announcement");
        if (announcement != null) {
            live.announcement = announcement;
        }
        return Backend.ok();
    }

    private Object announcement(Backend.Call call) throws Backend.Failure {
        Live live = mustLive(arg(call, "id"));
        Map<String, Object> answer = Backend.ok();
        answer.put("title", live.name);
        answer.put("announcement", live.announcement);
        answer.put("name", live.name);
        answer.put("announce_time", live.startSeconds);
        answer.put("creator", userJson(live.hostId));
        answer.put("image", backend.origin() + "/files/cover_" + live.id);
        return answer;
    }

    /** The plugins of the live type asked for. */
    private Object roomPlugins(Backend.Call call) {
        String liveType = arg(call, "live_type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> plugin : plugins) {
            if (plugin.get("live_type").equals(liveType)) {
                list.add(plugin);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("plugins", list);
        return answer;
    }

    private Object musicCategories(Backend.Call call) {
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (musicCategories) {
            for (Map.Entry<Integer, List<String>> category : musicCategories.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("classify_id", category.getKey());
                item.put("title", category.getValue().get(0));
                item.put("sort", items.size());
                items.add(item);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("item", items);
        return answer;
    }

    /** The songs of a category (type_id); an unknown category has none. */
    private Object musicList(Backend.Call call) {
        int typeId = intArg(call, "type_id", 0);
        List<String> category = musicCategories.getOrDefault(typeId, Collections.<String>emptyList());
        List<Map<String, Object>> children = new ArrayList<>();
        for (int i = 1; i < category.size(); i++) {
            Map<String, Object> song = new LinkedHashMap<>();
            song.put("id", typeId * 100 + i);
            song.put("song_name", category.get(i));
            song.put("audio_url", backend.origin() + "/files/bgm_" + category.get(i) + ".mp3");
            children.add(song);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("classify_id", typeId);
        answer.put("children", children);
        return answer;
    }

    private Object reportReasons(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("reasons", new ArrayList<>(reportReasons));
        return answer;
    }

    /** A report with a reason is kept on the room; one without is refused. */
    private Object report(Backend.Call call) throws Backend.Failure {
        Live live = mustLive(arg(call, "id"));
        String reason = arg(call, "reason");
        if (reason == null || reason.isEmpty()) {
            throw new Backend.Failure(400, "missing reason");
        }
        live.reports.add(reason);
        return Backend.ok();
    }

    private Object recordList(Backend.Call call) {
        int hostId = intArg(call, "id", 0);
        int start = Math.max(0, intArg(call, "start", 0));
        int count = Math.max(0, intArg(call, "count", 20));
        List<String> ids = records.getOrDefault(hostId, Collections.<String>emptyList());
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = start; i < ids.size() && i < start + count; i++) {
            list.add(liveJson(lives.get(ids.get(i))));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("records", list);
        return answer;
    }

    private Live mustRecord(Backend.Call call) throws Backend.Failure {
        Live live = mustLive(arg(call, "id"));
        if (live.status != STATUS_ENDED) {
            throw new Backend.Failure(1404, "no record " + live.id);
        }
        return live;
    }

    private Object recordInfo(Backend.Call call) throws Backend.Failure {
        Map<String, Object> answer = Backend.ok();
        answer.put("records", Collections.singletonList(liveJson(mustRecord(call))));
        return answer;
    }

    /** A user opens a record: it counts one more view. */
    private Object recordJoin(Backend.Call call) throws Backend.Failure {
        Map<String, Object> answer = Backend.ok();
        answer.put("stat", mustRecord(call).recordViews.incrementAndGet());
        return answer;
    }

    private Object recordDelete(Backend.Call call) throws Backend.Failure {
        Live live = mustRecord(call);
        if (intArg(call, "uid", 0) != live.hostId) {
            throw new Backend.Failure(403, "only the host deletes the record");
        }
        List<String> list = records.get(live.hostId);
        if (list != null) {
            list.remove(live.id);
        }
        lives.remove(live.id);
        return Backend.ok();
    }

    /**
     * A channel's play list: its lives that have not ended, by start time, the one playing now
     * (started and live) with live_status 1, the others 0; waiting_count counts them all.
     */
    private Object channelPlay(Backend.Call call) throws Backend.Failure {
        Channel channel = channels.get(intArg(call, "channel_id", 0));
        if (channel == null) {
            throw new Backend.Failure(404, "no such channel");
        }
        long now = System.currentTimeMillis() / 1000;
        List<Map.Entry<String, Long>> programme;
        synchronized (channel.programme) {
            programme = new ArrayList<>(channel.programme.entrySet());
        }
        programme.sort((a, b) -> Long.compare(a.getValue(), b.getValue()));
        List<Map<String, Object>> liveList = new ArrayList<>();
        long startAt = 0;
        long endAt = 0;
        for (Map.Entry<String, Long> item : programme) {
            Live live = lives.get(item.getKey());
            if (live == null || live.status == STATUS_ENDED) {
                continue;
            }
            Map<String, Object> json = liveJson(live);
            json.put("start_at", item.getValue());
            json.put("live_status", item.getValue() <= now ? 1 : 0);
            liveList.add(json);
            startAt = startAt == 0 ? item.getValue() : startAt;
            endAt = item.getValue();
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("channel_id", channel.id);
        info.put("name", channel.name);
        info.put("account_info", userJson(channel.accountUid));
        info.put("start_at", startAt);
        info.put("end_at", endAt);
        info.put("waiting_count", liveList.size());
        Map<String, Object> answer = Backend.ok();
        answer.put("channel", info);
        answer.put("live_list", liveList);
        return answer;
    }

    /** The ids of a host's records, newest first. */
    public Set<String> recordsOf(int hostId) {
        return new LinkedHashSet<>(records.getOrDefault(hostId, Collections.<String>emptyList()));
    }
}

package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The back end's audio rooms: the rooms, their owners, locks, mic seats, mic applies,
 * managers and listeners; the users' favorite rooms and the fan notices left for the day. Every
 * answer is computed from that state: a favorite is stored per user, the room password is checked
 * against the one the owner set, the mic list holds the users who applied and are not seated yet,
 * and each fan notice takes one from the day's limit.
 */
public final class AudioRooms {
    /** Fan notices an owner may send a day. */
    static final int NOTICE_LIMIT = 3;

    /** One audio room. */
    public static final class Room {
        public final String id;
        public final String name;
        public final int ownerId;
        public final String ownerNick;
        /** The room password; null while the room is not locked. */
        public volatile String password;
        /** 0 while the owner takes no cut, else the owner's percent of the room's income. */
        public volatile int divideRate;
        /** Seat slot -> user on it. */
        final Map<Integer, Integer> seats = new ConcurrentHashMap<>();
        /** Users who asked for a mic, with the slot asked (-1: any), in order of asking. */
        final Map<Integer, Integer> applies = new java.util.concurrent.ConcurrentSkipListMap<>();
        final List<Integer> applyOrder = new CopyOnWriteArrayList<>();
        final Set<Integer> managers = ConcurrentHashMap.newKeySet();
        final Set<Integer> listeners = ConcurrentHashMap.newKeySet();
        /** Users who gave the right password, so they are not asked again. */
        final Set<Integer> unlocked = ConcurrentHashMap.newKeySet();
        final AtomicLong version = new AtomicLong(1);
        /** uid -> when the user last took a seat, and when the user last left it (ms). */
        final Map<Integer, Long> seatedAt = new ConcurrentHashMap<>();
        final Map<Integer, Long> leftAt = new ConcurrentHashMap<>();
        /** uid -> the love value the user has gathered on the room's mics. */
        final Map<Integer, Integer> loveValues = new ConcurrentHashMap<>();
        /** uid -> 1 while the user's mic is closed. */
        final Map<Integer, Integer> mutes = new ConcurrentHashMap<>();
        /** uid -> the club mic a manager took him onto, until he agrees to hold it ("c.hhbm"). */
        final Map<Integer, Integer> holds = new ConcurrentHashMap<>();
        final AtomicInteger noticesSent = new AtomicInteger();
        /** The pictures cast to the room: image id -> its address, in order of casting. */
        final Map<String, String> castPictures = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
        /** Pictures sent up to the room (a picture cast again is not sent again). */
        public final AtomicInteger castUploads = new AtomicInteger();
        /** The make-friend play (class id) the room is of; null for a room of none. */
        public volatile String classId;

        Room(String id, String name, int ownerId, String ownerNick) {
            this.id = id;
            this.name = name;
            this.ownerId = ownerId;
            this.ownerNick = ownerNick;
        }
    }

    private final Backend backend;
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<Integer, String> nicks = new ConcurrentHashMap<>();
    /** uid -> the rooms the user added to the favorites, in order of adding. */
    private final Map<Integer, Set<String>> favorites = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Make-friend plays: class id -> the title and the line the match screen shows, in order of adding. */
    private final Map<String, String[]> plays = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    /** Make-friend plays: class id -> the users waiting for a match, in order of asking. */
    private final Map<String, Set<Integer>> matchQueues = new ConcurrentHashMap<>();
    /** The number of the next match made (a part of its friend_rand_id). */
    private final AtomicInteger nextMatch = new AtomicInteger(1);
    /** The room backgrounds a host may choose, in order: each {id, name, picture file}. */
    private final List<Object[]> backgrounds = new CopyOnWriteArrayList<>();
    /** The child-mode password; null while child mode is off. */
    private volatile String childPassword;

    private AudioRooms(Backend backend) {
        this.backend = backend;
    }

    /** Adds the audio rooms' calls to the back end and returns the rooms, to fill with state. */
    public static AudioRooms install(Backend backend) {
        AudioRooms audio = new AudioRooms(backend);
        backend.route("COLLECT_GET_STATE", "/api/audio/collect/state", audio::favoriteState);
        backend.route("COLLECT_UPDATE_STATE", "/api/audio/collect/update", audio::updateFavorite);
        backend.route("COLLECT_GET_MY_COLLECTS", "/api/audio/collect/mine", audio::myFavorites);
        backend.route("COLLECT_PUSH_USER_NOTICE", "/api/audio/collect/notice", audio::noticeFans);
        backend.route("LINK_NOTIFY_JOIN", "/api/audio/notice/fans", audio::noticeFans);
        backend.route("COLLECT_GET_RESIDUE", "/api/audio/collect/residue", audio::residue);
        backend.route("LINK_NOTIFY_RESIDUE", "/api/audio/notice/residue", audio::residue);
        backend.route("ROOM_OPER_GETROOMPSW", "/api/audio/lock/get", audio::roomLock);
        backend.route("ROOM_OPER_JUDGEROOMPSW", "/api/audio/lock/judge", audio::judgeRoomPassword);
        backend.route("KID_LOCK_CHECK", "/api/audio/lock/kid", audio::judgeChildPassword);
        backend.route("LIVE_LINK_LIST", "/api/audio/link/apply_list", audio::applyList);
        backend.route("SOCIAL_LINKE_USERS", "/api/audio/link/state", audio::linkState);
        backend.route("GET_PREMIT_LIST", "/api/audio/club/permission", audio::permission);
        backend.route("SOCIAL_INVITE_USERS", "/api/audio/club/users", audio::inviteUsers);
        backend.route("SOCIAL_OWNER_DEVIDE_RATE", "/api/audio/club/divide_rate", audio::divideRate);
        backend.route("AUDIO_LINK_USER_LIST", "/api/audio/link/users", audio::applyList);
        backend.route("AUDIO_LINK_FAST_RESPOND", "/api/audio/link/respond", audio::respondLink);
        backend.route("AUDIO_LINK_END_SCORE", "/api/audio/link/end_score", audio::linkEndScore);
        backend.route("MULTI_LINK_END_SCORE", "/api/audio/link/end_score_multi", audio::linkEndScore);
        backend.route("LINK_ECHO_CANCEL_SUPPORT", "/api/audio/link/echo_cancel", audio::echoCancelSupport);
        backend.route("LIVE_UPLOAD_AUTH", "/api/audio/castpic/auth", audio::castPicAuth);
        backend.route("AUDIO_CAST_PIC_UPLOAD", "/api/audio/castpic/upload", audio::castPicUpload);
        backend.route("LIVE_PRINT_IMAGE_LIST", "/api/audio/castpic/list", audio::castPicList);
        backend.route("FRIEND_RAND_REQ", "/api/audio/friend/match", audio::joinMatch);
        backend.route("FRIEND_RAND_CANCEL", "/api/audio/friend/match_cancel", audio::cancelMatch);
        backend.route("FRIEND_CLASS_GET", "/api/audio/friend/classes", audio::roomClasses);
        backend.route("FRIEND_CLASS_SET", "/api/audio/friend/class_set", audio::setRoomClass);
        backend.route("GET_BG_LIST", "/api/audio/bg/list", audio::backgroundList);
        backend.route("ROOM_SCORE_LIST", "/api/audio/love/scores", audio::loveScores);
        // A listener asks for a mic or takes his ask back on the long connection: "c.ala" in an
        // audio room (liveid), "c.hla" in a club (link_id, the slot asked) - tp "ask" / "cancel";
        // the answer's "err" is 0 when the room took it, and "n" counts the room's asks.
        backend.conn().onRequest("c.ala", (uid, message) -> audio.askOnConnection(uid, message, "liveid", "slot"));
        backend.conn().onRequest("c.hla", (uid, message) -> audio.askOnConnection(uid, message, "link_id", "slt"));
        // The host takes the users in "to" onto the mics ("c.agm", the room's liveid).
        backend.conn().onMessage("c.agm", (uid, message) -> {
            Room room = message.has("liveid") ? audio.rooms.get(message.get("liveid").getAsString()) : null;
            if (room == null || !message.has("to") || !message.get("to").isJsonArray()) {
                return;
            }
            for (JsonElement to : message.getAsJsonArray("to")) {
                int slot = audio.freeSlot(room);
                if (slot > 0) {
                    audio.seat(room.id, to.getAsInt(), slot);
                }
            }
        });
        // A seated user agrees to take the mic he was told to ("c.abm", ans "agree"): confirmed to him.
        backend.conn().onMessage("c.abm", (uid, message) -> {
            if (!message.has("ans") || !"agree".equalsIgnoreCase(message.get("ans").getAsString())) {
                return;
            }
            for (Room room : audio.rooms.values()) {
                if (room.seats.containsValue(uid)) {
                    backend.conn().sendToRoom(room.id, roomEvent(room, "c.abm"));
                }
            }
        });
        // The club's owner or a manager accepts an ask from his apply list ("c.hlc": liveid, to).
        backend.conn().onMessage("c.hlc", (uid, message) -> {
            Room room = message.has("liveid") ? audio.rooms.get(message.get("liveid").getAsString()) : null;
            if (room != null && message.has("to") && (uid == room.ownerId || room.managers.contains(uid))) {
                audio.hold(room.id, message.get("to").getAsInt());
            }
        });
        // The owner or a manager locks the room with a password, or unlocks it with an empty one
        // ("c.setRoomPwd": liveid, password). He is answered with the lock_type ("lock" / "clear")
        // and a toast; the room is told the lock_type ("c.setRoomPwdRoomBoard").
        backend.conn().onRequest("c.setRoomPwd", (uid, message) -> {
            Room room = message.has("liveid") ? audio.rooms.get(message.get("liveid").getAsString()) : null;
            boolean allowed = room != null && message.has("password") && (uid == room.ownerId || room.managers.contains(uid));
            JsonObject answer = new JsonObject();
            answer.add("", result(allowed ? 0 : 1));
            if (allowed) {
                String password = message.get("password").getAsString();
                audio.lock(room.id, password.isEmpty() ? null : password);
                answer.addProperty("liveid", room.id);
                String lockType = password.isEmpty() ? "clear" : "lock";
                answer.addProperty("lock_type", lockType);
                answer.addProperty("toast", password.isEmpty() ? "Room unlocked" : "Room locked");
                JsonObject board = roomEvent(room, "c.setRoomPwdRoomBoard");
                board.add("", result(0));
                board.addProperty("lock_type", lockType);
                backend.conn().sendToRoom(room.id, board);
            }
            return answer;
        });
        // The user taken onto a club mic agrees to hold it ("c.hhbm", ans "agree"): he is seated.
        backend.conn().onMessage("c.hhbm", (uid, message) -> {
            if (!message.has("ans") || !"agree".equalsIgnoreCase(message.get("ans").getAsString())) {
                return;
            }
            for (Room room : audio.rooms.values()) {
                Integer slot = room.holds.remove(uid);
                if (slot != null) {
                    audio.seat(room.id, uid, slot);
                    audio.sendClubLinkUsers(room);
                }
            }
        });
        // The host's cast picture is up ("c.audio_upload_image": liveid, url, imageid): he is told
        // so with both; he casts it ("c.audio_print_image") and the room is shown it
        // ("print_image"), or stops ("c.audio_cancle_print", "print_image_cancle").
        for (String cast : new String[]{"c.audio_upload_image", "c.audio_print_image", "c.audio_cancle_print"}) {
            backend.conn().onMessage(cast, (uid, message) -> audio.cast(uid, message, cast));
        }
        // A user who leaves the room ("c.lr": liveid) leaves its mic too.
        backend.conn().onMessage("c.lr", (uid, message) -> {
            Room room = message.has("liveid") ? audio.rooms.get(message.get("liveid").getAsString()) : null;
            if (room != null) {
                audio.leaveSeat(room.id, uid);
            }
        });
        // A user on a mic leaves it ("c.aem" in an audio room, "c.hem" in a club).
        backend.conn().onMessage("c.aem", (uid, message) -> audio.leaveSeatOf(uid));
        backend.conn().onMessage("c.hem", (uid, message) -> audio.leaveSeatOf(uid));
        // The mic of a user is closed (1) or opened (0) ("c.mt": liveid, userid, mute).
        backend.conn().onMessage("c.mt", (uid, message) -> {
            Room room = message.has("liveid") ? audio.rooms.get(message.get("liveid").getAsString()) : null;
            if (room != null && message.has("userid") && message.has("mute")) {
                room.mutes.put(message.get("userid").getAsInt(), message.get("mute").getAsInt());
                room.version.incrementAndGet();
            }
        });
        return audio;
    }

    // ---------------------------------------------------------------- state

    /** Opens an audio room owned by ownerId and returns its id. */
    public String addRoom(String name, int ownerId, String ownerNick) {
        Rooms lives = backend.part(Rooms.class);
        String id;
        if (lives != null) {
            // a live of the feed too, an audio one under the feed's tab "audio": the room lookup
            // (LIVE_INFO) that the room screen, links and favourites use knows it, and its chat is
            // said in it
            id = lives.openRoom(name, "", "audio", ownerId, ownerNick);
            try {
                lives.live(id).type = "audiolive";
            } catch (Backend.Failure opened) {
                throw new IllegalStateException(opened);
            }
        } else {
            id = String.valueOf(5000 + nextId.getAndIncrement());
        }
        addLiveRoom(id, name, ownerId, ownerNick);
        return id;
    }

    /** Holds the audio room of a live the back end already has (one the host just created). */
    void addLiveRoom(String id, String name, int ownerId, String ownerNick) {
        rooms.put(id, new Room(id, name, ownerId, ownerNick));
        nicks.put(ownerId, ownerNick);
    }

    public Room room(String id) {
        return rooms.get(id);
    }

    /** A user enters the room as a listener. */
    public void enter(String roomId, int uid, String nick) {
        nicks.put(uid, nick);
        mustRoom(roomId).listeners.add(uid);
    }

    /** The owner locks the room with a password, or unlocks it with null. */
    public void lock(String roomId, String password) {
        Room room = mustRoom(roomId);
        room.password = password;
        room.unlocked.clear();
    }

    public void setChildPassword(String password) {
        childPassword = password;
    }

    /** A listener asks for a mic on slot (-1: any free one). */
    public void apply(String roomId, int uid, int slot) {
        Room room = mustRoom(roomId);
        if (!room.applies.containsKey(uid)) {
            room.applyOrder.add(uid);
        }
        room.applies.put(uid, slot);
        room.version.incrementAndGet();
    }

    /** An ask ("ask") or its cancel ("cancel") for a mic in the room that roomKey names. */
    private JsonObject askOnConnection(int uid, JsonObject message, String roomKey, String slotKey) {
        Room room = message.has(roomKey) ? rooms.get(message.get(roomKey).getAsString()) : null;
        JsonObject answer = new JsonObject();
        answer.add("b", result(room == null || !message.has("tp") ? 1 : 0));
        if (room == null || !message.has("tp")) {
            return answer;
        }
        String tp = message.get("tp").getAsString();
        if ("ask".equals(tp)) {
            apply(room.id, uid, message.has(slotKey) ? message.get(slotKey).getAsInt() : -1);
        } else if ("cancel".equals(tp)) {
            room.applies.remove(uid);
            room.applyOrder.remove(Integer.valueOf(uid));
            room.version.incrementAndGet();
        }
        answer.addProperty("n", room.applyOrder.size());
        return answer;
    }

    /** The first free mic of the room (1..8), 0 when all are taken. */
    private int freeSlot(Room room) {
        for (int slot = 1; slot <= 8; slot++) {
            if (!room.seats.containsKey(slot)) {
                return slot;
            }
        }
        return 0;
    }

    /** The user leaves the mic he is on, in whichever room. */
    private void leaveSeatOf(int uid) {
        for (Room room : rooms.values()) {
            if (room.seats.containsValue(uid)) {
                leaveSeat(room.id, uid);
            }
        }
    }

    /** A user on the room's mics gathers love (what the gifts sent to him there are worth). */
    public void addLove(String roomId, int uid, int value) {
        mustRoom(roomId).loveValues.merge(uid, value, Integer::sum);
    }

    /** The users on the room's mics, by slot. */
    public List<Integer> seatedUsers(String roomId) {
        return new ArrayList<>(new java.util.TreeMap<>(mustRoom(roomId).seats).values());
    }

    /** The users asking for a mic in the room, in order of asking. */
    public List<Integer> askingUsers(String roomId) {
        return new ArrayList<>(mustRoom(roomId).applyOrder);
    }

    /** The users a manager took onto a club mic who have not agreed to hold it yet. */
    public List<Integer> heldUsers(String roomId) {
        return new ArrayList<>(mustRoom(roomId).holds.keySet());
    }

    /** 1 while the user's mic in the room is closed. */
    public int muteOf(String roomId, int uid) {
        return mustRoom(roomId).mutes.getOrDefault(uid, 0);
    }

    /** The host seats a user: the apply ends and the user takes the slot. */
    public void seat(String roomId, int uid, int slot) {
        Room room = mustRoom(roomId);
        room.applies.remove(uid);
        room.applyOrder.remove(Integer.valueOf(uid));
        room.seats.values().remove(uid);
        room.seats.put(slot, uid);
        room.seatedAt.put(uid, System.currentTimeMillis());
        room.leftAt.remove(uid);
        room.version.incrementAndGet();
        // The seated user is told to take the mic: an "ail" in the room's message list ("s.m")
        // with his slot and the address he publishes to; his "agree" ("c.abm") is confirmed.
        JsonObject invite = new JsonObject();
        invite.addProperty("tp", "ail");
        invite.addProperty("to", uid);
        invite.addProperty("slt", slot);
        invite.addProperty("adr", backend.origin() + "/audio/" + room.id + "/" + uid);
        invite.addProperty("version", room.version.get());
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        // the room's listeners get the seats as they now are (before the invite, of one version)
        list.add(linkUsers(room));
        list.add(invite);
        JsonObject message = roomEvent(room, "s.m");
        message.add("ms", list);
        backend.conn().sendToRoom(room.id, message);
    }

    private void sendLinkUsers(Room room) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(linkUsers(room));
        JsonObject message = roomEvent(room, "s.m");
        message.add("ms", list);
        backend.conn().sendToRoom(room.id, message);
    }

    /** The owner's cast picture: uploaded (told to him), cast to the room, or taken off it. */
    private void cast(int uid, JsonObject message, String event) {
        Room room = message.has("liveid") ? rooms.get(message.get("liveid").getAsString()) : null;
        if (room == null || uid != room.ownerId) {
            return;
        }
        String url = message.has("url") ? message.get("url").getAsString() : "";
        String imageId = message.has("imageid") ? message.get("imageid").getAsString() : "";
        if ("c.audio_upload_image".equals(event)) {
            JsonObject uploaded = roomEvent(room, event);
            uploaded.addProperty("url", url);
            uploaded.addProperty("imageid", imageId);
            backend.conn().sendToRoom(room.id, uploaded);
            return;
        }
        JsonObject shown = new JsonObject();
        if ("c.audio_print_image".equals(event)) {
            JsonObject image = new JsonObject();
            image.addProperty("imageid", imageId);
            image.addProperty("url", url);
            com.google.gson.JsonArray images = new com.google.gson.JsonArray();
            images.add(image);
            shown.addProperty("tp", "print_image");
            shown.add("image", images);
        } else {
            shown.addProperty("tp", "print_image_cancle");
        }
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(shown);
        JsonObject toRoom = roomEvent(room, "s.m");
        toRoom.add("ms", list);
        backend.conn().sendToRoom(room.id, toRoom);
    }

    /** The room's seats as its listeners take them ("audio_link_users": each seat's slot and user). */
    private JsonObject linkUsers(Room room) {
        com.google.gson.JsonArray users = new com.google.gson.JsonArray();
        for (Map.Entry<Integer, Integer> seat : new java.util.TreeMap<>(room.seats).entrySet()) {
            int uid = seat.getValue();
            JsonObject user = new JsonObject();
            user.addProperty("id", uid);
            user.addProperty("nic", nicks.getOrDefault(uid, "user" + uid));
            user.addProperty("ptr", backend.origin() + "/files/portrait_" + uid);
            JsonObject link = new JsonObject();
            link.addProperty("slt", seat.getKey());
            link.addProperty("dis_slt", seat.getKey());
            link.addProperty("link_id", room.id + "_" + uid);
            link.addProperty("pull_addr", backend.origin() + "/audio/" + room.id + "/" + uid);
            link.addProperty("mute", room.mutes.getOrDefault(uid, 0));
            link.addProperty("start_time", room.seatedAt.getOrDefault(uid, 0L));
            link.add("u", user);
            users.add(link);
        }
        JsonObject message = new JsonObject();
        message.addProperty("tp", "audio_link_users");
        message.add("link_users", users);
        message.addProperty("version", room.version.get());
        return message;
    }

    /**
     * A manager takes an asking user onto a club mic (the slot he asked, else the first free one):
     * the room is told to hold it for him ("hl_hold_user"), and his agree seats him.
     */
    public void hold(String roomId, int uid) {
        Room room = mustRoom(roomId);
        Integer asked = room.applies.get(uid);
        int slot = asked != null && asked > 0 && !room.seats.containsKey(asked) ? asked : freeSlot(room);
        if (slot <= 0) {
            return;
        }
        room.holds.put(uid, slot);
        JsonObject hold = new JsonObject();
        hold.addProperty("tp", "hl_hold_user");
        hold.addProperty("to", uid);
        hold.addProperty("slt", slot);
        hold.addProperty("version", room.version.get());
        sendToRoom(room, hold);
    }

    /** The club's mics as they stand ("hl_users"): the room's seats, each with its publish address. */
    private void sendClubLinkUsers(Room room) {
        JsonObject linkUsers = linkUsers(room);
        linkUsers.addProperty("tp", "hl_users");
        for (JsonElement link : linkUsers.getAsJsonArray("link_users")) {
            int uid = link.getAsJsonObject().getAsJsonObject("u").get("id").getAsInt();
            link.getAsJsonObject().addProperty("pladr", backend.origin() + "/audio/" + room.id + "/" + uid);
        }
        sendToRoom(room, linkUsers);
    }

    /** One entry of the room's message list ("s.m") to everyone in the room. */
    private void sendToRoom(Room room, JsonObject entry) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(entry);
        JsonObject message = roomEvent(room, "s.m");
        message.add("ms", list);
        backend.conn().sendToRoom(room.id, message);
    }

    /** The result object that the app reads an answer's "err" from, under the key that its code gives. */
    private static JsonObject result(int err) {
        JsonObject result = new JsonObject();
        result.addProperty("err", err);
        return result;
    }

    /** A room message of event ev, in the room's liveid. */
    private static JsonObject roomEvent(Room room, String ev) {
        JsonObject message = new JsonObject();
        JsonObject base = new JsonObject();
        base.addProperty("ev", ev);
        base.addProperty("err", 0);
        message.add("b", base);
        message.addProperty("liveid", room.id);
        message.addProperty("version", room.version.get());
        return message;
    }

    /** A user leaves the mic. */
    public void leaveSeat(String roomId, int uid) {
        Room room = mustRoom(roomId);
        if (room.seats.values().remove(uid)) {
            room.leftAt.put(uid, System.currentTimeMillis());
            room.version.incrementAndGet();
            sendLinkUsers(room);
        }
    }

    /** The fan notices the room may still send today. */
    public int noticesLeft(String roomId) {
        return NOTICE_LIMIT - mustRoom(roomId).noticesSent.get();
    }

    /** A user adds the room to his favorites (he is then one of the fans its notice reaches). */
    public void favorite(int uid, String roomId) {
        Set<String> set = favorites.computeIfAbsent(uid, key -> new LinkedHashSet<>());
        synchronized (set) {
            set.add(mustRoom(roomId).id);
        }
    }

    public void addManager(String roomId, int uid) {
        mustRoom(roomId).managers.add(uid);
    }

    /** Offers a room background (its picture kept as a file of the back end) and returns its id. */
    public int addBackground(String name) {
        int id = backgrounds.size() + 1;
        String picture = backend.putFile("bg_" + id, name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        backgrounds.add(new Object[]{id, name, picture});
        return id;
    }

    /** Opens a make-friend play (its class id) with the title and line its match screen shows. */
    public void addPlay(String classId, String title, String content) {
        plays.put(classId, new String[]{title, content});
    }

    /** The users waiting for a match in the play, in order of asking. */
    public List<Integer> waitingForMatch(String classId) {
        Set<Integer> queue = matchQueues.get(classId);
        return queue == null ? new ArrayList<>() : new ArrayList<>(queue);
    }

    /**
     * A user asks for a match in the play, as its match screen does: he waits in the play's queue,
     * and is paired with the user who has waited longest there, if any.
     */
    public void joinMatch(String classId, int uid) {
        Set<Integer> queue = matchQueues.computeIfAbsent(classId,
                key -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
        int[] pair = null;
        synchronized (queue) {
            queue.add(uid);
            if (queue.size() >= 2) {
                java.util.Iterator<Integer> waiting = queue.iterator();
                pair = new int[]{waiting.next(), waiting.next()};
                queue.remove(pair[0]);
                queue.remove(pair[1]);
            }
        }
        if (pair != null) {
            match(classId, pair[0], pair[1]);
        }
    }

    /**
     * Pairs two users of a play: a room of the play is opened for them, held by the one who waited
     * longer, and each is told on the long connection ("auto_link_result") the room and the other.
     */
    private void match(String classId, int first, int second) {
        String friendRandId = classId + "_" + nextMatch.getAndIncrement();
        String title = plays.get(classId)[0];
        Map<String, Object> host = partnerJson(first);
        // a live of the feed (the room screen asks LIVE_INFO for it), opened as an audio live
        String liveId = addRoom(title, first, String.valueOf(host.get("nick")));
        Rooms lives = backend.part(Rooms.class);
        if (lives != null) {
            try {
                // a make-friend room: the app shows its eight seats as the make-friend seats
                lives.live(liveId).subType = "audiopal";
            } catch (Backend.Failure opened) {
                throw new IllegalStateException(opened);
            }
        }
        mustRoom(liveId).classId = classId;
        tellMatch(second, first, liveId, friendRandId);
        tellMatch(first, second, liveId, friendRandId);
    }

    private void tellMatch(int uid, int partner, String liveId, String friendRandId) {
        Map<String, Object> info = partnerJson(partner);
        info.put("liveid", liveId);
        info.put("friend_rand_id", friendRandId);
        JsonObject push = new JsonObject();
        push.addProperty("type", "auto_link_result");
        push.add("live_info", Backend.GSON.toJsonTree(info));
        backend.conn().pushToUser(uid, push, "match_" + friendRandId + "_" + uid, false);
    }

    /** A user as the match result names him: the account the back end holds, else what the rooms know. */
    private Map<String, Object> partnerJson(int uid) {
        Map<String, Object> user = new LinkedHashMap<>();
        Users users = backend.part(Users.class);
        Users.Account account = users == null ? null : users.account(uid);
        user.put("id", uid);
        if (account != null) {
            user.put("nick", account.nick);
            user.put("portrait", account.portrait);
            user.put("gender", account.gender);
        } else {
            Map<String, Object> known = userJson(uid);
            user.put("nick", known.get("nick"));
            user.put("portrait", known.get("portrait"));
            user.put("gender", known.get("gender"));
        }
        return user;
    }

    public boolean isFavorite(int uid, String roomId) {
        Set<String> set = favorites.get(uid);
        return set != null && set.contains(roomId);
    }

    private Room mustRoom(String id) {
        Room room = rooms.get(id);
        if (room == null) {
            throw new IllegalArgumentException("no audio room " + id);
        }
        return room;
    }

    // ---------------------------------------------------------------- endpoints

    /** A parameter from the query or, for a JSON body, from the body. */
    static String arg(Backend.Call call, String name) {
        String value = call.param(name);
        if (value == null) {
            JsonObject body = call.json();
            JsonElement element = body.get(name);
            if (element != null && !element.isJsonNull()) {
                value = element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
        }
        return value;
    }

    static int intArg(Backend.Call call, String name) {
        String value = arg(call, name);
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The room named by the first of names that the call carries. */
    private Room roomOf(Backend.Call call, String... names) throws Backend.Failure {
        for (String name : names) {
            String id = arg(call, name);
            if (id != null && !id.isEmpty()) {
                Room room = rooms.get(id);
                if (room == null) {
                    throw new Backend.Failure(404, "room " + id + " not found");
                }
                return room;
            }
        }
        throw new Backend.Failure(400, "no room given");
    }

    private Object favoriteState(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        Map<String, Object> answer = Backend.ok();
        answer.put("state", isFavorite(intArg(call, "uid"), room.id) ? 1 : 0);
        return answer;
    }

    private Object updateFavorite(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        int uid = intArg(call, "uid");
        if (uid == room.ownerId) {
            throw new Backend.Failure(1001, "the owner cannot add his own room");
        }
        Set<String> set = favorites.computeIfAbsent(uid, key -> new LinkedHashSet<>());
        int state = intArg(call, "state");
        synchronized (set) {
            if (state == 1) {
                set.add(room.id);
            } else {
                set.remove(room.id);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("state", state == 1 ? 1 : 0);
        return answer;
    }

    /** The user's favorite rooms, pagesize a page, page counted from 1. */
    private Object myFavorites(Backend.Call call) {
        int uid = intArg(call, "uid");
        int page = Math.max(1, intArg(call, "page"));
        int size = intArg(call, "pagesize") > 0 ? intArg(call, "pagesize") : 20;
        List<String> ids = new ArrayList<>();
        Set<String> set = favorites.get(uid);
        if (set != null) {
            synchronized (set) {
                ids.addAll(set);
            }
        }
        List<Map<String, Object>> lives = new ArrayList<>();
        for (int i = (page - 1) * size; i < ids.size() && i < page * size; i++) {
            Room room = rooms.get(ids.get(i));
            if (room != null) {
                lives.add(liveJson(room));
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("live", lives);
        return answer;
    }

    /** One fan notice: refused once the day's limit is used. */
    private Object noticeFans(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveId", "liveid");
        if (room.noticesSent.incrementAndGet() > NOTICE_LIMIT) {
            room.noticesSent.decrementAndGet();
            Map<String, Object> answer = Backend.ok();
            answer.put("dm_error", 1002);
            answer.put("error_msg", "no notices left today");
            return answer;
        }
        return Backend.ok();
    }

    /** Notices left today for the room (or the asker's own room), and the fans who would get one. */
    private Object residue(Backend.Call call) {
        String id = arg(call, "liveId");
        if (id == null) {
            id = arg(call, "liveid");
        }
        Room room = id == null ? null : rooms.get(id);
        Map<String, Object> answer = Backend.ok();
        int fans = 0;
        if (room != null) {
            for (Set<String> set : favorites.values()) {
                synchronized (set) {
                    if (set.contains(room.id)) {
                        fans++;
                    }
                }
            }
        }
        answer.put("residue", room == null ? NOTICE_LIMIT : NOTICE_LIMIT - room.noticesSent.get());
        answer.put("fans_num", fans);
        answer.put("limit", NOTICE_LIMIT);
        return answer;
    }

    private Object roomLock(Backend.Call call) throws Backend.Failure {
        // a live that is no audio room held here (a video live) has no lock
        Room room = rooms.containsKey(arg(call, "liveid")) ? roomOf(call, "liveid") : null;
        int uid = intArg(call, "userid");
        boolean locked = room != null && room.password != null;
        boolean need = locked && uid != room.ownerId && !room.unlocked.contains(uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lock", locked ? "lock" : "unlock");
        data.put("need_pwd", need ? "true" : "false");
        Map<String, Object> answer = Backend.ok();
        answer.put("data", Backend.GSON.toJson(data));
        return answer;
    }

    private Object judgeRoomPassword(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        int uid = intArg(call, "userid");
        boolean correct = room.password == null || room.password.equals(arg(call, "inputPassword"));
        if (correct) {
            room.unlocked.add(uid);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("correct", correct);
        if (!correct) {
            answer.put("error_msg", "wrong password");
        }
        return answer;
    }

    private Object judgeChildPassword(Backend.Call call) {
        String given = arg(call, "passwd");
        Map<String, Object> answer = Backend.ok();
        answer.put("correct", childPassword != null && childPassword.equals(given));
        return answer;
    }

    /**
     * The users waiting for a mic, in order of asking ("list"); the host's link list ("users") has
     * them as "request" ("default" while every mic is taken) and then the users on the mics
     * ("online", with their mic's mute).
     */
    private Object applyList(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "id", "liveid");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> users = new ArrayList<>();
        boolean full = freeSlot(room) == 0;
        for (Integer uid : room.applyOrder) {
            Integer slot = room.applies.get(uid);
            if (slot == null) {
                continue;
            }
            Map<String, Object> user = userJson(uid);
            user.put("slt", slot);
            list.add(user);
            Map<String, Object> asking = new LinkedHashMap<>(user);
            asking.put("status", full ? "default" : "request");
            users.add(asking);
        }
        for (Integer uid : new java.util.TreeMap<>(room.seats).values()) {
            Map<String, Object> online = userJson(uid);
            online.put("status", "online");
            online.put("mute", room.mutes.getOrDefault(uid, 0));
            users.add(online);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("list", list);
        answer.put("users", users);
        answer.put("request_num", list.size());
        answer.put("online_num", room.listeners.size());
        return answer;
    }

    /**
     * The host answers a user's link request: agree 1 seats the user on the first free slot
     * (1..8), anything else drops the request. A user who asked for nothing is refused.
     */
    private Object respondLink(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        int uid = intArg(call, "to_uid");
        if (!room.applies.containsKey(uid)) {
            throw new Backend.Failure(400, "user " + uid + " asked for no mic");
        }
        if (intArg(call, "agree") == 1) {
            int slot = 1;
            while (room.seats.containsKey(slot)) {
                slot++;
            }
            if (slot > 8) {
                throw new Backend.Failure(400, "no free mic");
            }
            seat(room.id, uid, slot);
        } else {
            room.applies.remove(uid);
            room.applyOrder.remove(Integer.valueOf(uid));
            room.version.incrementAndGet();
        }
        return Backend.ok();
    }

    /**
     * What a user's last time on a mic of the room came to: how long it lasted (up to now while the
     * user is still seated) and how many listeners the room has. A user never seated is refused.
     */
    private Object linkEndScore(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        // the request names the user in its body; the query's uid is the session's common one
        JsonElement named = call.json().get("uid");
        int uid = named != null && !named.isJsonNull() ? named.getAsInt() : intArg(call, "uid");
        Long start = room.seatedAt.get(uid);
        if (start == null) {
            throw new Backend.Failure(400, "user " + uid + " was never on a mic");
        }
        Long end = room.leftAt.get(uid);
        long seconds = ((end == null ? System.currentTimeMillis() : end) - start) / 1000;
        Map<String, Object> answer = Backend.ok();
        answer.put("link_duration", String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        answer.put("viewd_num", room.listeners.size());
        return answer;
    }

    /**
     * Whether the device may link with echo cancellation: the stand-in's engine has it on every
     * device (0, the code of "supported").
     */
    private Object echoCancelSupport(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("echo_cancellation", 0);
        return answer;
    }

    /**
     * The host asks to cast a picture (resid: its id): a picture the room has already is found (1)
     * with its address; else (0) the answer names where to send the file.
     */
    private Object castPicAuth(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        String resId = arg(call, "resid");
        if (resId == null || resId.isEmpty()) {
            throw new Backend.Failure(400, "no picture id");
        }
        Map<String, Object> answer = Backend.ok();
        String url = room.castPictures.get(resId);
        if (url != null) {
            answer.put("find", 1);
            answer.put("resid", resId);
            answer.put("url", url);
        } else {
            answer.put("find", 0);
            answer.put("upload_url", backend.origin() + "/api/audio/castpic/upload?liveid=" + room.id + "&resid=" + resId);
        }
        return answer;
    }

    /** The file of a cast picture: kept as a file of the back end, and the room shows it. */
    private Object castPicUpload(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        String resId = arg(call, "resid");
        String url = backend.putFile("cast_" + resId, call.body == null ? new byte[0]
                : call.body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        room.castPictures.put(resId, url);
        room.castUploads.incrementAndGet();
        Map<String, Object> answer = Backend.ok();
        answer.put("url", url);
        return answer;
    }

    /** The pictures cast to the room, in order of casting. */
    private Object castPicList(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        List<Map<String, Object>> images = new ArrayList<>();
        synchronized (room.castPictures) {
            for (Map.Entry<String, String> picture : room.castPictures.entrySet()) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("imageid", picture.getKey());
                image.put("url", picture.getValue());
                images.add(image);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("image_list", images);
        return answer;
    }

    /**
     * A user asks for a match in a play: he waits in its queue, or is paired with one waiting
     * there; the answer is the play's text.
     */
    private Object joinMatch(Backend.Call call) throws Backend.Failure {
        String classId = arg(call, "class_id");
        String[] play = classId == null ? null : plays.get(classId);
        if (play == null) {
            throw new Backend.Failure(404, "no make-friend play " + classId);
        }
        joinMatch(classId, intArg(call, "uid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", play[0]);
        data.put("content", play[1]);
        Map<String, Object> answer = Backend.ok();
        answer.put("data", data);
        return answer;
    }

    /** A user gives up waiting for a match: he leaves the play's queue. */
    private Object cancelMatch(Backend.Call call) {
        Set<Integer> queue = matchQueues.get(String.valueOf(arg(call, "class_id")));
        if (queue != null) {
            queue.remove(intArg(call, "uid"));
        }
        return Backend.ok();
    }

    /** The plays a room may be of, the room's own marked selected (1). */
    private Object roomClasses(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        List<Map<String, Object>> classes = new ArrayList<>();
        synchronized (plays) {
            for (Map.Entry<String, String[]> play : plays.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("class_id", play.getKey());
                item.put("name", play.getValue()[0]);
                item.put("selected", play.getKey().equals(room.classId) ? 1 : 0);
                classes.add(item);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("data", java.util.Collections.singletonMap("classes", classes));
        return answer;
    }

    /** The owner sets the room's play: the room is told it ("friend_classes", its id and name). */
    private Object setRoomClass(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        String classId = arg(call, "class_id");
        String[] play = classId == null ? null : plays.get(classId);
        if (play == null) {
            throw new Backend.Failure(404, "no make-friend play " + classId);
        }
        if (intArg(call, "uid") != room.ownerId) {
            throw new Backend.Failure(403, "only the owner sets the room's play");
        }
        room.classId = classId;
        JsonObject classInfo = new JsonObject();
        classInfo.addProperty("class_id", classId);
        classInfo.addProperty("name", play[0]);
        JsonObject told = new JsonObject();
        told.addProperty("tp", "friend_classes");
        told.add("class_info", classInfo);
        sendToRoom(room, told);
        return Backend.ok();
    }

    /**
     * One page of the room backgrounds: count of them after the first recordid ones; last is true
     * when the page reaches the end.
     */
    private Object backgroundList(Backend.Call call) throws Backend.Failure {
        roomOf(call, "liveid");
        int from = Math.max(0, intArg(call, "recordid"));
        int count = intArg(call, "count") > 0 ? intArg(call, "count") : 12;
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < backgrounds.size() && i < from + count; i++) {
            Object[] background = backgrounds.get(i);
            Map<String, Object> bg = new LinkedHashMap<>();
            bg.put("id", background[0]);
            bg.put("name", background[1]);
            bg.put("bg_pic", background[2]);
            bg.put("pre_pic", background[2]);
            page.add(bg);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("bg", page);
        answer.put("last", from + count >= backgrounds.size());
        return answer;
    }

    /** The love values of the users on the room's mics, by slot. */
    private Object loveScores(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        List<Map<String, Object>> scores = new ArrayList<>();
        for (Integer uid : new java.util.TreeMap<>(room.seats).values()) {
            Map<String, Object> score = new LinkedHashMap<>();
            score.put("uid", uid);
            score.put("score", room.loveValues.getOrDefault(uid, 0));
            score.put("honor", "");
            score.put("rank_list", new ArrayList<>());
            scores.add(score);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("live_id", room.id);
        answer.put("score_info", scores);
        return answer;
    }

    /** The seated users, with the link state version. */
    private Object linkState(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        List<Map<String, Object>> mker = new ArrayList<>();
        for (Map.Entry<Integer, Integer> seat : new java.util.TreeMap<>(room.seats).entrySet()) {
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("user", userJson(seat.getValue()));
            link.put("slot", seat.getKey());
            link.put("dis_slt", seat.getKey());
            link.put("link_id", room.id + "_" + seat.getValue());
            mker.add(link);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("mker", mker);
        answer.put("host_slt", 0);
        answer.put("liveid", room.id);
        answer.put("version", room.version.get());
        return answer;
    }

    /**
     * The room's seats as its live state (LIVE_STAT) gives them to a user entering: mker (each seat's
     * user, slot and the room's stream address), the seats' version and the host's mic.
     */
    void putSeats(String liveId, Map<String, Object> answer) {
        Room room = mustRoom(liveId);
        List<Map<String, Object>> mker = new ArrayList<>();
        for (Map.Entry<Integer, Integer> seat : new java.util.TreeMap<>(room.seats).entrySet()) {
            int uid = seat.getValue();
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("user", userJson(uid));
            link.put("slot", seat.getKey());
            link.put("dis_slt", seat.getKey());
            link.put("link_id", room.id + "_" + uid);
            link.put("addr", backend.origin() + "/audio/" + room.id);
            link.put("pull_addr", backend.origin() + "/audio/" + room.id + "/" + uid);
            link.put("mute", room.mutes.getOrDefault(uid, 0));
            link.put("start_time", room.seatedAt.getOrDefault(uid, 0L));
            mker.add(link);
        }
        answer.put("mker", mker);
        answer.put("version", room.version.get());
        answer.put("mute", room.mutes.getOrDefault(room.ownerId, 0));
    }

    /** role 0 the owner, 2 a manager, -1 anyone else. */
    private Object permission(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveId", "liveid");
        int uid = intArg(call, "uid");
        int role = uid == room.ownerId ? 0 : room.managers.contains(uid) ? 2 : -1;
        Map<String, Object> answer = Backend.ok();
        answer.put("role", role);
        answer.put("to_uid", uid);
        answer.put("permit", role == -1 ? new int[0] : new int[]{1, 2, 3});
        return answer;
    }

    /** The listeners who may be invited to a mic: in the room, not seated, not the asker. */
    private Object inviteUsers(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        int asker = intArg(call, "uid");
        List<Map<String, Object>> users = new ArrayList<>();
        for (Integer uid : new java.util.TreeSet<>(room.listeners)) {
            if (uid != asker && uid != room.ownerId && !room.seats.containsValue(uid)) {
                users.add(userJson(uid));
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("users", users);
        return answer;
    }

    private Object divideRate(Backend.Call call) throws Backend.Failure {
        Room room = roomOf(call, "liveid");
        Map<String, Object> answer = Backend.ok();
        answer.put("data", room.divideRate);
        return answer;
    }

    private Map<String, Object> userJson(int uid) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", uid);
        user.put("nick", nicks.getOrDefault(uid, "user" + uid));
        user.put("portrait", backend.origin() + "/files/portrait_" + uid);
        user.put("level", 1);
        user.put("gender", 1);
        return user;
    }

    private Map<String, Object> liveJson(Room room) {
        Map<String, Object> live = new LinkedHashMap<>();
        live.put("id", room.id);
        live.put("name", room.name);
        live.put("live_type", "audiolive");
        live.put("online_users", room.listeners.size());
        live.put("creator", userJson(room.ownerId));
        return live;
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The back end's mic links, room PK and multi-live seats.
 *
 * Mic links: audiences apply in a room, the host accepts (the user takes the lowest free slot),
 * refuses or hangs up, or the linked user hangs up himself; the apply list is answered from what is
 * pending. Each step is pushed to the room on the long connection as a link event ("c.la", "lr");
 * a link's start and end ("ls", "le") go in a room batch ("s.pb"), as the viewers read them.
 *
 * PK: the hosts who are live are each other's friends to invite. An invite is pushed to the
 * invitee's room ("opi"), a refusal to the inviter's ("piua"), an accepted invite starts a PK in
 * both rooms ("pkst"). Gifts to a host during the PK add to that side's score and are pushed as
 * "pki" (the PK's first gift with its first blood: its giver and the host he gave to), and the
 * side's round rank (its givers, most gold first) as "pk_round_rank"; a giver who hides himself in
 * contributor lists comes as a stranger (a secret head). Its time's end
 * pushes the result ("pkr", winner 0 on a draw) with the punishment's countdown, the punishment's
 * end (or a break) "pked". The winning side's first giver may choose one of the MVP's face
 * animations (status 0: not usable now), which both rooms then get ("pk_mvp_resource", the URL of
 * its effect's bundle).
 * A host may instead match in an area: each match costs one of the host's PK energy; a host who
 * finds another waiting in the same area starts a PK with that host at home. The PK index lists the
 * areas (the friends' area to invite in, and the match areas with how many hosts wait there).
 *
 * Multi-live: gifts sent to a seat add to the seat's gold and to the giver's part of it; the
 * seat's gold and its love-rank list (givers, most gold first) are answered from that. A guest asks
 * for a seat ("c.fla", the room gets the ask count "fln"); the host invites an asker ("c.mgm": the
 * lowest free seat is held for him, the host is answered with it, the guest gets "fil"); the guest
 * agrees (he takes the seat: his answer "c.fbm", the host "fss", the room "fls") or refuses (the
 * room "flr", as when the host takes the invite back); a guest leaves ("c.fem") or the host cuts
 * him ("c.fcm"): the room gets "fle". Each change moves the room's seat version on.
 */
public final class RoomLinks {
    static final int MAX_LINK_SLOTS = 2;
    /** A multi-live room's guest seats (0 to 4; the host's own cell is not one). */
    static final int MAX_SEATS = 5;
    static final long PK_SECONDS = 300;
    static final long PUNISH_SECONDS = 120;
    static final int MAX_PK_ENERGY = 3;

    /** A user who asked to link mics with the host. */
    public static final class Applicant {
        public final int uid;
        public final String nick;
        public final int linkType;

        Applicant(int uid, String nick, int linkType) {
            this.uid = uid;
            this.nick = nick;
            this.linkType = linkType;
        }
    }

    /** One PK between two live rooms; home is the inviter. */
    public static final class Pk {
        public final long id;
        public final String homeLive;
        public final int homeUid;
        public final String awayLive;
        public final int awayUid;
        public volatile long homeScore;
        public volatile long awayScore;
        public volatile boolean ended;
        /** The face animation that the MVP chose for the punishment. */
        public volatile String face;
        /** The PK's first gift (first blood): its giver and the host he gave to; 0 before it. */
        public volatile int firstGiver;
        public volatile int firstHost;
        /** host uid -> giver uid -> the gold he gave that host during the PK. */
        final Map<Integer, Map<Integer, Long>> givers = new ConcurrentHashMap<>();

        Pk(long id, String homeLive, int homeUid, String awayLive, int awayUid) {
            this.id = id;
            this.homeLive = homeLive;
            this.homeUid = homeUid;
            this.awayLive = awayLive;
            this.awayUid = awayUid;
        }

        /** The uid with the higher score, 0 on a draw. */
        public int winner() {
            return homeScore == awayScore ? 0 : homeScore > awayScore ? homeUid : awayUid;
        }
    }

    /** A multi-live seat: its guest, its gold and who gave it. */
    static final class Seat {
        final int uid;
        long gold;
        final Map<Integer, Long> givers = new LinkedHashMap<>();

        Seat(int uid) {
            this.uid = uid;
        }
    }

    private final Backend backend;
    private final Map<Integer, String> nicks = new ConcurrentHashMap<>();
    /** host uid -> the room the host is live in. */
    private final Map<Integer, String> hostRooms = new ConcurrentHashMap<>();
    private final Map<String, List<Applicant>> applies = new ConcurrentHashMap<>();
    /** live id -> slot -> linked uid. */
    private final Map<String, Map<Integer, Integer>> links = new ConcurrentHashMap<>();
    /** invitee uid -> inviter uid. */
    private final Map<Integer, Integer> invites = new ConcurrentHashMap<>();
    private final Map<String, Pk> pks = new ConcurrentHashMap<>();
    private final AtomicLong nextPkId = new AtomicLong(1);
    /** host uid -> PK energy left (MAX_PK_ENERGY until used). */
    private final Map<Integer, Integer> pkEnergy = new ConcurrentHashMap<>();
    /** The MVP's face animations: {resource_id, resource_name, resource_pic, status}. */
    private final List<Map<String, Object>> faceAnims = new CopyOnWriteArrayList<>();
    /** area id -> the host waiting for a match there. */
    private final Map<Integer, Integer> matching = new ConcurrentHashMap<>();
    /** live id -> slot -> seat. */
    private final Map<String, Map<Integer, Seat>> seats = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> incomeDivide = new ConcurrentHashMap<>();
    /** area id -> its name; area 0 is the friends' area (invites), the others match. */
    private final Map<Integer, String> areas = new ConcurrentHashMap<>();
    /** live id -> slot -> {invited guest uid, inviting host uid}: seats held for an invite. */
    private final Map<String, Map<Integer, int[]>> seatInvites = new ConcurrentHashMap<>();
    /** live id -> the version of its seats (each invite, answer or leave moves it on). */
    private final Map<String, AtomicLong> seatVersions = new ConcurrentHashMap<>();

    private RoomLinks(Backend backend) {
        this.backend = backend;
        areas.put(0, "Friends");
        for (int id = 1; id <= 3; id++) {
            areas.put(id, "Area " + id);
        }
    }

    /** Adds the link, PK and multi-live calls to the back end and returns their state. */
    public static RoomLinks install(Backend backend) {
        RoomLinks links = new RoomLinks(backend);
        backend.route("LIVE_LINK_LIST", "/api/live/link/list", links::applyList);
        backend.route("LIVE_PLAY_PK_API_INDEX", "/api/pk/index", links::index);
        backend.route("LIVE_PLAY_PK_API_FRIEND", "/api/pk/friends", links::friends);
        backend.route("LIVE_PLAY_PK_EVENT_INVITE", "/api/pk/invite", links::invite);
        backend.route("LIVE_PLAY_PK_EVENT_ACCEPT_INVITE", "/api/pk/accept", links::accept);
        backend.route("LIVE_PLAY_PK_EVENT_REFUSE_INVITE", "/api/pk/refuse", links::refuse);
        backend.route("LIVE_PLAY_PK_EVENT_BREAK", "/api/pk/break", links::breakPk);
        backend.route("LIVE_PLAY_PK_API_PKING_INFO", "/api/pk/info", links::pkInfo);
        backend.route("PK_ENERGY", "/api/pk/energy", links::energy);
        backend.route("PK_ROUND_RANK_LIST", "/api/pk/round_rank", call -> {
            Map<String, Object> answer = Backend.ok();
            int uid = AudioRooms.intArg(call, "liver_uid");
            answer.put("rank_list", links.roundRank(links.pks.get(String.valueOf(links.hostRooms.get(uid))), uid,
                    AudioRooms.intArg(call, "start"), AudioRooms.intArg(call, "count")));
            return answer;
        });
        backend.route("PK_MVP_RESOUREC_GET", "/api/pk/mvp_resource", call -> {
            Map<String, Object> answer = Backend.ok();
            answer.put("data", links.faceAnims);
            return answer;
        });
        backend.route("PK_MVP_RESOUREC_SET", "/api/pk/mvp_resource_set", call -> {
            links.chooseFace(String.valueOf(AudioRooms.arg(call, "liveid")), AudioRooms.arg(call, "resource_id"));
            return Backend.ok();
        });
        backend.route("LIVE_PLAY_PK_EVENT_MATCH", "/api/pk/match", links::match);
        backend.route("LIVE_PLAY_PK_EVENT_CANCEL_MATCH", "/api/pk/cancel_match", links::cancelMatch);
        backend.route("ROOM_PLAY_RTC_IN", "/api/multi/rtc_in", links::seatGold);
        backend.route("ROOM_PLAY_RTC_RANK", "/api/multi/rtc_rank", links::loveRank);
        backend.route("FRIEND_DIVIDE", "/api/multi/divide", links::divide);
        backend.route("FRIEND_RANK_LIST", "/api/multi/love_rank", links::seatLoveRank);
        // An audience's ask or cancel on the long connection ("c.la", tp "ask"/"cancel", the room's liveid).
        backend.conn().onMessage("c.la", (uid, message) -> {
            if (!message.has("liveid") || !message.has("tp")) {
                return;
            }
            String liveId = message.get("liveid").getAsString();
            String tp = message.get("tp").getAsString();
            if ("ask".equals(tp)) {
                links.applyLink(liveId, uid, links.nicks.getOrDefault(uid, String.valueOf(uid)), 0);
            } else if ("cancel".equals(tp)) {
                links.cancelLink(liveId, uid);
            }
        });
        // The host accepts an ask from his apply list ("c.gm" to the asking user, the room's liveid):
        // the user asked, so the ask stands as his agreement and he is linked. The host's grab is
        // answered ("c.gm", err 0) with the slot the user took; the room's viewers ignore it.
        backend.conn().onMessage("c.gm", (uid, message) -> {
            if (message.has("liveid") && message.has("to")) {
                String liveId = message.get("liveid").getAsString();
                int slot = links.acceptLink(liveId, message.get("to").getAsInt());
                if (slot >= 0) {
                    JsonObject grab = linkEvent("c.gm");
                    grab.addProperty("slt", slot);
                    backend.conn().sendToRoom(liveId, grab);
                }
            }
        });
        // The asked user answers the host ("c.bm", ans "agree" or "reject", the room's liveid); a
        // linked user's "cancel" for his own slot ("slt") hangs his link up.
        backend.conn().onMessage("c.bm", (uid, message) -> {
            if (!message.has("liveid") || !message.has("ans")) {
                return;
            }
            String liveId = message.get("liveid").getAsString();
            String ans = message.get("ans").getAsString();
            if ("agree".equalsIgnoreCase(ans)) {
                links.acceptLink(liveId, uid);
            } else if ("reject".equalsIgnoreCase(ans)) {
                links.refuseLink(liveId, uid);
            } else if ("cancel".equalsIgnoreCase(ans) && message.has("slt") && links.linked(liveId, message.get("slt").getAsInt()) == uid) {
                links.hangUp(liveId, uid);
            }
        });
        // Either side cuts a link that is on ("c.cm", the linked user as "to").
        backend.conn().onMessage("c.cm", (uid, message) -> {
            if (message.has("liveid") && message.has("to")) {
                links.hangUp(message.get("liveid").getAsString(), message.get("to").getAsInt());
            }
        });
        // Multi-live, each answered as the app reads it ("err" and the result in the answer): a guest
        // asks for a seat or takes his ask back ("c.fla", tp "ask"/"cancel").
        backend.conn().onRequest("c.fla", (uid, message) -> {
            if (!message.has("liveid") || !message.has("tp")) {
                return null;
            }
            String liveId = message.get("liveid").getAsString();
            boolean done = "ask".equals(message.get("tp").getAsString())
                    ? links.askSeat(liveId, uid, links.nicks.getOrDefault(uid, String.valueOf(uid))) > 0
                    : links.cancelSeatAsk(liveId, uid);
            return seatAnswer("c.fla", liveId, done);
        });
        // The host invites askers to seats ("c.mgm", their uids under "to").
        backend.conn().onRequest("c.mgm", (uid, message) -> {
            if (!message.has("liveid") || !message.has("to") || !message.get("to").isJsonArray()) {
                return null;
            }
            List<Integer> guests = new ArrayList<>();
            for (JsonElement to : message.getAsJsonArray("to")) {
                guests.add(to.getAsInt());
            }
            return links.inviteToSeats(message.get("liveid").getAsString(), uid, guests);
        });
        // The invited guest agrees or refuses ("c.fbm", ans); the host takes an invite back (ans "cancel", "to").
        backend.conn().onRequest("c.fbm", (uid, message) -> {
            if (!message.has("liveid") || !message.has("ans")) {
                return null;
            }
            String liveId = message.get("liveid").getAsString();
            String ans = message.get("ans").getAsString();
            if ("cancel".equals(ans) && message.has("to")) {
                JsonObject answer = seatAnswer("c.fbm", liveId, links.dropSeatInvite(liveId, message.get("to").getAsInt()));
                answer.addProperty("ans", ans);
                answer.addProperty("lk_id", "");
                return answer;
            }
            return links.answerSeat(liveId, uid, "agree".equals(ans));
        });
        // A guest leaves his seat ("c.fem"); the host cuts a guest ("c.fcm", the guest as "to").
        backend.conn().onRequest("c.fem", (uid, message) ->
                message.has("liveid") ? links.leaveSeat(message.get("liveid").getAsString(), uid, "c.fem") : null);
        backend.conn().onRequest("c.fcm", (uid, message) -> message.has("liveid") && message.has("to")
                ? links.leaveSeat(message.get("liveid").getAsString(), message.get("to").getAsInt(), "c.fcm") : null);
        return links;
    }

    // ---------------------------------------------------------------- state the tests set

    /** A host goes live in a room: a friend others can invite to PK. */
    public void hostLive(int uid, String nick, String liveId) {
        nicks.put(uid, nick);
        hostRooms.put(uid, liveId);
    }

    /** The share (percent) of seat gifts a multi-live host gives the guests. */
    public void setIncomeDivide(int creatorUid, int divide) {
        incomeDivide.put(creatorUid, divide);
    }

    // ---------------------------------------------------------------- mic links

    /** An audience asks to link; a repeat ask keeps the first. Returns the pending count. */
    public int applyLink(String liveId, int uid, String nick, int linkType) {
        nicks.put(uid, nick);
        List<Applicant> list = applies.computeIfAbsent(liveId, k -> new CopyOnWriteArrayList<>());
        if (find(list, uid) == null && slotOf(liveId, uid) < 0) {
            list.add(new Applicant(uid, nick, linkType));
        }
        JsonObject message = linkEvent("c.la");
        message.addProperty("n", list.size());
        backend.conn().sendToRoom(liveId, message);
        return list.size();
    }

    /** A user the link calls name (an audience in a room). */
    public void addUser(int uid, String nick) {
        nicks.put(uid, nick);
    }

    /** An audience takes back its ask; false when it had none. Pushes the new pending count. */
    public boolean cancelLink(String liveId, int uid) {
        List<Applicant> list = applies.getOrDefault(liveId, new ArrayList<>());
        Applicant applicant = find(list, uid);
        if (applicant == null) {
            return false;
        }
        list.remove(applicant);
        JsonObject message = linkEvent("c.la");
        message.addProperty("n", list.size());
        backend.conn().sendToRoom(liveId, message);
        return true;
    }

    /** The host accepts: the user takes the lowest free slot; -1 when none is free or no ask. */
    public int acceptLink(String liveId, int uid) {
        List<Applicant> list = applies.getOrDefault(liveId, new ArrayList<>());
        Applicant applicant = find(list, uid);
        Map<Integer, Integer> slots = links.computeIfAbsent(liveId, k -> new ConcurrentHashMap<>());
        if (applicant == null) {
            return -1;
        }
        int slot = -1;
        for (int i = 0; i < MAX_LINK_SLOTS; i++) {
            if (!slots.containsKey(i)) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            return -1;
        }
        list.remove(applicant);
        slots.put(slot, uid);
        JsonObject message = pkMessage("ls");
        message.addProperty("slt", slot);
        message.addProperty("adr", backend.origin() + "/files/link_" + liveId + "_" + slot);
        message.add("u", roomUser(uid));
        message.addProperty("link_type", applicant.linkType);
        backend.conn().sendToRoom(liveId, wrap(message));
        return slot;
    }

    /** The host refuses a pending ask; false when there was none. */
    public boolean refuseLink(String liveId, int uid) {
        List<Applicant> list = applies.getOrDefault(liveId, new ArrayList<>());
        Applicant applicant = find(list, uid);
        if (applicant == null) {
            return false;
        }
        list.remove(applicant);
        JsonObject message = linkEvent("lr");
        message.addProperty("uid", uid);
        backend.conn().sendToRoom(liveId, message);
        return true;
    }

    /** Either side hangs up: the slot is freed; false when the user was not linked. */
    public boolean hangUp(String liveId, int uid) {
        int slot = slotOf(liveId, uid);
        if (slot < 0) {
            return false;
        }
        links.get(liveId).remove(slot);
        JsonObject message = pkMessage("le");
        message.addProperty("uid", uid);
        message.addProperty("slt", slot);
        backend.conn().sendToRoom(liveId, wrap(message));
        return true;
    }

    public List<Applicant> pending(String liveId) {
        return new ArrayList<>(applies.getOrDefault(liveId, new ArrayList<>()));
    }

    /** The uid linked in a slot, or 0. */
    public int linked(String liveId, int slot) {
        Integer uid = links.getOrDefault(liveId, new ConcurrentHashMap<>()).get(slot);
        return uid == null ? 0 : uid;
    }

    private int slotOf(String liveId, int uid) {
        for (Map.Entry<Integer, Integer> entry : links.getOrDefault(liveId, new ConcurrentHashMap<>()).entrySet()) {
            if (entry.getValue() == uid) {
                return entry.getKey();
            }
        }
        return -1;
    }

    private static Applicant find(List<Applicant> list, int uid) {
        for (Applicant applicant : list) {
            if (applicant.uid == uid) {
                return applicant;
            }
        }
        return null;
    }

    private static JsonObject linkEvent(String event) {
        JsonObject message = new JsonObject();
        message.addProperty("tp", event);
        JsonObject base = new JsonObject();
        base.addProperty("ev", event);
        base.addProperty("err", 0);
        message.add("b", base);
        return message;
    }

    private Object applyList(Backend.Call call) {
        String liveId = AudioRooms.arg(call, "id");
        if (liveId == null) {
            liveId = AudioRooms.arg(call, "liveid");
        }
        List<Map<String, Object>> users = new ArrayList<>();
        // the mic-link room reads each applicant as {link_type, status, user_info:{user}} under "users"
        List<Map<String, Object>> applicants = new ArrayList<>();
        for (Applicant applicant : pending(liveId)) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", applicant.uid);
            user.put("nick", applicant.nick);
            user.put("portrait", backend.origin() + "/files/portrait_" + applicant.uid);
            user.put("link_type", applicant.linkType);
            users.add(user);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("link_type", applicant.linkType);
            entry.put("status", 0);
            entry.put("user_info", user);
            applicants.add(entry);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("list", users);
        answer.put("total", users.size());
        answer.put("users", applicants);
        return answer;
    }

    // ---------------------------------------------------------------- PK

    private Object friends(Backend.Call call) {
        int asker = AudioRooms.intArg(call, "uid");
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Map.Entry<Integer, String> host : hostRooms.entrySet()) {
            if (host.getKey() == asker) {
                continue;
            }
            Map<String, Object> friend = new LinkedHashMap<>();
            friend.put("id", host.getKey());
            friend.put("nick", nicks.get(host.getKey()));
            friend.put("portrait", backend.origin() + "/files/portrait_" + host.getKey());
            friend.put("status", pks.containsKey(host.getValue()) ? "pking" : "live");
            friends.add(friend);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("friends", friends);
        return answer;
    }

    /** The PK's areas: the friends' area, then the match areas with the hosts waiting in each. */
    private Object index(Backend.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, String> area : areas.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", area.getKey());
            item.put("name", area.getValue());
            item.put("type", area.getKey() == 0 ? "friend" : "area");
            item.put("num", matching.containsKey(area.getKey()) ? 1 : 0);
            list.add(item);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("area", list);
        answer.put("notice", new ArrayList<>());
        return answer;
    }

    private Object invite(Backend.Call call) throws Backend.Failure {
        int inviter = AudioRooms.intArg(call, "uid");
        liveIn(inviter, AudioRooms.arg(call, "liveid"));
        invitePk(inviter, AudioRooms.intArg(call, "invitee_id"));
        Map<String, Object> answer = Backend.ok();
        answer.put("tip", "Invited " + nicks.get(AudioRooms.intArg(call, "invitee_id")));
        return answer;
    }

    /** The room a host asks from (a PK call's liveid) is the room he is live in. */
    private void liveIn(int uid, String liveId) {
        if (liveId != null && !liveId.isEmpty()) {
            hostRooms.put(uid, liveId);
            nicks.computeIfAbsent(uid, backend.part(Rooms.class)::nick);
        }
    }

    /** A host invites another live host to a PK: the invitee's room gets the invite card. */
    public void invitePk(int inviter, int invitee) throws Backend.Failure {
        String inviteeRoom = hostRooms.get(invitee);
        if (inviteeRoom == null) {
            throw new Backend.Failure(1001, "The host is not live");
        }
        if (pks.containsKey(inviteeRoom)) {
            throw new Backend.Failure(1002, "The host is in a PK");
        }
        invites.put(invitee, inviter);
        JsonObject invited = pkMessage("opi");
        invited.add("u", user(inviter));
        backend.conn().sendToRoom(inviteeRoom, wrap(invited));
    }

    private Object accept(Backend.Call call) throws Backend.Failure {
        int invitee = AudioRooms.intArg(call, "uid");
        liveIn(invitee, AudioRooms.arg(call, "liveid"));
        acceptInvite(invitee, AudioRooms.intArg(call, "inviter_id"));
        return Backend.ok();
    }

    /** The invited host accepts: the PK starts with the inviter at home. */
    public Pk acceptInvite(int invitee, int inviter) throws Backend.Failure {
        Integer asked = invites.get(invitee);
        if (asked == null || asked != inviter || !hostRooms.containsKey(inviter) || !hostRooms.containsKey(invitee)) {
            throw new Backend.Failure(1003, "The invite has expired");
        }
        invites.remove(invitee);
        return startPk(inviter, invitee);
    }

    private Object refuse(Backend.Call call) {
        int invitee = AudioRooms.intArg(call, "uid");
        int inviter = AudioRooms.intArg(call, "inviter_id");
        Integer asked = invites.remove(invitee);
        String inviterRoom = hostRooms.get(inviter);
        if (asked != null && asked == inviter && inviterRoom != null) {
            JsonObject refused = pkMessage("piua");
            refused.addProperty("c", nicks.get(invitee) + " refused the PK");
            backend.conn().sendToRoom(inviterRoom, wrap(refused));
        }
        return Backend.ok();
    }

    private Object breakPk(Backend.Call call) throws Backend.Failure {
        Pk pk = pks.get(String.valueOf(AudioRooms.arg(call, "liveid")));
        if (pk == null || !String.valueOf(pk.id).equals(AudioRooms.arg(call, "pkid"))) {
            throw new Backend.Failure(1004, "No such PK");
        }
        endPunishment(pk.homeLive);
        return Backend.ok();
    }

    /** A host's PK energy (what a match costs one of). */
    public void setPkEnergy(int uid, int energy) {
        pkEnergy.put(uid, energy);
    }

    public int pkEnergy(int uid) {
        return pkEnergy.getOrDefault(uid, MAX_PK_ENERGY);
    }

    /**
     * A live host matches in an area: costs one energy; pairs with the host waiting there (who is
     * at home) or waits. Returns the PK started, or null while waiting.
     */
    public Pk matchPk(int uid, String liveId, int areaId) throws Backend.Failure {
        liveIn(uid, liveId);
        if (!hostRooms.containsKey(uid)) {
            throw new Backend.Failure(1001, "The host is not live");
        }
        synchronized (matching) {
            if (pkEnergy(uid) <= 0) {
                throw new Backend.Failure(1005, "No PK energy left");
            }
            pkEnergy.put(uid, pkEnergy(uid) - 1);
            Integer waiting = matching.get(areaId);
            if (waiting == null || waiting == uid) {
                matching.put(areaId, uid);
                return null;
            }
            matching.remove(areaId);
            return startPk(waiting, uid);
        }
    }

    /** The host waiting for a match in an area, 0 if none. */
    public int waiting(int areaId) {
        return matching.getOrDefault(areaId, 0);
    }

    private Object energy(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("energy", pkEnergy(AudioRooms.intArg(call, "uid")));
        return answer;
    }

    private Object match(Backend.Call call) throws Backend.Failure {
        matchPk(AudioRooms.intArg(call, "uid"), AudioRooms.arg(call, "liveid"), AudioRooms.intArg(call, "areaid"));
        return Backend.ok();
    }

    private Object cancelMatch(Backend.Call call) {
        int uid = AudioRooms.intArg(call, "uid");
        matching.values().removeIf(waiting -> waiting == uid);
        return Backend.ok();
    }

    private Object pkInfo(Backend.Call call) {
        String liveId = AudioRooms.arg(call, "liveid");
        Pk pk = liveId == null ? null : pks.get(liveId);
        Map<String, Object> answer = Backend.ok();
        answer.put("status", pk == null ? "other" : pk.ended ? "penalty" : "pk");
        if (pk != null) {
            boolean home = pk.homeLive.equals(liveId);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("home", side(home ? pk.homeUid : pk.awayUid, home ? pk.homeScore : pk.awayScore));
            info.put("away", side(home ? pk.awayUid : pk.homeUid, home ? pk.awayScore : pk.homeScore));
            info.put("resource", pkResource());
            answer.put("pkid", pk.id);
            answer.put("countdown", pk.ended ? PUNISH_SECONDS : PK_SECONDS);
            answer.put("result", pk.ended ? java.util.Collections.singletonMap("winner", pk.winner()) : null);
            answer.put("mul_addr", backend.origin() + "/files/pk_" + pk.id);
            answer.put("info", info);
        }
        return answer;
    }

    /** Starts a PK between two live hosts and tells both rooms. */
    public Pk startPk(int homeUid, int awayUid) {
        Pk pk = new Pk(nextPkId.getAndIncrement(), hostRooms.get(homeUid), homeUid, hostRooms.get(awayUid), awayUid);
        pks.put(pk.homeLive, pk);
        pks.put(pk.awayLive, pk);
        sendStart(pk, true);
        sendStart(pk, false);
        return pk;
    }

    private void sendStart(Pk pk, boolean home) {
        JsonObject start = pkMessage("pkst");
        start.addProperty("pkid", pk.id);
        start.addProperty("countdown", PK_SECONDS);
        start.addProperty("mul_addr", backend.origin() + "/files/pk_" + pk.id);
        start.add("home", toJson(side(home ? pk.homeUid : pk.awayUid, 0)));
        start.add("away", toJson(side(home ? pk.awayUid : pk.homeUid, 0)));
        start.add("resource", toJson(pkResource()));
        backend.conn().sendToRoom(home ? pk.homeLive : pk.awayLive, wrap(start));
    }

    /**
     * A gift to a host in a PK: adds to that side and to the giver's part, pushes both scores and
     * the side's round rank to its room; false outside a PK.
     */
    public boolean giftInPk(String liveId, int giver, long gold) {
        Pk pk = pks.get(liveId);
        if (pk == null || pk.ended) {
            return false;
        }
        if (pk.homeLive.equals(liveId)) {
            pk.homeScore += gold;
        } else {
            pk.awayScore += gold;
        }
        int host = pk.homeLive.equals(liveId) ? pk.homeUid : pk.awayUid;
        JsonObject income = pkMessage("pki");
        JsonArray rewards = new JsonArray();
        rewards.add(reward(pk.homeUid, pk.homeScore));
        rewards.add(reward(pk.awayUid, pk.awayScore));
        income.addProperty("income", rewards.toString());
        if (pk.firstGiver == 0) {
            pk.firstGiver = giver;
            pk.firstHost = host;
            JsonObject firstBlood = new JsonObject();
            firstBlood.addProperty("id", giver);
            firstBlood.addProperty("liver_id", host);
            firstBlood.addProperty("portrait", backend.origin() + "/files/portrait_" + giver);
            firstBlood.addProperty("stranger", stranger(giver));
            income.add("first_blood", firstBlood);
        }
        backend.conn().sendToRoom(pk.homeLive, wrap(income));
        backend.conn().sendToRoom(pk.awayLive, wrap(income.deepCopy()));
        pk.givers.computeIfAbsent(host, uid -> new ConcurrentHashMap<>()).merge(giver, gold, Long::sum);
        JsonObject rank = pkMessage("pk_round_rank");
        rank.addProperty("rank_list", toJson(roundRank(pk, host, 0, 3)).toString());
        backend.conn().sendToRoom(liveId, wrap(rank));
        return true;
    }

    /** The givers to a host in his PK, most gold first: {id, nick, point, portrait, stranger}. */
    private List<Map<String, Object>> roundRank(Pk pk, int host, int start, int count) {
        List<Map.Entry<Integer, Long>> ranked = new ArrayList<>(pk == null ? new ArrayList<>()
                : pk.givers.getOrDefault(host, new ConcurrentHashMap<>()).entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> given : ranked.subList(Math.min(start, ranked.size()), Math.min(start + count, ranked.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", given.getKey());
            item.put("nick", nicks.getOrDefault(given.getKey(), backend.part(Rooms.class).nick(given.getKey())));
            item.put("point", given.getValue());
            item.put("portrait", backend.origin() + "/files/portrait_" + given.getKey());
            item.put("stranger", stranger(given.getKey()));
            list.add(item);
        }
        return list;
    }

    /** 1 for a giver who hides himself in contributor lists (his PK head is a secret one), else 0. */
    private int stranger(int giver) {
        Gifts gifts = backend.part(Gifts.class);
        return gifts != null && gifts.hides(giver) ? 1 : 0;
    }

    /**
     * The PK's animations as its start gives them (first blood on either side, the last seconds'
     * countdown, the MVP), each an SVGA movie that the back end serves, sized as the room shows it;
     * their videos stay empty.
     */
    private Map<String, Object> pkResource() {
        Map<String, Object> firstBlood = new LinkedHashMap<>();
        firstBlood.put("home", pkAnimation("first_blood_home", 360, 175, 0xFF3D7BFF));
        firstBlood.put("away", pkAnimation("first_blood_away", 360, 175, 0xFFFF4D6A));
        Map<String, Object> countDown = new LinkedHashMap<>();
        countDown.put("resource", pkAnimation("count_down", 360, 120, 0xFFFFFFFF));
        Map<String, Object> mvp = new LinkedHashMap<>();
        mvp.put("resource", pkAnimation("mvp", 360, 720, 0xFFFFD300));
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("first_blood", firstBlood);
        resource.put("count_down", countDown);
        resource.put("mvp", mvp);
        return resource;
    }

    /**
     * A placeholder animation (pk_name.svga): an SVGA 1.x zip whose movie.spec has one sprite, a
     * solid rectangle of the colour over the whole view box, for one second at 20 frames a second.
     */
    private String pkAnimation(String name, int width, int height, int argb) {
        List<Double> fill = new ArrayList<>();
        for (int shift : new int[]{16, 8, 0, 24}) {
            fill.add((argb >>> shift & 0xFF) / 255.0);
        }
        Map<String, Object> rect = Map.of("x", 0, "y", 0, "width", width, "height", height, "cornerRadius", 0);
        Map<String, Object> frame = Map.of("alpha", 1, "shapes", List.of(Map.of("type", "rect", "args", rect, "styles", Map.of("fill", fill))));
        Map<String, Object> spec = Map.of("ver", "1.1.0", "images", Map.of(),
                "movie", Map.of("viewBox", Map.of("width", width, "height", height), "fps", 20, "frames", 20),
                "sprites", List.of(Map.of("imageKey", name, "frames", java.util.Collections.nCopies(20, frame))));
        java.io.ByteArrayOutputStream movie = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(movie)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("movie.spec"));
            zip.write(Backend.GSON.toJson(spec).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return backend.putFile("pk_" + name + ".svga", movie.toByteArray());
    }

    /**
     * A face animation the MVP may choose; one not usable now has status 0. Its effect is served
     * as a bundle (face_id.zip) holding one file, name.txt.
     */
    public void addFaceAnim(int id, String name, boolean usable) {
        java.io.ByteArrayOutputStream bundle = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bundle)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name + ".txt"));
            zip.write(("face " + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        backend.putFile("face_" + id + ".zip", bundle.toByteArray());
        Map<String, Object> anim = new LinkedHashMap<>();
        anim.put("resource_id", id);
        anim.put("resource_name", name);
        anim.put("resource_pic", backend.origin() + "/files/face_" + id);
        anim.put("status", usable ? 1 : 0);
        faceAnims.add(anim);
    }

    /** The MVP's choice in a PK's room: both rooms of the PK get its face animation's bundle. */
    public void chooseFace(String liveId, String id) throws Backend.Failure {
        Pk pk = pks.get(liveId);
        if (pk == null) {
            throw new Backend.Failure(1004, "No such PK");
        }
        pk.face = id;
        for (String room : new String[]{pk.homeLive, pk.awayLive}) {
            JsonObject resource = pkMessage("pk_mvp_resource");
            resource.addProperty("resouce_id", id);
            resource.addProperty("resource_url", backend.origin() + "/files/face_" + id + ".zip");
            backend.conn().sendToRoom(room, wrap(resource));
        }
    }

    /** The PK's time is up: both rooms get the result and the punishment's countdown. Returns it, or null. */
    public Pk endPk(String liveId) {
        return endPk(liveId, PUNISH_SECONDS);
    }

    /** The punishment's time is up (or a host breaks the PK): both rooms get the end (the result first, if not yet). */
    public Pk endPunishment(String liveId) {
        return endPk(liveId, 0);
    }

    private Pk endPk(String liveId, long punishment) {
        Pk pk = pks.get(liveId);
        if (pk == null) {
            return null;
        }
        boolean resulted = pk.ended;
        pk.ended = true;
        if (punishment == 0) {
            pks.remove(pk.homeLive);
            pks.remove(pk.awayLive);
        }
        JsonObject result = new JsonObject();
        result.addProperty("winner", pk.winner());
        for (boolean home : new boolean[]{true, false}) {
            String room = home ? pk.homeLive : pk.awayLive;
            if (!resulted) {
                JsonObject resultMessage = pkMessage("pkr");
                resultMessage.addProperty("result", result.toString());
                resultMessage.addProperty("countdown", punishment);
                backend.conn().sendToRoom(room, wrap(resultMessage));
            }
            if (punishment == 0) {
                JsonObject end = pkMessage("pked");
                end.addProperty("pkid", pk.id);
                end.add("away", toJson(side(home ? pk.awayUid : pk.homeUid, home ? pk.awayScore : pk.homeScore)));
                backend.conn().sendToRoom(room, wrap(end));
            }
        }
        return pk;
    }

    public Pk pk(String liveId) {
        return pks.get(liveId);
    }

    private Map<String, Object> side(int uid, long score) {
        Map<String, Object> side = new LinkedHashMap<>();
        side.put("uid", uid);
        side.put("id", uid);
        side.put("nick", nicks.get(uid));
        side.put("portrait", backend.origin() + "/files/portrait_" + uid);
        side.put("liveid", hostRooms.get(uid));
        side.put("income", score);
        return side;
    }

    private static JsonElement toJson(Object value) {
        return Backend.GSON.toJsonTree(value);
    }

    private static JsonObject reward(int uid, long num) {
        JsonObject reward = new JsonObject();
        reward.addProperty("uid", uid);
        reward.addProperty("num", num);
        return reward;
    }

    private static JsonObject pkMessage(String type) {
        JsonObject message = new JsonObject();
        message.addProperty("tp", type);
        return message;
    }

    /** The PK room message: {"tp":"s.pb","b":{..},"ms":[message]}. */
    private static JsonObject wrap(JsonObject message) {
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("tp", "s.pb");
        JsonObject base = new JsonObject();
        base.addProperty("ev", "s.pb");
        base.addProperty("err", 0);
        wrapped.add("b", base);
        JsonArray ms = new JsonArray();
        ms.add(message);
        wrapped.add("ms", ms);
        return wrapped;
    }

    /** A user as the room's messages give one (the app's room message parser reads id, nic, ptr). */
    private JsonObject roomUser(int uid) {
        JsonObject u = new JsonObject();
        u.addProperty("id", uid);
        u.addProperty("nic", nicks.get(uid));
        u.addProperty("ptr", backend.origin() + "/files/portrait_" + uid);
        return u;
    }

    private JsonObject user(int uid) {
        JsonObject user = new JsonObject();
        user.addProperty("id", uid);
        user.addProperty("nick", nicks.get(uid));
        user.addProperty("portrait", backend.origin() + "/files/portrait_" + uid);
        return user;
    }

    // ---------------------------------------------------------------- multi-live seats

    /** A guest takes a seat of a multi-live room. */
    public void takeSeat(String liveId, int slot, int uid, String nick) {
        nicks.put(uid, nick);
        seats.computeIfAbsent(liveId, k -> new ConcurrentHashMap<>()).put(slot, new Seat(uid));
    }

    /** A guest asks for a seat: he waits among the room's askers; the room gets their count. */
    public synchronized int askSeat(String liveId, int uid, String nick) {
        nicks.put(uid, nick);
        List<Applicant> list = applies.computeIfAbsent(liveId, k -> new CopyOnWriteArrayList<>());
        if (find(list, uid) == null && seatOf(liveId, uid) == null) {
            list.add(new Applicant(uid, nick, 0));
        }
        return sendAskCount(liveId);
    }

    /** A guest takes his ask back; false when he had none. */
    public synchronized boolean cancelSeatAsk(String liveId, int uid) {
        List<Applicant> list = applies.getOrDefault(liveId, new ArrayList<>());
        Applicant applicant = find(list, uid);
        if (applicant != null) {
            list.remove(applicant);
            sendAskCount(liveId);
        }
        return applicant != null;
    }

    private int sendAskCount(String liveId) {
        int n = pending(liveId).size();
        JsonObject count = pkMessage("fln");
        count.addProperty("n", n);
        backend.conn().sendToRoom(liveId, wrap(count));
        return n;
    }

    /**
     * The host invites askers: each gets the lowest seat neither taken nor held for another invite
     * ("fil" to him). Returns the host's answer: the seats held ("c.mgm", err 1 when none was).
     */
    public synchronized JsonObject inviteToSeats(String liveId, int hostUid, List<Integer> guests) {
        Map<Integer, int[]> invites = seatInvites.computeIfAbsent(liveId, k -> new ConcurrentHashMap<>());
        Map<Integer, Seat> taken = seats.computeIfAbsent(liveId, k -> new ConcurrentHashMap<>());
        List<Integer> held = new ArrayList<>();
        List<Integer> invited = new ArrayList<>();
        for (int guest : guests) {
            if (find(pending(liveId), guest) == null || heldSlot(liveId, guest) >= 0) {
                continue;
            }
            int slot = -1;
            for (int i = 0; i < MAX_SEATS && slot < 0; i++) {
                slot = taken.containsKey(i) || invites.containsKey(i) ? -1 : i;
            }
            if (slot < 0) {
                break;
            }
            invites.put(slot, new int[]{guest, hostUid});
            held.add(slot);
            invited.add(guest);
        }
        JsonObject answer = seatAnswer("c.mgm", liveId, !held.isEmpty());
        if (held.isEmpty()) {
            return answer;
        }
        long version = seatVersions.computeIfAbsent(liveId, k -> new AtomicLong()).incrementAndGet();
        JsonArray slts = new JsonArray();
        for (int i = 0; i < held.size(); i++) {
            JsonObject slt = new JsonObject();
            slt.addProperty("slt", held.get(i));
            slt.addProperty("userid", invited.get(i));
            slts.add(slt);
            JsonObject invite = pkMessage("fil");
            invite.addProperty("to", invited.get(i));
            invite.addProperty("slt", held.get(i));
            invite.addProperty("adr", seatAddress(liveId, held.get(i)));
            invite.add("pladr", hostStream(liveId));
            invite.addProperty("version", version);
            JsonObject toGuest = wrap(invite);
            toGuest.addProperty("liveid", liveId);
            backend.conn().pushToUser(invited.get(i), toGuest, "fil_" + liveId + "_" + version, false);
        }
        answer.add("slts", slts);
        answer.addProperty("version", version);
        return answer;
    }

    /**
     * The invited guest answers. Agreeing, he takes the held seat: the inviting host gets "fss", the
     * room "fls" (the guest, who shows himself, as blk). Refusing frees the seat: the room gets
     * "flr". Returns the guest's answer ("c.fbm", err 1 without an invite).
     */
    public synchronized JsonObject answerSeat(String liveId, int guest, boolean agree) {
        int slot = heldSlot(liveId, guest);
        JsonObject answer = seatAnswer("c.fbm", liveId, slot >= 0);
        answer.addProperty("ans", agree ? "agree" : "reject");
        answer.addProperty("lk_id", agree && slot >= 0 ? "link-" + guest : "");
        if (slot < 0) {
            return answer;
        }
        int host = seatInvites.get(liveId).remove(slot)[1];
        long version = seatVersions.computeIfAbsent(liveId, k -> new AtomicLong()).incrementAndGet();
        answer.addProperty("version", version);
        if (!agree) {
            sendSeatRefused(liveId, slot, version);
            return answer;
        }
        List<Applicant> asks = applies.getOrDefault(liveId, new ArrayList<>());
        Applicant ask = find(asks, guest);
        if (ask != null) {
            asks.remove(ask);
        }
        takeSeat(liveId, slot, guest, nicks.getOrDefault(guest, String.valueOf(guest)));
        answer.add("pladr", hostStream(liveId));
        JsonObject toHost = wrap(seatChange("fss", liveId, slot, guest));
        toHost.addProperty("version", version);
        toHost.addProperty("liveid", liveId);
        backend.conn().pushToUser(host, toHost, "fss_" + liveId + "_" + version, false);
        JsonObject started = seatChange("fls", liveId, slot, guest);
        started.addProperty("version", version);
        JsonArray blk = new JsonArray();
        blk.add(guest);
        started.add("blk", blk);
        backend.conn().sendToRoom(liveId, wrap(started));
        sendAskCount(liveId);
        return answer;
    }

    /** The host takes an invite back: the held seat is free again ("flr"); false without one. */
    public synchronized boolean dropSeatInvite(String liveId, int guest) {
        int slot = heldSlot(liveId, guest);
        if (slot < 0) {
            return false;
        }
        seatInvites.get(liveId).remove(slot);
        sendSeatRefused(liveId, slot, seatVersions.computeIfAbsent(liveId, k -> new AtomicLong()).incrementAndGet());
        return true;
    }

    /**
     * A guest leaves his seat ("c.fem"), or the host cuts him ("c.fcm"): the room gets "fle".
     * Returns the answer to that event (err 1 when the guest had no seat).
     */
    public synchronized JsonObject leaveSeat(String liveId, int guest, String event) {
        int slot = -1;
        for (Map.Entry<Integer, Seat> seat : seats.getOrDefault(liveId, new ConcurrentHashMap<>()).entrySet()) {
            slot = seat.getValue().uid == guest ? seat.getKey() : slot;
        }
        JsonObject answer = seatAnswer(event, liveId, slot >= 0);
        if (slot >= 0) {
            seats.get(liveId).remove(slot);
            long version = seatVersions.computeIfAbsent(liveId, k -> new AtomicLong()).incrementAndGet();
            answer.addProperty("version", version);
            JsonObject ended = pkMessage("fle");
            ended.addProperty("slt", slot);
            JsonObject toRoom = wrap(ended);
            toRoom.addProperty("version", version);
            backend.conn().sendToRoom(liveId, toRoom);
        }
        return answer;
    }

    /** The uid seated in a slot of a multi-live room, or 0. */
    public int seated(String liveId, int slot) {
        Seat seat = seats.getOrDefault(liveId, new ConcurrentHashMap<>()).get(slot);
        return seat == null ? 0 : seat.uid;
    }

    /** An answer to a seat request of the room: err 0 when it was done, else 1. */
    private static JsonObject seatAnswer(String event, String liveId, boolean done) {
        JsonObject answer = new JsonObject();
        JsonObject base = new JsonObject();
        base.addProperty("ev", event);
        base.addProperty("err", done ? 0 : 1);
        answer.add("b", base);
        answer.addProperty("liveid", liveId);
        return answer;
    }

    private int heldSlot(String liveId, int guest) {
        for (Map.Entry<Integer, int[]> invite : seatInvites.getOrDefault(liveId, new ConcurrentHashMap<>()).entrySet()) {
            if (invite.getValue()[0] == guest) {
                return invite.getKey();
            }
        }
        return -1;
    }

    private void sendSeatRefused(String liveId, int slot, long version) {
        JsonObject refused = pkMessage("flr");
        refused.addProperty("slt", slot);
        refused.addProperty("version", version);
        backend.conn().sendToRoom(liveId, wrap(refused));
    }

    private String seatAddress(String liveId, int slot) {
        return backend.origin() + "/files/seat_" + liveId + "_" + slot;
    }

    /** Where the room's host streams: what a guest plays beside his own. */
    private JsonObject hostStream(String liveId) {
        JsonObject pladr = new JsonObject();
        pladr.addProperty("address", backend.origin() + "/files/stream_" + liveId);
        return pladr;
    }

    /** A seat taken ("fss"/"fls"): the slot, its stream, its link, its guest (as the room's users read) and the room's seats. */
    private JsonObject seatChange(String type, String liveId, int slot, int guest) {
        JsonObject change = pkMessage(type);
        change.addProperty("slt", slot);
        change.addProperty("adr", seatAddress(liveId, slot));
        change.addProperty("lk_id", "link-" + guest);
        change.add("u", roomUser(guest));
        JsonArray linkUsers = new JsonArray();
        for (Map.Entry<Integer, Seat> seat : new java.util.TreeMap<>(seats.getOrDefault(liveId, new ConcurrentHashMap<>())).entrySet()) {
            JsonObject linked = new JsonObject();
            linked.addProperty("slt", seat.getKey());
            linked.addProperty("userid", seat.getValue().uid);
            linkUsers.add(linked);
        }
        change.add("link_users", linkUsers);
        return change;
    }

    /** A multi-live room's seats as its live state (LIVE_STAT) gives them: mker, by slot. */
    public void putSeats(String liveId, Map<String, Object> answer) {
        List<JsonObject> mker = new ArrayList<>();
        for (Map.Entry<Integer, Seat> seat : new java.util.TreeMap<>(seats.getOrDefault(liveId, new ConcurrentHashMap<>())).entrySet()) {
            JsonObject link = new JsonObject();
            link.add("user", user(seat.getValue().uid));
            link.addProperty("slot", seat.getKey());
            link.addProperty("dis_slt", seat.getKey());
            link.addProperty("link_id", "link-" + seat.getValue().uid);
            mker.add(link);
        }
        answer.put("mker", mker);
        answer.put("mute", 0);
    }

    /** A gift sent to a chosen seat; false when the seat is empty. */
    public boolean giftToSeat(String liveId, int slot, int giverUid, String giverNick, long gold) {
        Seat seat = seats.getOrDefault(liveId, new ConcurrentHashMap<>()).get(slot);
        if (seat == null) {
            return false;
        }
        nicks.putIfAbsent(giverUid, giverNick);
        synchronized (seat) {
            seat.gold += gold;
            seat.givers.merge(giverUid, gold, Long::sum);
        }
        return true;
    }

    public long seatGold(String liveId, int slot) {
        Seat seat = seats.getOrDefault(liveId, new ConcurrentHashMap<>()).get(slot);
        return seat == null ? 0 : seat.gold;
    }

    private Seat seatOf(String liveId, int uid) {
        for (Seat seat : seats.getOrDefault(liveId, new ConcurrentHashMap<>()).values()) {
            if (seat.uid == uid) {
                return seat;
            }
        }
        return null;
    }

    /** The asked items: the body's list under name, each {liveid, link_uid, offset, count}. */
    private static List<JsonObject> items(Backend.Call call, String name) {
        List<JsonObject> items = new ArrayList<>();
        JsonElement list = call.json().get(name);
        if (list != null && list.isJsonArray()) {
            for (JsonElement item : list.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    items.add(item.getAsJsonObject());
                }
            }
        } else if (call.param("liveid") != null) {
            JsonObject item = new JsonObject();
            item.addProperty("liveid", call.param("liveid"));
            item.addProperty("link_uid", AudioRooms.intArg(call, "link_uid"));
            items.add(item);
        }
        return items;
    }

    private static int intOf(JsonObject item, String name, int otherwise) {
        JsonElement value = item.get(name);
        try {
            return value == null || value.isJsonNull() ? otherwise : value.getAsInt();
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String stringOf(JsonObject item, String name) {
        JsonElement value = item.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private Object seatGold(Backend.Call call) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (JsonObject item : items(call, "rtc_in")) {
            Seat seat = seatOf(String.valueOf(stringOf(item, "liveid")), intOf(item, "link_uid", 0));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("in_gold", seat == null ? 0 : seat.gold);
            details.add(detail);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("rtc_in", details);
        return answer;
    }

    private Object loveRank(Backend.Call call) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (JsonObject item : items(call, "ranks")) {
            Seat seat = seatOf(String.valueOf(stringOf(item, "liveid")), intOf(item, "link_uid", 0));
            int offset = Math.max(0, intOf(item, "offset", 0));
            int count = Math.max(1, intOf(item, "count", 20));
            List<Map.Entry<Integer, Long>> givers = new ArrayList<>();
            if (seat != null) {
                synchronized (seat) {
                    givers.addAll(seat.givers.entrySet());
                }
            }
            givers.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<Map<String, Object>> rank = new ArrayList<>();
            for (int i = offset; i < givers.size() && i < offset + count; i++) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("id", givers.get(i).getKey());
                user.put("nick", nicks.get(givers.get(i).getKey()));
                user.put("portrait", backend.origin() + "/files/portrait_" + givers.get(i).getKey());
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("gold", givers.get(i).getValue());
                entry.put("user", user);
                rank.add(entry);
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("rank", rank);
            details.add(detail);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("ranks", details);
        return answer;
    }

    /** A seat's love-rank list: its givers by points (gold given), the seat's guest as title, its total as tips. */
    private Object seatLoveRank(Backend.Call call) {
        String liveId = String.valueOf(AudioRooms.arg(call, "liveid"));
        int guest = AudioRooms.intArg(call, "liver_uid");
        int start = Math.max(0, AudioRooms.intArg(call, "start"));
        int count = AudioRooms.intArg(call, "count") > 0 ? AudioRooms.intArg(call, "count") : 10;
        Seat seat = seatOf(liveId, guest);
        List<Map.Entry<Integer, Long>> givers = new ArrayList<>();
        long total = 0;
        if (seat != null) {
            synchronized (seat) {
                givers.addAll(seat.givers.entrySet());
                total = seat.gold;
            }
        }
        givers.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> rank = new ArrayList<>();
        for (int i = start; i < givers.size() && i < start + count; i++) {
            int uid = givers.get(i).getKey();
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", uid);
            user.put("nick", nicks.get(uid));
            user.put("portrait", backend.origin() + "/files/portrait_" + uid);
            user.put("point", givers.get(i).getValue());
            rank.add(user);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("title", nicks.get(guest));
        answer.put("tips", String.valueOf(total));
        answer.put("rank_list", rank);
        return answer;
    }

    private Object divide(Backend.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("divide", incomeDivide.getOrDefault(AudioRooms.intArg(call, "creator"), 0));
        Map<String, Object> answer = Backend.ok();
        answer.put("data", data);
        return answer;
    }
}

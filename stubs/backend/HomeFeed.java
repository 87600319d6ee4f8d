package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's home feed: the live rooms it holds and the lists the home tabs ask
 * for. Hot and recommend list every room, most watched first; the city list keeps the rooms of
 * one city, a channel the rooms of one tab key, nearby the rooms of the asker's location; the
 * theme search matches the keyword in a room's name, city or tab key. Pages are 20 cards long,
 * from the offset asked. It also holds the live previews of a tab (announced lives, soonest
 * first, 20 a page after the record asked), which users appoint to or cancel; hosts remove theirs.
 * The home page's feed is labelled by tab key (a label a key, its id given on the key's first
 * room) and ordered by sync key (a room's number, newest first): direction 1 pages to older rooms
 * below the key asked, direction 0 gives the rooms newer than it; the past view lists the rooms
 * that the asker has watched (the rooms part's audience); banners are those added, by type. The
 * super-admin check tells the asker whether it may manage any room from the feed; a live's state
 * is on while the feed (or the audio rooms' part) holds its room; the official list holds the open
 * rooms it is given, as cards.
 */
public final class HomeFeed {
    static final int PAGE = 20;

    /** One live room as the list endpoints describe it. */
    public static final class Room {
        public final String id;
        public final String name;
        public final String city;
        public final String tabKey;
        public final int creatorId;
        public final String creatorNick;
        public volatile int onlineUsers;

        Room(String id, String name, String city, String tabKey, int creatorId, String creatorNick, int onlineUsers) {
            this.id = id;
            this.name = name;
            this.city = city;
            this.tabKey = tabKey;
            this.creatorId = creatorId;
            this.creatorNick = creatorNick;
            this.onlineUsers = onlineUsers;
        }

        Map<String, Object> toJson(String origin) {
            Map<String, Object> creator = new LinkedHashMap<>();
            creator.put("id", creatorId);
            creator.put("nick", creatorNick);
            creator.put("portrait", origin + "/files/portrait_" + creatorId);
            Map<String, Object> live = new LinkedHashMap<>();
            live.put("id", id);
            live.put("show_id", id);
            live.put("name", name);
            live.put("share_desc", name);
            live.put("city", city);
            live.put("tab_key", tabKey);
            live.put("online_users", onlineUsers);
            live.put("image", origin + "/files/cover_" + id);
            live.put("stream_addr", origin + "/files/stream_" + id);
            live.put("creator", creator);
            // the live's extra: its cover and its label, the tab it is listed under
            Map<String, Object> label = new LinkedHashMap<>();
            label.put("tab_key", tabKey);
            label.put("tab_name", tabKey);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("cover", live.get("image"));
            extra.put("label", java.util.Collections.singletonList(label));
            live.put("extra", extra);
            return live;
        }
    }

    private final Backend backend;
    private final List<Room> rooms = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private HomeFeed(Backend backend) {
        this.backend = backend;
    }

    /** Adds the home feed's calls to the back end and returns the feed, to fill with rooms. */
    public static HomeFeed install(Backend backend) {
        HomeFeed feed = new HomeFeed(backend);
        backend.route("CARD_RECOMMEND", "/api/live/card_recommend", call -> feed.cards(feed.sorted(null, null), offset(call)));
        backend.route("LIVE_RECOMMEND", "/api/live/recommend", call -> feed.cards(feed.sorted(null, null), offset(call)));
        backend.route("API_LIVE_CITY_CARD_RECOMMEND", "/api/live/city_card_recommend",
                call -> feed.cards(feed.sorted(cityOf(call), null), offset(call)));
        backend.route("API_LIVE_THEME_CARD_RECOMMEND", "/api/live/theme_card_recommend",
                call -> feed.cards(feed.sorted(null, call.param("tab_key")), offset(call)));
        backend.route("LIVE_NEAR_FLOW", "/api/live/near_flow", call -> feed.nearFlows(call.param("location")));
        backend.route("THEME_SEARCH", "/api/live/theme_search", call -> feed.search(call.param("keyword")));
        backend.route("FETCH_PREVIEWS", "/api/live/preview/list", feed::previewList);
        backend.route("APPOINT_PREVIEW", "/api/live/preview/appoint", feed::appointPreview);
        backend.route("REMOVE_PREVIEW", "/api/live/preview/remove", feed::removePreview);
        backend.route("PREVIEW_IDENTIFY", "/api/live/preview/identify", feed::identifyPreview);
        backend.route("HALL_HOMEPAGE_FETCH_LABEL", "/api/live/homepage/labels", call -> feed.labels());
        backend.route("HALL_HOMEPAGE_FETCH_V2", "/api/live/homepage/feed", feed::homeFeed);
        backend.route("HALL_HOMEPAGE_PAST_VIEW", "/api/live/homepage/past_view", feed::pastView);
        backend.route("ACTIVITY_BANNER_LIST", "/api/activity/banner_list", feed::banners);
        backend.route("SUPER_CHECK", "/api/user/super_check", feed::superCheck);
        backend.route("LIVE_STAT", "/api/live/stat", feed::liveStat);
        backend.route("API_LIVE_CARD_OPER", "/api/live/card_oper", call -> feed.cards(feed.officialRooms(), 0));
        return feed;
    }

    /** Opens a room and returns its id. */
    public String addRoom(String name, String city, String tabKey, int creatorId, String creatorNick, int onlineUsers) {
        String id = String.valueOf(1000 + nextId.getAndIncrement());
        synchronized (tagIds) {
            if (!tagIds.containsKey(tabKey)) {
                tagIds.put(tabKey, tagIds.size() + 1);
            }
        }
        rooms.add(new Room(id, name, city, tabKey, creatorId, creatorNick, onlineUsers));
        return id;
    }

    /** Ends a room: it leaves every list. */
    public void closeRoom(String id) {
        rooms.removeIf(room -> room.id.equals(id));
    }

    public List<Room> rooms() {
        return new ArrayList<>(rooms);
    }

    private static int offset(Backend.Call call) {
        String raw = call.param("offset");
        try {
            return raw == null || raw.isEmpty() ? 0 : Math.max(0, Integer.parseInt(raw));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** city_tab_key is "key,title"; location is the plain city name. */
    private static String cityOf(Backend.Call call) {
        String tabKey = call.param("city_tab_key");
        if (tabKey != null && tabKey.contains(",")) {
            return tabKey.substring(tabKey.indexOf(',') + 1);
        }
        return call.param("location");
    }

    private List<Room> sorted(String city, String tabKey) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms) {
            if (city != null && !city.isEmpty() && !city.equals(room.city)) {
                continue;
            }
            if (tabKey != null && !tabKey.isEmpty() && !tabKey.equals(room.tabKey)) {
                continue;
            }
            list.add(room);
        }
        list.sort(Comparator.comparingInt((Room room) -> room.onlineUsers).reversed());
        return list;
    }

    private Object cards(List<Room> list, int offset) {
        Map<String, Object> answer = Backend.ok();
        List<Map<String, Object>> cards = new ArrayList<>();
        String origin = backend.origin();
        for (int i = offset; i < list.size() && i < offset + PAGE; i++) {
            Room room = list.get(i);
            // a live card: its tags show the room's name and its host; a tap enters the live
            Map<String, Object> tags = new LinkedHashMap<>();
            tags.put("posb", java.util.Collections.singletonMap("text", room.name));
            tags.put("posc", java.util.Collections.singletonMap("text", room.creatorNick));
            Map<String, Object> cover = new LinkedHashMap<>();
            cover.put("style", 1);
            cover.put("tags", tags);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("redirect_type", "live");
            data.put("live_info", room.toJson(origin));
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("cover", cover);
            card.put("data", data);
            card.put("position", i);
            cards.add(card);
        }
        answer.put("cards", cards);
        answer.put("has_more", offset + PAGE < list.size() ? 1 : 0);
        answer.put("loadmore_threshod", 4);
        answer.put("loadmore_max", (list.size() + PAGE - 1) / PAGE);
        return answer;
    }

    private Object nearFlows(String location) {
        Map<String, Object> answer = Backend.ok();
        List<Map<String, Object>> flows = new ArrayList<>();
        for (Room room : sorted(location, null)) {
            Map<String, Object> flow = new LinkedHashMap<>();
            flow.put("flow_type", "live");
            flow.put("info", room.toJson(backend.origin()));
            flows.add(flow);
        }
        answer.put("flow", flows);
        answer.put("expire_time", 60);
        return answer;
    }

    private Object search(String keyword) {
        Map<String, Object> answer = Backend.ok();
        List<Map<String, Object>> lives = new ArrayList<>();
        for (Room room : sorted(null, null)) {
            if (keyword == null || keyword.isEmpty() || room.name.contains(keyword)
                    || keyword.equals(room.city) || keyword.equals(room.tabKey)) {
                lives.add(room.toJson(backend.origin()));
            }
        }
        answer.put("lives", lives);
        answer.put("expire_time", 60);
        return answer;
    }

    // ---------------------------------------------------------------- the home page's feed

    /** tab key -> the label's id, in order of the key's first room. */
    private final Map<String, Integer> tagIds = new LinkedHashMap<>();
    /** One banner a map: type, id, pic, jmp_url. */
    private final List<Map<String, Object>> banners = new CopyOnWriteArrayList<>();

    /** Shows a banner of a type (2: the home page's top); returns its id. */
    public int addBanner(int type, String pic, String link) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("type", type);
        banner.put("id", nextId.getAndIncrement());
        banner.put("pic", pic);
        banner.put("jmp_url", link);
        banners.add(banner);
        return (Integer) banner.get("id");
    }

    private String tabKeyOf(int tagId) {
        synchronized (tagIds) {
            for (Map.Entry<String, Integer> entry : tagIds.entrySet()) {
                if (entry.getValue() == tagId) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /** The rooms the back end recommends (the gold official list), in order of recommending. */
    private final List<String> officials = new CopyOnWriteArrayList<>();

    /** Puts an open room on the official recommendation list. */
    public void recommendOfficial(String roomId) {
        officials.add(roomId);
    }

    /** The recommended rooms that are still open. */
    private List<Room> officialRooms() {
        List<Room> list = new ArrayList<>();
        for (String id : officials) {
            for (Room room : rooms) {
                if (room.id.equals(id)) {
                    list.add(room);
                }
            }
        }
        return list;
    }

    /** Whether a live is on (alive 1): it is while the feed, or the audio rooms' part, holds its room. */
    private Object liveStat(Backend.Call call) {
        String id = call.param("id");
        AudioRooms audio = backend.part(AudioRooms.class);
        boolean alive = audio != null && id != null && audio.room(id) != null;
        for (Room room : rooms) {
            alive |= room.id.equals(id);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("alive", alive ? 1 : 0);
        answer.put("status", alive ? 1 : 0);
        RoomLinks links = backend.part(RoomLinks.class);
        if (links != null) {
            links.putSeats(id, answer);
        }
        if (audio != null && id != null && audio.room(id) != null) {
            // an audio room's seats as its listeners fill them on entering
            audio.putSeats(id, answer);
        }
        return answer;
    }

    /** The users who may manage any room from the feed. */
    private final java.util.Set<Integer> superAdmins = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Makes a user a super admin: the feed offers it each room's management. */
    public void addSuperAdmin(int uid) {
        superAdmins.add(uid);
    }

    /** Whether the asker is a super admin (isSuper 1); no log is asked for. */
    private Object superCheck(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("isSuper", superAdmins.contains(intArg(call, "uid")) ? 1 : 0);
        answer.put("log_flag", 0);
        return answer;
    }

    /** The labels of the tab keys that open rooms have. */
    private Object labels() {
        java.util.Set<String> open = new java.util.HashSet<>();
        for (Room room : rooms) {
            open.add(room.tabKey);
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        synchronized (tagIds) {
            for (Map.Entry<String, Integer> entry : tagIds.entrySet()) {
                if (open.contains(entry.getKey())) {
                    Map<String, Object> tag = new LinkedHashMap<>();
                    tag.put("tagid", entry.getValue());
                    tag.put("tag_name", entry.getKey());
                    tags.add(tag);
                }
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("tags", tags);
        return answer;
    }

    private Map<String, Object> feedLive(Room room) {
        Map<String, Object> live = room.toJson(backend.origin());
        live.put("sync_key", Long.parseLong(room.id));
        live.put("tag_name", room.tabKey);
        // a feed card is shown through the user who shares the room: here its host
        live.put("share_user", live.get("creator"));
        // the live's type, where the rooms part holds the live (an audio live opens the audio room)
        Rooms lives = backend.part(Rooms.class);
        if (lives != null) {
            try {
                live.put("live_type", lives.live(room.id).type);
                // a make-friend room's sub type, which its room reads to show the make-friend seats
                if (lives.live(room.id).subType != null) {
                    live.put("sub_live_type", lives.live(room.id).subType);
                }
            } catch (Backend.Failure onlyInTheFeed) {
                // a room only the feed holds: no type
            }
        }
        return live;
    }

    /** A label's rooms (every room for no label), newest first, a page before or after sync_key. */
    private Object homeFeed(Backend.Call call) {
        String tabKey = tabKeyOf(intArg(call, "tagid"));
        long syncKey = intArg(call, "sync_key");
        boolean older = intArg(call, "direction") == 1;
        int count = intArg(call, "count") > 0 ? intArg(call, "count") : PAGE;
        List<Room> list = new ArrayList<>();
        for (Room room : rooms) {
            long key = Long.parseLong(room.id);
            if ((tabKey == null || tabKey.equals(room.tabKey))
                    && (older ? syncKey == 0 || key < syncKey : key > syncKey)) {
                list.add(room);
            }
        }
        list.sort(Comparator.comparingLong((Room room) -> Long.parseLong(room.id)).reversed());
        List<Map<String, Object>> lives = new ArrayList<>();
        for (int i = 0; i < list.size() && i < count; i++) {
            lives.add(feedLive(list.get(i)));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("lives", lives);
        answer.put("has_more", list.size() > count ? 1 : 0);
        answer.put("expire_in", 60);
        return answer;
    }

    /** The open rooms that the asker has watched. */
    private Object pastView(Backend.Call call) {
        int uid = intArg(call, "uid");
        Rooms roomsPart = backend.part(Rooms.class);
        List<Map<String, Object>> past = new ArrayList<>();
        for (Room room : rooms) {
            try {
                if (roomsPart != null && roomsPart.live(room.id).everWatched.contains(uid)) {
                    past.add(feedLive(room));
                }
            } catch (Backend.Failure notARoomsLive) {
                // a room only the feed holds: nobody has watched it
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("past_view", past);
        return answer;
    }

    private Object banners(Backend.Call call) {
        int type = intArg(call, "type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> banner : banners) {
            if ((Integer) banner.get("type") == type) {
                list.add(banner);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("banner_list", list);
        return answer;
    }

    // ---------------------------------------------------------------- live previews

    /** One announced live: who, when (seconds), in which tab, and the users who appointed to it. */
    public static final class Preview {
        public final int id;
        public final int uid;
        public final String nick;
        public final String title;
        public final String brief;
        public final long liveTime;
        public final String tabKey;
        public final boolean top;
        public final java.util.Set<Integer> appointed = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>());

        Preview(int id, int uid, String nick, String title, String brief, long liveTime, String tabKey, boolean top) {
            this.id = id;
            this.uid = uid;
            this.nick = nick;
            this.title = title;
            this.brief = brief;
            this.liveTime = liveTime;
            this.tabKey = tabKey;
            this.top = top;
        }
    }

    private final List<Preview> previews = new CopyOnWriteArrayList<>();
    private final java.util.Set<Integer> previewHosts = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** Announces a live of a host in a tab; returns the preview's id. */
    public int addPreview(int uid, String nick, String title, String brief, long liveTime, String tabKey, boolean top) {
        int id = nextId.getAndIncrement();
        previews.add(new Preview(id, uid, nick, title, brief, liveTime, tabKey, top));
        return id;
    }

    /** Lets a user announce lives (PREVIEW_IDENTIFY answers has_right). */
    public void allowPreviews(int uid) {
        previewHosts.add(uid);
    }

    public Preview preview(int id) {
        for (Preview preview : previews) {
            if (preview.id == id) {
                return preview;
            }
        }
        return null;
    }

    private static int intArg(Backend.Call call, String name) {
        String raw = AudioRooms.arg(call, name);
        try {
            return raw == null || raw.isEmpty() ? 0 : Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object previewList(Backend.Call call) {
        int uid = intArg(call, "uid");
        String tabKey = AudioRooms.arg(call, "tab_key");
        boolean topOnly = "true".equals(AudioRooms.arg(call, "top_only"));
        boolean selfOnly = "true".equals(AudioRooms.arg(call, "self_only"));
        int recordId = intArg(call, "record_id");
        List<Preview> list = new ArrayList<>();
        for (Preview preview : previews) {
            if ((tabKey == null || tabKey.isEmpty() || tabKey.equals(preview.tabKey))
                    && (!topOnly || preview.top) && (!selfOnly || preview.uid == uid)) {
                list.add(preview);
            }
        }
        list.sort(Comparator.comparingLong((Preview preview) -> preview.liveTime).thenComparingInt(preview -> preview.id));
        int from = 0;
        for (int i = 0; recordId > 0 && i < list.size(); i++) {
            if (list.get(i).id == recordId) {
                from = i + 1;
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = from; i < list.size() && i < from + PAGE; i++) {
            Preview preview = list.get(i);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", preview.uid);
            user.put("nick", preview.nick);
            user.put("portrait", backend.origin() + "/files/portrait_" + preview.uid);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("preview_id", preview.id);
            row.put("uid", preview.uid);
            row.put("title", preview.title);
            row.put("brief", preview.brief);
            row.put("viewers_appointed", preview.appointed.size());
            row.put("live_time", preview.liveTime);
            row.put("status", 3);
            row.put("user_info", user);
            row.put("has_appointed", preview.appointed.contains(uid));
            row.put("self_preview", preview.uid == uid);
            rows.add(row);
        }
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("detail_url", backend.origin() + "/h5/preview_detail");
        Map<String, Object> answer = Backend.ok();
        answer.put("preview_list", rows);
        answer.put("extra", extra);
        answer.put("tab_open", true);
        return answer;
    }

    private Object appointPreview(Backend.Call call) throws Backend.Failure {
        Preview preview = preview(intArg(call, "preview_id"));
        if (preview == null) {
            throw new Backend.Failure(404, "no preview");
        }
        int uid = intArg(call, "uid");
        if ("true".equals(AudioRooms.arg(call, "is_cancel"))) {
            preview.appointed.remove(uid);
        } else {
            preview.appointed.add(uid);
        }
        return Backend.ok();
    }

    private Object removePreview(Backend.Call call) throws Backend.Failure {
        Preview preview = preview(intArg(call, "preview_id"));
        if (preview == null || preview.uid != intArg(call, "uid")) {
            throw new Backend.Failure(403, "not your preview");
        }
        previews.remove(preview);
        return Backend.ok();
    }

    private Object identifyPreview(Backend.Call call) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("pub_url", backend.origin() + "/h5/preview_publish");
        Map<String, Object> answer = Backend.ok();
        answer.put("has_right", previewHosts.contains(intArg(call, "uid")));
        answer.put("extra", extra);
        return answer;
    }
}

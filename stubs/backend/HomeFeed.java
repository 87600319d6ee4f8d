package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's home feed (part P05): the live rooms it holds and the lists the home tabs ask
 * for. Hot and recommend list every room, most watched first; the city list keeps the rooms of
 * one city, a channel the rooms of one tab key, nearby the rooms of the asker's location; the
 * theme search matches the keyword in a room's name, city or tab key. Pages are 20 cards long,
 * from the offset asked.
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
            live.put("name", name);
            live.put("city", city);
            live.put("tab_key", tabKey);
            live.put("online_users", onlineUsers);
            live.put("image", origin + "/files/cover_" + id);
            live.put("stream_addr", origin + "/files/stream_" + id);
            live.put("creator", creator);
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
        return feed;
    }

    /** Opens a room and returns its id. */
    public String addRoom(String name, String city, String tabKey, int creatorId, String creatorNick, int onlineUsers) {
        String id = String.valueOf(1000 + nextId.getAndIncrement());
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
            Map<String, Object> cover = new LinkedHashMap<>();
            cover.put("style", 1);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("live_info", list.get(i).toJson(origin));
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
}

/*
 * Keeps short videos, topics and a music library in memory and answers the app's feed calls, which
 * install registers on the Backend as lambdas over one shared instance. Feeds sit in a
 * copy-on-write list with the newest at index 0; ids, comment ids and track ids come from atomic
 * counters. Each endpoint reads its fields from the JSON body first and then from the query,
 * treats unreadable numbers as 0, and takes the asker from the uid param. Answers start from
 * Backend.ok() and pages follow start and limit (20 by default), while rejected calls throw
 * Backend.Failure. The public helpers (publish, addTopic, addTrack, allowMusicSearch) fill this
 * state before calls are made.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The back end's short videos: the feeds users publish, their likes, views and
 * comments. The recommend lists give every feed, newest first, from the offset asked (the hall's
 * tab list led by the nearby card while any feed has a place, and by a card per topic); an owner's
 * list gives that owner's feeds older than the time asked. A like, a view or a comment changes
 * the feed's counts, and each list tells the asker whether he liked a feed. Only the owner deletes
 * a feed; a comment is deleted by its writer or by the feed's owner. Topics list their feeds (hot
 * by likes, or latest) and rank their publishers by likes; the nearby list gives the feeds sent
 * with a place, nearest first; the music library answers its categories, lists and searches, and
 * whether the asker may search it (allowMusicSearch).
 *
 * The asker is the uid among the URL's common params; names come from {@link Users} when given.
 */
public final class ShortVideos {

    /** One published video. */
    public static final class Feed {
        public final long id;
        public final int ownerUid;
        public final String title;
        public final String desc;
        public final String topicId;
        /** The media of the feed as the app sends it: mp4_url, cover_url, gif_url, scale_url. */
        public final String content;
        public final long ctime;
        public final AtomicLong views = new AtomicLong();
        public final Set<Integer> likers = ConcurrentHashMap.newKeySet();
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
        /** Where the video was published from, when the app sent it (nearby lists). */
        public volatile boolean located;
        public volatile double latitude;
        public volatile double longitude;

        Feed(long id, int ownerUid, String title, String desc, String topicId, String content, long ctime) {
            this.id = id;
            this.ownerUid = ownerUid;
            this.title = title;
            this.desc = desc;
            this.topicId = topicId;
            this.content = content;
            this.ctime = ctime;
        }
    }

    /** One comment on a feed; replyTo is the comment answered, or empty. */
    public static final class Comment {
        public final int cid;
        public final int uid;
        public final String content;
        public final String replyTo;
        public final long ctime;

        Comment(int cid, int uid, String content, String replyTo, long ctime) {
            this.cid = cid;
            this.uid = uid;
            this.content = content;
            this.replyTo = replyTo;
            this.ctime = ctime;
        }
    }

    /** A topic: videos published with its id belong to it; the admin may pin them. */
    public static final class Topic {
        public final String id;
        public final String name;
        public final String info;
        public final int adminUid;

        Topic(String id, String name, String info, int adminUid) {
            this.id = id;
            this.name = name;
            this.info = info;
            this.adminUid = adminUid;
        }
    }

    /** A track of the music library, in one category. */
    public static final class Track {
        public final int id;
        public final int categoryId;
        public final String title;
        public final String singer;
        public final String url;
        public final int duration;

        Track(int id, int categoryId, String title, String singer, String url, int duration) {
            this.id = id;
            this.categoryId = categoryId;
            this.title = title;
            this.singer = singer;
            this.url = url;
            this.duration = duration;
        }
    }

    private final Backend backend;
    private final Users users;
    private final List<Feed> feeds = new CopyOnWriteArrayList<>();
    private final AtomicLong nextFeedId = new AtomicLong(1001);
    private final AtomicInteger nextCommentId = new AtomicInteger(1);
    private final Map<String, Topic> topics = new ConcurrentHashMap<>();
    private final Map<Integer, String> musicCategories = new ConcurrentHashMap<>();
    private final List<Track> tracks = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextTrackId = new AtomicInteger(1);
    /** Users who may search the music library (allowMusicSearch). */
    private final Set<Integer> musicSearchers = ConcurrentHashMap.newKeySet();

    private ShortVideos(Backend backend, Users users) {
        this.backend = backend;
        this.users = users;
    }

    /** Adds the short video calls to the back end; users (may be null) gives names and portraits. */
    public static ShortVideos install(Backend backend, Users users) {
        ShortVideos videos = new ShortVideos(backend, users);
        backend.route("FEEDS_TAB_RECOMMENDS", "/api/feed/tab_recommends", call -> videos.recommends(call, true));
        backend.route("FEEDS_RECOMMENDS", "/api/feed/recommends", call -> videos.recommends(call, false));
        backend.route("FEEDS", "/api/feed/feeds", videos::ownerFeeds);
        backend.route("GET_FEED", "/api/feed/get", call -> {
            Map<String, Object> answer = Backend.ok();
            answer.put("feed", videos.toJson(videos.find(call), caller(call)));
            return answer;
        });
        backend.route("FEED_MISC", "/api/feed/misc", call -> {
            Map<String, Object> answer = Backend.ok();
            answer.putAll(videos.toJson(videos.find(call), caller(call)));
            return answer;
        });
        backend.route("FEED_VIEW", "/api/feed/view", call -> {
            videos.find(call).views.incrementAndGet();
            return Backend.ok();
        });
        backend.route("FEEDS_LIKE_LIKE", "/api/feed/like", call -> videos.like(call, true));
        backend.route("FEEDS_LIKE_UNLIKE", "/api/feed/unlike", call -> videos.like(call, false));
        backend.route("FEED_COMMENT_GET_COMMENTS", "/api/feed/comment/list", videos::comments);
        backend.route("FEED_COMMENT_ADD_COMMENT", "/api/feed/comment/add", videos::addComment);
        backend.route("FEED_COMMENT_DEL_COMMENT", "/api/feed/comment/del", videos::deleteComment);
        backend.route("SEND_FEED", "/api/feed/send", videos::send);
        backend.route("DEL_FEED", "/api/feed/del", videos::delete);
        backend.route("FEED_TOPIC_GET_TOPIC", "/api/feed/topic/get", videos::topicInfo);
        backend.route("FEED_TOPIC_FEEDS", "/api/feed/topic/feeds", call -> videos.topicFeeds(call, true));
        backend.route("FEED_TOPIC_LATEST_FEEDS", "/api/feed/topic/latest", call -> videos.topicFeeds(call, false));
        backend.route("FEED_TOPIC_TOTAL_LIST", "/api/feed/topic/total_list", videos::topicList);
        backend.route("TOPIC_RANK_LIST", "/api/feed/topic/rank", videos::topicRank);
        backend.route("FEEDS_TAB_NEARBY", "/api/feed/tab_nearby", videos::nearby);
        backend.route("FEED_MUSIC_GET_CATEGORY_LIST", "/api/feed/music/categories", videos::musicCategories);
        backend.route("FEED_MUSIC_GET_MUSIC_LIST", "/api/feed/music/list", videos::musicList);
        backend.route("FEED_MUSIC_SEARCH", "/api/feed/music/search", videos::musicSearch);
        backend.route("FEED_MUSIC_SEARCH_WHITE_LIST", "/api/feed/music/search_white_list", videos::musicSearchAllowed);
        return videos;
    }

    /** Publishes a feed for uid (as SEND_FEED does) and returns it. */
    public Feed publish(int uid, String title, String mp4Url, String coverUrl) {
        JsonObject content = new JsonObject();
        content.addProperty("mp4_url", mp4Url);
        content.addProperty("cover_url", coverUrl);
        return add(uid, title, "", "", content.toString());
    }

    /** Adds a topic (tests and the start command fill the topics this way). */
    public Topic addTopic(String id, String name, String info, int adminUid) {
        Topic topic = new Topic(id, name, info, adminUid);
        topics.put(id, topic);
        return topic;
    }

    /** Publishes a feed of uid into a topic, as SEND_FEED with topic_id does. */
    public Feed publishInTopic(int uid, String topicId, String title, String mp4Url) {
        JsonObject content = new JsonObject();
        content.addProperty("mp4_url", mp4Url);
        return add(uid, title, "", topicId, content.toString());
    }

    /** Publishes a feed of uid from a place, as SEND_FEED with latitude and longitude does. */
    public Feed publishAt(int uid, String title, String mp4Url, double latitude, double longitude) {
        Feed feed = publish(uid, title, mp4Url, "");
        locate(feed, latitude, longitude);
        return feed;
    }

    /** Adds a track to the music library, in a category named categoryName. */
    public Track addTrack(int categoryId, String categoryName, String title, String singer, String url, int duration) {
        musicCategories.put(categoryId, categoryName);
        Track track = new Track(nextTrackId.getAndIncrement(), categoryId, title, singer, url, duration);
        tracks.add(track);
        return track;
    }

    /** The user may search the music library: its white list answers him dm_error 0. */
    public void allowMusicSearch(int uid) {
        musicSearchers.add(uid);
    }

    public List<Feed> feeds() {
        return new ArrayList<>(feeds);
    }

    public Feed feed(long id) {
        for (Feed feed : feeds) {
            if (feed.id == id) {
                return feed;
            }
        }
        return null;
    }

    private Feed add(int uid, String title, String desc, String topicId, String content) {
        Feed feed = new Feed(nextFeedId.getAndIncrement(), uid, title, desc, topicId, content,
                System.currentTimeMillis() / 1000);
        feeds.add(0, feed);
        return feed;
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * The recommend list; the hall's tab (withNearby) leads it with its cards: the nearby card,
     * then a topic card (feed_type 2) for each topic, the one with most videos first.
     */
    private Object recommends(Backend.Call call, boolean withNearby) {
        int caller = caller(call);
        int start = Math.max(0, intArg(call, "start"));
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 20;
        List<Feed> all = feeds();
        List<Map<String, Object>> cards = new ArrayList<>();
        Map<String, Object> card = withNearby ? nearbyCard(call, caller) : null;
        if (card != null) {
            cards.add(card);
        }
        if (withNearby) {
            cards.addAll(topicCards());
        }
        int lead = cards.size();
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < lead && page.size() < limit; i++) {
            page.add(cards.get(i));
        }
        for (int i = Math.max(0, start - lead); i < all.size() && page.size() < limit; i++) {
            page.add(toJson(all.get(i), caller));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("total", all.size() + lead);
        answer.put("feeds", page);
        return answer;
    }

    private Object ownerFeeds(Backend.Call call) {
        int caller = caller(call);
        int owner = intArg(call, "owner_uid");
        long before = longArg(call, "start_time");
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 20;
        List<Map<String, Object>> page = new ArrayList<>();
        long last = 0;
        int total = 0;
        boolean more = false;
        for (Feed feed : feeds) {
            if (feed.ownerUid != owner) {
                continue;
            }
            total++;
            if (before > 0 && feed.ctime >= before) {
                continue;
            }
            if (page.size() == limit) {
                more = true;
                continue;
            }
            page.add(toJson(feed, caller));
            last = feed.ctime;
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("total_cnt", String.valueOf(total));
        answer.put("has_more", more);
        answer.put("timestamp", last);
        answer.put("feeds", page);
        return answer;
    }

    private Object like(Backend.Call call, boolean like) throws Backend.Failure {
        Feed feed = find(call);
        int caller = caller(call);
        if (caller <= 0) {
            throw new Backend.Failure(403, "not logged in");
        }
        if (like) {
            feed.likers.add(caller);
        } else {
            feed.likers.remove(caller);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("likeCount", feed.likers.size());
        return answer;
    }

    private Object comments(Backend.Call call) throws Backend.Failure {
        Feed feed = find(call);
        int start = Math.max(0, intArg(call, "start"));
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 20;
        List<Comment> all = new ArrayList<>(feed.comments);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < all.size() && page.size() < limit; i++) {
            page.add(toJson(all.get(i)));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("total", all.size());
        answer.put("has_more", start + page.size() < all.size());
        answer.put("cid", start + page.size());
        answer.put("feed_comments", page);
        return answer;
    }

    private Object addComment(Backend.Call call) throws Backend.Failure {
        Feed feed = find(call);
        int caller = caller(call);
        String text = arg(call, "content");
        if (caller <= 0) {
            throw new Backend.Failure(403, "not logged in");
        }
        if (text == null || text.trim().isEmpty()) {
            throw new Backend.Failure(400, "empty comment");
        }
        String replyTo = arg(call, "comment_id");
        Comment comment = new Comment(nextCommentId.getAndIncrement(), caller, text,
                replyTo == null ? "" : replyTo, System.currentTimeMillis() / 1000);
        feed.comments.add(0, comment);
        Map<String, Object> answer = Backend.ok();
        // A taken comment is named in error_msg, as the server's answers do (RoomPkDecorView's
        // sample); the comment panels read a non-empty one as success.
        answer.put("error_msg", "操作成功");
        answer.put("feed_comment", toJson(comment));
        return answer;
    }

    private Object deleteComment(Backend.Call call) throws Backend.Failure {
        Feed feed = find(call);
        int caller = caller(call);
        int cid = intArg(call, "cid");
        for (Comment comment : feed.comments) {
            if (comment.cid == cid) {
                if (comment.uid != caller && feed.ownerUid != caller) {
                    throw new Backend.Failure(403, "not your comment");
                }
                feed.comments.remove(comment);
                return Backend.ok();
            }
        }
        throw new Backend.Failure(404, "no comment " + cid);
    }

    private Object send(Backend.Call call) throws Backend.Failure {
        int caller = caller(call);
        if (caller <= 0) {
            throw new Backend.Failure(403, "not logged in");
        }
        JsonElement content = call.json().get("content");
        String media = content == null || content.isJsonNull() ? arg(call, "content")
                : content.isJsonPrimitive() ? content.getAsString() : content.toString();
        if (media == null || !media.contains("mp4_url")) {
            throw new Backend.Failure(400, "no video");
        }
        Feed feed = add(caller, nonNull(arg(call, "title")), nonNull(arg(call, "desc")),
                nonNull(arg(call, "topic_id")), media);
        String latitude = arg(call, "latitude");
        String longitude = arg(call, "longitude");
        if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty()) {
            try {
                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);
                // the app sends 200, 200 while it has no location
                if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                    locate(feed, lat, lng);
                }
            } catch (NumberFormatException ignored) {
                // a feed without a readable place stays out of the nearby lists
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("feed", toJson(feed, caller));
        return answer;
    }

    private Object delete(Backend.Call call) throws Backend.Failure {
        Feed feed = find(call);
        if (feed.ownerUid != caller(call)) {
            throw new Backend.Failure(403, "not your feed");
        }
        feeds.remove(feed);
        return Backend.ok();
    }

    private static void locate(Feed feed, double latitude, double longitude) {
        feed.latitude = latitude;
        feed.longitude = longitude;
        feed.located = true;
    }

    private Topic findTopic(Backend.Call call) throws Backend.Failure {
        String id = arg(call, "topic_id");
        Topic topic = id == null ? null : topics.get(id);
        if (topic == null) {
            throw new Backend.Failure(404, "no topic " + id);
        }
        return topic;
    }

    private List<Feed> feedsOf(Topic topic) {
        List<Feed> list = new ArrayList<>();
        for (Feed feed : feeds) {
            if (topic.id.equals(feed.topicId)) {
                list.add(feed);
            }
        }
        return list;
    }

    private Object topicInfo(Backend.Call call) throws Backend.Failure {
        Topic topic = findTopic(call);
        Map<String, Object> answer = Backend.ok();
        answer.put("topic", toJson(topic));
        return answer;
    }

    /** The topic's feeds: hot ones by likes (then newest), or the latest first. */
    private Object topicFeeds(Backend.Call call, boolean hot) throws Backend.Failure {
        Topic topic = findTopic(call);
        int caller = caller(call);
        int start = Math.max(0, intArg(call, "start"));
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 20;
        List<Feed> all = feedsOf(topic);
        if (hot) {
            all.sort((a, b) -> b.likers.size() != a.likers.size()
                    ? b.likers.size() - a.likers.size() : Long.compare(b.id, a.id));
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < all.size() && page.size() < limit; i++) {
            page.add(toJson(all.get(i), caller));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("topic", toJson(topic));
        answer.put("feeds", page);
        answer.put("has_more", start + page.size() < all.size());
        return answer;
    }

    private List<Topic> busiestTopics() {
        List<Topic> all = new ArrayList<>(topics.values());
        all.sort((a, b) -> feedsOf(b).size() != feedsOf(a).size()
                ? feedsOf(b).size() - feedsOf(a).size() : a.id.compareTo(b.id));
        return all;
    }

    /** Every topic, the one with most videos first. */
    private Object topicList(Backend.Call call) {
        int start = Math.max(0, intArg(call, "start"));
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 20;
        List<Topic> all = busiestTopics();
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < all.size() && page.size() < limit; i++) {
            page.add(toJson(all.get(i)));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("list", page);
        answer.put("has_more", start + page.size() < all.size());
        return answer;
    }

    /** A topic's top list: its publishers by the likes their videos in it got, most first. */
    private Object topicRank(Backend.Call call) throws Backend.Failure {
        Topic topic = findTopic(call);
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 10;
        Map<Integer, Integer> likes = new LinkedHashMap<>();
        for (Feed feed : feedsOf(topic)) {
            likes.merge(feed.ownerUid, feed.likers.size(), Integer::sum);
        }
        List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(likes.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : ranked) {
            if (list.size() == limit) {
                break;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("seq", list.size() + 1);
            item.put("uid", entry.getKey());
            item.put("nickname", nickOf(entry.getKey()));
            item.put("avatar", portraitOf(entry.getKey()));
            item.put("show_rank_text", entry.getValue() + " likes");
            list.add(item);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("rank_list", list);
        return answer;
    }

    /** Feeds published from a place, the nearest to the asker first, with their distance in metres. */
    private Object nearby(Backend.Call call) throws Backend.Failure {
        String latitude = arg(call, "latitude");
        String longitude = arg(call, "longitude");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(latitude);
            lng = Double.parseDouble(longitude);
        } catch (NullPointerException | NumberFormatException e) {
            throw new Backend.Failure(400, "no location");
        }
        int caller = caller(call);
        int start = Math.max(0, intArg(call, "start"));
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 20;
        List<Feed> located = new ArrayList<>();
        for (Feed feed : feeds) {
            if (feed.located) {
                located.add(feed);
            }
        }
        located.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < located.size() && page.size() < limit; i++) {
            Map<String, Object> json = toJson(located.get(i), caller);
            json.put("distance", String.valueOf(Math.round(distance(lat, lng, located.get(i)))));
            page.add(json);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("start", start + page.size());
        answer.put("has_more", start + page.size() < located.size());
        answer.put("feeds", page);
        return answer;
    }

    /**
     * The hall's nearby card (feed_type 3), or null while no video has a place: how many users sent
     * videos with a place, and the first four of those videos, nearest to the asker when he sends
     * his place, else newest first.
     */
    private Map<String, Object> nearbyCard(Backend.Call call, int caller) {
        List<Feed> located = new ArrayList<>();
        Set<Integer> owners = new HashSet<>();
        for (Feed feed : feeds) {
            if (feed.located) {
                located.add(feed);
                owners.add(feed.ownerUid);
            }
        }
        if (located.isEmpty()) {
            return null;
        }
        try {
            double lat = Double.parseDouble(arg(call, "latitude"));
            double lng = Double.parseDouble(arg(call, "longitude"));
            located.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
        } catch (NullPointerException | NumberFormatException e) {
            // an asker without a place gets them newest first
        }
        List<Map<String, Object>> lbsFeeds = new ArrayList<>();
        for (Feed feed : located.subList(0, Math.min(4, located.size()))) {
            lbsFeeds.add(toJson(feed, caller));
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("feed_type", 3);
        card.put("uv", owners.size());
        card.put("lbs_feeds", lbsFeeds);
        return card;
    }

    /** A card per topic as the tab's topic holder reads it: id, name, video count, newest cover. */
    private List<Map<String, Object>> topicCards() {
        List<Topic> all = busiestTopics();
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Topic topic : all) {
            List<Feed> inTopic = feedsOf(topic);
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("feed_type", 2);
            card.put("id", topic.id);
            card.put("title", topic.name);
            card.put("uv", inTopic.size());
            if (!inTopic.isEmpty()) {
                JsonElement cover = JsonParser.parseString(inTopic.get(0).content).getAsJsonObject().get("cover_url");
                card.put("cover_url", cover == null ? "" : cover.getAsString());
            }
            cards.add(card);
        }
        return cards;
    }

    /** Metres between a place and a feed's place (haversine). */
    private static double distance(double lat, double lng, Feed feed) {
        double dLat = Math.toRadians(feed.latitude - lat);
        double dLng = Math.toRadians(feed.longitude - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(feed.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object musicCategories(Backend.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(musicCategories.keySet());
        ids.sort(Integer::compare);
        for (int id : ids) {
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("category_id", id);
            category.put("category_name", musicCategories.get(id));
            category.put("sort_num", list.size());
            list.add(category);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("category_list", list);
        return answer;
    }

    private Object musicList(Backend.Call call) {
        int category = intArg(call, "category_id");
        List<Track> matching = new ArrayList<>();
        for (Track track : tracks) {
            if (track.categoryId == category) {
                matching.add(track);
            }
        }
        return musicPage(call, matching);
    }

    /** Tracks whose title or singer holds the query (any case). */
    private Object musicSearch(Backend.Call call) {
        String query = nonNull(arg(call, "query")).trim().toLowerCase();
        List<Track> matching = new ArrayList<>();
        for (Track track : tracks) {
            if (!query.isEmpty() && (track.title.toLowerCase().contains(query)
                    || track.singer.toLowerCase().contains(query))) {
                matching.add(track);
            }
        }
        return musicPage(call, matching);
    }

    /** Whether the asker may search the music library: only the users allowed are on its white list. */
    private Object musicSearchAllowed(Backend.Call call) throws Backend.Failure {
        if (!musicSearchers.contains(caller(call))) {
            throw new Backend.Failure(403, "not on the music search white list");
        }
        return Backend.ok();
    }

    private Object musicPage(Backend.Call call, List<Track> matching) {
        int start = Math.max(0, intArg(call, "start"));
        int limit = intArg(call, "limit") > 0 ? intArg(call, "limit") : 20;
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < matching.size() && page.size() < limit; i++) {
            Track track = matching.get(i);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("dm_music_id", track.id);
            json.put("title", track.title);
            json.put("singer", track.singer);
            json.put("dm_url", track.url);
            json.put("encode_url", track.url);
            json.put("duration", track.duration);
            json.put("category_id", track.categoryId);
            page.add(json);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("music_list", page);
        answer.put("has_more", start + page.size() < matching.size());
        answer.put("total", matching.size());
        return answer;
    }

    // ---------------------------------------------------------------- JSON

    private Map<String, Object> toJson(Topic topic) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("topicId", topic.id);
        json.put("topicName", topic.name);
        json.put("topicInfo", topic.info);
        json.put("adminUid", topic.adminUid);
        json.put("adminName", nickOf(topic.adminUid));
        List<Feed> inTopic = feedsOf(topic);
        json.put("uv", inTopic.size());
        if (!inTopic.isEmpty()) {
            // the topic's header plays its newest video over that video's cover
            JsonObject media = JsonParser.parseString(inTopic.get(0).content).getAsJsonObject();
            json.put("topicVideo", media.has("mp4_url") ? media.get("mp4_url").getAsString() : "");
            json.put("topicPic", media.has("cover_url") ? media.get("cover_url").getAsString() : "");
        }
        return json;
    }

    private Map<String, Object> toJson(Feed feed, int caller) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("feed_type", 0);
        json.put("feedId", feed.id);
        json.put("uid", feed.ownerUid);
        json.put("nickname", nickOf(feed.ownerUid));
        json.put("portrait", portraitOf(feed.ownerUid));
        json.put("content", feed.content);
        json.put("title", feed.title);
        json.put("desc", feed.desc);
        json.put("topicId", feed.topicId);
        json.put("ctime", feed.ctime);
        json.put("viewCount", feed.views.get());
        json.put("likeCount", feed.likers.size());
        json.put("is_liked", feed.likers.contains(caller) ? 1 : 0);
        json.put("commentsCount", feed.comments.size());
        return json;
    }

    private Map<String, Object> toJson(Comment comment) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("cid", comment.cid);
        json.put("uid", comment.uid);
        json.put("nickname", nickOf(comment.uid));
        json.put("portrait", portraitOf(comment.uid));
        json.put("content", comment.content);
        json.put("ctime", comment.ctime);
        return json;
    }

    private String nickOf(int uid) {
        Users.Account account = users == null ? null : users.account(uid);
        return account != null && account.nick != null ? account.nick : String.valueOf(uid);
    }

    private String portraitOf(int uid) {
        Users.Account account = users == null ? null : users.account(uid);
        return account != null && account.portrait != null && !account.portrait.isEmpty()
                ? account.portrait : backend.origin() + "/files/portrait_" + uid;
    }

    // ---------------------------------------------------------------- arguments

    private Feed find(Backend.Call call) throws Backend.Failure {
        long id = longArg(call, "feed_id");
        Feed feed = feed(id);
        if (feed == null) {
            throw new Backend.Failure(404, "no feed " + id);
        }
        return feed;
    }

    /** The asker: the uid of the URL's common params. */
    private static int caller(Backend.Call call) {
        return (int) parseLong(call.param("uid"));
    }

    private static int intArg(Backend.Call call, String name) {
        return (int) longArg(call, name);
    }

    private static long longArg(Backend.Call call, String name) {
        return parseLong(arg(call, name));
    }

    /** A field of the JSON body, else of the query (or form); null when neither has it. */
    private static String arg(Backend.Call call, String name) {
        JsonElement element = call.json().get(name);
        if (element != null && !element.isJsonNull()) {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return call.param(name);
    }

    private static long parseLong(String raw) {
        try {
            return raw == null || raw.isEmpty() ? 0 : Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}

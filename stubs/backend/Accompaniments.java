package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's accompaniments for the host's singing (the acco calls): the song library,
 * each song with its audio file and an lrc lyric file served under /files, made from the song's
 * length and lines; the sing switch (ACCOM_SWITCH), which a service push tells users to fetch
 * again; the recommended songs and a user's own songs (LIVE_GET_MUSIC type 0 and 1, paged by the
 * offset as pg_key); a user's adding (LIVE_UPLOAD_MUSIC optype 1) and removing (2, 3) of songs; the
 * keyword search of names and singers (ACCOMPAYN_SEARCH); and the lyric files' root
 * (LRC_DOWNLOAD).
 */
public final class Accompaniments {

    private final Backend backend;
    /** the library, in the order songs were added */
    private final List<Song> songs = new CopyOnWriteArrayList<>();
    /** uid -> the ids of the songs he added, newest first */
    private final Map<String, List<Integer>> userSongs = new ConcurrentHashMap<>();
    private volatile int switchOn = 0;
    private final AtomicInteger pushes = new AtomicInteger();

    private static final class Song {
        final int id;
        final String name;
        final String singer;
        final int seconds;
        final String audioUrl;
        final String lyricName;

        Song(int id, String name, String singer, int seconds, String audioUrl, String lyricName) {
            this.id = id;
            this.name = name;
            this.singer = singer;
            this.seconds = seconds;
            this.audioUrl = audioUrl;
            this.lyricName = lyricName;
        }
    }

    private Accompaniments(Backend backend) {
        this.backend = backend;
    }

    /** Adds the accompaniment calls to the back end and returns their state. */
    public static Accompaniments install(Backend backend) {
        Accompaniments accompaniments = new Accompaniments(backend);
        backend.route("ACCOM_SWITCH", "/api/live/accom_switch", accompaniments::switchState);
        backend.route("LIVE_GET_MUSIC", "/api/live/get_music", accompaniments::list);
        backend.route("LIVE_UPLOAD_MUSIC", "/api/live/upload_music", accompaniments::upload);
        backend.route("ACCOMPAYN_SEARCH", "/api/live/accompany_search", accompaniments::search);
        backend.route("LRC_DOWNLOAD", "/files", backend::file);
        return accompaniments;
    }

    /**
     * Adds a song of the given length; its lyric file times the lines evenly over the song, and its
     * audio file holds the song's name.
     */
    public void addSong(int id, String name, String singer, int seconds, String... lines) {
        StringBuilder lrc = new StringBuilder("[ti:" + name + "]\n[ar:" + singer + "]\n");
        for (int i = 0; i < lines.length; i++) {
            long millis = (long) seconds * 1000L * i / lines.length;
            lrc.append(String.format(Locale.US, "[%02d:%02d.%02d]%s\n", millis / 60000, millis / 1000 % 60, millis % 1000 / 10, lines[i]));
        }
        String lyricName = "acco_" + id + ".lrc";
        backend.putFile(lyricName, lrc.toString().getBytes(StandardCharsets.UTF_8));
        String audioUrl = backend.putFile("acco_" + id + ".mp3", ("accompaniment " + name).getBytes(StandardCharsets.UTF_8));
        songs.add(new Song(id, name, singer, seconds, audioUrl, lyricName));
    }

    /** Turns the sing switch; each user in tell is pushed to fetch it again. */
    public void setSwitch(boolean on, int... tell) {
        switchOn = on ? 1 : 0;
        for (int uid : tell) {
            JsonObject push = new JsonObject();
            push.addProperty("type", "service");
            push.addProperty("link", "inke://service=ACCOM_SWITCH");
            JsonArray rand = new JsonArray();
            rand.add("0");
            rand.add("0");
            push.add("rand", rand);
            backend.conn().pushToUser(uid, push, "accom_switch_" + pushes.incrementAndGet(), false);
        }
    }

    /** The ids of the songs the user added, newest first. */
    public List<Integer> userSongs(int uid) {
        return new ArrayList<>(songsOf(String.valueOf(uid)));
    }

    private List<Integer> songsOf(String uid) {
        return userSongs.computeIfAbsent(uid == null ? "" : uid, k -> new CopyOnWriteArrayList<>());
    }

    private Song song(int id) {
        for (Song song : songs) {
            if (song.id == id) {
                return song;
            }
        }
        return null;
    }

    private static Map<String, Object> track(Song song) {
        Map<String, Object> audio = new LinkedHashMap<>();
        audio.put("url", song.audioUrl);
        audio.put("has_full_url", true);
        audio.put("length", song.seconds);
        Map<String, Object> lyric = new LinkedHashMap<>();
        lyric.put("type", "lrc");
        lyric.put("url", song.lyricName);
        Map<String, Object> singer = new LinkedHashMap<>();
        singer.put("name", song.singer);
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("id", song.id);
        track.put("name", song.name);
        track.put("audio", audio);
        track.put("lyric", lyric);
        track.put("singer", singer);
        return track;
    }

    /** The songs from offset, count of them (all that follow when count is 0). */
    private static List<Song> page(List<Song> all, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, count <= 0 ? all.size() : Math.min(all.size(), from + count));
    }

    private Object switchState(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("switch", switchOn);
        return answer;
    }

    /** Type 0: the library; type 1: the caller's songs. pg_key is the offset of the page. */
    private Object list(Backend.Call call) {
        List<Song> listed = new ArrayList<>();
        if (AudioRooms.intArg(call, "type") == 1) {
            for (int id : songsOf(call.param("uid"))) {
                Song song = song(id);
                if (song != null) {
                    listed.add(song);
                }
            }
        } else {
            listed.addAll(songs);
        }
        int offset = AudioRooms.intArg(call, "pg_key");
        List<Object> tracks = new ArrayList<>();
        for (Song song : page(listed, offset, AudioRooms.intArg(call, "limit"))) {
            tracks.add(track(song));
        }
        int end = offset + tracks.size();
        Map<String, Object> answer = Backend.ok();
        answer.put("pgKey", end < listed.size() ? String.valueOf(end) : "");
        answer.put("tracks", tracks);
        return answer;
    }

    /** optype 1 adds the songs to the caller's list (to its front); 2 and 3 take them out. */
    private Object upload(Backend.Call call) throws Backend.Failure {
        int optype = AudioRooms.intArg(call, "optype");
        String ids = AudioRooms.arg(call, "track_ids");
        if (ids == null || (optype != 1 && optype != 2 && optype != 3)) {
            throw new Backend.Failure(400, "bad upload");
        }
        List<Integer> mine = songsOf(call.param("uid"));
        for (String id : ids.replaceAll("[^0-9,]", "").split(",")) {
            if (id.isEmpty() || song(Integer.parseInt(id)) == null) {
                continue;
            }
            Integer trackId = Integer.valueOf(id);
            synchronized (mine) {
                mine.remove(trackId);
                if (optype == 1) {
                    mine.add(0, trackId);
                }
            }
        }
        return Backend.ok();
    }

    /** The songs whose name or singer holds the keyword, from start, count of them, with the total. */
    private Object search(Backend.Call call) {
        String keyword = AudioRooms.arg(call, "keyword");
        List<Song> found = new ArrayList<>();
        for (Song song : songs) {
            if (keyword != null && !keyword.isEmpty() && (song.name.contains(keyword) || song.singer.contains(keyword))) {
                found.add(song);
            }
        }
        List<Object> results = new ArrayList<>();
        for (Song song : page(found, AudioRooms.intArg(call, "start"), AudioRooms.intArg(call, "count"))) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("track", track(song));
            results.add(result);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("total", found.size());
        answer.put("results", results);
        return answer;
    }
}

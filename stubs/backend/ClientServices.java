package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's calls for the release the app checks for updates against and its
 * package, the push tokens devices register, the share texts, and the log uploads (an upload
 * address per file, then the file itself).
 */
public final class ClientServices {

    /** A release the back end offers. */
    public static final class Release {
        public final String version;
        public final String desc;
        public final int mode;
        public final byte[] apk;

        Release(String version, String desc, int mode, byte[] apk) {
            this.version = version;
            this.desc = desc;
            this.mode = mode;
            this.apk = apk;
        }
    }

    /** One file the app sent to the upload address it was given. */
    public static final class Upload {
        public final String task;
        public final String type;
        public final String md5;
        public final long length;
        public volatile int bodyChars = -1;

        Upload(String task, String type, String md5, long length) {
            this.task = task;
            this.type = type;
            this.md5 = md5;
            this.length = length;
        }
    }

    private final Backend backend;
    private volatile Release release;
    /** uid -> push_type -> token */
    private final Map<String, Map<Integer, String>> pushTokens = Collections.synchronizedMap(new LinkedHashMap<String, Map<Integer, String>>());
    private final List<Map<String, Object>> tips = new CopyOnWriteArrayList<>();
    private volatile Map<String, Object> shareMark;
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final AtomicInteger uploadIds = new AtomicInteger();

    private ClientServices(Backend backend) {
        this.backend = backend;
    }

    public static ClientServices install(Backend backend) {
        ClientServices services = new ClientServices(backend);
        backend.route("LIVE_SERVICEINFO_UPGRADE", "/api/upgrade/check", services::upgrade);
        backend.route("PUSH_REGISTER", "/api/push/register", services::pushRegister);
        backend.route("LIVE_TIPS", "/api/share/tips", services::shareTips);
        backend.route("UPLOAD_TOKEN", "/api/upload/token", services::uploadToken);
        backend.route("UPLOAD_LOG_FILE", "/api/upload/file", services::uploadFile);
        backend.route("LIVE_SHARE_ADDR", "/api/share/addr", services::shareAddr);
        return services;
    }

    // ---------------------------------------------------------------- state

    /** Offers a release; its package is served from /files. mode 2 forces it, 4 pre-downloads. */
    public Release publishRelease(String version, String desc, int mode, byte[] apk) {
        release = new Release(version, desc, mode, apk);
        backend.putFile("release_" + version + ".apk", apk);
        return release;
    }

    public void addShareTip(String type, String title, String content) {
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("type", type);
        tip.put("title", title);
        tip.put("content", content);
        tip.put("tip_id", "tip" + (tips.size() + 1));
        tips.add(tip);
    }

    /** The hint that invites users to share (share_mark of the tips), with the page it opens. */
    public void setShareMark(String content, String url) {
        Map<String, Object> mark = new LinkedHashMap<>();
        mark.put("content", content);
        mark.put("buz_url", url);
        shareMark = mark;
    }

    /** The tokens a user's device registered, by push type (2 JPush, 3 Mi, 8 Huawei, 9 Oppo). */
    public Map<Integer, String> pushTokens(String uid) {
        Map<Integer, String> tokens = pushTokens.get(uid);
        return tokens == null ? Collections.<Integer, String>emptyMap() : new LinkedHashMap<>(tokens);
    }

    public List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    // ---------------------------------------------------------------- calls

    /** vc is the version code the app runs; the answer names the release when one is offered. */
    private Object upgrade(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        Release current = release;
        if (current != null) {
            Map<String, Object> upgrade = new LinkedHashMap<>();
            upgrade.put("version", current.version);
            upgrade.put("url", backend.origin() + "/files/release_" + current.version + ".apk");
            upgrade.put("desc", current.desc);
            upgrade.put("md5", md5(current.apk));
            upgrade.put("mode", current.mode);
            answer.put("upgrade", upgrade);
        }
        return answer;
    }

    private Object pushRegister(Backend.Call call) throws Backend.Failure {
        String uid = value(call, "id");
        if (uid == null || uid.isEmpty() || "0".equals(uid)) {
            throw new Backend.Failure(400, "no user");
        }
        Map<Integer, String> tokens = pushTokens.get(uid);
        if (tokens == null) {
            tokens = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());
            pushTokens.put(uid, tokens);
        }
        String meta = value(call, "meta");
        JsonElement metas = meta == null ? null : Backend.GSON.fromJson(meta, JsonElement.class);
        if (metas == null && call.json().has("meta")) {
            metas = call.json().get("meta");
        }
        if (metas != null && metas.isJsonArray()) {
            for (JsonElement element : metas.getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                tokens.put(entry.get("push_type").getAsInt(), entry.get("token").getAsString());
            }
        } else if (metas == null) {
            // a registration without tokens withdraws the device's tokens
            tokens.clear();
        }
        return Backend.ok();
    }

    private Object shareTips(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("tips", new ArrayList<>(tips));
        if (shareMark != null) {
            answer.put("share_mark", shareMark);
        }
        return answer;
    }

    /**
     * The page a share links to, with its title and text: type 1 a live room (liveid), 2 a short
     * video (feedid), 3 a user's home page, 4 a topic (topic_id), any other a contributor list (a
     * prefix the app completes); the text names the sharer (user_name) and the owner (creator_name).
     */
    private Object shareAddr(Backend.Call call) {
        String type = value(call, "type");
        String page;
        String subject;
        if ("1".equals(type)) {
            page = "/share/live?liveid=" + value(call, "liveid");
            subject = "a live";
        } else if ("2".equals(type)) {
            page = "/share/feed?feedid=" + value(call, "feedid");
            subject = value(call, "topic");
        } else if ("3".equals(type)) {
            // a user's home page: the app adds the user and the app it goes to
            page = "/share/user";
            subject = "the home page";
        } else if ("4".equals(type)) {
            page = "/share/topic?topic_id=" + value(call, "topic_id");
            subject = value(call, "topic_name");
        } else {
            // the app adds the list's owner, the viewer and the list's period to this prefix
            page = "/share/contributors?";
            subject = "the contributor list";
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("share_addr", backend.origin() + page);
        answer.put("title", value(call, "creator_name") + ": " + subject);
        answer.put("content", value(call, "user_name") + " shares " + subject);
        return answer;
    }

    /** resource: [{type, length, md5, task}]; each gets an address of its own to send the file to. */
    private Object uploadToken(Backend.Call call) throws Backend.Failure {
        JsonElement resource = call.json().get("resource");
        String raw = value(call, "resource");
        if (resource == null && raw != null) {
            resource = Backend.GSON.fromJson(raw, JsonElement.class);
        }
        if (resource == null || !resource.isJsonArray() || ((JsonArray) resource).size() == 0) {
            throw new Backend.Failure(400, "no resource");
        }
        List<Map<String, Object>> response = new ArrayList<>();
        for (JsonElement element : resource.getAsJsonArray()) {
            JsonObject file = element.getAsJsonObject();
            Upload upload = new Upload(text(file, "task"), text(file, "type"), text(file, "md5"),
                    file.has("length") ? file.get("length").getAsLong() : 0);
            uploads.add(upload);
            int id = uploadIds.getAndIncrement();
            Map<String, Object> target = new LinkedHashMap<>();
            target.put("method", "POST");
            target.put("url", backend.origin() + "/api/upload/file?id=" + id);
            target.put("effect_url", backend.origin() + "/files/upload_" + id);
            target.put("headers", Collections.singletonMap("Content-Type", Collections.singletonList("application/octet-stream")));
            response.add(target);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("response", response);
        return answer;
    }

    private Object uploadFile(Backend.Call call) throws Backend.Failure {
        String id = call.param("id");
        int index;
        try {
            index = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new Backend.Failure(400, "no upload id");
        }
        if (index < 0 || index >= uploads.size()) {
            throw new Backend.Failure(404, "unknown upload");
        }
        uploads.get(index).bodyChars = call.body.length();
        return Backend.ok();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Backend.Call call, String name) {
        String value = call.param(name);
        if (value == null && call.json().has(name) && call.json().get(name).isJsonPrimitive()) {
            value = call.json().get(name).getAsString();
        }
        return value;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }
}

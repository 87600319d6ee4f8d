package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The back end's calls for the tracking upload (CLIENT_LOG_UPLOAD). The app sends a
 * batch of records (md_eid, md_etype, md_einfo ...) as one gzip body, the records' JSON one after
 * the other; the back end keeps every record it receives.
 */
public final class Tracks {

    private final List<JsonObject> records = new CopyOnWriteArrayList<>();

    private Tracks() {
    }

    /** Adds the tracking upload to the back end and returns its store of records. */
    public static Tracks install(Backend backend) {
        Tracks tracks = new Tracks();
        backend.route("CLIENT_LOG_UPLOAD", "/api/log/client_upload", tracks::upload);
        return tracks;
    }

    /** Every record received so far, oldest first. */
    public List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    private Object upload(Backend.Call call) throws Exception {
        if (call.body == null || call.body.trim().isEmpty()) {
            throw new Backend.Failure(400, "empty upload");
        }
        List<JsonObject> batch = new ArrayList<>();
        JsonReader reader = new JsonReader(new StringReader(call.body));
        reader.setLenient(true);
        while (reader.peek() != JsonToken.END_DOCUMENT) {
            JsonElement element = JsonParser.parseReader(reader);
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        batch.add(item.getAsJsonObject());
                    }
                }
            } else if (element.isJsonObject()) {
                batch.add(element.getAsJsonObject());
            }
        }
        for (JsonObject record : batch) {
            if (!record.has("md_eid") || !record.has("md_etime")) {
                throw new Backend.Failure(400, "a record without md_eid or md_etime");
            }
        }
        records.addAll(batch);
        return Backend.ok();
    }
}

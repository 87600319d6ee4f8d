/*
 * Collects LogItem entries under one topic and source, both starting as empty strings, and turns
 * them into a single JSON object with __source__, __topic__ and __logs__ keys. Callers add items
 * with addLog, then call toJsonString to get the serialised group.
 */
package com.megvii.zhimasdk.logs;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LogGroup
 * * {@link LogGroup} 是日志分组，每组日志有一个主题，一个来源。<br>
 * * LogGroup 添加 LogItem 后，调用 method:toJsonString() 转换为Json字符串。
 */
public class LogGroup {
    private String topic;
    private String source;

    protected List<LogItem> logs;

    public LogGroup() {
        topic = "";
        source = "";
        logs = new ArrayList<LogItem>();
    }

    public void addLog(LogItem logItem) {
        logs.add(logItem);
    }

    /**
     * @return jsonString
     */
    public String toJsonString() {
        JSONObject jsonLogGroup = new JSONObject();
        String jsonString = null;

        try {
            jsonLogGroup.put("__source__", source);
            jsonLogGroup.put("__topic__", topic);

            JSONArray jsonArray = new JSONArray();
            for (LogItem logItem : logs) {
                Map<String, Object> itemMap = logItem.toMap();
                // Each item becomes its own JSONObject built from its map, so entries in __logs__
                // keep the order in which they were added.
                JSONObject temp = new JSONObject(itemMap);
                jsonArray.put(temp);
            }

            jsonLogGroup.put("__logs__", jsonArray);

            jsonString = jsonLogGroup.toString();

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // On a JSONException the method returns null rather than partial JSON, so callers must
            // check for null.
            jsonString = null;
        }

        return jsonString;
    }
}

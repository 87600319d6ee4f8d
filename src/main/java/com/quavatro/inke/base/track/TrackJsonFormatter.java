/*
 * Turns a list of items into newline-separated JSON lines, one per item, using JsonUtils.
 */
package com.quavatro.inke.base.track;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.util.List;

import rx.functions.Func1;

public class TrackJsonFormatter {

    @NonNull
    public static <T> String toJsonLines(@NonNull List<? extends T> dataCollection) {
        // An item whose JSON is empty is logged with a stack trace and mapped to null, which
        // skipNulls drops. A list of three with one failure gives two lines, and an empty list
        // gives an empty string.
        return Joiner.on("\n").skipNulls().join(CollectionUtils.map(dataCollection, new Func1() {
            @Override public Object call(Object o) {
                // Unchecked cast: each element is treated as T to pick the typed helper below.
                return toJson((T) o);
            }

            public String toJson(T item) {
                String json = JsonUtils.toJson(item);
                if (StringUtils.isEmpty(json)) {
                    Logger.errorThrowable(new RuntimeException("TRACE"),
                            "转换为json 失败，from: %s, json: %s", item, json);
                    json = null;
                }
                return json;
            }
        }));
    }
}

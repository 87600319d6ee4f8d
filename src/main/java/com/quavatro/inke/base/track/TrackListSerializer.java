/*
 * Turns a list into one string by serializing each item to JSON with SafeJsonUtils and
 * concatenating the results with no separator. An item whose JSON is empty becomes null and is
 * skipped by the joiner, so {"a":1} and {"b":2} give {"a":1}{"b":2}.
 */
package com.quavatro.inke.base.track;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import rx.functions.Func1;

import java.util.List;

public class TrackListSerializer {

    @NonNull
    public static <T> String serialize(@NonNull List<? extends T> dataCollection) {
        final Iterable<String> listString = CollectionUtils.transform(dataCollection, new Func1<T, String>() {
            @Override
            public String call(T track) {
                String json = SafeJsonUtils.toJson(track);
                if (StringUtils.isEmpty(json)) {
                    json = null;
                }
                return json;
            }
        });
        return Joiner.on("").skipNulls().join(listString);
    }
}

/*
 * Parses one feed object out of a response's "feed" field into the class given at construction,
 * and hands it out through getData.
 */
package com.quavatro.cyvozo.business.shortvideo.model.feedparse;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得单个Feed的解析类
 */

public class SingleFeedParser<E> extends ObjectResponse<E> {
    private Class<E> feedClass;

    public SingleFeedParser(final Class<E> aCls) {
        super(aCls);
        this.feedClass = aCls;
    }

    private E feed;

    @Override
    public boolean parseData(String strJsonData, JSONObject aData) {
        try {
            // getString throws JSONException when "feed" is absent; feed is then not reassigned
            // and keeps its earlier value (null on a new parser), and that value decides the
            // return.
            feed = JsonUtils.fromJson(aData.getString("feed"), feedClass);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return feed != null;
    }

    @Override
    public E getData() {
        return feed;
    }
}

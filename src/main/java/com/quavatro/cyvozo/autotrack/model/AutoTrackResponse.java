/*
 * Converts a raw JSON response string into an entity of the class given at construction through
 * SafeJsonUtils, and keeps the parsed result for later reads.
 */
package com.quavatro.cyvozo.autotrack.model;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import org.json.JSONObject;

public class AutoTrackResponse<E>
{
    private Class<E> mEntityClass;
    protected E resultEntity;

    public AutoTrackResponse(Class<E> entityClass) {
        mEntityClass = entityClass;
    }

    /**
     * Parses the raw response string into the entity class; returns false when SafeJsonUtils
     * yields null.
     */
    public boolean parserBody(String response, JSONObject body)
    {
        this.resultEntity = SafeJsonUtils.fromJson(response, this.mEntityClass);

        return this.resultEntity != null;
    }

    public E getResultEntity()
    {
        return this.resultEntity;
    }
}

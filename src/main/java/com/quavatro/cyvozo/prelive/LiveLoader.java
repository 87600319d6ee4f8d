/*
 * Contract for loading a room and reporting the result, along with the origin entity, to a
 * LoadListener.
 */
package com.quavatro.cyvozo.prelive;

import com.quavatro.cyvozo.common.plugin.model.FromEntity;

/**
 * 房间加载
 */

public interface LiveLoader {
    void load(LiveNetLoader.LoadListener listener, FromEntity entity);
}

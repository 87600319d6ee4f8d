/*
 * Holds one public LiveNowPublishModel field and has no constructor, so it starts null.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.room.entity.live.LiveNowPublishModel;

public class LiveNowPublishEvent {

    public LiveNowPublishModel publishModel;

}

/*
 * Orders live notices for sorting. compareTo hands off to compareWith, which ranks by type, then
 * by the wrapped notice's type, then by sequence, each ascending.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;

public class LiveNoticeEvent implements Comparable {

    @Override
    public int compareTo(Object o) {
        return compareWith((LiveNoticeEvent) o);
    }

    public LiveNoticeEvent(int type, RoomLiveNotice roomLiveNotice) {
        this.type = type;
        this.roomLiveNotice = roomLiveNotice;
    }

    public LiveNoticeEvent(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public int compareWith(LiveNoticeEvent ohterEvent) {
        // A null other compares as equal.
        if (ohterEvent == null) {
            return 0;
        }
        if (this.type != ohterEvent.type) {
            return this.type - ohterEvent.type;
        } else {
            // Notice types are compared only when both events wrap a notice; otherwise sequence
            // decides. E.g. equal types with notice types 2 and 5 give -3, so this event sorts
            // first.
            if (this.roomLiveNotice != null && ohterEvent.roomLiveNotice != null) {
                int thisType = this.roomLiveNotice.type;
                int ohterType = ohterEvent.roomLiveNotice.type;
                if (thisType != ohterType) {
                    return thisType - ohterType;
                }
            }

            return this.sequence - ohterEvent.sequence;
        }
    }


    public String title;
    public String content;
    public int type;

    public int sequence;

    public RoomLiveNotice roomLiveNotice;

}

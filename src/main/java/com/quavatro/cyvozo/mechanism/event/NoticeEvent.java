/*
 * Makes notices sortable by ordering them first by type, then by the type of the attached
 * RoomLiveNotice when both events have one, then by order. Both constructors leave order at zero,
 * so it acts only when a caller assigns it.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;

public class NoticeEvent implements Comparable<NoticeEvent> {
    public int type;
    public int order;
    public String title;
    public String content;
    public RoomLiveNotice notice;


    /**
     * Natural ordering defers to compareByPriority, so sorting a list of these puts lower type
     * values first.
     */
    @Override
    public int compareTo(NoticeEvent o) {
        return this.compareByPriority(o);
    }

    public NoticeEvent(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public NoticeEvent(int type, RoomLiveNotice notice) {
        this.type = type;
        this.notice = notice;
    }

    public int compareByPriority(NoticeEvent ohterEvent) {
        int result = 0;
        // A null argument gives 0, so null compares as equal instead of throwing.
        if (ohterEvent == null) {

        } else {
            if (this.type != ohterEvent.type) {
                // Subtracting gives ascending order: with type 2 against type 5 the result is -3,
                // so type 2 sorts first.
                result = this.type - ohterEvent.type;
            } else {
                // Notice types are compared only when both events carry a notice. Otherwise the
                // tie goes straight to order.
                if (this.notice != null && ohterEvent.notice != null) {
                    int thisWebNoticeType = this.notice.type;
                    int otherWebNoticeType = ohterEvent.notice.type;
                    if (thisWebNoticeType != otherWebNoticeType) {
                        return thisWebNoticeType - otherWebNoticeType;
                    }
                }
                result = this.order - ohterEvent.order;
            }
        }
        return result;
    }
}

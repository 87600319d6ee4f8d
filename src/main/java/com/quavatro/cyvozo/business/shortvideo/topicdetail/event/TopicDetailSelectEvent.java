/*
 * Holds no fields, so its type alone carries meaning to a receiver.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.event;

public class TopicDetailSelectEvent {

    public TopicDetailSelectEvent() {

    }
}

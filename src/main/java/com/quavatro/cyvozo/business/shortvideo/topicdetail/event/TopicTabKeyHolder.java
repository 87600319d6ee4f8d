/*
 * Wraps a single public, mutable tab key string, stored as given.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.event;

public class TopicTabKeyHolder {
    public String tabKey;

    public TopicTabKeyHolder(String mTabKey) {
        this.tabKey = mTabKey;
    }

}

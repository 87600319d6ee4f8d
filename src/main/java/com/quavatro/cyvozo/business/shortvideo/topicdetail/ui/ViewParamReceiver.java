/*
 * Lets a view take a new ViewParam after it was created, as TopicDetailView does to switch topics.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import com.quavatro.cyvozo.common.widget.ViewParam;

public interface ViewParamReceiver {
    void onViewParamChanged(ViewParam viewParam);
}

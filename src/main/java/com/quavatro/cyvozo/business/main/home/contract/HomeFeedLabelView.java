/*
 * Receives the list of feed label models to show.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

import java.util.ArrayList;

public interface HomeFeedLabelView {
    void setFeedLabels(ArrayList<HomeFeedLabelModel> labels);
}

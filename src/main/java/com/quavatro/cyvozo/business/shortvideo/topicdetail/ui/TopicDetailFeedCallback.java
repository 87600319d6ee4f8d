package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

import java.util.List;

/**
 * The topic feed list as its presenters drive it: a first page (refresh) and further pages, each
 * with a TopicDetailEntity or an error, and the feeds the list holds.
 */
public interface TopicDetailFeedCallback {

    void onRefreshSuccess(Object data);

    void onRefreshFailed(int status, String msg);

    void onLoadMoreSuccess(Object data);

    void onLoadMoreFailed(int status, String msg);

    List<FeedUserInfoModel> getDataList();
}

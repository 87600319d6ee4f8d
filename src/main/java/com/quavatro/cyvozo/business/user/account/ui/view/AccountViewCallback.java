package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.user.label.entity.LabelModel;

import java.util.List;

/**
 * A view that shows the user's labels as LabelPresenter loads them. The views name their loading
 * steps differently (onLoadStart/onLoadEnd, onLoadFinish, showLoading/hideLoading); the defaults
 * hand the presenter's calls to those names.
 */
public interface AccountViewCallback {

    void setData(List<LabelModel> labels);

    default void showLoading() {
        onLoadStart();
    }

    default void hideLoading() {
        onLoadEnd();
        onLoadFinish();
    }

    default void showError() {
        onLoadFailed();
        onLoadFail();
    }

    /** The labels changed on the back end: load them again. */
    default void refreshLabels() {
    }

    default void onLoadStart() {
    }

    default void onLoadEnd() {
    }

    default void onLoadFinish() {
    }

    default void onLoadFailed() {
    }

    default void onLoadFail() {
    }
}

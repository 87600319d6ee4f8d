/*
 * A fragment base that owns a LoadingView. Its retry callback calls onRetry, and the show and hide
 * helpers do nothing until createLoadingView has run.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.view.ViewGroup;

import com.quavatro.cyvozo.mechanism.LoadingView;

public abstract class CyvoZoBaseLoadingFragment extends CyvoZoBaseFragment {

    public boolean loadFinished;

    protected LoadingView loadingView;

    /**
     * Passed to the LoadingView so that a retry from the view reaches onRetry.
     */
    private ReadyListener retryListener = new ReadyListener() {
        @Override
        public void onReady() {
            onRetry();
        }
    };

    /**
     * Must run before showLoading or hideLoading have any effect; each call replaces the stored
     * view.
     */
    protected LoadingView createLoadingView(ViewGroup root){
        loadingView = new LoadingView(getContext(), root, retryListener);
        return loadingView;
    }

    /**
     * The default sets loadFinished; subclasses override it to reload.
     */
    public void onRetry() {
        loadFinished = true;
    }

    public void showLoading() {
        if (loadingView != null)
            loadingView.showLoading();
    }

    public void hideLoading() {
        if (loadingView != null)
            loadingView.hideLoading();
    }
}

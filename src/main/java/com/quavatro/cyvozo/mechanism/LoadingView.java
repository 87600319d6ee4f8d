/*
 * Controls a loading overlay inflated into a parent view: a container holding a progress bar and a
 * no-content area with an image and text. The show and hide methods toggle these views'
 * visibility. The empty state picks its message from the current network mode, and a tap on its
 * image calls the ReadyListener's onRetry, possibly after waiting for the network. Several public
 * methods are aliases that forward to showLoading, hideAll or showEmptyState.
 */
package com.quavatro.cyvozo.mechanism;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.base.ReadyListener;
import com.quavatro.cyvozo.mechanism.network.Network;

public class LoadingView {
    private Context context;
    private ReadyListener listener;
    private View container;
    private TextView noContentText;
    private ImageView noContentImage;
    private TextView loadingText;
    private View progressBar;
    private View noContentView;

    public LoadingView(Context context, ViewGroup parent, ReadyListener listener) {
        this.context = context;
        this.listener = listener;
        initViews(parent);
    }

    private void initViews(ViewGroup parent) {
        try {
            // Passing true attaches the layout to parent and makes inflate return parent, so the
            // views are looked up from parent.
            View loadView = LayoutInflater.from(context).inflate(R.layout.loading, parent, true);
            container = loadView.findViewById(R.id.loading_container);
            container.setVisibility(View.GONE);
            progressBar = loadView.findViewById(R.id.loading_progressbar);
            loadingText = (TextView) container.findViewById(R.id.txt_loading);
            loadingText.setVisibility(View.GONE);
            noContentView = loadView.findViewById(R.id.loading_nocontent);
            noContentImage = (ImageView) loadView.findViewById(R.id.img_nocontent);
            noContentText = (TextView) loadView.findViewById(R.id.txt_nocontent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * With the network up, the message says there is no content and a tap retries at once.
     * Otherwise the message says there is no network and the tap waits for the network.
     */
    public void showEmptyState() {
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            showEmptyWithRetry(R.drawable.default_video, AppContexts.getString4(R.string.response_no_content), false);
        } else {
            showEmptyWithRetry(R.drawable.default_video, AppContexts.getString4(R.string.network_no_avaliable), true);
        }
    }

    public void showEmpty(@DrawableRes final int drawableRes, final String msg) {
        showEmptyWithRetry(drawableRes, msg, false);
    }

    /**
     * The flag is captured by the click listener, and each call replaces that listener, so the
     * latest call decides how a tap retries.
     */
    public void showEmptyWithRetry(@DrawableRes final int drawableRes, final String msg, final boolean delayRetryUtilNetWorkOk) {
        if (container == null) return;
        container.setVisibility(View.VISIBLE);
        noContentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noContentImage.setImageResource(drawableRes);
        noContentText.setText(msg);
        noContentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryWhenNetworkOk(delayRetryUtilNetWorkOk);
            }
        });
    }

    public void hideAll() {
        if (container == null) return;
        container.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Without the flag, onRetry runs at once. With it, onRetry runs only if the network is up. If
     * the network is down, the empty state is redrawn on the main thread after 500 ms, which reads
     * the network mode again and sets the listener from it.
     */
    private void retryWhenNetworkOk(boolean delayRetryUtilNetWorkOk) {
        if (!delayRetryUtilNetWorkOk) {
            listener.onRetry();
            return;
        }
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            listener.onRetry();
        } else {
            /**
             * 重新刷新状态
             */
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEmptyState();
                }
            }, 500);
        }
    }


    /**
     * Unlike showEmptyWithRetry, this checks each view for null separately.
     */
    public void showLoading() {
        if (container != null)
            container.setVisibility(View.VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (noContentView != null)
            noContentView.setVisibility(View.GONE);
    }

    /**
     * Hides only the container; the progress bar and empty views keep their current visibility for
     * the next time the container is shown.
     */
    public void hideLoading() {
        container.setVisibility(View.GONE);
    }

    public void hide() {
        hideAll();
    }

    /**
     * The empty page: "no content" with the network up, "no network" with a retry otherwise.
     */
    public void showError() {
        showEmptyState();
    }

    public void showFailure() {
        showEmptyState();
    }

    // ---- under the names the home pages call ----

    public void showLoadingView() {
        showLoading();
    }

    public void hideLoadingView() {
        hideAll();
    }

    /**
     * The page's content is shown: the loading and empty states go away.
     */
    public void showContent() {
        hideAll();
    }

    public void showEmptyView() {
        showEmptyState();
    }
}

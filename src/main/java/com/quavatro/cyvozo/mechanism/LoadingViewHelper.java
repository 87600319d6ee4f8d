/*
 * Inflates a loading layout into a caller's ViewGroup and switches it between three states:
 * hidden, a progress indicator, and an image with text for empty results or no network. initViews
 * finds all views once, and the show and hide methods then only toggle visibility. A tap on the
 * empty-state image calls LoadMoreCallback.onLoadMore so the caller can reload. The container
 * stays hidden until a show method runs.
 */
package com.quavatro.cyvozo.mechanism;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.base.LoadMoreCallback;
import com.quavatro.cyvozo.mechanism.network.Network;

/**
 * View 辅助类，显示隐藏 加载网络图，loading image图，提示图，空图
 */
public class LoadingViewHelper {

    private Context context;
    /**
     * Called on every retry tap without a null check, so it must be set whenever the empty state
     * can appear.
     */
    private LoadMoreCallback listener;
    private View container;
    private View progressBar; //loading image
    private TextView loadingText;//loading text

    private View noContentView;// 没有结果图，网络连接失败
    private ImageView noContentImage;
    private TextView noContentText;

    public LoadingViewHelper(Context context, ViewGroup container, LoadMoreCallback listener) {
        this.context = context;
        this.listener = listener;
        initViews(container);
    }

    public LoadingViewHelper(Context context, ViewGroup container, LoadMoreCallback listener, int marginTop) {
        this.context = context;
        this.listener = listener;
        initViews(container);
        if (this.container != null) {
            // Needs the container's parent to give it MarginLayoutParams; the top margin is set
            // and the other three become 0.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.container.getLayoutParams();
            layoutParams.setMargins(0, marginTop, 0, 0);
            this.container.setLayoutParams(layoutParams);
        }
    }


    public void setMarginTop(int marginTop) {
        if (this.container != null) {
            // Casts to RelativeLayout.LayoutParams, so this works only when the container's parent
            // is a RelativeLayout and throws ClassCastException otherwise.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
            layoutParams.setMargins(0, marginTop, 0, 0);
            this.container.setLayoutParams(layoutParams);
        }
    }


    private void initViews(ViewGroup root) {

        try {
            // inflate the loading layout into root and look up its views
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns root itself, so the lookups below search all
            // of root.
            View rootView = inflater.inflate(R.layout.loading, root, true);
            this.container = rootView.findViewById(R.id.loading_container);
            this.container.setVisibility(View.GONE);

            progressBar = rootView.findViewById(R.id.loading_progressbar);


            this.loadingText = (TextView) container.findViewById(R.id.txt_loading);
            this.loadingText.setVisibility(View.GONE);

            // 没有结果的View
            noContentView = rootView.findViewById(R.id.loading_nocontent);
            noContentImage = (ImageView) rootView.findViewById(R.id.img_nocontent);
            noContentText = (TextView) rootView.findViewById(R.id.txt_nocontent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }


    }


    /**
     * 显示NetworkNoAvaliable 或者 暂无数据
     */
    public void showNoNetworkOrEmpty() {
        // With a working network a tap retries at once; otherwise the retry waits for the network,
        // as retryWhenNetworkOk shows.
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            //显示response_no_content
            this.showNoContent(R.drawable.default_video, ResourceUtils.getString(R.string.response_no_content));
        } else {
            //显示 network_no_avaliable
            this.showNoContent(R.drawable.default_video, ResourceUtils.getString(R.string.network_no_avaliable), true);
        }
    }

    /**
     * 显示 图和txt
     *
     * @param txt
     */
    public void showNoContent(@DrawableRes int imageResId, String txt) {
        showNoContent(imageResId, txt, false);
    }


    public void showNoContent(@DrawableRes int imageResId, String txt, final boolean delayRetryUtilNetWorkOk) {
        if (this.container != null) {
            this.container.setVisibility(View.VISIBLE);
            this.noContentView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            noContentImage.setImageResource(imageResId);
            noContentText.setText(txt);
            // Each call replaces the earlier listener, so the retry mode follows the latest call.
            noContentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryWhenNetworkOk(delayRetryUtilNetWorkOk);
                }
            });
        }
    }

    /**
     * hide loading image view
     */
    public void hideAll() {
        if (this.container != null) {
            this.container.setVisibility(View.GONE);
            this.noContentView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);

        }
    }

    private void retryWhenNetworkOk(boolean delayUtilNetworkOk) {
        if (delayUtilNetworkOk) {
            // Example: with the flag true and no network, a tap posts showNoNetworkOrEmpty to the
            // main thread 500 ms later, which checks the network again and redraws; onLoadMore
            // runs only on a tap made while the network is OK.
            if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                listener.onLoadMore();
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNoNetworkOrEmpty();
                    }
                }, 500);
            }
        } else {
            listener.onLoadMore();
        }
    }


    public void showLoading() {
        // Each view is checked for null on its own, so a partly found layout still shows what it
        // has; the loading text keeps its visibility.
        if (this.container != null) {
            this.container.setVisibility(View.VISIBLE);
        }
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        if (this.noContentView != null) {
            this.noContentView.setVisibility(View.GONE);
        }
    }

    public void hideContainer() {
        // Unlike the other methods this has no null check, so it relies on initViews having found
        // the container.
        this.container.setVisibility(View.GONE);
    }

}

/*
 * Loading indicator that inflates a progress bar layout into itself and sizes the bar as a
 * centered square one fifteenth of the screen width. show and hide switch between VISIBLE and
 * GONE, and the loading-named methods forward to them.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

public class InkeLoadingView extends CyvoZoBaseView {

    public InkeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int screenWidth = com.quavatro.cyvozo.common.widget.ScreenUtils.getScreenWidth(context);
        // Integer division, so a 1080-pixel-wide screen gives a 72-pixel square.
        final int imageWidth = screenWidth / 15;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout and returns the root. The result is
        // therefore this view itself, and the params set below size the whole view as well as the
        // bar.
        FrameLayout relativeLayout = (FrameLayout) layoutInflater.inflate(
                R.layout.inke_loading_progress_view, this);

        ProgressBar bar = (ProgressBar) relativeLayout.findViewById(R.id.loading_progressbar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        layoutParams.gravity = Gravity.CENTER;
        bar.setLayoutParams(layoutParams);
        relativeLayout.setLayoutParams(layoutParams);
        if (getVisibility() == VISIBLE) show();
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }


    /**
     * The same as show.
     */
    public void showLoading() {
        show();
    }

    /**
     * The same as hide.
     */
    public void hideLoading() {
        hide();
    }

    /**
     * The same as hide.
     */
    public void stopLoading() {
        hide();
    }

}

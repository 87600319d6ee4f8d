/*
 * A tab loading spinner, centred in a square whose side is one fifteenth of the screen width; show
 * and hide toggle between VISIBLE and GONE.
 */
package com.quavatro.cyvozo.business.tab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

public class InkeTabLoadingView extends BaseTabView {


    public InkeTabLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int screenWidth = ResourceUtils.getScreenSize().getWidth();
        // Integer division, so a 1080-pixel-wide screen gives 72 and a 1000-pixel one gives 66.
        int itemWidth = screenWidth / 15;
        // With this view as root the layout is attached here and the root is returned, so the same
        // centred square params end up on both the spinner and this view.
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.inke_loading_progress_view, this);
        ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);
        mLayoutParams.gravity = Gravity.CENTER;
        loading.setLayoutParams(mLayoutParams);
        view.setLayoutParams(mLayoutParams);
        if (getVisibility() == VISIBLE) {
            show();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }


}

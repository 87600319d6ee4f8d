/*
 * Shows one portrait image as a square as wide as the screen; callers get the image view to load
 * into it, and setUrl only stores the URL.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

public class AvatarGalleryView extends LinearLayout {

    private SimpleDraweeView portraitView;

    public String url;

    public AvatarGalleryView(Context context) {
        super(context);
        init();
    }

    private void init() {
        int width = ScreenUtils.getScreenWidth(getContext());
        inflate(getContext(), R.layout.avatar_gallery_layout, this);
        portraitView = (SimpleDraweeView) findViewById(R.id.img_portrait);
        // Both sides take the screen width, so a 1080-pixel-wide screen gives a 1080 by 1080
        // portrait.
        LinearLayout.LayoutParams  params = (LayoutParams) portraitView.getLayoutParams();
        params.width = width;
        params.height = width;
        portraitView.setLayoutParams(params);
    }

    public SimpleDraweeView getSimpleDraweeView(){
        return portraitView;
    }

    public void setUrl(String url){
        this.url = url;
    }
}

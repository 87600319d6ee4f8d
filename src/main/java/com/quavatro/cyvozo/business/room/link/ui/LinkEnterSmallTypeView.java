/*
 * Row showing a title and an icon, inflated from link_enter_small_type through
 * CustomBaseViewLinear's getLayoutId and initViews hooks. setData relies on initViews having found
 * both views; it sets the text and passes the icon string unchanged to ImageLoader with the small
 * cache choice.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class LinkEnterSmallTypeView extends CustomBaseViewLinear {
    private TextView titleView;
    private SimpleDraweeView iconView;

    public LinkEnterSmallTypeView(Context context) {
        super(context);
    }

    public LinkEnterSmallTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.link_enter_small_type;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.enter_title);
        iconView = (SimpleDraweeView) findViewById(R.id.enter_icon);
    }


    public void setData(String title, String iconods) {
        titleView.setText(title);
        ImageLoader.loadImage(iconView, iconods, ImageRequest.CacheChoice.SMALL);
    }
}

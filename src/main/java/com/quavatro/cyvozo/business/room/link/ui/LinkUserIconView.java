/*
 * Shows one small avatar, loaded at 24 by 24 dp with the default head as placeholder. The avatar
 * can come from three kinds of input: a LinkEnterNumEntity user, a MultiLinkApplyUserEntity or a
 * bare portrait string. Layout and view lookup go through the CustomBaseViewLinear hooks
 * getLayoutId and initViews.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class LinkUserIconView extends CustomBaseViewLinear {


    private SimpleDraweeView iconView;


    public LinkUserIconView(Context context) {
        super(context);
    }

    public LinkUserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_link_user_icon;
    }

    @Override
    protected void initViews() {
        iconView = (SimpleDraweeView) findViewById(R.id.icon);
    }


    public void setData(LinkEnterNumEntity.User userModel) {
        if (userModel != null) {
            // ptr 为空时使用 portrait
            String ptr = TextUtils.isEmpty(userModel.ptr) ? userModel.portrait : userModel.ptr;
            // This path passes the chosen value to the loader as is, without resolving it through
            // ImageUrlBuilder as the other two setters do.
            ImageLoader2.displayBannerDp(ptr, iconView, R.drawable.default_head, 24, 24);
        }
    }

    /**
     * @param userModel 成员数据model
     */
    public void setData(MultiLinkApplyUserEntity userModel) {
        // A null model or an empty portrait skips loading, so the view keeps whatever image it
        // showed before.
        if (userModel != null && !TextUtils.isEmpty(userModel.portrait)) {
            String path = ImageUrlBuilder.resolveUrl(userModel.getPortrait());
            ImageLoader2.displayBannerDp(path, iconView, R.drawable.default_head, 24, 24);
        }
    }

    public void setImageUrl(String portrait) {
        // An empty or null portrait leaves the current image in place; otherwise the string is
        // resolved through ImageUrlBuilder before loading.
        if (!TextUtils.isEmpty(portrait)) {
            portrait = ImageUrlBuilder.resolveUrl(portrait);
            ImageLoader2.displayBannerDp(portrait, iconView, R.drawable.default_head, 24, 24);
        }
    }


}

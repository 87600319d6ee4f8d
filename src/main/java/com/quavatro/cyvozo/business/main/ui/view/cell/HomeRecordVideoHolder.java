/*
 * A cover-only cell for one live recording. bindData stores the LiveModel and loads its image at
 * 600×600, falling back to the creator's portrait, and tapping the cover opens playback of the
 * recording with the current adapter position and tabKey.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 首页 - 直播录屏
 */
public class HomeRecordVideoHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private Context context;
    private SimpleDraweeView coverImg;
    private LiveModel liveModel;
    private String tabKey;
    private boolean showIcon;

    public HomeRecordVideoHolder(View itemView, String tabKey, boolean showIcon) {
        super(itemView);
        context = itemView.getContext();
        this.tabKey = tabKey;
        this.showIcon = showIcon;
        coverImg = (SimpleDraweeView) itemView.findViewById(R.id.img_cover);
        coverImg.setOnClickListener(this);
    }

    @Override
    public void bindData(Object item, int position) {
        // Items that are not LiveModel are ignored, which keeps the previous model and cover.
        if (null != item && item instanceof LiveModel) {
            this.liveModel = (LiveModel) item;
            // If the recording image is blank and there is no creator, the cover is left
            // unchanged.
            String picurl = "";
            if (!StringUtils.isBlank(liveModel.image)) {
                picurl = liveModel.image;
            }
            if (!StringUtils.isBlank(picurl)) {
                String imgurl = ImageUrlBuilder.buildSizedUrl(picurl, 600, 600);
                ImageLoader.loadImage(coverImg, imgurl, ImageRequest.CacheChoice.DEFAULT);
            } else {
                if (null != liveModel.creator) {
                    String imgurl = ImageUrlBuilder.buildSizedUrl(liveModel.creator.getPortrait(), 600, 600);
                    ImageLoader.loadImage(coverImg, imgurl, ImageRequest.CacheChoice.DEFAULT);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before any bind, and repeat taps within 1000 ms, are ignored.
        if (null == liveModel || ClickUtils.isFastDoubleClick(1000L, v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_cover:
                // The adapter position is read at click time, so it reflects moves made since the
                // bind.
                DMGT.gotoLiveRecord(context, liveModel, getAdapterPosition(), tabKey);
                break;
            case R.id.img_cover_portrait:
                if (null != liveModel.creator)
                    DMGT.openOtherUserHome(itemView.getContext(), liveModel.creator.id);
                break;
            default:
                break;
        }
    }
}

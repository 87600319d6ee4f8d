/*
 * Shows a full-width banner image for a hall item's liveSpecialItem. A tap opens that item's URL
 * through UrlRouter with the "REMENABC" source label. The last bound item is kept in specialItem
 * so onClick can reach its URL.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.live.HallLiveSpecialItem;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

/**
 * 通栏 banner view
 */
public class HallLiveSpecialViewHolder4RecyclerView extends BaseRecycleViewHolder implements
        View.OnClickListener {

    private SimpleDraweeView coverImage;

    private HallLiveSpecialItem specialItem;

    private String label = "";

    public HallLiveSpecialViewHolder4RecyclerView(View itemView, String from) {
        super(itemView);
        setupViews();
    }

    private void setupViews() {
        coverImage = (SimpleDraweeView) findView(R.id.home_live_special_image);
        coverImage.setOnClickListener(this);
    }

    @Override
    public void bindData(Object data, int position) {
        HallItemModel model = (HallItemModel) data;
        // Binding happens only when the item has a non-blank image; otherwise the image view and
        // specialItem keep what the previous bind set.
        if (coverImage != null && model != null && model.liveSpecialItem != null
                && !StringUtils.isBlank(model.liveSpecialItem.getImg())) {
            specialItem = model.liveSpecialItem;
            String bigUrl = ImageUrlBuilder.buildOriginUrl(model.liveSpecialItem.getImg());
            ImageLoader.display(coverImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until an item with a non-blank URL has been bound.
        if (specialItem != null && v.getContext() != null && !StringUtils.isBlank(specialItem.getUrl())) {
            UrlRouter.openLink(v.getContext(), specialItem.getUrl(), "REMENABC");
        }
    }
}

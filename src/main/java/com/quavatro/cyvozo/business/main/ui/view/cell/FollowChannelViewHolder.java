/*
 * Recycler row for a followed channel. bindData unwraps the LiveModel from a HallItemModel, loads
 * a cover image, and fills in the audience count and channel name. The font, the two text sizes
 * and the cover width are computed once in the constructor and reused on every bind. A click opens
 * the room through DMGT, passing the source and tab key given at construction and the item
 * position copied onto the model.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 关注(频道)viewholder
 */

public class FollowChannelViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private SimpleDraweeView bgView;
    private TextView numView;
    private LiveModel liveModel;
    private String from;
    private String tabKey;
    private TextView reasonView;//主播推荐理由

    private int numberSizePx;// 人数字号
    private int unitSizePx;// 单位(如"万")字号
    private int coverSizePx;// 封面尺寸设置

    public FollowChannelViewHolder(View itemView, String from, String tab_key) {
        super(itemView);
        this.from = from;
        this.tabKey = tab_key;
        itemView.setOnClickListener(this);

        bgView = (SimpleDraweeView) findView(R.id.img_bg);
        numView = (TextView) findView(R.id.tv_num);
        // The numeric typeface is loaded from the app assets through the TypefaceCache singleton
        // and applied only to the count view.
        Typeface typeface = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
        numView.setTypeface(typeface);
        reasonView = (TextView) findView(R.id.tv_reaseon);

        // 字号尺寸初始化
        numberSizePx = DensityUtils.dip2px(ResourceUtils.getContext(), 18.0F);
        unitSizePx = DensityUtils.dip2px(ResourceUtils.getContext(), 12.0F);
        // 封面尺寸设置
        coverSizePx = DensityUtils.getScreenWidth(ResourceUtils.getContext());
    }

    @Override
    public void bindData(Object data, int position) {
        // Reset first, so a row bound to data without a live model does not keep the previous item
        // and click through to it.
        liveModel = null;
        if (data != null) {
            // Non-null data must be a HallItemModel, because the cast is unchecked.
            HallItemModel itemModel = (HallItemModel) data;
            if (itemModel.live != null) {
                this.liveModel = itemModel.live;
                // The item's position is written onto the live model so that onClick can pass it
                // along.
                liveModel.position = itemModel.position;
                loadCover(liveModel);
                bindAudience(liveModel);
            }
        }
    }

    private void bindAudience(LiveModel live) {
        // Cleared first, so a count of zero or less leaves the text empty.
        numView.setText("");
        if (live.online_users > 0) {
            numView.setVisibility(View.VISIBLE);
            // Below 10000 the raw number is shown at the number size. From 10000 up it is divided
            // by 10000 to one decimal and followed by the unit string at the smaller size; for
            // example, 23456 becomes 2.3 plus the unit.
            if (live.online_users < 10000) {
                numView.setText(RichTextBuilder.from(String.valueOf(live.online_users)).textSize(numberSizePx).build());
            } else {
                String num_str = String.format("%.1f", (live.online_users * 1.0f / 10000));
                RichTextBuilder leftBuilder = RichTextBuilder.from(num_str).textSize(numberSizePx);
                RichTextBuilder rightBuilder = RichTextBuilder.from(getContext().getString(R.string.unit_wan)).textSize(unitSizePx);
                numView.setText(RichTextBuilder.concat(leftBuilder.build(), rightBuilder.build()));
            }
        }
        // The reason view stays hidden unless the extra public info carries a non-empty channel
        // name.
        reasonView.setVisibility(View.INVISIBLE);
        if (live.extra_pubinfo!=null&& !TextUtils.isEmpty(live.extra_pubinfo.channel_name)){
            reasonView.setText(live.extra_pubinfo.channel_name);
            reasonView.setVisibility(View.VISIBLE);
        }
    }

    protected void loadCover(LiveModel live) {
        // Nothing loads unless the screen width was positive when the holder was built.
        if (live == null || bgView == null || coverSizePx <= 0) {
            return;
        }

        // Game lives use the extra cover at half the screen width, with the height taken as width
        // divided by 16 times 9 in integer steps: a width of 1080 gives 540, then 33, then 297.
        // Other lives use the creator portrait as a square a quarter of the screen width. When
        // neither image is usable, both branches fall back to a fixed bundled resource.
        if ("game".equalsIgnoreCase(live.live_type)) {
            if (live.extra != null && !TextUtils.isEmpty(live.extra.cover)) {
                String url = ImageUrlBuilder.buildScaledUrl(live.extra.cover, coverSizePx / 2, coverSizePx / 2 / 16 * 9);
                ImageLoader.loadImage(bgView, url, ImageRequest.CacheChoice.DEFAULT);
            } else {
                bgView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
            }
        } else if (live.creator != null && !TextUtils.isEmpty(live.creator.getPortrait())) {
            String url = ImageUrlBuilder.buildSizedUrl(live.creator.getPortrait(), coverSizePx / 4, coverSizePx / 4);
            ImageLoader.loadImage(bgView, url, ImageRequest.CacheChoice.DEFAULT);
        } else {
            bgView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before any live model has been bound do nothing.
        if (liveModel != null) {
            DMGT.gotoRoomFromSearch(itemView.getContext(), liveModel, 0, "", from, tabKey, liveModel.position);
        }
    }
}

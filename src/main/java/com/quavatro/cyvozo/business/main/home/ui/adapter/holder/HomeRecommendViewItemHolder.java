/*
 * Renders one cell of a two-column recommend list from a `LiveModel` that must carry a `creator`;
 * any other item is hidden. The constructor fixes each cell to half of the screen width minus
 * 20dp, with a content-driven height. `bindData` picks colors and the text after the online count
 * by whether anyone is online, and cycles three backgrounds by position. It also shows an optional
 * room-title label whose rounded background is built per color and cached in this holder. A tap
 * opens the room with a 1-based rank and the tag selected in `HomeRecommendTagStore`, read at
 * click time.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagStore;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.business.main.home.util.ViewCountFormatter;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;

public class HomeRecommendViewItemHolder extends BaseRecycleViewHolder<LiveModel> {
    /**
     * Picked by `position % 3`, so positions 0, 1, 2, 3 get bg1, bg2, bg3, bg1.
     */
    private int[] backgroundResIds = new int[]{R.drawable.shape_home_pw_bg_1, R.drawable.shape_home_pw_bg_2, R.drawable.shape_home_pw_bg_3};
    /**
     * Created lazily per holder; maps a label color string to its rounded background drawable.
     */
    private ArrayMap<String, Drawable> drawableCache = null;


    private UserHeadView headView;
    private TextView descView;
    private TextView numView;
    private TextView labelView;
    private TextView onlineTipView;

    private int itemWidth;//用于计算默认ItemWidth

    private int avatarSizePx;

    public static HomeRecommendViewItemHolder create(LayoutInflater mInflater, ViewGroup parent) {
        return new HomeRecommendViewItemHolder(mInflater.inflate(R.layout.layout_home_recommend_item, parent, false));
    }


    public HomeRecommendViewItemHolder(View itemView) {
        super(itemView);

        headView = (UserHeadView) findView(R.id.iv_icon);
        descView = (TextView) findView(R.id.tv_desc);
        numView = (TextView) findView(R.id.tv_num);
        labelView = (TextView) findView(R.id.tv_label);
        onlineTipView = (TextView) findView(R.id.tv_online_tip);
        avatarSizePx = DensityUtils.dpToPx(getContext(), 65.0F);

        // Screen width minus 20dp, halved. A 1080px screen at density 3 gives (1080 - 60) / 2 =
        // 510px, while the height follows the layout content.
        itemWidth = (DensityUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 20.0F)) / 2;


        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
    }

    @Override
    public void bindData(final LiveModel data, final int position) {
        // A null item or a missing `creator` returns after hiding the cell, before any other view
        // is updated.
        if (data == null || data.creator == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // Both branches apply the same position-based background. An offline room always reads 人在玩
        // in the offline color, while a live room uses the live colors.
        if (data.online_users == 0) {//未开播
            int indexInOrder = backgroundIndexOf(position);
            itemView.setBackgroundResource(backgroundResIds[indexInOrder]);
            onlineTipView.setText("人在玩");
            onlineTipView.setTextColor(getContext().getResources().getColor(R.color.home_past_icon_border_no));
            numView.setTextColor(getContext().getResources().getColor(R.color.home_past_icon_border_no));
            headView.setBorderColor(getContext().getResources().getColor(R.color.home_past_icon_border_no));
        } else {//开播
            int indexInOrder = backgroundIndexOf(position);
            itemView.setBackgroundResource(backgroundResIds[indexInOrder]);
            // Above 999 viewers only 人 follows the count, so 1500 gets 人 and 999 gets 人在玩.
            onlineTipView.setText(data.online_users > 999 ? "人" : "人在玩");
            onlineTipView.setTextColor(getContext().getResources().getColor(R.color.inke_color_1));
            numView.setTextColor(getContext().getResources().getColor(R.color.inke_color_1));
            headView.setBorderColor(getContext().getResources().getColor(R.color.white));
        }
        numView.setTypeface(TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));
        numView.setText(ViewCountFormatter.formatViewCount(data.online_users));
        String url = data.creator.getPortrait();
        if (TextUtils.isEmpty(url)) {
            url = "res://com.quavatro.cyvozo/2131231102";
        }
        headView.setPortraitUrl(url, ImageRequest.CacheChoice.SMALL);
        headView.setPortraitFrameUrl(data.creator.head_frame_url);
        descView.getPaint().setFakeBoldText(true);
        // `desc` is shown unless it is null or empty, in which case `name` is used.
        descView.setText(TextUtils.isEmpty(data.desc) ? data.name : data.desc);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeRecommendTagModel tag = HomeRecommendTagStore.getInstance().getCurrentSelectTag();
                // `position + 1` gives a 1-based rank. The tag is fetched when tapped, so a tag
                // change after binding is still picked up.
                DMGT.gotoLiveRoom(getContext(), data, FromRegistry.EnterSourceKind.homeRecommend(),
                        0, "" + (position + 1), tag == null ? "" : "" + tag.tagid, tag == null ? "" : tag.tag_name);
            }
        });
        // Text and background are both reset so that a recycled holder does not keep an earlier
        // item's label.
        if (TextUtils.isEmpty(data.room_title)) {
            labelView.setText("");
            labelView.setBackgroundDrawable(null);
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setText(data.room_title);
            labelView.setVisibility(View.VISIBLE);
            // Reuses a drawable already built for this color string; otherwise builds and caches a
            // new one.
            if (drawableCache != null && drawableCache.get(data.color) != null) {
                labelView.setBackgroundDrawable(drawableCache.get(data.color));
            } else {
                labelView.setBackgroundDrawable(createLabelDrawable(data.color));
            }
        }
    }


    private int backgroundIndexOf(int index) {
        return index % 3;
    }

    /*
    * 创建标签背景
    * */
    private Drawable createLabelDrawable(String color) {
        // A null or empty color uses the default label color, which also becomes the cache key.
        // `Color.parseColor` throws `IllegalArgumentException` for a non-empty string it cannot
        // parse.
        if (TextUtils.isEmpty(color)) {
            color = "#FF6793";
        }
        GradientDrawable bgDr = new GradientDrawable();
        bgDr.setCornerRadius(DensityUtils.dpToPx(getContext(), 7.0F));
        bgDr.setColor(Color.parseColor(color));

        if (drawableCache == null) {
            drawableCache = new ArrayMap<>();
        }

        drawableCache.put(color, bgDr);
        return bgDr;
    }
}

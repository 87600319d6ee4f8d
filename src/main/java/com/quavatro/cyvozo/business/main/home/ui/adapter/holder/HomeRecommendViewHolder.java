/*
 * Renders one cell of a three-column recommend grid from a `LiveModel`, in one of three states
 * chosen in `bindData`. The cell is a placeholder when `isNull` is set, a live-room card when a
 * `creator` exists, and hidden otherwise. The constructor sizes every cell from the screen width
 * so that three fit per row with a fixed aspect ratio. Card backgrounds cycle through six
 * drawables by adapter position. Label backgrounds are built once per color string and kept in
 * this holder's `drawableCache`. Clicks open the room with the tag selected in
 * `HomeRecommendTagStore`, read at click time.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagStore;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.business.main.home.util.ViewCountFormatter;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;

public class HomeRecommendViewHolder extends BaseRecycleViewHolder<LiveModel> {
    /**
     * Indexed by `backgroundIndexOf(position)`. Positions 0 to 5 get bg1, bg2, bg3, bg3, bg1, bg2,
     * and the pattern repeats every six cells.
     */
    private int[] backgroundResIds = new int[]{
            R.drawable.shape_home_pw_bg_1,
            R.drawable.shape_home_pw_bg_2,
            R.drawable.shape_home_pw_bg_3,
            R.drawable.shape_home_pw_bg_3,
            R.drawable.shape_home_pw_bg_1,
            R.drawable.shape_home_pw_bg_2
    };
    /**
     * Created lazily by `createLabelDrawable` and held per holder instance, so each holder keeps
     * its own color-to-drawable map.
     */
    private ArrayMap<String, Drawable> drawableCache = null;


    private UserHeadView headView;
    private TextView descView;
    private TextView numView;
    private LinearLayout numLayout;
    private LinearLayout contentLayout;
    private View emptyView;

    private ImageView liveView;
    private TextView labelView;
    private int itemWidth;//用于计算默认ItemWidth

    private int avatarSizePx;

    public static HomeRecommendViewHolder create(LayoutInflater mInflater, ViewGroup parent) {
        return new HomeRecommendViewHolder(mInflater.inflate(R.layout.layout_home_past_item, parent, false));
    }


    public HomeRecommendViewHolder(View itemView) {
        super(itemView);

        headView = (UserHeadView) findView(R.id.iv_icon);
        descView = (TextView) findView(R.id.tv_desc);
        numView = (TextView) findView(R.id.tv_num);
        liveView = (ImageView) findView(R.id.iv_live);
        labelView = (TextView) findView(R.id.tv_label);
        avatarSizePx = DensityUtils.dpToPx(getContext(), 55.0F);

        numLayout = (LinearLayout) findView(R.id.ll_num);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        emptyView = findView(R.id.rl_empty);
        emptyView.setVisibility(View.GONE);

        // Screen width minus 20dp, split in three. On a 1080px screen at density 3 this gives
        // (1080 - 60) / 3 = 340px wide, and the height 340 * 1.28 = 435.2 truncates to 435px.
        itemWidth = (DensityUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 20.0F)) / 3;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, (int) (itemWidth * 1.28));
        itemView.setLayoutParams(params);
    }

    @Override
    public void bindData(final LiveModel data, final int position) {
        // A null item only changes visibility; no other view or listener is touched.
        if (data == null) {
            itemView.setVisibility(View.GONE);
        } else if (data.isNull) {
            itemView.setVisibility(View.VISIBLE);
            int indexInOrder = backgroundIndexOf(position);
            itemView.setBackgroundResource(backgroundResIds[indexInOrder]);
            emptyView.setVisibility(View.VISIBLE);
            numLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                // Repeated fast taps on the placeholder are dropped before the page opens.
                if (ClickFilter.isFastClick(v)) return;
                DMGT.openRecommendDes(getContext());

            });
        } else if (data.creator != null) {
            // Items with neither isNull nor a creator are hidden below.
            itemView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            numLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            // Both branches set the same position-based background. They differ only in the live
            // icon and in the count and border colors.
            if (data.online_users == 0) {//未开播
                liveView.setImageResource(R.drawable.home_pw_icon_no);
                int indexInOrder = backgroundIndexOf(position);
                itemView.setBackgroundResource(backgroundResIds[indexInOrder]);
                numView.setTextColor(getContext().getResources().getColor(R.color.home_past_icon_border_no));
                headView.setBorderColor(getContext().getResources().getColor(R.color.home_past_icon_border_no));
            } else {//开播
                liveView.setImageResource(R.drawable.home_pw_icon);
                int indexInOrder = backgroundIndexOf(position);
                itemView.setBackgroundResource(backgroundResIds[indexInOrder]);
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
                    // `position + 1` makes the rank 1-based, so the cell at adapter position 0
                    // reports "1". The position is the one captured at bind time, while the tag is
                    // read at the moment of the tap.
                    DMGT.gotoLiveRoom(getContext(), data, FromRegistry.EnterSourceKind.homePast(), 0, "" + (position + 1),
                            tag == null ? "" : "" + tag.tagid, tag == null ? "" : tag.tag_name);
                }
            });
            // Text and background are both reset because a recycled holder may still show the
            // label of an earlier item.
            if (TextUtils.isEmpty(data.room_title)) {
                labelView.setText("");
                labelView.setBackgroundDrawable(null);
                labelView.setVisibility(View.GONE);
            } else {
                labelView.setText(data.room_title);
                labelView.setVisibility(View.VISIBLE);
                // 标签背景的颜色
                if (drawableCache != null && drawableCache.get(data.color) != null) {
                    labelView.setBackgroundDrawable(drawableCache.get(data.color));
                } else {
                    labelView.setBackgroundDrawable(createLabelDrawable(data.color));
                }
            }

        } else {
            // Clearing the listener keeps a hidden cell from opening the room it showed before.
            itemView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Expects a non-negative position. Java's `%` keeps the sign, so a negative value would index
     * outside `backgroundResIds`.
     */
    public int backgroundIndexOf(int index) {
        return index % 6;
    }

    /*
    * 创建标签背景
    * */
    private Drawable createLabelDrawable(String color) {
        // A null or empty color falls back to the default label color, and the drawable is cached
        // under that fallback string. A non-empty string that `Color.parseColor` cannot parse
        // makes it throw `IllegalArgumentException`.
        if (TextUtils.isEmpty(color)) {
            color = "#FF6793";
        }
        GradientDrawable bgDr = new GradientDrawable();
        // The 7dp corner radius is converted to pixels for the device density.
        bgDr.setCornerRadius(DensityUtils.dpToPx(getContext(), 7.0F));
        bgDr.setColor(Color.parseColor(color));

        if (drawableCache == null) {
            drawableCache = new ArrayMap<>();
        }

        drawableCache.put(color, bgDr);
        return bgDr;
    }
}

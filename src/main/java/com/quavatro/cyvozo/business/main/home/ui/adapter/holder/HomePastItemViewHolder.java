/*
 * Binds one LiveModel as a tile in the past-view strip, showing the creator's portrait, the bold
 * live name, the formatted online count and a live badge. Tiles with online users cycle through
 * four badge icons and colours by position, and that colour tints both the count and the portrait
 * border. Tiles with zero users use a separate icon and colour. Tapping a tile opens its live
 * room. A tile whose data or creator is missing is hidden.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.format.ViewCountFormatter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HomePastItemViewHolder extends BaseRecycleViewHolder<LiveModel> implements View.OnClickListener {

    /**
     * Indexed together with borderColors through getIconIndex, so both arrays must keep the same
     * length of four.
     */
    private int[] iconRes = new int[]{R.drawable.home_pw_icon_1, R.drawable.home_pw_icon_2, R.drawable.home_pw_icon_3,
            R.drawable.home_pw_icon_4};
    /**
     * Colour resource ids, resolved to colour values at bind time.
     */
    private int[] borderColors = new int[]{R.color.home_past_icon_border_1, R.color.home_past_icon_border_2,
            R.color.home_past_icon_border_3, R.color.home_past_icon_border_4};

    private SimpleDraweeView iconView;
    private TextView descView;
    private TextView numView;
    private ImageView liveView;

    public HomePastItemViewHolder(View itemView) {
        super(itemView);
        iconView = (SimpleDraweeView) findView(R.id.iv_icon);
        descView = (TextView) findView(R.id.tv_desc);
        numView = (TextView) findView(R.id.tv_num);
        liveView = (ImageView) findView(R.id.iv_live);
    }

    public static HomePastItemViewHolder create(LayoutInflater mInflater, ViewGroup parent) {
        View itemView = mInflater.inflate(R.layout.layout_home_past_item, parent, false);

        return new HomePastItemViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


    }

    @Override
    public void bindData(final LiveModel data, int position) {
        // The creator check is needed because the creator's portrait is loaded below. A recycled
        // holder that was hidden earlier is made visible again here.
        if (data != null && data.creator != null) {
            this.itemView.setVisibility(View.VISIBLE);
            // Zero online users picks the "no" icon and colour whatever the position.
            if (data.online_users == 0) {
                liveView.setImageResource(R.drawable.home_pw_icon_no);
                numView.setTextColor(this.getContext().getResources().getColor(R.color.home_past_icon_border_no));
                applyBorderColor(this.getContext().getResources()
                        .getColor(R.color.home_past_icon_border_no));
            } else {
                // Example: position 6 gives 6 % 4 = 2, which selects the third icon and the third
                // border colour.
                int indexInOrder = getIconIndex(position);
                liveView.setImageResource(iconRes[indexInOrder]);
                numView.setTextColor(this.getContext().getResources().getColor(borderColors[indexInOrder]));
                applyBorderColor(this.getContext()
                        .getResources().getColor(borderColors[indexInOrder]));
            }

            // The typeface is asked for from the cache on every bind.
            numView.setTypeface(TypefaceCache.getInstance().loadTypeface(getContext()
                    .getAssets(), "home_komet_pro_heavy_italic.otf"));
            numView.setText(ViewCountFormatter.formatCount(data.online_users));
            ImageLoader.loadImage(iconView, data.creator.getPortrait(), ImageRequest
                    .CacheChoice.SMALL);
            descView.getPaint().setFakeBoldText(true);
            descView.setText(data.name);
            // A new listener is set on each bind and captures the current data, so a reused holder
            // opens the room of the item it now shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DMGT.enterLiveRoom(HomePastItemViewHolder.this.getContext(), data, "", 0);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden tile takes no space in the strip.
            this.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * The border colour changes only when the hierarchy already has rounding params. The params
     * are set back afterwards so the new colour is applied.
     */
    private void applyBorderColor(int color) {
        RoundingParams roundingParams = iconView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            return;
        }
        roundingParams.setBorderColor(color);
        iconView.getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * Expects a non-negative position; the modulus then keeps the index in 0 to 3.
     */
    public int getIconIndex(int position) {
        return position % 4;
    }

}

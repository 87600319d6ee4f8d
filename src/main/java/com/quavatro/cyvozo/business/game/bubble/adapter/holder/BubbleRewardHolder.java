/*
 * Binds one reward row. It looks up the won gift by id through the presenter, then shows the
 * gift's image, name and gold value next to the time the reward was recorded.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.time.DateFormatUtils;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class BubbleRewardHolder extends BaseRecycleViewHolder<GameBubbleReward.Reward> {

    SimpleDraweeView iconView;
    TextView nameView;
    TextView numView;
    TextView dateView;

    private IGameBubblePresenter presenter;

    public BubbleRewardHolder(View itemView, IGameBubblePresenter presenter) {
        super(itemView);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.head_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        numView = (TextView) itemView.findViewById(R.id.tv_num);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        this.presenter = presenter;
    }

    @Override
    public void bindData(GameBubbleReward.Reward data, int position) {
        // If the reward, the presenter or the gift lookup is missing, the method returns before
        // setting anything, so the row's views are not touched.
        if (data == null || presenter == null) {
            return;
        }
        int giftID = data.gift_id;
        GameBubbleConfig.Gift gift = presenter.getGift(giftID);
        if (gift == null) {
            return;
        }
        // SMALL selects Fresco's small-image disk cache for this icon.
        ImageLoader.loadImage(iconView, gift.image, ImageRequest.CacheChoice.SMALL);
        nameView.setText(gift.name);
        // optime is in seconds, so it is scaled to milliseconds before formatting, e.g. 1500000000
        // becomes 1500000000000.
        dateView.setText(DateFormatUtils.format(data.optime * 1000L, "yyyy-MM-dd HH:mm:ss"));
        // Shows the gift's gold value, not a count. Concatenating with an empty string makes a
        // String, so setText does not treat the int as a resource id.
        numView.setText("" + gift.gold);
    }
}

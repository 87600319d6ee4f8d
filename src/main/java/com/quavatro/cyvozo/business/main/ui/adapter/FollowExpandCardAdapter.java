/*
 * Turns row models into recommendation cards for the live rooms of followed users, and shows each
 * card with a RecOneHolder created with the "follow" source. addCards clears the adapter and keeps
 * only the models whose data is a FollowUserInfo. It maps each of these to a HomeRecCard whose
 * cover image, tag texts and live target come from the user's live model. The whole list is
 * refreshed once the stream completes. Every row uses the same holder type.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecOneHolder;
import com.quavatro.cyvozo.business.main.recommend.entity.CardData;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverModel;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverTag;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.entity.FollowUserInfo;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class FollowExpandCardAdapter extends BaseRecyclerAdapter {

    public FollowExpandCardAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, so every row gets the same kind of holder.
        return RecOneHolder.create(inflater, parent, parent.getContext(), "follow", null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // Reads items directly, so items must be non-null and must hold an entry at this position.
        holder.bindData(items.get(position), position);
    }

    public void addCards(List<RecyclerItemModel> eLiveInfoList) {
        // Clearing first makes each call replace the card list instead of appending to it.
        removeAllItems();

        // Creates the backing list if there is none, so the subscriber below can add to it.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Observable.from over a list with no scheduler runs on the calling thread, so the cards
        // are added and notifyDataSetChanged runs before addCards returns.
        Observable.from(eLiveInfoList).filter(r -> {
            return r.getData() instanceof FollowUserInfo;
        }).map(r -> {
            FollowUserInfo info = (FollowUserInfo) r.getData();
            HomeRecCard card = new HomeRecCard();
            card.data = new CardData();
            // An exception while filling fields, such as a null live or creator, is printed, and
            // the partly filled card is still returned and added.
            try {
                card.data.live_info = info.live;
                card.data.redirect_type = "live";

                card.cover = new CoverModel();
                card.cover.image = info.live.creator.getPortrait();
                card.cover.style = 1;

                card.cover.tags = new CoverTag();

                card.cover.tags.posa = new CoverTag.PosATag();
                // getLiveTag can return null, which leaves the first tag without text.
                card.cover.tags.posa.text = getLiveTag(info.live);

                card.cover.tags.posa.start_color = "99000000";
                card.cover.tags.posa.end_color = "99000000";

                card.cover.tags.posb = new CoverTag.PosBTag();
                card.cover.tags.posb.text = info.live.city;

                card.cover.tags.posc = new CoverTag.PosCTag();

                // The title falls back to the creator's nick when the room name is null or empty.
                if (!TextUtils.isEmpty(info.live.name)) {
                    card.cover.tags.posc.text = info.live.name;
                } else {
                    card.cover.tags.posc.text = info.live.creator.nick;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return card;
        }).subscribe(r -> {
            // The empty error handler means a failed stream skips the completion callback, so
            // notifyDataSetChanged is not called.
            items.add(r);
        }, e -> {

        }, this::notifyDataSetChanged);
    }

    /**
     * The checks run in order and the first match wins, so a live that passes several checks gets
     * the earliest label; a live that matches none gets null.
     */
    private String getLiveTag(LiveModel live) {
        String liveTag = null;
        if (LiveModelChecks.isAudioPal(live)) {
            liveTag = "语音交友";
        } else if (LiveModelChecks.isNotAudioRoom(live)) {
            liveTag = "电台";
        } else if (LiveModelChecks.isGameLive(live)) {
            liveTag = "游戏";
        } else if (LiveModelChecks.isMultiLiveModel(live)) {
            liveTag = "视频交友";
        }
        return liveTag;
    }
}

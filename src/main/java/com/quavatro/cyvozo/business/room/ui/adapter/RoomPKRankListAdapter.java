/*
 * Lists the users ranked in a PK, with a tips row for the model whose id is -2. getItemViewType
 * picks the tips or the cell type from the model, createItemViewHolder inflates the matching
 * layout, and bindItem hands the model at each position to the holder. CellHolder masks stranger
 * entries unless the viewer is that user or the adapter is for the host's own side, shows a medal
 * or a rank number, and attaches a portrait click listener that reports the row to
 * onItemClickListener.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

public class RoomPKRankListAdapter extends BaseRecyclerAdapter {

    /**
     * Together with isMySide, decides in CellHolder.bind whether stranger entries are shown
     * unmasked. Both are fixed at construction.
     */
    private boolean isHost;

    private boolean isMySide;

    /**
     * Package-private so the portrait click listener can read it. It may be null, in which case
     * clicks are dropped.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(PKRankingListModel.PKModel model);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createItemViewHolder only makes BaseRecycleViewHolder subclasses, so this cast holds for
        // every holder this adapter creates.
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public RoomPKRankListAdapter(Context cxt, boolean isHost, boolean isMySide) {
        super(cxt);
        this.isHost = isHost;
        this.isMySide = isMySide;

    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;
        // Type 1 gets the tips layout, and type 0 or any other value gets the ranking cell.
        switch (viewType) {
            case 1:
                holder = new TipsHolder(inflater.inflate(R.layout.room_crowd_item_tips, parent, false));
                break;
            case 0:
            default:
                holder = new CellHolder(inflater.inflate(R.layout.room_pk_rankinglist_item, parent, false));
                break;
        }
        return holder;
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List< PKRankingListModel.PKModel > list = getItems();

        // Skips binding when the list is missing or empty or the position is past its end, for
        // example position 5 with 5 items. The holder then keeps what it showed before.
        if (list == null || list.size() == 0 || position > list.size() - 1) {
            return;
        }

        PKRankingListModel.PKModel model = list.get(position);

        if (model != null) {
            holder.bind(model, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        List< PKRankingListModel.PKModel > data = getItems();

        // Out-of-range positions or an empty list fall back to type 0 instead of throwing.
        if (!CollectionUtils.isEmpty(data) && position >= 0 && position < data.size()) {
            PKRankingListModel.PKModel userModel = data.get(position);
            // id -2 marks the end-of-list tips row
            if (userModel.id == -2) {
                viewType = 1;
            }

        }
        return viewType;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    class TipsHolder extends BaseRecycleViewHolder< PKRankingListModel.PKModel > {

        TextView tipsText;

        public TipsHolder(View itemView) {
            super(itemView);
            tipsText = (TextView) itemView.findViewById(R.id.tv_tips);
        }

        @Override
        public void bind(PKRankingListModel.PKModel data, int position) {
            // Shows fixed text whatever the model holds.
            tipsText.setText("已经到底了");
        }
    }

    class CellHolder extends BaseRecycleViewHolder< PKRankingListModel.PKModel > {

        /**
         * Field initializers run after super(itemView) and before the constructor body, so the
         * lookup already has a view.
         */
        ImageView rankIcon = (ImageView) findViewById(R.id.iv_number);

        SimpleDraweeView portrait;

        TextView nickName;

        TextView contribution;

        TextView rankNumber = (TextView) findViewById(R.id.tv_number);

        ImageView genderIcon;

        ImageView levelIcon;

        ImageView mosaicIcon;

        public CellHolder(View itemView) {
            super(itemView);
            portrait = (SimpleDraweeView) itemView.findViewById(R.id.head_icon);
            nickName = (TextView) itemView.findViewById(R.id.tv_name);
            contribution = (TextView) findViewById(R.id.tv_contribute);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
            mosaicIcon = (ImageView) itemView.findViewById(R.id.iv_mosaic);
        }

        // Gives the click listener access to the enclosing adapter.
        RoomPKRankListAdapter getAdapter() {
            return RoomPKRankListAdapter.this;
        }

        @Override
        public void bind(final PKRankingListModel.PKModel data, int position) {

            if (data == null) {
                return;
            }
            // Gender and level are hidden first and shown again only if the viewer may see the
            // profile.
            if (data.stranger == 1) {
                genderIcon.setVisibility(View.INVISIBLE);
                levelIcon.setVisibility(View.INVISIBLE);
                // Masked unless the viewer is this user or both isHost and isMySide are true.
                // Example: viewer uid 7 on entry id 9 with isHost true and isMySide false gets the
                // mask.
                if (UserManager.getInstance().getUid() != data.id && (!isHost || !isMySide)) {
                    mosaicIcon.setVisibility(View.VISIBLE);
                    nickName.setText("");
                    ImageLoader.displayBannerDp(null, portrait, R.drawable.head_secret_icon, 40, 40);

                } else {
                    // Every branch sets the visibility of the gender, level and mosaic views,
                    // because a recycled holder would otherwise keep the previous row's state.
                    CommonUtils.setGenderIcon(genderIcon, data.gender);
                    CommonUtils.hideLevelIcon(levelIcon, data.level, data.gender);
                    genderIcon.setVisibility(View.VISIBLE);
                    levelIcon.setVisibility(View.VISIBLE);
                    nickName.setText(data.nick);
                    mosaicIcon.setVisibility(View.GONE);
                    ImageLoader.displayBannerDp(data.portrait, portrait, R.drawable.default_head, 40, 40);
                }
            } else {
                CommonUtils.setGenderIcon(genderIcon, data.gender);
                CommonUtils.hideLevelIcon(levelIcon, data.level, data.gender);
                genderIcon.setVisibility(View.VISIBLE);
                levelIcon.setVisibility(View.VISIBLE);
                mosaicIcon.setVisibility(View.GONE);
                ImageLoader.displayBannerDp(data.portrait, portrait, R.drawable.default_head, 40, 40);
                nickName.setText(data.nick);
            }

            // The point total followed by a fixed suffix.
            contribution.setText(data.point + " 音票");

            // Positions 0 to 2 show medal images and hide the number. Later rows show position +
            // 1, so position 3 shows 4.
            switch (position) {
                case 0:
                    rankIcon.setBackgroundResource(R.drawable.pk_ranklist_champion);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankNumber.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    rankIcon.setBackgroundResource(R.drawable.pk_ranklist_second);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankNumber.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    rankIcon.setBackgroundResource(R.drawable.pk_ranklist_third);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankNumber.setVisibility(View.INVISIBLE);
                    break;
                default:
                    rankNumber.setText(position + 1 + "");
                    rankNumber.setVisibility(View.VISIBLE);
                    rankIcon.setVisibility(View.INVISIBLE);
                    break;
            }

            // A new listener on each bind ties the click to this row's current model after
            // recycling.
            portrait.setOnClickListener(new RoomPKRankListAdapter$CellHolder$1(this, data));
        }
    }
}

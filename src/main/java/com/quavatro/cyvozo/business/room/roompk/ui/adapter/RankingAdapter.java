/*
 * RecyclerView adapter for a PK ranking list in which the last position is always rendered as a
 * footer rather than as a ranking row. getItemViewType picks the footer type for position
 * getItemCount() - 1, and createItemViewHolder inflates the footer or ranking layout to match.
 * bindRank then binds ranking data only for positions that are not the footer. So with 10 items,
 * positions 0 to 8 show ranks and position 9 shows the footer layout without its item's data.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.RankingEntity;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

public class RankingAdapter extends BaseRecyclerAdapter {
    /**
     * Both type values are compile-time constants, which lets them serve as case labels in the
     * switch of createItemViewHolder.
     */
    private final int footerViewType = 1;
    private final int rankingViewType = 0;

    @Override
    protected Object getItem(int position) {
        return getRank(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRank((BaseRecycleViewHolder) holder, position);
    }

    public RankingAdapter(Context context) {
        super(context);
    }

    @Override
    public void setOnItemClick(ItemClickListener listener) {
        super.setOnItemClick(listener);
    }

    @Override
    public int getItemViewType(int position) {
        // With a single item, position 0 is the footer, so no ranking row is shown.
        if (position == getItemCount() - 1) {
            return footerViewType;
        }
        return rankingViewType;
    }

    @Override
    public int getItemCount() {
        List<RankingEntity.RankBean> list = getItems();
        return list != null ?  list.size() : 0;
    }

    protected RankingEntity.RankBean getRank(int position) {
        List<RankingEntity.RankBean> list = getItems();
        // Returns null for a null or empty list; for other lists, a position out of range throws
        // from List.get.
        if (CollectionUtils.isEmpty(list) || list.size() == 0) return null;
        else return list.get(position);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseRecycleViewHolder holder;

        switch (viewType) {
            case footerViewType:
                view = inflater.inflate(R.layout.layout_ranking_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
            case rankingViewType:
            // Any view type not handled above falls back to a ranking row.
            default:
                view = inflater.inflate(R.layout.ranking_item, parent, false);
                holder = new RankingHolder(view);
                break;
        }

        return holder;
    }


    public void bindRank(BaseRecycleViewHolder holder, int position) {
        // The footer layout needs no data, so footer positions are left unbound.
        if (getItemViewType(position) == footerViewType) {
            // do nothing
        } else if (getItemViewType(position) == rankingViewType) {
            List<RankingEntity.RankBean> list = getItems();
            if (list == null || list.isEmpty()) {
                return;
            }
            RankingEntity.RankBean userInfoBean = list.get(position);
            if (userInfoBean != null) {
                holder.bind(userInfoBean, position);
            }
        }
    }


    class FooterViewHolder extends BaseRecycleViewHolder<RankingEntity.RankBean> {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(RankingEntity.RankBean rankBean, int position) {
        }
    }


    class RankingHolder extends BaseRecycleViewHolder<RankingEntity.RankBean> {
        private TextView nameView;
        private SimpleDraweeView portraitView;
        private ImageView genderView;
        private ImageView levelView;
        private TextView streakView;
        private ImageView rankIconView;
        private TextView rankTextView;
        private View bottomLine;

        public RankingHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findViewById(R.id.tv_item_name);
            portraitView = (SimpleDraweeView) findViewById(R.id.iv_item_portrait);
            genderView = (ImageView) findViewById(R.id.img_gender);
            levelView = (ImageView) findViewById(R.id.img_level);
            streakView = (TextView) findViewById(R.id.tv_item_continue_success);
            rankIconView = (ImageView) findViewById(R.id.iv_ranking_level);
            rankTextView = (TextView) findViewById(R.id.tv_ranking_level);
            bottomLine = findViewById(R.id.bottom_line);
        }

        @Override
        public void bind(RankingEntity.RankBean rankBean, int position) {
            if (position == getItemCount() - 1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            RankingEntity.RankBean.UserInfoBeanX userInfoBean = rankBean.getUser_info();
            // Without user info, binding stops after the divider is set, and the other views keep
            // whatever an earlier binding put in them.
            if (userInfoBean == null) return;

            nameView.setText(userInfoBean.getNick());
            // The streak count is shown followed by a fixed text suffix.
            streakView.setText(rankBean.getWinning_streak() + "连胜");
            int rank = rankBean.getRank();
            showRank(rank);
            CommonUtils.setGenderIcon(genderView, userInfoBean.getGender());
            CommonUtils.hideLevelIcon(levelView, userInfoBean.getLevel(), userInfoBean.getGender());
            String url = ImageUrlBuilder.buildSizedUrl(userInfoBean.getPortrait(), portraitView.getLayoutParams().width, portraitView.getLayoutParams().height);
            ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.DEFAULT);
        }

        /**
         * Ranks above 3 show as plain text (rank 7 shows "7"), and ranks 1 to 3 show as their
         * icons. A rank of 0 or below shows the icon view without changing its background.
         */
        private void showRank(int rank) {
            if (rank > 3) {
                rankTextView.setVisibility(View.VISIBLE);
                rankTextView.setText(rank + "");
                rankIconView.setVisibility(View.GONE);
            } else {
                rankTextView.setVisibility(View.GONE);
                rankIconView.setVisibility(View.VISIBLE);
                if (rank == 1) {
                    rankIconView.setBackgroundResource(R.drawable.pk_ranking_first);
                } else if (rank == 2) {
                    rankIconView.setBackgroundResource(R.drawable.pk_ranking_second);
                } else if (rank == 3) {
                    rankIconView.setBackgroundResource(R.drawable.pk_ranking_third);
                }
            }
        }
    }

}

/*
 * Shows contributors in a RecyclerView with one row type: rank, contribution amount, nickname,
 * level icon and avatar. Items come from the base adapter's getItems list and are read as
 * ContributionsBean entries. getItemCount, getContributionItem and bindItem each report zero rows,
 * return null or skip binding when that list is null or empty. onBindViewHolder passes each
 * position to bindItem, which hands the entry to ContributorItemHolder.bind.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.adapter;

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
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.bottomvp.entity.ContributorItemModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

public class ContributorListAdapter extends BaseRecyclerAdapter {
    /**
     * The only view type: getItemViewType returns it for every position, so createItemViewHolder
     * only reaches case 0.
     */
    private final int defaultViewType = 0;

    public ContributorListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setOnItemClick(ItemClickListener mItemClick) {
        super.setOnItemClick(mItemClick);
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        // A null item list counts as zero rows.
        List<ContributorItemModel.ContributionsBean> contributionsBeans = getItems();
        return contributionsBeans != null ? contributionsBeans.size() : 0;
    }

    @Override
    protected Object getItem(int position) {
        return getContributionItem(position);
    }

    protected ContributorItemModel.ContributionsBean getContributionItem(int position) {
        List<ContributorItemModel.ContributionsBean> list = getItems();
        // An empty list gives null rather than an exception, but position must still be below the
        // list size.
        return !CollectionUtils.isEmpty(list) && list.size() != 0 ? list.get(position) : null;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.contributor_list_item, parent, false);
                break;
        }
        return new ContributorItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // This check always passes, because getItemViewType only returns defaultViewType.
        if (getItemViewType(position) == defaultViewType) {
            List<ContributorItemModel.ContributionsBean> dates = getItems();
            if (dates != null && !dates.isEmpty()) {
                ContributorItemModel.ContributionsBean contributionsBean = dates.get(position);
                if (contributionsBean != null) {
                    holder.bind(contributionsBean, position);
                }
            }
        }
    }

    /**
     * Looks up its child views once in the constructor and reuses them each time the row is bound.
     */
    class ContributorItemHolder extends BaseRecycleViewHolder<ContributorItemModel.ContributionsBean> {
        private TextView rankText;
        private TextView countText;
        private ImageView levelIcon;
        private TextView nicknameText;
        private SimpleDraweeView iconView;

        public ContributorItemHolder(View itemView) {
            super(itemView);
            rankText = (TextView) findViewById(R.id.tv_contributor_num);
            levelIcon = (ImageView) findViewById(R.id.iv_level);
            countText = (TextView) findViewById(R.id.tv_contributor_count);
            nicknameText = (TextView) findViewById(R.id.tv_contributor_nickname);
            iconView = (SimpleDraweeView) findViewById(R.id.img_creator_icon);

        }

        @Override
        public void bind(ContributorItemModel.ContributionsBean model, int position) {
            UserModel userModel = model.getUser();
            if (userModel != null) {
                // Gender 0 picks the female nickname color; any other value picks the male one.
                if (userModel.gender == 0) {
                    nicknameText.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_female));
                } else {
                    nicknameText.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_male));
                }
                nicknameText.setText(userModel.nick);
                CommonUtils.hideLevelIcon(levelIcon, userModel.level, userModel.gender);
                // Builds a sized portrait URL of 100 by 100 and loads it through the small image
                // cache.
                String imageurl = ImageUrlBuilder.buildSizedUrl(userModel.getPortrait(), 100, 100);
                ImageLoader.displayImage(iconView, imageurl, ImageRequest.CacheChoice.SMALL);
            } else {
                // A row without a user is blanked, so a recycled holder does not keep the previous
                // user's name, level icon or avatar.
                nicknameText.setText("");
                levelIcon.setImageDrawable(null);
                iconView.setController(null);
            }
            // Concatenating with an empty string turns the int into text.
            countText.setText("" + model.getContribution());
            // Rank is the position plus one, so position 0 shows 1.
            rankText.setText("" + (position + 1));
        }
    }
}

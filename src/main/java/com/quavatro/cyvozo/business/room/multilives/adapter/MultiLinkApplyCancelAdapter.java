/*
 * Shows a read-only list of link applicants, one row per MultiLinkApplyUserEntity with avatar,
 * nickname, gender icon and level icon. setItems copies the data into the adapter's own list and
 * refreshes every row. Rows carry no click handling.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class MultiLinkApplyCancelAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty, so the adapter shows no rows until setItems gets a non-empty list.
     */
    private List<MultiLinkApplyUserEntity> items = new ArrayList<>();

    public MultiLinkApplyCancelAdapter(final Context context) {
        this.context = context;
    }


    /**
     * A null or empty mDatas is ignored, so the previous rows stay on screen rather than being
     * cleared.
     */
    public void setItems(List<MultiLinkApplyUserEntity> mDatas) {
        if (!CollectionUtils.isEmpty(mDatas)) {
            items.clear();
            items.addAll(mDatas);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_multi_link_cancel_dialog, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {

            // Reads the holder's current adapter position rather than the position argument. A
            // null entry leaves the recycled row showing its old content.
            final MultiLinkApplyUserEntity model = items.get(holder.getAdapterPosition());
            if (model != null) {
                // The avatar is requested at 100 by 100 and loaded through the small image cache.
                String url = ImageUrlBuilder.buildSizedUrl(model.getPortrait(), 100, 100);
                ImageLoader.loadImage(((ViewHolder) holder).avatar, url, ImageRequest.CacheChoice.SMALL);
                ((ViewHolder) holder).nameText.setText(model.nick);
                CommonUtils.setGenderIcon(((ViewHolder) holder).genderIcon, model.gender);
                // CommonUtils.hideLevelIcon decides the level icon from both level and gender.
                CommonUtils.hideLevelIcon(((ViewHolder) holder).levelIcon, model.level, model.gender);
            }

        }

    }

    public int getItemCount() {
        return !CollectionUtils.isEmpty(items) ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected SimpleDraweeView avatar;
        protected TextView nameText;
        protected ImageView genderIcon;
        protected ImageView levelIcon;

        /**
         * View lookups happen once per holder, not on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            nameText = (TextView) itemView.findViewById(R.id.tv_username);
            genderIcon = (ImageView) itemView.findViewById(R.id.img_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.img_level);
        }
    }
}

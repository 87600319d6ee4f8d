/*
 * Lists users applying to link in a multi-user live room. Each row shows avatar, nickname,
 * description, gender and level, plus an accept or accepted marker chosen by the entity's
 * isSelected flag. setUsers copies data in and refreshes all rows. Each bind attaches a new
 * MultiLinkApplyListAdapter$1 to the row's operation area; it reads users and itemSelectListener
 * directly, which is why both are package-private. Tapping reports the row position to the
 * OnItemSelectListener set through setOnItemSelectListener.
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

public class MultiLinkApplyListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read by the row click listener to bounds-check its stored position before notifying.
     */
    List<MultiLinkApplyUserEntity> users = new ArrayList<>();
    OnItemSelectListener itemSelectListener;

    public MultiLinkApplyListAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list, not a copy, so caller changes affect what is shown after the
     * next refresh.
     */
    public List<MultiLinkApplyUserEntity> getUsers() {
        return this.users;
    }

    /**
     * Copies mDatas into users and redraws all rows. Null or empty input leaves the old rows in
     * place.
     */
    public void setUsers(List<MultiLinkApplyUserEntity> mDatas) {
        if (!CollectionUtils.isEmpty(mDatas)) {
            users.clear();
            users.addAll(mDatas);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.multi_link_apply_list_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {

            final MultiLinkApplyUserEntity model = users.get(holder.getAdapterPosition());
            if (model != null) {
                String url = ImageUrlBuilder.buildSizedUrl(model.portrait, 100, 100);
                ImageLoader.loadImage(((ViewHolder) holder).avatar, url, ImageRequest.CacheChoice.SMALL);
                ((ViewHolder) holder).nameText.setText(model.nick);
                ((ViewHolder) holder).descriptionText.setText(model.description);
                // Exactly one marker is visible: accepted when isSelected is true, accept
                // otherwise. Both branches set visibility because holders are recycled.
                if (model.isSelected) {
                    ((ViewHolder) holder).acceptedImage.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).acceptImage.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) holder).acceptedImage.setVisibility(View.GONE);
                    ((ViewHolder) holder).acceptImage.setVisibility(View.VISIBLE);
                }

                CommonUtils.setGenderIcon(((ViewHolder) holder).genderIcon, model.gender);
                CommonUtils.hideLevelIcon(((ViewHolder) holder).levelIcon, model.level, model.gender);

                ((ViewHolder) holder).operationLayout.setOnClickListener(new MultiLinkApplyListAdapter$1(this, position));
            }

        }
    }

    public int getItemCount() {
        return !CollectionUtils.isEmpty(users) ? users.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected SimpleDraweeView avatar;
        protected TextView nameText;
        protected ImageView genderIcon;
        protected ImageView levelIcon;
        protected View operationLayout;
        protected TextView descriptionText;
        protected ImageView acceptImage;
        protected ImageView acceptedImage;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            nameText = (TextView) itemView.findViewById(R.id.tv_username);
            genderIcon = (ImageView) itemView.findViewById(R.id.img_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.img_level);
            operationLayout = itemView.findViewById(R.id.operation_layout);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            acceptImage = (ImageView) itemView.findViewById(R.id.accept_img);
            acceptedImage = (ImageView) itemView.findViewById(R.id.accepted_img);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Receives the adapter position of the tapped row; the entity can be read through getUsers.
     */
    public interface OnItemSelectListener {
        public void onItemSelected(int position);
    }
}

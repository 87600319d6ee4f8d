/*
 * Shows room users as clickable rows with avatar, gender, level and a nickname picked by
 * CommonUtils.getNickOrDefault from nick and id. One listener is created per row view when the
 * view is made. On a click it asks the attached RecyclerView for the row's current position and
 * calls OnItemClickListener with that position and its UserModel. onAttachedToRecyclerView must
 * therefore have run before any click is handled.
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
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class MultiUserListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Package-private so the row click listener can read it. Starts empty.
     */
    List<UserModel> users = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public MultiUserListAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Set when the adapter is attached; the click listener uses it to map a clicked view to its
     * position.
     */
    RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.multi_user_info_item, viewGroup, false);
        // Attached once at creation rather than on each bind, because the position is resolved
        // when the click happens.
        itemView.setOnClickListener(new MultiUserListAdapter$1(this));
        // Child views are found here and stored in the holder fields, since the ViewHolder
        // constructor only calls super.
        RecyclerView.ViewHolder holder = new ViewHolder(itemView);
        ((ViewHolder)holder).avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
        ((ViewHolder)holder).nameText = (TextView) itemView.findViewById(R.id.tv_username);
        ((ViewHolder)holder).genderIcon = (ImageView) itemView.findViewById(R.id.img_gender);
        ((ViewHolder)holder).levelIcon = (ImageView) itemView.findViewById(R.id.img_level);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {

            final UserModel model = users.get(holder.getAdapterPosition());

            if (model != null) {
                String url = ImageUrlBuilder.buildSizedUrl(model.getPortrait(), 100, 100);
                ImageLoader.loadImage(((ViewHolder) holder).avatar, url, ImageRequest.CacheChoice.SMALL);
                CommonUtils.setGenderIcon(((ViewHolder) holder).genderIcon, model.gender);
                CommonUtils.hideLevelIcon(((ViewHolder) holder).levelIcon, model.level, model.gender);
                ((ViewHolder)holder).nameText.setText(CommonUtils.getNickOrDefault(model.nick, model.id));
            }
        }
    }

    /**
     * Null-guarded, although users starts as an empty list.
     */
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected SimpleDraweeView avatar;
        protected TextView nameText;
        protected ImageView genderIcon;
        protected ImageView levelIcon;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, UserModel model);
    }

}

/*
 * Binds the club mic-seat list, one MicHolder per AudioLinkInfo, with a single view type. Each
 * holder wires two click listeners once, when it is constructed. The mute icon toggles the seat's
 * mute through the presenter, and the action button opens a confirmation before changing the
 * seat's slot. Both reach the presenter field, so setPresenter must be called before any tap.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.club.manage.ClubManageContract;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

public class MicAdapter extends BaseRecyclerAdapter {

    ClubManageContract.ManagePresenter presenter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public MicAdapter(Context context) {
        super(context);
    }

    /**
     * A lookup that throws is printed and swallowed, and a null item leaves the holder unbound.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        AudioLinkInfo item = null;
        try {
            item = (AudioLinkInfo) this.getItems().get(position);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (item != null) {
            holder.bind(item, position);
        }
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        // There is only one layout, so the type argument is ignored.
        return new MicHolder(this.inflater.inflate(R.layout.inke_club_item_mic, viewGroup, false));
    }

    public void setPresenter(ClubManageContract.ManagePresenter presenter) {
        this.presenter = presenter;
    }

    class MicHolder extends BaseRecycleViewHolder<AudioLinkInfo> {

        private TextView numberText = (TextView) findView(R.id.tv_num);
        private SimpleDraweeView headView = (SimpleDraweeView) findView(R.id.iv_head);
        private TextView nameText = (TextView) findView(R.id.tv_name);
        private SimpleDraweeView sexView = (SimpleDraweeView) findView(R.id.iv_sex);
        private SimpleDraweeView levelView = (SimpleDraweeView) findView(R.id.iv_level);
        private ImageView muteIcon = (ImageView) findView(R.id.mute);
        private Button actionButton = (Button) findView(R.id.action);

        @SuppressLint("WrongViewCast")
        MicHolder(View itemView) {
            super(itemView);

            // Each listener finds its row by adapter position when tapped, so it stays valid while
            // the holder is rebound.
            this.muteIcon.setOnClickListener(new MicAdapter$MicHolder$1(this, MicAdapter.this));

            this.actionButton.setOnClickListener(new MicAdapter$MicHolder$2(this, MicAdapter.this));
        }

        @Override
        public void bind(AudioLinkInfo item, int position) {
            UserModel userModel = item.u;
            // With no user, only the mute icon below is updated; the number, portrait, name and
            // badges are left as they are.
            if (userModel != null) {
                // 1-based seat number: position 0 shows 1.
                this.numberText.setText(String.valueOf(position + 1));
                ImageLoader2.displayBannerDp(userModel.getPortrait(), this.headView,
                        R.drawable.default_head, 40, 40);
                this.nameText.setText(userModel.nick);
                CommonUtils.setGenderIcon(this.sexView, userModel.gender);
                CommonUtils.setUserVerifiedIcon(this.levelView, userModel.level, userModel.gender);
            }
            // Runs for every seat, so the mute icon follows item.mute even when the seat has no
            // user.
            CommonUtils.setMicIcon(this.muteIcon, item.mute);
        }
    }
}

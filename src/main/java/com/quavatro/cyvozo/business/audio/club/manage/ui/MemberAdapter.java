/*
 * Binds the club member list: one MemberHolder row per UserModel plus a footer row. setItems
 * appends a null entry, and getItemViewType reports the last position as type 1.
 * createItemViewHolder turns that type into a BottomHolder, and bindItem skips null items, so the
 * footer never receives a model. Each invite tap reaches presenter.requestMic.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.club.manage.ClubManageContract;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

public class MemberAdapter extends BaseRecyclerAdapter {

    /**
     * Read by the invite click handler through the adapter reference, so setPresenter must have
     * run before any invite tap.
     */
    ClubManageContract.ManagePresenter presenter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public MemberAdapter(Context context) {
        super(context);
    }

    /**
     * A lookup that throws is printed and swallowed. A null item, such as the footer entry, skips
     * bind and leaves that row as inflated.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        UserModel item = null;
        try {
            item = (UserModel) this.getItems().get(position);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (item != null) {
            holder.bind(item, position);
        }
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        // Type 1 from getItemViewType selects the footer layout; every other type gets a member
        // row.
        if (type == 1) {
            return new MemberAdapter.BottomHolder(this.inflater.inflate(R.layout.inke_club_item_bottom, viewGroup, false));
        } else {
            return new MemberHolder(this.inflater.inflate(R.layout.inke_club_item_member, viewGroup, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: if the list holds three users plus the trailing null, its size is 4. Position 3
        // is then type 1, and positions 0 to 2 keep the base type.
        return position == this.getItems().size() - 1 ? 1 : super.getItemViewType(position);
    }

    @Override
    public void setItems(List items) {
        // items must be mutable, because null is appended to it after the base class receives it;
        // a list that rejects add throws here.
        super.setItems(items);
        // trailing null entry backs the bottom footer row
        items.add(null);
    }

    public void setPresenter(ClubManageContract.ManagePresenter presenter) {
        this.presenter = presenter;
    }

    private class BottomHolder extends BaseRecycleViewHolder {

        public BottomHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object item, int position) {
        }
    }

    class MemberHolder extends BaseRecycleViewHolder<UserModel> {

        private TextView numberText = (TextView) findView(R.id.tv_num);
        private SimpleDraweeView headView = (SimpleDraweeView) findView(R.id.iv_head);
        private TextView nameText = (TextView) findView(R.id.tv_name);
        private SimpleDraweeView sexView = (SimpleDraweeView) findView(R.id.iv_sex);
        private SimpleDraweeView levelView = (SimpleDraweeView) findView(R.id.iv_level);
        private TextView inviteButton = (TextView) findView(R.id.btn_invite);

        @SuppressLint("WrongViewCast")
        MemberHolder(View itemView) {
            super(itemView);

            // One listener per holder. It holds no item and reads the row position only when
            // tapped, so rebinding the holder to another member needs no new listener.
            this.inviteButton.setOnClickListener(new MemberAdapter$MemberHolder$1(this, MemberAdapter.this));
        }

        @Override
        public void bind(UserModel item, int position) {
            // Numbers are 1-based: position 0 shows 1.
            this.numberText.setText(String.valueOf(position + 1));
            String head = ImageUrlBuilder.resolveUrl(item.getPortrait());
            ImageLoader2.displayBannerDp(head, this.headView, R.drawable.default_head, 40, 40);
            this.nameText.setText(item.nick);
            CommonUtils.setGenderIcon(this.sexView, item.gender);
            CommonUtils.setUserVerifiedIcon(this.levelView, item.level, item.gender);
            // Both branches set visibility because holders are reused. Without the else branch, a
            // holder that last showed the current user would keep the button hidden for other
            // members.
            if (item.id == UserManager.getInstance().getUid()) {
                this.inviteButton.setVisibility(View.GONE);
            } else {
                this.inviteButton.setVisibility(View.VISIBLE);
            }
        }
    }
}

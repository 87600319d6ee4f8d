/*
 * Renders applicant entries from the adapter's item list in reverse order, so the last stored item
 * appears at the top. Binding maps each row position back to a list index, and each row's accept
 * button maps its adapter position the same way before passing that entry's id to the presenter's
 * inviteUser. The presenter and its manager flag come from setPresenter, which has to run before
 * rows are bound or tapped. The cached flag decides whether the accept button is enabled and how
 * it is colored.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.util.List;

public class ApplyAdapter extends BaseRecyclerAdapter {

    /**
     * Used by the accept click handler and stays null until setPresenter runs.
     */
    ClubManageContract.ManagePresenter presenter;

    /**
     * Snapshot of presenter.isManager() taken in setPresenter, so later changes are only seen
     * after setPresenter is called again.
     */
    private boolean isManagerUser;

    public ApplyAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.inke_club_item_apply, parent, false);

        return new ApplyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes every row through bindItem so the reversed lookup is always applied.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        MultiLinkApplyUserEntity clubUserModel = null;
        // A failed lookup or cast, such as an out-of-range index, is printed and the row is simply
        // not bound instead of crashing.
        try {
            // Items are shown in reverse order
            int contentPosition = getItems().size() - position - 1;
            // With five items, position 0 reads index 4 and position 4 reads index 0.
            clubUserModel = (MultiLinkApplyUserEntity) getItems().get(contentPosition);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (clubUserModel != null) {
            // The screen position, not the list index, is passed so the shown number follows
            // display order.
            holder.bindData(clubUserModel, position);
        }
    }

    public void setPresenter(ClubManageContract.ManagePresenter presenter) {
        this.presenter = presenter;
        isManagerUser = presenter.isManager();
    }

    class ApplyHolder extends BaseRecycleViewHolder<MultiLinkApplyUserEntity> {

        private TextView numberView;

        private SimpleDraweeView headView;

        private TextView nameView;

        private SimpleDraweeView sexView;

        private SimpleDraweeView levelView;

        private TextView acceptButton;

        @SuppressLint("WrongViewCast")
        ApplyHolder(View itemView) {
            super(itemView);

            numberView = (TextView) findView(R.id.tv_num);
            headView = (SimpleDraweeView) findView(R.id.iv_head);
            nameView = (TextView) findView(R.id.tv_name);
            sexView = (SimpleDraweeView) findView(R.id.iv_sex);
            levelView = (SimpleDraweeView) findView(R.id.iv_level);
            acceptButton = (TextView) findView(R.id.btn_accept);

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<MultiLinkApplyUserEntity> data = getItems();
                    // Mirrors bindItem's mapping: with three items, a tap on adapter position 0
                    // invites the entry at index 2.
                    MultiLinkApplyUserEntity clubUserModel = data.get(data.size() - getAdapterPosition() - 1);
                    presenter.inviteUser(clubUserModel.id);
                }
            });
        }

        @Override
        public void bindData(MultiLinkApplyUserEntity data, int position) {
            // One-based rank in display order, so the top row shows 1 even though it holds the
            // last list item.
            numberView.setText(String.valueOf(position + 1));

            ImageLoader2.displayBannerDp(data.getPortrait(), headView, R.drawable.default_head, 40, 40);
            nameView.setText(data.nick);
            CommonUtils.setGenderIcon(sexView, data.gender);
            CommonUtils.hideLevelIcon(levelView, data.level, data.gender);

            // Managers get a disabled button with white text, and other users get an enabled
            // button in a fixed accent color.
            acceptButton.setEnabled(!isManagerUser);
            if (isManagerUser) {
                acceptButton.setTextColor(0xFFFFFFFF);
            } else {
                acceptButton.setTextColor(Color.parseColor("#FF19BBB7"));
            }
        }
    }
}

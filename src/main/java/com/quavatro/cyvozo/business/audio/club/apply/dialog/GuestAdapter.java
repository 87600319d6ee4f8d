/*
 * Feeds the seat-application user list. Each item is a LinkApplyUserEntity: an entry flagged
 * isFooter becomes an empty footer row, and any other entry becomes a numbered row with a portrait
 * and a nick. getItemViewType picks the row type from the item at the raw position. bindViewHolder
 * instead reads user rows in reverse order and skips the last item, which the dialog fills with
 * the footer. onBindViewHolder only forwards to bindViewHolder.
 */
package com.quavatro.cyvozo.business.audio.club.apply.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

public class GuestAdapter extends BaseRecyclerAdapter {

    private final int VIEW_TYPE_USER = 0;
    private final int VIEW_TYPE_FOOTER = 1;

    GuestAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {


         // Any view type other than VIEW_TYPE_USER gets the footer layout.
         return viewType == VIEW_TYPE_USER ? new UserHolder(inflater.inflate(R.layout.inke_club_item_user, parent, false)) :
                new FooterHolder(inflater.inflate(R.layout.inke_club_item_footer, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        boolean isFooter = ((LinkApplyUserEntity)getItems().get(position)).isFooter;
        return isFooter ? VIEW_TYPE_FOOTER : VIEW_TYPE_USER;
    }

    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {

        // Every row except the last is mapped backwards over the list minus its last entry. With
        // three users plus a footer (size 4), position 0 reads index 2 and position 2 reads index
        // 0, so users appear in reverse. The last position reads its own item, which is the footer
        // when the dialog appended one.
        if (position < getItemCount() - 1) {
            LinkApplyUserEntity clubUserModel = null;
            try {
                int size = getItems().size();
                clubUserModel = (LinkApplyUserEntity) getItems().get(size - position - 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clubUserModel != null) {
                holder.bindData(clubUserModel, position);
            }

        } else {
            LinkApplyUserEntity clubUserModel = (LinkApplyUserEntity) getItems().get(position);
            if (clubUserModel != null) {
                holder.bindData(clubUserModel, position);
            }
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }




    private class UserHolder extends BaseRecycleViewHolder<LinkApplyUserEntity> {
        private TextView numberView = findView(R.id.tv_num);
        private SimpleDraweeView headView = findView(R.id.iv_head);
        private TextView nameView = findView(R.id.tv_name);


        UserHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(LinkApplyUserEntity data, int position) {
            // The number shown is the row position plus one, not an index into the list, so the
            // top row shows 1.
            numberView.setText(String.valueOf(position + 1));
            PortraitLoader.loadPortrait(UserViewHelper.buildPortraitUrl(data.portrait), headView,
                    R.drawable.default_head_small);
            nameView.setText(data.nick);
        }
    }

    private class FooterHolder extends BaseRecycleViewHolder<LinkApplyUserEntity> {

        FooterHolder(View itemView) {
            super(itemView);
        }

        /**
         * Footer rows carry no data, so the layout is left as inflated.
         */
        @Override
        public void bindData(LinkApplyUserEntity data, int position) {

        }
    }
}

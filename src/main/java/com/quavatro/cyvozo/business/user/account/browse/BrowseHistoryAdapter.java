/*
 * RecyclerView adapter for browse history rows. Each BrowseHolder shows a user's nickname,
 * signature, portrait, gender and level icons, plus live and gift markers. Rows are grouped under
 * date headers by comparing each item's update time with the rows before and after it in the
 * shared item list. A tap on the content opens the user's home page. A long press opens a delete
 * dialog, and once the repository confirms the delete the item is removed from the list and the
 * list change is announced.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.DeleteDataConfirmDialog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class BrowseHistoryAdapter extends BaseRecyclerAdapter {
    /**
     * Uses the same yyyy-MM-dd form as the update time strings, so the first row's date can be
     * compared with today's formatted date as plain text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public BrowseHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        //创建ViewHolder
        return new BrowseHolder(inflater.inflate(
                R.layout.view_browse_history_item, parent, false));

    }

    /**
     * Out-of-range or empty-list positions and null items are skipped, so a stale position after a
     * removal binds nothing.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<BrowseHistoryItem> items = getItems();
        if (items == null || items.size() == 0 || position > items.size() - 1)
            return;
        BrowseHistoryItem model = items.get(position);
        //子项的绑定
        if (model != null) {
            holder.bindData(model, position);
        }

    }

    /**
     * Routes every bind through bindItem so the bounds checks apply.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }


    /**
     * Keeps the bound item in model so the click, long-click and header logic can read it after
     * binding.
     */
    public class BrowseHolder extends BaseRecycleViewHolder<BrowseHistoryItem>
            implements View.OnClickListener, View.OnLongClickListener {

        private Context context;
        private LinearLayout timeLayout;
        private View lineOne;
        private View lineTwo;
        private View lineThree;
        private TextView timeText;
        private LinearLayout contentLayout;
        //头像
        private SimpleDraweeView portraitView;
        private ImageView liveIcon;
        private ImageView giftIcon;
        //nickname
        private TextView nickText;
        //个性签名
        private TextView signText;
        //性别图标
        private ImageView genderIcon;
        //等级图标
        private ImageView levelIcon;

        private BrowseHistoryItem model;

        public BrowseHolder(View itemView) {
            super(itemView);
            // The whole row gets this listener, but onClick acts only on the ll_content id, so
            // taps outside the content area fall to the default branch.
            itemView.setOnClickListener(this);

            context = itemView.getContext();

            timeLayout = (LinearLayout) itemView.findViewById(R.id.ll_time);
            lineOne = itemView.findViewById(R.id.line_one);
            lineTwo = itemView.findViewById(R.id.line_two);
            lineThree = itemView.findViewById(R.id.line_three);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);

            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);

            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.portraits);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_live);
            giftIcon = (ImageView) itemView.findViewById(R.id.iv_gift);

            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            signText = (TextView) itemView.findViewById(R.id.tv_sign);
            genderIcon = (ImageView) itemView.findViewById(R.id.img_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.img_level);

            // Only the content area gets the long-press delete action.
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
        }

        //数据的绑定
        @Override
        public void bindData(BrowseHistoryItem data, int position) {

            // Holders are recycled, so every optional header, line and marker is hidden first and
            // then switched back on only when this item needs it.
            timeLayout.setVisibility(View.GONE);
            lineOne.setVisibility(View.GONE);
            lineTwo.setVisibility(View.GONE);
            lineThree.setVisibility(View.GONE);
            liveIcon.setVisibility(View.GONE);
            giftIcon.setVisibility(View.GONE);

            model = data;
            // A null item or one without user info returns with the optional parts hidden, but the
            // text and images from the holder's previous binding are not cleared.
            if (model == null) return;

            UserModel user = model.getUserInfo();

            if (user == null) {
                return;
            }

            updateTimeHeader(position);

            //性别图标设置
            CommonUtils.setGenderIcon(genderIcon, user.gender);
            CommonUtils.hideLevelIcon(levelIcon, user.level, user.gender);

            String nickName = CommonUtils.getNickOrDefault(user.nick, user.id);

            nickText.setText(nickName);
            ImageLoader2.displayBannerDp(user.getPortrait(), portraitView, 0, 80, 80);
            signText.setText(user.description);


            // The gift marker appears for any positive contribution; zero or negative keeps it
            // hidden.
            if (model.getContribution() > 0) {
                giftIcon.setVisibility(View.VISIBLE);
            }

            // Any non-empty live id shows the live marker.
            if (!TextUtils.isEmpty(model.getLiveId())) {
                liveIcon.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Decides which header and divider lines to show. For example, with dates [D1, D1, D2]:
         * row 0 shows the header and lineTwo, row 1 shows no header and no lineTwo, and row 2
         * shows the header with lineOne plus lineThree as the last row.
         */
        private void updateTimeHeader(int position) {
            // The first row always gets a header, and it is the only row that can show the today
            // label; later headers show the raw date string.
            if (position == 0) {
                timeLayout.setVisibility(View.VISIBLE);
                Date date = new Date();
                if (dateFormat.format(date).equals(model.getUpdateTime())) {
                    timeText.setText(ResourceUtils.getResources().getString(R.string.time_today));
                } else {
                    timeText.setText(model.getUpdateTime());
                }
            } else {
                // Reads the previous item from the shared list; a header with lineOne appears only
                // when the day changes from that item.
                BrowseHistoryItem preItem = (BrowseHistoryItem) getItems().get(position - 1);
                if (!isSameDay(preItem, model)) {

                    timeLayout.setVisibility(View.VISIBLE);
                    lineOne.setVisibility(View.VISIBLE);
                    timeText.setText(model.getUpdateTime());
                }
            }

            // Stays null for the last row, and isSameDay then returns false.
            BrowseHistoryItem nextItem = null;
            if (getItemCount() - 1 > position) {
                nextItem = (BrowseHistoryItem) getItems().get(position + 1);
            }

            if (isSameDay(model, nextItem)) {
                lineTwo.setVisibility(View.VISIBLE);
            }

            // The last row always ends with lineThree, and this overrides any lineTwo set just
            // above.
            if (position == getItemCount() - 1) {
                lineTwo.setVisibility(View.GONE);
                lineThree.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns false if either item or its update time is null or empty, so items missing a
         * date never share a group; otherwise it compares the date strings exactly.
         */
        private boolean isSameDay(BrowseHistoryItem one, BrowseHistoryItem two) {
            return !(one == null || two == null || TextUtils.isEmpty(one.getUpdateTime()) ||
                    TextUtils.isEmpty(two.getUpdateTime())) &&
                    one.getUpdateTime().equals(two.getUpdateTime());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //点击跳转到用户（主播）详情页
                case R.id.ll_content:
                    if (model == null) return;
                    //跳转
                    DMGT.openUserHome(getContext(), model.getUid(), "");
                    break;
                default:

                    break;
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only for the content area, so the long press is consumed there and
            // nowhere else.
            boolean isHandle = false;
            switch (v.getId()) {
                case R.id.ll_content:
                    //弹出对话框
                    showDeleteDialog();
                    isHandle = true;
                    break;
                default:
                    break;
            }
            return isHandle;
        }

        private void showDeleteDialog() {
            if (model == null) return;
            // The item is handed to the dialog and comes back as the data argument of onConfirm.
            DeleteDataConfirmDialog deleteDialog = new DeleteDataConfirmDialog((Activity) getContext(), model);

            deleteDialog.setOnDeleteConfirmListener(new DeleteDataConfirmDialog.OnDeleteConfirmListener() {

                @Override
                public void onConfirm(Dialog dialog, Object data) {
                    final BrowseHistoryItem item = (BrowseHistoryItem) data;
                    dialog.dismiss();
                    if (item != null) {
                        // The delete runs through the repository by item id, and its result is
                        // observed on the main thread so the list can be changed safely from the
                        // callback.
                        BrowseHistoryRepository.getInstance().deleteBrowseRecord(item.getId()).observeOn(AndroidSchedulers
                                .mainThread()).subscribe(new Subscriber<Integer>() {
                            @Override
                            public void onCompleted() {

                            }

                            // Errors are ignored, so a failed delete leaves the row in place.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Integer integer) {
                                onDeleteResult(integer);
                            }

                            public void onDeleteResult(Integer integer) {
                                // A count of 0 means nothing was removed; any other value removes
                                // this exact item from the list that bindItem reads, and then
                                // announces the change.
                                if (integer != 0) {
                                    getItems().remove(item);
                                    notifyListChanged();
                                }
                            }

                        });
                    }
                }
            });
            deleteDialog.show();
        }


    }


}

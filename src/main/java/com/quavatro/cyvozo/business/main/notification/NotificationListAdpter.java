/*
 * Shows dynamic notifications in a RecyclerView, one row per DynamicNotifyDaoModel.
 * getItemViewType maps each item's notify_type string to a code, and createItemHolder picks a
 * holder and layout for that code. onBindViewHolder goes through bindItem to the holder's
 * bindData. BaseHolder.bindData fills the fields every row shares and stores the model, and each
 * subclass then sets its title, unread badge or text, and click listeners. Clicks go to the
 * OnItemClickListener with the row's type code and a flag for opening the detail, and long presses
 * go to the OnItemLongClickListener.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.imchat.util.ChatUtils;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.mechanism.helper.DurationFormatter;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.List;

public class NotificationListAdpter extends BaseRecyclerAdapter {

    public NotificationListAdpter(Context context) {
        super(context);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from createItemHolder is a BaseHolder, so the cast holds for rows this
        // adapter created.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(final ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // The codes match getItemViewType. An unknown type gives -1, which falls to the default
        // like row along with any other code. Comment-like rows reuse the like layout, and @ rows
        // reuse the reply layout.
        switch (viewType) {
            case 0://点赞
                holder = new LikeHolder(inflater.inflate(R.layout.dynamic_like_item, parent, false));
                break;
            case 1://评论
                holder = new CommentHolder(inflater.inflate(R.layout.dynamic_comment_item, parent, false));
                break;
            case 2://评论回复
                holder = new ReplyCommentHolder(inflater.inflate(R.layout.dynamic_reply_comment_item, parent, false));
                break;
            case 5://评论点赞
                holder = new CommentLikeHolder(inflater.inflate(R.layout.dynamic_like_item, parent, false));
                break;
            case 6://@我的
                holder = new AtHolder(inflater.inflate(R.layout.dynamic_reply_comment_item, parent, false));
                break;
            default:
                holder = new LikeHolder(inflater.inflate(R.layout.dynamic_like_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as an empty string, so a missing list or a null item yields -1. Example:
        // "comment_like" gives 5, "feed_at" gives 6 and "share" gives -1.
        String type = "";
        if (getItems()!=null){
            // Items are cast to DynamicNotifyDaoModel, and get(position) has no bounds check here,
            // unlike in bindItem.
            DynamicNotifyDaoModel model = (DynamicNotifyDaoModel) getItems().get(position);
            if (model != null) {
                type = model.getNotify_type();
            }
        }
        return type.equals("like") ? 0 :
                type.equals("comment") ? 1 :
                        type.equals("reply_comment") ? 2 :
                                type.equals("comment_like") ? 5 :
                                        type.equals("feed_at") ? 6 : -1;
    }


    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<DynamicNotifyDaoModel> items = getItems();
        // Skips out-of-range positions and null items. In that case the holder keeps the views
        // from whatever it showed before.
        if (items != null && items.size() != 0 && position <= items.size() - 1) {
            DynamicNotifyDaoModel model = items.get(position);
            if (model != null) {
                holder.bindData(model, position);
            }
        }
    }

    //////////////////////////////点击事件区域/////////////////////////////
    public static interface OnItemClickListener {
        /**
         * @param view
         * @param data
         * @param type         0 点赞，1 评论,2 回复评论,5 评论点赞，6 @某人
         * @param isJumpDetail
         */
        public void onItemClick(View view, DynamicNotifyDaoModel data, int type, boolean isJumpDetail);
    }

    public static interface OnItemLongClickListener {
        void onItemLongClick(int position, DynamicNotifyDaoModel data);

    }
    /**
     * Read when a click happens, not when the row is bound, so setting it later also covers rows
     * already on screen.
     */
    private OnItemClickListener itemClickListener2;
    /**
     * Whether this is null also decides whether BaseHolder consumes a long press.
     */
    private OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickLitener) {
        this.itemClickListener2 = onItemClickLitener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mItemLongListener) {
        this.longClickListener = mItemLongListener;
    }

    ////////////////////////////////ViewHolder区域////////////////////////////

    /**
     * 点赞
     */
    class LikeHolder extends BaseHolder {
        /**
         * Unread badge. CommentLikeHolder inherits it, and CommentHolder declares its own.
         */
        protected TextView msgNumView;

        public LikeHolder(View itemView) {

            super(itemView);
            msgNumView = (TextView) itemView.findViewById(R.id.msg_num);
        }


        @Override
        public void bindData(final DynamicNotifyDaoModel data, final int position) {
            // The base bind runs first, so notifyModel and the shared fields are set before the
            // listeners below read notifyModel.
            super.bindData(data, position);

            // Example: a total_count of 3 shows "等3人赞了你", while 1 or 0 shows "赞了你".
            if (data.getTotal_count() > 1) {
                titleText.setText("等" + data.getTotal_count() + "人赞了你");
            } else {
                titleText.setText("赞了你");
            }

            // The unread count is total minus read. Example: 120 and 10 give 110, which is over
            // 99, so the sixin_unread string shows. 5 and 2 show "3". 4 and 4 give 0, so the badge
            // is hidden but keeps its space.
            int mm = data.getTotal_count() - data.getRead_count();
            if (mm > 0) {
                if (mm > 99) {
                    msgNumView.setText(R.string.sixin_unread);
                    msgNumView.setVisibility(View.VISIBLE);
                } else {
                    msgNumView.setText(String.valueOf(mm));
                    msgNumView.setVisibility(View.VISIBLE);
                }
            } else {
                msgNumView.setVisibility(View.INVISIBLE);
            }

            // Listeners are replaced on every bind and report notifyModel, the model from the
            // latest bind. A row click reports type 0 without the detail flag, and the cover and
            // text below report type 1 without it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {

                        itemClickListener2.onItemClick(itemView, notifyModel, 0, false);
                    }
                }
            });

            feedPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(itemView, notifyModel, 1, false);
                    }
                }
            });
            feedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(itemView, notifyModel, 1, false);
                    }
                }
            });
        }
    }

    //评论点赞
    class CommentLikeHolder extends LikeHolder {
        public CommentLikeHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel data, final int position) {
            // LikeHolder's bind runs in full first. The title and badge are then set again the
            // same way, and all three listeners are replaced so every click reports type 5 with
            // the detail flag.
            super.bindData(data, position);
            if (data.getTotal_count() > 1) {
                titleText.setText("等" + data.getTotal_count() + "人赞了你");
            } else {
                titleText.setText("赞了你");
            }

            int mm = data.getTotal_count() - data.getRead_count();
            if (mm > 0) {
                if (mm > 99) {
                    msgNumView.setText(R.string.sixin_unread);
                    msgNumView.setVisibility(View.VISIBLE);
                } else {
                    msgNumView.setText(String.valueOf(mm));
                    msgNumView.setVisibility(View.VISIBLE);
                }
            } else {
                msgNumView.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {

                        itemClickListener2.onItemClick(itemView, notifyModel, 5, true);
                    }
                }
            });

            feedPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(itemView, notifyModel, 5, true);
                    }
                }
            });
            feedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(itemView, notifyModel, 5, true);
                    }
                }
            });
        }
    }

    class ReplyCommentHolder extends BaseHolder {
        private TextView chatContentView;

        public ReplyCommentHolder(View itemView) {
            super(itemView);
            chatContentView = (TextView) findView(R.id.tv_chat_content);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel data, final int position) {
            super.bindData(data, position);
            if (data.getTotal_count() > 1) {
                titleText.setText("等" + data.getTotal_count() + "人回复了你");
            } else {
                titleText.setText("回复了你");
            }
            // The prefix is joined to last_text by string concatenation, so a null text shows as
            // "null".
            chatContentView.setText("回复了你的评论:" + data.getLast_text());
            // Only the row gets a click listener here, and it reports type 2 with the detail flag.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(itemView, notifyModel, 2, true);
                    }
                }
            });
        }
    }

    class CommentHolder extends BaseHolder {
        private TextView chatContentView;
        protected TextView msgNumView;

        public CommentHolder(View itemView) {
            super(itemView);

            chatContentView = (TextView) findView(R.id.tv_chat_content);
            // This row has its own badge, computed the same way as in LikeHolder.
            msgNumView = (TextView) itemView.findViewById(R.id.msg_num);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel data, final int position) {
            super.bindData(data, position);

            if (data.getTotal_count() > 1) {
                titleText.setText("等" + data.getTotal_count() + "人评论了你");
            } else {
                titleText.setText("评论了你");
            }

            int mm = data.getTotal_count() - data.getRead_count();
            if (mm > 0) {
                if (mm > 99) {
                    msgNumView.setText(R.string.sixin_unread);
                    msgNumView.setVisibility(View.VISIBLE);
                } else {
                    msgNumView.setText(String.valueOf(mm));
                    msgNumView.setVisibility(View.VISIBLE);
                }
            } else {
                msgNumView.setVisibility(View.INVISIBLE);
            }

            chatContentView.setText(data.getLast_text());
            // A row click reports type 1 with the detail flag, while the like row's cover and text
            // report type 1 without it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(itemView, notifyModel, 1, true);
                    }
                }
            });

        }
    }

    /**
     * @某人
     */
    class AtHolder extends BaseHolder {
        private TextView chatContentView;

        public AtHolder(View itemView) {
            super(itemView);
            chatContentView = (TextView) findView(R.id.tv_chat_content);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel data, final int position) {
            super.bindData(data, position);

            // No title is set for @ rows. Only the content text and the row listener, type 6
            // without the detail flag, change on each bind.
            chatContentView.setText(data.getLast_text());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(itemView, notifyModel, 6, false);
                    }
                }
            });

        }
    }

    /**
     * Base holder for every row type: it finds the shared views once and binds the fields all rows
     * show.
     */
    public class BaseHolder extends BaseRecycleViewHolder<DynamicNotifyDaoModel> {
        protected SimpleDraweeView userPortrait;
        protected SimpleDraweeView feedPortrait;
        protected TextView userName;
        protected TextView timeText;
        protected TextView titleText;
        protected TextView feedText;
        protected View deadlineView;
        /**
         * Set by bindData, so the listeners created for this holder read the latest bound model at
         * click time.
         */
        protected DynamicNotifyDaoModel notifyModel;

        public BaseHolder(View itemView) {
            super(itemView);

            userPortrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            feedPortrait = (SimpleDraweeView) itemView.findViewById(R.id.feed_portrait);
            userName = (TextView) itemView.findViewById(R.id.tv_username);
            timeText = (TextView) itemView.findViewById(R.id.time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            feedText = (TextView) itemView.findViewById(R.id.feed_text);
            deadlineView = itemView.findViewById(R.id.deadline);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel data, final int position) {
            // A null model leaves every view as it was.
            if (data != null) {
                this.notifyModel = data;

                // The label is worked out from the current time and update_time at bind time, so
                // it only refreshes when the row is bound again.
                timeText.setText(DurationFormatter.format(System.currentTimeMillis(), data.getUpdate_time()));
                // The avatar loads at 40 by 40 dp, with the small default head as its placeholder.
                PortraitLoader.loadPicWithDpSize(data.getLast_user_portrait(), userPortrait, R.drawable.default_head_small, 40, 40);

                //图片/文字动态展示
                if (StringUtils.isEmpty((CharSequence) data.getFeed_cover())) {
                    // With no cover, the feed text shows and the image is removed with GONE.
                    // Otherwise the 64 dp cover loads and the text is removed.
                    feedText.setVisibility(View.VISIBLE);
                    feedPortrait.setVisibility(View.GONE);
                    feedText.setText(data.getFeed_text());
                } else {
                    PortraitLoader.loadPicWithDpSize(data.getFeed_cover(), feedPortrait, R.drawable.default_head_small, 64, 64);
                    feedText.setVisibility(View.GONE);
                    feedPortrait.setVisibility(View.VISIBLE);
                }
                userName.setText(data.getLast_user_nick());
                userPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the profile for last_user_id, cast to int, taken from the model
                        // bound last.
                        DMGT.openOtherUserHome(getContext(), (int) notifyModel.getLast_user_id());
                    }
                });

                // When a long-click listener is set, the long press is consumed, so the row's
                // click listener does not also fire when the finger lifts.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Reports the position and data captured at this bind. It returns true
                        // only when a listener is set, so with no listener the press is not
                        // consumed.
                        if (!ChatUtils.isNull(longClickListener)) {
                            longClickListener.onItemLongClick(position, data);
                        }
                        return !ChatUtils.isNull(longClickListener);
                    }
                });
            }
        }
    }
}

package com.quavatro.cyvozo.business.imchat.adapter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralmevia.chatdata.entity.IChatContact;
import com.cyvozo.gift.resource.GiftResourceManager2;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContentLastMsg;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatUserEntity;
import com.quavatro.cyvozo.business.imchat.util.ChatUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.DrawableSpan;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

public class IMGreetListAdapter extends BaseRecyclerAdapter {

    private SparseArrayCompat<View> viewCache;
    private static final String TAG = IMGreetListAdapter.class.getSimpleName();
    IMGreetListAdapter.OnItemClickListener itemClickListener2;

    public IMGreetListAdapter(Context context, IMGreetListAdapter.OnItemClickListener itemClickListener) {
        super(context);
        this.viewCache = new SparseArrayCompat<>();
        this.itemClickListener2 = itemClickListener;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new IMGreetListAdapter.CommonHolder(inflater.inflate(R.layout.imgreet_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactHolder((BaseRecycleViewHolder) holder, position);
    }

    public void bindContactHolder(BaseRecycleViewHolder holder, int position) {
        List<IChatContact> array = getItems();
        if (array == null || array.size() == 0 || position > array.size())
            return;

        if (holder instanceof IMGreetListAdapter.CommonHolder) {
            IChatContact data = array.get(position);
            if (data != null) {
                holder.bind(data, position);
            }
        }
    }

    public class CommonHolder extends BaseRecycleViewHolder<IChatContact> {

        private SimpleDraweeView userPortrait;
        private TextView username;
        private ImageView genderIcon;
        private ImageView levelIcon;
        private TextView chatContent;
        private TextView timeText;
        private BadgeView unreadBadge;
        private ImageView fanIcon;
        private ImageView sendGiftIcon;
        private ImageView greetGiftIcon;
        private TextView distanceText;
        private ImageView failIcon;
        IChatContact contact;

        CommonHolder(View convertView) {
            super(convertView);
            this.userPortrait = (SimpleDraweeView) this.itemView.findViewById(R.id.user_portrait);
            this.username = (TextView) this.itemView.findViewById(R.id.tv_username);
            this.genderIcon = (ImageView) this.itemView.findViewById(R.id.img_gender);
            this.levelIcon = (ImageView) this.itemView.findViewById(R.id.img_level);
            this.chatContent = (TextView) this.itemView.findViewById(R.id.tv_chat_content);
            this.timeText = (TextView) this.itemView.findViewById(R.id.time);
            this.unreadBadge = (BadgeView) this.itemView.findViewById(R.id.unread);
            this.fanIcon = (ImageView) this.itemView.findViewById(R.id.img_fan);
            this.sendGiftIcon = (ImageView) this.itemView.findViewById(R.id.iv_send_gift);
            this.greetGiftIcon = (ImageView) this.itemView.findViewById(R.id.iv_greet_gift);
            this.distanceText = (TextView) this.itemView.findViewById(R.id.tv_distance);
            this.failIcon = (ImageView) this.itemView.findViewById(R.id.tv_msg_fail);
        }

        @Override
        public void bind(final IChatContact data, final int position) {
            if (data == null)
                return;
            IMChatContentLastMsg lastMsgBean;
            IMChatUserEntity chatUserBean;
            try {
                lastMsgBean = IMChatContactEntity.getLast_msg_bean(data);
                chatUserBean = IMChatContactEntity.getChat_user_bean(data);
                if (chatUserBean == null)
                    return;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return;
            }

            contact = data;

            if (contact.getUpdate_time() != 0)
                this.timeText.setText(DateUtils.formatMessageTime(System.currentTimeMillis(), contact.getUpdate_time()));
            else
                this.timeText.setText(DateUtils.formatMessageTime(System.currentTimeMillis(),
                        contact.getLocal_update_time()));

            if (contact.getUnread_count() > 0) {
                if (contact.getUnread_count() > 99) {
                    unreadBadge.setText(R.string.sixin_unread_more);
                    unreadBadge.show();
                } else {
                    unreadBadge.setText(String.valueOf(contact.getUnread_count()));
                    unreadBadge.show();
                }
            } else {
                unreadBadge.hide();
            }

            ImageLoader2.displayBannerDp(chatUserBean.getPortrait(),
                    userPortrait, R.drawable.default_head, 40, 40);

            CommonUtils.setGenderIcon(genderIcon, chatUserBean.gender);
            CommonUtils.hideLevelIcon(levelIcon,
                    chatUserBean.level, chatUserBean.gender);
            String username = CommonUtils.getNickOrDefault(chatUserBean.nick, chatUserBean.id);
            this.username.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_100));
            this.username.setText(username);

            if (lastMsgBean != null) {
                IMGreetListAdapter.this.setLastMsgText(this.chatContent, "", lastMsgBean);

                // status 5: the message failed to send
                if (lastMsgBean.status == 5) {
                    failIcon.setVisibility(View.VISIBLE);
                } else {
                    failIcon.setVisibility(View.GONE);
                }
            } else {
                failIcon.setVisibility(View.GONE);
            }

            if (!ChatUtils.isNull(chatUserBean)) {
                if (!TextUtils.isEmpty(chatUserBean.relation)
                        && (chatUserBean.relation.equals("befollow")
                        || chatUserBean.relation.equals("mutual"))) {
                    fanIcon.setVisibility(View.VISIBLE);
                } else {
                    fanIcon.setVisibility(View.GONE);
                }

                if (chatUserBean.is_send_gift == 1) {
                    sendGiftIcon.setVisibility(View.VISIBLE);
                    this.username.setMaxEms(2);
                } else {
                    sendGiftIcon.setVisibility(View.GONE);
                    this.username.setMaxEms(10);
                }

                greetGiftIcon.setVisibility(data.getUnread_gift_count() == 0 ? View.GONE : View.VISIBLE);

                itemView.setOnClickListener(new IMGreetListAdapter$CommonHolder$1(this, IMGreetListAdapter.this, data, position));

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (itemClickListener2 != null) {
                            itemClickListener2.onItemLongClick(CommonHolder.this.itemView,
                                    data, position, 1);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 设置消息文本
     */
    private void setLastMsgText(TextView msgTv, String userNick, IMChatContentLastMsg lastMsg) {
        if (lastMsg == null || msgTv == null) return;
        try {
            switch (lastMsg.type) {
                case 1:
                    msgTv.setText(new StringBuilder(userNick + lastMsg.content.getText_content().content));
                    break;
                case 2:
                    msgTv.setText(new StringBuilder(userNick + "[图片]"));
                    break;
                case 3:
                    msgTv.setText(new StringBuilder(userNick + "[名片]"));
                    break;
                case 4:
                    msgTv.setText(new StringBuilder(userNick + "[语音]"));
                    break;
                case 6:
                    setGiftLastMsg(msgTv, userNick, lastMsg);
                    break;
                case 99:
                    msgTv.setText(new StringBuilder(userNick + "[礼物提醒]"));
                    break;
                case 7:
                    msgTv.setText(new StringBuilder(userNick +
                            (TextUtils.isEmpty(lastMsg.content.getCard_content().text) ?
                                    lastMsg.content.getCard_content().title : lastMsg.content.getCard_content().text)));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    private void setGiftLastMsg(final TextView msgTv, final String userNick, final IMChatContentLastMsg lastMsg) {

        IMChatMessageGiftContent giftContent = lastMsg.content.getGift_content();

        final int giftId = giftContent.gift_id;

        final int width = DensityUtils.dp2px(ResourceUtils.getAppContext(), 25.0F);
        String gift_name = ResourceUtils.getString(R.string.chat_gift) + giftContent.gift_name;
        final String content = userNick + gift_name;

        String flower_url = null;
        GiftResourceModel data = GiftResourceManager2.getInstance().getGiftResource(giftContent.res_id);
        if (data != null)
            flower_url = data.pic;

        if (!TextUtils.isEmpty(flower_url)) {
            final String animationUrl = ImageUrlBuilder.resolveUrl(flower_url);
            ImageLoader.loadBitmap(giftId, animationUrl, width, width, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(int requestCode, Bitmap bitmap) {
                    if (BitmapUtils.isValid(bitmap)) {
                        setGiftSpan(bitmap, content, width, msgTv);
                    } else {
                        msgTv.setText(content);
                    }
                }
            });

        } else {
            msgTv.setText(content);
        }


    }

    private void setGiftSpan(Bitmap bitmap, String content, final int width, TextView msgTv) {

        content = content + "   ";
        SpannableString spannable = new SpannableString(content);
        int length = spannable.length();


        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, width, width);
        DrawableSpan span = new DrawableSpan(drawable);

        spannable.setSpan(span, length - 2, length, 1);

        msgTv.setText(spannable);


    }

    public static class HeaderHolder extends BaseRecycleViewHolder<IChatContact> {

        @Override
        public void bind(IChatContact data, int position) {

        }

        protected HeaderHolder() {
            super(null);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, IChatContact data, int position, int clickType);

        void onItemLongClick(View view, IChatContact data, int position, int clickType);

    }


    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(IMGreetListAdapter.OnItemClickListener onItemClickListener) {
        itemClickListener2 = onItemClickListener;
    }

}

/*
 * Turns a list of PublicMessage room chat messages into RecyclerView rows, with an optional header
 * at the top and footer at the bottom that shift the message indices. Each message's type field
 * picks a holder. Most types share a TextView built in code, and a few inflate their own layouts.
 * Holders render sender-styled text through applyMessageText. That method chains asynchronous
 * loads (level badge, then verify badge, plus an optional gift or emoji image) and then posts the
 * final text to the view only if the view still shows the same message. Loaded bitmaps and gift
 * URLs live in adapter-wide caches that clearCaches empties. Share taps go to
 * MsgElementClickListener, and favorite and follow-hint taps are posted on the default EventBus.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.TraceCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.event.FavoriteEvent;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.RoomChatShareModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.audio.TextStyleHelper;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 直播间公屏处理
 */
public class RoomChatterViewAdapter extends BaseRecyclerAdapter {
    /**
     * Optional last row; while set it adds one to getItemCount and that last position takes view
     * type -2.
     */
    private View footerView;
    /**
     * Optional first row; while non-null it adds one to getItemCount and shifts every message
     * index down by one through toItemPosition.
     */
    private View headerView;
    /**
     * Passed as the "from" argument to the holders for types 1, 8, 66 and 68; the other holders
     * are built without it.
     */
    private String type;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemHolder, whose return type is BaseRecycleViewHolder, so
        // this cast holds for rows this adapter creates.
        BaseRecycleViewHolder baseRecycleViewHolder = (BaseRecycleViewHolder) holder;
        bindItem(baseRecycleViewHolder, position);
    }

    public RoomChatterViewAdapter(Context context) {
        super(context);
    }

    /**
     * A new footer changes both the item count and the last row's view type, so the whole list is
     * refreshed.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    @Override
    public void clearItems() {
        // Clearing also drops the footer, so an emptied list shows no trailing row until a footer
        // is set again.
        removeFooterView();
        super.clearItems();
    }

    public void removeFooterView() {
        // The refresh only happens when a footer was actually present, so repeated calls do
        // nothing.
        if (this.footerView != null) {
            this.footerView = null;
            notifyDataSetChanged();
        }
    }

    public void removeMessage(PublicMessage msg) {
        // The message is removed from the backing list by object, and the whole list is refreshed
        // even if no entry matched.
        if (!CollectionUtils.isEmpty(items)) {
            items.remove(msg);
            notifyDataSetChanged();
        }
    }

    /**
     * Maps an adapter position to a message index: with a header, position 3 becomes index 2. A
     * negative result comes only from position 0 with a header, and it falls back to the raw
     * position; that row is the header and is never bound as a message.
     */
    private int toItemPosition(int position) {
        int itemPosition = position;
        if (headerView != null) {
            itemPosition = position - 1;
        }
        if (itemPosition < 0) {
            itemPosition = position;
        }
        return itemPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 with a header gives -1, and the last position with a footer gives -2. Every
        // other row takes the message's own type, and an empty list or a null item gives 0.
        // Example: a header, three messages and a footer make five rows typed -1, t0, t1, t2, -2.
        int viewType;
        if (headerView != null && position == 0) {
            viewType = -1;
        } else if (footerView == null || position != getItemCount() - 1) {
            if (!CollectionUtils.isEmpty(getItems())) {
                PublicMessage item = (PublicMessage) getItem(toItemPosition(position));
                if (item == null) {
                    viewType = 0;
                } else {
                    viewType = item.type;
                }
            } else {
                viewType = 0;
            }
        } else {
            viewType = -2;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Starts from the base adapter's message count and adds one row for each attached header
        // or footer, so the footer always sits at getItemCount() - 1.
        int itemCount = super.getItemCount();
        if (this.headerView != null) {
            itemCount++;
        }
        if (this.footerView != null) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The trace section shows holder creation in platform trace tools; the finally block
        // closes it on every return path, including exceptions.
        TraceCompat.beginSection("RoomChatter.onCreateView");
        try {
            // Cases are view types from getItemViewType. -2 and -1 wrap the adapter's own footer
            // and header views, types with their own layout are inflated, and the rest share the
            // code-built TextView. Unknown types, including 0, fall back to a system-message
            // holder.
            switch (viewType) {
                case -2:
                    return new FooterViewHolderOuter(this.footerView);
                case -1:
                    return new HeaderViewHolderOuter(this.headerView);
                case 1:
                    return new PublicMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId), this.type);
                case 3:
                    return new SystemMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId));
                case 8:
                    return new GiftMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId), this.type);
                case 33:
                    return new ShareTicketViewHolder(inflateView(parent, R.layout.cell_room_publicchat_share_ticket));
                case 52:
                    return new FootViewHolderInner(inflateView(parent, R.layout.room_public_chat_msg_foot));
                case 66:
                    return new EmojiMsgHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId), this.type);
                case 67:
                    return new ShareToHomePageMsgViewHolder(inflateView(parent, R.layout.cell_room_publicchat_share_to_homepage));
                case 68:
                    return new UserEnterRoomViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId), this.type);
                case 69:
                    return new RewardRecordViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId));
                case 70:
                    return new FavoriteViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId));
                case 72:
                    return new WorthyGiftViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId));
                default:
                    return new SystemMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.layoutResId));
            }
        } finally {
            TraceCompat.endSection();
        }
    }

    private View inflateView(ViewGroup parent, int viewResId) {
        // RoomMsgBaseViewHolder.layoutResId works as a marker: for that id the row is a TextView
        // built in code. Any other id is inflated against parent without attaching it, as
        // RecyclerView requires.
        return viewResId == RoomMsgBaseViewHolder.layoutResId ? createTextView(parent) : this.inflater.inflate(viewResId, parent, false);
    }

    private View createTextView(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setBackgroundResource(R.drawable.room_public_msg_tx_bg);
        view.setLineSpacing(0.0f, 1.2f);
        view.setPadding(DpConverter.dpToPx(10.0f), DpConverter.dpToPx(4.0f), DpConverter.dpToPx(10.0f), DpConverter.dpToPx(3.0f));
        // ShareToHomePageMsgViewHolder's click handler recognizes taps on the text by this id, and
        // applyMessageText uses it as its tag key.
        view.setId(R.id.txt_chat_content);
        view.setShadowLayer(3.0f, 0.0f, 1.0f, ContextCompat.getColor(parent.getContext(), R.color.room_public_chat_msg_color_2));
        // The text scales with the user's font setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setTextColor(ContextCompat.getColor(AppContexts.getAppContext(), R.color.inke_color_12));
        view.getPaint().setFakeBoldText(true);
        // A freshly created row keeps this error text if its bind is skipped or throws.
        view.setText(R.string.room_public_chat_content_error);
        return view;
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        TraceCompat.beginSection("RoomChatter.onBind");
        try {
            // Header and footer rows carry no message to bind. For other rows, a null holder or an
            // empty list skips binding. Any exception from bind is printed and swallowed, so the
            // failing row keeps its previous content and the rest of the list still binds.
            switch (getItemViewType(position)) {
                case -2:
                case -1:
                    return;
                default:
                    try {
                        if (!(holder == null || CollectionUtils.isEmpty(getItems()))) {
                            // The index handed to bind is the shifted message index, not the
                            // adapter position.
                            holder.bind(getItems().get(toItemPosition(position)), toItemPosition(position));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    return;
            }
        } finally {
            TraceCompat.endSection();
        }
    }

    /**
     * Receives share taps: element type 1 from the share-ticket button and 2 from the
     * share-to-homepage text. While it is null, those taps are ignored.
     */
    private MsgElementClickListener msgElementClickListener;

    public void setMsgElementClickListener(MsgElementClickListener msgElementClickListener) {
        this.msgElementClickListener = msgElementClickListener;
    }

    /**
     * Drops cached bitmaps and URLs so later binds load them again. levelBitmaps is locked because
     * loadUserLevelBitmap writes it under the same lock. Clearing the soft reference discards the
     * whole gift map, and loadGiftBitmap builds a new one on next use.
     */
    public void clearCaches() {
        synchronized (levelBitmaps) {
            levelBitmaps.clear();
        }
        emojiBitmaps.clear();
        if (giftBitmaps != null) {
            giftBitmaps.clear();
        }
        giftPicUrls.clear();
        emojiKeys.clear();
    }

    /**
     * Maps a gift resource id to its picture URL. It is filled from GiftResourceManager on the
     * first lookup, so later messages with the same gift skip that query.
     */
    @NonNull
    private final SparseArray<String> giftPicUrls = new SparseArray<>();
    /**
     * Maps a gift resource id to its loaded icon. The map is held through a soft reference, so the
     * collector may drop it under memory pressure; loadGiftBitmap recreates it whenever get()
     * returns null.
     */
    private SoftReference<SparseArray<Bitmap>> giftBitmaps = new SoftReference<>(new SparseArray<Bitmap>());
    @NonNull
    private final Set<String> emojiKeys = new HashSet<>();
    @NonNull
    private final SparseArray<Bitmap> levelBitmaps = new SparseArray<>();
    @NonNull
    private final HashMap<String, Bitmap> emojiBitmaps = new HashMap<>();

    /**
     * Wraps the adapter's footer view; bind does nothing because the row carries no message.
     */
    class FooterViewHolderOuter extends BaseRecycleViewHolder {
        public FooterViewHolderOuter(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object itemModule, int position) {
        }
    }

    /**
     * Header counterpart of FooterViewHolderOuter, wrapping the adapter's header view with a no-op
     * bind.
     */
    class HeaderViewHolderOuter extends BaseRecycleViewHolder {
        public HeaderViewHolderOuter(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object itemModule, int position) {
        }
    }

    /**
     * Plain chat message: the sender's nickname in its name color, then the text, with badges
     * prepended by applyMessageText.
     */
    class PublicMsgViewHolder extends RoomMsgBaseViewHolder {
        public PublicMsgViewHolder(View itemView, String from) {
            super(itemView, from);
        }

        @Override
        protected void initViews() {
            super.initViews();
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            if (model != null) {
                int contentColor = getColor(R.color.inke_color_12);
                // A message aimed at the current user (non-zero toUserId equal to the local uid)
                // gets a highlight body color. toUserId 0 never matches, so untargeted messages
                // keep the default.
                if (model.toUserId != 0 && model.toUserId == UserManager.getInstance().getUid()) {
                    contentColor = getColor(R.color.inke_color_103);
                }
                applyMessageText(contentView, model, getNameColor(model.fromUser), contentColor, null);
            }
        }
    }

    /**
     * Shows only the raw content, with no sender prefix or badges, and turns a tap on the text
     * into element type 2 for the listener.
     */
    class ShareToHomePageMsgViewHolder extends RoomMsgBaseViewHolder {
        public ShareToHomePageMsgViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
        }

        @Override
        public void bind(PublicMessage model, int position) {
            // super.bind is not called here, so message is set directly to give onClick the model
            // to report.
            if (model != null) {
                this.message = model;
                this.contentView.setText(model.content);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_chat_content:
                    // ClickFilter drops rapid repeat taps, and the tap is ignored when no listener
                    // is set.
                    if (!ClickFilter.isFastClick(v) && msgElementClickListener != null) {
                        msgElementClickListener.onElementClick(message, 2);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Delivers one optional bitmap. The loaders below answer null on their failure paths rather
     * than staying silent, so chained steps continue.
     */
    interface ChatterBitmapCallback {
        void onResult(ChatterBitmapModel chatterBitmapModel);
    }

    /**
     * Receives the badges collected by loadPrefixBitmaps, level badge first and verify badge
     * second.
     */
    interface BitmapsCallback {
        void onBitmaps(List<ChatterBitmapModel> list);
    }

    /**
     * Gift message: loads the gift's icon and appends it after the prefix badges; the body uses
     * the gift text color.
     */
    class GiftMsgViewHolder extends RoomMsgBaseViewHolder {
        public GiftMsgViewHolder(View itemView, String from) {
            super(itemView, from);
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            if (model != null) {
                loadGiftBitmap(model, new ChatterBitmapCallback() {
                    @Override
                    public void onResult(ChatterBitmapModel bitmapModel) {
                        // The load finishes later; if this holder's current message is no longer
                        // this model, the holder was rebound and the stale result is dropped.
                        if (message != model) {
                            return;
                        }
                        // Both branches render the message; a missing or invalid icon only means
                        // no gift bitmap is appended.
                        if (bitmapModel == null || !BitmapUtils.isValid(bitmapModel.bitmap)) {
                            applyMessageText(contentView, model, getNameColor(model.fromUser), getColor(R.color.room_public_chat_msg_color_10), null);
                        } else {
                            applyMessageText(contentView, model, getNameColor(model.fromUser), getColor(R.color.room_public_chat_msg_color_10), bitmapModel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Emoji message: with no emoji string it renders as plain text at once; otherwise the emoji
     * image is loaded and appended like a gift icon.
     */
    class EmojiMsgHolder extends RoomMsgBaseViewHolder {
        public EmojiMsgHolder(View itemView, String from) {
            super(itemView, from);
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            if (model != null) {
                if (TextUtils.isEmpty(model.emoji)) {
                    applyMessageText(contentView, model, getNameColor(model.fromUser), getColor(R.color.inke_color_12), null);
                    return;
                }
                loadEmojiBitmap(model.emoji, new ChatterBitmapCallback() {
                    @Override
                    public void onResult(ChatterBitmapModel bitmapModel) {
                        if (message != model) {
                            return;
                        }
                        if (bitmapModel == null || !BitmapUtils.isValid(bitmapModel.bitmap)) {
                            applyMessageText(contentView, model, getNameColor(model.fromUser), getColor(R.color.inke_color_12), null);
                        } else {
                            applyMessageText(contentView, model, getNameColor(model.fromUser), getColor(R.color.inke_color_12), bitmapModel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Entry notice built from the display nickname in the sender's name color and the content in a
     * notice color, with a single space as the separator; no badges are loaded.
     */
    class UserEnterRoomViewHolder extends RoomMsgBaseViewHolder {
        public UserEnterRoomViewHolder(View itemView, String from) {
            super(itemView, from);
        }

        @Override
        protected void initViews() {
            super.initViews();
        }

        @Override
        public void bind(PublicMessage model, int position) {
            super.bind(model, position);
            if (model != null) {
                String finalUsername = UserViewHelper.getDisplayNickName(model.fromUser.nick, model.fromUser.id);
                int preColor = getNameColor(model.fromUser);
                int sufColor = getColor(R.color.room_public_chat_msg_color_3);
                TextStyleHelper.setPrefixSuffix(contentView, finalUsername, preColor, model.content, sufColor, " ");
            }
        }
    }

    /**
     * Worthy-gift notice built from a format string; initViews removes the click listener so the
     * row does not react to taps.
     */
    static class WorthyGiftViewHolder extends RoomMsgBaseViewHolder {
        public WorthyGiftViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            contentView.setOnClickListener(null);
            contentView.setClickable(false);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            // The message, its sender and worthyGift must all be present; otherwise the row keeps
            // whatever text it had.
            if (msg != null && msg.fromUser != null && msg.worthyGift != null) {
                int userNameColor = getNameColor(msg.fromUser);
                String nickName = UserViewHelper.getDisplayNickName(msg.fromUser.nick, msg.fromUser.id);
                int twinkleValueColor = getColor(R.color.color_ffff6793);
                // Value and unit are joined with no space, e.g. value 5 and unit "k" give "5k".
                String twinkleValue = msg.worthyGift.value + msg.worthyGift.unit;
                String giftName = msg.worthyGift.name;
                String roomId = msg.showId;
                String notice = getContext().getString(R.string.room_live_worthy_gift_pub_msg, new Object[]{nickName, roomId, giftName, twinkleValue});
                SpannableString spannableString = new SpannableString(notice);
                int start = 0;
                // The nickname span covers the first nickName.length() characters, so it relies on
                // the format placing the nickname first. The other three spans find their text by
                // searching the finished notice: the gift name from the end, and the room id and
                // value from the start.
                int end = nickName.length();
                spannableString.setSpan(new ForegroundColorSpan(userNameColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                start = notice.lastIndexOf(giftName);
                end = start + giftName.length();
                spannableString.setSpan(new ForegroundColorSpan(twinkleValueColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                start = notice.indexOf(roomId);
                end = start + roomId.length();
                spannableString.setSpan(new ForegroundColorSpan(twinkleValueColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                start = notice.indexOf(twinkleValue);
                end = start + twinkleValue.length();
                spannableString.setSpan(new ForegroundColorSpan(twinkleValueColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // White is the base color for text not covered by a span.
                contentView.setTextColor(Color.WHITE);
                contentView.setText(spannableString);
            }
        }
    }

    /**
     * System text: links become clickable only when the content mentions http, and each message
     * may override the text color.
     */
    public class SystemMsgViewHolder extends RoomMsgBaseViewHolder {
        public SystemMsgViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            this.contentView.setAutoLinkMask(Linkify.WEB_URLS);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg != null) {
                String content = msg.content == null ? "" : msg.content;
                // Null content is treated as empty. Any text containing "http" gets web-URL
                // linking plus LinkMovementMethod so the links receive taps. The mask is reset on
                // every bind so a recycled holder does not keep the previous message's setting.
                if (TextUtils.isEmpty(content) || !(content.contains("http") || content.contains("https"))) {
                    this.contentView.setAutoLinkMask(0);
                } else {
                    this.contentView.setAutoLinkMask(Linkify.WEB_URLS);
                    this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                int color = getColor(R.color.room_public_chat_msg_color_3);
                // heartColor replaces the default notice color only when it yields a non-zero int;
                // 0 counts as no color.
                if (msg.heartColor != null) {
                    int newColor = msg.heartColor.getColorInt();
                    if (newColor != 0) {
                        color = newColor;
                    }
                }
                // The whole content, from 0 to its length, is styled in one color at the holder's
                // text size.
                TextStyleHelper.setLinkedText(getContext(), this.contentView, content, 0, content.length(), color, false, this.getTextSize());
            }
        }

        /**
         * Taps do nothing here, and returning true from onLongClick marks long presses as handled.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }

    /**
     * Reward notice: the nickname in its name color and the reward name in a highlight color, over
     * white base text.
     */
    static class RewardRecordViewHolder extends RoomMsgBaseViewHolder {
        public RewardRecordViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg != null && msg.fromUser != null && msg.reward != null) {
                int userNameColor = getNameColor(msg.fromUser);
                String nickName = UserViewHelper.getDisplayNickName(msg.fromUser.nick, msg.fromUser.id);
                int rewardNameColor = getColor(R.color.color_ffff6793);
                String rewardName = msg.reward.name;
                String notice = getContext().getString(R.string.bubble_reward_pub_msg_without_value, nickName, rewardName);
                SpannableString spannableString = new SpannableString(notice);
                int start = 0;
                int end = nickName.length();
                spannableString.setSpan(new ForegroundColorSpan(userNameColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The reward name is found by searching from the end of the notice. The nickname
                // span assumes the format starts with the nickname.
                start = notice.lastIndexOf(rewardName);
                end = start + rewardName.length();
                spannableString.setSpan(new ForegroundColorSpan(rewardNameColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setTextColor(Color.WHITE);
                contentView.setText(spannableString);
            }
        }
    }

    /**
     * Tappable prompt row with a 13 dp arrow drawn right of the text, 8 dp from it, on its own
     * background.
     */
    class FavoriteViewHolder extends RoomMsgBaseViewHolder {
        public FavoriteViewHolder(View itemView) {
            super(itemView);
            // This decoration does not depend on the message, so it is applied once when the
            // holder is created.
            Drawable drawable = ContextCompat.getDrawable(AppContexts.getAppContext(), R.drawable.favorite_arrow);
            if (drawable != null) {
                drawable.setBounds(0, 0, DpConverter.dpToPx(13.0f), DpConverter.dpToPx(13.0f));
                contentView.setCompoundDrawables(null, null, drawable, null);
                contentView.setCompoundDrawablePadding(DpConverter.dpToPx(8.0f));
            }
            contentView.setIncludeFontPadding(false);
            contentView.setPadding(DpConverter.dpToPx(10.0f), DpConverter.dpToPx(8.0f), DpConverter.dpToPx(8.0f), DpConverter.dpToPx(8.0f));
            contentView.setTextColor(ContextCompat.getColor(AppContexts.getAppContext(), R.color.inke_color_12));
            itemView.setBackgroundResource(R.drawable.bg_favorite_message);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg != null && !TextUtils.isEmpty(msg.content)) {
                contentView.setText(msg.content);
                // A tap posts a FavoriteEvent, removes this message from the adapter, and removes
                // the entry at the bind-time index from ClubManagerInstance. That index was
                // captured at bind time and is not re-read when the tap happens.
                itemView.setOnClickListener(v -> {
                    EventBus.getDefault().post(new FavoriteEvent(true, FavoriteEvent.From.CHAT));
                    RoomChatterViewAdapter.this.removeMessage(msg);
                    ClubManagerInstance.getInstance().removeMessage(position);
                });
            }
        }
    }

    /**
     * Inline notice row from its own layout: either a follow hint with an arrow or a fallback
     * text. A tap anywhere on the row posts a FollowHintEvent.
     */
    class FootViewHolderInner extends RoomMsgBaseViewHolder {
        private ImageView arrowView;

        public FootViewHolderInner(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            this.arrowView = (ImageView) findViewById(R.id.txt_chat_content_arrow);
            // The text view is made non-clickable so touches fall through to the listener set on
            // itemView.
            this.contentView.setClickable(false);
            this.itemView.setOnClickListener(this);
            this.contentView.setText("");
            this.arrowView.setVisibility(View.GONE);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            // super.bind is not called, so message is set directly for onClick. A follow hint wins
            // over content, and an empty tip falls back to a default string. Arrow visibility is
            // set on both paths so recycled rows stay consistent.
            if (msg != null) {
                this.message = msg;
                if (msg.followHintModel != null) {
                    FollowHintModel hint = msg.followHintModel;
                    if (TextUtils.isEmpty(hint.tip)) {
                        this.contentView.setText(AppContexts.getApplication().getString(R.string.follow_hint_tips));
                    } else {
                        this.contentView.setText(hint.tip);
                    }
                    this.arrowView.setVisibility(View.VISIBLE);
                    return;
                }
                this.arrowView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg.content)) {
                    this.contentView.setText(msg.content);
                } else {
                    this.contentView.setText(AppContexts.getApplication().getString(R.string.room_be_sendmanager));
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Every tap posts the event; the follow action runs only when the message carries a
            // follow hint.
            EventBus.getDefault().post(new FollowHintEvent(this.message, true));
            if (this.message.followHintModel != null) {
                UserInfoCtrl.followClick("3", getContext());
            }
        }
    }

    /**
     * Share-ticket row: formatted message text plus a share button whose label and visibility come
     * from the message's share model.
     */
    class ShareTicketViewHolder extends RoomMsgBaseViewHolder {
        private TextView shareButton;

        public ShareTicketViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            this.shareButton = (TextView) findViewById(R.id.share_get);
            // Pixels match the button to the content's text size.
            this.shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            this.shareButton.setOnClickListener(this);
            // These lines repeat createTextView's look because this row is inflated from a layout,
            // not built in code.
            this.contentView.setLineSpacing(0.0f, 1.2f);
            this.contentView.setPadding(DpConverter.dpToPx(10.0f), DpConverter.dpToPx(2.0f), DpConverter.dpToPx(10.0f), DpConverter.dpToPx(4.0f));
            this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            this.contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            this.contentView.setTextColor(ContextCompat.getColor(AppContexts.getAppContext(), R.color.inke_color_12));
            this.contentView.getPaint().setFakeBoldText(true);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg != null) {
                int btn_content_color = getColor(R.color.inke_color_12);
                String btn_content = "";
                // Without a share model, the button shows the default share label and stays
                // visible.
                boolean canClick = true;
                RoomChatShareModel roomChatShareModel = msg.roomChatShareModel;
                if (roomChatShareModel != null) {
                    btn_content = roomChatShareModel.btnContent;
                    canClick = roomChatShareModel.clickShare;
                }
                applyMessageText(contentView, msg, getNameColor(msg.fromUser), btn_content_color, null);
                // An empty or null btnContent falls back to the generic share label.
                if (TextUtils.isEmpty(btn_content)) {
                    btn_content = AppContexts.getString(R.string.live_share);
                }
                this.shareButton.setText(btn_content);
                if (canClick) {
                    this.shareButton.setVisibility(View.VISIBLE);
                    return;
                }
                this.shareButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Base click handling runs first; only the share button id is then reported, as
            // element type 1.
            super.onClick(v);
            switch (v.getId()) {
                case R.id.share_get:
                    if (!ClickFilter.isFastClick(v) && msgElementClickListener != null) {
                        msgElementClickListener.onElementClick(message, 1);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Tags the view with the model first. With no sender, the content is set at once with an empty
     * name and no bitmaps. Otherwise the level and verify badges are collected, the optional extra
     * bitmap is appended, and the final text is posted to the view. Example: a gift message yields
     * bitmaps ordered level, verify, gift icon.
     */
    private void applyMessageText(final TextView tx, final PublicMessage model, final @ColorInt int preColor, final @ColorInt int sufColor, final ChatterBitmapModel chatterBitmapModel) {
        tx.setTag(R.id.txt_chat_content, model);
        if (model.fromUser == null) {
            TextStyleHelper.setTextWithBitmaps(tx, "", preColor, model.content, sufColor, null);
            return;
        }

        final String finalUsername = UserViewHelper.getDisplayNickName(model.fromUser.nick, model.fromUser.id);

        // The same list is filled by loadPrefixBitmaps and handed back to the callback below.
        final List<ChatterBitmapModel> list = new ArrayList<>();
        loadPrefixBitmaps(model, list, new BitmapsCallback() {
            @Override
            public void onBitmaps(final List<ChatterBitmapModel> list) {

                if (chatterBitmapModel != null && BitmapUtils.isValid(chatterBitmapModel.bitmap)) {
                    list.add(chatterBitmapModel);
                }
                // Posting runs the final setText through the view's queue on the UI thread,
                // whatever thread the badge loads finished on.
                tx.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was rebound to another message while bitmaps loaded, its tag
                        // has changed, and this stale text is not applied.
                        if (tx.getTag(R.id.txt_chat_content) != model) {
                            return;
                        }
                        TextStyleHelper.setTextWithBitmaps(tx, finalUsername, preColor, model.content, sufColor, list);
                    }
                });
            }
        });
    }

    /**
     * Resolves a gift icon in three steps: the soft-referenced bitmap map, then the picture URL
     * from giftPicUrls or GiftResourceManager, then an image load. A missing gift, a res_id of 0
     * or less, no URL or a failed load each report null.
     */
    private void loadGiftBitmap(final PublicMessage model, final ChatterBitmapCallback callBack) {
        if (model.gift == null || model.gift.res_id <= 0) {
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }

        // The soft reference may have been cleared by the collector or by clearCaches, so a fresh
        // map is created before use.
        if (giftBitmaps == null || giftBitmaps.get() == null) {
            giftBitmaps = new SoftReference<>(new SparseArray<Bitmap>());
        }
        SparseArray<Bitmap> giftIconArrays = giftBitmaps.get();
        if (giftIconArrays == null || model.gift == null) {
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }
        Bitmap bitmap = giftIconArrays.get(model.gift.res_id);

        if (bitmap != null && BitmapUtils.isValid(bitmap)) {
            if (callBack != null) {
                callBack.onResult(new ChatterBitmapModel(false, bitmap));
            }
            return;
        }

        String giftPicUrl = giftPicUrls.get(model.gift.res_id);

        if (TextUtils.isEmpty(giftPicUrl)) {
            GiftResourceModel giftResourceModel = GiftResourceManager.getInstance().getResource(model.gift.res_id);
            if (giftResourceModel != null) {
                giftPicUrl = giftResourceModel.pic;
                // Cached under the resource's own id, while later lookups read it by
                // model.gift.res_id.
                giftPicUrls.put(giftResourceModel.id, giftResourceModel.pic);
            }
        }

        if (TextUtils.isEmpty(giftPicUrl)) {
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }

        // The same pixel size is passed as both the target width and the target height.
        int horizontalMargin = AppContexts.getResources().getDimensionPixelSize(R.dimen.dimens_sp_20);

        String uri = ImageUrlBuilder.toAbsoluteUrl(giftPicUrl);

        ImageLoader.loadImage(model.gift.res_id, uri, horizontalMargin, horizontalMargin, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(int id, Bitmap bitmap) {
                // The map may have been released while the image loaded, so it is recreated here
                // as well.
                if (giftBitmaps.get() == null) {
                    giftBitmaps = new SoftReference<SparseArray<Bitmap>>(new SparseArray<Bitmap>());
                }
                SparseArray<Bitmap> giftIconArrays = giftBitmaps.get();
                if (BitmapUtils.isValid(bitmap) && giftIconArrays != null) {
                    // An existing entry is kept, so when two loads of the same gift overlap, the
                    // first stored bitmap stays cached; each caller still gets its own result.
                    if (giftIconArrays.get(model.gift.res_id) == null) {
                        giftIconArrays.put(model.gift.res_id, bitmap);
                    }
                    if (callBack != null) {
                        callBack.onResult(new ChatterBitmapModel(false, bitmap));
                    }
                } else if (callBack != null) {
                    callBack.onResult(null);
                }
            }
        });
    }

    /**
     * Serves a cached emoji bitmap at once; otherwise asks ImageLoader with id -1 and a 0 by 0
     * size, and sizing happens in the resize that follows.
     */
    private void loadEmojiBitmap(final String emoji, final ChatterBitmapCallback callBack) {
        Bitmap bitmap = emojiBitmaps.get(emoji);
        if (BitmapUtils.isValid(bitmap)) {
            if (callBack != null) {
                callBack.onResult(new ChatterBitmapModel(false, bitmap));
            }
            return;
        }

        ImageLoader.loadImage(-1, emoji, 0, 0, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(int id, Bitmap bitmap) {
                if (BitmapUtils.isValid(bitmap)) {
                    // Emoji bitmaps are cached by their emoji string after being scaled to a 24 dp
                    // square. A failed load reports null to the callback.
                    Bitmap finalB = BitmapUtils.resize(bitmap, (int) AndroidUnit.DP.toPx(24), (int) AndroidUnit.DP.toPx(24));
                    emojiBitmaps.put(emoji, finalB);
                    if (callBack != null) {
                        callBack.onResult(new ChatterBitmapModel(false, finalB));
                    }
                } else if (callBack != null) {
                    callBack.onResult(null);
                }
            }
        });

    }

    /**
     * Runs the level load and then the verify load one after another, adding each valid bitmap to
     * the list, so the order is level badge then verify badge. The callback fires once, after the
     * verify step, even if both loads failed.
     */
    private void loadPrefixBitmaps(final PublicMessage model, final List<ChatterBitmapModel> list, final BitmapsCallback loadBitmapsCallBack) {
        loadUserLevelBitmap(model, new ChatterBitmapCallback() {
            @Override
            public void onResult(ChatterBitmapModel bitmapModel) {
                if (bitmapModel != null && BitmapUtils.isValid(bitmapModel.bitmap)) {
                    list.add(bitmapModel);
                }
                loadVerifyBitmap(model.fromUser, new ChatterBitmapCallback() {
                    @Override
                    public void onResult(ChatterBitmapModel bitmapModel) {
                        if (bitmapModel != null && BitmapUtils.isValid(bitmapModel.bitmap)) {
                            list.add(bitmapModel);
                        }
                        if (loadBitmapsCallBack != null) {
                            loadBitmapsCallBack.onBitmaps(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the badge by level alone. On a miss it asks UserViewHelper with level and gender,
     * rejects a result whose id differs from the user's level, and scales it to 15 dp high.
     * Example: with 15 dp = 30 px, a 60 by 20 source gets width 60*30/20 = 90.
     */
    private void loadUserLevelBitmap(final PublicMessage model, final ChatterBitmapCallback callBack) {
        Bitmap bMap = levelBitmaps.get(model.fromUser.level);
        if (BitmapUtils.isValid(bMap)) {
            if (callBack != null) {
                callBack.onResult(new ChatterBitmapModel(true, bMap));
            }
            return;
        }

        UserViewHelper.loadLevelBitmap(model.fromUser.level, model.fromUser.gender, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(int id, Bitmap bitmap) {
                if (model.fromUser.level != id || !BitmapUtils.isValid(bitmap)) {
                    if (callBack != null) {
                        callBack.onResult(null);
                    }
                    return;
                }

                int maxHeight = (int) AndroidUnit.DP.toPx(15);
                int width = 0;
                if (bitmap.getHeight() > 0) {
                    width = bitmap.getWidth() * maxHeight / bitmap.getHeight();
                }
                // Width is never below the height. A 10 by 20 source computes 15 and is raised to
                // 30 px, and a zero-height source becomes a square.
                if (width <= 0 || width < maxHeight) {
                    width = maxHeight;
                }

                final Bitmap finalB = BitmapUtils.resize(bitmap, width, maxHeight);
                // The put is locked against clearCaches, which may run on another thread.
                synchronized (levelBitmaps) {
                    levelBitmaps.put(id, finalB);
                }

                if (callBack != null) {
                    callBack.onResult(new ChatterBitmapModel(true, finalB));
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the adapter; loadVerifyBitmap delivers its results through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Loads the user's selected verification icon without caching; no selection or an empty URL
     * reports null at once. The image is scaled like the level badge, 15 dp high and at least as
     * wide as high, before the result is posted through mainHandler.
     */
    private void loadVerifyBitmap(UserModel userModel, final ChatterBitmapCallback callBack) {
        final UserModel.VerifyInfo verify = userModel.getSelectedVerify();
        if (verify == null) {
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }
        String picUrl;
        if (TextUtils.isEmpty(verify.url)) {
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        } else {
            picUrl = ImageUrlBuilder.buildOriginScaleUrl(verify.url);
        }

        BitmapUtils.loadBitmap(picUrl, new BitmapUtils.BitmapLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap, String uri) {
                if (!BitmapUtils.isValid(bitmap)) {
                    if (callBack != null) {
                        callBack.onResult(null);
                    }
                    return;
                }

                int maxHeight = (int) AndroidUnit.DP.toPx(15);
                int width = 0;
                if (bitmap.getHeight() > 0) {
                    width = bitmap.getWidth() * maxHeight / bitmap.getHeight();
                }
                if (width <= 0 || width < maxHeight) {
                    width = maxHeight;
                }

                final Bitmap finalB = BitmapUtils.resize(bitmap, width, maxHeight);

                mainHandler.post(() -> {
                    if (callBack != null) {
                        callBack.onResult(new ChatterBitmapModel(true, finalB));
                    }
                });
            }
        });
    }

    /**
     * elementType identifies the tapped element: 1 for the share-ticket button, 2 for the
     * share-to-homepage text.
     */
    public interface MsgElementClickListener {
        void onElementClick(PublicMessage msg, int elementType);
    }
}

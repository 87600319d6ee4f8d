/*
 * Maps chat list items to row view types, then builds and binds the view holder for each type.
 * getItemViewType picks a number from the message's subtype and non-empty content, and negates it
 * when the message's user id equals the given sender id. createViewHolder turns that number into a
 * HolderConfig (holder class plus layout), inflates the layout, builds the holder by reflection
 * and styles it once with the MessagesStyle. bindViewHolder copies selection state, the image
 * loader and per-view click listeners onto the holder, then calls its onBind. The holders parse
 * each message's JSON content on every bind and reset visibility, listeners and text, so a
 * recycled row can switch to another message; the gift holders share the giftModels list through
 * the inflated view's tag.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageCardContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageTextContent;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioContent;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioMessageBody;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.MessageUiTypes;
import com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader;
import com.quavatro.cyvozo.business.imchat.ui.commons.ViewHolder;
import com.quavatro.cyvozo.business.imchat.ui.utils.DateFormatter;
import com.quavatro.cyvozo.business.imchat.ui.view.MessageStatusView;
import com.quavatro.cyvozo.business.imchat.ui.widget.ChatMovementMethod;
import com.quavatro.cyvozo.business.imchat.ui.widget.IMChatUserCardCenterView;
import com.quavatro.cyvozo.business.imchat.ui.widget.IMChatVoiceLeftView;
import com.quavatro.cyvozo.business.imchat.ui.widget.IMChatVoiceRightView;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.business.imchat.util.ChatUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageHolders {

    /**
     * Read only by getMessageViewType, and only while walking customTypes. If customTypes has
     * entries and this is null, resolving the type of a message that matched no built-in check
     * throws IllegalArgumentException.
     */
    private ContentChecker contentChecker;
    /**
     * Final and updated in place by updateGiftModels. Gift holders receive this same list object
     * as their view tag at creation, so they see later replacements of its contents without being
     * recreated.
     */
    private final ArrayList<GiftModel> giftModels = new ArrayList<>();

    /**
     * Custom row types, searched by the default branch of createViewHolder and by
     * getMessageViewType in list order. Each type is a byte, so its magnitude is at most 128 and
     * can never equal a built-in type, which all lie between 130 and 139 in magnitude.
     */
    private List<CustomType> customTypes = new ArrayList<>();

    /**
     * Each HolderConfig pairs the holder class that inflateViewHolder instantiates with the layout
     * it inflates for it. The switch in createViewHolder picks exactly one config per view type
     * number.
     */
    private HolderConfig<Date> dateHeaderConfig =new HolderConfig<>(DefaultDateHeaderViewHolder.class, R.layout.item_date_header);
    private HolderConfig<ChatMessageUi> incomingTextConfig=new HolderConfig<>(DefaultIncomingTextMessageViewHolder.class, R.layout.item_incoming_text_message);
    private HolderConfig<ChatMessageUi> outgoingTextConfig =new HolderConfig<>( DefaultOutgoingTextMessageViewHolder.class, R.layout.item_outgoing_text_message);
    private HolderConfig<MessageUiTypes.ImageMessage> incomingImageConfig =new HolderConfig<>( DefaultIncomingImageMessageViewHolder.class, R.layout.item_incoming_image_message);
    private HolderConfig<MessageUiTypes.ImageMessage> outgoingImageConfig =new HolderConfig<> (DefaultOutgoingImageMessageViewHolder.class, R.layout.item_outgoing_image_message);
    private HolderConfig<MessageUiTypes.VoiceMessage> incomingVoiceConfig =new HolderConfig<>(DefaultIncomingVoiceMessageViewHolder.class, R.layout.item_incoming_voice_message);
    private HolderConfig<MessageUiTypes.VoiceMessage> outgoingVoiceConfig =new HolderConfig<>( DefaultOutgoingVoiceMessageViewHolder.class, R.layout.item_outgoing_voice_message);
    private HolderConfig<MessageUiTypes.GiftMessage> incomingGiftConfig =new HolderConfig<>( DefaultIncomingGiftMessageViewHolder.class, R.layout.item_incoming_gift_message);
    private HolderConfig<MessageUiTypes.GiftMessage> outgoingGiftConfig =new HolderConfig<>(DefaultOutgoingGiftMessageViewHolder.class, R.layout.item_outgoing_gift_message);
    private HolderConfig<MessageUiTypes.BusinessCardMessage> businessCardConfig =new HolderConfig<>( DefaultBusinessCardMessageViewHolder.class, R.layout.item_center_card_message);//中间显示卡片
    /**
     * The card rows reuse the plain text layouts, so the card holders look up the same bubble and
     * messageText ids as the text holders.
     */
    private HolderConfig<MessageUiTypes.CardMessage> incomingCardConfig =new HolderConfig<>(DefaultIncomingCardViewHolder.class, R.layout.item_incoming_text_message);//两边显示文本
    private HolderConfig<MessageUiTypes.CardMessage> outgoingCardConfig =new HolderConfig<>( DefaultOutgoingCardViewHolder.class, R.layout.item_outgoing_text_message); //两边显示文本

    /**
     * createViewHolder maps both signs of these two types to one config, so whether the sender is
     * the current user does not change their layout.
     */
    private HolderConfig<MessageUiTypes.GiftRemindMessage> centerGiftRemindConfig =new HolderConfig<>(DefaultCenterGiftRemindMessageViewHolder.class, R.layout.item_center_gift_remind_message);
    private HolderConfig<MessageUiTypes.TipMessage> centerTipConfig = new HolderConfig<>(DefaultCenterTipMessageViewHolder.class, R.layout.item_tip);

    /**
     * Link rows also reuse the text layouts and read bubble and messageText from them.
     */
    private HolderConfig<MessageUiTypes.LinkMessage> incomingLinkConfig =new HolderConfig<>(DefaultIncomingLinkMessageViewHolder.class, R.layout.item_incoming_text_message);
    private HolderConfig<MessageUiTypes.LinkMessage> outgoingLinkConfig =new HolderConfig<>(DefaultOutgoingLinkMessageViewHolder.class, R.layout.item_outgoing_text_message);

    /**
     * Replaces the contents but keeps the list object, which is what keeps existing gift holders
     * in step. A null argument makes addAll throw NullPointerException after the list has already
     * been cleared.
     */
    public void updateGiftModels(ArrayList<GiftModel> giftModels) {
        this.giftModels.clear();
        this.giftModels.addAll(giftModels);
    }

    /**
     * Decides whether a message carries content for a given custom type byte. getMessageViewType
     * asks it once per registered CustomType, in list order, and uses the first type for which it
     * answers true.
     */
    public interface ContentChecker<MESSAGE extends ChatMessageUi> {

        boolean hasContent(MESSAGE message, byte type);
    }

    // positive view types are incoming messages, negative ones outgoing
    @SuppressWarnings("unchecked")
    protected ViewHolder createViewHolder(final ViewGroup parent,
                                          final int viewType,
                                          final MessagesStyle messagesListStyle) {
        // Example: -132 selects outgoingImageConfig and 132 selects incomingImageConfig. 130 is
        // the only date header case, because getItemViewType never negates a non-message item.
        // Only the two gift types hand giftModels over as the view tag; every other row gets a
        // null tag.
        ViewHolder holder;
        switch (viewType) {

            case -136:
                holder = createViewHolderFromConfig(parent, outgoingCardConfig, null, messagesListStyle);
                break;

            case -131:
                holder = createViewHolderFromConfig(parent, outgoingTextConfig, null, messagesListStyle);
                break;
            case -132:
                holder = createViewHolderFromConfig(parent, outgoingImageConfig, null, messagesListStyle);
                break;
            case -133:
                holder = createViewHolderFromConfig(parent, outgoingVoiceConfig, null, messagesListStyle);
                break;
            case -134:
                // The gift list rides along as the view tag so the gift holder constructor can
                // pick it up before any bind.
                holder = createViewHolderFromConfig(parent, outgoingGiftConfig, giftModels, messagesListStyle);
                break;
            case 130:
                holder = createViewHolderFromConfig(parent, dateHeaderConfig, null, messagesListStyle);
                break;

            case 131:
                holder = createViewHolderFromConfig(parent, incomingTextConfig, null, messagesListStyle);
                break;
            case 132:
                holder = createViewHolderFromConfig(parent, incomingImageConfig, null, messagesListStyle);
                break;
            case 133:
                holder = createViewHolderFromConfig(parent, incomingVoiceConfig, null, messagesListStyle);
                break;
            case 134:
                holder = createViewHolderFromConfig(parent, incomingGiftConfig, giftModels, messagesListStyle);
                break;
            case 136:
                holder = createViewHolderFromConfig(parent, incomingCardConfig, null, messagesListStyle);
                break;
            // Business card, gift reminder and tip rows are centered, so both directions share one
            // holder and layout.
            case 137:
            case -137:
                holder = createViewHolderFromConfig(parent, businessCardConfig, null, messagesListStyle);
                break;
            case 135:
            case -135:
                holder = createViewHolderFromConfig(parent, centerGiftRemindConfig, null, messagesListStyle);
                break;
            case 138:
            case -138:
                holder = createViewHolderFromConfig(parent, centerTipConfig, null, messagesListStyle);
                break;
            case 139:
                holder = createViewHolderFromConfig(parent, incomingLinkConfig, null, messagesListStyle);
                break;
            case -139:
                holder = createViewHolderFromConfig(parent, outgoingLinkConfig, null, messagesListStyle);
                break;
            // Custom types are matched by magnitude; the sign then picks the incoming (positive)
            // or outgoing (negative) config. The first matching entry wins, so a duplicate type
            // later in the list is never reached.
            default:
                ViewHolder customHolder = null;
                for (CustomType config : customTypes) {
                    if (Math.abs(config.type) == Math.abs(viewType)) {
                        if (viewType > 0) {
                            customHolder = createViewHolderFromConfig(parent, config.incomingConfig, null, messagesListStyle);
                        } else {
                            customHolder = createViewHolderFromConfig(parent, config.outgoingConfig, null, messagesListStyle);
                        }
                        break;
                    }
                }
                // No built-in case and no custom entry matched, for example -130 or 140, so
                // creation fails here with an exception rather than handing back a null holder.
                if (customHolder == null) {
                    throw new IllegalStateException("Wrong message view type. Please, report this issue on GitHub with full stacktrace in description.");
                } else {
                    holder = customHolder;
                }
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    protected void bindViewHolder(final ViewHolder holder,
                                  final Object item,
                                  final boolean isSelected,
                                  final ImageLoader imageLoader,
                                  final View.OnClickListener onMessageClickListener,
                                  final View.OnLongClickListener onMessageLongClickListener,
                                  final DateFormatter.Formatter2 dateHeadersFormatter,
                                  final SparseArray<MessagesListAdapter.OnMessageViewClickListener> clickListenersArray) {
        // For message items the holder must be a BaseMessageViewHolder, or the cast throws
        // ClassCastException; every built-in message holder here extends it. Selection state and
        // the loader are written before onBind, so the bind code reads the values for this item.
        if (item instanceof ChatMessageUi) {
            ((BaseMessageViewHolder) holder).isSelected = isSelected;
            ((BaseMessageViewHolder) holder).imageLoader = imageLoader;

            // Each key of clickListenersArray is a view id. Rows whose layout lacks that id are
            // skipped. A new listener is attached on each bind so it captures the item being bound
            // now, not the message a recycled row showed before.
            for (int i = 0; i < clickListenersArray.size(); i++) {
                final int key = clickListenersArray.keyAt(i);
                final View view = holder.itemView.findViewById(key);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListenersArray.get(key).onMessageViewClick(view, (ChatMessageUi) item);
                        }
                    });
                }
            }
        } else if (item instanceof Date) {
            ((DefaultDateHeaderViewHolder) holder).dateHeadersFormatter = dateHeadersFormatter;
        }
        // Runs for every item kind. The click and long-click listeners pass through unchanged, and
        // each holder decides which of its views gets them.
        holder.onBind(item, onMessageClickListener, onMessageLongClickListener);
    }

    /**
     * Example: a voice message with non-empty voice content whose user id equals senderId yields
     * 133, negated to -133, which creates the outgoing voice holder; the same message from anyone
     * else stays 133. A null senderId makes contentEquals throw NullPointerException.
     */
    protected int getItemViewType(Object item, String senderId) {
        boolean isOutcoming = false;
        int viewType;
        if (item instanceof ChatMessageUi) {
            ChatMessageUi message = (ChatMessageUi) item;
            isOutcoming = message.getMsgUiUser().getId().contentEquals(senderId);
            viewType = getMessageViewType(message);
        } else {
            // Any item that is not a ChatMessageUi, dates included, becomes a date header. It is
            // never flipped, because isOutcoming stays false on this path.
            viewType = 130;
        }
        if (isOutcoming) viewType *= -1;
        return viewType;
    }

    /**
     * The raw HolderConfig is cast to Class<ViewHolder>. Type safety rests on each config pairing
     * a holder class with the item type its layout is built for.
     */
    private ViewHolder createViewHolderFromConfig(ViewGroup parent, HolderConfig holderConfig, Object tag, MessagesStyle style) {
        return inflateViewHolder(parent, holderConfig.layout, (Class<ViewHolder>) holderConfig.holderClass, tag, style);
    }

    private <HOLDER extends ViewHolder> ViewHolder inflateViewHolder(ViewGroup parent, @LayoutRes int layout, Class<HOLDER> holderClass, Object tag, MessagesStyle style) {
        // Inflated with attachToRoot false so the list attaches the row itself; passing the parent
        // still gives the row's root view its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            // Every holder class must declare a constructor taking exactly one View. setAccessible
            // is needed because the Default* holders are private nested classes.
            Constructor<HOLDER> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            // The tag is set before the constructor runs because the gift holders read it inside
            // their constructors.
            v.setTag(tag);
            HOLDER holder = constructor.newInstance(v);
            // Style is applied once, right after construction and before any bind. Holders that do
            // not implement DefaultMessageViewHolder, or calls with a null style, keep the
            // layout's own look.
            if (holder instanceof DefaultMessageViewHolder && style != null)
                ((DefaultMessageViewHolder) holder).applyStyle(style);
            return holder;
        } catch (Exception e) {
            throw new UnsupportedOperationException("Somehow we couldn't create the ViewHolder for message. Please, report this issue on GitHub with full stacktrace in description.", e);
        }
    }

    /**
     * Checks run in a fixed order, and each needs both the subtype and non-empty content of that
     * subtype; the first hit wins. A message that is both LinkMessage and TipMessage with both
     * contents set becomes 139. An ImageMessage with empty image content falls through the later
     * checks and, if none matches, ends up as text type 131.
     */
    @SuppressWarnings("unchecked")
    private short getMessageViewType(ChatMessageUi message) {
        if (message instanceof MessageUiTypes.ImageMessage
                && !TextUtils.isEmpty(((MessageUiTypes.ImageMessage) message).getImageContent())) {

            return 132;
        } else if (message instanceof MessageUiTypes.VoiceMessage
                && !TextUtils.isEmpty(((MessageUiTypes.VoiceMessage) message).getVoiceContent())) {

            return 133;
        } else if (message instanceof MessageUiTypes.GiftMessage
                && !TextUtils.isEmpty(((MessageUiTypes.GiftMessage) message).getGiftContent())) {

            return 134;
        } else if (message instanceof MessageUiTypes.GiftRemindMessage
                && !TextUtils.isEmpty(((MessageUiTypes.GiftRemindMessage) message).getGiftRemindContent())) {

            return 135;
        } else if (message instanceof MessageUiTypes.CardMessage
                && !TextUtils.isEmpty(((MessageUiTypes.CardMessage) message).getCardContent())) {

            return 136;
        } else if (message instanceof MessageUiTypes.BusinessCardMessage
                && !TextUtils.isEmpty((((MessageUiTypes.BusinessCardMessage) message).getBusinessCardContent()))) {

            return 137;
        } else if (message instanceof MessageUiTypes.LinkMessage
                && !TextUtils.isEmpty((((MessageUiTypes.LinkMessage) message).getLinkContent()))) {

            return 139;
        } else if (message instanceof MessageUiTypes.TipMessage
                && !TextUtils.isEmpty((((MessageUiTypes.TipMessage) message).getTipContent()))) {

            return 138;
        } else if (message instanceof MessageUiTypes) {
            for (int i = 0; i < customTypes.size(); i++) {
                CustomType config = customTypes.get(i);
                if (contentChecker == null) {
                    throw new IllegalArgumentException("ContentChecker cannot be null when using custom content types!");
                }
                if (contentChecker.hasContent(message, config.type)) {
                    // The byte widens to short with the same value, for example byte 20 returns
                    // 20; getItemViewType later negates it for outgoing rows.
                    return (short) config.type;
                }
            }
        }
        // Plain text is the fallback for any message that no check claimed.
        return 131;
    }

    /**
     * Holds one custom view type byte and the holder configs for its two directions.
     * createViewHolder matches it by absolute value and uses the sign to choose between the
     * configs.
     */
    private static class CustomType<TYPE extends MessageUiTypes> {
        private byte type;
        private HolderConfig<TYPE> incomingConfig;
        private HolderConfig<TYPE> outgoingConfig;
    }

    /**
     * A non-static inner class, so each config keeps a reference to its MessageHolders. The
     * generic T ties the holder class to the item type it binds.
     */
    private class HolderConfig<T> {
        protected Class<? extends ViewHolder<T>> holderClass;
        protected int layout;

        HolderConfig(Class<? extends ViewHolder<T>> holder, int layout) {
            this.holderClass = holder;
            this.layout = layout;
        }
    }

    /**
     * Holders that accept a MessagesStyle. inflateViewHolder calls applyStyle once per created
     * holder, before the first bind, and only when a style was supplied.
     */
    interface DefaultMessageViewHolder extends ProguardKeep {

        void applyStyle(MessagesStyle style);
    }

    /**
     * The date separator row. Its formatter comes from bindViewHolder on each bind, and its
     * fallback pattern comes from applyStyle at creation.
     */
    public static class DefaultDateHeaderViewHolder extends ViewHolder<Date> implements DefaultMessageViewHolder {
        protected TextView text;
        protected DateFormatter.Formatter2 dateHeadersFormatter;
        protected String dateFormat;

        public DefaultDateHeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(Date date, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            // A custom formatter wins. When it is absent or returns null, the date is formatted
            // with the pattern that applyStyle stored.
            if (text != null) {
                String formattedDate = null;
                if (dateHeadersFormatter != null)
                    formattedDate = dateHeadersFormatter.format(date);
                text.setText(formattedDate == null ? DateFormatter.format(date, dateFormat) : formattedDate);
            }
        }

        @Override
        public void applyStyle(MessagesStyle style) {
            // All four padding sides use the single date-header padding value. setTypeface keeps
            // the current typeface and changes only its style flags.
            if (text != null) {
                text.setTextColor(style.getDateHeaderTextColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getDateHeaderTextSize());
                text.setTypeface(text.getTypeface(), style.getDateHeaderTextStyle());
                text.setPadding(style.getDateHeaderPadding(), style.getDateHeaderPadding(), style.getDateHeaderPadding(), style.getDateHeaderPadding());
            }
            // A null format from the style is replaced by the day-month-year template, so onBind
            // has a pattern whenever styling ran.
            dateFormat = style.getDateHeaderFormat();
            dateFormat = dateFormat == null ? DateFormatter.Template.STRING_DAY_MONTH_YEAR.get() : dateFormat;
        }
    }

    /**
     * Shared base for message rows. bindViewHolder writes isSelected and imageLoader directly into
     * these fields just before each onBind.
     */
    public abstract static class BaseMessageViewHolder<MESSAGE extends ChatMessageUi> extends ViewHolder<MESSAGE> {
        protected ImageLoader imageLoader;
        /**
         * Package-private so MessageHolders can set it without a setter; subclasses read it
         * through isSelected().
         */
        boolean isSelected;

        public BaseMessageViewHolder(final View itemView) {
            super(itemView);
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Reads the adapter's static selection flag, so the answer is the same for every row in
         * the list.
         */
        public boolean isSelectionModeEnabled() {
            return MessagesListAdapter.selectionMode;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }

        /**
         * Link taps go through a LinkMovementMethod that skips link handling while selection mode
         * is on and forwards every touch to itemView afterwards. The row therefore still gets its
         * click, long click and pressed state when the touch lands on text.
         */
        protected void configureLinksBehavior(final TextView text) {
            // With this false, setting text under an auto-link mask does not install the stock
            // LinkMovementMethod, so the custom one below stays in place.
            text.setLinksClickable(false);
            text.setMovementMethod(new LinkMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    boolean result = false;
                    if (!MessagesListAdapter.selectionMode) {
                        result = super.onTouchEvent(widget, buffer, event);
                    }
                    // Called whether or not links were handled. In selection mode the method
                    // returns false, so the text view reports the touch as not consumed.
                    itemView.onTouchEvent(event);
                    return result;
                }
            });
        }
    }

    /**
     * Incoming rows show the sender's avatar from the message user and a time. The time view may
     * be missing from a layout.
     */
    public abstract static class BaseIncomingMessageViewHolder<MESSAGE extends ChatMessageUi> extends BaseMessageViewHolder<MESSAGE> implements DefaultMessageViewHolder {
        protected TextView time;
        protected UserHeadView userAvatar;

        public BaseIncomingMessageViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.messageTime);
            userAvatar = (UserHeadView) itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            // Long-pressing the timestamp triggers the same long-click action as the message.
            if (time != null)
                time.setOnLongClickListener(longClickListener);
            if (time != null) {
                time.setText(DateFormatter.format(message.getMsgUiCreatedAt(), DateFormatter.Template.TIME));
            }
            // userAvatar is used without a null check, so every incoming layout has to contain a
            // messageUserAvatar view.
            userAvatar.setPortraitUrl(message.getMsgUiUser().getAvatar());
        }

        @Override
        public void applyStyle(MessagesStyle style) {
            if (time != null) {
                time.setTextColor(style.getIncomingTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getIncomingTimeTextStyle());
            }
        }
    }

    /**
     * Outgoing rows show the signed-in user's portrait, a delivery status view and an optional
     * error line, each only when its view exists in the layout.
     */
    public abstract static class BaseOutgoingMessageViewHolder<MESSAGE extends ChatMessageUi> extends BaseMessageViewHolder<MESSAGE> implements DefaultMessageViewHolder {
        protected TextView time;
        protected MessageStatusView status_view; //消息接收状态

        private UserHeadView userPortrait;

        private TextView errorMsg;

        public BaseOutgoingMessageViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.messageTime);
            status_view = (MessageStatusView) itemView.findViewById(R.id.status_view);
            userPortrait = (UserHeadView) itemView.findViewById(R.id.messageUserAvatar);
            errorMsg = (TextView) itemView.findViewById(R.id.error_msg);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            if (time != null) {
                time.setOnLongClickListener(longClickListener);
                time.setText(DateFormatter.format(message.getMsgUiCreatedAt(), DateFormatter.Template.TIME));

            }
            if (status_view != null) {
                // updateStatus receives the whole message and derives the delivery state from it.
                status_view.updateStatus(message);
            }
            /**
             * 头像设置
             */
            if (userPortrait != null) {
                // The portrait comes from the signed-in user, not from message.getMsgUiUser();
                // with no current user the portrait is left as it was.
                UserModel userModel = UserManager.getInstance().getCurrentUser();
                if (userModel != null) {
                    userPortrait.setPortraitUrl(userModel.getPortrait());
                }
            }

            //异常显示
            if (errorMsg != null) {
                // Both branches set visibility, so a recycled row does not keep the previous
                // message's error line.
                if (!TextUtils.isEmpty(message.getMsgUiErrorMsg())) {
                    errorMsg.setVisibility(View.VISIBLE);
                    errorMsg.setText(message.getMsgUiErrorMsg());
                } else {
                    errorMsg.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void applyStyle(MessagesStyle style) {
            if (time != null) {
                time.setTextColor(style.getOutgoingTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getOutgoingTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getOutgoingTimeTextStyle());
            }
        }
    }

    /**
     * Center rows show only a time styled with the incoming time colors. This base attaches no
     * long click; subclasses that need one add it themselves.
     */
    public abstract static class BaseCenterMessageViewHolder<MESSAGE extends ChatMessageUi> extends BaseMessageViewHolder<MESSAGE> implements DefaultMessageViewHolder {
        protected TextView time;

        public BaseCenterMessageViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getMsgUiCreatedAt(), DateFormatter.Template.TIME));
            }
        }

        @Override
        public void applyStyle(MessagesStyle style) {
            if (time != null) {
                time.setTextColor(style.getIncomingTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getIncomingTimeTextStyle());
            }
        }
    }

    /**
     * The private Default* subclasses fix the generic message type so their single View
     * constructors can be called through reflection by inflateViewHolder.
     */
    private static class DefaultIncomingTextMessageViewHolder extends IncomingTextMessageViewHolder<ChatMessageUi> {

        public DefaultIncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingTextMessageViewHolder extends OutgoingTextMessageViewHolder<ChatMessageUi> {

        public DefaultOutgoingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingImageMessageViewHolder extends IncomingImageMessageViewHolder<MessageUiTypes.ImageMessage> {

        public DefaultIncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingImageMessageViewHolder extends OutgoingImageMessageViewHolder<MessageUiTypes.ImageMessage> {

        public DefaultOutgoingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingVoiceMessageViewHolder extends IncomingVoiceMessageViewHolder<MessageUiTypes.VoiceMessage> {

        public DefaultIncomingVoiceMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingVoiceMessageViewHolder extends OutgoingVoiceMessageViewHolder<MessageUiTypes.VoiceMessage> {

        public DefaultOutgoingVoiceMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingGiftMessageViewHolder extends IncomingGiftMessageViewHolder<MessageUiTypes.GiftMessage> {

        public DefaultIncomingGiftMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingGiftMessageViewHolder extends OutgoingGiftMessageViewHolder<MessageUiTypes.GiftMessage> {

        public DefaultOutgoingGiftMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingCardViewHolder extends IncomingCardMessageViewHolder<MessageUiTypes.CardMessage> {

        public DefaultIncomingCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingCardViewHolder extends OutgoingCardMessageViewHolder<MessageUiTypes.CardMessage> {

        public DefaultOutgoingCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultBusinessCardMessageViewHolder extends BusinessCardMessageViewHolder<MessageUiTypes.BusinessCardMessage> {

        public DefaultBusinessCardMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultCenterGiftRemindMessageViewHolder extends GiftRemindMessageViewHolder<MessageUiTypes.GiftRemindMessage> {

        public DefaultCenterGiftRemindMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultCenterTipMessageViewHolder extends TipMessageViewHolder<MessageUiTypes.TipMessage> {

        public DefaultCenterTipMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultIncomingLinkMessageViewHolder extends IncomingLinkMessageViewHolder<MessageUiTypes.LinkMessage> {

        public DefaultIncomingLinkMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DefaultOutgoingLinkMessageViewHolder extends OutgoingLinkMessageViewHolder<MessageUiTypes.LinkMessage> {

        public DefaultOutgoingLinkMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Outgoing text row. It shows either the message text or, for status 2, a deletion notice with
     * an icon, plus an optional tips line with highlighted phrases.
     */
    public static class OutgoingTextMessageViewHolder<MESSAGE extends ChatMessageUi> extends BaseOutgoingMessageViewHolder<MESSAGE> {
        /**
         * Kept from the creation-time applyStyle so onBind can restore the styled look after a
         * deleted-notice bind changed color and size. onBind hands this back to applyStyle, so it
         * must have been stored at creation.
         */
        private MessagesStyle style;
        /**
         * icon, padding and color are filled lazily by prepareIcon; padding and color stay 0 until
         * the first deleted-message bind on this holder.
         */
        private Drawable icon;
        private int padding;
        private int color;

        protected ViewGroup bubble;
        protected TextView text;
        protected TextView tips;

        public OutgoingTextMessageViewHolder(View itemView) {
            super(itemView);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            text = (TextView) itemView.findViewById(R.id.messageText);
            // The movement method installed here is replaced on every bind by ChatMovementMethod.
            if (text != null)
                configureLinksBehavior(text);
            tips = (TextView) itemView.findViewById(R.id.tips_msg);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            if (bubble != null)
                bubble.setSelected(isSelected());

            if (text != null) {
                // Without a tips view the bind stops here and leaves the text unset, so the layout
                // needs both views for the message text to appear.
                if (tips == null)
                    return;
                if (message.getMsgUiStatus() == 2) {//撤销并删除的
                    // prepareIcon is evaluated as the argument before the next two lines read
                    // padding and color, which is what fills those fields on first use.
                    text.setCompoundDrawables(prepareIcon(), null, null, null);
                    text.setCompoundDrawablePadding(padding);
                    text.setTextColor(color);
                    // setTextSize(float) uses scaled pixels, so the notice is 12sp whatever pixel
                    // size the style set.
                    text.setTextSize(12);
                    text.setText(R.string.msg_delete_str);
                } else {
                    // Reapplies the full style to undo the notice color and size that a recycled
                    // row may still carry. For this final outgoing applyStyle that also reinstalls
                    // the custom link method, which ChatMovementMethod then replaces below.
                    applyStyle(style);
                    text.setCompoundDrawablePadding(0);
                    text.setCompoundDrawables(null, null, null, null);
                    text.setText(message.getMsgUiText());
                }

                // Set again on every bind, after the text, so a recycled row gets the long click
                // passed in for the current message.
                text.setOnLongClickListener(longClickListener);
                text.setMovementMethod(ChatMovementMethod.create());
                String str = message.getMsgUiTips();

                // Empty tips hide the line and clear its text so a recycled row shows no stale
                // tips.
                if (TextUtils.isEmpty(str)) {
                    tips.setVisibility(View.GONE);
                    tips.setText("");
                } else {
                    tips.setVisibility(View.VISIBLE);
                    String color = "#FF6793";
                    final int highlightColor = Color.parseColor(color);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                    // Each highlight is searched from where the previous match started, not where
                    // it ended. For "a gift, a gift" with ["gift","gift"] both searches find index
                    // 2 and color 2..6 twice. A miss sets sta to -1, which indexOf treats as 0, so
                    // the next phrase is searched from the start again.
                    int sta = 0;
                    for (String hl : message.getMsgUiTipsHighlight()) {
                        if (!TextUtils.isEmpty(hl)) {
                            sta = str.indexOf(hl, sta);
                            if (sta >= 0) {
                                int end = sta + hl.length();
                                spannableString.setSpan(new ForegroundColorSpan(highlightColor), sta, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    tips.setText(spannableString);
                }
            }
        }

        /**
         * Loads the icon once and caches it together with the padding and text color that the
         * deleted notice uses. setBounds to the intrinsic size is required because
         * setCompoundDrawables draws with the drawable's own bounds.
         */
        private Drawable prepareIcon() {
            if (icon != null) {
                return icon;
            }

            icon = itemView.getResources().getDrawable(R.drawable.icon_forbidden);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            padding = itemView.getResources().getDimensionPixelSize(R.dimen.dimens_dip_6);
            color = itemView.getResources().getColor(R.color.inke_color_89);
            return icon;
        }

        /**
         * Runs the outgoing time style first, then styles the bubble and text, and stores the
         * style for onBind. Because it is final, subclasses cannot change how the notice look is
         * undone.
         */
        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());
                ViewCompat.setBackground(bubble, style.getOutgoingBubbleDrawable());
            }
            this.style = style;

            if (text != null) {
                text.setTextColor(style.getOutgoingTextColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getOutgoingTextSize());
                text.setTypeface(text.getTypeface(), style.getOutgoingTextStyle());
                text.setAutoLinkMask(style.getTextAutoLinkMask());
                text.setLinkTextColor(style.getOutgoingTextLinkColor());
                // Reinstalls the custom link handling after the auto-link mask has been set.
                configureLinksBehavior(text);
            }
        }
    }

    /**
     * Incoming version of the text row with incoming colors. Unlike the outgoing version, its
     * applyStyle does not reinstall the link movement method.
     */
    public static class IncomingTextMessageViewHolder<MESSAGE extends ChatMessageUi> extends BaseIncomingMessageViewHolder<MESSAGE> {
        private MessagesStyle style;
        private Drawable icon;
        private int padding;

        private int color;
        protected ViewGroup bubble;
        protected TextView text;
        protected TextView tips;

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            text = (TextView) itemView.findViewById(R.id.messageText);
            if (text != null) {
                configureLinksBehavior(text);

            }
            tips = (TextView) itemView.findViewById(R.id.tips_msg);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            if (bubble != null)
                bubble.setSelected(isSelected());
            if (text != null) {
                // Same rule as the outgoing row: without a tips view the text is left unbound.
                if (tips == null)
                    return;

                if (message.getMsgUiStatus() == 2) {//撤销并删除的
                    // prepareIcon runs before the padding and color lines read the fields it
                    // fills.
                    text.setCompoundDrawables(prepareIcon(), null, null, null);
                    text.setCompoundDrawablePadding(padding);
                    text.setTextColor(color);
                    text.setTextSize(12);
                    text.setText(R.string.msg_delete_str);
                } else {
                    // Restores the incoming look after a possible deleted-notice bind. This relies
                    // on style having been stored by the creation-time applyStyle.
                    applyStyle(style);
                    text.setCompoundDrawablePadding(0);
                    text.setCompoundDrawables(null, null, null, null);
                    text.setText(message.getMsgUiText());

                }
                text.setOnLongClickListener(longClickListener);
                text.setMovementMethod(ChatMovementMethod.create());
                String str = message.getMsgUiTips();

                if (TextUtils.isEmpty(str)) {
                    tips.setVisibility(View.GONE);
                    tips.setText("");
                } else {
                    tips.setVisibility(View.VISIBLE);
                    String color = "#FF6793";
                    final int highlightColor = Color.parseColor(color);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                    // Same highlight search as the outgoing row: each phrase is searched from the
                    // previous match's start, and a miss restarts the search at 0.
                    int sta = 0;
                    for (String hl : message.getMsgUiTipsHighlight()) {
                        if (!TextUtils.isEmpty(hl)) {
                            sta = str.indexOf(hl, sta);
                            if (sta >= 0) {
                                int end = sta + hl.length();
                                spannableString.setSpan(new ForegroundColorSpan(highlightColor), sta, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    tips.setText(spannableString);
                }
            }

        }

        /**
         * Each holder keeps its own cache; the first deleted bind loads the icon, padding and
         * color.
         */
        private Drawable prepareIcon() {
            if (icon != null) {
                return icon;
            }

            icon = itemView.getResources().getDrawable(R.drawable.icon_forbidden);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            padding = itemView.getResources().getDimensionPixelSize(R.dimen.dimens_dip_6);
            color = itemView.getResources().getColor(R.color.inke_color_89);
            return icon;
        }

        /**
         * Not final, unlike the outgoing version. The incoming time style comes from super first,
         * then the bubble and text styles.
         */
        @Override
        public void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());

                ViewCompat.setBackground(bubble, style.getIncomingBubbleDrawable());
            }
            this.style = style;

            if (text != null) {
                text.setTextColor(style.getIncomingTextColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTextSize());
                text.setTypeface(text.getTypeface(), style.getIncomingTextStyle());
                text.setAutoLinkMask(style.getTextAutoLinkMask());
                text.setLinkTextColor(style.getIncomingTextLinkColor());
            }
        }
    }

    /**
     * Image row for sent messages. Status 2 swaps the image for the bubble; otherwise the image is
     * loaded from the message's JSON image content.
     */
    public static class OutgoingImageMessageViewHolder<MESSAGE extends MessageUiTypes.ImageMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected View imageOverlay;
        protected ViewGroup bubble;

        public OutgoingImageMessageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageOverlay = itemView.findViewById(R.id.imageOverlay);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            // Each branch sets both views' visibility and long-click listener, so a recycled row
            // switches cleanly between the deleted bubble and the image.
            if (message.getMsgUiStatus() == 2) {//撤销并删除的
                if (bubble != null) {
                    bubble.setVisibility(View.VISIBLE);
                    bubble.setOnLongClickListener(longClickListener);
                }

                if (image != null) {
                    image.setVisibility(View.GONE);
                    image.setOnLongClickListener(null);
                }
            } else {
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                    bubble.setOnLongClickListener(null);

                }
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setOnLongClickListener(longClickListener);
                }
                // The JSON is parsed on every bind, and no load is issued when parsing yields
                // null. The loader gets the server id and local id along with the local url,
                // remote url and stored size.
                if (image != null && imageLoader != null) {
                    String json = message.getImageContent();

                    IMChatMessageImageContent imageContent = SafeJsonUtils.fromJson(json, IMChatMessageImageContent.class);

                    if (imageContent != null) {
                        imageLoader.loadImage(image, message.getMsgUiId(), message.getLocalIdId(), imageContent.localUrl, imageContent.url, imageContent.width, imageContent.height, 1);
                    }
                }

                // In the image branch the overlay's selected state mirrors the row selection that
                // bindViewHolder set.
                if (imageOverlay != null) {
                    imageOverlay.setSelected(isSelected());
                }
            }
        }

        /**
         * super applies the outgoing time style; the lines below replace it with the message-time
         * style, so these later values are what the row shows.
         */
        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }

            if (imageOverlay != null)
                ViewCompat.setBackground(imageOverlay, style.getOutgoingImageOverlayDrawable());

            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());
                ViewCompat.setBackground(bubble, style.getOutgoingBubbleDrawable());
            }
        }
    }

    /**
     * Incoming counterpart of the image row, with the same status 2 switch and loader call.
     */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageUiTypes.ImageMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected View imageOverlay;
        protected ViewGroup bubble;


        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageOverlay = itemView.findViewById(R.id.imageOverlay);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            if (message.getMsgUiStatus() == 2) {//撤销并删除的
                if (bubble != null) {
                    bubble.setVisibility(View.VISIBLE);
                    bubble.setOnLongClickListener(longClickListener);
                }

                if (image != null) {
                    image.setVisibility(View.GONE);
                    image.setOnLongClickListener(null);
                }
            } else {
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                    bubble.setOnLongClickListener(null);

                }
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setOnLongClickListener(longClickListener);
                }
                if (image != null && imageLoader != null) {
                    String json = message.getImageContent();

                    IMChatMessageImageContent imageContent = SafeJsonUtils.fromJson(json, IMChatMessageImageContent.class);

                    if (imageContent != null) {
                        imageLoader.loadImage(image, message.getMsgUiId(), message.getLocalIdId(), imageContent.localUrl, imageContent.url, imageContent.width, imageContent.height, 1);
                    }
                }

                if (imageOverlay != null) {
                    imageOverlay.setSelected(isSelected());
                }
            }
        }

        /**
         * The media-time style replaces the incoming time style that super applied.
         */
        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMediaTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMediaTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMediaTimeTextStyle());
            }

            if (imageOverlay != null)
                ViewCompat.setBackground(imageOverlay, style.getIncomingImageOverlayDrawable());

            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());
                ViewCompat.setBackground(bubble, style.getIncomingBubbleDrawable());
            }
        }
    }

    /**
     * Sent voice row. It converts the message's JSON voice content into a MessageInfo for the
     * right-side voice view.
     */
    public static class OutgoingVoiceMessageViewHolder<MESSAGE extends MessageUiTypes.VoiceMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {
        protected IMChatVoiceRightView voiceRightView; //右边显示的语音item
        protected ViewGroup bubble;

        public OutgoingVoiceMessageViewHolder(View itemView) {
            super(itemView);
            voiceRightView = (IMChatVoiceRightView) itemView.findViewById(R.id.touch_play);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);

            if (voiceRightView != null) {
                if (!StringUtils.isEmpty(message.getVoiceContent())) {
                    IMChatContent contentSend = SafeJsonUtils.fromJson(message.getVoiceContent(), IMChatContent.class);
                    if (contentSend != null) {
                        MessageInfo messageInfo = new MessageInfo();
                        AudioMessageBody audioMessageBody = new AudioMessageBody();
                        audioMessageBody.content = new AudioContent();
                        // A non-empty local url is preferred over the remote url.
                        if (!StringUtils.isEmpty(contentSend.getAudio_content().localurl)) {
                            audioMessageBody.content.url = contentSend.getAudio_content().localurl;
                        } else {
                            audioMessageBody.content.url = contentSend.getAudio_content().url;
                        }
                        // Math.ceil rounds a fractional duration up, so 3.2 becomes 4 and 3.0
                        // stays 3.
                        audioMessageBody.content.duration = (int) Math.ceil(contentSend.getAudio_content().duration);

                        messageInfo.messageBody = audioMessageBody;
                        // The message status is handed to the view in retryCount.
                        messageInfo.retryCount = message.getMsgUiStatus();
                        voiceRightView.setMessageInfo(messageInfo);
                    }
                }

                // Attached even when the content is empty or cannot be parsed, so the long click
                // works on every voice row that has the view.
                voiceRightView.setOnLongClickListener(longClickListener);

            }
        }

        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);

            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());

                ViewCompat.setBackground(bubble, style.getOutgoingBubbleDrawable());
            }

            if (time != null) {
                time.setTextColor(style.getMediaTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMediaTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMediaTimeTextStyle());
            }
        }
    }

    /**
     * Received voice row. It builds the MessageInfo from the remote url, the message id and the
     * unread flag.
     */
    public static class IncomingVoiceMessageViewHolder<MESSAGE extends MessageUiTypes.VoiceMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected IMChatVoiceLeftView toHearLeftView; //左边显示的语音item
        protected ViewGroup bubble;

        public IncomingVoiceMessageViewHolder(View itemView) {
            super(itemView);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            toHearLeftView = (IMChatVoiceLeftView) itemView.findViewById(R.id.touch_play);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);

            if (toHearLeftView != null) {
                if (!StringUtils.isEmpty(message.getVoiceContent())) {
                    IMChatContent contentSend = SafeJsonUtils.fromJson(message.getVoiceContent(), IMChatContent.class);
                    if (contentSend != null) {
                        MessageInfo messageInfo = new MessageInfo();
                        AudioMessageBody audioMessageBody = new AudioMessageBody();
                        // The message id must parse as a long; a non-numeric id throws
                        // NumberFormatException out of onBind.
                        audioMessageBody.id = Long.parseLong(message.getMsgUiId());
                        audioMessageBody.content = new AudioContent();
                        // Incoming clips use only the remote url; the duration is rounded up as in
                        // the outgoing row.
                        audioMessageBody.content.url = contentSend.getAudio_content().url;
                        audioMessageBody.content.duration = (int) Math.ceil(contentSend.getAudio_content().duration);
                        audioMessageBody.read = message.getVoiceUnRead();
                        messageInfo.messageBody = audioMessageBody;
                        messageInfo.retryCount = message.getMsgUiStatus();
                        toHearLeftView.setMessageInfo(messageInfo);
                    }
                }

                toHearLeftView.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());

                ViewCompat.setBackground(bubble, style.getIncomingBubbleDrawable());
            }

            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Sent gift row. It takes the gift list from the view tag and fills the sender name, gift name
     * and icon from the JSON gift content.
     */
    public static class OutgoingGiftMessageViewHolder<MESSAGE extends MessageUiTypes.GiftMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {
        private final List<GiftModel> giftModels;
        private TextView userNameText;
        private TextView giftNameText;
        private SimpleDraweeView giftImageView;
        private RelativeLayout mRlRightGift;

        public OutgoingGiftMessageViewHolder(View itemView) {
            super(itemView);
            // The tag is the giftModels list that inflateViewHolder set before this constructor
            // ran; the cast is unchecked.
            giftModels = (List<GiftModel>) itemView.getTag();
            userNameText = (TextView) itemView.findViewById(R.id.messageUserName);

            giftNameText = (TextView) itemView.findViewById(R.id.gift_name_txt);
            giftImageView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);

            mRlRightGift = (RelativeLayout) itemView.findViewById(R.id.rl_right_gift);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {

            // The long click goes on the gift container unless ChatUtils.isHidden reports it
            // hidden. It is set before super.onBind, which adds the time long click.
            if (!ChatUtils.isHidden(mRlRightGift)) {
                mRlRightGift.setOnLongClickListener(longClickListener);
            }
            super.onBind(message, clickListener, longClickListener);

            if (!TextUtils.isEmpty(message.getGiftContent())) {
                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getGiftContent(), IMChatContent.class);
                if (contentSend != null) {
                    IMChatMessageGiftContent giftContent = contentSend.getGift_content();

                    // userNameText, giftNameText and giftImageView are used without null checks,
                    // so the gift layouts need all three ids.
                    userNameText.setText(message.getMsgUiUser().getName());
                    // str_gift_name is a format string filled with the gift name from the content.
                    giftNameText.setText(AppContexts.getString(R.string.str_gift_name, giftContent.gift_name));
                    // The icon lookup runs only when the tag list is present. It asks
                    // GiftResourceManager for res_id and wraps the resource picture in a new
                    // GiftModel instead of searching the tag list.
                    if (giftModels != null) {
                        GiftResourceModel resourceModel = GiftResourceManager.getInstance().getResource(giftContent.res_id);
                        if (resourceModel != null) {
                            GiftModel giftModel = new GiftModel();
                            giftModel.image = resourceModel.pic;
                            UserViewHelper.setGiftIcon(giftModel, giftImageView);
                        }
                    }
                }

            }
        }

        /**
         * The message-time style overrides the outgoing time style that super applied.
         */
        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Incoming counterpart of the gift row, with the same tag, JSON and icon steps and the
     * left-side container.
     */
    public static class IncomingGiftMessageViewHolder<MESSAGE extends MessageUiTypes.GiftMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        private final List<GiftModel> giftModels;
        private TextView userNameText;
        private TextView giftNameText;
        private SimpleDraweeView giftImageView;
        private RelativeLayout rlLeftGift;


        public IncomingGiftMessageViewHolder(View itemView) {
            super(itemView);
            giftModels = (List<GiftModel>) itemView.getTag();
            userNameText = (TextView) itemView.findViewById(R.id.messageUserName);

            giftNameText = (TextView) itemView.findViewById(R.id.gift_name_txt);
            giftImageView = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_icon);
            rlLeftGift = (RelativeLayout) itemView.findViewById(R.id.rl_left_gift);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {

            // Same ordering as the sent gift row: container long click first, then the base bind
            // for time and avatar.
            if (!ChatUtils.isHidden(rlLeftGift)) {
                rlLeftGift.setOnLongClickListener(longClickListener);
            }
            super.onBind(message, clickListener, longClickListener);

            if (!TextUtils.isEmpty(message.getGiftContent())) {
                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getGiftContent(), IMChatContent.class);
                if (contentSend != null) {
                    IMChatMessageGiftContent giftContent = contentSend.getGift_content();

                    userNameText.setText(message.getMsgUiUser().getName());
                    giftNameText.setText(AppContexts.getString(R.string.str_gift_name, giftContent.gift_name));
                    if (giftModels != null) {
                        GiftResourceModel resourceModel = GiftResourceManager.getInstance().getResource(giftContent.res_id);
                        if (resourceModel != null) {
                            GiftModel giftModel = new GiftModel();
                            giftModel.image = resourceModel.pic;
                            UserViewHelper.setGiftIcon(giftModel, giftImageView);
                        }
                    }
                }

            }

        }

        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Incoming card row drawn in the text layout. Tapping the text opens the card url when there
     * is one.
     */
    public static class IncomingCardMessageViewHolder<MESSAGE extends MessageUiTypes.CardMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public IncomingCardMessageViewHolder(View itemView) {
            super(itemView);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            text = (TextView) itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            // The long click is on the bubble here rather than on the text view.
            if (bubble != null) {
                bubble.setSelected(isSelected());
                bubble.setOnLongClickListener(longClickListener);
            }
            if (!StringUtils.isEmpty(message.getCardContent())) {

                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getCardContent(), IMChatContent.class);
                if (contentSend != null) {
                    IMChatMessageCardContent cardContent = contentSend.getCard_content();
                    if (text != null) {
                        text.setText(cardContent.text);
                        // The card's own color overrides the styled one. Color.parseColor throws
                        // IllegalArgumentException for an unknown value such as "notacolor"; that
                        // is ignored and the current color stays.
                        if (!TextUtils.isEmpty(cardContent.text_color)) {
                            try {
                                text.setTextColor(Color.parseColor(cardContent.text_color));
                            } catch (Exception e) {

                            }
                        }
                    }
                    // A tap opens the card url with "private_msg" as the source. The listener is
                    // cleared when the url is empty.
                    final String url = cardContent.url;
                    if (text != null && !TextUtils.isEmpty(url)) {
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserViewHelper.openLink(AppContexts.getAppContext(), url, "private_msg");
                            }
                        });
                    } else if (text != null) {
                        text.setOnClickListener(null);
                    }
                }
            }
        }

        @Override
        public void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());

                ViewCompat.setBackground(bubble, style.getIncomingBubbleDrawable());
            }
            if (text != null) {
                // The text color starts as the incoming link color, and a card's text_color
                // replaces it at bind time.
                text.setTextColor(style.getIncomingTextLinkColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getIncomingTextSize());
                text.setTypeface(text.getTypeface(), style.getIncomingTextStyle());
                text.setAutoLinkMask(style.getTextAutoLinkMask());
                text.setLinkTextColor(style.getIncomingTextLinkColor());
                configureLinksBehavior(text);
            }
        }
    }

    /**
     * Outgoing card row, built on the center base so it gets the center time style. Its onBind
     * does not call super.onBind, so only bubble selection, long click, text and the tap target
     * are updated here.
     */
    public static class OutgoingCardMessageViewHolder<MESSAGE extends MessageUiTypes.CardMessage> extends BaseCenterMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public OutgoingCardMessageViewHolder(View itemView) {
            super(itemView);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            text = (TextView) itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            if (bubble != null) {
                bubble.setSelected(isSelected());
                bubble.setOnLongClickListener(longClickListener);
            }
            if (!StringUtils.isEmpty(message.getCardContent())) {

                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getCardContent(), IMChatContent.class);
                if (contentSend != null) {
                    IMChatMessageCardContent cardContent = contentSend.getCard_content();
                    if (text != null) {
                        text.setText(cardContent.text);
                        // Same color rule as the incoming card: a text_color that cannot be parsed
                        // is ignored.
                        if (!TextUtils.isEmpty(cardContent.text_color)) {
                            try {
                                text.setTextColor(Color.parseColor(cardContent.text_color));
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Same url rule as the incoming card: a tap opens it with source
                    // "private_msg", and an empty url clears the listener.
                    final String url = cardContent.url;
                    if (text != null && !TextUtils.isEmpty(url)) {
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserViewHelper.openLink(AppContexts.getAppContext(), url, "private_msg");
                            }
                        });
                    } else if (text != null) {
                        text.setOnClickListener(null);
                    }
                }
            }
        }

        @Override
        public final void applyStyle(MessagesStyle style) {
            // super applies the center time style, which uses incoming time colors; the bubble
            // then gets outgoing padding and background.
            super.applyStyle(style);
            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());

                ViewCompat.setBackground(bubble, style.getOutgoingBubbleDrawable());
            }
            if (text != null) {
                text.setTextColor(style.getIncomingTextLinkColor());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getOutgoingTextSize());
                text.setTypeface(text.getTypeface(), style.getOutgoingTextStyle());
                text.setAutoLinkMask(style.getTextAutoLinkMask());
                text.setLinkTextColor(style.getOutgoingTextLinkColor());
                configureLinksBehavior(text);
            }
        }
    }

    /**
     * Center card row. It hands the parsed business card content and the message user to
     * IMChatUserCardCenterView and shows an optional tips line.
     */
    public static class BusinessCardMessageViewHolder<MESSAGE extends MessageUiTypes.BusinessCardMessage> extends BaseCenterMessageViewHolder<MESSAGE> {
        protected IMChatUserCardCenterView chatUserCard;
        private TextView tipsTextView;

        public BusinessCardMessageViewHolder(View itemView) {
            super(itemView);
            chatUserCard = (IMChatUserCardCenterView) itemView.findViewById(R.id.chatUserCard);
            tipsTextView = (TextView) itemView.findViewById(R.id.up_tips);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            if (!StringUtils.isEmpty(message.getBusinessCardContent())) {
                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getBusinessCardContent(), IMChatContent.class);
                if (contentSend != null) {
                    // chatUserCard and tipsTextView are used without null checks, so the center
                    // card layout must contain both.
                    chatUserCard.setCardInfo(contentSend.getBusiness_card_content(), message.getMsgUiUser());
                    chatUserCard.setOnLongClickListener(longClickListener);

                }

                // Tips visibility is updated only when card content is present; empty content
                // skips this whole block.
                if (!TextUtils.isEmpty(message.getBusinessCardTips())) {
                    tipsTextView.setVisibility(View.VISIBLE);
                    tipsTextView.setText(message.getBusinessCardTips());
                } else {
                    tipsTextView.setVisibility(View.GONE);
                }


            }
        }

        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Gift reminder row. It binds only the base time text and attaches the long click to the time
     * view.
     */
    public static class GiftRemindMessageViewHolder<MESSAGE extends MessageUiTypes.GiftRemindMessage> extends BaseCenterMessageViewHolder<MESSAGE> {

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);

            // The long click is attached only when ChatUtils.isHidden reports the time view as not
            // hidden.
            if (!ChatUtils.isHidden(time)) {
                time.setOnLongClickListener(longClickListener);
            }
        }

        public GiftRemindMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Tip row. It parses the JSON tip content and shows its text, coloring each listed highlight
     * phrase.
     */
    public static class TipMessageViewHolder<MESSAGE extends MessageUiTypes.TipMessage> extends BaseCenterMessageViewHolder<MESSAGE> {
        protected TextView text;

        public TipMessageViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            if (!ChatUtils.isHidden(time)) {
                time.setOnLongClickListener(longClickListener);
            }

            if (!StringUtils.isEmpty(message.getTipContent())) {
                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getTipContent(), IMChatContent.class);

                // Both a successful parse and non-empty text content are required; otherwise
                // setText is not called for this bind.
                if (contentSend != null && !TextUtils.isEmpty(contentSend.getText_content().content)) {
                    IMChatMessageTextContent msgTextContent = contentSend.getText_content();
                    String str = msgTextContent.content;
                    // Highlights apply only when the list is non-null and non-empty. The search
                    // resumes at each previous match's start: "join now, join" with ["join","now"]
                    // colors 0..4 and then 5..8.
                    if (msgTextContent.highlight != null && !msgTextContent.highlight.isEmpty()) {
                        String color = "#FF6793";
                        final int highlightColor = Color.parseColor(color);

                        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                        int sta = 0;
                        for (String hl : msgTextContent.highlight) {
                            if (!TextUtils.isEmpty(hl)) {
                                sta = str.indexOf(hl, sta);
                                if (sta >= 0) {
                                    int end = sta + hl.length();
                                    spannableString.setSpan(new ForegroundColorSpan(highlightColor), sta, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }

                        // text is used without a null check, so the tip layout needs a messageText
                        // view.
                        text.setText(spannableString);
                    } else {
                        text.setText(str);
                    }

                }
            }
        }

        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }
        }
    }

    /**
     * Incoming link row in the text layout. It shows the JSON text content with highlights and
     * sends a tap through LinkRouter when a url is present.
     */
    public static class IncomingLinkMessageViewHolder<MESSAGE extends MessageUiTypes.LinkMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public IncomingLinkMessageViewHolder(View itemView) {
            super(itemView);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
            text = (TextView) itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            // Long-pressing the time gives the same action as the message, when the time view is
            // shown.
            if (!ChatUtils.isHidden(time)) {
                time.setOnLongClickListener(longClickListener);
            }

            if (bubble != null) {
                bubble.setSelected(isSelected());

            }
            // Nothing in the text changes when the view is missing or the link content is empty.
            // The long click below is attached whether or not parsing succeeded.
            if (text!=null&&!StringUtils.isEmpty(message.getLinkContent())) {
                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getLinkContent(), IMChatContent.class);
                if(contentSend!=null&&!TextUtils.isEmpty(contentSend.getText_content().content)){
                    final IMChatMessageTextContent msgTextContent = contentSend.getText_content();
                    String str = msgTextContent.content;
                    if (msgTextContent.highlight != null && !msgTextContent.highlight.isEmpty()) {
                        String color = "#FF6793";
                        final int highlightColor = Color.parseColor(color);

                        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                        int sta = 0;
                        for (String hl : msgTextContent.highlight) {
                            if (!TextUtils.isEmpty(hl)) {
                                sta = str.indexOf(hl, sta);
                                if (sta >= 0) {
                                    int end = sta + hl.length();
                                    spannableString.setSpan(new ForegroundColorSpan(highlightColor), sta, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }

                        text.setText(spannableString);
                    } else {
                        text.setText(str);
                    }

                    // A non-empty url opens through LinkRouter.handleInkeUri with an empty source.
                    // Otherwise the listener is cleared so a recycled row does not open the
                    // previous message's link.
                    if (!TextUtils.isEmpty(msgTextContent.url)) {
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                // Uses the row's own context, unlike the card rows, which pass the
                                // application context.
                                LinkRouter.handleInkeUri(itemView.getContext(), msgTextContent.url, "");

                            }
                        });
                    } else {
                        text.setOnClickListener(null);
                    }
                }


                text.setOnLongClickListener(longClickListener);
            }
        }

        /**
         * The message-time style overrides the incoming time style from super; the bubble then
         * takes incoming padding and background.
         */
        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }

            if (bubble != null) {
                bubble.setPadding(style.getIncomingBubblePaddingLeft(), style.getIncomingBubblePaddingTop(), style.getIncomingBubblePaddingRight(), style.getIncomingBubblePaddingBottom());

                ViewCompat.setBackground(bubble, style.getIncomingBubbleDrawable());
            }

        }
    }

    /**
     * Sent link row, with the same parsing, highlighting and tap routing as the incoming link row
     * and outgoing bubble styling.
     */
    public static class OutgoingLinkMessageViewHolder<MESSAGE extends MessageUiTypes.LinkMessage> extends BaseOutgoingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public OutgoingLinkMessageViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.messageText);
            bubble = (ViewGroup) itemView.findViewById(R.id.bubble);
        }

        @Override
        public void onBind(MESSAGE message, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super.onBind(message, clickListener, longClickListener);
            if (!ChatUtils.isHidden(time)) {
                time.setOnLongClickListener(longClickListener);
            }

            if (bubble != null) {
                bubble.setSelected(isSelected());

            }
            // Skipped when the text view is missing or the link content is empty; otherwise parsed
            // on every bind.
            if (text!=null&&!StringUtils.isEmpty(message.getLinkContent())) {
                IMChatContent contentSend = SafeJsonUtils.fromJson(message.getLinkContent(), IMChatContent.class);
                if(contentSend!=null&&!TextUtils.isEmpty(contentSend.getText_content().content)){
                    final IMChatMessageTextContent msgTextContent = contentSend.getText_content();
                    String str = msgTextContent.content;
                    if (msgTextContent.highlight != null && !msgTextContent.highlight.isEmpty()) {
                        String color = "#FF6793";
                        final int highlightColor = Color.parseColor(color);

                        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                        int sta = 0;
                        // Same search as the other rows: each phrase starts from the previous
                        // match's start, and a miss restarts the search at 0.
                        for (String hl : msgTextContent.highlight) {
                            if (!TextUtils.isEmpty(hl)) {
                                sta = str.indexOf(hl, sta);
                                if (sta >= 0) {
                                    int end = sta + hl.length();
                                    spannableString.setSpan(new ForegroundColorSpan(highlightColor), sta, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }

                        text.setText(spannableString);
                    } else {
                        text.setText(str);
                    }

                    // An empty url clears the listener so a recycled row stops routing taps.
                    if (!TextUtils.isEmpty(msgTextContent.url)) {
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                LinkRouter.handleInkeUri(itemView.getContext(), msgTextContent.url, "");
                            }
                        });
                    } else {
                        text.setOnClickListener(null);
                    }
                }


                text.setOnLongClickListener(longClickListener);
            }

        }

        /**
         * The message-time style replaces the outgoing time style from super; the bubble gets
         * outgoing padding and background.
         */
        @Override
        public final void applyStyle(MessagesStyle style) {
            super.applyStyle(style);
            if (time != null) {
                time.setTextColor(style.getMessageTimeTextColor());
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageTimeTextSize());
                time.setTypeface(time.getTypeface(), style.getMessageTimeTextStyle());
            }

            if (bubble != null) {
                bubble.setPadding(style.getOutgoingBubblePaddingLeft(), style.getOutgoingBubblePaddingTop(), style.getOutgoingBubblePaddingRight(), style.getOutgoingBubblePaddingBottom());

                ViewCompat.setBackground(bubble, style.getOutgoingBubbleDrawable());
            }
        }
    }
}

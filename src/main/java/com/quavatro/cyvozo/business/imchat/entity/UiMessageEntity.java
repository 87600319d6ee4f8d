/*
 * Adapts one chat message to the read-only shape the chat UI interfaces ask for: constructors fix
 * the core fields, setters add sequence id, status, sender and receiver, and optional payload
 * holders carry image, voice, gift, gift reminder, card, business card, tip and link content. Each
 * payload getter returns null, or 0 for voice unread, while its holder is unset. Equality comes in
 * two strengths: equals and hashCode compare only the sequence id, while isEquals compares ui id,
 * tip and payload content for deciding whether two list entries show the same thing.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.MessageUiTypes;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UiMessageEntity implements ProguardKeep,
        ChatMessageUi,
        MessageUiTypes,
        MessageUiTypes.BusinessCardMessage,
        MessageUiTypes.CardMessage,
        MessageUiTypes.GiftMessage,
        MessageUiTypes.GiftRemindMessage,
        MessageUiTypes.ImageMessage,
        MessageUiTypes.LinkMessage,
        MessageUiTypes.TipMessage,
        MessageUiTypes.VoiceMessage {

    /**
     * Local id from the first constructor argument; getLocalIdId boxes it into a Long on each
     * read.
     */
    private long localId;

    @Override
    public Long getLocalIdId() {
        return localId;
    }

    private String uiId;

    @Override
    public String getMsgUiId() {
        return uiId;
    }

    private String uiText;

    @Override
    public String getMsgUiText() {
        return uiText;
    }


    private String uiTips;

    @Override
    public String getMsgUiTips() {
        return uiTips;
    }

    private List<String> uiHighlight;

    @Override
    public List<String> getMsgUiTipsHighlight() {
        return uiHighlight;
    }

    private String errorMsg;

    @Override
    public String getMsgUiErrorMsg() {
        return errorMsg;
    }

    private Date uiCreatedAt;

    @Override
    public Date getMsgUiCreatedAt() {
        return uiCreatedAt;
    }

    private ChatUser uiUser;

    @Override
    public ChatUser getMsgUiUser() {
        return uiUser;
    }

    /**
     * The only field equals and hashCode read, so changing it through setUiSeqId while the entity
     * sits in a hash-based collection leaves it in the wrong bucket.
     */
    private long uiSeqId;

    @Override
    public long getMsgUiSeqId() {
        return uiSeqId;
    }

    /**
     * isEquals treats a message whose status is 4 as never matching, whatever its content.
     */
    private int uiStatus;

    public void setMsgUiStatus(int status) {
        this.uiStatus = status;
    }

    @Override
    public int getMsgUiStatus() {
        return this.uiStatus;
    }

    public void setUiSeqId(long seq_id) {
        this.uiSeqId = seq_id;
    }

    private String senderUid;

    @Override
    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    private String receiverUid;

    @Override
    public String getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof ChatMessageUi) {
            return this.getMsgUiSeqId() == ((ChatMessageUi) that).getMsgUiSeqId();
        }
        return super.equals(that);
    }

    @Override
    public int hashCode() {
        // Same high/low XOR fold over uiSeqId; e.g. uiSeqId 5 gives 5 ^ 0 = 5.
        return (int) (uiSeqId ^ (uiSeqId >>> 32));
    }

    @Override
    public boolean isEquals(ChatMessageUi that) {
        boolean is_equals = false;
        if (that instanceof UiMessageEntity) {
            UiMessageEntity entity = (UiMessageEntity) that;
            if (TextUtils.equals(entity.getMsgUiId(), getMsgUiId())
                    && that.getMsgUiStatus() != 4
                    && TextUtils.equals(entity.getTipContent(), getTipContent())) {
                if (!TextUtils.isEmpty(entity.getMsgUiText()) && !TextUtils.isEmpty(getMsgUiText())) {
                    is_equals = TextUtils.equals(entity.getMsgUiText(), getMsgUiText());
                } else if (uiImage != null && entity.uiImage != null) {
                    is_equals = TextUtils.equals(uiImage.content, entity.uiImage.content);
                } else if (uiCard != null && entity.uiCard != null) {
                    is_equals = TextUtils.equals(uiCard.content, entity.uiCard.content);
                }
            }
        }

        return is_equals;
    }

    public UiMessageEntity(long id, String uiId, long seq_id, ChatUser uiUser, String uiText, Date uiCreatedAt, int uiStatus, String errorMsg) {
        // Delegates with an empty tips string and an immutable empty highlight list.
        this(id, uiId, seq_id, uiUser, uiText, "", Collections.<String>emptyList(), uiCreatedAt, uiStatus, errorMsg);
    }

    /**
     * Stores every argument reference as given; the highlight list is kept as the same object the
     * caller passed.
     */
    public UiMessageEntity(long id, String uiId, long seq_id, ChatUser uiUser, String uiText, String tips, List<String> highlighted, Date uiCreatedAt, int uiStatus, String errorMsg) {
        super();
        this.localId = id;
        this.uiId = uiId;
        this.uiSeqId = seq_id;
        this.uiText = uiText;
        this.uiTips = tips;
        this.uiHighlight = highlighted;
        this.uiUser = uiUser;
        this.uiCreatedAt = uiCreatedAt;
        this.uiStatus = uiStatus;
        this.errorMsg = errorMsg;
    }

    /**
     * content is private, yet the outer class reads uiImage.content directly, as Java allows
     * within a nested class.
     */
    public static class Image implements ProguardKeep {
        private String content;

        public Image(String content) {
            this.content = content;
        }
    }

    public static class Voice implements ProguardKeep {
        /**
         * Mutable so setVoiceUnRead can change it in place after construction.
         */
        public int unRead;
        public String content;

        public Voice(String content, int unRead) {
            this.content = content;
            this.unRead = unRead;
        }
    }

    public static class Gift implements ProguardKeep {
        public String content;

        public Gift(String content) {
            this.content = content;
        }
    }

    public static class GiftRemind implements ProguardKeep {
        public String content;

        public GiftRemind(String content) {
            this.content = content;
        }
    }

    public static class Card implements ProguardKeep {
        public String content;

        public Card(String content) {
            this.content = content;
        }
    }

    public static class BusinessCard implements ProguardKeep {
        public String content;
        public String tips;

        public BusinessCard(String content, String tips) {
            this.content = content;
            this.tips = tips;
        }
    }

    public static class UiTip implements ProguardKeep {
        public String content;
        public long bindSeqId; //对应的消息的seq_id

        public UiTip(String content, long bindSeqId) {
            this.content = content;
            this.bindSeqId = bindSeqId;
        }
    }

    public static class UiWithLink implements ProguardKeep {

        public String content;

        public UiWithLink(String content) {
            this.content = content;
        }
    }

    /**
     * Each payload holder below starts null and is filled only by its own setter.
     */
    private Image uiImage;

    public void setImage(Image uiImage) {
        this.uiImage = uiImage;
    }

    @Override
    public String getImageContent() {
        return uiImage == null ? null : uiImage.content;
    }

    private Voice uiVoice;

    public void setVoice(Voice uiVoiceImage) {
        this.uiVoice = uiVoiceImage;
    }

    @Override
    public String getVoiceContent() {
        return uiVoice == null ? null : uiVoice.content;
    }

    @Override
    public int getVoiceUnRead() {
        // Returns 0 when no voice payload is set.
        return uiVoice != null ? uiVoice.unRead : 0;
    }

    /**
     * Does nothing until setVoice has supplied a holder, so call setVoice first.
     */
    public void setVoiceUnRead(int unRead) {
        if (uiVoice != null) {
            uiVoice.unRead = unRead;
        }
    }

    private Gift uiGift;

    public void setGift(Gift uiGift) {
        this.uiGift = uiGift;
    }

    @Override
    public String getGiftContent() {
        return uiGift != null ? uiGift.content : null;
    }

    private GiftRemind uiGiftRemind;

    public void setUiGiftRemind(GiftRemind uiGiftRemind) {
        this.uiGiftRemind = uiGiftRemind;
    }

    @Override
    public String getGiftRemindContent() {
        return uiGiftRemind != null ? uiGiftRemind.content : null;
    }

    private Card uiCard;

    public void setUiCard(Card uiCard) {
        this.uiCard = uiCard;
    }

    @Override
    public String getCardContent() {
        return uiCard != null ? uiCard.content : null;
    }

    private BusinessCard uiBusinessCard;

    public void setUiBusinessCard(BusinessCard card) {
        this.uiBusinessCard = card;
    }

    @Override
    public String getBusinessCardContent() {
        return uiBusinessCard != null ? uiBusinessCard.content : null;
    }

    @Override
    public String getBusinessCardTips() {
        return uiBusinessCard != null ? uiBusinessCard.tips : null;
    }

    private UiTip uiTip;

    public void setUiTip(UiTip uiTip) {
        this.uiTip = uiTip;
    }

    @Override
    public String getTipContent() {
        return uiTip != null ? uiTip.content : null;
    }

    private UiWithLink uiLink;

    public void setUiLink(UiWithLink uiLink) {
        this.uiLink = uiLink;
    }

    @Override
    public String getLinkContent() {
        return uiLink != null ? uiLink.content : null;
    }

    /**
     * Prints only part of the state; localId, tips, highlights, errorMsg, sender, receiver, gift
     * reminder, business card and link are left out, and the payload holders print in Object's
     * default form because none of them overrides toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UiMessageEntity{");
        sb.append("uiId='").append(uiId).append('\'');
        sb.append(", uiText='").append(uiText).append('\'');
        sb.append(", uiStatus=").append(uiStatus);
        sb.append(", uiCreatedAt=").append(uiCreatedAt);
        sb.append(", uiUser=").append(uiUser);
        sb.append(", uiImage=").append(uiImage);
        sb.append(", uiVoice=").append(uiVoice);
        sb.append(", uiCard=").append(uiCard);
        sb.append(", uiTip=").append(uiTip);
        sb.append(", uiSeqId=").append(uiSeqId);
        sb.append(", uiGift=").append(uiGift);
        sb.append('}');
        return sb.toString();
    }
}

package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quavatro.cyvozo.business.imchat.ui.commons.AttrViewBase;

/**
 * The look of the chat bubbles: colours, sizes and paddings that MessageHolders applies. The chat
 * screen's list declares no attributes of its own, so parse gives the chat's standing look.
 */
public class MessagesStyle extends AttrViewBase {

    private String dateHeaderFormat;
    private int dateHeaderPadding;
    private int dateHeaderTextColor;
    private int dateHeaderTextSize;
    private int dateHeaderTextStyle;
    private Drawable incomingBubbleDrawable;
    private Drawable outgoingBubbleDrawable;
    private Drawable incomingImageOverlayDrawable;
    private Drawable outgoingImageOverlayDrawable;
    private int incomingBubblePaddingLeft;
    private int incomingBubblePaddingRight;
    private int incomingBubblePaddingTop;
    private int incomingBubblePaddingBottom;
    private int outgoingBubblePaddingLeft;
    private int outgoingBubblePaddingRight;
    private int outgoingBubblePaddingTop;
    private int outgoingBubblePaddingBottom;
    private int incomingTextColor;
    private int incomingTextLinkColor;
    private int incomingTextSize;
    private int incomingTextStyle;
    private int outgoingTextColor;
    private int outgoingTextLinkColor;
    private int outgoingTextSize;
    private int outgoingTextStyle;
    private int incomingTimeTextColor;
    private int incomingTimeTextSize;
    private int incomingTimeTextStyle;
    private int outgoingTimeTextColor;
    private int outgoingTimeTextSize;
    private int outgoingTimeTextStyle;
    private int messageTimeTextColor;
    private int messageTimeTextSize;
    private int messageTimeTextStyle;
    private int mediaTimeTextColor;
    private int mediaTimeTextSize;
    private int mediaTimeTextStyle;
    private int textAutoLinkMask;

    private MessagesStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MessagesStyle parse(Context context, AttributeSet attrs) {
        MessagesStyle style = new MessagesStyle(context, attrs);
        style.dateHeaderFormat = null;
        style.dateHeaderPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, style.resources.getDisplayMetrics());
        style.dateHeaderTextColor = 0xFF999999;
        style.dateHeaderTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, style.resources.getDisplayMetrics());
        style.dateHeaderTextStyle = Typeface.NORMAL;
        style.incomingBubbleDrawable = style.bubble(0xFFFFFFFF);
        style.outgoingBubbleDrawable = style.bubble(0xFF00B2A0);
        style.incomingImageOverlayDrawable = null;
        style.outgoingImageOverlayDrawable = null;
        style.incomingBubblePaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, style.resources.getDisplayMetrics());
        style.incomingBubblePaddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, style.resources.getDisplayMetrics());
        style.incomingBubblePaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, style.resources.getDisplayMetrics());
        style.incomingBubblePaddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, style.resources.getDisplayMetrics());
        style.outgoingBubblePaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, style.resources.getDisplayMetrics());
        style.outgoingBubblePaddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, style.resources.getDisplayMetrics());
        style.outgoingBubblePaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, style.resources.getDisplayMetrics());
        style.outgoingBubblePaddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, style.resources.getDisplayMetrics());
        style.incomingTextColor = 0xFF333333;
        style.incomingTextLinkColor = 0xFF3A7BD5;
        style.incomingTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, style.resources.getDisplayMetrics());
        style.incomingTextStyle = Typeface.NORMAL;
        style.outgoingTextColor = 0xFFFFFFFF;
        style.outgoingTextLinkColor = 0xFFFFFFFF;
        style.outgoingTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, style.resources.getDisplayMetrics());
        style.outgoingTextStyle = Typeface.NORMAL;
        style.incomingTimeTextColor = 0xFF999999;
        style.incomingTimeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, style.resources.getDisplayMetrics());
        style.incomingTimeTextStyle = Typeface.NORMAL;
        style.outgoingTimeTextColor = 0xFF999999;
        style.outgoingTimeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, style.resources.getDisplayMetrics());
        style.outgoingTimeTextStyle = Typeface.NORMAL;
        style.messageTimeTextColor = 0xFF999999;
        style.messageTimeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, style.resources.getDisplayMetrics());
        style.messageTimeTextStyle = Typeface.NORMAL;
        style.mediaTimeTextColor = 0xFFFFFFFF;
        style.mediaTimeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, style.resources.getDisplayMetrics());
        style.mediaTimeTextStyle = Typeface.NORMAL;
        style.textAutoLinkMask = Linkify.WEB_URLS;
        return style;
    }

    private Drawable bubble(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics()));
        return drawable;
    }

    public String getDateHeaderFormat() {
        return dateHeaderFormat;
    }

    public int getDateHeaderPadding() {
        return dateHeaderPadding;
    }

    public int getDateHeaderTextColor() {
        return dateHeaderTextColor;
    }

    public int getDateHeaderTextSize() {
        return dateHeaderTextSize;
    }

    public int getDateHeaderTextStyle() {
        return dateHeaderTextStyle;
    }

    public Drawable getIncomingBubbleDrawable() {
        return incomingBubbleDrawable;
    }

    public Drawable getOutgoingBubbleDrawable() {
        return outgoingBubbleDrawable;
    }

    public Drawable getIncomingImageOverlayDrawable() {
        return incomingImageOverlayDrawable;
    }

    public Drawable getOutgoingImageOverlayDrawable() {
        return outgoingImageOverlayDrawable;
    }

    public int getIncomingBubblePaddingLeft() {
        return incomingBubblePaddingLeft;
    }

    public int getIncomingBubblePaddingRight() {
        return incomingBubblePaddingRight;
    }

    public int getIncomingBubblePaddingTop() {
        return incomingBubblePaddingTop;
    }

    public int getIncomingBubblePaddingBottom() {
        return incomingBubblePaddingBottom;
    }

    public int getOutgoingBubblePaddingLeft() {
        return outgoingBubblePaddingLeft;
    }

    public int getOutgoingBubblePaddingRight() {
        return outgoingBubblePaddingRight;
    }

    public int getOutgoingBubblePaddingTop() {
        return outgoingBubblePaddingTop;
    }

    public int getOutgoingBubblePaddingBottom() {
        return outgoingBubblePaddingBottom;
    }

    public int getIncomingTextColor() {
        return incomingTextColor;
    }

    public int getIncomingTextLinkColor() {
        return incomingTextLinkColor;
    }

    public int getIncomingTextSize() {
        return incomingTextSize;
    }

    public int getIncomingTextStyle() {
        return incomingTextStyle;
    }

    public int getOutgoingTextColor() {
        return outgoingTextColor;
    }

    public int getOutgoingTextLinkColor() {
        return outgoingTextLinkColor;
    }

    public int getOutgoingTextSize() {
        return outgoingTextSize;
    }

    public int getOutgoingTextStyle() {
        return outgoingTextStyle;
    }

    public int getIncomingTimeTextColor() {
        return incomingTimeTextColor;
    }

    public int getIncomingTimeTextSize() {
        return incomingTimeTextSize;
    }

    public int getIncomingTimeTextStyle() {
        return incomingTimeTextStyle;
    }

    public int getOutgoingTimeTextColor() {
        return outgoingTimeTextColor;
    }

    public int getOutgoingTimeTextSize() {
        return outgoingTimeTextSize;
    }

    public int getOutgoingTimeTextStyle() {
        return outgoingTimeTextStyle;
    }

    public int getMessageTimeTextColor() {
        return messageTimeTextColor;
    }

    public int getMessageTimeTextSize() {
        return messageTimeTextSize;
    }

    public int getMessageTimeTextStyle() {
        return messageTimeTextStyle;
    }

    public int getMediaTimeTextColor() {
        return mediaTimeTextColor;
    }

    public int getMediaTimeTextSize() {
        return mediaTimeTextSize;
    }

    public int getMediaTimeTextStyle() {
        return mediaTimeTextStyle;
    }

    public int getTextAutoLinkMask() {
        return textAutoLinkMask;
    }
}

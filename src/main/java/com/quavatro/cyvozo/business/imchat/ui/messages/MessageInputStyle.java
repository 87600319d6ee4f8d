package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quavatro.cyvozo.business.imchat.ui.commons.AttrViewBase;

/**
 * The look of the chat's input bar. The chat screen declares no attributes for it, so parse gives
 * the chat's standing look: a plain text field with its hint, and no attachment button.
 */
public class MessageInputStyle extends AttrViewBase {

    private int inputMaxLines;
    private String inputHint;
    private String inputText;
    private int inputTextSize;
    private int inputTextColor;
    private int inputHintColor;
    private Drawable inputBackground;
    private Drawable inputCursorDrawable;
    private Drawable attachmentButtonIcon;
    private int attachmentButtonWidth;
    private int attachmentButtonHeight;
    private Drawable attachmentButtonBackground;
    private boolean showAttachmentButton;

    private MessageInputStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MessageInputStyle parse(Context context, AttributeSet attrs) {
        MessageInputStyle style = new MessageInputStyle(context, attrs);
        style.inputMaxLines = 5;
        style.inputHint = style.resources.getString(com.quavatro.cyvozo.R.string.hint_enter_a_message);
        style.inputText = "";
        style.inputTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, style.resources.getDisplayMetrics());
        style.inputTextColor = 0xFF333333;
        style.inputHintColor = 0xFF999999;
        style.inputBackground = style.roundRect(0xFFF5F5F5);
        style.inputCursorDrawable = null;
        style.attachmentButtonIcon = null;
        style.attachmentButtonWidth = 0;
        style.attachmentButtonHeight = 0;
        style.attachmentButtonBackground = null;
        style.showAttachmentButton = false;
        return style;
    }

    private Drawable roundRect(int color) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics()));
        return drawable;
    }

    public boolean showAttachmentButton() {
        return showAttachmentButton;
    }

    public int getInputMaxLines() {
        return inputMaxLines;
    }

    public String getInputHint() {
        return inputHint;
    }

    public String getInputText() {
        return inputText;
    }

    public int getInputTextSize() {
        return inputTextSize;
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public int getInputHintColor() {
        return inputHintColor;
    }

    public Drawable getInputBackground() {
        return inputBackground;
    }

    public Drawable getInputCursorDrawable() {
        return inputCursorDrawable;
    }

    public Drawable getAttachmentButtonIcon() {
        return attachmentButtonIcon;
    }

    public int getAttachmentButtonWidth() {
        return attachmentButtonWidth;
    }

    public int getAttachmentButtonHeight() {
        return attachmentButtonHeight;
    }

    public Drawable getAttachmentButtonBackground() {
        return attachmentButtonBackground;
    }
}

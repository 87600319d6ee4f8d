/*
 * A chat message input bar that inflates a fixed layout, wires the edit box and send button, and
 * hands the typed text to an InputListener when the user sends. Every text change stores the
 * current text in lastText. The send button, the keyboard's send action and the Enter key all go
 * through sendButton.performClick to onClick. onClick calls trySubmit and clears the box only when
 * the listener accepts the text. The two attribute constructors also apply a MessageInputStyle
 * parsed from XML, and the other buttons are reached through getters, a shared click listener and
 * setForceEnable.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.MessageVoiceButton;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.VoiceListener;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtil;

import java.lang.reflect.Field;

public class MessageInputView extends LinearLayout implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, View.OnKeyListener {

    protected EditText inputEditText;
    protected TextView sendButton;
    protected ImageView photoButton;
    protected ImageView albumButton;
    protected ImageView emojiButton;
    protected MessageVoiceButton voiceButton;
    protected View voiceParting;
    protected ImageView giftButton;
    protected ImageButton attachmentButton;
    private View inputPanel;
    private boolean enabled = true;

    /**
     * This constructor inflates and wires the views but applies no style attributes, so the edit
     * box and attachment button keep the layout's defaults.
     */
    public MessageInputView(Context context) {
        super(context);
        initViews(context);
    }

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MessageInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Every constructor inflates the views first, so voiceButton is already set when this is
     * called.
     */
    public void setMessageVoiceListener(VoiceListener voiceListener) {
        voiceButton.setVoiceListener(voiceListener);
    }

    private InputListener inputListener;

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * One listener is shared by four buttons, so it has to tell them apart by view id. The
     * attachment button keeps this view as its listener, and onClick has no case for its id.
     */
    public void setMoreClickListener(OnClickListener inputListener) {
        albumButton.setOnClickListener(inputListener);
        photoButton.setOnClickListener(inputListener);
        giftButton.setOnClickListener(inputListener);
        emojiButton.setOnClickListener(inputListener);
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public View getInputPanel() {
        return inputPanel;
    }

    public ImageView getAlbumButton() {
        return albumButton;
    }

    public ImageView getGiftButton() {
        return giftButton;
    }

    public ImageButton getAttachmentButton() {
        return attachmentButton;
    }

    public ImageView getEmojiBtn() {
        return emojiButton;
    }

    public MessageVoiceButton getVoiceButton() {
        return voiceButton;
    }

    public View getVoiceParting() {
        return voiceParting;
    }

    /**
     * The edit text itself is not toggled, so typing still works while all listed buttons are
     * disabled.
     */
    public void setForceEnable(boolean isEnable) {
        enabled = isEnable;
        emojiButton.setEnabled(isEnable);
        albumButton.setEnabled(isEnable);
        photoButton.setEnabled(isEnable);
        voiceButton.setEnabled(isEnable);
        giftButton.setEnabled(isEnable);
        sendButton.setEnabled(isEnable);
        attachmentButton.setEnabled(isEnable);
    }

    /**
     * A null hint is turned into an empty string so that setHint always gets a non-null value.
     */
    public void setEditHint(String hint) {
        if (hint == null) {
            hint = "";
        }
        inputEditText.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messageInput:
                KeyboardUtil.showSoftInput(inputEditText, getContext());
                break;
            case R.id.messageSendButton:
                boolean isSubmitted = trySubmit();
                // The box is cleared only when the listener accepts the text, so a rejected
                // message stays for the user to retry.
                if (isSubmitted) {
                    inputEditText.setText("");
                }
                break;
        }
    }

    /**
     * Holds the text last reported by onTextChanged, and is null until the watcher first reports a
     * change.
     */
    private CharSequence lastText;

    @Override
    public void onTextChanged(CharSequence text, int start, int count, int after) {
        lastText = text;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Returns false when no listener is set, so onClick leaves the text in place.
     */
    private boolean trySubmit() {
        return inputListener != null && inputListener.onSubmit(lastText);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Views must be inflated before the style is applied, because every later line
        // dereferences them.
        initViews(context);

        MessageInputStyle style = MessageInputStyle.parse(context, attrs);

        inputEditText.setMaxLines(style.getInputMaxLines());
        inputEditText.setHint(style.getInputHint());
        inputEditText.setText(style.getInputText());
        // The parsed size is applied in raw pixels, so MessageInputStyle must supply a pixel
        // value, not sp.
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getInputTextSize());
        inputEditText.setTextColor(style.getInputTextColor());
        inputEditText.setHintTextColor(style.getInputHintColor());
        ViewCompat.setBackground(inputEditText, style.getInputBackground());
        // When the style supplies no cursor drawable, setCursor does nothing and the platform
        // cursor stays.
        setCursor(style.getInputCursorDrawable());

        if (style.showAttachmentButton()) {
            attachmentButton.setVisibility(View.VISIBLE);
        } else {
            attachmentButton.setVisibility(View.GONE);
        }
        attachmentButton.setImageDrawable(style.getAttachmentButtonIcon());
        // The existing layout params are changed in place, and the new size takes effect at the
        // next layout pass.
        attachmentButton.getLayoutParams().width = style.getAttachmentButtonWidth();
        attachmentButton.getLayoutParams().height = style.getAttachmentButtonHeight();
        ViewCompat.setBackground(attachmentButton, style.getAttachmentButtonBackground());
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so findViewById below searches them.
        inflate(context, R.layout.view_message_input, this);
        inputEditText = (EditText) findViewById(R.id.messageInput);
        sendButton = (TextView) findViewById(R.id.messageSendButton);
        attachmentButton = (ImageButton) findViewById(R.id.attachmentButton);
        emojiButton = (ImageView) findViewById(R.id.emojiButton);
        albumButton = (ImageView) findViewById(R.id.albumButton);
        photoButton = (ImageView) findViewById(R.id.photoButton);
        voiceButton = (MessageVoiceButton) findViewById(R.id.voiceButton);
        voiceParting = findViewById(R.id.voiceParting);
        giftButton = (ImageView) findViewById(R.id.giftButton);
        inputPanel = findViewById(R.id.text_panel);
        sendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        // The send action shown on the soft keyboard is handled by onEditorAction, registered
        // next.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEditText.setOnEditorActionListener(this);
        inputEditText.setOnKeyListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setText("");
    }

    /**
     * Reflection sets a custom cursor drawable. Before Jelly Bean the mCursorDrawable field is
     * read from TextView itself, and from then on from the Editor object held in mEditor. If any
     * field lookup or access throws, the exception is swallowed and the default cursor remains.
     */
    private void setCursor(Drawable drawable) {
        if (drawable != null) {
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);

                Object target;
                Class<?> clazz;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    target = inputEditText;
                    clazz = TextView.class;
                } else {
                    Field editorField = TextView.class.getDeclaredField("mEditor");
                    editorField.setAccessible(true);
                    target = editorField.get(inputEditText);
                    clazz = target.getClass();
                }
                Field drawableField = clazz.getDeclaredField("mCursorDrawable");
                drawableField.setAccessible(true);
                // The cursor array gets two slots, both filled with the same drawable.
                drawableField.set(target, new Drawable[]{drawable, drawable});
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean res = false;

        // Only the send action is consumed; any other action returns false so the editor handles
        // it normally.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendButton.performClick();
            res = true;
        }
        return res;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean res = false;
        // Enter is consumed on both key down and key up, so no newline is inserted. Send runs only
        // on the down event, so one press submits once.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                sendButton.performClick();
            }
            res = true;
        }
        return res;
    }

    /**
     * Callback that receives the text to submit. Its return value decides whether the input box is
     * cleared.
     */
    public interface InputListener {

        /**
         * Input event listener
         *
         * @param input input message
         * @return true if the message was submitted
         */
        boolean onSubmit(CharSequence input);
    }

}

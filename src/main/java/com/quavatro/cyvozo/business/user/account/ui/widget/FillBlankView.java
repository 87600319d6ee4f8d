package com.quavatro.cyvozo.business.user.account.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * A field of blanks to fill, such as a verification code: the original text ("000000") gives the
 * number of blanks; the listener hears whether all blanks are filled each time the text changes.
 */
public class FillBlankView extends AppCompatEditText {

    /** isMatched: every blank of the original text is filled. */
    public interface OnTextMatchedListener {
        void onTextMatched(boolean isMatched, String originalText);
    }

    private String originalText = "";
    private OnTextMatchedListener textMatchedListener;

    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textMatchedListener != null) {
                    textMatchedListener.onTextMatched(!originalText.isEmpty() && s.length() == originalText.length(), originalText);
                }
            }
        });
    }

    public void setOriginalText(String text) {
        this.originalText = text == null ? "" : text;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(Math.max(1, originalText.length()))});
        setHint(originalText);
    }

    public void setOnTextMatchedListener(OnTextMatchedListener listener) {
        this.textMatchedListener = listener;
    }

    /** Empties the blanks and takes the focus, ready for typing. */
    public void prepareInput() {
        setText("");
        requestFocus();
    }

    public String getFilledText() {
        return getText() == null ? "" : getText().toString();
    }
}

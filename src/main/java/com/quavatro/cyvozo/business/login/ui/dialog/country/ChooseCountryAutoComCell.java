/*
 * Provides the search box of the country picker: an edit field whose keyboard shows a search
 * action, plus a clear icon shown only while the text is not blank. Every text change is passed,
 * trimmed, to the single registered OnSearchTextListener. Tapping the clear icon empties the
 * field, and that change runs through the same afterTextChanged path, which reports an empty
 * string.
 */
package com.quavatro.cyvozo.business.login.ui.dialog.country;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeEditText;

public class ChooseCountryAutoComCell extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener {

    private InkeEditText editText;
    private ImageView clearButton;
    /**
     * Only one listener is held: setting another replaces it, and null stops notifications.
     */
    private OnSearchTextListener textChangedListener;

    public interface OnSearchTextListener {
        void onSearchText(String text);
    }

    public ChooseCountryAutoComCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_choose_country_autocom;
    }

    @Override
    protected void initViews() {
        this.editText = (InkeEditText) this.findViewById(R.id.edit);
        this.editText.addTextChangedListener(this);
        this.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        clearButton  = (ImageView)findViewById(R.id.del);
        // Starts hidden because the field starts empty; afterTextChanged toggles it from then on.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del:
                // Emptying the text triggers afterTextChanged, which also hides the icon and sends
                // an empty query to the listener.
                editText.setText("");
                v.setVisibility(GONE);
                break;
        }
    }

    public void setOnTextChangedListener(OnSearchTextListener onTextChangedListener) {
        this.textChangedListener = onTextChangedListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Visibility follows the raw text, but the listener gets the trimmed text, so "  chi " is
        // reported as "chi".
        if (StringUtils.isBlank(s.toString())) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
        if (textChangedListener != null) {
            this.textChangedListener.onSearchText(s.toString().trim());
        }
    }
}

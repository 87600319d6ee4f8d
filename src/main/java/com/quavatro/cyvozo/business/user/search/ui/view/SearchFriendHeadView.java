/*
 * A search header with the same search flow as FindFriendHeadView plus extra hooks. It reports
 * every non-blank edit to an OnEachWordSearchListener, tells a focus listener when the edit box is
 * tapped, and tells a delete listener when the clear button is used. Searches from the search
 * button, the keyboard search action and an Enter key-up all run doSearch, which hides the
 * keyboard, trims the text and sends it to the OnSearchListener or, with none set, to
 * DMGT.openSearch. Each listener is optional and is checked for null where it is used. getEditText
 * exposes the edit box to callers.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class SearchFriendHeadView extends CustomBaseViewRelative
        implements TextWatcher, View.OnClickListener, TextView.OnKeyListener, TextView.OnEditorActionListener {
    protected EditText searchEditText;
    private TextView searchButton;
    private ImageView deleteButton;
    private FindFriendHeadView.OnSearchListener searchListener;
    private OnEachWordSearchListener eachWordSearchListener;
    private OnFocusChangeListener focusChangeListener;
    private OnDeleteClickListener deleteClickListener;

    public SearchFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_friend_head;
    }

    @Override
    protected void initViews() {
        // The container itself is made able to take focus, in touch mode as well.
        setFocusable(true);
        setFocusableInTouchMode(true);
        searchEditText = (EditText) findViewById(R.id.edit);
        searchEditText.addTextChangedListener(this);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnKeyListener(this);
        // The edit text also listens for clicks; onClick handles them under R.id.edit.
        searchEditText.setOnClickListener(this);
        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.btn_del);
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(this);
    }

    public void setText(String str) {
        searchEditText.setText(str);
    }

    public void setHint(String str) {
        searchEditText.setHint(str);
    }

    public EditText getEditText() {
        return searchEditText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                // Focus is requested before the keyboard is shown for this edit text. The focus
                // listener is called on every tap of the box, even one made while it already has
                // focus.
                searchEditText.requestFocus();
                KeyboardUtils.showSoftInput(getContext(), searchEditText);

                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange();
                }
                break;
            case R.id.btn_search:
                doSearch();
                break;

            case R.id.btn_del:
                // Clearing the text runs afterTextChanged, which hides this button and skips the
                // each-word listener because the text is then empty. The keyboard is shown again
                // and the delete listener is told last.
                searchEditText.setText("");
                v.setVisibility(View.GONE);

                KeyboardUtils.showSoftInput(getContext(), searchEditText);
                if (deleteClickListener != null) {
                    deleteClickListener.onDeleteClick();
                }
                break;
        }
    }

    /**
     * The keyboard is hidden through the context cast to Activity before either outcome. The text
     * is trimmed before the check, so "  cat " searches for "cat" and spaces alone give the
     * enter-a-keyword toast.
     */
    private void doSearch() {
        hideSoftInput((Activity) getContext());
        if (searchListener != null) {
            String text = searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(AppContexts.getString4(R.string.global_input_keyword));
            } else {
                searchListener.onSearch(text);
            }
        } else {
            String text = searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(AppContexts.getString4(R.string.global_input_keyword));
            } else {
                DMGT.openSearch(getContext(), text);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isBlank(s.toString())) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // This fires on every edit whose trimmed text is non-empty. Typing "ab" calls it with "a"
        // and then "ab", and adding a trailing space calls it again with "ab". Clearing the box
        // calls nothing, so this listener never sees an empty query.
        if (eachWordSearchListener != null) {
            String text = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                eachWordSearchListener.onEachWordSearch(text);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // Returning false leaves Enter to the edit text's default handling. Only the key-up
            // event runs a search, so each Enter press searches once.
            doSearch();
        }
        return false;
    }

    public interface OnEachWordSearchListener {
        void onEachWordSearch(String text);
    }

    public interface OnFocusChangeListener {
        void onFocusChange();
    }

    /**
     * The same callback under the name some search lists implement: they write it as either
     * onFocusChange or onEditFocus.
     */
    public interface OnEditFocusListener extends OnFocusChangeListener {
        /**
         * This is a no-op default, so an implementer may override onEditFocus, onFocusChange or
         * neither.
         */
        default void onEditFocus() {
        }

        @Override
        default void onFocusChange() {
            // The view only ever calls onFocusChange, so this forwarding is what reaches
            // onEditFocus. An implementer who overrides onFocusChange replaces it, and onEditFocus
            // then is not called unless their code calls it.
            onEditFocus();
        }
    }

    /**
     * This reuses FindFriendHeadView's callback type. With null, searches go to DMGT.openSearch
     * instead.
     */
    public void setOnSearchListener(FindFriendHeadView.OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setEachWordSearchListener(OnEachWordSearchListener searchListener) {
        this.eachWordSearchListener = searchListener;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    /**
     * The listener is called only for taps on the edit box, not for other focus changes.
     */
    public void setOnFoucsChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setOnSearchDeleteButtonClick(OnDeleteClickListener onSearchDeleteButtonClick) {
        this.deleteClickListener = onSearchDeleteButtonClick;
    }


}

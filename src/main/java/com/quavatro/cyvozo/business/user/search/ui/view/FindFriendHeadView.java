/*
 * A search header made of an edit box, a search button and a delete button that is shown only
 * while the box holds non-blank text. A search can start from the search button, the keyboard's
 * search action or an Enter key-up. Each of these runs doSearch, which hides the keyboard and
 * trims the text. It then passes the text to the registered OnSearchListener or, with none set, to
 * DMGT.openSearch. The fields are filled in initViews, so the other methods rely on it having run.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class FindFriendHeadView extends CustomBaseViewLinear
        implements TextWatcher, View.OnClickListener, TextView.OnKeyListener, TextView.OnEditorActionListener {
    private InkeEditText searchEditText;
    private Button searchButton;
    private ImageView deleteButton;
    private OnSearchListener searchListener;

    public FindFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.find_friend_head;
    }

    @Override
    protected void initViews() {
        // The edit text reports to this view as text watcher, editor-action listener and key
        // listener. Its IME action is set to search, so the keyboard's search key arrives in
        // onEditorAction.
        searchEditText = (InkeEditText) findViewById(R.id.edit);
        searchEditText.addTextChangedListener(this);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnKeyListener(this);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        // The context is cast to Activity here, so this view must be created with an Activity
        // context.
        KeyboardUtils.hideSoftInput((Activity) getContext(), (IBinder) null);

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.btn_del);
        // The delete button is hidden at start; afterTextChanged shows it once text is entered.
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(this);
    }

    public void setText(String str) {
        searchEditText.setText(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                doSearch();
                hideSoftInput((Activity) context, getWindowToken());
                break;

            case R.id.btn_del:
                // Setting empty text also fires afterTextChanged, which hides the button as well.
                // The keyboard is then reopened on the edit text so a new keyword can be typed.
                searchEditText.setText("");
                v.setVisibility(View.GONE);
                showSoftInput2(this.context, searchEditText);
                break;
        }
    }

    /**
     * Both branches trim first, so "  cat  " searches for "cat", and an entry of spaces alone
     * counts as empty and only shows the enter-a-keyword toast. With a listener set the text goes
     * to it; without one the view routes to the search page itself.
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
        // Visibility follows the content on every edit, programmatic ones included, so
        // setText("abc") shows the delete button and setText("") hides it.
        if (StringUtils.isBlank(s.toString())) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action; any other action returns false and keeps its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // Returning false leaves Enter to the edit text's default handling. Only the up event
            // of Enter starts a search, so one key press searches once.
            doSearch();
        }
        return false;
    }

    public interface OnSearchListener {
        void onSearch(String text);
    }

    /**
     * With null, searches fall back to DMGT.openSearch. The field is read at each search, so the
     * listener can be swapped at any time.
     */
    public void setOnSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

}

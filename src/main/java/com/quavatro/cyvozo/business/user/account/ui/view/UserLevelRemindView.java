package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

/**
 * The level-up notice in a room: the new level and the server's text. A tap opens the level page
 * when the notice names one, and closes the notice.
 */
public class UserLevelRemindView extends LinearLayout {

    public interface Callback {
        void dismiss();
    }

    private Callback callback;
    private final TextView levelText;
    private final TextView contentText;
    private String levelUrl;

    public UserLevelRemindView(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        levelText = new TextView(context);
        contentText = new TextView(context);
        addView(levelText);
        addView(contentText);
        setOnClickListener(v -> {
            if (!TextUtils.isEmpty(levelUrl)) {
                InKeWebActivity.openLink(getContext(), new WebKitParam(levelUrl));
            }
            if (this.callback != null) {
                this.callback.dismiss();
            }
        });
    }

    /**
     * @param type the kind of notice the server sent (tp); the text says what changed
     */
    public void setData(int level, String content, String levelUrl, String type) {
        this.levelUrl = levelUrl;
        levelText.setText("Lv." + level);
        contentText.setText(content == null ? "" : content);
    }

    public void release() {
        callback = null;
        levelUrl = null;
    }
}

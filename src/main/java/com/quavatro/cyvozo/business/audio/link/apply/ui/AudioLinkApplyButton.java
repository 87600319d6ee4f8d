/*
 * Styles a text button for the three states of a link request. Each style sets the label, text
 * colour and background from resources. The applied and cut styles share colour and background and
 * differ only in label.
 */
package com.quavatro.cyvozo.business.audio.link.apply.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class AudioLinkApplyButton extends TextView {
    public AudioLinkApplyButton(Context context) {
        super(context);
    }

    public AudioLinkApplyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioLinkApplyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from API 21.
     */
    @TargetApi(21)
    public AudioLinkApplyButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setApplyStyle() {
        setText(getResources().getText(R.string.audio_link_apply));
        setTextColor(getResources().getColor(R.color.inke_color_12));
        setBackgroundResource(R.drawable.audio_link_apply_btn_selector);
    }

    public void setAppliedStyle() {
        setText(getResources().getText(R.string.audio_link_apply_cancel));
        setTextColor(getResources().getColor(R.color.audio_link_applied_text));
        setBackgroundResource(R.drawable.audio_link_list_action_bg);
    }

    public void setCutStyle() {
        setText(getResources().getText(R.string.audio_link_cut));
        setTextColor(getResources().getColor(R.color.audio_link_applied_text));
        setBackgroundResource(R.drawable.audio_link_list_action_bg);
    }
}

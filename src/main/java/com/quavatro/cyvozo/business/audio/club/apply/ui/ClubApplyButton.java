/*
 * A TextView styled as the club apply button, with three looks: apply, cancel and cut. Each show
 * method sets the text, the text colour and the background together, so calling one fully replaces
 * the look left by another.
 */
package com.quavatro.cyvozo.business.audio.club.apply.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

@SuppressLint("AppCompatCustomView")
public class ClubApplyButton extends TextView {
    public ClubApplyButton(Context context) {
        super(context);
    }

    public ClubApplyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClubApplyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ClubApplyButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void showApplyState() {
        this.setText(this.getResources().getText(R.string.audio_link_apply));
        // The apply state takes its colour from a resource and uses the pink background, while the
        // other two states use a literal grey.
        this.setTextColor(this.getResources().getColor(R.color.inke_color_12));
        this.setBackgroundResource(R.drawable.shape_btn_pink_deep);
    }

    /**
     * The cancel and cut states share the grey #666666 text and the same list action background,
     * and differ only in their label.
     */
    public void showCancelState() {
        this.setText(this.getResources().getText(R.string.audio_link_apply_cancel));
        this.setTextColor(Color.parseColor("#666666"));
        this.setBackgroundResource(R.drawable.audio_link_list_action_bg);
    }

    public void showCutState() {
        this.setText(this.getResources().getText(R.string.audio_link_cut));
        this.setTextColor(Color.parseColor("#666666"));
        this.setBackgroundResource(R.drawable.audio_link_list_action_bg);
    }
}

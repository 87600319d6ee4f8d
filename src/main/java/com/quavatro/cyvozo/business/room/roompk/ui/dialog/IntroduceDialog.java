/*
 * Builds a centred 315 by 370 dp dialog with a transparent background that shows a title and a
 * column of text paragraphs. Callers set the title through setTitle, append paragraphs one call at
 * a time with addIntroduction, then call showSafely, which shows it only while the hosting
 * activity is alive.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;

public class IntroduceDialog extends Dialog {

    private TextView titleView;

    public IntroduceDialog(Context context) {
        super(context, R.style.TimingChestDialogStyle);
        if (getWindow() != null) {
            final Window window = getWindow();
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) AndroidUnit.DP.toPx(315);
            params.height = (int) AndroidUnit.DP.toPx(370);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_pk_bet_introduce);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Each paragraph is a 15 sp grey TextView filling the width; index 0 gets no top margin and
     * any other index gets 20 dp.
     */
    private View createIntroItem(int index, String content) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setText(content);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (index != 0) {
            params.topMargin = (int) AndroidUnit.DP.toPx(20);
        }
        tv.setLayoutParams(params);
        return tv;
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Writes to the layout's own title view rather than to the window title that
        // Dialog.setTitle would set.
        titleView.setText(title);
    }

    /**
     * Paragraphs are appended in call order. Each item is created with its position in the list,
     * so every item after the first gets the 20 dp top margin.
     */
    public void addIntroduction(String str) {
        // The container is looked up on each call, so paragraphs can be added before or after the
        // dialog is shown.
        final LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
        llContent.addView(createIntroItem(llContent.getChildCount(), str));
    }

    public IntroduceDialog showSafely() {
        if (!this.isShowing()) {
            // Unwraps the dialog's themed context to reach the activity; if the base context is
            // not an Activity, the dialog is not shown.
            Context context = ((ContextWrapper) this.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    // isDestroyed exists only from API 17, so earlier versions rely on isFinishing
                    // alone.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            this.show();
                        }
                    } else {
                        this.show();
                    }

                }
            }
        }
        return this;
    }
}

package com.quavatro.cyvozo.business.user.account.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The anchor's live level shown on a user page, as "Lv.N"; a level of 0 or less hides it.
 */
public class IkLiveLevelView extends AppCompatTextView {

    public IkLiveLevelView(Context context) {
        this(context, null);
    }

    public IkLiveLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setData(int level) {
        if (level <= 0) {
            setVisibility(GONE);
            return;
        }
        setText("Lv." + level);
        setVisibility(VISIBLE);
    }
}

/*
 * Custom RelativeLayout that inflates its own child layout and shows one label, which
 * setEntranceName writes straight into the TextView found once during construction.
 */
package com.quavatro.cyvozo.rn.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class ReactEntranceView extends RelativeLayout {
    private TextView nameView;

    public ReactEntranceView(Context context) {
        this(context, null);
    }

    public ReactEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both chain here, so inflation and the nameView lookup
     * run once, whichever constructor is called.
     */
    public ReactEntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.react_entrance_view, this);

        nameView = (TextView) findViewById(R.id.react_entrance_name);
    }

    public void setEntranceName(String entranceName) {
        nameView.setText(entranceName);
    }
}

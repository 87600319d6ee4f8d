/*
 * A single text pill for the floating window. It inflates a layout holding one button, shows the
 * button only when given non-empty text, and applies a colour string through Color.parseColor.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

public class RoomFloatingWindowTextView extends CustomBaseViewRelative {

    private Button textButton;

    public RoomFloatingWindowTextView(Context context) {
        super(context);
    }

    public RoomFloatingWindowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_float_icon_text_button_view;
    }

    @Override
    protected void initViews() {
        textButton = (Button) findViewById(R.id.btn_float_icon_text);
    }

    /**
     * Empty or null text leaves the button with the visibility from its layout, which is why
     * addTextViews filters blank strings first.
     */
    public void setText(String text) {
        if (!StringUtils.isEmpty(text)) {
            textButton.setText(text);
            textButton.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(String color) {
        try {
            // parseColor throws IllegalArgumentException for a string it cannot read. The catch
            // prints the stack trace, and the button keeps its current colour.
            textButton.setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}

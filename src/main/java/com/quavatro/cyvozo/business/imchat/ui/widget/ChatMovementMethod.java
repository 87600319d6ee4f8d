/*
 * A single shared LinkMovementMethod for chat text views. Only down and up touches that land on a
 * ClickableSpan go on to the normal link handling. Such touches elsewhere return false, so the
 * TextView's own touch handling keeps them.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Links in a chat bubble open on tap; a touch outside a link is left to the bubble itself (its
 * long press menu).
 */
public class ChatMovementMethod extends LinkMovementMethod {
    private static ChatMovementMethod instance;

    public static MovementMethod create() {
        if (instance == null) {
            instance = new ChatMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Turns view coordinates into layout coordinates by taking off the padding and adding
            // the scroll, so the hit test matches the laid-out text.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                // A view that has not been laid out has no text to hit, so the touch is reported
                // as not handled.
                return false;
            }
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // No span at the touched character offset means no link was touched.
            if (links.length == 0) {
                return false;
            }
        }
        // Move and cancel events always reach here, as do down and up events on a link.
        return super.onTouchEvent(widget, buffer, event);
    }
}

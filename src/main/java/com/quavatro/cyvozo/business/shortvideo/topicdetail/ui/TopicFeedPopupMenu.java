/*
 * Builds a two-item admin menu in code and shows it at once from its constructor. A tap on either
 * item closes the menu and tells the callback which item was chosen. For the pin item it also
 * passes the pin state the menu was opened with, which also picked that item's label.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

/**
 * The admin's long-press menu on a feed of a topic's hot tab: pin or unpin it, or delete it.
 * It shows under the pressed view as soon as it is made.
 */
public class TopicFeedPopupMenu extends PopupWindow implements View.OnClickListener {

    public interface TopicFeedMenuCallback {
        /**
         * isToped is the feed's state when the menu opened: true asks to unpin, false to pin.
         */
        void onTopChanged(boolean isToped);

        void onDelete();
    }

    private final TopicFeedMenuCallback callback;
    private final boolean isToped;
    private final TextView topItem;
    private final TextView deleteItem;

    public TopicFeedPopupMenu(Context context, View anchor, TopicFeedMenuCallback callback, boolean isToped) {
        super(context);
        this.callback = callback;
        this.isToped = isToped;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        topItem = createItem(context, isToped ? R.string.topic_feed_menu_untop : R.string.topic_feed_menu_top);
        deleteItem = createItem(context, R.string.topic_feed_menu_delete);
        content.addView(topItem);
        content.addView(deleteItem);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, taking outside touches and having a non-null background lets a tap
        // outside the menu or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The offsets put the menu's top-left corner at the centre of the anchor instead of under
        // its bottom-left corner. For a 300×120 px anchor that is 150 px right and 60 px up.
        showAsDropDown(anchor, anchor.getWidth() / 2, -anchor.getHeight() / 2);
    }

    private TextView createItem(Context context, int textRes) {
        TextView item = new TextView(context);
        int padding = DensityUtils.dpToPx(context, 12.0f);
        // Each item gets 12 dp top and bottom and twice that, 24 dp, left and right.
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTextColor(Color.parseColor("#333333"));
        item.setText(textRes);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        // The menu closes on every tap, even when no callback is set.
        dismiss();
        if (callback == null) {
            return;
        }
        if (v == topItem) {
            callback.onTopChanged(isToped);
        } else if (v == deleteItem) {
            callback.onDelete();
        }
    }
}

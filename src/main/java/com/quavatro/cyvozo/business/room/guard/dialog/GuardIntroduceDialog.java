/*
 * Dialog that shows a title, a description and an example image for one tier of the guard
 * purchase. The constructor first sizes and offsets the window from dimension resources, then
 * inflates the layout and caches its three views. bindDetail then fills them: it maps the tier
 * type to a key in the detail's window map and loads the image URL it finds there.
 */
package com.quavatro.cyvozo.business.room.guard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyWindowEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * 守护购买内页
 */

public class GuardIntroduceDialog extends Dialog {

    private TextView titleView;
    private TextView descView;
    private SimpleDraweeView exampleView;

    public GuardIntroduceDialog(Context context) {
        super(context, R.style.guard_introduce_dialog);

        applyWindowParams();
        initViews();
    }

    private void applyWindowParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // getDimension returns pixels as a float, and the cast truncates them, so 300.7px becomes
        // a width of 300.
        params.width = (int) getContext().getResources().getDimension(R.dimen.guard_introduce_dialog_width);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The x and y offsets also come from dimension resources and are truncated to whole pixels
        // the same way.
        params.x = (int) getContext().getResources().getDimension(R.dimen.guard_introduce_dialog_horizontal_margin);
        params.y = (int) getContext().getResources().getDimension(R.dimen.guard_introduce_dialog_vertical_margin);
        getWindow().setAttributes(params);
    }

    private void initViews() {
        setContentView(R.layout.dialog_guard_introduce);

        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        exampleView = (SimpleDraweeView) findViewById(R.id.example);
    }

    /**
     * Must run after the constructor, because it writes into the views cached by initViews. Title
     * and description are always set. The image loads only when the map is non-empty, the type is
     * 1, 2 or 3, and the mapped URL is non-empty; otherwise the example view is left untouched.
     */
    public void bindDetail(int type, @NonNull String title, @Nonnull GuardBuyWindowEntity.WindowDetailEntity detailEntity) {
        titleView.setText(title);
        descView.setText(detailEntity.des);

        HashMap<String, String> windowMap = detailEntity.window;
        if (windowMap != null && windowMap.size() > 0) {
            String exampleUrl = null;
            String key = null;
            // Type 1 uses key "50", type 2 uses "100" and type 3 uses "300". For example, type 2
            // reads windowMap.get("100").
            switch (type) {
                case 1:
                    key = "50";
                    break;
                case 2:
                    key = "100";
                    break;
                case 3:
                    key = "300";
                    break;
            }
            // Any other type leaves key null, so no lookup or image load happens.
            if (!TextUtils.isEmpty(key)) {
                exampleUrl = windowMap.get(key);
                if (!TextUtils.isEmpty(exampleUrl)) {
                    ImageLoader2.displayBannerDp(exampleUrl, this.exampleView, 0, 191, 85);
                }
            }
        }
    }
}

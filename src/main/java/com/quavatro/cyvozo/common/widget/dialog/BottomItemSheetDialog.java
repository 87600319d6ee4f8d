/*
 * Shows a bottom sheet of tappable text rows, with an optional cancel row, and reports which row
 * was tapped by its text. The constructor sets the content view, so setItems can add rows into
 * custom_panel before the dialog is shown. Each row, and the cancel row, carries its label as the
 * view tag, and onClick dismisses and hands that tag to the listener. onCreate then stretches the
 * window to full width and pins it to the bottom.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * 底部条目弹框
 */
public class BottomItemSheetDialog extends Dialog implements View.OnClickListener {

    private OnItemClickListener listener;
    private boolean showCancelButton;

    public BottomItemSheetDialog(@NonNull Context context) {
        this(context, true);
    }

    /**
     * When cancelbtn is true the cancel row is shown and tagged with the global_cancel string, so
     * the listener receives that text on cancel; the one-argument constructor passes true.
     */
    public BottomItemSheetDialog(@NonNull Context context, boolean cancelbtn) {
        super(context, R.style.BottomShowDialog);
        this.showCancelButton = cancelbtn;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_bottomitemsheet);
        if (this.showCancelButton) {
            View cancelBtn = findViewById(R.id.cancel_btn);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setTag(getContext().getString(com.quavatro.cyvozo.common.R.string.global_cancel));
            cancelBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back; rows sharing a title give the listener the same string,
        // and a null title arrives as the text null.
        dismiss();
        if (listener != null) {
            listener.onItemClick(String.valueOf(v.getTag()));
        }
    }

    /**
     * The listener is stored even for a null or empty list, so the cancel row still reports; rows
     * are appended, so a second call adds to the first, and null items are skipped.
     */
    public void setItems(List<Item> items, OnItemClickListener listener) {
        this.listener = listener;
        if (CollectionUtils.isEmpty(items)) return;
        List<Item> list = Collections.unmodifiableList(items);
        ViewGroup containerPanel = (ViewGroup) findViewById(R.id.custom_panel);
        int TopAndBottomPadding = DensityUtils.dp2px(getContext(), 13.5f);
        for (Item item : list) {
            if (item != null) {
                containerPanel.addView(createItemView(item, TopAndBottomPadding));
            }
        }
    }

    /**
     * Each row is a full-width, centred 18sp TextView in the item's colour, padded by 13.5dp above
     * and below.
     */
    private View createItemView(Item item, int padding) {
        TextView itemBtn = new TextView(getContext());
        itemBtn.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemBtn.setPadding(0,padding,0,padding);
        itemBtn.setGravity(Gravity.CENTER);
        itemBtn.setTextColor(item.getColor());
        itemBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        itemBtn.setText(item.getTitle());
        itemBtn.setTag(item.getTitle());
        itemBtn.setOnClickListener(this);
        return itemBtn;
    }

    public static class Item {

        private String title;
        private int color;

        public Item(String itemTitle, int itemColor) {
            this.title = itemTitle;
            this.color = itemColor;
        }

        public String getTitle() {
            return title;
        }

        public int getColor() {
            return color;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String itemName);
    }

}

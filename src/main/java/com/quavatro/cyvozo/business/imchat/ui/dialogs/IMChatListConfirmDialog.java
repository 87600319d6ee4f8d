/*
 * Builds a bottom-anchored, cancelable dialog with one clickable row per ConfirmItem passed in,
 * plus a cancel text view. Each row carries its ConfirmItem as its view tag, and onClick uses that
 * tag to send the click to the item's own listener. A click on the cancel view only dismisses.
 * Item clicks never dismiss on their own, so each listener gets the dialog and decides whether to
 * close it.
 */
package com.quavatro.cyvozo.business.imchat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.ui.view.IMChatListItemView;

public class IMChatListConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared id counter for every ConfirmItem in the process. Each new item takes the current
     * value and then increments it, so the first item gets 1 and the second gets 2.
     */
    public static int nextItemId = 1;

    public IMChatListConfirmDialog(Context context, ConfirmItem... items) {
        super(context, R.style.BottomShowDialog);
        setContentView(R.layout.dialog_delete_confirm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        TextView cancel = (TextView) findViewById(R.id.txt_cancel);
        cancel.setOnClickListener(this);

        LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);

        // Rows are added to ll_root in argument order. With no items, nothing is added.
        for (ConfirmItem item : items) {
            IMChatListItemView view = new IMChatListItemView(context);
            view.setTag(item);
            view.setmStr(item.label);
            view.setId(item.id);
            view.setOnClickListener(this);
            ll_root.addView(view);
        }
    }

   @Override
    public void onClick(View v) {

       // Rows and the cancel view share this handler. A view tagged with a ConfirmItem never
       // reaches the dismiss branch.
       if (v.getTag() != null && v.getTag() instanceof ConfirmItem) {
           ConfirmItem item = (ConfirmItem) v.getTag();
           item.listener.onItemClick(this, item);
        } else {
            if (v.getId() == R.id.txt_cancel) {
                this.dismiss();
            }
        }
    }

    public static class ConfirmItem {
        public int id;
        public String label;
        public ItemClickListener listener;

        public ConfirmItem() {
            id = nextItemId++;
        }
    }

    public interface ItemClickListener {
        void onItemClick(Dialog dialog, Object item);
    }
}

/*
 * Bottom sheet of operations (save, copy, delete, cancel) for one chat message. The constructor
 * wires each of the four text views to this dialog's click handler. showItems makes chosen views
 * visible by looking up each ClickItemType's view id, and anything not passed keeps its layout
 * visibility. Every click maps the clicked view id back to a ClickItemType, reports it with the
 * dialog and the message to the registered OperListener, and then dismisses.
 */
package com.quavatro.cyvozo.business.imchat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IntegerRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;

public class IMChatMsgOperDialog extends Dialog implements View.OnClickListener {
    protected UiMessageEntity message;
    private OperListener operListener;
    private TextView saveButton;
    private TextView copyButton;
    private TextView cancelButton;
    private TextView deleteButton;

    public IMChatMsgOperDialog(Context context, UiMessageEntity model) {
        super(context, R.style.BottomShowDialog);
        this.message = model;
        setContentView(R.layout.dialog_chatmsg_oper);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        deleteButton = (TextView) findViewById(R.id.txt_delete);
        deleteButton.setOnClickListener(this);
        copyButton = (TextView) findViewById(R.id.txt_copy_content);
        copyButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.txt_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.txt_save);
        saveButton.setOnClickListener(this);

    }

    public void setButtonsTextColor(int color) {
        saveButton.setTextColor(color);
        copyButton.setTextColor(color);
        cancelButton.setTextColor(color);
        deleteButton.setTextColor(color);
    }

    /**
     * Only ever sets views to VISIBLE and never hides any. An id with no matching view in the
     * layout is skipped by the null check.
     */
    public void showItems(IMChatMsgOperDialog.ClickItemType... items) {
        for (IMChatMsgOperDialog.ClickItemType item : items) {
            View view = findViewById(item.id);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setClickOperListener(OperListener onDeleteConfirmListener) {
        this.operListener = onDeleteConfirmListener;
    }

    /**
     * The listener is optional. The dialog is dismissed after any click, including cancel, whether
     * or not a listener is set.
     */
    @Override
    public void onClick(View v) {
        if (operListener != null) {
            operListener.onOperClick(IMChatMsgOperDialog.ClickItemType.getType(v.getId()), this, message);
        }
        this.dismiss();
    }

    public enum ClickItemType {
        SAVE(R.id.txt_save),
        COPY(R.id.txt_copy_content),
        DELETE(R.id.txt_delete),
        /**
         * LINE names a view that is not wired for clicks in the constructor. It exists so
         * showItems can reveal that view too.
         */
        LINE(R.id.line_copy_content),
        CANCEL(R.id.txt_cancel),
        /**
         * UNKNOWN is the fallback that getType returns when no other constant's id matches.
         */
        UNKNOWN(0);

        @IntegerRes
        int id;

        ClickItemType(int id) {
            this.id = id;
        }

        /**
         * Scans the constants in declaration order and returns the first whose id equals v. For
         * example, the delete view's id yields DELETE, and any id not listed yields UNKNOWN.
         */
        public static IMChatMsgOperDialog.ClickItemType getType(int v) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].id == v) {
                    return values()[i];
                }
            }
            return IMChatMsgOperDialog.ClickItemType.UNKNOWN;
        }
    }
    public interface OperListener {
        void onOperClick(IMChatMsgOperDialog.ClickItemType item, Dialog dialog, UiMessageEntity msg);
    }
}

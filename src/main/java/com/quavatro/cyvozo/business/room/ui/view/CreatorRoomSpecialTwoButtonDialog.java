/*
 * Two-button dialog that adds setters for the cancel button's text colour and the content text's
 * colour and size, acting on views it inherits from InkeDialogTwoButton. create is a static
 * factory that only calls the constructor.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;

public class CreatorRoomSpecialTwoButtonDialog extends InkeDialogTwoButton {
    public CreatorRoomSpecialTwoButtonDialog( Context context ) {
        super(context);
    }
    public static CreatorRoomSpecialTwoButtonDialog create( Context context ) {
        return new CreatorRoomSpecialTwoButtonDialog(context);
    }
    public void setCancelTextColor(int color){
        this.btn_cancel.setTextColor(color);
    }
    public void setContentTextColor(int color){
        this.txt_content.setTextColor(color);
    }
    /**
     * The int goes to TextView.setTextSize(float), which reads the value as scaled sp.
     */
    public void setContentTextSize(int size){
        this.txt_content.setTextSize(size);
    }
}

/*
 * Button callbacks for the cut-link confirmation dialog opened by handleActionClick. The left
 * button only dismisses the dialog; the right button dismisses it and then calls changeUserSlot.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

class MicAdapter$MicHolder$2$3 implements InkeDialogTwoButton.ButtonListener {

    final MicAdapter$MicHolder$2 owner;
    final Integer uid;
    final AudioLinkInfo holderModel;

    MicAdapter$MicHolder$2$3(MicAdapter$MicHolder$2 owner, Integer uid, AudioLinkInfo holderModel) {
        this.owner = owner;
        this.uid = uid;
        this.holderModel = holderModel;
    }

    @Override
    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
        dialog.dismiss();
    }

    @Override
    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
        dialog.dismiss();
        // uid and slt are the values captured when the dialog opened and are not read again from
        // the list, so the request targets the seat that was tapped.
        this.owner.adapter.presenter.changeUserSlot(this.uid.intValue(), this.holderModel.slt);
    }
}

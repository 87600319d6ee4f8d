/*
 * Drives two dialogs in a Robolectric activity by looking up their buttons with findViewById and
 * clicking them. Each listener call is recorded as a string in one shared list. A final
 * assertEquals checks the whole call sequence from both dialogs at once, so the entries must
 * appear in the order the clicks were made.
 */
package com.quavatro.cyvozo.base.ui;

import android.app.Activity;
import android.app.Application;

import com.quavatro.cyvozo.base.ui.dialog.InkeCheckBoxTwoBtnDialog;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dialog buttons reach their listeners: left is cancel and right is confirm, and the check box
 * dialog passes the box's state on confirm. Neither closes the dialog by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogTest {

    @Test
    public void buttonsReachTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both listeners write to this list, so its toString gives the full call sequence, for
        // example [left, right, confirm:false].
        final List<String> calls = new ArrayList<>();

        InkeDialogTwoButton twoButton = new InkeDialogTwoButton(activity);
        twoButton.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                calls.add("left");
            }

            @Override
            public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                calls.add("right");
            }
        });
        // Shown first so the clicks act on a live dialog; isShowing is checked only after both
        // clicks.
        twoButton.show();
        twoButton.findViewById(R.id.btn_cancel).performClick();
        twoButton.findViewById(R.id.btn_confirm).performClick();
        // The dialog is still showing after both clicks, so neither button dismisses it unless its
        // listener does.
        assertTrue(twoButton.isShowing());

        InkeCheckBoxTwoBtnDialog checkDialog = new InkeCheckBoxTwoBtnDialog(activity);
        // Starts checked; the click on cb_dialog below toggles the box, so confirm reports false.
        checkDialog.setChecked(true);
        checkDialog.setOnBtnClickListener(new InkeCheckBoxTwoBtnDialog.OnBtnClickListener() {
            @Override
            public void onCancel(InkeCheckBoxTwoBtnDialog dialog) {
                calls.add("cancel");
            }

            @Override
            public void onConfirm(InkeCheckBoxTwoBtnDialog dialog, boolean isChecked) {
                calls.add("confirm:" + isChecked);
            }
        });
        checkDialog.show();
        // Trace: setChecked made the box true, and this click flips it to false, which is the
        // value onConfirm receives.
        checkDialog.findViewById(R.id.cb_dialog).performClick();
        checkDialog.findViewById(R.id.btn_confirm).performClick();

        // There is no cancel entry, because only the confirm button of the check box dialog is
        // clicked.
        assertEquals("[left, right, confirm:false]", calls.toString());
    }
}

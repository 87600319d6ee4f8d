/*
 * Static state shared by the image picker and its follow-up dialogs: the owning activity and a
 * stack of dialogs to close together.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage;

import android.app.Dialog;

import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import java.util.Stack;

public class PickImageState {

    public static CyvoZoBaseActivity activity;
    public static Stack<Dialog> dialogStack;

}

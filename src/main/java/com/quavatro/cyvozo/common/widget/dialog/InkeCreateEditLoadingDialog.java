/*
 * A dialog holding a loading indicator, success and failure icons and a title, inflated in
 * onCreate and set as the window's content. The view fields are filled only in onCreate, so they
 * stay null until the dialog is first created, usually on its first show. The protected
 * constructor limits creation to subclasses and this package.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

public class InkeCreateEditLoadingDialog extends Dialog {

    private InkeLoadingView loadingView;

    private ImageView saveSuccessIcon;

    private ImageView saveFailIcon;

    private TextView titleView;

    protected InkeCreateEditLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the root view's layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_inke_create_edit_loading, null);
        loadingView = (InkeLoadingView) view.findViewById(R.id.loading);
        saveSuccessIcon = (ImageView) view.findViewById(R.id.iv_save_successful);
        saveFailIcon= (ImageView) view.findViewById(R.id.iv_save_failed);
        titleView = (TextView) view.findViewById(com.quavatro.cyvozo.common.R.id.tv_title);
        Window window = this.getWindow();
        window.setContentView(view);
    }
}

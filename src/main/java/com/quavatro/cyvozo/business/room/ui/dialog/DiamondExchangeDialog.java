/*
 * Diamond exchange sheet: the constructor inflates the layout, hands this dialog to the
 * DiamondExchangeView and calls its onLoad then onShow, so the view is loaded and shown once per
 * constructed dialog rather than on each show.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.ui.view.DiamondExchangeView;

/**
 * 钻石兑换
 */
public class DiamondExchangeDialog extends CommonDialog {
    private static final String TAG = DiamondExchangeDialog.class.getSimpleName();
    // view
    private DiamondExchangeView exchangeView;

    public DiamondExchangeDialog(Context context) {
        super(context, R.style.DiamonExchangedDialog);

        final View root = LayoutInflater.from(context).inflate(R.layout.dialog_diamond_exchange, null);
        setContentView(root);

        /*钻石兑换view*/
        exchangeView = (DiamondExchangeView) findViewById(R.id.diamond_exchange_view);
        //传入dialog
        exchangeView.setDialog(this);
        exchangeView.onLoad();
        exchangeView.onShow();
    }

    /**
     * 初始化dialog属性，点击外部消失
     *
     * @param outerContext
     */
    @Override
    protected void initDialogAttrs(Context outerContext) {
        // Anchors the window to the bottom at full width, with its height from the dimens_dip_270
        // resource; cancel on outside touch is turned on here, not in the constructor.
        setCanceledOnTouchOutside(true);
        final Window window = this.getWindow();
        final WindowManager.LayoutParams param = window.getAttributes();
        param.height = (int) outerContext.getResources().getDimension(R.dimen.dimens_dip_270);
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
    }
}

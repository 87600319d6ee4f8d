/*
 * Opens a web page dialog anchored to the bottom of the screen, spanning the full screen width and
 * a given fraction of the screen height. showH5Dialog fills an InKeH5DialogParams with the url,
 * size, gravity, title bar, close button and outside-touch options. It then registers a set of
 * CommonH5Handler handlers, hands the params to the InKeH5Service singleton and returns the dialog
 * that service creates. showSimpleH5Dialog is the short form, with no show listener, no close
 * button and cancel on outside touch.
 */
package com.quavatro.cyvozo.business.room.roomhavefun;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.webkit.CommonH5Handler;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;

/**
 * 用于显示底部的H5弹窗
 */

public class H5DialogLauncher {

    private static final String TAG = "a";

    /**
     * 显示h5 Dialog
     *
     * @param url               链接
     * @param heightPercent     高度相对屏幕比例 1.0为全屏
     * @param showTitleBar      是否显示标题栏
     * @param onShowListener    显示回调
     * @param showCloseBtn      是否显示关闭按钮
     * @param touchOutsideClose 是否点击外部关闭窗口
     */
    public static InKeH5Dialog showH5Dialog(Context context, String url, double heightPercent,
                                            boolean showTitleBar, DialogInterface.OnShowListener onShowListener,
                                            boolean showCloseBtn, boolean touchOutsideClose) {
        InKeH5DialogParams param = new InKeH5DialogParams();
        param.setUrl(url);
        param.setCanceledOnTouchOutside(touchOutsideClose);
        int screenWidth = 0;
        int screenHeight = 0;
        //获取屏幕尺寸
        Point point = new Point();
        // The size comes from the application context's default display, not from the context
        // passed in.
        WindowManager windowManager = (WindowManager) ResourceUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // From API 17, getRealSize reports the full physical size including system bars; older
        // versions fall back to getSize, which can report a smaller area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        screenWidth = point.x;
        screenHeight = point.y;

        // The cast truncates: a 1920-pixel screen at 0.6 gives 1152, and at 1.0 the dialog is full
        // height.
        screenHeight = (int) (screenHeight * heightPercent);
        param.setHeight(screenHeight);
        param.setWidth(screenWidth);
        param.setGravity(Gravity.BOTTOM);
        param.setShowTitleBar(showTitleBar);
        param.setShowCloseBtn(showCloseBtn);
        // This is an exact double comparison, so only an argument of exactly 1.0 adds the
        // right-side tip text.
        if (heightPercent == 1.0) {
            param.setRightTip("点击编辑投票选项及价格");
        }

        InKeH5Service service = InKeService.getInstance().getInKeH5Service();

        // These handlers are registered on every call, before showInKeH5Dialog; the page-opening
        // and payment handlers are bound to the given context.
        CommonH5Handler.registerOpenPageHandler(context);
        CommonH5Handler.registerOpenPayHandler(context);
        CommonH5Handler.registerJsLoadFinished();
        CommonH5Handler.registerSendGiftHandler();
        CommonH5Handler.registerShowUserInfoDialogHandler();
        return service.showInKeH5Dialog(context, param, onShowListener);
    }

    public static InKeH5Dialog showSimpleH5Dialog(Context context, String url, double heightPercent,
                                                  boolean showTitleBar) {
        return H5DialogLauncher.showH5Dialog(context, url, heightPercent, showTitleBar, null, false, true);
    }

}

/*
 * Shows a dialog anchored to the bottom of the screen at full screen width, with a height of 70%
 * of that width, all applied through initDialogAttrs. A nested parameter class carries one key for
 * the request its annotation names.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.job;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.display.ScreenUtils;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class JobDialog extends CommonDialog {
    @Override
    protected void initDialogAttrs(Context context) {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams attr = dialogWindow.getAttributes();
            attr.gravity = Gravity.BOTTOM;
            attr.width = ScreenUtils.getScreenWidth(getContext());
            // Height follows width: a 1080 px wide screen gives 1080 * 0.7 = 756 px, truncated to
            // int.
            attr.height = (int) (attr.width * 0.7f);
            dialogWindow.setAttributes(attr);
        }
    }

    protected JobDialog() {
        super(null);
    }

    @URLBuilder.RequestConfig(name = "APPCONFIG_GET_RAW", builder = InkeURLBuilder.class)
    private static class ReqJobsParam extends ParamEntity {
        String key;
    }

}

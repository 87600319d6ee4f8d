/*
 * Shows a ShortVideoEffectView at the bottom of the screen with full width and a fixed height.
 * onCreate sets that view as content and fills the window's layout parameters.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoEffectView;

public class ShortVideoEffectDialog extends Dialog{

    /**
     * Computed once when the class loads, as 250 dp converted to pixels with the app context.
     */
    public static final int DIALOG_HEIGHT = DensityUtils.dip2px(ResourceUtils.getAppContext(), 250);

    private ShortVideoEffectView effectView;

    protected ShortVideoEffectDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(effectView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = DIALOG_HEIGHT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height, width and gravity are written into the object returned by getAttributes.
        params.gravity = Gravity.BOTTOM;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}

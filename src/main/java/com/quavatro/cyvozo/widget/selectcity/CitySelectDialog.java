/*
 * Bottom-anchored dialog that hosts a DistrictWheelView for picking a province and a city. The
 * constructor inflates the layout and sizes the window. It then loads the China data in the
 * background and fills the wheel on the UI thread once the data arrives. getProvince and getCity
 * read the wheel's current selection.
 */
package com.quavatro.cyvozo.widget.selectcity;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import bolts.Continuation;
import bolts.Task;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;
import com.quavatro.cyvozo.widget.selectcity.legacy.DistrictWheelView;

public class CitySelectDialog extends CommonDialog {

    private final Context context;
    private final DistrictWheelView districtWheelView;

    public CitySelectDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
        setContentView(R.layout.district_dialog);
        // The window is sized after setContentView and before the data arrives, so the dialog
        // already has its final size while the wheel is still empty.
        initWindow();
        districtWheelView = (DistrictWheelView) findViewById(R.id.district_view);

        // The continuation runs on the UI thread executor because it updates the wheel view.
        ChinaDataLoader.loadAsync().continueWith(new Continuation<ChinaModel, Void>() {
            @Override
            public Void then(Task<ChinaModel> task) throws Exception {
                // If the load faulted, getResult returns null and the wheel stays empty; no error
                // is shown.
                ChinaModel result = task.getResult();
                if (result != null) {
                    // Empty strings are passed as the initial province and city values.
                    districtWheelView.setData(result, "", "");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public String getProvince() {
        return districtWheelView.getCurrentProvince();
    }

    public String getCity() {
        return districtWheelView.getCurrentCity();
    }

    protected void initWindow() {
        super.initDialogAttrs(context);
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Window win = getWindow();
        android.view.WindowManager.LayoutParams p = win.getAttributes();
        d.getSize(size);
        // The height is 30% of the display height and the width is the full display width; a
        // 1080x1920 display gives a 1080x576 window.
        p.height = (int) (size.y * 0.3);
        p.width = size.x;
        win.setGravity(Gravity.BOTTOM);
        win.setAttributes(p);
    }

}

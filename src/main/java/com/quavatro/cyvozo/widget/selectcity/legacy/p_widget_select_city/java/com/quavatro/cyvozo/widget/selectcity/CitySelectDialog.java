/*
 * Shows a bottom-anchored dialog holding a district wheel that is filled with the China region
 * model once it loads. The constructor sets the layout and window size, finds the wheel and then
 * starts the background load. Its continuation runs on the UI thread and passes the model to the
 * wheel.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import bolts.Task;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;
import com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.legacy.DistrictWheelView;

public class CitySelectDialog extends CommonDialog {

    private final Context context;
    private final DistrictWheelView districtView;

    public CitySelectDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;

        setContentView(R.layout.district_dialog);

        applyWindowLayout();
        districtView = (DistrictWheelView) findViewById(R.id.district_view);

        // The dialog opens straight away with an empty wheel, and the data arrives later through
        // onChinaLoaded on the UI thread.
        ChinaModelLoader
            .loadChinaModelAsync()
            .continueWith(this::onChinaLoaded, Task.UI_THREAD_EXECUTOR);
    }

    @Nullable
    Void onChinaLoaded(@NonNull Task<ChinaModel> task) {
        // When the result is null, the wheel is left without data and nothing else happens.
        ChinaModel chinaModel = task.getResult();
        if (chinaModel != null) {
            districtView.setData(chinaModel, "", "");
        }
        // Returns null because the continuation's Task type is Void.
        return null;
    }

    protected void applyWindowLayout() {
        super.initDialogAttrs(context);
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        display.getSize(screenSize);
        // The window is 30% of the display height, e.g. a 1920-pixel-tall display gives 576, at
        // full display width.
        param.height = (int) (screenSize.y * 0.3);

        param.width = screenSize.x;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
    }

}

/*
 * Bottom-anchored dialog that hosts a DistrictWheelView for choosing a hometown province and city.
 * Callers pass the model and initial names through setData, which forwards them to the wheel view.
 * Selection events refresh the cached names, and dismiss reads the final selection and sends it as
 * the profile hometown. The value is "province&city", or only the province when the city is empty.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import de.greenrobot.event.EventBus;

/**
 * 家乡Dialog(单地区选择)
 */
public class DistrictDialog extends CommonDialog {

    private Context context;
    private DistrictWheelView districtView;

    private String province, city, hometown;

    public DistrictDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        this.setContentView(R.layout.district_dialog);
        initWindowAttrs();
        districtView = (DistrictWheelView) this.findViewById(R.id.district_view);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the names from the view rather than from the event, and always joins them with "&",
     * even when the city is empty.
     */
    public void onEventMainThread(DistrictWheelView.SelectionEvent event) {
        if (event != null) {
            province = districtView.getCurrentProvince();
            city = districtView.getCurrentCity();
            hometown = province + "&" + city;
        }
    }

    protected void initWindowAttrs() {
        super.initDialogAttrs(context);
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        display.getSize(point);

        // Takes 30% of the display height, so a 1920 px tall display gives 576 px; the width spans
        // the whole display.
        lp.height = (int) (point.y * 0.3);
        lp.width = point.x;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
    }

    public void setData(ChinaModel chiaModel, String provinceString, String cityString) {
        // Does nothing when the layout supplied no district_view.
        if (districtView != null) {
            districtView.setData(chiaModel, provinceString, cityString);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Read after super.dismiss, so the saved value is what the wheels showed at close,
        // including the defaults picked by setData if the user never moved them.
        province = districtView.getCurrentProvince();
        city = districtView.getCurrentCity();
        hometown = TextUtils.isEmpty(city) ? province : province + "&" + city;
        saveHomeTown(hometown);
    }

    private void saveHomeTown(String homeTowns) {
        // Every profile argument except the hometown is null or -1, and the returned observable is
        // subscribed with no handlers.
        UserInfoCtrl.updateUserProfile(null, -1, null, -1, null, null, null, null, null, homeTowns).subscribe();
    }
}

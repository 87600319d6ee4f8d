/*
 * Bottom-sheet dialog that wraps a DateWheelView for picking a birth date. showWithBirth shows the
 * sheet first and then moves the wheel to the parsed date. A string that fails to parse leaves the
 * wheel where it was.
 */
package com.quavatro.cyvozo.user.safety.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayUtils;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateWheelView;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;

import java.util.Calendar;

public class BirthSelectDialog extends CustomBottomSheetDialog {

    private DateWheelView dateWheelView;

    public BirthSelectDialog(@NonNull Context context) {
        super(context, R.style.Room_User_BottomShowDialog);

        View view = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        setContentView(view);

        initViews();
    }

    private int getLayoutResId() {
        return R.layout.dialog_birth_select;
    }

    private void initViews() {
        dateWheelView = (DateWheelView) findViewById(R.id.date_wheel);
    }

    /**
     * Converts Calendar's 0-based month to the wheel's 1-based month: a March date has MONTH 2 and
     * is passed as 3. A null parse result or a missing wheel changes nothing.
     */
    private void applyBirth(String birthStr ) {
        Calendar calendar = BirthdayUtils.parseBirthday(birthStr);
        if (calendar != null && dateWheelView != null) {
            dateWheelView.setBirthday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    public void showWithBirth(String birthStr) {

        show();

        applyBirth(birthStr);

    }
}

/*
 * Bottom-sheet dialog for picking a gender filter on the tab named by tabKey. It restores the
 * stored gender into the radio group. Each pick then posts a GenderEvent at once, records the code
 * and dismisses. Every dismissal, whether by pick, cancel or button, logs the current code against
 * tabKey. Clicks are handed to RoomVisitorAspect.aroundOnClick, and handleClick holds the click
 * logic.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.RadioGroup.HorizontalAverageRadioGroup;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.GenderEvent;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.rey.material.app.BottomSheetDialog;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NearbySelectDialog extends BottomSheetDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private boolean userSelected = false;
    private HorizontalAverageRadioGroup genderGroup;

    /**
     * Gender code: 0 female, 1 male, 3 any. A stored preference outside these values leaves it at
     * 3 with no button checked by this code.
     */
    private int selectedGender = 3;     //默认不限

    /**
     * Tab key given by the caller and sent as the first field of each log entry.
     */
    private String tabKey = null;

    private static JoinPoint.StaticPart onClickJoinPoint = null;

    private static void initJoinPoints() {
        Factory factory = new Factory("NearbySelectDialog.java", NearbySelectDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.dialog.NearbySelectDialog", "android.view.View", "v", "", "void"), 84);
    }

    static {
        initJoinPoints();
    }

    public NearbySelectDialog(Context context, String tabKey) {
        super(context);
        // Must come before initGenderGroup, whose findViewById calls look up views in this layout.
        setContentView(R.layout.nearby_select_dialog);
        this.tabKey = tabKey;
        setupDialog();
        initGenderGroup();
    }

    private void setupDialog() {
        inDuration(300);
        outDuration(300);
        inInterpolator(new AccelerateDecelerateInterpolator());
        outInterpolator(new AccelerateDecelerateInterpolator());
        cancelable(true);

        setOnCancelListener(this);
        setOnDismissListener(this);
    }

    private void initGenderGroup() {
        genderGroup = (HorizontalAverageRadioGroup) findViewById(R.id.filter_sex_group);

        RadioButton all = (RadioButton) findViewById(R.id.filter_all);
        RadioButton male = (RadioButton) findViewById(R.id.filter_male);
        RadioButton female = (RadioButton) findViewById(R.id.filter_female);

        int genderPref = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);

        switch (genderPref) {
            case 0:
                female.setChecked(true);
                selectedGender = 0;
                break;
            case 1:
                male.setChecked(true);
                selectedGender = 1;
                break;
            case 3:
                all.setChecked(true);
                selectedGender = 3;
                break;
            default:
                break;
        }
        // Set after the stored choice is checked, so restoring it is not taken as the user's pick.
        genderGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Only the cancel button id dismisses the dialog; any other id just marks userSelected.
     */
    static final void handleClick(NearbySelectDialog filterDialog, View v, JoinPoint joinPoint) {
        filterDialog.userSelected = true;
        switch (v.getId()) {
            case R.id.btn_cancel:
                filterDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] objs = {this, v, joinPoint};
        // Packs the dialog, the view and the join point into the closure array, in the order
        // handleClick takes them.
        aspectOf.aroundOnClick(new NearbySelectDialogClickClosure(objs).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        userSelected = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        trackSelection();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        userSelected = true;
        PreferenceManager.getInstance().getInt("select_nearby_time", 7 * 24 * 3600);
        switch (checkedId) {
            case R.id.filter_male:
                EventBus.getDefault().post(new GenderEvent(1));
                selectedGender = 1;
                dismiss();
                break;
            case R.id.filter_female:
                EventBus.getDefault().post(new GenderEvent(0));
                selectedGender = 0;
                dismiss();
                break;
            case R.id.filter_all:
                EventBus.getDefault().post(new GenderEvent(3));
                selectedGender = 3;
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * Log codes: male 1 becomes "2", female 0 becomes "1", and anything else becomes "0". The two
     * activity fields are sent empty.
     */
    private void trackSelection() {
        String whichSex = "0";

        switch (selectedGender) {
            case 1:
                whichSex = "2";
                break;
            case 0:
                whichSex = "1";
                break;
            case 3:
                whichSex = "0";
                break;
            default:
                whichSex = "0";
                break;
        }

        HallTrackLog.trackTabVisit(tabKey, whichSex, "", "");
    }
}

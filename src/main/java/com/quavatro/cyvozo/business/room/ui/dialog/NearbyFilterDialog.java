/*
 * Bottom-sheet filter for a nearby list that picks a gender and a last-active window. The
 * constructor restores both choices from preferences into the radio groups and into the
 * selectedGender and selectedTime fields. Confirm dismisses the dialog, reads the checked buttons
 * back into those fields, posts a GenderEvent on EventBus and logs the choice. Cancel or any other
 * dismissal logs the fields as they stand. Clicks are handed to RoomVisitorAspect.aroundOnClick,
 * and handleClick holds the click logic.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RadioButton;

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

public class NearbyFilterDialog extends BottomSheetDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Set on any click that reaches handleClick, so the onDismiss triggered by confirm does not
     * log a second time.
     */
    private boolean confirmClicked = false;
    private HorizontalAverageRadioGroup genderGroup;
    private HorizontalAverageRadioGroup activeGroup;
    private Button confirmButton;

    /**
     * Static description of onClick, built once in the class initializer and passed with each
     * click's join point to the aspect.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    /**
     * Gender code read by trackFilter; readSelection maps an unchecked or unknown gender button to
     * 3.
     */
    private int selectedGender = 3;     //默认不限
    /**
     * Active window in seconds; 604800 is 7 * 24 * 3600.
     */
    private int selectedTime = 604800;  // 默认7day


    private static void initJoinPoints() {
        Factory factory = new Factory("NearbyFilterDialog.java", NearbyFilterDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.dialog.NearbyFilterDialog", "android.view.View", "v", "", "void"), 106);
    }

    static {
        initJoinPoints();
    }

    public NearbyFilterDialog(Context context) {
        super(context);
        setContentView(R.layout.nearby_filter_dialog_layout);
        initViews();
    }

    private void initViews() {
        inDuration(300);
        outDuration(300);
        inInterpolator(new AccelerateDecelerateInterpolator());
        outInterpolator(new AccelerateDecelerateInterpolator());
        cancelable(true);

        setOnCancelListener(this);
        setOnDismissListener(this);

        this.genderGroup = (HorizontalAverageRadioGroup) findViewById(R.id.filter_sex_group);
        this.activeGroup = (HorizontalAverageRadioGroup) findViewById(R.id.filter_active_group);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // A stored value with no matching case falls to default. That leaves the field at 3 or
        // 604800, checks no button here, and the layout's own checked state shows.
        int genderPref = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
        int timePref = PreferenceManager.getInstance().getInt("select_nearby_time", 604800);

        RadioButton femaleButton = (RadioButton) this.findViewById(R.id.filter_female);
        RadioButton maleButton = (RadioButton) this.findViewById(R.id.filter_male);

        selectedGender = 3;      //默认不限

        switch (genderPref) {
            case 0:
                femaleButton.setChecked(true);
                selectedGender = 0;
                break;
            case 1:
                maleButton.setChecked(true);
                selectedGender = 1;
                break;
            default:
                break;
        }

        RadioButton twoHour = (RadioButton) this.findViewById(R.id.filter_2h);
        RadioButton oneDay = (RadioButton) this.findViewById(R.id.filter_1d);
        RadioButton fifthteen = (RadioButton) this.findViewById(R.id.filter_15min);

        selectedTime = 604800;

        switch (timePref) {
            case 900:
                fifthteen.setChecked(true);
                selectedTime = 900;
                break;
            case 7200:
                twoHour.setChecked(true);
                selectedTime = 7200;
                break;
            case 86400:
                oneDay.setChecked(true);
                selectedTime = 86400;
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Packs the dialog, the view and the join point into the closure array, in the same order
        // handleClick takes them.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] objs = {this, v, joinPoint};
        aspectOf.aroundOnClick(new NearbyFilterDialogClickClosure(objs).linkClosureAndJoinPoint(69648));
    }

    /**
     * confirmClicked is marked before dismiss, so the onDismiss fired by that dismiss skips
     * logging. readSelection then updates the fields before trackFilter runs, so the log carries
     * the newly chosen values.
     */
    static final void handleClick(NearbyFilterDialog filterDialog, View v, JoinPoint joinPoint) {
        filterDialog.confirmClicked = true;
        switch (v.getId()) {
            case R.id.btn_confirm:
                filterDialog.dismiss();
                filterDialog.readSelection();
                filterDialog.trackFilter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing is read back from the radio groups on cancel, so the log uses the fields as
        // restored at construction.
        dismiss();
        trackFilter();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only dismissals not started through handleClick log here, with the fields unchanged.
        if (confirmClicked == false) {
            trackFilter();
        }
    }

    /**
     * Gender is mapped to log codes: 1 becomes "2", 0 becomes "1", anything else "0". Seconds are
     * mapped to labels, e.g. 7200 to "2hour", and any unknown value to "7day".
     */
    private void trackFilter() {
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

        String whichActive = "7day";

        switch (selectedTime) {
            case 604800:
                whichActive = "7day";
                break;
            case 900:
                whichActive = "15min";
                break;
            case 7200:
                whichActive = "2hour";
                break;
            case 86400:
                whichActive = "1day";
                break;
            default:
                whichActive = "7day";
        }

        HallTrackLog.trackTabVisit("FUJINABCD_people", whichSex, "", whichActive);
    }

    private void readSelection() {
        // A checked id with no case, including the case of no button checked, falls to default and
        // gives 3 here and 604800 below.
        int genderSelectId = this.genderGroup.getCheckedRadioButtonId();
        switch (genderSelectId) {
            case R.id.filter_male:
                selectedGender = 1;
                break;
            case R.id.filter_female:
                selectedGender = 0;
                break;
            case R.id.filter_all:
                selectedGender = 3;
                break;
            default:
                selectedGender = 3;
                break;
        }

        int activeSelectId = this.activeGroup.getCheckedRadioButtonId();
        switch (activeSelectId) {
            case R.id.filter_15min:
                selectedTime = 900;
                break;
            case R.id.filter_2h:
                selectedTime = 7200;
                break;
            case R.id.filter_1d:
                selectedTime = 86400;
                break;
            case R.id.filter_7d:
                selectedTime = 604800;
                break;
            default:
                selectedTime = 604800;
                break;
        }

        postFilterEvent(selectedGender, selectedTime);
    }

    /**
     * @param genderSelect     0:女，1：男，3:不限
     * @param activeTimeSelect 15分钟（900秒），2小时（7200秒），1天（86400秒），7天（604800秒）
     */
    private void postFilterEvent(int genderSelect, int activeTimeSelect) {
        EventBus.getDefault().post(new GenderEvent(genderSelect));
    }
}

/*
 * Shows a screen-sized dialog anchored to the bottom where the user picks a birth date on a
 * DateWheelView; it displays the resulting age and sign and writes the chosen date to the user
 * profile. The wheel view posts BirthdayChangedEvent on the default EventBus. This dialog
 * registers during initView and unregisters on detach, copies age and sign into its text views,
 * and keeps the date string in birth. A save runs on the save action, on every dismiss, and three
 * minutes after the latest change through a cancellable delayed task that returns to the main
 * thread.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.date;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.user.safety.MinorAgeManager;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class DateDialog extends CommonDialog {

    private Context context;

    private GlobalTitleBar titleBar;

    private TextView ageView;

    private TextView constellationView;

    private DateWheelView wheelView; // 日期view

    private String birth;

    private UserModel userModel;

    /**
     * A null userModel is replaced by an empty UserModel, so later reads of userModel.birth are
     * never made on null.
     */
    public DateDialog(Context context, UserModel userModel) {
        super(context, R.style.BottomShowDialog);
        this.context = context;
        this.userModel = userModel;
        if (userModel == null) {
            this.userModel = new UserModel();
        }
        initView();
    }

    private void initView() {

        setContentView(R.layout.dialog_date);
        // Registration comes after setContentView, so events posted while the layout constructs
        // the wheel view are not delivered here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("我的星座");
        titleBar.setStyle(2);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }
        });
        titleBar.setSubTitle("保存");
        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void onSubTitleClick() {
                // saveBirth runs first. dismiss then calls it again, which sends nothing because
                // userModel.birth already equals birth.
                saveBirth();
                dismiss();
            }
        });

        ageView = (TextView) findViewById(R.id.age);
        constellationView = (TextView) findViewById(R.id.constellation);

        wheelView = (DateWheelView) findViewById(R.id.date_wheel);


        initWindow();

    }

    // 在DateDialog的onDetachedFromWindow中解注册EventBus
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Sizes the window to the full screen and anchors it at the bottom, then puts the wheels on
     * the stored birth date, or on MinorAgeManager's default date when none is stored.
     */
    protected void initWindow() {
        super.initDialogAttrs(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay();

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.height = DensityUtils.getScreenHeight(context);
        lp.width = DensityUtils.getScreenWidth(context);

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);

        Calendar calendar = BirthdayUtils.parseBirthday(TextUtils.isEmpty(userModel.birth) ? MinorAgeManager.getInstance().getDefaultBirthDate()
                : userModel.birth);
        // If parsing fails, the wheels stay on the date set by DateWheelView's constructor.
        // Calendar.MONTH is 0-based, so 1 is added because setBirthday takes a 1-based month.
        if (calendar != null) {
            wheelView.setBirthday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

    }


    /**
     * EventBus finds and calls this method by name on the main thread, hence the unused-warning
     * suppression. The default bus is shared, so events from any DateWheelView arrive while this
     * dialog is registered.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DateWheelView.BirthdayChangedEvent event) {
        if (event == null) {
            return;
        }
        int age = event.getAge();
        String conName = event.getConstellation();
        birth = event.getBirth();

        if (ageView != null) {
            ageView.setText(String.valueOf(age));
        }

        if (constellationView != null) {
            constellationView.setText(conName);
        }

        // Each non-empty change cancels the pending save and starts a new one, so the delayed save
        // fires three minutes after the last change.
        if (!TextUtils.isEmpty(birth)) {
            cancelBirthSave();
            scheduleBirthSave();
        }
    }

    @Override
    public void dismiss() {
        // Cancels any pending delayed save and saves at once, so closing through the back button
        // still stores the latest choice.
        super.dismiss();
        cancelBirthSave();
        saveBirth();
    }

    private void saveBirth() {
        // Only a non-null birth that differs from the stored one sends the profile update.
        // userModel.birth is then updated, so repeated calls send nothing.
        if (userModel != null && birth != null && !birth.equals(userModel.birth)) {
            UserInfoCtrl.updateUserProfile(null, -1, null, -1, null, null, null, birth, null, null).subscribe();
            userModel.birth = birth;
        }
    }

    /**
     * Bound to the main looper, so that BirthSaveTask runs saveBirth on the main thread, as the
     * event handler and dismiss do.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a delayed save is pending; cancelBirthSave sets it back to null.
     */
    private Subscription delaySubscription; // 延迟执行器

    /**
     * 延迟执行生日保存,防用户3分钟没有输入
     */
    public void scheduleBirthSave() {
        // Schedules only when nothing is pending. 3 * 60 * 1000 ms is 180000 ms, or three minutes.
        if (delaySubscription == null) {
            delaySubscription = RxExecutors.Computation.delay(new BirthSaveTask(), 3 * 60 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 取消延迟保存
     */
    public void cancelBirthSave() {
        if (delaySubscription != null) {
            delaySubscription.unsubscribe();
            delaySubscription = null;
        }
    }

    private class BirthSaveTask implements Runnable {

        @Override
        public void run() {
            // Reposts to the main looper so that birth and userModel are read and written on the
            // main thread only.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    saveBirth();
                }
            });
        }
    }

}

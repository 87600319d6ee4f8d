/*
 * Full-screen dialog that lets the user pick a gender once. It highlights the icon for the gender
 * passed in, and a tap on the other option opens a confirmation prompt. Confirming switches the
 * icons at once and sends a profile update carrying 0 for female or 1 for male. A successful reply
 * closes the dialog, stores the returned user, sets a per-user local flag ending in update_gender
 * and posts message 50103. A failure shows a toast, and sets the same flag when the server reports
 * the change limit.
 */
package com.quavatro.cyvozo.business.user.account.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

public class EditGenderDialog extends Dialog implements View.OnClickListener {


    private GlobalTitleBar titleBar; // 标题
    private ImageView femaleImage;
    private ImageView maleImage;

    private View maleChoice;
    private View femaleChoice;

    // gender
    private int gender;
    private Context activity;
    /**
     * Holds this same dialog so the HTTP callback in updateGender can dismiss it. Inside the
     * confirm listener the name dialog is that listener's parameter instead, which means the
     * prompt.
     */
    private Dialog dialog;

    public EditGenderDialog(Context context, int gender) {
        super(context, R.style.IngkeIphoneDialog);
        // The context must be an CyvoZoBaseActivity, or this cast throws ClassCastException.
        activity = (CyvoZoBaseActivity) context;
        this.gender = gender;
        dialog = this;
        // Shown as soon as the dialog is constructed, before show() is called, telling the user
        // that gender can be changed only once.
        ToastUtil.show("性别只能修改一次");
        setContentView(R.layout.dialog_edit_gender);

        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        this.titleBar.setTitle("性别");
        this.titleBar.setStyle(0);
        this.titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }
        });

        // A default ColorDrawable has color 0, so the background is transparent, and the window
        // fills the screen anchored to the bottom.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        femaleImage = (ImageView) findViewById(R.id.img_female); // 性别图标
        femaleChoice = findViewById(R.id.choice_femal); // 女生选择
        femaleChoice.setOnClickListener(this);

        maleImage = (ImageView) findViewById(R.id.img_male); // 性别图标
        maleChoice = findViewById(R.id.choice_male); // 男生选择
        maleChoice.setOnClickListener(this);

        // The starting icons come from the constructor argument, not from the current user record.
        showGenderImages(gender);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                dismiss();
                break;
            case R.id.choice_femal://女生
                UserModel userModel = UserManager.getInstance().getCurrentUser();
                // Only a user whose stored gender is not already 0 gets the prompt. With no
                // current user, or when the tapped gender is the one already held, nothing
                // happens.
                if (userModel != null && userModel.gender != 0) {
                    showConfirmDialog("女生", "0");
                }
                break;
            case R.id.choice_male://男生
                UserModel userModel2 = UserManager.getInstance().getCurrentUser();
                // Same rule for male: there is no prompt when the stored gender is already 1.
                if (userModel2 != null && 1 != userModel2.gender) {
                    showConfirmDialog("男生", "1");
                }
                break;
        }
    }

    /**
     * sex is the string code, "0" or "1", that the confirm listener maps back to a selection;
     * sexName only fills the message text. Any other code would just close the prompt without
     * changing anything.
     */
    private void showConfirmDialog(String sexName, final String sex) {
        DialogUtils.showOneButtonWithTitle(activity, activity.getResources().getString(R.string.global_tip),
                "你选择了" + sexName + ",确定后不可修改，确定吗？", activity.getResources().getString(R.string.confirm), new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        if ("0".equals(sex)) {
                            selectFemale();
                        } else if ("1".equals(sex)) {
                            selectMale();
                        }
                        // Closes only the confirmation prompt; the gender dialog stays open until
                        // the request succeeds.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The icons change before the request is sent, and onFail leaves them as chosen.
     */
    private void selectFemale() {
        setFemaleChecked(true);
        setMaleChecked(false);
        updateGender("0");
    }

    private void selectMale() {
        setMaleChecked(true);
        setFemaleChecked(false);
        updateGender("1");
    }

    //修改性别
    private void updateGender(String gender) {
        // The string code is parsed to an int, so "0" sends 0 and "1" sends 1. Every other profile
        // argument is null or -1.
        UserInfoCtrl.updateUserProfile(new HttpCallback<BeanResponse<UserModifyResult>>() {
            @Override
            public void onSuccess(BeanResponse<UserModifyResult> resp) {

                dialog.dismiss();//关闭当前的修改dialog
                UserModifyResult model = resp.getData();
                // A success reply with no data is treated like a failure and only shows a toast.
                if (model == null) {
                    String txt = AppContexts.getString(R.string.operation_failure);
                    ToastUtil.show(txt);
                } else {
                    // The local user and the flag change only when the reply carries a user, and
                    // the event is posted whenever data is present. The flag key is the uid
                    // followed by update_gender, so uid 123 gives 123update_gender.
                    if (model.getUser() != null) {
                        UserManager.getInstance().updateUser(
                                model.getUser());
                        // 保存性别是否修改过
                        LocalStorage.getInstance().putBoolean(UserManager.getInstance().getUid() + "update_gender", true);
                        LocalStorage.getInstance().commit();
                    }
                    // 发送事件，通知变更
                    MessageDispatcher.getInstance().postMessage(50103, 0, 0, null);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                String txt = msg;
                // A blank server message falls back to the generic operation-failure string before
                // the toast.
                if (StringUtils.isBlank(txt)) {
                    txt = AppContexts.getString(R.string.operation_failure);
                }
                // Exact text match: only this server message marks the change as used, so the
                // local flag agrees with the server when it refuses.
                if ("性别修改次数超过限制".equals(txt)) {
                    // 记录性别是否修改过
                    LocalStorage.getInstance().putBoolean(UserManager.getInstance().getUid() + "update_gender", true);
                    LocalStorage.getInstance().commit();
                }
                ToastUtil.show(txt);
            }
        }, null, Integer.valueOf(gender).intValue(), null, -1,
                null, null, null, null, null, null).subscribe();
    }

    // 根据用户性别设置图标
    private void showGenderImages(int gender) {
        // Any value other than 0 highlights male; for example, 2 shows the male icon as on.
        if (gender == 0) {
            femaleImage.setImageResource(R.drawable.pop_see_female_on);
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        } else {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
            maleImage.setImageResource(R.drawable.pop_see_male_on);
        }
    }

    // 设置男选择
    private void setMaleChecked(boolean choice) {
        // Switches only the male icon, so callers pair it with setFemaleChecked to keep exactly
        // one option lit.
        if (choice) {
            maleImage.setImageResource(R.drawable.pop_see_male_on);
        } else {
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        }
    }

    // 设置女生选择
    private void setFemaleChecked(boolean choice) {
        if (choice) {
            femaleImage.setImageResource(R.drawable.pop_see_female_on);
        } else {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
        }
    }

}

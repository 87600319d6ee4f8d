/*
 * Collects a new account's profile after phone login (avatar, nickname, sex and birth date),
 * submits it and opens the main screen. Listeners registered in onLoad and removed on detach feed
 * it: dispatcher messages refresh or upload the portrait, and EventBus events deliver the chosen
 * birthday and a portrait URL. The confirm button is enabled only when a portrait upload has
 * started, a sex is chosen and the trimmed nickname is non-empty. hasData re-checks network,
 * nickname, sex and age before calling updateUserInfo. On success it either asks LoginPresenter
 * for a recommended room, which comes back through onEnterRoom, or enters the main screen
 * directly.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.login.presenter.LoginPresenter;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginTakePhotoDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.EditHomePageView;
import com.quavatro.cyvozo.business.user.account.ui.portrait.PortraitUploader;
import com.quavatro.cyvozo.business.user.account.ui.view.PortraitHolder;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateWheelView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.http.FileUploader;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.link.ErrorMessages;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.safety.MinorAgeManager;
import com.quavatro.cyvozo.user.safety.ui.BirthSelectDialog;

import de.greenrobot.event.EventBus;

public class PhoneInfoEditView extends CyvoZoBaseView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        LoginDialogCallback {
    private SimpleDraweeView avatarView;
    private EditText nickEdit;
    private RadioGroup sexGroup;
    private Button confirmButton;

    /**
     * Set to 0 or 1 in onCheckedChanged; it is only meaningful once sexSelected is true.
     */
    private int sex;
    private PortraitUploader portraitUploader;
    private LoginPresenter presenter;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private UserModel userModel = null;
    private BirthSelectDialog birthDialog;
    private TextView birthView;
    private boolean sexSelected = false;
    /**
     * Set as soon as a picked portrait is handed to the uploader, without waiting for a result;
     * the confirm button requires it.
     */
    private boolean portraitUploaded = false;
    /**
     * Empty until a date is picked; hasData substitutes the default birth date before sending.
     */
    private String birthday = "";
    /**
     * Used for the minor check when no date has been picked; each BirthdayChangedEvent replaces
     * it.
     */
    private int age = 18;
    //是否正在选择出生年月
    private boolean birthPickerShown = false;

    /**
     * Handles the result of updateUserInfo from hasData. Success branches on
     * ConfigManager.versionChanged, and every failure re-enables the confirm button that hasData
     * disabled.
     */
    private HttpCallback<BeanResponse<BaseModel>> updateUserCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse rsp) {
            handleSuccess((BeanResponse<BaseModel>) rsp);
        }

        public void handleSuccess(BeanResponse<BaseModel> rsp) {
            if (ConfigManager.versionChanged) {
                getFirstGotoRoomInfo();
            } else {
                enterRoomAndFinish(null);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Known codes get specific tips: 403 nickname format, 2005 the age tip, 1401 nickname
            // exists, and 982 the input max-count tip.
            switch (code) {
                case 403:
                    DialogUtils.showTip(PhoneInfoEditView.this.getContext(), AppContexts.getString4(R.string.userhome_nickname_format_error));
                    break;
                case 2005://用户年龄不足
                    showBirthNotEnoughTip();
                    break;
                case 1401:
                    DialogUtils.showTip(PhoneInfoEditView.this.getContext(), AppContexts.getString4(R.string.userhome_nickname_exists));
                    break;
                case 982:
                    DialogUtils.showTip(PhoneInfoEditView.this.getContext(), AppContexts.getString4(R.string.userhome_input_maxcount_tip3));
                    break;
                default: {
                    // Any other code shows the server message, falling back first to a message
                    // looked up by code and then to the generic failure text.
                    if (TextUtils.isEmpty(msg)) {
                        msg = ErrorMessages.getErrorMessage(code);

                        if (StringUtils.isBlank(msg)) {
                            msg = AppContexts.getString4(R.string.operation_failure);
                        }
                    }

                    ToastUtil.show(msg);
                }
                break;
            }
            confirmButton.setEnabled(true);
        }
    };

    private MessageListener userInfoListener = new MessageListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            //头像更新---------------------------------------------------------------------
            IKLog.debug("updateUserInfoComplete:getUser():" + UserManager.getInstance().getCurrentUser());
            // Any message with id 50103 reloads the portrait from the current user.
            setData(UserManager.getInstance().getCurrentUser());
        }

    };

    private MessageListener portraitListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

            // The message payload must be the saved image path as a String.
            String portraitSavePath = (String) dataobj;
            //编辑主页未显示时才在这里上传头像
            if (!EditHomePageView.isShowing) {
                ImageUploader.ProgressListener progressListener = new ImageUploader.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {

                    }
                };

                portraitUploader.setPortraitSavePath(portraitSavePath);
                FileUploader.uploadFile(portraitSavePath, portraitUploader, progressListener);
                // Marked right after the upload starts, so the confirm button can be enabled
                // before the upload finishes.
                portraitUploaded = true;
                updateConfirmButton();
            }
        }
    };

    public PhoneInfoEditView(Context context) {
        super(context);
    }

    public PhoneInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.setContentView(R.layout.phone_info_edit);
        avatarView = (SimpleDraweeView) findViewById(R.id.phone_edit_photo);
        avatarView.setOnClickListener(this);
        nickEdit = (EditText) findViewById(R.id.phone_login_edit_nick);
        sexGroup = (RadioGroup) findViewById(R.id.phone_login_sex);
        sexGroup.setOnCheckedChangeListener(this);
        confirmButton = (Button) findViewById(R.id.phone_login_edit_confirm);
        confirmButton.setOnClickListener(this);
        maleButton = (RadioButton) findViewById(R.id.rb_login_sex_male);
        femaleButton = (RadioButton) findViewById(R.id.rb_login_sex_female);
        portraitUploader = new PortraitUploader(getContext(), false);
        // Passes this view as the LoginDialogCallback, so the recommended room arrives in
        // onEnterRoom.
        presenter = new LoginPresenter(this);
        // Runs on each onLoad and is matched by unregisterListeners in onDetachedFromWindow.
        registerListeners();

        nickEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        //生日选择
        birthView = (TextView) findViewById(R.id.phone_login_edit_birth);
        // The default birth date is shown only as a hint; birthday stays empty until a date is
        // picked.
        birthView.setHint(MinorAgeManager.getInstance().getDefaultBirthDate());
        birthView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_login_edit_confirm:
                hasData();
                break;
            case R.id.phone_edit_photo:
                LoginTakePhotoDialog portraitGetDialog = new LoginTakePhotoDialog(getContext());
                portraitGetDialog.show();
                break;
            case R.id.phone_login_edit_birth:
                showBirthPicker();
                break;
        }
    }

    private void hasData() {

        // Disabled first so a second tap can't submit twice. Each early exit below enables it
        // again, and updateUserCallback.onFail does the same after a failed request.
        confirmButton.setEnabled(false);
        if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
            this.confirmButton.setEnabled(true);
            ToastUtil.show(this.getContext().getResources().getString(R.string.network_no_avaliable_check));
        } else {
            Editable nick = nickEdit.getText();
            String nickName = nick.toString().trim();
            if (TextUtils.isEmpty(nickName)) {
                this.confirmButton.setEnabled(true);
                ToastUtil.show("昵称不能为空");
            } else if (!sexSelected) {
                this.confirmButton.setEnabled(true);
                ToastUtil.show("必须选择性别");
            } else if (MinorAgeManager.getInstance().isMinor(age)) {//年龄不足不能通过
                this.confirmButton.setEnabled(true);
                showBirthNotEnoughTip();
            } else {
                if (TextUtils.isEmpty(birthday)) {
                    birthday = MinorAgeManager.getInstance().getDefaultBirthDate();
                }
                // The outcome is handled by updateUserCallback.
                UserInfoCtrl.getImpl().updateUserInfo(updateUserCallback, nickName, sex, null, -1, null, null, null, birthday).subscribe();
            }
        }
    }

    private void showBirthNotEnoughTip() {
        DialogUtils.showOneButtonWithTitle(getContext(),"提示",
                AppContexts.getString4(R.string.phone_login_setting_birth_not_enough),"确认",(InkeDialogOneButton.OnConfirmListener) null);
    }

    private void showBirthPicker() {
        if (birthDialog == null) {
            birthDialog = new BirthSelectDialog(getContext());
        }
        if (!birthDialog.isShowing()) {
            // Set to true only after the picker is opened, so birthday events count only once this
            // view has shown its picker.
            birthPickerShown = false;
            // Opens at the stored birthday, or at the default date if none has been picked yet.
            birthDialog.showWithBirth(TextUtils.isEmpty(birthday)? MinorAgeManager.getInstance().getDefaultBirthDate() : birthday);
            birthPickerShown = true;
        }
    }

    //选中时间后的回调
    public void onEventMainThread(DateWheelView.BirthdayChangedEvent event) {
        // Ignores events that arrive before the view is loaded or before this view has opened the
        // picker.
        if (event == null || birthView == null || !birthPickerShown) {
            return;
        }
        this.age = event.getAge();
        this.birthday = event.getBirth();
        birthView.setText(birthday);
    }

    private void registerListeners() {
        EventBus.getDefault().register(this);
        MessageDispatcher.getInstance().addListener(50103, userInfoListener);
        MessageDispatcher.getInstance().addListener(2070, portraitListener);
        MessageDispatcher.getInstance().addListener(1011, portraitUpdateListener);
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(50103, userInfoListener);
        MessageDispatcher.getInstance().removeListener(2070, portraitListener);
        MessageDispatcher.getInstance().removeListener(1011, portraitUpdateListener);
    }

    /**
     * A null user leaves the current portrait unchanged.
     */
    private void setData(UserModel userModel) {
        if (userModel != null) {
            this.userModel = userModel;
            setPortrait(userModel.getPortrait());
        }
    }

    public void onEventMainThread(PortraitHolder event) {
        ImageLoader.displayImage(avatarView, event.getPortraitUrl(), ImageRequest.CacheChoice.DEFAULT);
        // The tag stores the shown URL; setPortrait reads it to choose between displaying and
        // prefetching.
        avatarView.setTag(event.getPortraitUrl());
    }

    private void setPortrait(String url) {
        // With no URL, a bundled resource is shown and the tag is cleared.
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2131231098"));
            avatarView.setTag(null);
        } else {
            String imageUriFromTag = (String) avatarView.getTag();
            if (imageUriFromTag == null) {
                imageUriFromTag = "";
            }

            // Requests a 200×200 square-scaled version of the URL.
            String imageurl = ImageUrlBuilder.buildSquareScaleUrl(url, 200, 200);
            if (imageUriFromTag.startsWith("file://")) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                if (!imagePipeline.isInBitmapMemoryCache(Uri.parse(imageurl))) {
                    ImageRequest networkImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageurl))
                            .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                            .build();
                    imagePipeline.prefetchToBitmapCache(networkImageRequest, null); //加入到内存缓存中
                }
            } else {
                ImageLoader.displayScaledImage(avatarView, imageurl, ImageRequest.CacheChoice.DEFAULT);
            }
        }
    }

    private MessageListener portraitUpdateListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int errorCode, int arg2, Object dataobj) {
            // errorCode 0 reloads the portrait from the current user; any other value shows the
            // failure toast.
            if (errorCode == 0) {
                setPortrait(UserManager.getInstance().getCurrentUser().getPortrait());
            } else {
                ToastUtil.show(AppContexts.getString4(R.string.userhome_update_portrait_fail));
            }
        }
    };

    private void enterRoomAndFinish(LiveModel liveModel) {
        // ClickFilter drops a repeated call within its fast-click window, so entering and
        // finishing runs only once.
        if (!ClickFilter.isFastClick(this)) {
            //用户注册或登录之后，进入直播间
            FollowRepository.getInstance().refresh();
            // Posts message 1001 before opening the main screen with the given room, which is null
            // on the direct path.
            MessageDispatcher.getInstance().postMessage(1001, 0, 0, null);
            DMGT.openMainWithLive(getContext(), liveModel);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.phone_login_sex_female:
                sexSelected = true;
                this.sex = 0;
                maleButton.setChecked(true);
                break;
            case R.id.phone_login_sex_male:
                sexSelected = true;
                this.sex = 1;
                femaleButton.setChecked(true);
                break;
        }
        // Runs for any checked id, so the button state is refreshed after every change.
        updateConfirmButton();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Hides the keyboard on every touch passing through this view; an exception, such as a
            // context that is not an Activity, is caught and logged.
            KeyboardUtils.hideSoftInput((Activity) this.getContext(), this.getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the parent's decision, so touches still reach the child views.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops dispatcher messages and EventBus events from reaching the detached view; an open
        // birth picker is dismissed along with it.
        unregisterListeners();
        if (birthDialog != null && birthDialog.isShowing()) {
            birthDialog.dismiss();
        }
    }

    /**
     * Of the login callbacks, only onEnterRoom acts in this view.
     */
    @Override
    public void onLoginSuccess(LoginResultModel data) {

    }

    @Override
    public void onLoginError(int code, String message) {

    }

    private void getFirstGotoRoomInfo() {
        // The recommended room comes back through onEnterRoom.
        presenter.loadLiveRecommend();
    }

    @Override
    public void onEnterRoom(LiveModel liveModel) {
        enterRoomAndFinish(liveModel);
    }

    @Override
    public void onLoginResponse(LoginResultModel data) {

    }

    private void updateConfirmButton() {
        if (this.confirmButton != null) {
            // All three conditions must hold; for example, a nickname of only spaces keeps the
            // button disabled.
            this.confirmButton.setEnabled(portraitUploaded && sexSelected && !TextUtils.isEmpty(nickEdit.getText().toString().trim()));
        }
    }
}

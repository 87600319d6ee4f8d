/*
 * Decides when to prompt a logged-in user, not authenticated by AuthManager and with no known
 * phone number, to bind one, and shows that prompt. A remote switch config, fetched by loadConfig
 * once or hourly through the timer, supplies the on flag, dialog texts, link and a chat-count
 * threshold. A chat counter is seeded from the server and bumped locally. isShowPhoneBindDialog
 * combines three gates (switch on, threshold reached, bind needed) and showPhoneBindDialog renders
 * the two-button dialog from the same config. All state sits in one process-wide instance and
 * reset clears it.
 */
package com.quavatro.cyvozo.business.user.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.user.account.entity.AuthInfoModel;
import com.quavatro.cyvozo.business.user.account.entity.ChatNumModel;
import com.quavatro.cyvozo.business.user.auth.AuthManager;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.servicecenter.bind.BindSwitch;
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchInfoApi;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchInfoModel;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ChatPhoneBindManager implements BindSwitch {

    private static final String TAG = ChatPhoneBindManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ChatPhoneBindManager instance;
    /**
     * Refresh interval in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour.
     */
    private static final long PERIOD = 60 * 60 * 1000;

    /**
     * Last config that came back with non-null info; null before that and after reset, and every
     * dereference is guarded by isConfigValid.
     */
    private SwitchInfoModel mChatPhoneBindCfgModel;
    /**
     * Set by any successful config response, even one with no usable info, so loadConfigIfNeed
     * does not request again.
     */
    private boolean loadedBindCfg = false;
    /**
     * Server count added on load plus local increments, compared against link_list.chat_times1.
     */
    private int currentChatNum = 0;
    private boolean loadedChatNum = false;
    private DelayedTaskRunner timer;

    private AuthInfoModel mAuthInfoModel;

    /**
     * Cached phone number; once non-empty, isNeedBind stops looking it up and returns false.
     */
    private String mPhone;

    private DelayedRunnable timerTask;

    public static ChatPhoneBindManager getInstance() {
        if (instance == null) {
            synchronized (ChatPhoneBindManager.class) {
                if (instance == null) {
                    instance = new ChatPhoneBindManager();
                }
            }
        }
        return instance;
    }

    private ChatPhoneBindManager() {

    }

    public void loadConfig() {
        // Results arrive on the main thread, so onNext writes the fields from the UI thread;
        // errors are ignored and the previous config stays.
        SwitchInfoApi.requestDefault()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ObjectResponse<SwitchResultModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ObjectResponse<SwitchResultModel> switchModelRspInkeDefault) {
                        if (switchModelRspInkeDefault != null && switchModelRspInkeDefault.isSuccess()) {
                            SwitchResultModel switchModel = switchModelRspInkeDefault.getData();
                            if (switchModel != null && switchModel.isSuccess() && switchModel.info != null) {
                                // Replaced only when the inner result succeeds with info, so a
                                // failed refresh keeps the old config.
                                mChatPhoneBindCfgModel = switchModel.info;
                            }
                            loadedBindCfg = true;
                        }
                    }
                });
    }

    public void startLoadTimer() {
        // Guarded so repeated calls do not stack timers; after cancelTimer or reset nulls it, a
        // later call schedules a fresh one.
        if (timer == null) {
            timer = new DelayedTaskRunner();
            timerTask = new DelayedRunnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            };
            // Schedules loadConfig with 2000 ms and PERIOD as its timing arguments.
            timer.schedule(timerTask, 2000, PERIOD);
        }

    }

    public void startLoadTimerIfNeed()
    {
        // isNeedBind also refreshes the cached phone, so a user whose number is found never starts
        // the timer.
        if (isNeedBind()) {
            startLoadTimer();
        }
    }

    public void loadChatNumIfOpen() {
        // loadedChatNum turns true only after a successful response, so a failed or pending
        // request lets a later call try again.
        if (isOpen() && !loadedChatNum) {
            ChatNetManager.getChatNum(UserManager.getInstance().getUid())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ObjectResponse<ChatNumModel>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ObjectResponse<ChatNumModel> chatNumModelRspInkeDefault) {
                            if (chatNumModelRspInkeDefault != null && chatNumModelRspInkeDefault.isSuccess()) {
                                ChatNumModel chatNumModel = chatNumModelRspInkeDefault.getData();
                                if (chatNumModel != null && chatNumModel.isSuccess()) {
                                    // Adds instead of assigning, keeping incChatNum increments
                                    // made before the response; e.g. 2 local chats plus a server
                                    // count of 3 gives 5.
                                    currentChatNum += chatNumModel.count;
                                    loadedChatNum = true;
                                }
                            }
                        }
                    });
        }
    }

    public void incChatNum() {
        ++currentChatNum;
    }

    public void reset() {
        // Stops the refresh, then clears every cached value so the next user starts with no
        // config, no phone and a zero count.
        cancelTimer();

        this.mChatPhoneBindCfgModel = null;
        this.loadedBindCfg = false;
        this.mPhone = null;
        this.mAuthInfoModel = null;
        this.currentChatNum = 0;
        this.loadedChatNum = false;
        this.timerTask = null;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void incChatNumIfOpen() {
        // Chats sent while the switch is off or not yet loaded never count toward the threshold.
        if (isOpen())
            incChatNum();
    }

    @Override
    public boolean isOpen() {
        // False unless isConfigValid passes; then is_valid must be "1" ignoring case, so "0", null
        // or other text means off.
        return !isConfigValid() ? false : "1".equalsIgnoreCase(mChatPhoneBindCfgModel.is_valid);
    }

    @Override
    public boolean isNeedBind() {
        boolean isNeedBind = false;

        // Users not logged in, or already authenticated, never need binding.
        if (UserManager.getInstance().isLoggedIn() && !AuthManager.getInstance().isAuth()) {

            // Asks AuthManager to refresh its state; this call's result still rests on the isAuth
            // value read above.
            AuthManager.getInstance().checkAuthIfNeed2();
            if (!validPhone()) {
                LoginResultModel model = UserManager.getInstance().getLoginResult();
                // A phone from the login result is cached and the answer stays false.
                if (model != null && !TextUtils.isEmpty(model.phone)) {
                    mPhone = model.phone;
                } else {
                    // Last fallback is the locally stored phone for the uid; only if that is empty
                    // too is binding needed.
                    mPhone = CommonUtils.getPhoneForUser(UserManager.getInstance().getUid());
                    if (!validPhone()) {
                        isNeedBind = true;
                    }
                }
            }
        }

        return isNeedBind;
    }

    public void loadConfigIfNeed() {
        // Both guards are cleared by reset, letting the next session load again.
        if (isNeedBind() && null == mChatPhoneBindCfgModel && !loadedBindCfg) {
            loadConfig();
        }
    }

    private boolean validPhone() {
        return !TextUtils.isEmpty(mPhone);
    }


    public boolean isShowPhoneBindDialog() {
        // all three checks run, isNeedBind() also refreshes the cached phone
        boolean isOpen = isOpen();
        boolean isChatNumReached = isChatNumReached();
        boolean isNeedBind = isNeedBind();
        // Example: is_valid "1", chat_times1 3, currentChatNum 3 and a logged-in unauthenticated
        // user with no phone gives true; a count of 2 gives false.
        boolean show = isOpen && isChatNumReached && isNeedBind;
        if (show) {
            // Logging failures are swallowed so they cannot change the returned decision.
            try {
                Logger.infoRecord(true, "isShowPhoneBindDialog()=true, Switch=%s , phone=%s", new Object[]{JsonUtils.toJson(mChatPhoneBindCfgModel)});
            }
            catch (Throwable e) {
            }
        }

        return show;
    }

    public void showPhoneBindDialog(final Context context, PhoneBindDialogBeforeShowListener beforeShowListener) {
        // Nothing happens, not even the listener call, unless content, link1 and content1 are all
        // present.
        if (isConfigValid()) {
            if (beforeShowListener != null)
                beforeShowListener.beforeShow();

            // Body text is content, the left button is the local cancel string, the right button
            // is content1.
            TipDialogs.showTwoButtonDialog(context, mChatPhoneBindCfgModel.content, AppContexts.getString(R.string.base_ui_dialog_cancel), mChatPhoneBindCfgModel.link_list.content1, new InkeDialogTwoButton.ButtonListener() {
                @Override
                public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                    dialog.cancel();
                }

                @Override
                public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                    // Reads the config at click time, so a refresh between showing and clicking
                    // opens the newer link1.
                    UrlRouter.tryOpenLink(context, mChatPhoneBindCfgModel.link_list.link1, "");
                    dialog.dismiss();
                }
            });

        }
    }

    public boolean showPhoneBindDialogIfNeed(final Context context, final PhoneBindDialogBeforeShowListener beforeShowListener) {
        // A true result means isOpen already found a valid config, so showPhoneBindDialog always
        // reaches the dialog call.
        boolean show = isShowPhoneBindDialog();
        if (show) {
            showPhoneBindDialog(context, beforeShowListener);
        }

        return show;
    }

    private boolean isConfigValid() {
        return null != mChatPhoneBindCfgModel
                && null != mChatPhoneBindCfgModel.link_list
                && !TextUtils.isEmpty(mChatPhoneBindCfgModel.content)
                && !TextUtils.isEmpty(mChatPhoneBindCfgModel.link_list.link1)
                && !TextUtils.isEmpty(mChatPhoneBindCfgModel.link_list.content1);
    }


    private boolean isChatNumReached() {
        // Example: with chat_times1 5 the fifth counted chat makes this true; without a valid
        // config it is false whatever the count.
        return isConfigValid() && currentChatNum >= mChatPhoneBindCfgModel.link_list.chat_times1;
    }

    public interface PhoneBindDialogBeforeShowListener {
        void beforeShow();
    }
}

/*
 * A phone-binding prompt that stays hidden until its presenter decides to show it. Tapping the
 * prompt opens the bind-phone page and hides the prompt after 200 ms. Closing it hides it and adds
 * one to a refusal count kept in preferences under a key from the presenter. The shown flag makes
 * show work once until action 3 of an ActionEvent resets it. The optional listener hears every
 * show and hide.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.presenter.PhoneBindGuidePresenter;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.ActionEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;

import de.greenrobot.event.EventBus;

public class PhoneBindGuideView extends CyvoZoBaseView implements View.OnClickListener, IPhoneBindGuideView {

    private static final String TAG = PhoneBindGuideView.class.getSimpleName();

    private View container;
    private View closeView;
    /**
     * Set by the first show and cleared only by action 3, so hide alone never lets the prompt
     * reappear.
     */
    private boolean shown = false;
    /**
     * Given by the host and exposed through getFrom for the presenter's interface.
     */
    private int from;

    private PhoneBindGuidePresenter presenter;
    private OnShowHideListener listener;

    @SuppressLint("NewApi")
    public PhoneBindGuideView(Context context) {
        super(context);
    }

    public PhoneBindGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();

        // Hidden before the content is set, so nothing appears until show is called.
        setVisibility(View.GONE);
        setContentView(R.layout.phone_bind_guide);

        container = findViewById(R.id.phone_bind_guide_container);
        container.setOnClickListener(this);
        closeView = findViewById(R.id.close_iv);
        closeView.setOnClickListener(this);

        presenter = new PhoneBindGuidePresenter(this);
        presenter.checkAndShowGuide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_bind_guide_container:
                // The bind page opens at once while the prompt hides 200 ms later.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, 200);

                ServiceCenter.get(LoginService.class).openBindPhone(getContext(), "ACCOUNT_SAFE");
                break;
            case R.id.close_iv:
                hide();
                recordRefusal();
                break;
        }
    }

    /**
     * record refusal behavior in local data.
     */
    private void recordRefusal() {
        String preferenceKey = presenter.getPreferenceKey();
        // A blank key records nothing; otherwise a missing count starts at 0, so stored 2 becomes
        // 3, and commit writes it out.
        if (!StringUtils.isBlank(preferenceKey)) {
            int refusedCount = PreferenceManager.getInstance().getInt(preferenceKey, 0);
            PreferenceManager.getInstance().putInt(preferenceKey, refusedCount + 1);
            PreferenceManager.getInstance().commit();
        }
    }

    @Override
    public void show() {
        // Later calls while shown is true neither change visibility nor notify the listener.
        if (!shown) {
            shown = true;
            setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    /**
     * Notifies the listener on every call, even when the view is already gone.
     */
    public void hide() {
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onHide();
        }
    }

    public void setOnShowHideListener(OnShowHideListener onShowHideListener) {
        this.listener = onShowHideListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getFrom() {
        return from;
    }

    public void onEventMainThread(ActionEvent event) {
        if (event != null) {
            // Action 1 asks the presenter again, 2 hides but keeps shown set, 3 hides and resets
            // shown so a later check can show the prompt.
            switch (event.getAction()) {
                case 1:
                    presenter.checkAndShowGuide();
                    break;
                case 2:
                    hide();
                    break;
                case 3:
                    hide();
                    shown = false;
                    break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered checks keep a repeated attach or detach from registering twice or
        // unregistering an unregistered view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public interface OnShowHideListener {
        void onShow();

        void onHide();
    }
}

/*
 * Runs the bubble game's settings panel. Taps on four entries pass through a fast-click filter and
 * then go to a listener the caller supplies. Three toggles mirror state held by the presenter.
 * refreshStatus copies the presenter's values into the toggles with saving switched off, so only a
 * user's tap reaches the save path in onCheckedChanged. When the network is down, a tap is undone
 * instead of saved.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.network.Network;

public class BubbleSettingView extends CustomBaseViewLinear implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View.OnClickListener clickListener;
    private ToggleButton showToggle;
    private ToggleButton buyToggle;
    private ToggleButton animToggle;
    private IGameBubblePresenter presenter;
    // false while toggles are set from code, so that no save is triggered
    private boolean notifyEnabled = true;

    public BubbleSettingView(Context context) {
        super(context);
    }

    public BubbleSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_setting;
    }

    @Override
    protected void initViews() {
        // All four entries share this view as their listener, so the fast-click filter in onClick
        // covers each of them before the caller's listener sees the tap.
        findViewById(R.id.bubble_setting_back).setOnClickListener(this);
        findViewById(R.id.bubble_magic_stick).setOnClickListener(this);
        findViewById(R.id.bubble_reward_entry).setOnClickListener(this);
        findViewById(R.id.bubble_rule).setOnClickListener(this);

        // setStatus checks these toggle fields for null, so it does nothing for any toggle not yet
        // found here.
        showToggle = (ToggleButton) findViewById(R.id.togglebtn_show);
        showToggle.setOnCheckedChangeListener(this);
        buyToggle = (ToggleButton) findViewById(R.id.togglebtn_buy);
        buyToggle.setOnCheckedChangeListener(this);
        animToggle = (ToggleButton) findViewById(R.id.togglebtn_anim);
        animToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v)) {
            return;
        }

        // If no listener has been set, taps that pass the filter are dropped.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void refreshStatus() {
        // With no presenter, the toggles keep their current state, so setPresenter must come
        // first.
        if (presenter != null) {
            setStatus(presenter.isChecked(), presenter.isDiamondAllowed(), presenter.isAnimAllowed());
        }
    }

    public void setStatus(boolean isShowBubble, boolean buy, boolean anim) {
        if (showToggle != null) {
            // setChecked calls onCheckedChanged at once. With the flag down, those calls return
            // early, and the flag goes back up only after all three toggles are set.
            notifyEnabled = false;
            showToggle.setChecked(isShowBubble);
        }
        if (buyToggle != null) {
            notifyEnabled = false;
            buyToggle.setChecked(buy);
        }
        if (animToggle != null) {
            notifyEnabled = false;
            animToggle.setChecked(anim);
        }
        notifyEnabled = true;
    }

    public void setPresenter(IGameBubblePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes made from code stop here.
        if (notifyEnabled == false) {
            return;
        }
        // When offline, the toggle is flipped back with the flag down, so the flip-back saves
        // nothing. For example, switching show on while offline leaves it off and shows a toast.
        if (!Network.isNetworkAvailable(getContext())) {
            ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
            notifyEnabled = false;
            buttonView.setChecked(!isChecked);
            notifyEnabled = true;
            return;
        }
        switch (buttonView.getId()) {
            case R.id.togglebtn_show:
                save();
                break;
            // The buy and anim toggles share one save, because the presenter takes both values
            // together, read from the current toggle states.
            case R.id.togglebtn_buy:
                saveBuyAnim();
                break;
            case R.id.togglebtn_anim:
                saveBuyAnim();
                break;
            default:
                break;
        }
    }

    private void save() {
        if (presenter != null) {
            // Reads the toggle itself, which at this point holds the state the user just chose.
            presenter.setChecked(showToggle.isChecked());
        }
    }

    private void saveBuyAnim() {
        if (presenter != null) {
            presenter.saveSettings(buyToggle.isChecked(), animToggle.isChecked());
            // The confirmation toast appears only when a presenter was there to save.
            ToastUtil.show("保存成功");
        }
    }
}

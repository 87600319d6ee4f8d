/*
 * Settings screen whose onLoad inflates the layout, titles the bar and lets back finish the
 * hosting activity. It also binds one toggle to ChannelConfig's host switch, reading the value on
 * load and writing every change back.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

public class DiscoveryView extends CyvoZoBaseView implements CompoundButton.OnCheckedChangeListener {

    private GlobalTitleBar titleBar; // 标题

    public DiscoveryView(Context context) {
        super(context);
    }

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        setContentView(R.layout.user_discovery);

        this.titleBar = (GlobalTitleBar) this.findViewById(R.id.titlebar);
        this.titleBar.setTitle(AppContexts.getString(R.string.settings_title));
        this.titleBar.setStyle(0);
        // The hosting context must be an CyvoZoBaseActivity; back finishes it.
        this.titleBar.setOnClick(() -> {
            ((CyvoZoBaseActivity) DiscoveryView.this.getContext()).finish();
        });

        ToggleButton checkbox = (ToggleButton) this.findViewById(R.id.togglebtn_gift_switch);
        // The stored value is applied before the listener is attached, so loading the screen does
        // not trigger a write back.
        checkbox.setChecked(ChannelConfig.isHostSwitch());
        checkbox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the gift-switch toggle is handled; changes from any other button are ignored.
        switch (buttonView.getId()) {
            case R.id.togglebtn_gift_switch:
                ChannelConfig.setHostSwitch(isChecked);
                break;
        }
    }

}

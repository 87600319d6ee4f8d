/*
 * Shows a two-choice screen for one notification type: value 0 checks the everyone option and any
 * other value checks the following option. The caller passes a title and the current value through
 * newInstance and receives choices through SettingChangeListener. Each tap sets the value, tells
 * the listener, moves the check mark and rewrites the tip sentence. The title bar's back button
 * pops this fragment off the back stack.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

public class NotificationSetSubFragment extends CyvoZoBaseFragment implements View.OnClickListener {
    private View rootView;
    private GlobalTitleBar titleBar;
    private View everyoneOption;
    private View followingOption;
    private ImageView everyoneCheck;
    private ImageView followingCheck;
    private TextView tipText;
    private SettingChangeListener changeListener;
    String title;
    int notifySetId;
    int settingValue;

    /**
     * Title and value go in the arguments Bundle under the keys title and value, and
     * applyArguments reads them once the views exist.
     */
    public static NotificationSetSubFragment newInstance(String title, int value) {
        NotificationSetSubFragment fragment = new NotificationSetSubFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("value", value);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener lives only in this field; with a null listener, taps still update this screen.
     */
    public void setChangeListener(SettingChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView is kept, the layout is inflated, listeners attached and arguments
        // applied once per instance. A later call returns the same view showing the last choice
        // made.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dynamic_notifiy_setsub_fragment_layout, container, false);
            titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
            titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
                @Override
                public void onBackClick() {
                    getFragmentManager().popBackStack();
                }
            });
            titleBar.setStyle(2);

            everyoneOption = rootView.findViewById(R.id.dynamic_everyone);
            everyoneOption.setOnClickListener(this);
            followingOption = rootView.findViewById(R.id.dynamic_followig);
            followingOption.setOnClickListener(this);
            everyoneCheck = (ImageView) rootView.findViewById(R.id.everyone_check);
            followingCheck = (ImageView) rootView.findViewById(R.id.followig_check);
            tipText = ((TextView) rootView.findViewById(R.id.top_text_tip));

            applyArguments();
        }
        return rootView;
    }

    /**
     * Without arguments nothing is applied. Missing int keys read as 0, which selects the everyone
     * option.
     */
    private void applyArguments() {
        if (getArguments() != null) {
            title = getArguments().getString("title");
            notifySetId = getArguments().getInt("setId");
            settingValue = getArguments().getInt("value");
            titleBar.setTitle(title);
            if (settingValue == 0) {
                everyoneCheck.setVisibility(View.VISIBLE);
                followingCheck.setVisibility(View.INVISIBLE);
            } else {
                everyoneCheck.setVisibility(View.INVISIBLE);
                followingCheck.setVisibility(View.VISIBLE);
            }
            updateTipText();
        }
    }

    /**
     * The tip is built from title and settingValue, so both must be set first. For example, value
     * 1 with the comment title gives the following-only sentence.
     */
    private void updateTipText() {
        if (settingValue == 0) {
            tipText.setText("你将收到所有人对你动态" + title + "的通知");
        } else {
            tipText.setText("你将只收到你关注的人对你动态" + title + "的通知");
        }
    }

    @Override
    public void onClick(View v) {
        // settingValue is set before the listener is called, so the listener receives the new
        // value. A tap on any other view changes nothing except refreshing the tip.
        if (v.getId() == R.id.dynamic_everyone) {
            settingValue = 0;
            if (changeListener != null) {
                changeListener.onSettingChanged(notifySetId, settingValue);
            }
            everyoneCheck.setVisibility(View.VISIBLE);
            followingCheck.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.dynamic_followig) {
            settingValue = 1;
            if (changeListener != null) {
                changeListener.onSettingChanged(notifySetId, settingValue);
            }
            everyoneCheck.setVisibility(View.INVISIBLE);
            followingCheck.setVisibility(View.VISIBLE);
        }
        updateTipText();

    }


    /**
     * Receives the set id and the chosen value: 0 from the everyone option, 1 from the following
     * option.
     */
    public interface SettingChangeListener {
        void onSettingChanged(int notifySetId, int value);
    }

}

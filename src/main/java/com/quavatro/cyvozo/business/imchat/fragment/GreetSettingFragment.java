/*
 * Drives the greeting settings screen: a reminder toggle, a row showing who may greet, and a
 * clear-greetings action. Every onResume reloads the user config through GreetConfigPresenter when
 * online and fills the scope label, greetValue, the toggle and a locally stored reminder flag from
 * it. Tapping the scope row pushes GreetSetSubFragment over this one with the current greetValue
 * and a listener that writes the new scope back here. Clearing asks for confirmation, then after a
 * successful server call wipes local messages for every greeting contact and starts a contact
 * sync.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.util.ChatUtils;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.follow.ContactCountPresenter;
import com.quavatro.cyvozo.business.imchat.follow.GreetConfigPresenter;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessGreatClear;

import java.util.List;

public class GreetSettingFragment extends CyvoZoBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View rootView;
    private GlobalTitleBar titleBar;
    private ToggleButton greetToggle;
    private TextView clearMsgView;
    private RelativeLayout scopeRow;
    private TextView scopeText;

    /**
     * Created in initViews during the first onCreateView; onResume runs after that, so loadConfig
     * finds it set.
     */
    GreetConfigPresenter greetManager;
    /**
     * Scope shown in the label, 0 until the config loads or the sub screen reports a change; with
     * 0 the sub screen opens with no row checked.
     */
    int greetValue;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates and wires once per instance; later calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_greet_setting, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConfig();
    }

    private void loadConfig() {
        if (!Network.isNetworkAvailable(getContext())) {
            ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
        } else {
            greetManager.loadUserConfig(new GreetConfigPresenter.ConfigCallback() {
                @Override
                public void onConfigLoaded(Object obj) {
                    // Casts the callback's untyped result, so any other type would throw
                    // ClassCastException here.
                    UserConfigEntity entity = (UserConfigEntity) obj;
                    if (!ChatUtils.isNull(entity)) {
                        // Each section is applied only when both it and its greet value are
                        // present, so a partial config updates what it carries and leaves the rest
                        // of the screen as it was.
                        if (!ChatUtils.isNull(entity.receive_range) && !ChatUtils.isNull(entity.receive_range.greet)) {
                            showScopeText(entity.receive_range.greet);
                            greetValue = entity.receive_range.greet;
                        }
                        if (!ChatUtils.isNull(entity.remind) && !ChatUtils.isNull(entity.remind.greet)) {
                            // The listener from initViews is already attached, so this fires
                            // onCheckedChanged whenever the loaded value differs from the toggle's
                            // state, which sends that value through setRemindSwitch.
                            greetToggle.setChecked(entity.remind.greet == 1);
                            // Mirrors the server flag into local storage as a boolean, where 1
                            // means on; commit writes it out.
                            LocalStorage.getInstance().putBoolean("IMCHAT_GREET_REMIND_SWITCH", entity.remind.greet == 1);
                            LocalStorage.getInstance().commit();
                        }
                    }
                }
            });
        }
    }

    private void initViews() {
        titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
        greetToggle = (ToggleButton) rootView.findViewById(R.id.togglebtn_greet);
        clearMsgView = (TextView) rootView.findViewById(R.id.tv_clear_msg);
        scopeRow = (RelativeLayout) rootView.findViewById(R.id.rl_msg_scope);
        scopeText = (TextView) rootView.findViewById(R.id.tv_people_scope);

        titleBar.setTitle(AppContexts.getString4(R.string.greet_setting_title));
        titleBar.setStyle(2);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                // Finishes the whole activity instead of popping a back-stack entry.
                getActivity().finish();
            }
        });
        greetToggle.setOnCheckedChangeListener(this);
        clearMsgView.setOnClickListener(this);
        scopeRow.setOnClickListener(this);
        greetManager = new GreetConfigPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_msg_scope:
                // Opens the picker at the current greetValue; its listener keeps the label and
                // greetValue in step with each successful save there.
                GreetSetSubFragment setSubFragment = GreetSetSubFragment.newInstance(greetValue);
                setSubFragment.setListener(new GreetSetSubFragment.ScopeChangeListener() {
                    @Override
                    public void onScopeChanged(int scopeValue) {
                        showScopeText(scopeValue);
                        greetValue = scopeValue;
                    }
                });
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // add rather than replace keeps this fragment beneath, and addToBackStack lets the
                // sub screen's back button pop itself off.
                transaction.add(R.id.container, setSubFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.tv_clear_msg:
                // Tracked on the tap itself, before the user confirms or cancels.
                Trackers.sendTrackData(new TrackMessGreatClear());
                DialogUtils.showAlertDialogCancelable(getContext(), null, AppContexts.getString4(R.string.tip_clear_msg),
                        AppContexts.getString4(R.string.str_clear),
                        AppContexts.getString4(R.string.str_common_cancel),
                        new InkeAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onConfirm(InkeAlertDialog dialog) {
                                if (!Network.isNetworkAvailable(getContext())) {
                                    ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
                                } else {
                                    // Local messages are cleared only after the server call
                                    // succeeds; offline, a toast is shown and the dialog stays
                                    // open.
                                    greetManager.fetchGreetStatus(1, new ContactCountPresenter.ContactCountCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Clears stored messages for each greeting contact,
                                            // then resyncs contacts so the list reflects the empty
                                            // conversations.
                                            List<IChatContact> list = IMChatStatisticsManager.getInstance().getGreetContacts();
                                            for (IChatContact item : list) {
                                                ChatManager.getInstance().clearPeerMessages(item.getPeer_id());
                                            }
                                            IMChatDataManager.getInstance().startSyncImChatContacts2();
                                            ToastUtil.show(AppContexts.getString4(R.string.str_clear_greet_success));
                                        }
                                    });
                                    // Dismisses right after the request is started, without
                                    // waiting for its result.
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onCancel(InkeAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    // Scope values: 1 = everyone, 2 = fans only, 3 = closed
    private void showScopeText(int value) {
        // A value outside 1 to 3 leaves the label's previous text in place.
        switch (value) {
            case 1:
                scopeText.setText("所有人");
                break;
            case 2:
                scopeText.setText("仅限粉丝");
                break;
            case 3:
                scopeText.setText("关闭");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!Network.isNetworkAvailable(getContext())) {
            ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
        } else {
            // Maps checked to 1 and unchecked to 2, with a constant second argument of 1; offline,
            // the toggle still shows the new state although nothing is sent.
            greetManager.setRemindSwitch(isChecked ? 1 : 2, 1);
        }

    }

    /**
     * Handles only a back key press on ACTION_DOWN: it finishes the activity, even while the sub
     * screen is on top, and returns true so the caller stops; any other key or action returns
     * false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean backKeyHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backKeyHandled = true;
            getActivity().finish();
        }
        return backKeyHandled;
    }
}

/*
 * Shows a three-row picker for who may send greeting messages and marks the chosen row with a
 * check icon plus a matching tip text. The starting scope arrives as the "mValue" argument set by
 * newInstance. Tapping a row while online asks ContactCountPresenter to save that scope, and only
 * its success callback moves the check, updates scopeValue and tells the optional
 * ScopeChangeListener; offline, a toast is shown and nothing changes. The title bar's back button
 * pops this fragment off the back stack.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.follow.ContactCountPresenter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;

public class GreetSetSubFragment extends CyvoZoBaseFragment implements View.OnClickListener {

    private TextView tipText;
    private View rootView;
    private GlobalTitleBar titleBar;
    private View everyoneRow;
    private View fanRow;
    private View closeRow;
    private ImageView everyoneCheck;
    private ImageView fanCheck;
    private ImageView closeCheck;

    /**
     * Created in applyScope during the first onCreateView, so onClick can use it only after the
     * view has been built.
     */
    ContactCountPresenter scopeApi;
    /**
     * Last confirmed scope: read from the arguments when the view is built, then replaced after
     * each successful save.
     */
    int scopeValue;
    /**
     * Optional; each success callback checks for null before notifying.
     */
    private ScopeChangeListener listener;

    public GreetSetSubFragment() {
    }

    /**
     * Stores the scope under "mValue", the key applyScope reads back.
     */
    public static GreetSetSubFragment newInstance(int value) {
        GreetSetSubFragment fragment = new GreetSetSubFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mValue", value);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(ScopeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is inflated, wired and filled from the arguments once per instance; later
        // calls, such as after a back-stack return, get the same view without rerunning
        // applyScope.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting_sub, container, false);
            titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
            titleBar.setTitle(AppContexts.getAppContext().getString(R.string.str_msg_scope));
            titleBar.setStyle(2);
            titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
                @Override
                public void onBackClick() {
                    // Removes the top back-stack entry, which is this fragment when it was added
                    // with addToBackStack.
                    getFragmentManager().popBackStack();
                }
            });
            everyoneRow = rootView.findViewById(R.id.rl_everyone);
            everyoneRow.setOnClickListener(this);

            fanRow = rootView.findViewById(R.id.rl_only_fan);
            fanRow.setOnClickListener(this);

            closeRow = rootView.findViewById(R.id.rl_close);
            closeRow.setOnClickListener(this);

            everyoneCheck = (ImageView) rootView.findViewById(R.id.iv_everyone_check);
            fanCheck = (ImageView) rootView.findViewById(R.id.iv_fan_check);
            closeCheck = (ImageView) rootView.findViewById(R.id.iv_close_check);
            tipText = (TextView) rootView.findViewById(R.id.top_text_tip);
            // Must run after the check icons and tip text are found above, since the show methods
            // write to them.
            applyScope();

        }
        return rootView;
    }


    // Scope values: 1 = everyone, 2 = fans only, 3 = closed
    private void applyScope() {
        scopeApi = new ContactCountPresenter();
        // Without arguments, or with a value outside 1 to 3, no row is checked and the tip text
        // keeps its layout default; without arguments scopeValue also stays 0.
        if (getArguments() != null) {
            scopeValue = getArguments().getInt("mValue");
            switch (scopeValue) {
                case 1:
                    showEveryoneScope();
                    break;
                case 2:
                    showFanScope();
                    break;
                case 3:
                    showCloseScope();
                    break;
            }
        }
    }

    /**
     * Each show method makes exactly one check visible and the other two INVISIBLE, which keeps
     * their layout space, then swaps the tip text.
     */
    private void showCloseScope() {
        closeCheck.setVisibility(View.VISIBLE);
        everyoneCheck.setVisibility(View.INVISIBLE);
        fanCheck.setVisibility(View.INVISIBLE);
        tipText.setText(AppContexts.getAppContext().getString(R.string.str_scope_close));
    }

    private void showFanScope() {
        fanCheck.setVisibility(View.VISIBLE);
        everyoneCheck.setVisibility(View.INVISIBLE);
        closeCheck.setVisibility(View.INVISIBLE);
        tipText.setText(AppContexts.getAppContext().getString(R.string.str_scope_fan));
    }

    private void showEveryoneScope() {
        everyoneCheck.setVisibility(View.VISIBLE);
        fanCheck.setVisibility(View.INVISIBLE);
        closeCheck.setVisibility(View.INVISIBLE);
        tipText.setText(AppContexts.getAppContext().getString(R.string.str_scope_all));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                if (!Network.isNetworkAvailable(getContext())) {
                    ToastUtil.show(AppContexts.getAppContext().getResources().getString(R.string.network_no_avaliable_sixin));
                } else {
                    // Sends scope 3 with a constant second argument of 1; the check, scopeValue
                    // and listener change only inside onSuccess, so the screen keeps the old
                    // choice until the save succeeds.
                    scopeApi.loadContactCount(3, 1, new ContactCountPresenter.ContactCountCallback() {
                        @Override
                        public void onSuccess() {
                            showCloseScope();
                            scopeValue = 3;
                            if (listener != null) {
                                listener.onScopeChanged(3);
                            }
                        }
                    });
                }

                break;
            case R.id.rl_everyone:
                if (!Network.isNetworkAvailable(getContext())) {
                    ToastUtil.show(AppContexts.getAppContext().getResources().getString(R.string.network_no_avaliable_sixin));
                } else {
                    // Same flow for scope 1; the listener receives scopeValue just after it is set
                    // to 1, the same value the other rows pass as a literal.
                    scopeApi.loadContactCount(1, 1, new ContactCountPresenter.ContactCountCallback() {
                        @Override
                        public void onSuccess() {
                            showEveryoneScope();
                            scopeValue = 1;
                            if (listener != null) {
                                listener.onScopeChanged(scopeValue);
                            }
                        }
                    });
                }

                break;
            case R.id.rl_only_fan:
                if (!Network.isNetworkAvailable(getContext())) {
                    ToastUtil.show(AppContexts.getAppContext().getResources().getString(R.string.network_no_avaliable_sixin));
                } else {
                    // Same flow for scope 2.
                    scopeApi.loadContactCount(2, 1, new ContactCountPresenter.ContactCountCallback() {
                        @Override
                        public void onSuccess() {
                            showFanScope();
                            scopeValue = 2;
                            if (listener != null) {
                                listener.onScopeChanged(2);
                            }
                        }
                    });
                }
                break;
        }
    }


    /**
     * Receives the newly saved scope, 1, 2 or 3, after a successful save.
     */
    public interface ScopeChangeListener {
        void onScopeChanged(int scopeValue);
    }
}

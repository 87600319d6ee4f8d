/*
 * Manages message notification settings: it shows the greeting receive scope and the greeting
 * remind toggle from the server's user config, and it pages a list of recent notify users. onLoad
 * builds the title bar, presenters, page loader and a load-more footer, requests the notify stat,
 * and restores the cached chat switch before the presenter reloads it. markReady shows loading,
 * loads the greeting config and requests the first page of 10. Each page arrives in recentCallback
 * and is appended, and later pages are requested at an offset equal to the list size. Results are
 * cached in LocalStorage under fixed keys that other steps read back, such as "no_alert_time".
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.fragment.GreetSetSubFragment;
import com.quavatro.cyvozo.business.imchat.follow.GreetConfigPresenter;
import com.quavatro.cyvozo.business.imchat.util.ChatUtils;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyRecentResultModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyStatModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyUserModel;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.account.presenter.UserNotifyPresenter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 消息通知管理页面
 */
public class UserNotifyViewImpl extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ChatSwitchView {

    /**
     * Reports the chat switch back through setChatSwitch.
     */
    private UserNotifyPresenter presenter;
    /**
     * Loads the greeting config and sends remind toggle changes.
     */
    private GreetConfigPresenter chatConfigLoader;

    /**
     * Stays null until the first page with entries arrives; isListEmpty treats null and empty
     * alike.
     */
    private ArrayList<NotifyUserModel> notifyUsers;
    /**
     * Footer cell that shows progress or a "more" prompt once the list has entries, and loads the
     * next page when tapped.
     */
    private GetMoreCell loadMoreCell;

    private GlobalTitleBar titleBar;

    private TextView scopeText;
    private ToggleButton notifyToggle;

    private RelativeLayout scopeContainer;
    private RelativeLayout micNoticeContainer;

    /**
     * Last known receive scope (1, 2 or 3 as handled by setText), passed to the scope sub-fragment
     * so it opens on the current choice.
     */
    private int greetScope;

    /**
     * Used only as the offset of the first request; later pages use the list size instead.
     */
    private int pageIndex = 0;
    private int unreadCount = 0;

    private static final String TAG = UserNotifyViewImpl.class.getSimpleName();
    private boolean loaded = true;
    /**
     * Gates both scroll-triggered and tap-triggered loadMore.
     */
    private boolean canLoadMore = true;
    /**
     * Set by showLoading and cleared by either branch of recentCallback, so at most one page
     * request is in flight.
     */
    private boolean loading = false;
    private boolean firstLoad = true;

    private EventCenter.EventChannel chatNotifyChannel = EventCenter.getChannel("shortvideo.comment.MSG_NOTIFY_STATUS", 1);

    public UserNotifyViewImpl(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.user_setting_msg_no_disturb);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString4(R.string.settings_manage_push));
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        presenter = new UserNotifyPresenter(this);
        chatConfigLoader = new GreetConfigPresenter();

        // Creates the pageLoader that showLoading and the callbacks use for the full-page loading
        // and empty states, so it must exist before markReady.
        this.createPageLoader((ViewGroup) findViewById(R.id.container));
        this.loadMoreCell = new GetMoreCell(getContext());
        // Stays hidden until a page adds entries to the list.
        this.loadMoreCell.setVisibility(View.GONE);
        canLoadMore = true;

        // The stat result only writes "no_alert_time", which recentCallback's error path later
        // reads to decide whether to show the empty state.
        UserNotifyModelImpl.notifyStat().subscribe(statCallback);

        // The cached switch is applied first so a state exists before the presenter answers
        // through setChatSwitch.
        restoreChatSwitch();
        presenter.loadChatSwitch();

        scopeText = (TextView) this.findViewById(R.id.tv_people_scope);
        notifyToggle = (ToggleButton) this.findViewById(R.id.togglebtn_notify);
        // Because the listener is attached here, the setChecked call in hasData's callback also
        // fires onCheckedChanged whenever the loaded value differs from the current one.
        notifyToggle.setOnCheckedChangeListener(this);

        scopeContainer = (RelativeLayout) this.findViewById(R.id.rl_msg_scope);
        scopeContainer.setOnClickListener(this);

        micNoticeContainer = (RelativeLayout) this.findViewById(R.id.rl_live_mic_notice);
        micNoticeContainer.setOnClickListener(this);
    }

    @Override
    public void markReady() {
        super.markReady();
        // loading must be set before the request so a scroll to the bottom meanwhile cannot start
        // a second one.
        this.showLoading();
        this.hasData();
        // First page: offset pageIndex (0), 10 items.
        UserNotifyModelImpl.notifyRecent(pageIndex, 10).subscribe(recentCallback);
    }

    /**
     * Loads the greeting config rather than notify data; when offline it only shows a toast and
     * the scope label and toggle keep their defaults.
     */
    private void hasData() {

        if (!Network.isNetworkAvailable(this.getContext())) {
            ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
        } else {
            chatConfigLoader.loadUserConfig(new GreetConfigPresenter.ConfigCallback() {
                @Override
                public void onConfigLoaded(Object o) {
                    UserConfigEntity config = (UserConfigEntity) o;

                    // With no config nothing is updated, and greetScope keeps its previous value.
                    if (ChatUtils.isNull(config)) return;

                    if (!ChatUtils.isNull(config.receive_range)
                            && !ChatUtils.isNull(config.receive_range.greet)) {
                        // For example, receive_range.greet of 2 sets the label for scope 2 and
                        // greetScope to 2.
                        setText(config.receive_range.greet);
                        greetScope = config.receive_range.greet;
                    }

                    if (!ChatUtils.isNull(config.remind)
                            && !ChatUtils.isNull(config.remind.greet)) {
                        // A value of 1 checks the toggle and stores true; any other value unchecks
                        // it and stores false under "IMCHAT_GREET_REMIND_SWITCH".
                        notifyToggle.setChecked(config.remind.greet == 1 ? true : false);
                        LocalStorage.getInstance().putBoolean("IMCHAT_GREET_REMIND_SWITCH", config.remind.greet == 1 ? true : false);
                        LocalStorage.getInstance().commit();
                    }
                }
            });
        }
    }

    /**
     * Shared by the first page and every later page, so each branch handles both the empty and the
     * non-empty list.
     */
    private Action1<BeanResponse<NotifyRecentResultModel>> recentCallback = new Action1<BeanResponse<NotifyRecentResultModel>>() {

        @Override
        public void call(BeanResponse<NotifyRecentResultModel> response) {
            if (response.success) {
                this.succ(response);
            } else {
                this.err(response);
            }
        }

        void succ(BeanResponse<NotifyRecentResultModel> response) {
            loading = false;
            // The full-page loader is hidden on every success; the footer is hidden only while
            // there are still no entries.
            pageLoader.hide();

            if (isListEmpty()) {
                pageLoader.hide();
                loadMoreCell.setVisibility(View.GONE);
            } else {
                loadMoreCell.hideProgress();
                loadMoreCell.setTitle(AppContexts.getString4(R.string.global_more));
            }

            NotifyRecentResultModel model = response.getData();
            // With no data, an empty list shows the empty state, and a non-empty list keeps its
            // entries and turns the footer into a click-to-load prompt.
            if (model == null) {
                if (isListEmpty()) {
                    pageLoader.showEmptyState();
                } else {
                    loadMoreCell.setTitle(AppContexts.getString4(R.string.userhome_click_to_getmore));
                }
            } else if (CollectionUtils.isEmpty(model.recent)) {
                if (isListEmpty()) {
                    pageLoader.hide();
                    pageLoader.showEmptyState();
                } else {
                    loadMoreCell.setTitle(AppContexts.getString4(R.string.userhome_click_to_getmore));
                }
            } else {
                if (notifyUsers == null) {
                    notifyUsers = new ArrayList<NotifyUserModel>();
                }
                // Appending means the next offset is the new size. For example, after two full
                // pages the list holds 20 and loadMore requests offset 20.
                notifyUsers.addAll(model.recent);
                loadMoreCell.setVisibility(View.VISIBLE);
            }
        }

        void err(BeanResponse<NotifyRecentResultModel> response) {
            loading = false;

            if (isListEmpty()) {
                // Defaults to true, so the empty state is shown on error unless the stat call
                // stored false.
                boolean isShowTips = LocalStorage.getInstance().getBoolean("no_alert_time", true);
                pageLoader.hide();

                if (isShowTips) {
                    pageLoader.showEmptyState();
                }

                loadMoreCell.setVisibility(View.GONE);
            } else {
                // The footer stays visible as a retry prompt, and the entries already loaded are
                // kept.
                loadMoreCell.setVisibility(View.VISIBLE);
                loadMoreCell.hideProgress();
                loadMoreCell.setTitle(AppContexts.getString4(R.string.userhome_click_to_getmore));
            }

        }
    };

    /**
     * Caches the stat: 0 stores false, and 1 or any other value stores true. A null model or a
     * nonzero dm_error leaves the cache unchanged, and errors are ignored.
     */
    private Action1<BeanResponse<NotifyStatModel>> statCallback = new Action1<BeanResponse<NotifyStatModel>>() {

        @Override
        public void call(BeanResponse<NotifyStatModel> notifyStatModelBeanResponse) {
            if (notifyStatModelBeanResponse.success) {
                this.succ(notifyStatModelBeanResponse);
            } else {
                this.err(notifyStatModelBeanResponse);
            }
        }

        private void err(BeanResponse<NotifyStatModel> notifyStatModelBeanResponse) {
        }

        private void succ(BeanResponse<NotifyStatModel> notifyStatBeanResponse) {
            NotifyStatModel model = notifyStatBeanResponse.getData();

            if (model != null && model.dm_error == 0) {
                switch (model.stat) {
                    case 0:
                        LocalStorage.getInstance().putBoolean("no_alert_time", false);
                        LocalStorage.getInstance().commit();
                        break;
                    case 1:
                        LocalStorage.getInstance().putBoolean("no_alert_time", true);
                        LocalStorage.getInstance().commit();
                        break;
                    default:
                        LocalStorage.getInstance().putBoolean("no_alert_time", true);
                        LocalStorage.getInstance().commit();
                        break;
                }
            }
        }
    };

    /**
     * On success with dm_error 0, stores true under "no_alert_time"; failures change nothing.
     */
    private Action1<BeanResponse<BaseModel>> alertOnCallback = new Action1<BeanResponse<BaseModel>>() {

        @Override
        public void call(BeanResponse<BaseModel> notifyStatModelBeanResponse) {
            if (notifyStatModelBeanResponse.success) {
                this.succ(notifyStatModelBeanResponse);
            }
        }

        private void succ(BeanResponse<BaseModel> notifyStatBeanResponse) {
            BaseModel model = notifyStatBeanResponse.getData();

            if (model != null && model.dm_error == 0) {
                LocalStorage.getInstance().putBoolean("no_alert_time", true);
                LocalStorage.getInstance().commit();
            }
        }
    };

    /**
     * The counterpart of alertOnCallback, storing false under the same key.
     */
    private Action1<BeanResponse<BaseModel>> alertOffCallback = new Action1<BeanResponse<BaseModel>>() {

        @Override
        public void call(BeanResponse<BaseModel> notifyStatModelBeanResponse) {
            if (notifyStatModelBeanResponse.success) {
                this.succ(notifyStatModelBeanResponse);
            }
        }

        private void succ(BeanResponse<BaseModel> notifyStatBeanResponse) {
            BaseModel model = notifyStatBeanResponse.getData();

            if (model != null && model.dm_error == 0) {
                LocalStorage.getInstance().putBoolean("no_alert_time", false);
                LocalStorage.getInstance().commit();
            }
        }
    };

    private boolean isListEmpty() {
        return CollectionUtils.isEmpty(notifyUsers);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only after scrolling stops with the last item (index getCount() - 1) visible, not
        // on every scroll frame.
        if (scrollState != SCROLL_STATE_IDLE)
            return;

        if (view.getLastVisiblePosition() != view.getCount() - 1) return;

        if (canLoadMore) loadMore();
    }

    private void loadMore() {
        // Drops the call while a request is pending; otherwise it requests 10 entries starting at
        // the current list size.
        if (loading) return;
        this.showLoading();
        UserNotifyModelImpl.notifyRecent(notifyUsers.size(), 10).subscribe(recentCallback);
    }

    /**
     * With no entries the whole page shows the loader; with entries only the footer shows
     * progress, so the list stays visible.
     */
    private void showLoading() {
        loading = true;
        if (isListEmpty()) {
            pageLoader.showLoading();
            loadMoreCell.setVisibility(View.GONE);
        } else {
            loadMoreCell.setVisibility(View.VISIBLE);
            loadMoreCell.showProgress();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the footer cell loads more; taps on list entries do nothing here.
        if (view == loadMoreCell) {
            if (canLoadMore) {
                loadMore();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!Network.isNetworkAvailable(this.getContext())) {
            ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
        } else {
            // Checked is sent as 1 and unchecked as 2; offline, the toggle keeps its new state
            // without being sent.
            chatConfigLoader.setRemindSwitch(isChecked ? 1 : 2, 1);
        }
    }

    @Override
    public void onResume() {
        getResult();
        super.onResume();
    }

    @Override
    public void onHide() {
        logCurrentUserId();
        super.onHide();
    }

    private void getResult() {

    }

    private void logCurrentUserId() {

        if (UserManager.getInstance().getCurrentUser() != null) {
            int currentUserId = UserManager.getInstance().getCurrentUser().id;
        }
    }

    /**
     * The scope row adds a GreetSetSubFragment over the container and puts it on the back stack,
     * so back removes it; its listener updates the label and greetScope together.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) getContext()).onBackPressed();
                break;
            case R.id.rl_live_mic_notice:
                DMGT.openNotifications(getContext());
                break;
            case R.id.rl_msg_scope:
                GreetSetSubFragment f = GreetSetSubFragment.newInstance(greetScope);
                f.setListener(new GreetSetSubFragment.ScopeChangeListener() {
                    @Override
                    public void onScopeChanged(int scope) {
                        setText(scope);
                        greetScope = scope;
                    }
                });

                // Assumes the hosting context is a FragmentActivity.
                FragmentTransaction fTransaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();

                fTransaction.add(R.id.container, f);
                fTransaction.addToBackStack(null);

                fTransaction.commit();

                break;
        }
    }

    /**
     * Stat 0 or 1 is cached under "CHAT_SWITCH_STAT" and applied; any other value is neither
     * stored nor applied.
     */
    @Override
    public void setChatSwitch(int stat) {
        switch (stat) {
            case 0:
                LocalStorage.getInstance().putInt("CHAT_SWITCH_STAT", 0);
                LocalStorage.getInstance().commit();
                applyChatSwitchOff();
                break;
            case 1:
                LocalStorage.getInstance().putInt("CHAT_SWITCH_STAT", 1);
                LocalStorage.getInstance().commit();
                applyChatSwitchOn();
                break;
        }
    }

    /**
     * Ends false after applyChatSwitchOff and true after applyChatSwitchOn.
     */
    private boolean chatSwitchOn = true;

    private void applyChatSwitchOff() {
        chatSwitchOn = true;
        chatSwitchOn = false;
    }

    private void applyChatSwitchOn() {
        chatSwitchOn = false;
        chatSwitchOn = true;
    }

    private void restoreChatSwitch() {
        // Defaults to 0 when nothing is stored, so a first visit applies the off state.
        int chatSwitchStat = LocalStorage.getInstance().getInt2("CHAT_SWITCH_STAT", 0);

        switch (chatSwitchStat) {
            case 0:
                applyChatSwitchOff();
                break;
            case 1:
                applyChatSwitchOn();
                break;
        }
    }

    /**
     * Scopes 1, 2 and 3 each set their own label; any other value leaves the current text
     * unchanged.
     */
    private void setText(int scope) {
        switch (scope) {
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
}

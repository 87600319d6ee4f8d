/*
 * Centered, fixed-size dialog that lists the guard users of a room and offers one bottom button
 * whose action depends on the viewer's role and on server data. The constructor sizes the window,
 * inflates the views and creates a GuardListPresenter, which reports back through showUserList or
 * showError. bindRoom should run before show, because show asks the presenter to load the page for
 * creatorId and the click handler reads the button tag that bindRoom sets. While attached to a
 * window, the dialog is registered on EventBus, so a ReloadSignal closes it; showUserList in turn
 * posts a GuardCountStats for other screens.
 */
package com.quavatro.cyvozo.business.room.guard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.wrapper.HeaderAndFooterWrapper;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.guard.GuardUserListContract;
import com.quavatro.cyvozo.business.room.guard.adapter.GuardUserListAdapter;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserListDataEntity;
import com.quavatro.cyvozo.business.room.guard.model.GuardCountStats;
import com.quavatro.cyvozo.business.room.guard.presenter.GuardListPresenter;
import com.quavatro.cyvozo.business.room.guard.track.GuardTrackLogger;
import com.quavatro.cyvozo.business.room.guard.view.GuardUserListHeaderView;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 守护用户列表弹框
 */
public class GuardUserListDialog extends Dialog implements GuardUserListContract.GuardUserListView {

    private TextView titleView;
    private RecyclerView listView;
    private ImageView emptyIconView;
    private TextView emptyTextView;
    private ViewGroup bottomView;
    private TextView tipView;
    private Button actionButton;

    private GuardUserListContract.GuardUserListPresenter presenter;

    /**
     * 1 when the signed-in user's uid equals creatorId, otherwise 0. It selects the button, the
     * empty-state text, and the row and header rendering.
     */
    private int roleType;
    private int creatorId;
    private String roomId;
    /**
     * Filled only in the creator branch of showUserList, so the manage button does nothing until
     * data has arrived.
     */
    private String managerLink;

    /**
     * Both values come from setLiveSource and are logged by show, so set them before calling show.
     */
    private String liveType;
    private String enterFrom;


    //------------------------------------------------------------------------------
    //region life cycle
    public GuardUserListDialog(Context context) {
        super(context, R.style.guard_dialog);

        applyWindowParams();
        initViews();
        createPresenter();
    }

    @Override
    public void onAttachedToWindow() {//绑定到window的时候注册eventbus信号，否则事件无法接收
        // The isRegistered check skips registering again if the dialog is attached more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(GuardUserListDialog.this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {//从window解绑的时候注销eventbus信号
        if (EventBus.getDefault().isRegistered(GuardUserListDialog.this)) {
            EventBus.getDefault().unregister(GuardUserListDialog.this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();

        if (presenter != null) {
            // creatorId is still 0 here unless bindRoom was called first.
            presenter.loadPage(creatorId);
        }

        GuardTrackLogger.logGuardListShow(liveType, enterFrom);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (presenter != null) {
            presenter.start();
        }
    }

    public void setLiveSource(String liveType, String fromValue) {
        this.liveType = liveType;
        this.enterFrom = fromValue;
    }

    //endregion
    //------------------------------------------------------------------------------

    private void applyWindowParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // 315 by 500 dp converted to pixels, so the dialog keeps the same size whatever the list
        // holds.
        params.width = DensityUtils.dpToPx(getContext(), 315.0F);
        params.height = DensityUtils.dpToPx(getContext(), 500.0F);
        getWindow().setAttributes(params);
    }

    private void initViews() {
        setContentView(R.layout.dialog_guarduserlist);

        titleView = (TextView) findViewById(R.id.guard_user_list_title);

        listView = (RecyclerView) findViewById(R.id.guard_user_list_data);

        emptyIconView = (ImageView) findViewById(R.id.guard_user_list_empty_icon);
        emptyTextView = (TextView) findViewById(R.id.guard_user_list_empty_txt);

        bottomView = (ViewGroup) findViewById(R.id.guard_user_list_bottom);
        tipView = (TextView) findViewById(R.id.guard_user_list_tip);
        actionButton = (Button) findViewById(R.id.guard_user_list_btn);

        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        actionButton.setOnClickListener(v -> {
            // Rapid repeat clicks return early, so they neither act nor dismiss.
            if (ClickUtils.isFastDoubleClick(v)) {
                return;
            }

            // The tag is always set by bindRoom or showUserList: 1 means manage, 2 means buy and 3
            // means upgrade.
            int viewTag = (int) v.getTag();
            switch (viewTag) {
                case 1:
                    //管理
                    if (!TextUtils.isEmpty(managerLink)) {
                        // The room id is appended with "&", so a link "p?x=1" with roomId "88"
                        // opens "p?x=1&liveid=88".
                        String link = managerLink.concat("&liveid=").concat(roomId);
                        WebKitParam param = new WebKitParam(link);
                        ServiceCenter.get(WebKitLauncher.class).open(getContext(), param);
                    }
                    break;
                case 2:
                    //购买守护
                    showBuyDialog();
                    // The tracking value "1" marks a buy and "2" an upgrade from this list.
                    GuardTrackLogger.logGuardListBuy("1");
                    break;
                case 3:
                    //升级守护
                    showBuyDialog();
                    GuardTrackLogger.logGuardListBuy("2");
                    break;
            }
            // This runs for every tag, including manage with no link yet, so any accepted click
            // closes the list.
            dismiss();
        });
    }

    /**
     * 购买弹窗
     */
    private void showBuyDialog() {
        // A new purchase dialog is built on each call and gets this room and the fixed source
        // "live_guard_list".
        GuardBuyDialog dialog = new GuardBuyDialog(getContext());
        dialog.setRoomInfo(creatorId, roomId);
        dialog.setTrackInfo(liveType, "live_guard_list");
        dialog.show();
    }

    private void createPresenter() {
        presenter = new GuardListPresenter(this);
    }

    /**
     * Sets a provisional button before any data arrives. Later, showUserList may replace a
     * viewer's button with the upgrade text from the server.
     */
    public void bindRoom(int creatorId, String roomId) {
        this.creatorId = creatorId;
        this.roomId = roomId;

        int userId = UserManager.getInstance().getUid();
        roleType = userId == creatorId ? 1 : 0;

        //初始化底部按钮
        if (isCreator()) {
            actionButton.setText(ResourceUtils.getString(R.string.guard_manager));
            actionButton.setTag(1);
        } else {
            actionButton.setText(ResourceUtils.getString(R.string.guard_buy));
            actionButton.setTag(2);
        }
    }

    private boolean isCreator() {
        return roleType == 1;
    }

    @Override
    public void showUserList(GuardUserListDataEntity data) {
        if (data == null) {
            return;
        }
        // A count of 12 gives the guard string followed by "(12)"; a count of 0 or below leaves
        // the plain string.
        String title = ResourceUtils.getString(R.string.guard);
        if (data.count > 0) {
            title = title.concat("(").concat(String.valueOf(data.count)).concat(")");
        }
        //通知其他界面更新守护数
        EventBus.getDefault().post(new GuardCountStats(creatorId, data.count));

        titleView.setText(title);

        List<GuardUserEntity> userList = data.guard_list;
        boolean isEmpty = CollectionUtils.isEmpty(userList);
        if (isEmpty) {
            listView.setVisibility(View.GONE);
            emptyIconView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(ResourceUtils.getString(isCreator() ? R.string.guard_user_list_empty_creator : R.string.guard_user_list_empty_user));
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);

            // createAdapter edits data.guard_list in place, dropping null entries and a leading
            // star guard.
            RecyclerView.Adapter adapter = createAdapter(userList);
            // If every entry was null, no adapter is set and the list view keeps whatever adapter
            // it had.
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
        }

        //不管列表是否为空，底部都是正常显示的
        bottomView.setVisibility(View.VISIBLE);
        // The creator branch does not touch tipView; only viewers see the tip text.
        if (isCreator()) {
            actionButton.setText(ResourceUtils.getString(R.string.guard_manager));
            actionButton.setTag(1);
            managerLink = data.guard_manager_link;
        } else {
            String leftTip = data.left_content;
            if (TextUtils.isEmpty(leftTip)) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(leftTip);
            }
            // Type 1 shows buy (tag 2) and type 3 shows the server's right_content as upgrade (tag
            // 3). Any other type keeps the button's current text and tag.
            if (data.type == 1) {
                actionButton.setText(ResourceUtils.getString(R.string.guard_buy));
                actionButton.setTag(2);
            } else if (data.type == 3) {
                actionButton.setText(data.right_content);
                actionButton.setTag(3);
            }
        }
    }

    /**
     * 为用户列表创建Adapter，如果有明星守护，将它从列表中移走并添加到HeaderView中
     *
     * @param dataList 原始数据集合
     * @return the adapter
     */
    private RecyclerView.Adapter createAdapter(List<GuardUserEntity> dataList) {
        //filter不正常的用户数据
        if (!CollectionUtils.isEmpty(dataList)) {
            // Null entries are removed through the iterator, so the caller's list itself shrinks.
            Iterator<GuardUserEntity> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                GuardUserEntity entity = iterator.next();
                if (entity == null) {
                    iterator.remove();
                }
            }
        }

        HeaderAndFooterWrapper adapter = null;
        if (CollectionUtils.isEmpty(dataList)) {
            adapter = null;
        } else {
            // A header is added even when there is no star guard; in that case setData is never
            // called on it.
            GuardUserListHeaderView headerView = new GuardUserListHeaderView(getContext());
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            GuardUserEntity firstUser = dataList.get(0);
            // Only the first entry is checked. A star guard moves from the rows into the header,
            // so it is not shown twice.
            if (isStarGuard(firstUser)) {
                dataList.remove(0);
                headerView.setData(firstUser, roleType);
            }

            GuardUserListAdapter guardAdapter = new GuardUserListAdapter(getContext(), roleType);
            guardAdapter.setItems(dataList);

            adapter = new HeaderAndFooterWrapper(guardAdapter);
            adapter.addHeaderView(headerView);
        }

        return adapter;
    }

    private boolean isStarGuard(GuardUserEntity entity) {
        // A null entity or a null guard_info counts as not a star guard.
        return entity == null ? false : (entity.guard_info == null ? false : entity.guard_info.guard_star);
    }

    @Override
    public void showError(String errorMsg) {
        // An empty server message falls back to the generic failure string.
        String msg = TextUtils.isEmpty(errorMsg) ? ResourceUtils.getString(R.string.req_guard_user_list_fail) : errorMsg;

        // Hiding the bottom area removes the action button in the error state; a later
        // showUserList makes it visible again.
        bottomView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        emptyIconView.setVisibility(View.VISIBLE);
        emptyIconView.setImageResource(R.drawable.empty_state_no_signal);

        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(msg);

        ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) emptyIconView.getLayoutParams();
        // In the error layout, the icon and the text get fixed top margins of 47.5 dp and 217.5
        // dp, converted to pixels.
        iconParams.topMargin = DensityUtils.dpToPx(getContext(), 47.5f);
        emptyIconView.setLayoutParams(iconParams);

        ViewGroup.MarginLayoutParams txtParams = (ViewGroup.MarginLayoutParams) emptyTextView.getLayoutParams();
        txtParams.topMargin = DensityUtils.dpToPx(getContext(), 217.5f);
        emptyTextView.setLayoutParams(txtParams);
    }


    /**
     * 收到刷新信号时关闭弹框
     *
     * @param event the event
     */
    public void onEventMainThread(ReloadSignal event) {
        // Received only while registered, that is, between attach and detach.
        dismiss();
    }
}

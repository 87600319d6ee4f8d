/*
 * Bottom-sheet dialog that lists cached link requests and server-side link users for the host.
 * Loading starts in the constructor through AudioLinkListPresenter, and repeats on each
 * AudioRefreshLinkListEvent while the dialog is attached to a window. showLinkList rebuilds the
 * users list from FriendRandCache requests followed by the server users, relabels request rows by
 * the current link count, and creates the adapter on the first non-empty load. Accepting a request
 * that has a class_id removes it from the cache, responds through the presenter and reloads.
 * setContext supplies the context the adapter later casts to an Activity.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.link.AudioHostLink;
import com.quavatro.cyvozo.business.audio.makefriend.cache.FriendRandCache;
import com.quavatro.cyvozo.business.room.link.msg.FriendRandRequestMessage;
import com.quavatro.cyvozo.business.room.link.ui.InkeBaseBottomSheetDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 显示连麦列表
 */
public class AudioLinkListViewDialog extends InkeBaseBottomSheetDialog implements View.OnClickListener, AudioLinkListAdapter.OnItemClickListener, AudioLinkListView, LinkListDialogMarker {
    private static JoinPoint.StaticPart onClickStaticPart;
    private RecyclerView recyclerView;
    private TextView tipView;
    private TextView numView;
    private LiveModel liveModel;
    private LinearLayoutManager layoutManager;
    private AudioLinkListAdapter adapter;
    private AudioLinkListPresenter listPresenter;
    private int requestNum;
    /**
     * This is separate from the dialog's own context; it is only handed to the adapter and stays
     * null until setContext is called.
     */
    private Context context;
    private List<AudioLinkUserModel> users;
    private RoomUserInfoBaseDialog.OnUserActionListener privateChatListener;

    static {
        initStaticParts();
    }

    // 织入 onClick 切面所需的静态连接点
    private static void initStaticParts() {
        Factory factory = new Factory("AudioLinkListViewDialog.java", AudioLinkListViewDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListViewDialog",
                "android.view.View", "v", "", "void"), 237);
    }

    public AudioLinkListViewDialog(Context context, LiveModel liveModel) {
        super(context);
        this.liveModel = liveModel;
        // The initial capacity of 5 only sizes the list, which is cleared and refilled on each
        // load.
        this.users = new ArrayList<AudioLinkUserModel>(5);
        loadLinkList();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        // The dialog starts in the empty state with a count of zero until the first list arrives.
        this.showEmpty();
    }

    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener listener) {
        this.privateChatListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps repeated attaches from registering this dialog twice, which
        // EventBus does not allow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 收到刷新事件时重新加载连麦列表
     */
    public void onEventMainThread(AudioRefreshLinkListEvent event) {
        this.loadLinkList();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops refresh events from reloading a dialog that is no longer
        // shown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 加载连麦列表
     */
    private void loadLinkList() {

        // With no live model or a blank id, nothing is loaded and the view keeps its current
        // state.
        if (liveModel == null || StringUtils.isBlank(liveModel.id)) {
            return;
        }

        // The presenter is created on first load and reused for later reloads and for onAccept.
        if (listPresenter == null) {
            listPresenter = new AudioLinkListPresenter(this);
        }

        listPresenter.loadLinkList(liveModel.id);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the layout manager size the list to its rows.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        tipView = (TextView) findViewById(R.id.txt_tip);
        numView = (TextView) findViewById(R.id.txt_num);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_dialog_link_list;
    }


    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        String num = ResourceUtils.getAppContext().getString(R.string.audio_link_list_num);
        // The count format receives 0 here; showLinkList fills the same format with request_num.
        String reqStr = String.format(num, 0);
        numView.setText(reqStr);
    }

    @Override
    public void showLinkList(AudioLinkListModel model) {
        // The empty state appears only when both the server users and the cached requests are
        // empty, so a list with only cached requests is still shown.
        if (CollectionUtils.isEmpty(model.users) && CollectionUtils.isEmpty(FriendRandCache.getInstance().getRequests())) {
            this.showEmpty();
            return;
        }
        showList();
        users.clear();
        // Cached requests are added first, so they appear above the server users.
        appendRequests();
        if (model.users != null) {
            users.addAll(model.users);
        }

        // On the first load the adapter is built and given the users list. Later loads only refill
        // that list and call refreshRequestStates, which notifies the adapter.
        if (adapter == null) {
            adapter = new AudioLinkListAdapter(context);
            refreshRequestStates();
            adapter.setPrivateChatListener(privateChatListener);
            adapter.setItems(users);
            adapter.setLiveModel(liveModel);
            adapter.setAudioNumChangeCallBack(this);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            refreshRequestStates();
        }
        // The header shows request_num from the server, not the number of displayed rows, so
        // cached requests do not raise it.
        this.requestNum = model.request_num;
        String num = ResourceUtils.getAppContext().getString(R.string.audio_link_list_num);
        String reqStr = String.format(num, requestNum);
        numView.setText(reqStr);


    }

    private void appendRequests() {
        // Each cached request becomes a "request" row that carries its class_id and
        // friend_rand_id, so the adapter can pass them to onAccept when class_id is nonzero.
        ArrayList<FriendRandRequestMessage> requests = FriendRandCache.getInstance().getRequests();
        for (FriendRandRequestMessage request : requests) {
            AudioLinkUserModel userModel = new AudioLinkUserModel();
            userModel.class_id = request.class_id;
            userModel.status = "request";
            userModel.id = request.user.id;
            userModel.nick = request.user.nick;
            userModel.portrait = request.user.portrait;
            userModel.gender = request.user.gender;
            userModel.friend_rand_id = request.friend_rand_id;
            users.add(userModel);
        }
    }

    /**
     * Action results are ignored here; onAccept refreshes the list by reloading instead.
     */
    @Override
    public void showResult(BaseModel model) {

    }

    /**
     * 根据当前连麦人数更新请求状态并刷新列表
     */
    public void refreshRequestStates() {
        // The limit is 8 linked users in audiopal rooms and 4 otherwise. At the limit every
        // "request" row becomes "default", which the adapter turns into a limit toast on tap;
        // below it, "default" rows go back to "request". For example, in a normal room with 4
        // links a request row turns "default", and after one user is cut and the list reloads it
        // turns back to "request".
        if (liveModel.sub_live_type != null && liveModel.sub_live_type.equals("audiopal")) {
            if (AudioHostLink.getInstance().getLinkCount() == 8) {

                for (AudioLinkUserModel usermodle : users) {
                    if (usermodle.status.equals("request")) {
                        usermodle.status = "default";
                    }
                }
            } else {
                for (AudioLinkUserModel user : users) {
                    if (user.status.equals("default")) {
                        user.status = "request";
                    }
                }
            }
        } else if (AudioHostLink.getInstance().getLinkCount() == 4) {

            for (AudioLinkUserModel usermodle : users) {
                if (usermodle.status.equals("request")) {
                    usermodle.status = "default";
                }
            }
        } else {
            for (AudioLinkUserModel user : users) {
                if (user.status.equals("default")) {
                    user.status = "request";
                }
            }
        }
        // This is called only from showLinkList after the adapter exists, and it rebinds every row
        // even when no status changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAccept(int to_uid, int class_id, String friend_rand_id) {
        // The cached request is removed first so the reload right after does not append it again.
        // The presenter then gets status 1, the live id and the friend_rand_id.
        FriendRandCache.getInstance().removeRequest(friend_rand_id);
        listPresenter.respondLinkRequest(to_uid, class_id, 1, liveModel.id, friend_rand_id);
        loadLinkList();
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Taps are handed to RoomVisitorAspect wrapped in an AudioLinkListClickClosure, together
        // with this dialog, the view and a join point built from the static part.
        RoomVisitorAspect.aspectOf().aroundOnClick(new AudioLinkListClickClosure(new Object[]{this, view, Factory.makeJP(onClickStaticPart, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(AudioLinkListViewDialog audioLinkListViewDialog, View view, JoinPoint joinPoint) {
        int id = view.getId();
    }

}

/*
 * Hosts the live room's overlay pendants in one RelativeLayout: a floating window (a web page or a
 * native list, chosen by VasSonicResourceManager), a red packet entry and a rank dan view. reset()
 * must run first because every show method reads contextRef. Placement comes from the shared flags
 * and the current LiveModel. setPkState and setLinking reposition the red packet, while the rank
 * dan and floating window positions are fixed when they are added. Room lifecycle calls are
 * forwarded to the presenters and the red packet view. PK events that arrive through EventBus
 * while the view is attached go to the rank dan view.
 */
package com.quavatro.cyvozo.business.commercial.room.pendant;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvozo.gift.bizcontrol.VasSonicResourceManager;
import com.cyvozo.gift.floating.PriorityViewManager;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowLoadModel;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.presenter.FloatingIconPresenter;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.presenter.FloatingWindowPresenter;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowContainer;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowContract;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowPendantContract;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.FloatingWindowWebContainer;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketContract;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketViewProxy;
import com.quavatro.cyvozo.business.room.roompk.event.PkMedalList;
import com.quavatro.cyvozo.business.room.roompk.event.PkVisibility;
import com.quavatro.cyvozo.business.room.roompk.manager.PkMedalCache;
import com.quavatro.cyvozo.business.room.roompk.ui.view.RankDanViewProxy;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

/**
 * Class: 处理直播间一些悬浮view
 */

public class RoomPendantProxy extends RelativeLayout implements PriorityViewManager.PriorityView {

    private final static String TAG = RoomPendantProxy.class.getSimpleName();

    /**
     * Null until reset() assigns it, so a show call before reset fails on get(). Once the soft
     * reference is cleared, show methods return without adding anything.
     */
    private SoftReference<Context> contextRef;
    private LiveModel liveModel;
    /**
     * Read only when a floating window is created, so setFloatingWindowAlignMode must be called
     * before showFloatingWindow to take effect.
     */
    private int alignRule = RelativeLayout.ALIGN_PARENT_LEFT;// 默认左对齐方式

    private boolean isPkStarted = false;// pk开始状态
    /**
     * Written only by showRedPacketView and showRankDanView. showFloatingWindow's type 10 bottom
     * margin reads it, so call order decides which margin the web icon gets.
     */
    private boolean isHost = false;
    private boolean isLinking = false;
    private boolean isRightAligned = true;

    private boolean useCustomLayout = false;
    private int floatingType;
    /**
     * Typed as the lifecycle contract but always assigned a RedPacketViewProxy, which
     * updateRedPacketLayout casts back to.
     */
    private RedPacketContract.RedPacketLifecycle redPacketView;
    private RankDanViewProxy rankDanView;
    /**
     * Each showFloatingWindow call creates only one of these two, depending on the configured
     * type; reset() clears both.
     */
    private FloatingWindowContract.FloatingWindowPresenter windowPresenter;
    private FloatingWindowPendantContract.FloatingWindowBasePresenter webPresenter;

    public RoomPendantProxy(Context context) {
        super(context);
    }

    public RoomPendantProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomPendantProxy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears the presenters and the PK flag only. The red packet and rank dan views, isHost,
     * isLinking and liveModel keep their values.
     */
    public RoomPendantProxy reset() {
        contextRef = new SoftReference<>(getContext());
        webPresenter = null;
        windowPresenter = null;
        isPkStarted = false;
        return this;
    }

    /**
     * {@link RelativeLayout#ALIGN_PARENT_LEFT}
     * {@link RelativeLayout#ALIGN_PARENT_RIGHT}
     * {@link RelativeLayout#ALIGN_PARENT_TOP}
     * {@link RelativeLayout#ALIGN_PARENT_BOTTOM}
     *
     * @param alignRule 根据alignRule来设置悬浮窗的定位
     */
    public void setFloatingWindowAlignMode(int alignRule) {
        this.alignRule = alignRule;
    }

    /**
     * 根据配置切换活动类型
     *
     * @param model
     * @param type
     */
    public RoomPendantProxy showFloatingWindow(LiveModel model, int type) {

        if (contextRef.get() == null) {
            return this;
        }
        liveModel = model;
        // Type 1 builds the web icon and type 2 the native container; any other value adds no
        // floating view.
        floatingType = VasSonicResourceManager.getInstance().getFloatingWindowType();
        //网页悬浮窗
        if (floatingType == 1) {
            // On reuse no view is added, so the alignment and type 10 margin from the first
            // creation stay as they were.
            if (webPresenter != null) {
                webPresenter.setData(model, UserManager.getInstance().getCurrentUser(), UserManager.getInstance().getUid(), type);
                webPresenter.onResume();
            } else {
                FloatingWindowWebContainer windowContainer = new FloatingWindowWebContainer(contextRef.get());
                webPresenter = new FloatingIconPresenter();
                webPresenter.attachView(windowContainer);
                webPresenter.setData(liveModel, UserManager.getInstance().getCurrentUser(), UserManager.getInstance().getUid(), type);
                // The web icon is a 70dp square, with height equal to width.
                float width = DensityUtils.dip2px(getContext(), 70);
                float height = width * 1.0f;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
                layoutParams.addRule(alignRule);
                // Type 10 also pins the icon to the bottom. For example, a host gets a 200dp
                // bottom margin and a viewer gets 86dp.
                if (type == 10) {
                    layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = isHost ? DensityUtils.dip2px(contextRef.get(), 200) : DensityUtils.dip2px(contextRef.get(), 86);
                }
                addView(windowContainer, layoutParams);
                webPresenter.onResume();
            }
            //普通悬浮窗
        } else if (floatingType == 2) {
            // Unlike type 1, this branch does not check windowPresenter; each call builds and adds
            // a fresh container and presenter.
            FloatingWindowContainer floatingContainer = new FloatingWindowContainer(contextRef.get());
            windowPresenter = new FloatingWindowPresenter(floatingContainer, new FloatingWindowLoadModel());
            floatingContainer.setPresenter(windowPresenter);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(alignRule);
            addView(floatingContainer, layoutParams);
            floatingContainer.setRequestData(liveModel, UserManager.getInstance().getCurrentUser(), UserManager.getInstance().getUid(), type);
            windowPresenter.onResume();
        }
        return this;
    }

    /**
     * 显示红包入口
     *
     * @param model
     * @return
     */
    public RoomPendantProxy showRedPacketView(LiveModel model, boolean isHost) {
        if (contextRef.get() == null) {
            return this;
        }

        this.liveModel = model;
        this.isHost = isHost;

        // The orientation is computed from the model and isHost just assigned above.
        redPacketView = new RedPacketViewProxy(contextRef.get(), liveModel, getRedPacketOrientation());
        RelativeLayout.LayoutParams layoutParams = createRedPacketLayoutParams();
        // The params are null only when the model is null. In that case the proxy is still created
        // and kept in redPacketView but never added.
        if (layoutParams != null) {
            addView((RedPacketViewProxy) redPacketView, layoutParams);
        }
        return this;
    }

    /**
     * 显示排位信息
     *
     * @param model
     * @return
     */
    public RoomPendantProxy showRankDanView(LiveModel model, boolean isHost) {

        if (contextRef.get() == null) {
            return this;
        }

        liveModel = model;
        this.isHost = isHost;

        rankDanView = new RankDanViewProxy(contextRef.get(), liveModel);
        RelativeLayout.LayoutParams layoutParams = createRankDanLayoutParams();
        // The same rule applies: a null model leaves rankDanView set but not added.
        if (layoutParams != null) {
            addView(rankDanView, layoutParams);
        }

        return this;
    }

    /**
     * 刷新排位信息
     *
     * @return
     */
    public RoomPendantProxy refreshRankDanList() {
        // Does nothing until showRankDanView has created the view.
        if (rankDanView != null) {
            rankDanView.getRankDanListFormNet();
        }
        return this;
    }

    public RoomPendantProxy removeFloatingViews() {
        // Only the views are removed; the presenters stay referenced, so lifecycle forwarding
        // keeps reaching them until reset().
        if (webPresenter != null) {
            removeView((View) webPresenter.getView());
        }
        if (windowPresenter != null) {
            removeView((View) windowPresenter.getView());
        }
        return this;
    }

    public RoomPendantProxy setPkState(boolean isPkStarted) {
        this.isPkStarted = isPkStarted;
        // Writes 1 into the shared PkMedalCache while PK runs and 0 otherwise, before the rank dan
        // view refreshes its visibility.
        if (isPkStarted) {//切换rankdan悬浮标
            PkMedalCache.getInstance().medalCount = 1;

        } else {
            PkMedalCache.getInstance().medalCount = 0;
        }
        Log.e(TAG, "setPkState: PKRankDanDataManager.getInstance().rankdanType:" + PkMedalCache.getInstance().medalCount);
        if (rankDanView != null) {
            rankDanView.refreshVisibility();
        }
        // In the default branch of createRedPacketLayoutParams the red packet position depends on
        // isPkStarted, so it is recomputed here.
        updateRedPacketLayout();
        return this;
    }

    public void onPause() {
        if (webPresenter != null) {
            webPresenter.onStart();
        }
        if (windowPresenter != null) {
            windowPresenter.onStart();
        }
        if (redPacketView != null) {
            redPacketView.onCreate();
        }
    }

    public void onResume() {
        if (windowPresenter != null) {
            windowPresenter.onResume();
        }
        if (redPacketView != null) {
            redPacketView.onResume();
        }
    }

    public void onDestroy() {
        if (webPresenter != null) {
            webPresenter.onPause();
        }
        if (windowPresenter != null) {
            windowPresenter.onPause();
        }
        if (redPacketView != null) {
            redPacketView.onPause();
        }
    }

    public void onStop() {
        if (webPresenter != null) {
            webPresenter.onPause();
        }
        if (windowPresenter != null) {
            windowPresenter.onPause();
        }
        if (redPacketView != null) {
            redPacketView.onPause();
        }
    }

    /**
     * Ends the red packet entry by calling onStop on it; the view stays attached.
     */
    public void onRedPacketEnd() {
        if (redPacketView != null) {
            redPacketView.onStop();
        }
    }

    public void releaseViews() {
        // Runs the same forwarding as onDestroy first, then releases the web view and destroys
        // the red packet view.
        onDestroy();
        if (webPresenter != null) {
            webPresenter.onDetach();
        }
        if (redPacketView != null) {
            redPacketView.onDestroy();
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread for events posted
     * while this view is registered.
     */
    public void onEventMainThread(PkMedalList event) {
        if (rankDanView != null) {
            rankDanView.onEventMainThread(event);
        }
    }

    public void onEventMainThread(PkVisibility event) {
        if (rankDanView != null) {
            rankDanView.onEventMainThread(event);
        }
    }

    @Override
    public void onShow() {

        if (webPresenter != null) {
            webPresenter.onStop();
        }
        if (windowPresenter != null) {
            windowPresenter.onStop();
        }
    }

    @Override
    public void onHide() {

        if (webPresenter != null) {
            webPresenter.releaseView();
        }
        if (windowPresenter != null) {
            windowPresenter.releaseView();
        }
    }


    public RoomPendantProxy setLinking(boolean isLinking) {
        this.isLinking = isLinking;
        // Linking can flip the red packet between left and right in the default layout branch, so
        // the layout is recomputed.
        updateRedPacketLayout();
        return this;
    }

    private void updateRedPacketLayout() {

        // Nothing is moved before showRedPacketView has run or after the context reference is
        // cleared.
        if (redPacketView == null || contextRef.get() == null) {
            return;
        }
        ((RedPacketViewProxy) redPacketView).setOrientation(getRedPacketOrientation());
        RelativeLayout.LayoutParams layoutParams = createRedPacketLayoutParams();
        if (layoutParams == null) {
            // The fallback is used only when liveModel is null, the one case where
            // createRedPacketLayoutParams returns null.
            layoutParams = RedPacketViewProxy.createLayoutParams(contextRef.get());
        }
        ((RedPacketViewProxy) redPacketView).setLayoutParams(layoutParams);
    }

    private int getRedPacketOrientation() {
        if (liveModel == null) {
            return LinearLayout.VERTICAL;
        }
        // Horizontal when the room is multi-live, when a viewer is in a non-audio room, or when
        // the custom layout is right aligned. A host in a non-audio, single room gets vertical.
        if (liveModel.isMultiLive() ||
                (LiveModelChecks.isNotAudioRoom(liveModel) && !isHost) ||
                (useCustomLayout && isRightAligned)) {
            return LinearLayout.HORIZONTAL;
        }
        return LinearLayout.VERTICAL;
    }

    private RelativeLayout.LayoutParams createRankDanLayoutParams() {
        if (liveModel == null) {
            return null;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // During PK no alignment rule is added, so the view sits at the parent's top-left.
        if (!isPkStarted) {
            //pk未开始时根据状态选择左右对齐
            if (liveModel.isPublic() || isLinking || isHost) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        return layoutParams;
    }

    private RelativeLayout.LayoutParams createRedPacketLayoutParams() {
        if (liveModel == null) {
            return null;
        }
        RelativeLayout.LayoutParams layoutParams;
        // The branches are checked in order: a linked multi-live room wins, then a non-audio room,
        // then the custom layout, then the default placement.
        if (liveModel.isMultiLive() && LiveModelChecks.isLinked(liveModel)) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(ResourceUtils.getAppContext(), 100));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else if (LiveModelChecks.isNotAudioRoom(liveModel)) {
            if (isHost) {//主播
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(ResourceUtils.getAppContext(), 20));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {//观众
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(ResourceUtils.getAppContext(), 10));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else if (useCustomLayout) {//自定义位置
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if (isRightAligned) {//右对齐
                layoutParams.setMargins(0, DensityUtils.dip2px(ResourceUtils.getAppContext(), 33), DensityUtils.dip2px(ResourceUtils.getAppContext(), 10), 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {//左对齐
                layoutParams.setMargins(DensityUtils.dip2px(ResourceUtils.getAppContext(), 20), DensityUtils.dip2px(ResourceUtils.getAppContext(), 83), DensityUtils.dip2px(ResourceUtils.getAppContext(), 10), 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (isPkStarted) {//pk开始,居下
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                // Without PK the red packet takes the side opposite the rank dan view. A public
                // room, linking or a host puts rank dan right and the red packet left, 83dp down;
                // otherwise the two swap sides.
                if (liveModel.isPublic() || isLinking || isHost) {
                    layoutParams.setMargins(0, DensityUtils.dip2px(ResourceUtils.getAppContext(), 83), 0, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    layoutParams.setMargins(0, DensityUtils.dip2px(ResourceUtils.getAppContext(), 83), 0, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        }
        return layoutParams;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering twice; detach
        // unregisters only when registered.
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
}

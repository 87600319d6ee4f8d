/*
 * Hosts a ToC red-packet view and a cash red-packet view, builds one RedPacketPresenterImpl that
 * both views share, and forwards the host's lifecycle calls to them. The orientation sets the
 * child order and gravity. While attached to a window, the proxy is an EventBus subscriber, and
 * each non-empty TocRedPacketModelList posted in that time is pushed to the ToC view.
 */
package com.quavatro.cyvozo.business.commercial.room.toc;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketContract.RedPacketLifecycle;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketModelList;
import com.quavatro.cyvozo.business.commercial.room.toc.presenter.RedPacketPresenterImpl;
import com.quavatro.cyvozo.business.commercial.room.toc.view.CashRedPacketView;
import com.quavatro.cyvozo.business.commercial.room.toc.view.ToCRedPacketView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

public class RedPacketViewProxy extends CustomBaseViewLinear implements RedPacketLifecycle {

    private ToCRedPacketView toCView;

    private CashRedPacketView cashView;

    private LiveModel liveModel;

    private RedPacketPresenterImpl presenter;

    /**
     * initPresenter uses toCView and cashView without null checks, so both must already have been
     * created by initViews.
     */
    public RedPacketViewProxy(Context context, LiveModel mLiveModel, int orientation) {
        super(context);
        this.liveModel = mLiveModel;
        setOrientation(orientation);
        initPresenter();
    }

    /**
     * Both views are detached if present and then re-added, so calling this again never adds a
     * view twice. Until both views exist, only the base orientation changes.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        if (toCView != null && cashView != null) {
            if (indexOfChild(cashView) != -1) {
                removeView(cashView);
            }
            if (indexOfChild(toCView) != -1) {
                removeView(toCView);
            }
            // When horizontal, the ToC view comes first and is bottom-aligned. Otherwise the
            // cash view comes first and is centered.
            if (orientation == HORIZONTAL) {
                setGravity(Gravity.BOTTOM);
                addView(toCView);
                addView(cashView);
            } else {
                setGravity(Gravity.CENTER);
                addView(cashView);
                addView(toCView);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_red_packet_proxy;
    }

    @Override
    protected void initViews() {
        toCView = new ToCRedPacketView(getContext());
        cashView = new CashRedPacketView(getContext());
    }

    /**
     * Both views get the same presenter and live model. The presenter in turn keeps both views, so
     * any request result can update either one.
     */
    private void initPresenter() {
        presenter = new RedPacketPresenterImpl(toCView, cashView);

        toCView.setLiveModel(liveModel);
        cashView.setLiveModel(liveModel);

        toCView.setPresenter(presenter);
        cashView.setPresenter(presenter);
    }

    /**
     * onCreate and onResume start both views in the same way.
     */
    @Override
    public void onCreate() {
        if (cashView != null) {
            cashView.onStart();
        }
        if (toCView != null) {
            toCView.onStart();
        }
    
        Logger.infoRecord(true, "%s onCreate", RedPacketViewProxy.class.getSimpleName());
    }

    @Override
    public void onResume() {

        if (cashView != null) {
            cashView.onStart();
        }
        if (toCView != null) {
            toCView.onStart();
        }

        Logger.infoRecord(true, "%s onResume", RedPacketViewProxy.class.getSimpleName());
    }

    /**
     * Pausing releases the cash view but only stops the ToC view.
     */
    @Override
    public void onPause() {

        if (cashView != null) {
            cashView.onRelease();
        }

        if (toCView != null) {
            toCView.onStop();
        }
        Logger.infoRecord(true, "%s onPause", RedPacketViewProxy.class.getSimpleName());
    }

    /**
     * Destroy only hides the content of both views.
     */
    @Override
    public void onDestroy() {

        if (cashView != null) {
            cashView.hideContent();
        }
        if (toCView != null) {
            toCView.hideContent();
        }

        Logger.infoRecord(true, "%s onDestroy", RedPacketViewProxy.class.getSimpleName());
    }

    /**
     * EventBus calls this on the main thread for each posted TocRedPacketModelList while the proxy
     * is registered. A null event, null list or empty list is logged and dropped.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(TocRedPacketModelList event) {
        if (event == null || event.bonus_list == null || event.bonus_list.size() == 0) {
            Logger.infoRecord(true, "RedPacketViewProxy", "onEventMainThread event == null");
            return;
        }

        if (toCView != null) {

            toCView.pushRedPacketList(event.bonus_list);
        }

    }

    /**
     * onStop marks the cash packet expired and leaves the ToC view as it is.
     */
    @Override
    public void onStop() {
        if (cashView != null) {
            cashView.showRedPacketExpired();
        }
    }

    /**
     * Builds wrap-content params for a RelativeLayout parent that pin the proxy to the
     * bottom-right corner, with right and bottom margins of 10 and 95 passed through
     * DensityUtils.dpToPx.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DensityUtils.dpToPx(context, 10.0f),
                DensityUtils.dpToPx(context, 95.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return params;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The isRegistered guard keeps repeated attach calls from registering this subscriber
        // twice. Registering here and removing on detach limit event delivery to the time the view
        // is attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);

            Logger.infoRecord(true, "%s onAttachedToWindow", RedPacketViewProxy.class.getSimpleName());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering on detach stops events reaching a view that is off screen and lets
        // EventBus drop its reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);

            Logger.infoRecord(true, "%s onDetachedFromWindow", RedPacketViewProxy.class.getSimpleName());
        }
    }
}

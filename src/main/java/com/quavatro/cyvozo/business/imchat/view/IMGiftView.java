/*
 * Hosts a gift wall inside a chat screen: it first inflates a loading placeholder, then builds the
 * wall in a task posted to a Handler and swaps it in once that task runs. giftWallDelegate stays
 * null until the task runs, and the attach and detach hooks use that to decide whether to re-post
 * the build, cancel it, or release a built wall. The view also registers itself as the wall's
 * listener and relays each event to an optional callback set through setGiftWallCallBack.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import java.lang.ref.SoftReference;

public class IMGiftView extends CustomBaseViewLinear implements GiftWallListener {

    /**
     * Null until buildTask has run; refreshGiftWall and the window hooks check it to tell whether
     * the wall exists yet.
     */
    private GiftWallView giftWallDelegate;
    private GiftWallListener callBack;
    private Handler buildHandler;
    private Runnable buildTask;

    public IMGiftView(Context context) {
        super(context);
    }

    public IMGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiftWallCallBack(GiftWallListener callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps at most one pending build, since initViews may already
        // have posted the same task.
        if (giftWallDelegate == null && buildTask != null) {
            buildHandler.removeCallbacks(buildTask);
            buildHandler.post(buildTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (giftWallDelegate != null) {
            giftWallDelegate.release();
        } else if (buildTask != null) {
            buildHandler.removeCallbacks(buildTask);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.loading;
    }

    @Override
    protected void initViews() {
        // The task reads the view through this reference; when get() returns null, the freshly
        // built wall is released instead of added.
        final SoftReference<IMGiftView> giftViewSoftReference = new SoftReference<>(this);
        // The no-argument Handler uses the Looper of the thread calling initViews, so the build
        // runs later on that same thread.
        buildHandler = new Handler();
        buildTask = new Runnable() {
            @Override
            public void run() {
                // A 2 x 4 grid gives 8 gifts per page; building the wall loads its gifts.
                giftWallDelegate = new GiftWallDelegate.Builder(
                        IMGiftView.this.getContext()
                ).setRow(2).setColumn(4)
                        .setBottomColor(R.drawable.indicator_giftwall_chat_selector)
                        .setBgColor(R.color.white)
                        .setType("gift_wall_chat")
                        .setListener(giftViewSoftReference.get())
                        .build();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // The view may already be gone by the time this runs
                IMGiftView im = giftViewSoftReference.get();
                if (im != null) {
                    // Hide the placeholder from getLayoutId before adding the wall so only one of
                    // them shows.
                    im.findViewById(R.id.loading_container).setVisibility(View.GONE);
                    im.addView((View) giftWallDelegate, layoutParams);
                } else {
                    giftWallDelegate.release();
                }
            }
        };
        buildHandler.post(buildTask);
    }

    /**
     * This and the listener methods below forward to callBack only when it is set; events arriving
     * before setGiftWallCallBack are dropped, not queued.
     */
    @Override
    public void onShow2() {
        if (callBack != null) {
            callBack.onShow2();
        }
    }

    @Override
    public void onGiftSelected(int categoryPosition, GiftModel giftModel) {
        if (callBack != null) {
            callBack.onGiftSelected(categoryPosition, giftModel);
        }
    }

    @Override
    public void onHide(boolean isShowAnimation) {
        if (callBack != null) {
            callBack.onHide(isShowAnimation);
        }
    }

    @Override
    public void sendGift2(GiftSendParam params) {
        if (callBack != null) {
            callBack.sendGift2(params);
        }
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {
        if (callBack != null) {
            callBack.sendContinueGiftEnd(reqContinueGiftEndParam);
        }
    }

    @Override
    public void onDragStart() {
        if (callBack != null) {
            callBack.onDragStart();
        }
    }

    @Override
    public void onDragEnd() {
        if (callBack != null) {
            callBack.onDragEnd();
        }
    }

    public void refreshGiftWall() {
        // No-op until the posted build has created the wall.
        if (giftWallDelegate != null) {
            giftWallDelegate.refresh();
        }
    }
}

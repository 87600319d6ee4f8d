package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetterList;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallDataSource;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.CallbackRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Room module in front of the gift wall. Every call goes through a proxy, so the wall's view stub
 * is inflated only when the wall is first opened or cleared.
 */
public class GiftWallController extends BaseRoomModule {

    /**
     * Queues calls until the stub is inflated, then forwards them straight to the inflated view.
     */
    private final DelegateProxy delegate = new DelegateProxy();

    public GiftWallController(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Does nothing if the wall was never inflated.
        delegate.releaseGiftWall();
    }

    public boolean runPendingActions() {
        return delegate.isGiftWallShowing();
    }

    public void hideGiftWall(boolean b) {
        delegate.hideGiftWall(b);
    }

    public void setTopSelectView(View inflate) {
        delegate.setTopSelectView(inflate);
    }

    public void pauseGiftWall() {
        delegate.pauseGiftWall();
    }

    public void resumeGiftWall() {
        delegate.removeTopSelectView();
    }

    public void clearGiftWall() {
        delegate.clearGiftWall();
    }

    public void showSelectGiftView() {
        delegate.showSelectGiftView();
    }

    public void showGiftWall() {
        RoomActivity context = getRoomActivity();
        LiveModel mLiveModel = getLiveModel();
        DelegateProxy delegate = this.delegate;
        // Multi-live is checked before newbie, so a room that is both gets "gift_wall_multi_room".
        // The three branches differ only in the type string.
        if (mLiveModel.isMultiLive()) {
            // Before inflation, configure and load are both queued, and they replay in that order.
            delegate.configure(new GiftWallDelegate.Builder(context)
                    .setRow(2)
                    .setColumn(4)
                    .setBottomColor(R.drawable.indicator_giftwall_selector)
                    .setBgColor(R.color.business_giftwall_item_color)
                    .setType("gift_wall_multi_room")
                    .setLiveUid(mLiveModel.creator.id)
                    .setLiveId(mLiveModel.id)
                    .setSliderColor(R.color.business_giftwall_color)
                    .setListener(fragment)).loadGiftWall();
        } else if (mLiveModel.isNewBie()) {
            delegate.configure(new GiftWallDelegate.Builder(context)
                    .setRow(2)
                    .setColumn(4)
                    .setBottomColor(R.drawable.indicator_giftwall_selector)
                    .setBgColor(R.color.business_giftwall_item_color)
                    .setType("gift_wall_newbie_room")
                    .setLiveUid(mLiveModel.creator.id)
                    .setLiveId(mLiveModel.id)
                    .setSliderColor(R.color.business_giftwall_color)
                    .setListener(fragment)).loadGiftWall();
        } else {
            delegate.configure(new GiftWallDelegate.Builder(context)
                    .setRow(2)
                    .setColumn(4)
                    .setBottomColor(R.drawable.indicator_giftwall_selector)
                    .setBgColor(R.color.business_giftwall_item_color)
                    .setType("gift_wall_room")
                    .setLiveUid(mLiveModel.creator.id)
                    .setLiveId(mLiveModel.id)
                    .setSliderColor(R.color.business_giftwall_color)
                    .setListener(fragment)).loadGiftWall();
        }
        // The user's level letters of the wall's gifts: a level gift chosen on the wall shows its tip.
        String type = mLiveModel.isMultiLive() ? "gift_wall_multi_room" : mLiveModel.isNewBie() ? "gift_wall_newbie_room" : "gift_wall_room";
        new GiftWallDataSource(type, mLiveModel.creator.id, mLiveModel.id).loadUserLevelLetters(type)
                .filter(letters -> letters != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(delegate::setUserLevelLetterData, error -> { });
        delegate.openGiftWall();
    }

    /**
     * Before inflation, calls that carry state are queued in pendingCalls and replayed in order on
     * inflation. Calls that only matter to a visible wall (hide, isShowing, release) are dropped.
     * A queued call made before the first configure is also dropped, because pendingCalls is still
     * null. The wall is com.cyvozo.gift's GiftWallDelegate: configure gives it its settings
     * (setBuilder), load builds it (init, once until it is released), open shows it, and the top
     * select view is its top view.
     */
    class DelegateProxy {
        @Nullable
        private CallbackRegistry<GiftWallDelegate> pendingCalls;
        @Nullable
        private GiftWallDelegate  inflatedDelegate;
        /**
         * Whether the wall is built (init) since it was inflated or last released: opened again,
         * it keeps its gifts and the chosen one, as a rebuilt wall has none until its list loads
         * again (a send tapped meanwhile sent nothing).
         */
        private boolean built;

        public DelegateProxy configure(GiftWallDelegate.Builder builder) {
            if (inflatedDelegate != null) {
                inflatedDelegate.setBuilder(builder);
                return DelegateProxy.this;
            }

            // A configure before inflation starts a fresh registry and discards anything queued
            // earlier. Only the latest configuration and the calls after it are replayed.
            pendingCalls = new CallbackRegistry<>();
            pendingCalls.register(d -> d.setBuilder(builder));
            return DelegateProxy.this;
        }

        public void setData(final List<GiftModel> mGiftModels) {
            if(inflatedDelegate != null) {
                inflatedDelegate.setData(mGiftModels);
            } else if(pendingCalls != null) {
                pendingCalls.register(d -> d.setData(mGiftModels));
            }
        }

        public void setUserLevelLetterData(final GiftUserLevelLetterList giftUserLevelLetterList) {
            if(inflatedDelegate != null) {
                inflatedDelegate.setUserLevelLetterData(giftUserLevelLetterList);
            } else if(pendingCalls != null) {
                pendingCalls.register(d -> d.setUserLevelLetterData(giftUserLevelLetterList));
            }
        }

        /**
         * Inflates at most once. Queued calls run on the new view, and the registry is then
         * dropped so later calls go direct.
         */
        private void inflateDelegate() {
            if (inflatedDelegate == null) {
                ViewStub stub = (ViewStub)getRootView().findViewById(R.id.room_giftwall_stub);
                if (stub != null) {
                    inflatedDelegate = (GiftWallDelegate) stub.inflate();
                    // Inflation requires an earlier configure, since that is what creates the
                    // registry.
                    Contracts.assertValid(pendingCalls != null);
                    pendingCalls.dispatch(inflatedDelegate);
                    pendingCalls = null;

                }
            }
        }
        public void clearGiftWall() {
            // Clear and open are the only calls that force inflation. A clear before the first
            // configure (a link's slot closing as the room's link manager is let go) is dropped,
            // as the other calls before it are: there is no wall to clear yet.
            if (pendingCalls == null && inflatedDelegate == null) {
                return;
            }
            inflateDelegate();
            if(inflatedDelegate != null)
                inflatedDelegate.refresh();
        }

        public void openGiftWall() {
            inflateDelegate();
            if(inflatedDelegate != null)
                inflatedDelegate.show(true);
        }

        public void hideGiftWall(boolean b) {
            if(inflatedDelegate != null)
                inflatedDelegate.hide(b);
        }

        public boolean isGiftWallShowing() {
            // A wall that was never inflated counts as not showing.
            return inflatedDelegate != null && inflatedDelegate.isShowing();
        }

        public void removeTopSelectView() {
            if(inflatedDelegate != null)
                inflatedDelegate.collapseTopView();
            else if(pendingCalls != null) {
                // Removes a queued setTopSelectView by its fixed name, so that view never reaches
                // the wall.
                pendingCalls.unregister("topSelectView");
            }
        }

        public void pauseGiftWall() {
            if(inflatedDelegate != null)
                inflatedDelegate.hide(false);
            else if(pendingCalls != null) {
                pendingCalls.register(d -> d.hide(false));
            }
        }

        public void showSelectGiftView() {
            if(inflatedDelegate != null)
                inflatedDelegate.showSelectGiftView();
            else if(pendingCalls != null) {
                pendingCalls.register(d -> d.showSelectGiftView());
            }
        }

        public void setTopSelectView(View view) {
            if(inflatedDelegate != null)
                inflatedDelegate.bindTopView(view);
            else if(pendingCalls != null) {
                // A fixed name means a later call replaces the queued one. The LinkedHashMap keeps
                // the replacement in the first call's position.
                pendingCalls.register("topSelectView", d -> d.bindTopView(view));
            }
        }

        public void loadGiftWall() {
            if(inflatedDelegate != null) {
                if (!built) {
                    inflatedDelegate.init();
                }
            } else if(pendingCalls != null) {
                pendingCalls.register(d -> d.init());
            }
            built = true;
        }

        public void releaseGiftWall() {
            if(inflatedDelegate != null)
                inflatedDelegate.release();
            built = false;
        }
    }
}

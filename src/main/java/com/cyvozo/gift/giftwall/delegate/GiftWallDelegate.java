/*
 * Assembles a gift-sending panel from child views made by a GiftWallSubmoduleFactory: a bottom
 * bar, gift and backpack sliders, an optional top bar and continue-send bar, a page switcher and a
 * number picker, and keeps them in step. init builds the views in a fixed order, creates the gift
 * and backpack presenters and reads the remembered gift id. Presenters answer through setData and
 * setPackersData, while EventBus handlers merge room updates, apply balances and reload the
 * backpack. Selection lives in giftList, packersList, selectedGift, selectedPackers and
 * selectedGiftId and is pushed to the factory's views after changes. Sends leave through the
 * builder's listener as GiftSendParam, with comboCode tying repeated sends together, and show or
 * hide run 200 ms slide-and-fade animators.
 */
package com.cyvozo.gift.giftwall.delegate;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvozo.gift.giftwall.bottom.BottomView;
import com.cyvozo.gift.giftwall.bottom.ContinueSendView;
import com.cyvozo.gift.giftwall.bottom.SelectNumView;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetterList;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.delegate.model.RoomGiftWallH5Banner;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallNetDataSource;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersNetDataSource;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.presenter.GiftWallPresenter;
import com.cyvozo.gift.giftwall.delegate.presenter.PackersPresenter;
import com.cyvozo.gift.giftwall.event.BagCheckEvent;
import com.cyvozo.gift.giftwall.event.BalanceNotEnoughEvent;
import com.cyvozo.gift.giftwall.event.BottomRefreshEvent;
import com.cyvozo.gift.giftwall.event.DiamondBalanceEvent;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.cyvozo.gift.giftwall.event.GiftWallRefreshEvent;
import com.cyvozo.gift.giftwall.event.GiftWallResetEvent;
import com.cyvozo.gift.giftwall.event.RoomGiftWallDataRefreshEvent;
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate;
import com.cyvozo.gift.giftwall.factory.GiftWallSubmoduleFactory;
import com.cyvozo.gift.giftwall.slider.GiftWallSliderCallback;
import com.cyvozo.gift.giftwall.slider.GiftWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.packers.PackersWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersPageListener;
import com.cyvozo.gift.giftwall.top.GiftBackPackersView;
import com.cyvozo.gift.giftwall.top.TopView;
import com.cyvozo.gift.giftwall.config.GiftWallTypes;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.cyvozo.user.account.BalanceChangeEvent;
import com.quavatro.cyvozo.user.account.BalanceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the page-switch callback of GiftBackPackersView, so onSliderPageChanged is what swaps
 * between the gift slider and the backpack slider.
 */
public class GiftWallDelegate extends RelativeLayout implements GiftWallView, GiftBackPackersView.SliderViewCallBack {
    /**
     * Set by setBuilder or init; most methods read builder.listener, its flags and its sizes
     * without checking builder for null, so init must have run before them.
     */
    private Builder builder;
    /**
     * Both animators are built on first use and then reused; destroy drops them so a later show or
     * hide builds them again.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * The gift last passed to sendGift or picked when switching pages; reportContinueGiftEnd reads
     * its id when a combo ends.
     */
    private GiftModel selectedGift;
    /**
     * Fallback store for the gift to preselect, read with default 0; init uses it only when the
     * store for the current liveType holds 0.
     */
    private final EventCenter.EventChannel defaultSelectGiftIdStore = EventCenter.create("default_select_gift_id", 0);


    /**
     * Holds every child view of the panel; its getters return null for a view that has not been
     * created yet, which is why callers check each result.
     */
    private final GiftWallSubmoduleFactory submoduleFactory = new GiftWallSubmoduleFactory(getContext());

    @NonNull
    private final List<GiftModel> giftList = new ArrayList<>();
    //背包
    private final List<PackersModel> packersList = new ArrayList<>();
    private PackersPresenter packersPresenter;
    /**
     * Survives rebuilds of packersList, so updatePackersSelection can carry the earlier choice
     * over to the fresh entries.
     */
    private PackersModel selectedPackers;
    /**
     * Reloads are requested by calling clearReference on it from refresh, network recovery and
     * data refresh events.
     */
    private GiftWallPresenter giftPresenter;
    /**
     * A millisecond timestamp string, renewed by sendGift for every click type except 2, so
     * continue-bar sends share the code of the send that started the combo.
     */
    private String comboCode = "";
    private GiftUserLevelLetterList userLevelLetterList;
    /**
     * Id of the gift to preselect; 0 means take the first gift. Set by init, by mergeGiftData and
     * reset to 0 by refreshGiftSlider when no gift matches.
     */
    private int selectedGiftId = 0;

    public GiftWallDelegate(Context context) {
        super(context);
    }

    public GiftWallDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftWallDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public GiftWallView setBuilder(Builder builder) {
        this.builder = builder;
        return this;
    }

    @Override
    public GiftWallView init() {
        return init(builder);
    }

    @Override
    public GiftWallView init(Builder builder) {
        this.builder = builder;

        giftList.clear();
        if (packersList.size() != 0) {
            packersList.clear();
        }

        try {
            // A failure while removing children is only logged, so init goes on to build the new
            // views.
            removeAllViews();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }

        // Order matters: both sliders anchor above the bottom bar's id, the top view and page
        // switcher anchor above views made earlier, and the number picker is added last so
        // RelativeLayout draws it over the rest.
        addBottomView();
        addGiftSliderView();
        addPackersSliderView();
        // With the top view disabled, addGiftPackersView anchors the page switcher above the gift
        // slider instead.
        if (!this.builder.disableTopView) {
            addTopView();
        }
        if (!this.builder.disableContinueSend) {
            addContinueSendView();
        }
        addGiftPackersView();
        addSelectNumView();

        // The gift data source is keyed by the live type, uid and id taken from the builder.
        GiftWallNetDataSource mGiftWallModel = new GiftWallNetDataSource(builder.liveType, builder.liveUid, builder.liveId);
        this.giftPresenter = new GiftWallPresenter(this, mGiftWallModel);
        // Unless disableGiftLoad is set, clearReference is called on the new presenter straight
        // away.
        if (!this.builder.disableGiftLoad) {
            this.giftPresenter.clearReference();
        }

        PackersNetDataSource packersWallModel = new PackersNetDataSource(1);
        this.packersPresenter = new PackersPresenter(this, packersWallModel);

        // Stored gift id for this wall type, read with default 0. Example: this store holds 0 and
        // the fallback holds 37, so selectedGiftId becomes 37; if this store holds 12, it becomes
        // 12.
        EventCenter.EventChannel mServerSelectGiftIdStore = EventCenter.create(builder.liveType, 0);
        this.selectedGiftId = (mServerSelectGiftIdStore.get() == 0 ? defaultSelectGiftIdStore.get() : mServerSelectGiftIdStore.get());
        // No host registers the wall: it hears its bag, balance and room updates from here on.
        registerEventBus();
        return this;
    }

    /**
     * Anchored to the bottom over the bar; a chosen number goes to onSelectNumChanged and hiding
     * the picker turns the bar's arrow back down.
     */
    private void addSelectNumView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        SelectNumView selectNumView = (SelectNumView) submoduleFactory.createSelectNumView();
        selectNumView.setGiftWallSelectNumListener(new SelectNumView.SelectNumListener() {
            @Override
            public void onNumChosen(String selectedNum) {
                onSelectNumChanged(selectedNum);
            }

            @Override
            public void onHide() {
                setSelectNumIcon(false);
            }
        });
        addView(selectNumView, params);
    }


    /**
     * Gives the chosen count string to the bottom bar, turns its arrow down and closes the picker.
     */
    private void onSelectNumChanged(String num) {
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.setNum(num);
        }
        setSelectNumIcon(false);
        hideSelectNumView();
    }


    /**
     * Sits above the gift slider when the factory reports its id; -1 from getSliderViewId means no
     * id is known and no rule is added.
     */
    private void addTopView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (submoduleFactory.getSliderViewId() != -1) {
            params.addRule(ABOVE, submoduleFactory.getSliderViewId());
        }
        addView(submoduleFactory.createTopView(builder.liveType, builder.themeColor), params);
    }

    /**
     * Places the page switcher above the top view, or above the gift slider when the top view is
     * disabled, and registers this class for its page changes.
     */
    private void addGiftPackersView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getSliderViewId() != -1) {
            if (submoduleFactory.getTopView() != null) {
                params.addRule(ABOVE, submoduleFactory.getTopView().getId());
            } else {
                // Reached only when the top view is absent, so the gift slider must already exist,
                // which init's order ensures.
                params.addRule(ABOVE, submoduleFactory.getGiftSliderView().getId());
            }
        }
        ViewGroup giftPackersView = submoduleFactory.createGiftPackersView();
        // The cast assumes the factory's page switcher is a GiftBackPackersView.
        GiftBackPackersView backPackersView = (GiftBackPackersView) giftPackersView;
        backPackersView.setOnSliderViewCallBack(this);
        addView(giftPackersView, params);
    }

    /**
     * Builds the gift slider at full screen width and the builder's maxHeight, anchored above the
     * bottom bar.
     */
    private void addGiftSliderView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(ABOVE, submoduleFactory.getBottomViewId());
        }

        final int width = DensityUtils.getScreenWidth(getContext());
        // This local builder shadows the field, so the colours and height below are read through
        // this.builder.
        GiftWallSliderContainer.Builder builder = new GiftWallSliderContainer.Builder(getContext())
                .setWidth(width)
                .setHeight(this.builder.maxHeight)
                .setBackgroundColor(this.builder.sliderColor)
                .setIndicatorDrawable(this.builder.bottomColor)
                .setDecorationColor(this.builder.accentColor)
                .setCallBack(new GiftWallSliderCallback() {
                    @Override
                    public void onGiftSelected(GiftModel gift, boolean isSelected) {
                        //更新数据
                        for (GiftModel temp : giftList) {
                            if (temp != null) {
                                temp.isSelected = temp.id == gift.id && isSelected;
                            }
                        }
                        GiftModel selectedGift = null;
                        if (isSelected) {
                            selectedGift = gift;
                        }
                        // updateGiftViews then redraws the slider from the updated flags and
                        // informs the top, bottom and continue bars.
                        updateGiftViews(selectedGift, isSelected);
                    }

                    @Override
                    public void setBannerVisibility(int position, int sendBtnVisibility) {
                        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
                        if (bottomView != null) {
                            bottomView.setSendButtonVisibility(sendBtnVisibility);
                        }
                    }
                });

        addView(submoduleFactory.createGiftSliderView(builder), params);
    }

    /**
     * Same size and anchor as the gift slider; onSliderPageChanged keeps just one of the two
     * visible.
     */
    private void addPackersSliderView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(ABOVE, submoduleFactory.getBottomViewId());
        }

        final int width = DensityUtils.getScreenWidth(getContext());
        PackersWallSliderContainer.Builder builder = new PackersWallSliderContainer.Builder(getContext())
                .setWidth(width)
                .setHeight(this.builder.maxHeight)
                .setBackgroundColor(this.builder.sliderColor)
                .setIndicatorDrawable(this.builder.bottomColor)
                .setDecorationColor(this.builder.accentColor)
                .setCallBack(new PackersPageListener() {
                    @Override
                    public void onPackersSelected(PackersModel packersModel) {
                        // Matches by gift id when both entries have a gift, else by equal item_id
                        // and src_type when neither has one; every other entry is cleared.
                        // Example: list gift ids [3, 5, 3] and a tap on gift 3 flag entries 0 and
                        // 2 and clear entry 1.
                        if (packersModel != null) {
                            int len = packersList.size();
                            for (int i = 0; i < len; i++) {
                                PackersModel temp = packersList.get(i);
                                if (temp != null) {
                                    if (temp.getGiftModel() != null && packersModel.getGiftModel() != null && temp.getGiftModel().id == packersModel.getGiftModel().id) {
                                        temp.setSelect(true);
                                        // The tapped model is flagged too whenever a list entry
                                        // matches it.
                                        packersModel.setSelect(true);
                                    } else if (temp.getItem_id() == packersModel.getItem_id() && temp.getSrc_type() == packersModel.getSrc_type() && packersModel.getGiftModel() == null && temp.getGiftModel() == null) {
                                        temp.setSelect(true);
                                        packersModel.setSelect(true);
                                    } else {
                                        temp.setSelect(false);
                                    }
                                }
                            }
                            // Kept so a later setPackersData can restore this choice through
                            // updatePackersSelection.
                            selectedPackers = packersModel;
                            updatePackersViews(packersModel);

                        }
                    }
                });

        addView(submoduleFactory.createPackersSliderView(builder), params);
    }

    /**
     * Redraws the backpack slider and gives the entry's gift model to the bottom and continue
     * bars; the caller has already checked the entry for null.
     */
    private void updatePackersViews(PackersModel selectedPackers) {
        PackersWallSliderContainer containerView = (PackersWallSliderContainer) submoduleFactory.getPackersSliderView();
        if (containerView != null) {
            containerView.updateData(packersList, selectedPackers);
        }
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.setGift(selectedPackers.getGiftModel());
        }
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.setChosenGift(selectedPackers.getGiftModel(), true);
        }
    }

    /**
     * Unlike updateGiftViewsOnChange, this redraws the slider with -1 as the selected id and
     * updates the bottom bar whatever page is shown.
     */
    private void updateGiftViews(GiftModel selectedGift, boolean isSelected) {
        TopView topView = (TopView) submoduleFactory.getTopView();
        if (topView != null) {
            topView.updateChosenGift(selectedGift, isSelected);
        }
        GiftWallSliderContainer containerView = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
        if (containerView != null) {
            containerView.setData(giftList, -1);
        }
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.setChosenGift(selectedGift, isSelected, userLevelLetterList);
        }
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.setChosenGift(selectedGift, isSelected);
        }
    }


    /**
     * 更新选中礼物相关的视图, 底部视图只在礼物页时更新
     *
     * @param selectedGift
     * @param isSelected
     */
    private void updateGiftViewsOnChange(GiftModel selectedGift, boolean isSelected) {
        // Leaves the slider alone, since refreshGiftSlider sets the slider's data itself after its
        // loop.
        TopView topView = (TopView) submoduleFactory.getTopView();
        if (topView != null) {
            topView.updateChosenGift(selectedGift, isSelected);
        }

        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        // isGiftPage is also true when there is no page switcher, so a panel without one always
        // updates its bottom bar here.
        if (bottomView != null && isGiftPage()) {
            bottomView.setChosenGift(selectedGift, isSelected, userLevelLetterList);
        }
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.setChosenGift(selectedGift, isSelected);
        }
    }


    /**
     * Created first because both sliders and the continue bar position themselves from its id.
     */
    private void addBottomView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        BottomView bottomView = (BottomView) submoduleFactory.createBottomView(builder.liveType, builder.themeColor);
        bottomView.setGiftWallBottomListener(new BottomView.GiftWallBottomListener() {
            @Override
            public void onSendGift(@Nullable GiftModel giftModel) {
                // Nothing happens without a gift or a listener. Types 0, 2 and 5 send with click
                // type 0 and report onGiftSelected; type 1 sends and opens the continue bar; type
                // 4 posts the gift's extra event instead of sending; 3 and unknown types just
                // send.
                if (giftModel != null && builder.listener != null) {
                    switch (giftModel.type) {
                        case 0:
                        case 2:
                        case 5:
                            sendGift(giftModel, 0);
                            builder.listener.onGiftSelected(0, giftModel);
                            break;
                        case 1:
                            // Example: bundle 1 sends click type 1 and bundle 10 sends 0; sendGift
                            // also zeroes the click type whenever bundle exceeds 1.
                            sendGift(giftModel, giftModel.bundle <= 1 ? 1 : 0);
                            // Nothing else shows the continue bar after a combo gift's first send.
                            onContinueGiftSent(giftModel);
                            break;
                        case 4:
                            if (giftModel.extra != null) {
                                EventBus.getDefault().post(giftModel.extra.event);
                            }
                            break;
                        case 3:
                        default:
                            sendGift(giftModel, 0);
                            break;
                    }
                }
            }

            @Override
            public void onChargeClick() {
                // The charge tap is reported as onDragStart and the exchange tap as onDragEnd on
                // the listener.
                if (builder.listener != null) {
                    builder.listener.onDragStart();
                }
            }

            @Override
            public void onExchangeClick() {
                if (builder.listener != null) {
                    builder.listener.onDragEnd();
                }
            }

            @Override
            public void onNumClick() {
                onSendNumClicked();
            }
        });
        addView(bottomView, params);
    }

    /**
     * Opens the number picker and turns the bottom bar's arrow up until a number is chosen or the
     * picker hides.
     */
    private void onSendNumClicked() {
        showSelectNumView();
        setSelectNumIcon(true);//高亮向上显示箭头
    }

    private void showSelectNumView() {
        SelectNumView selectNumView = submoduleFactory.getSelectNumView();
        if (selectNumView != null) {
            selectNumView.show();
        }
    }


    private void hideSelectNumView() {
        SelectNumView selectNumView = submoduleFactory.getSelectNumView();
        if (selectNumView != null) {
            selectNumView.hide();
        }
    }


    private void setSelectNumIcon(boolean up) {
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.setNumIcon(up);
        }
    }

    @Override
    public void onContinueGiftSent(GiftModel giftModel) {
        // Shows the continue bar only for a type 1 gift with bundle at most 1 while continue
        // sending is enabled, and only if both bars exist; the send button stays hidden until
        // onCountdownFinished restores it.
        if (giftModel != null
                && giftModel.type == 1
                && giftModel.bundle <= 1
                && !builder.disableContinueSend) {
            ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (continueSendView != null && bottomView != null) {
                bottomView.setSendButtonVisibility(GONE);
                continueSendView.show();
            }

        }
    }


    /**
     * Without a known bottom-bar id no rule is added, so the bar stays at RelativeLayout's default
     * top-left place.
     */
    private void addContinueSendView() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_PARENT_BOTTOM);
        }
        ContinueSendView view = (ContinueSendView) submoduleFactory.createContinueSendView();
        view.setContinueSendListener(new ContinueSendView.ContinueSendListener() {


            @Override
            public void onCountdownFinished() {
                ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
                if (continueSendView != null) {
                    continueSendView.setVisibility(View.GONE);
                }

                BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
                if (bottomView != null) {
                    bottomView.setSendButtonVisibility(View.VISIBLE);
                }
                reportContinueGiftEnd();
            }

            // Reports the id of the last sent gift with the current comboCode; skipped when there
            // is no listener or no gift has been sent yet.
            public void reportContinueGiftEnd() {
                ReqContinueGiftEndParam param = new ReqContinueGiftEndParam();
                if (builder.listener != null && selectedGift != null) {
                    param.gift_id = selectedGift.id;
                    param.combo_code = comboCode;
                    builder.listener.sendContinueGiftEnd(param);
                }
            }

            @Override
            public void onSendGift(GiftModel gift) {
                // Click type 2 makes sendGift keep the running comboCode instead of starting a new
                // one.
                sendGift(gift, 2);
            }
        });
        addView(view, params);
    }


    @Override
    public void slideIn() {
        showAnimated();
        BalanceManager.getInstance().refreshBalance();
        refreshPackersIfSelected();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        if (builder.listener != null) {
            builder.listener.onShow2();
        }

        BalanceManager.getInstance().refreshBalance();
        refreshPackersIfSelected();
    }

    @Override
    public void show(boolean useAnim) {
        if (useAnim) {
            slideIn();
        } else {
            show();
        }
    }

    @Override
    public void refresh() {
        if (giftPresenter != null) {
            giftPresenter.clearReference();
        }
    }

    @Override
    public boolean isReady() {
        return giftPresenter != null;
    }

    @Override
    public void hide(boolean useAnim) {
        if (useAnim) {
            hideAnimated();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void collapseTopView() {
        TopView topView = (TopView) submoduleFactory.getTopView();
        if (topView != null) {
            topView.hideSelectGiftView();
        }
    }

    @Override
    public void showSelectGiftView() {
        TopView topView = (TopView) submoduleFactory.getTopView();
        if (topView != null) {
            topView.setSelectGiftViewVisibility(VISIBLE);
        }
    }

    @Override
    public void bindTopView(View topView) {
        TopView topView1 = (TopView) submoduleFactory.getTopView();
        if (topView1 != null) {
            topView1.attachSelectGiftView(topView);
        }
    }

    /**
     * 展示背包页时刷新背包
     */
    private void refreshPackersIfSelected() {
        // The posted BagCheckEvent also reaches this class's own handler, which asks the backpack
        // presenter to reload.
        if (isPackersPage()) {
            EventBus.getDefault().post(new BagCheckEvent());
        }
    }

    public void sendGift(GiftModel selectedGift, int clickType) {
        // A null gift is ignored. builder.listener must be set here: the bottom-bar path checks it
        // first, the continue-bar path does not.
        if (selectedGift != null) {
            this.selectedGift = selectedGift;
            // Every click type but 2 starts a new combo, so the code stays fixed only across
            // continue-bar sends.
            if (clickType != 2) {
                comboCode = String.valueOf(System.currentTimeMillis());
            }


            int gt = 0;
            // gt is 4 for a gift whose from_type is 1 and 0 otherwise.
            if (selectedGift.from_type == 1) {
                gt = 4;
            }
            IKLog.debug("发送:sendGift 的 gt:", gt + "   from_type= " + selectedGift.from_type);
            int bz_type = GiftWallTypes.getTypeCode(builder.liveType);
            // The click type is sent only for bundles of at most 1. Example: bundle 10 with click
            // type 2 sends 0, yet keeps the running comboCode.
            GiftSendParam req = new GiftSendParam(selectedGift.id, selectedGift.name,
                    selectedGift.type, 1, selectedGift.bundle,
                    selectedGift.bundle <= 1 ? clickType : 0, gt,
                    comboCode, bz_type);
            builder.listener.sendGift2(req);
        }
    }


    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        submoduleFactory.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }
        setVisibility(GONE);
        showAnimator = null;
        hideAnimator = null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View topView = submoduleFactory.getTopView();
        int topDistance;
        if (topView != null) {
            topDistance = topView.getTop();
        } else {
            View topView2 = submoduleFactory.getGiftSliderView();
            topDistance = topView2.getTop();
        }
        boolean result;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (topDistance > event.getY()) {
                hideAnimated();
            }
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * These three events only trigger a balance refresh; the bottom bar is updated by the
     * BalanceChangeEvent handler.
     */
    public void onEventMainThread(GiftWallEvent event) {
        BalanceManager.getInstance().refreshBalance();
    }

    public void onEventMainThread(GiftWallRefreshEvent event) {
        BalanceManager.getInstance().refreshBalance();
    }

    public void onEventMainThread(DiamondBalanceEvent event) {
        BalanceManager.getInstance().refreshBalance();
    }

    /**
     * Events with an empty balance string are dropped.
     */
    public void onEventMainThread(BalanceChangeEvent balanceChangeEvent) {
        if (balanceChangeEvent != null && !TextUtils.isEmpty(balanceChangeEvent.balance)) {
            setAccount(balanceChangeEvent.balance, balanceChangeEvent.starlight, balanceChangeEvent.point, balanceChangeEvent.blackDiamond);
        }
    }

    public void onEventMainThread(BalanceNotEnoughEvent checkEvent) {
        if (checkEvent != null) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null) {
                bottomView.showBalanceNotEnoughDialog();
            }
        }
    }

    /**
     * Closes the bottom bar's dialog and slides the panel away, only when the bottom bar exists.
     */
    public void onEventMainThread(BottomRefreshEvent checkEvent) {
        if (checkEvent != null) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null) {
                bottomView.dismissDialog();
                hideAnimated();
            }
        }
    }

    public void onEventMainThread(RoomGiftWallUpdate eventModel) {
        if (eventModel != null) {
            // The event's tp picks the merge mode: 53 updates gift levels, 54 updates bag items
            // and returns the slider to its default page, 62 copies level info and may append new
            // gifts. Other values are only logged.
            switch (eventModel.tp) {
                case 53:
                    mergeGiftData(giftList, eventModel.gifts, 4);
                    break;
                case 54:
                    mergeGiftData(giftList, eventModel.gifts, 3);
                    //更新slider
                    GiftWallSliderContainer sliderContainer = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
                    if (sliderContainer != null) {
                        sliderContainer.selectPage(sliderContainer.getDefaultSelectedPage());
                    }
                    break;
                case 62:
                    mergeGiftData(giftList, eventModel.gifts, 2);
                    break;
                default:
                    IKLog.debug("RoomGiftWallUpdate default event.tp=%s", eventModel.tp);
                    break;
            }
        }
    }

    /**
     * Asks for a gift reload only once the gift slider exists, that is after init has also made
     * the presenter.
     */
    public void onEventMainThread(RoomGiftWallDataRefreshEvent event) {
        if (event != null) {
            GiftWallSliderContainer containerView = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
            if (containerView != null) {
                giftPresenter.clearReference();
            }
        }
    }


    public void onEventMainThread(RoomGiftWallH5Banner bannerEvent) {
        // A banner is inserted only while the panel is hidden and the URL is non-empty; each such
        // event adds another entry at the head.
        if (getVisibility() != View.VISIBLE && bannerEvent != null) {
            if (!TextUtils.isEmpty(bannerEvent.h5_url)) {
                GiftWallSliderContainer containerView = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
                if (containerView != null) {
                    // A placeholder item carrying only the banner URL, with both rates 1 so it
                    // fills a whole slider page.
                    GiftModel innerFlowMode = new GiftModel();
                    innerFlowMode.h5_banner_url = bannerEvent.h5_url;
                    innerFlowMode.widthRate = 1;
                    innerFlowMode.heightRate = 1;
                    giftList.add(0, innerFlowMode);
                    // Type 1 skips the default-selection pass, so existing selection flags are
                    // kept.
                    refreshGiftSlider(1);
                    //更新slider
                    GiftWallSliderContainer sliderContainer = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
                    if (sliderContainer != null) {
                        sliderContainer.selectPage(0);
                    }
                }
            }
        }
    }


    public void onEventMainThread(NetworkChangeEvent changeEvent) {
        // Any network change is checked, and a reload is asked for only when the network reports
        // OK.
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            GiftWallSliderContainer containerView = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
            if (containerView != null) {
                giftPresenter.clearReference();
            }
        }
    }

    public void onEventMainThread(BagCheckEvent event) {
        if (event != null) {
            // Code -2 shows a toast and ends the continue countdown; every bag check, including
            // those posted by this class, then reloads the backpack.
            if (event.code == -2) {
                ToastUtil.show("背包数量不足");
                hideContinueSend();
            }
            if (packersPresenter != null) {
                packersPresenter.clearReference();
            }
        }
    }

    public void onEventMainThread(GiftWallResetEvent event) {
        if (event != null) {
            hideContinueSend();
        }
    }

    /**
     * 礼物数据
     */
    @Override
    public void setData(List<GiftModel> sourceList) {
        // A null or empty answer keeps the current list, but the default selection and page reset
        // still run on it.
        if (!CollectionUtils.isEmpty(sourceList)) {
            giftList.clear();
            giftList.addAll(sourceList);
        }
        // Type 0 runs the default-selection pass over every gift.
        refreshGiftSlider(0);

        //更新slider
        GiftWallSliderContainer sliderContainer = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
        if (sliderContainer != null) {
            sliderContainer.selectPage(sliderContainer.getDefaultSelectedPage());
        }
    }

    /**
     * 背包数据
     */
    @Override
    public void setPackersData(PackersListModel packersListModel) {
        // A null answer or one with no usable items shows the empty state; otherwise send is
        // enabled, the earlier choice restored and the default page shown. The backpack slider
        // must exist for the empty-state path.
        PackersWallSliderContainer sliderContainer = (PackersWallSliderContainer) submoduleFactory.getPackersSliderView();
        if (packersListModel == null) {
            setPackageNoData(sliderContainer);
        } else {
            buildPackersList(packersListModel);
            if (CollectionUtils.isEmpty(packersList)) {
                setPackageNoData(sliderContainer);
            } else {
                enableSendBtnForPackers();
                updatePackersSelection();
                if (sliderContainer != null) {
                    sliderContainer.setCurrentPage(sliderContainer.getDefaultSelectedPage());
                }
            }
        }
    }

    /**
     * 背包页选中时启用发送按钮
     */
    private void enableSendBtnForPackers() {
        // Limited to the backpack page so a backpack answer never changes the gift page's button.
        if (isPackersPage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null) {
                bottomView.setSendBtnEnable(true);
            }
        }
    }

    /**
     * Disables send only while the backpack page shows, displays the empty state and ends any
     * running combo.
     */
    private void setPackageNoData(PackersWallSliderContainer sliderContainer) {
        if (isPackersPage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null) {
                bottomView.setSendBtnEnable(false);
            }
        }
        sliderContainer.showEmptyState();
        hideContinueSend();
    }

    /**
     * Ends the countdown through finishCountdown, where hideAnimated uses stopCountdown.
     */
    private void hideContinueSend() {
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.finishCountdown();
        }
    }


    /**
     * Only stored; the bottom bar receives it with the next chosen-gift update.
     */
    public void setUserLevelLetterData(GiftUserLevelLetterList giftUserLevelLetterList) {
        userLevelLetterList = giftUserLevelLetterList;
    }

    /**
     * Rebuilds packersList from scratch on each answer.
     */
    private void buildPackersList(PackersListModel data) {
        if (packersList.size() != 0) {
            packersList.clear();
        }
        if (!CollectionUtils.isEmpty(data.item_list)) {
            for (PackersListModel.ItemListBean temp : data.item_list) {

                if (temp != null && temp.gift != null) {
                    PackersModel packersModel = new PackersModel();
                    // The count is written onto the server's gift model as well, so that gift
                    // object carries its backpack count.
                    temp.gift.count = temp.count;//update count
                    packersModel.setGiftModel(temp.gift);
                    packersModel.setCount(temp.count);
                    packersList.add(packersModel);
                    continue;
                }
                // Skips a null item or an item without a gift and keeps the rest. For example,
                // [a, b, null, d] yields a, b and d.
                continue;
            }
        }
    }

    /**
     * Visibility is set first so the slide-in can be seen; the animator moves up from one screen
     * height to 0 while fading in over 200 ms.
     */
    private void showAnimated() {
        setVisibility(VISIBLE);
        if (showAnimator == null) {
            showAnimator = createShowAnimator(this, 200);
        }
        showAnimator.start();

        if (builder.listener != null) {
            builder.listener.onShow2();
        }
    }

    private void hideAnimated() {
        // Runs only while visible; a second call before the animation ends restarts it, since the
        // view stays VISIBLE until then.
        if (isShowing()) {
            {
                hideSelectNumView();
                setSelectNumIcon(false);
                if (hideAnimator == null) {
                    hideAnimator = createHideAnimator(this, 200);
                }
                hideAnimator.start();

                if (builder.listener != null) {
                    builder.listener.onHide(true);
                }

                ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
                if (continueSendView != null) {
                    continueSendView.stopCountdown();
                }
            }
        }
    }

    /**
     * The holder named rotation animates alpha from 0 to 1, alongside translationY from screen
     * height to 0.
     */
    private ObjectAnimator createShowAnimator(View view, int duration) {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", DensityUtils.getScreenHeight(getContext()), 0);
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, rotation);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    /**
     * Mirrors the show animator; only onAnimationEnd acts, turning the view GONE. Android also
     * calls onAnimationEnd after a cancel, so a cancelled hide ends GONE too.
     */
    private ObjectAnimator createHideAnimator(View view, int duration) {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0, DensityUtils.getScreenHeight(getContext()));
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, rotation);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return objectAnimator;
    }


    @Override
    public void onSliderPageChanged(int selectedPage) {
        IKLog.debug("礼物墙滑动：selectedPage：" + selectedPage);
        View giftSlider = submoduleFactory.getGiftSliderView();
        if (giftSlider != null) {
            giftSlider.setVisibility(selectedPage == 0 ? VISIBLE : GONE);
        }
        View packersSlider = submoduleFactory.getPackersSliderView();
        if (packersSlider != null) {
            packersSlider.setVisibility(selectedPage == 0 ? GONE : VISIBLE);
        }
        hideContinueSend();
        if (selectedPage == 0) {
            onGiftPageSelected();
        } else {
            onPackersPageSelected();
        }
    }

    /**
     * Go to SendBag Page
     */
    private void onPackersPageSelected() {
        // Asks for a fresh backpack each time the page opens; the answer arrives later through
        // setPackersData.
        EventBus.getDefault().post(new BagCheckEvent());

        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.hideChargeLayout();
        }

        // Send is enabled only when backpack items exist; the first flagged entry becomes
        // selectedGift and goes to the bars.
        if (!CollectionUtils.isEmpty(packersList)) {
            if (bottomView != null) {
                bottomView.setSendBtnEnable(true);
            }
            //通知 bottom
            for (PackersModel temp : packersList) {
                if (temp.isSelect()) {
                    selectedGift = temp.getGiftModel();
                    refreshSelectedGift(temp.getGiftModel());
                    break;
                }
            }
        } else {
            if (bottomView != null) {
                bottomView.setSendBtnEnable(false);
            }
        }
    }

    /**
     * Go to Gift Page
     */
    private void onGiftPageSelected() {
        //通知 bottom
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        // Brings back the charge layout that the backpack page hides.
        if (bottomView != null) {
            bottomView.showChargeLayout();
        }

        // Send is enabled only when gifts exist; the first flagged gift becomes selectedGift and
        // goes to the bars.
        if (!CollectionUtils.isEmpty(giftList)) {
            if (bottomView != null) {
                bottomView.setSendBtnEnable(true);
            }
            for (GiftModel temp : giftList) {
                if (temp.isSelected) {
                    selectedGift = temp;
                    refreshSelectedGift(temp);
                    break;
                }
            }
        } else {
            if (bottomView != null) {
                bottomView.setSendBtnEnable(false);
            }
        }
    }

    private void refreshSelectedGift(GiftModel selectedGift) {
        // A null gift is ignored. Uses setGift rather than setChosenGift, so no level letter data
        // is passed.
        if (selectedGift != null) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null) {
                bottomView.setGift(selectedGift);
            }
            ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
            if (continueSendView != null) {
                continueSendView.setGift(selectedGift);
            }
        }
    }


    public void setAccount(String totalBalance, String starlight, int point, double blackDiamond) {
        // Only the total, starlight and black diamond values reach the bottom bar; point is not
        // passed on.
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.updateBalance(totalBalance, starlight, blackDiamond);
        }
    }


    private void mergeGiftData(List<GiftModel> list1, List<GiftModel> list2, int type) {
        // Merges incoming gifts into list1 by id, removing each match from list2 so only new ids
        // remain to append. Example: existing [1, 2], incoming [2, 9] with type 3: gift 2 takes
        // the bag_item, 9 is appended and selectedGiftId ends as 9.
        if (list1 != null && !CollectionUtils.isEmpty(list2)) {
            for (GiftModel temp1 : list1) {
                Iterator<GiftModel> iterator = list2.iterator();
                while (iterator.hasNext()) {
                    GiftModel temp2 = iterator.next();
                    // Duplicates of one id in the incoming list are each applied and removed.
                    if (temp1.id == temp2.id) {
                        if (type == 2) {
                            copyGiftLevel(temp1, temp2);
                        } else if (type == 3) {
                            temp1.bag_item = temp2.bag_item;
                            this.selectedGiftId = temp2.id;
                            updateBottomForGift(temp1);
                        } else if (type == 4) {
                            // Both gifts must carry level_info here, as in copyGiftLevel.
                            temp1.level_info.giftLevel = temp2.level_info.giftLevel;
                            updateBottomForGift(temp1);
                        } else {
                            // set replaces in place, so the for-each over list1 is not disturbed.
                            int index = list1.indexOf(temp1);
                            list1.set(index, temp2);
                        }
                        iterator.remove();
                    }
                }
            }
            // The first leftover becomes the gift to select; for type 2 only its name decides
            // whether all leftovers are appended or none.
            if (list2.size() > 0) {
                this.selectedGiftId = list2.get(0).id;
                // 类型 2 且没有名称的只更新, 不追加
                if (type != 2 || !TextUtils.isEmpty(list2.get(0).name)) {
                    list1.addAll(list2);
                }
            }
            // A nonzero type skips the default-selection pass, but selectedGiftId is still handed
            // to the slider.
            refreshGiftSlider(type);
        }
    }

    private void updateBottomForGift(GiftModel gift) {
        // Only the currently selected gift refreshes the top, bottom and continue bars.
        if (gift.isSelected) {
            TopView topView = (TopView) submoduleFactory.getTopView();
            if (topView != null) {
                topView.updateChosenGift(gift, true);
            }
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null) {
                bottomView.setGift(gift);
            }
            ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
            if (continueSendView != null) {
                continueSendView.setGift(gift);
            }
        }
    }

    private void copyGiftLevel(GiftModel temp1, GiftModel temp2) {
        temp1.id = temp2.id;
        temp1.level_info.giftLevel = temp2.level_info.giftLevel;
        temp1.level_info.levelIcon = temp2.level_info.levelIcon;
        temp1.level_info.levelName = temp2.level_info.levelName;
    }

    private void updatePackersSelection() {
        // Reapplies the earlier choice to fresh entries, fills missing layout rates and, when
        // nothing is flagged, selects the first entry. packersList must be non-empty, which
        // setPackersData checks before calling.
        PackersWallSliderContainer containerView = (PackersWallSliderContainer) submoduleFactory.getPackersSliderView();
        if (containerView != null) {
            boolean hasSelected = false;
            for (int index = 0; index < packersList.size(); index++) {
                PackersModel temp = packersList.get(index);
                if (selectedPackers != null) {
                    // A gift-id match copies the fresh using state onto the old selection and the
                    // old flag onto the fresh entry.
                    if (selectedPackers.getGiftModel() != null && temp.getGiftModel() != null && selectedPackers.getGiftModel().id == temp.getGiftModel().id) {
                        selectedPackers.setUsing(temp.getUsing());
                        temp.setSelect(selectedPackers.isSelect());
                    } else {
                        // A zero src_type or item_id never counts as a match, so entries lacking
                        // these ids are not joined.
                        boolean typeSame = selectedPackers.getSrc_type() == temp.getSrc_type() && selectedPackers.getSrc_type() != 0;
                        boolean itemIdSame = selectedPackers.getItem_id() == temp.getItem_id() && selectedPackers.getItem_id() != 0;
                        if (typeSame && itemIdSame) {
                            selectedPackers.setUsing(temp.getUsing());
                            temp.setSelect(selectedPackers.isSelect());
                        }
                    }
                }
                // Example: column 4 gives a width rate of 0.25 and row 2 a height rate of 0.5; 0
                // in either falls back to 0.25 and 0.5.
                if (temp.getWidthRate() == 0) {
                    if (builder.column != 0) {
                        temp.setWidthRate(1.0 / builder.column);
                    } else {
                        temp.setWidthRate(0.25);
                    }
                }
                if (temp.getHeightRate() == 0) {
                    if (builder.row != 0) {
                        temp.setHeightRate(1.0 / builder.row);
                    } else {
                        temp.setHeightRate(0.5);
                    }
                }
                if (temp.isSelect()) {
                    hasSelected = true;
                }
            }


            // When a match was found, selectedPackers stays the earlier object, now holding the
            // fresh using state.
            if (selectedPackers != null && hasSelected) {
                // 已有选中项, 保持不变
            } else {
                selectedPackers = packersList.get(0);
                selectedPackers.setSelect(true);
                // The bars and countdown are touched only while the backpack page shows.
                if (!hasSelected && isPackersPage()) {
                    refreshSelectedGift(selectedPackers.getGiftModel());
                    hideContinueSend();
                }
            }
            containerView.updateData(packersList, selectedPackers);
        }
    }

    /**
     * 判断默认选中,如果没有显示第一个
     */
    private void refreshGiftSlider(int type) {

        // Fills missing rates as updatePackersSelection does; with type 0 each gift is matched
        // against selectedGiftId, and when none matches the id resets to 0 and the first gift is
        // picked. Example: id 37 absent from the list selects the first gift.
        GiftWallSliderContainer containerView = (GiftWallSliderContainer) submoduleFactory.getGiftSliderView();
        if (containerView != null) {
            boolean hasDefaultSelect = false;
            for (int index = 0; index < giftList.size(); index++) {
                GiftModel temp = giftList.get(index);
                if (temp.widthRate == 0) {
                    if (builder.column != 0) {
                        temp.widthRate = (1.0 / builder.column);
                    } else {
                        temp.widthRate = (0.25);
                    }
                }
                if (temp.heightRate == 0) {
                    if (builder.row != 0) {
                        temp.heightRate = (1.0 / builder.row);
                    } else {
                        temp.heightRate = (0.5);
                    }
                }
                if (type == 0) {
                    setDefaultSelectGiftModel(temp, index);
                    if (temp.isSelected) {
                        hasDefaultSelect = true;
                    }
                }
            }
            if (type == 0
                    && !hasDefaultSelect
                    && !CollectionUtils.isEmpty(giftList)) {
                selectedGiftId = 0;
                setDefaultSelectGiftModel(giftList.get(0), 0);
            }
            containerView.setData(giftList, selectedGiftId);
        }
    }

    /**
     * With selectedGiftId 0 only index 0 is flagged and other flags are left as they were; with a
     * nonzero id every gift is flagged or cleared. Each flagged gift is pushed to the bars.
     */
    public void setDefaultSelectGiftModel(GiftModel temp, int index) {
        if (temp != null) {
            if (selectedGiftId == 0) {//第一个
                if (index == 0) {
                    temp.isSelected = true;
                    updateGiftViewsOnChange(temp, true);
                }
            } else {
                if (selectedGiftId == temp.id) {
                    temp.isSelected = true;
                    updateGiftViewsOnChange(temp, true);
                } else {
                    temp.isSelected = false;
                }
            }
        }
    }

    private boolean isPackersPage() {
        // False when there is no page switcher, so such a panel always counts as the gift page.
        return submoduleFactory.getGiftPackersView() != null && submoduleFactory.getGiftPackersView().getSelectedPage() == 1;
    }

    private boolean isGiftPage() {
        return submoduleFactory.getGiftPackersView() == null || submoduleFactory.getGiftPackersView().getSelectedPage() == 0;
    }

    /**
     * Collects layout, colour and room settings; build makes a new delegate from its context and
     * runs init with it.
     */
    public static class Builder {
        /**
         * 0 leaves each cell a quarter of the width in refreshGiftSlider and
         * updatePackersSelection.
         */
        public int column;
        /**
         * 0 leaves each cell half of the height.
         */
        public int row;
        public int themeColor;
        public int sliderColor;
        /** The gift cells' outline colour (a colour resource); no host sets one. */
        public int accentColor = com.quavatro.cyvozo.R.color.giftwall_item_divider;
        public int bottomColor;
        public Context context;
        public int liveUid;
        public String liveId;
        public String liveType;
        public GiftWallListener listener;
        private double aspectRatio = 1.63;
        /**
         * Height of both sliders: 230 dp turned into pixels when the builder is constructed.
         */
        private int maxHeight = (int) AndroidUnit.DP.toPx(230);
        /**
         * disableContinueSend skips the continue bar and its show; disableTopView skips the top
         * view. All three start false.
         */
        private boolean disableGiftLoad, disableContinueSend, disableTopView;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColumn(int column) {
            this.column = column;
            return this;
        }

        public Builder setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setSliderColor(int sliderColor) {
            this.sliderColor = sliderColor;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        /**
         * Used by init for the gift data source.
         */
        public Builder setLiveUid(int liveUid) {
            this.liveUid = liveUid;
            return this;
        }

        public Builder setLiveId(String liveId) {
            this.liveId = liveId;
            return this;
        }

        /**
         * Picks the stored gift-id entry in init and the type code sent with each gift.
         */
        public Builder setLiveType(String liveType) {
            this.liveType = liveType;
            return this;
        }

        /** The wall's type ("gift_wall_room", "gift_wall_short_video" ...): picks its gift list. */
        public Builder setType(String type) {
            // Writes the same field as setLiveType, so whichever runs last wins.
            this.liveType = type;
            return this;
        }

        /** Background colour of the top and bottom bars. */
        public Builder setBgColor(int bgColor) {
            // Writes the same field as setThemeColor.
            this.themeColor = bgColor;
            return this;
        }

        /** The page indicator's drawable under the slider. */
        public Builder setBottomColor(int bottomColor) {
            this.bottomColor = bottomColor;
            return this;
        }

        public Builder setListener(GiftWallListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDisableContinueSend(boolean disable) {
            this.disableContinueSend = disable;
            return this;
        }

        public Builder setDisableTopView(boolean disable) {
            this.disableTopView = disable;
            return this;
        }


        public GiftWallView build() {
            // Each call makes a fresh delegate from the builder's context.
            return new GiftWallDelegate(context).init(this);
        }

    }
}

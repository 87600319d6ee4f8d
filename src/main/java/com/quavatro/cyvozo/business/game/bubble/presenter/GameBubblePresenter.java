/*
 * Runs the bubble-beating game for one live room. It requests entry, config, server switches,
 * hammer count, diamond balance, rewards, ranks and setting changes through the model or the
 * shared balance manager, caches the answers in its fields and pushes them into the game
 * container. The container is taken from the view only in showGame(), so reward and rank caches
 * and all UI pushes wait until then, while diamond, hammer and the setting flag are stored at
 * once. canShow() is the entry point: it starts the config fetch and, once the server admits
 * entry, loads switches, hammers and balance. Every response handler first checks for a null body,
 * then isSuccess(), and otherwise toasts the server's error message.
 */
package com.quavatro.cyvozo.business.game.bubble.presenter;

import android.os.Bundle;
import android.util.SparseArray;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBeat;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBuy;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleEnter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleHammer;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSetting;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSwitch;
import com.quavatro.cyvozo.business.game.bubble.model.GameBubbleModelImpl;
import com.quavatro.cyvozo.business.game.bubble.model.IGameBubbleModel;
import com.quavatro.cyvozo.business.game.bubble.ui.GameBubbleContainer;
import com.quavatro.cyvozo.business.game.bubble.view.IGameBubbleView;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameBubblePresenter implements IGameBubblePresenter {
    /**
     * Set once in showGame() from the view and bound back to this presenter; while null, the
     * update helpers skip all UI work.
     */
    private GameBubbleContainer containerView;
    /**
     * Gifts keyed by gift id, filled from the config's gift_infos by buildGiftMap() and read by
     * getGift().
     */
    private final SparseArray<GameBubbleConfig.Gift> giftMapper = new SparseArray();
    IGameBubbleView viewDelegate;
    /**
     * Null until a usable config arrives; buying, beating and showing the game all require it, and
     * the getters fall back to defaults while it is null.
     */
    GameBubbleConfig config;
    /**
     * Room id sent with buy and beat requests; empty until set.
     */
    String liveId = "";
    /**
     * Last known balance, kept for getDiamonds().
     */
    int diamond = 0;
    /**
     * Last known hammer count, replaced by the server's total after each fetch, buy or beat.
     */
    int hammer = 0;
    /**
     * All reward pages loaded so far: emptied on a refresh (offset 0 or less) and appended to for
     * later pages.
     */
    List<GameBubbleReward.Reward> reward = new ArrayList<>();
    /**
     * Rank pages per catalog id, with one list per catalog created on first use and kept like the
     * reward list.
     */
    SparseArray<ArrayList<GameBubbleRank.Rank>> rank = new SparseArray<>();
    /**
     * Server-side value of setting key 10001, reported by isChecked().
     */
    boolean setting = false;
    /**
     * Last switch response, kept even when it reported an error.
     */
    GameBubbleSwitch switches;
    private IGameBubbleModel model = new GameBubbleModelImpl();


    private GameBubblePresenter() {

    }

    /**
     * Wires the view and room id before any request is made, since callbacks report to the view
     * and buy and beat send the room id.
     */
    public GameBubblePresenter(IGameBubbleView delegate, String liveid) {
        this();
        this.setView(delegate);
        this.setLiveId(liveid);
    }

    @Override
    public void setView(IGameBubbleView delegate) {
        this.viewDelegate = delegate;
    }

    public void setLiveId(String liveid) {
        this.liveId = liveid;
    }

    /**
     * Stores the value even without a container, so getDiamonds() stays current before the game is
     * first shown.
     */
    private void updateDiamond(int diamond) {
        IKLog.debug("Bubble.delegateUpdateDiamond():diamond = " + diamond);
        this.diamond = diamond;

        if (this.containerView != null) {
            this.containerView.setDiamond(diamond);
        }

    }

    private void updateHammer(int hammer) {
        IKLog.debug("Bubble.delegateUpdateHammer():hammer = " + hammer);
        this.hammer = hammer;

        if (this.containerView != null) {
            this.containerView.setHammer(hammer);
        }

    }

    /**
     * Only runs while a container exists, so pages fetched earlier are neither cached nor shown.
     * The cache gets the whole merged list, but the container receives only the new page plus the
     * refresh flag and must merge it itself.
     */
    private void updateReward(List<GameBubbleReward.Reward> reward, boolean refresh) {
        IKLog.debug("Bubble.delegateUpdateReward():reward = " + reward + ", refresh = " + refresh);
        if (containerView != null) {
            if (refresh) {
                this.reward.clear();
            }

            this.reward.addAll(reward);
            this.containerView.setReward(reward, refresh);
        }

    }

    /**
     * Same merge as updateReward but per catalog. Example: catalog 2 with 20 cached entries and a
     * page of 10 at offset 20 gives 30 cached, while an offset-0 page of 10 replaces them with 10.
     */
    private void updateRank(int catalog, List<GameBubbleRank.Rank> rank, boolean refresh) {
        IKLog.debug("Bubble.delegateUpdateRank():rank = " + rank + ", refresh = " + refresh);
        if (containerView != null) {
            ArrayList<GameBubbleRank.Rank> temp = this.rank.get(catalog, new ArrayList<>());

            if (refresh) {
                temp.clear();
            }

            temp.addAll(rank);

            this.rank.put(catalog, temp);

            this.containerView.setRank(catalog, rank, refresh);
        }

    }

    /**
     * A key other than 10001 changes no field, yet the container still gets all three current
     * setting values, so any call refreshes its settings display.
     */
    private void updateSetting(int key, boolean value) {
        IKLog.debug("Bubble.delegateUpdateSetting():key = " + key + ", value = " + value);
        switch (key) {
            // 10001 is the key toggled through setChecked()
            case 10001:
                this.setting = value;
                break;
        }

        if (this.containerView != null) {
            this.containerView.setSetting(this.isChecked(), this.isDiamondAllowed(), this.isAnimAllowed());
        }
    }

    /**
     * Each switch item is passed to updateSetting as true when its value equals the ON constant's
     * value and false otherwise; a null or empty list changes nothing.
     */
    private void updateSwitches(GameBubbleSwitch keys) {
        IKLog.debug("Bubble.delegateUpdateKeys():keys = " + keys);
        if (keys != null && keys.data != null && !keys.data.isEmpty()) {
            for (GameBubbleSwitch.Switch item : keys.data) {
                this.updateSetting(item.id, item.value == IGameBubbleModel.InkeSwitch.ON.value);
            }
        }

    }

    /**
     * Passes the locally stored animation preference along with the beat result.
     */
    @Override
    public void showRewardAnim(String bill, List<Integer> rewards, int used) {
        IKLog.debug("Bubble.delegateRewardAnim():bill = " + bill + ", rewards = " + rewards + ", used = " + used);
        if (containerView != null) {
            this.containerView.showBeatResult(bill, rewards, used, this.isAnimAllowed());
        }
    }

    @Override
    public void canShow() {
        IKLog.debug("Bubble.canShow()");
        // Fetches config alongside the entry check; fetchConfig() returns at once when config is
        // already held.
        if (this.model != null) {
            this.fetchConfig();
            HttpCallback<BeanResponse<GameBubbleEnter>> listener = new HttpCallback<BeanResponse<GameBubbleEnter>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleEnter> rsp) {
                    GameBubbleEnter enter = rsp.getData();
                    IKLog.debug("Bubble.canShow():enter = " + enter);
                    // A null body only shows a toast; setCanShow is not called, so the view keeps
                    // whatever state it had.
                    if (enter == null) {
                        IKLog.debug("Bubble.canShow(): canShow = false 服务器错误");
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (enter.isSuccess()) {
                        IKLog.debug("Bubble.canShow(): canShow = true");
                        if (GameBubblePresenter.this.viewDelegate != null) {
                            GameBubblePresenter.this.viewDelegate.setCanShow(true);
                        }

                        // After admission the three loads are sent back to back, and each updates
                        // its own field independently.
                        GameBubblePresenter.this.fetchSwitches();
                        GameBubblePresenter.this.fetchHammers();
                        GameBubblePresenter.this.fetchBalance();
                    } else {
                        IKLog.debug("Bubble.canShow(): canShow = false err:" + enter.error_msg);
                        GameBubblePresenter.this.showToast(enter.error_msg);
                        if (GameBubblePresenter.this.viewDelegate != null) {
                            GameBubblePresenter.this.viewDelegate.setCanShow(false);
                        }
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.canShow(): canShow = false");
                    if (GameBubblePresenter.this.viewDelegate != null) {
                        GameBubblePresenter.this.viewDelegate.setCanShow(false);
                    }

                }
            };
            // subscribe() only starts the request; results arrive through the HttpCallback above.
            this.model.enter(listener).subscribe();
        }
    }

    /**
     * Sends a request only while config is null, so callers such as getGift() can call it freely
     * once config is loaded.
     */
    private void fetchConfig() {
        IKLog.debug("Bubble.willConfig()");
        if (config == null && this.model != null) {
            HttpCallback<BeanResponse<GameBubbleConfig>> listener = new HttpCallback<BeanResponse<GameBubbleConfig>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleConfig> rsp) {
                    // The body is stored before the success check. A body flagged as failed is
                    // dropped again below, so config stays null for a retry, as it does after a
                    // null body or a transport failure.
                    GameBubblePresenter.this.config = rsp.getData();
                    IKLog.debug("Bubble.willConfig():config = " + GameBubblePresenter.this.config);
                    // Builds the gift map from whatever body arrived, before the checks below
                    // decide whether config is kept.
                    GameBubblePresenter.this.buildGiftMap();
                    if (GameBubblePresenter.this.config == null) {
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (!GameBubblePresenter.this.config.isSuccess()) {
                        IKLog.debug("Bubble.willConfig() err = " + GameBubblePresenter.this.config.error_msg);
                        GameBubblePresenter.this.showToast(GameBubblePresenter.this.config.error_msg);
                        GameBubblePresenter.this.config = null;
                        if (GameBubblePresenter.this.viewDelegate != null) {
                            GameBubblePresenter.this.viewDelegate.setCanShow(false);
                        }
                    }

                }

                // A transport failure shows no toast; it only marks the game as not showable.
                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.willConfig() onFail code:" + code + " msg:" + msg);

                    if (GameBubblePresenter.this.viewDelegate != null) {
                        GameBubblePresenter.this.viewDelegate.setCanShow(false);
                    }
                }
            };
            this.model.getConfig(listener).subscribe();
        }
    }

    private void fetchSwitches() {
        IKLog.debug("Bubble.willSwitch()");
        if (this.model != null) {
            HttpCallback<BeanResponse<GameBubbleSwitch>> listener = new HttpCallback<BeanResponse<GameBubbleSwitch>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleSwitch> rsp) {
                    GameBubblePresenter.this.switches = rsp.getData();
                    IKLog.debug("Bubble.willSwitch():keys = " + GameBubblePresenter.this.switches);
                    if (GameBubblePresenter.this.switches == null) {
                        IKLog.debug("Bubble.willSwitch():OFF 服务器错误");
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (GameBubblePresenter.this.switches.isSuccess()) {
                        IKLog.debug("Bubble.willSwitch():ON");
                        // Applies each switch, which for key 10001 sets the checked flag and
                        // refreshes the container's settings.
                        updateSwitches(GameBubblePresenter.this.switches);
                    } else {
                        IKLog.debug("Bubble.willSwitch():OFF err:" + GameBubblePresenter.this.switches.error_msg);
                        GameBubblePresenter.this.showToast(GameBubblePresenter.this.switches.error_msg);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.willSwitch():onFail code:" + code + " msg:" + msg);
                    GameBubblePresenter.this.showToast(msg);
                }
            };
            this.model.getSwitch(listener).subscribe();
        }
    }

    /**
     * A null body resets the hammer count to 0; an error body or a transport failure leaves the
     * previous count in place.
     */
    public void fetchHammers() {
        IKLog.debug("Bubble.canBeat()");
        if (this.model != null) {
            HttpCallback<BeanResponse<GameBubbleHammer>> listener = new HttpCallback<BeanResponse<GameBubbleHammer>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleHammer> rsp) {
                    GameBubbleHammer hammer = rsp.getData();
                    IKLog.debug("Bubble.canBeat():hammer = " + hammer);
                    if (hammer == null) {
                        GameBubblePresenter.this.showToast("服务器错误");
                        GameBubblePresenter.this.updateHammer(0);
                    } else if (hammer.isSuccess()) {
                        IKLog.debug("Bubble.canBeat():hammer = " + hammer.hammers);
                        GameBubblePresenter.this.updateHammer(hammer.hammers);
                    } else {
                        IKLog.debug("Bubble.canBeat():err = " + hammer.error_msg);
                        GameBubblePresenter.this.showToast(hammer.error_msg);
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.canBeat() onFail code:" + code + " msg:" + msg);
                    GameBubblePresenter.this.showToast(msg);
                }
            };
            this.model.getHammerInfo(listener).subscribe();
        }

    }

    @Override
    public void fetchBalance() {
        IKLog.debug("Bubble.willBalance()");
        // Balance comes from the shared BalanceManager stream rather than the model, so errors
        // arrive as a throwable instead of through onFail.
        BalanceManager.getInstance().requestUserAccount().subscribe(rsp -> {
            UserAccountResultModel result = rsp.getData();
            IKLog.debug("Bubble.willBalance():account = " + result);
            if (result == null) {
                this.showToast("服务器错误");
            } else if (result.isSuccess()) {
                IKLog.debug("Bubble.willBalance():diamond = " + result.account.gold);
                // The account's gold value is cast to int for the diamond display.
                updateDiamond((int) result.account.gold);
            } else {
                IKLog.debug("Bubble.willBalance() err:" + result.error_msg);
                this.showToast(result.error_msg);
            }

        }, throwable -> {
            IKLog.debug("Bubble.willBalance() throwable:" + throwable.getMessage());
            this.showToast(throwable.getMessage());
        });
    }

    @Override
    public void showGame() {
        // Without config the game is not shown: a fetch starts and the user is told, so showGame()
        // has to be called again once config has arrived.
        if (this.config == null) {
            this.fetchConfig();
            this.showToast("还未拉取到打泡泡配置");
        } else if (this.viewDelegate != null) {
            // The container is fetched and bound once; later shows reuse it.
            if (this.containerView == null) {
                this.containerView = this.viewDelegate.getBubbleContainer();
                this.containerView.setPresent(this);
            }

            // Every show reloads switches, hammers and balance so the container opens with fresh
            // values.
            this.fetchSwitches();
            this.fetchHammers();
            this.fetchBalance();
            this.containerView.show();
            if (this.viewDelegate != null) {
                this.viewDelegate.setBubbleShown(true);
            }
        }

    }

    @Override
    public void hideGame() {
        if (this.containerView != null) {
            this.containerView.hide();
            if (this.viewDelegate != null) {
                this.viewDelegate.setBubbleShown(false);
            }
        }

    }

    @Override
    public void buyHammers(int count, BubbleAction action) {
        IKLog.debug("Bubble.willBuy():count = " + count);
        // Silently does nothing without config, since the prop id and price come from it.
        if (this.model != null && this.config != null) {
            int prop = this.config.data.prop_id;
            // Price is computed locally, e.g. 3 hammers at hammer_price 10 cost 30, and both count
            // and cost are sent to the server.
            final int cost = count * this.config.data.hammer_price;
            HttpCallback<BeanResponse<GameBubbleBuy>> listener = new HttpCallback<BeanResponse<GameBubbleBuy>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleBuy> rsp) {
                    GameBubbleBuy buy = rsp.getData();
                    IKLog.debug("Bubble.willBuy():buy = " + buy);
                    if (buy == null) {
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (buy.isSuccess()) {
                        IKLog.debug("Bubble.willBuy():hammers = " + buy.hammers);
                        // The response carries the new total, which replaces the local count
                        // rather than adding to it.
                        GameBubblePresenter.this.updateHammer(buy.hammers);
                        // Re-reads the balance, since a purchase changes it and the response does
                        // not carry it.
                        GameBubblePresenter.this.fetchBalance();
                        // The toast reports the locally computed cost, not a value from the
                        // response.
                        GameBubblePresenter.this.showToast(String.format(Locale.getDefault(), "购买成功，共花费%d钻石", new Object[]{Integer.valueOf(cost)}));
                        if (action != null) {
                            // The action gets Bundle.EMPTY; it is only a signal that the purchase
                            // succeeded.
                            action.onAction(Bundle.EMPTY);
                        }
                    } else {
                        IKLog.debug("Bubble.willBuy():error: " + buy.error_msg);
                        GameBubblePresenter.this.showToast(buy.error_msg);
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.willBuy() onFail code: " + code + " msg:" + msg);
                    GameBubblePresenter.this.showToast(msg);
                }
            };
            this.model.buy(prop, count, cost, this.liveId, listener).subscribe();
        }

    }

    @Override
    public void beatHammer(int count) {
        IKLog.debug("Bubble.willBeat():count = " + count);
        // Needs config for the prop id; otherwise nothing is sent.
        if (this.model != null && this.config != null) {
            HttpCallback<BeanResponse<GameBubbleBeat>> listener = new HttpCallback<BeanResponse<GameBubbleBeat>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleBeat> rsp) {
                    GameBubbleBeat beat = rsp.getData();
                    IKLog.debug("Bubble.willBeat():beat = " + beat);
                    if (beat == null) {
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (beat.isSuccess()) {
                        IKLog.debug("Bubble.willBeat():hammers = " + beat.hammers);
                        GameBubblePresenter.this.updateHammer(beat.hammers);
                        // Shows the result through showRewardAnim, which forwards the bill id,
                        // reward gifts and used count to the container.
                        GameBubblePresenter.this.showRewardAnim(beat.bill_id, beat.reward_gifts, beat.used);
                    } else {
                        IKLog.debug("Bubble.willBeat() err:" + beat.error_msg);
                        GameBubblePresenter.this.showToast(beat.error_msg);
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.willBeat() onFail code:" + code + " msg:" + msg);
                    GameBubblePresenter.this.showToast(msg);
                }
            };
            int prop = this.config.data.prop_id;
            // The local animation preference is sent with the beat request.
            this.model.beat(prop, count, this.liveId, this.isAnimAllowed(), listener).subscribe();
        }

    }

    @Override
    public void fetchRewards(int offset, int count) {
        IKLog.debug("Bubble.willReward():offset = " + offset + ", count = " + count);
        if (this.model != null) {
            HttpCallback<BeanResponse<GameBubbleReward>> listener = new HttpCallback<BeanResponse<GameBubbleReward>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleReward> rsp) {
                    // Stays empty on a null or error body, so updateReward still runs and a
                    // refresh clears the list.
                    ArrayList<GameBubbleReward.Reward> temp = new ArrayList<>();
                    GameBubbleReward reward = rsp.getData();
                    IKLog.debug("Bubble.willReward():reward = " + reward);
                    if (reward == null) {
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (reward.isSuccess()) {
                        IKLog.debug("Bubble.willReward():reward = " + reward.reward_list);
                        temp.addAll(reward.reward_list);
                    } else {
                        IKLog.debug("Bubble.willReward():err:" + reward.error_msg);
                        GameBubblePresenter.this.showToast(reward.error_msg);
                    }

                    // Offset 0 or less means a first page that replaces the list; e.g. offset 0
                    // refreshes, while offset 20 appends.
                    GameBubblePresenter.this.updateReward(temp, offset <= 0);
                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.willReward() onFail code:" + code + " msg:" + msg);
                    GameBubblePresenter.this.showToast(msg);
                    ArrayList<GameBubbleReward.Reward> temp = new ArrayList<>();
                    // A failed request also passes an empty page, so a refresh still clears the
                    // shown list.
                    GameBubblePresenter.this.updateReward(temp, offset <= 0);
                }
            };
            this.model.getRewardList(offset, count, listener).subscribe();
        }

    }

    @Override
    public void fetchRank(int catalog, int offset, int count) {
        IKLog.debug("Bubble.willRank():catalog = " + catalog + ", offset = " + offset + ", count = " + count);
        if (this.model != null) {
            HttpCallback<BeanResponse<GameBubbleRank>> listener = new HttpCallback<BeanResponse<GameBubbleRank>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleRank> rsp) {
                    ArrayList<GameBubbleRank.Rank> temp = new ArrayList<>();
                    GameBubbleRank rank = rsp.getData();
                    IKLog.debug("Bubble.willRank():rank = " + rank);
                    if (rank == null) {
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (rank.isSuccess()) {
                        IKLog.debug("Bubble.willRank():rank = " + rank.rank_list);
                        temp.addAll(rank.rank_list);
                    } else {
                        IKLog.debug("Bubble.willRank() err:" + rank.error_msg);
                        GameBubblePresenter.this.showToast(rank.error_msg);
                    }

                    // Same paging rule as rewards, scoped to the catalog: offset 0 or less
                    // replaces that catalog's list.
                    GameBubblePresenter.this.updateRank(catalog, temp, offset <= 0);
                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.willRank() onFail code:" + code + " msg:" + msg);
                    GameBubblePresenter.this.showToast(msg);
                    ArrayList<GameBubbleRank.Rank> temp = new ArrayList<>();
                    GameBubblePresenter.this.updateRank(catalog, temp, offset <= 0);
                }
            };
            this.model.getRankList(catalog, offset, count, listener).subscribe();
        }

    }

    public void saveSetting(int key, boolean value) {
        IKLog.debug("Bubble.willSetting():key = " + key + ", value = " + value);
        if (this.model != null) {
            // Key and value are copied into finals for use inside the callback.
            final int stype = key;
            final boolean svalue = value;
            HttpCallback<BeanResponse<GameBubbleSetting>> listener = new HttpCallback<BeanResponse<GameBubbleSetting>>() {
                @Override
                public void onSuccess(BeanResponse<GameBubbleSetting> rsp) {
                    GameBubbleSetting setting = rsp.getData();
                    IKLog.debug("Bubble.willSetting():setting = " + setting);
                    if (setting == null) {
                        GameBubblePresenter.this.showToast("服务器错误");
                    } else if (setting.isSuccess()) {
                        IKLog.debug("Bubble.willSetting():key = " + stype + ", value = " + svalue);
                        // The local flag changes only after the server confirms, so isChecked()
                        // never shows an unsaved value.
                        GameBubblePresenter.this.updateSetting(stype, svalue);
                        GameBubblePresenter.this.showToast("打泡泡设置成功");
                    } else {
                        IKLog.debug("Bubble.willSetting() err = " + setting.error_msg);
                        GameBubblePresenter.this.showToast(setting.error_msg);
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    IKLog.debug("Bubble.willSetting() onFail code:" + code + " msg:" + msg);
                    GameBubblePresenter.this.showToast(msg);
                }
            };
            // The boolean is mapped to the model's ON or OFF switch constant.
            this.model.setSwitch(stype, svalue ? IGameBubbleModel.InkeSwitch.ON : IGameBubbleModel.InkeSwitch.OFF, listener).subscribe();
        }

    }

    @Override
    public int getHammers() {
        return this.hammer;
    }

    @Override
    public int getDiamonds() {
        return this.diamond;
    }

    @Override
    public boolean isDiamondAllowed() {
        // Local preference defaulting to true, separate from the server-side setting behind
        // isChecked().
        return Pickles.getDefaultPickle().get("BUBBLE_ALLOW_USE_DIAMOND", true);
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Key 10001 is saved on the server; isChecked() changes only once that succeeds.
        this.saveSetting(10001, isChecked);
    }

    @Override
    public boolean isChecked() {
        return this.setting;
    }

    @Override
    public boolean isAnimAllowed() {
        return Pickles.getDefaultPickle().get("BUBBLE_ALLOW_ANIM", true);
    }

    @Override
    public String getRuleDesc() {
        // Placeholder text while no config is loaded.
        return config == null ? "暂未设置规则" : config.data.rule_desc;
    }

    @Override
    public int getHammerPrice() {
        // 0 while no config is loaded.
        return config == null ? 0 : config.data.hammer_price;
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public List<Integer> getSoldHammers() {
        // Returns null without config, so callers must handle a missing list.
        return config == null ? null : config.data.sold_hammers;
    }

    @Override
    public void saveSettings(boolean allowBuy, boolean allowAnim) {
        // Writes both local preferences; no server request is made.
        Pickles.getDefaultPickle().put("BUBBLE_ALLOW_USE_DIAMOND", allowBuy);
        Pickles.getDefaultPickle().put("BUBBLE_ALLOW_ANIM", allowAnim);
    }

    /**
     * Clears the map only when config or its gift list is missing or empty; otherwise entries are
     * put on top of the existing ones, so ids absent from the new list keep their old gift.
     */
    public void buildGiftMap() {
        if (this.config != null && config.data != null) {
            if (CollectionUtils.isEmpty(this.config.data.gift_infos)) {
                this.giftMapper.clear();
            } else {

                for (GameBubbleConfig.Gift gift : this.config.data.gift_infos) {
                    this.giftMapper.put(gift.id, gift);
                }
            }
        } else {
            this.giftMapper.clear();
        }
    }

    @Override
    public GameBubbleConfig.Gift getGift(int giftId) {
        // An empty map means config has not been loaded, so a fetch is started; the lookup below
        // still uses the current map.
        if (this.giftMapper.size() == 0) {
            fetchConfig();
        }

        GameBubbleConfig.Gift temp = this.giftMapper.get(giftId);
        // An unknown id also starts a fetch, but this call still returns null; a later call can
        // find the gift once config has loaded.
        if (temp == null) {
            fetchConfig();
        }

        return temp;
    }

    @Override
    public int getContainerVisibility() {
        // -1 before the container exists; otherwise the container's own visibility value.
        return this.containerView == null ? -1 : this.containerView.getVisibility();
    }
}

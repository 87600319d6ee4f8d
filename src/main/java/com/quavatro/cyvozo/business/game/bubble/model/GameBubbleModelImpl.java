/*
 * Builds and sends each bubble game request. Every method fills a private ParamEntity subclass,
 * wraps the expected entity class in a BeanResponse, and hands both, with the caller's callback,
 * to HttpRequests.send. The @RequestConfig name on the param class picks the endpoint, and
 * InkeDefaultURLBuilder builds its URL. The class keeps no state, so its methods impose no call
 * order. getSwitch and setSwitch share the USER_SWITCH endpoint, both scoped by business "bubble".
 */
package com.quavatro.cyvozo.business.game.bubble.model;

import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBeat;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBuy;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleEnter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleHammer;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSetting;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSwitch;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

/**
 * 气泡游戏
 */
public class GameBubbleModelImpl implements IGameBubbleModel {


    /**
     * Reads the raw app config stored under "bubble_game_config" and parses it into
     * GameBubbleConfig. The returned Observable comes straight from HttpRequests.send, and every
     * call in this class passes the same trailing (byte) 0.
     */
    @Override
    public Observable<BeanResponse<GameBubbleConfig>> getConfig(HttpCallback<BeanResponse<GameBubbleConfig>> callback) {
        // The key names which stored config is fetched. The BeanResponse is given
        // GameBubbleConfig.class, so the reply is read as that type.
        BubbleConfigParam param = new BubbleConfigParam();
        param.key = "bubble_game_config";
        BeanResponse<GameBubbleConfig> httpResponse = new BeanResponse<>(GameBubbleConfig.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }


    @Override
    public Observable<BeanResponse<GameBubbleSwitch>> getSwitch(HttpCallback<BeanResponse<GameBubbleSwitch>> callback) {
        // Reads the user's switches for the bubble business; setSwitch writes to the same
        // endpoint, adding an id and a value.
        BubbleSwitchParam param = new BubbleSwitchParam();
        param.business = "bubble";
        BeanResponse<GameBubbleSwitch> httpResponse = new BeanResponse<>(GameBubbleSwitch.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }

    @Override
    public Observable<BeanResponse<GameBubbleEnter>> enter(HttpCallback<BeanResponse<GameBubbleEnter>> callback) {
        BubbleEnterParam param = new BubbleEnterParam();
        BeanResponse<GameBubbleEnter> httpResponse = new BeanResponse<>(GameBubbleEnter.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }


    @Override
    public Observable<BeanResponse<GameBubbleBuy>> buy(int propid, int count, int cost, String liveid, HttpCallback<BeanResponse<GameBubbleBuy>> callback) {
        // propid, count, cost and liveid are copied onto the param as given; no value is checked
        // or derived here.
        BubbleBuyParam param = new BubbleBuyParam();
        param.propid = propid;
        param.count = count;
        param.cost = cost;
        param.liveid = liveid;

        BeanResponse<GameBubbleBuy> httpResponse = new BeanResponse<>(GameBubbleBuy.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }

    @Override
    public Observable<BeanResponse<GameBubbleBeat>> beat(int propid, int count, String liveid, boolean nowait, HttpCallback<BeanResponse<GameBubbleBeat>> callback) {
        // Same shape as buy, but with no cost and with the nowait flag passed through unchanged.
        BubbleBeatParam param = new BubbleBeatParam();
        param.propid = propid;
        param.count = count;
        param.liveid = liveid;
        param.nowait = nowait;

        BeanResponse<GameBubbleBeat> httpResponse = new BeanResponse<>(GameBubbleBeat.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }


    @Override
    public Observable<BeanResponse<GameBubbleReward>> getRewardList(int offset, int count, HttpCallback<BeanResponse<GameBubbleReward>> callback) {
        // offset and count page through the rewards, e.g. offset 20 with count 20 asks for the
        // third page of twenty.
        BubbleRewardParam param = new BubbleRewardParam();
        param.offset = offset;
        param.count = count;

        BeanResponse<GameBubbleReward> httpResponse = new BeanResponse<>(GameBubbleReward.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }


    @Override
    public Observable<BeanResponse<GameBubbleRank>> getRankList(int rank_type, int offset, int count, HttpCallback<BeanResponse<GameBubbleRank>> callback) {
        // rank_type is stored in the param's day field; offset and count page the ranking the same
        // way as the reward list.
        BubbleRankParam param = new BubbleRankParam();
        param.day = rank_type;
        param.offset = offset;
        param.count = count;

        BeanResponse<GameBubbleRank> httpResponse = new BeanResponse<>(GameBubbleRank.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }


    @Override
    public Observable<BeanResponse<GameBubbleSetting>> setSwitch(int key, IGameBubbleModel.InkeSwitch value, HttpCallback<BeanResponse<GameBubbleSetting>> callback) {
        // value.value unwraps the InkeSwitch into the int the request carries, so value must not
        // be null.
        BubbleSettingParam param = new BubbleSettingParam();
        param.business = "bubble";
        param.id = key;
        param.value = value.value;
        BeanResponse<GameBubbleSetting> httpResponse = new BeanResponse<>(GameBubbleSetting.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }



    @Override
    public Observable<BeanResponse<GameBubbleHammer>> getHammerInfo(HttpCallback<BeanResponse<GameBubbleHammer>> callback) {
        BubbleHammerParam param = new BubbleHammerParam();
        BeanResponse<GameBubbleHammer> httpResponse = new BeanResponse<>(GameBubbleHammer.class);
        return HttpRequests.send(param, httpResponse, callback, (byte) 0);
    }

    /**
     * The name in RequestConfig picks the endpoint this param is sent to.
     */
    @URLBuilder.RequestConfig(name = "APPCONFIG_GET_RAW", builder = InkeDefaultURLBuilder.class)
    private static class BubbleConfigParam extends ParamEntity {
        String key;
    }

    @URLBuilder.RequestConfig(name = "USER_SWITCH", builder = InkeDefaultURLBuilder.class)
    private static class BubbleSwitchParam extends ParamEntity {
        String business;
    }

    /**
     * Empty param: the enter call sets no inputs of its own.
     */
    @URLBuilder.RequestConfig(name = "BUBBLE_ENTER", builder = InkeDefaultURLBuilder.class)
    private static class BubbleEnterParam extends ParamEntity {
    }


    @URLBuilder.RequestConfig(name = "BUBBLE_BUY", builder = InkeDefaultURLBuilder.class)
    private static class BubbleBuyParam extends ParamEntity {
        int propid; // 道具ID
        int count; // 购买数量
        int cost; // 花费金币
        String liveid; // 直播ID
    }

    @URLBuilder.RequestConfig(name = "BUBBLE_BEAT", builder = InkeDefaultURLBuilder.class)
    private static class BubbleBeatParam extends ParamEntity {
        int propid; // 道具ID
        int count; // 敲击次数
        String liveid; // 直播ID
        /**
         * Carries beat's nowait argument as given.
         */
        boolean nowait;
    }

    @URLBuilder.RequestConfig(name = "BUBBLE_REWARD_LIST", builder = InkeDefaultURLBuilder.class)
    private static class BubbleRewardParam extends ParamEntity {
        int offset; // 偏移量
        int count; // 数量
    }

    @URLBuilder.RequestConfig(name = "BUBBLE_RANK_LIST", builder = InkeDefaultURLBuilder.class)
    private static class BubbleRankParam extends ParamEntity {
        int day;
        int offset; // 偏移量
        int count; // 数量
    }

    /**
     * Shares USER_SWITCH with BubbleSwitchParam, adding id and value for a write.
     */
    @URLBuilder.RequestConfig(name = "USER_SWITCH", builder = InkeDefaultURLBuilder.class)
    private static class BubbleSettingParam extends ParamEntity {
        String business;
        int id;
        int value;
    }

    /**
     * Empty param for getHammerInfo, which sets no inputs and expects a GameBubbleHammer reply.
     */
    @URLBuilder.RequestConfig(name = "BUBBLE_INFO", builder = InkeDefaultURLBuilder.class)
    private static class BubbleHammerParam extends ParamEntity {
    }


}

/*
 * View contract for link playback. The presenter is set first; showLinkData then passes the gift
 * request parameters, the creator and the full list of link users. showLinkUser updates a single
 * user, and isLinkPlaying reports whether playback is running.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.presenter.LinkGiftSelectPresenter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public interface LinkPlayView {
    void setPresenter(LinkGiftSelectPresenter linkGiftPresenter);

    /**
     * 展示连麦拉流的数据
     * @param reqExtraParam 礼物请求参数
     * @param creatorLiveModel 创建者信息
     * @param linkUsers 连麦用户
     */
    void showLinkData(ReqExtraParam reqExtraParam, LiveModel creatorLiveModel, List<LiveLinkModel> linkUsers);

    /**
     * 显示连麦用户信息
     * @param linkUsers 连麦用户
     */
    void showLinkUser(LiveLinkModel linkUsers);

    /**
     * 是否正在播放
     */
    boolean isLinkPlaying();
}

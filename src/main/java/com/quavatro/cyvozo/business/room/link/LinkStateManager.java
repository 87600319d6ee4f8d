/*
 * A process-wide singleton that holds link-mic state for the current room: link type, game id, the
 * user's own linking and applied flags, mic count, player layout, and the speak-word entity. The
 * sizes of the speak-word box are derived from the stored player size, which defaults to the
 * screen size. matchesSpeakWord checks chat messages against the stored speak word while
 * linkSpeaking is set. giftSendCallback reacts to the current user's send result for the recorded
 * gift id. reset clears most room state but keeps the player size, video height, gift id and
 * linkSpeaking.
 */
package com.quavatro.cyvozo.business.room.link;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.link.callback.LinkMessageCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakWordEntity;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.json.JSONObject;

public class LinkStateManager {
    private static volatile LinkStateManager instance;

    /**
     * -1 means no link type has been set; reset restores this value.
     */
    private int linkType = -1;
    private String gameId;
    private boolean mineLinking;
    private boolean applied;
    private int linkMicCount;
    private int rightOffset = 0; //右边偏移 例如-260dp 则取值260dp rightMargin;
    private int topOffset = 0; // 上方偏移 例如是20dp,则取值20dp topMargin;
    /**
     * The width and height defaults are read once from the display metrics, when the singleton is
     * constructed.
     */
    private int playerWidth = ResourceUtils.getDisplayMetrics().widthPixels;// play_ctrl区域view 宽度 如果播放区域没有任何变动，则取值屏幕宽度。
    private int playerHeight = ResourceUtils.getDisplayMetrics().heightPixels;// 播放区 高度 默认为屏幕高度
    private int videoHeight = 0;// 视频高度 ，例如:1080
    private LinkSpeakWordEntity speakWordEntity;
    private int giftId;// 当前送出礼物的giftid
    /**
     * isLinking reports this flag and not mineLinking. reset does not clear it, so it changes only
     * through setLinkSpeaking.
     */
    private boolean linkSpeaking = false;// 当前是否连麦中

    public void setLinkSpeaking(boolean linkSpeaking) {
        this.linkSpeaking = linkSpeaking;
    }

    public boolean isLinking() {
        return linkSpeaking;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String game_id) {
        this.gameId = game_id;
    }


    public int getLinkType() {
        return linkType;
    }

    /**
     * 设置当前连麦类型的类型
     */
    public void setLinkType(int link_type) {
        this.linkType = link_type;
    }

    public boolean isMineLinking() {
        return mineLinking;
    }


    public void setMineLinking(boolean mineLinkingValue) {
        this.mineLinking = mineLinkingValue;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean hasApplied) {
        this.applied = hasApplied;
    }


    /**
     * Uses double-checked locking. The volatile field lets other threads see the fully constructed
     * instance once the lock has published it.
     */
    public static LinkStateManager getInstance() {
        if (instance == null) {
            synchronized (LinkStateManager.class) {
                if (instance == null) {
                    instance = new LinkStateManager();
                }
            }
        }
        return instance;
    }


    public void setLinkMicCount(int linkMicCount) {
        this.linkMicCount = linkMicCount;
    }

    public int getLinkMicCount() {
        return linkMicCount;
    }

    public void reset() {
        mineLinking = false;
        applied = false;
        linkMicCount = 0;
        rightOffset = 0;
        topOffset = 0;
        linkType = -1;
        speakWordEntity = null;
        gameId = null;
    }

    /* 设置播放区域布局*/
    public void setPlayerLayout(int rightOffSet, int topOffSet, int playerWidth, int playerHeight, int videoHeight) {
        this.rightOffset = rightOffSet;
        this.topOffset = topOffSet;
        this.playerWidth = playerWidth;
        this.playerHeight = playerHeight;
        this.videoHeight = videoHeight;
    }

    public int getPlayerWidth() {
        return playerWidth;
    }

    public int getPlayerHeight() {
        return playerHeight;
    }

    /* 获取字样box的宽度*/
    public int getSpeakWidth() {
        // Width times a fixed ratio, truncated by the int cast; for example, a player width of
        // 1000 gives 361.1111, so 361.
        return (int) (getInstance().getPlayerWidth() * 0.3611111f);
    }


    /*
       获取字样box的高度, 按播放区高度的比例计算
    * */
    public int getSpeakHeight() {
        // The ratio is exactly 69/256; for example, a player height of 2000 gives 539.0625, so
        // 539, and a height of 1024 gives exactly 276.
        return (int) (getInstance().getPlayerHeight() * 0.26953125f);
    }

    public LinkSpeakWordEntity getSpeakWordEntity() {

        return speakWordEntity;
    }

    public void setSpeakWordEntity(LinkSpeakWordEntity wordEntity) {
        speakWordEntity = wordEntity;

    }

    /*
    * 返回弹幕消息是否包含固定文字
    * */
    public boolean matchesSpeakWord(PublicMessage publicMessage) {
        // Every condition must hold: the speaking flag is on, the speak word is non-empty, and the
        // message content is non-empty and contains the word as a case-sensitive substring. For
        // example, the word "abc" matches the content "xxabcxx" but not "ABC".
        return linkSpeaking
                && speakWordEntity != null
                && !TextUtils.isEmpty(speakWordEntity.getContent())
                && publicMessage != null && !TextUtils.isEmpty(publicMessage.content)
                && publicMessage.content.contains(speakWordEntity.getContent());
    }

    public boolean isLinkTypeMatch() {
        // After reset, linkType is -1, so this holds only when ACTION_CURRENT equals -1 or
        // setLinkType has been called again.
        return LinkConstants.ACTION_CURRENT == getLinkType();
    }

    //记录当前的giftid
    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    /**
     * The id and userid are read from the top-level object, and err from the nested "b" object.
     * Messages without "b", or for another gift or user, are ignored and leave the callback
     * registered. For the current user's recorded gift, an err of 0 sends the guess-gift message;
     * optInt yields 0 for a missing key, so an absent err also counts as success. In either case
     * the send-gift callback is then unregistered from RoomManager.
     */
    public LinkMessageCallback giftSendCallback = new LinkMessageCallback() {
        @Override
        public void onMessage(JSONObject jsonObject) {
            if (jsonObject != null) {
                JSONObject b = jsonObject.optJSONObject("b");
                if (b != null) {
                    int id = jsonObject.optInt("id");
                    int userid = jsonObject.optInt("userid");
                    if (id == giftId && userid == UserManager.getInstance().getUid()) {
                        int err = b.optInt("err");
                        if (err == 0) {
                            // A failure in the socket send is only logged, so the unregister call
                            // below still runs.
                            try {
                                LinkSocketSender.sendGuessGift(String.valueOf(id));
                            } catch (Throwable e) {
                                Logger.errorThrowable(e, "", new Object[0]);
                            }
                        }
                        RoomManager.ins().unRegisterSendGiftCallback();
                    }
                }
            }
        }
    };
}

/*
 * Carries one room message as a flat set of public, mutable fields whose meaning depends on the
 * message type. The constructor sets only liveId, and every other field keeps its Java default or
 * its initializer until a caller fills it. On a fresh instance most object and list fields are
 * therefore null and most numbers are 0. The explicit initial values are type 0, empty content,
 * liangUrl and rankUrl, isSvgaResource true, show_chat 1, and fs and isLocalMessage false.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.cyvozo.gift.enterroom.label.NameHolder;
import com.cyvozo.gift.barrage.BarragePushModel;
import com.cyvozo.gift.enterroom.EnterRoomItem;
import com.cyvozo.gift.floating.packet.RoomAdRedPacketPushModel;
import com.cyvozo.gift.giftpackage.RoomGiftPackageModel;
import com.cyvozo.gift.giftwall.top.expbar.ExpModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketModelList;
import com.quavatro.cyvozo.business.room.adsvideo.entity.CloseAndOpenEntity;
import com.cyvozo.gift.fullscreen.state.DelayConfigEvent;
import com.cyvozo.gift.giftwall.delegate.model.RoomGiftWallH5Banner;
import com.cyvozo.gift.giftwall.event.RoomGiftWallDataRefreshEvent;
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate;
import com.cyvozo.gift.resource.WorthyGiftPubMessageModel;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.business.game.bubble.entity.RewardPubMessageModel;
import com.quavatro.cyvozo.business.room.bottomvp.entity.BillTotals;
import com.quavatro.cyvozo.business.room.entity.roomparam.CommonAction;
import com.quavatro.cyvozo.business.room.sdkstream.entry.SDKStreamResult;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.business.user.privilege.UpdatePrivilegeInfo;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.render.EmojiEntity;

import java.util.ArrayList;
import java.util.List;

public class PublicMessage {

    public int channelId;
    public int animationResId;// 图片资源id>=30时，使用资源里的png番号（packetId）
    public int commonResId;// 同的为0-29，30及以上为本地资源动画id，详见@see CommonRes
    public int ct_animation_type;// 判断是否为连击消息，1 普通连击 ，2连击赠送 3满屏动画 4 房间飞屏
    public UserModel fromUser;// 发送消息用户
    public int iu;//0：非管理员,1:管理员
    public String adr;//0：所处值房间,1:全站
    public BillTotals billBoardEntity;// 贡献榜积分&贡献榜用户总数
    public EmojiEntity emojiEntity;// 表情
    public HeartColor heartColor;// 点赞实体类
    public String sub_tp;//精灵表类型
    public String title;//同acity_title
    public int type = 0;// 0:正常聊天 1:欢迎词 2 ：引导词 ...扩展需要在App:C_PubMsgSt初始化
    public String content = "";//MessageGroupAdapter 展示内容
    public List<ServerGiftModel> gifts; //第一个gift发送者<gift_name<比例《系数
    public ServerGiftModel gift; //当前消息的礼物是多少个送的。。。。
    public FollowHintModel followHintModel;
    public GuardStarEntity guardStarEntity;//守护之星显示
    public int num;//客户端用于改变充值赠送选中礼物数量，类似于gift.count
    public int eid;
    /**
     * Null until assigned; there is no empty-array default.
     */
    public String [] blk ; //"blk":["uuid1","uuid2"]

    public int rcv;//收到弹幕消息，不会展示变量,0:自己发的弹幕消息，1：服务端返回的自己发的弹幕消息 收到弹幕消息，不会展示
    public String ec;//0:普通消息，1热销礼物消息，2热门房间消息
    public int slt;//0：原声，1：清唱，2：KTV，3：流行
    public int sys;

    /**
     * Like the other list fields here (gifts, views, enterRoomResModels, onlineUsers,
     * labelEntityArrayList), this starts null rather than empty.
     */
    public List<SDKStreamResult> info;
    public List<CommonAction> views;
    public ArrayList<EnterRoomItem> enterRoomResModels;
    public int packetId;
    public String liangUrl = "";// 着色logo资源
    public String rankUrl = "";// 排名logo资源
    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean isLocalMessage = false;
    public String msgFrom;

    public int gift_id;
    public int like_id;//点赞礼物id
    public int res_id;
    public PrivilegeModel privilege_info;// 用户特权信息(headimage,gif_level)
    public List<UserModel> onlineUsers;// 用户在线列表
    public RoomBgInfo roomBgInfo; // 背景信息
    public RoomLiveNotice roomLiveNotice; // 直播公告
    public UserModel toUser; // 目标显示

    public String emoji;
    public ArrayList<NameHolder> labelEntityArrayList;
    public String showId;
    public RoomTipsModel roomTipsModel;
    public RoomHintTipModel roomHintTipModel;
    public boolean isSvgaResource = true;//红包，序列帧动画资源类型,true解析svga资源
    public int svgaAnimationResId;//红包动画资源id
    public int svgaCommonResId;//公用动画资源id
    public int time;//点赞，时间戳
    public int uid;
    public RoomGiftWallUpdate roomGiftWallUpdate; //直播间礼物墙更新数据
    public boolean fs = false;
    public RoomPubTipsMsg roomPubTipsMsg;
    public String live_pay_h5_url;
    public RoomUserLevelUpdate roomUserLevelUpdate; // 活动领取等级更新数据
    public WorthyGiftPubMessageModel worthyGift; // 超级星球礼物通告
    public UpdatePrivilegeInfo updatePrivilegeInfo;
    /**
     * 直播间流控系数
     */
    public DelayConfigEvent mGiftPlayLagModel;

    public int giftId;
    public int giftCount;
    public int used_for;
    public SpineHintModel mSpineHintModel;
    public int toUserId;


    public String liveId;//房间id

    /**
     * Starts at 1 instead of 0, unlike the other int fields.
     */
    public int show_chat = 1;

    /**
     * Counter that starts at 0; this class never changes it.
     */
    public int mMsgFromShareCount = 0;

    public RoomChatShareModel roomChatShareModel = null; // 聊天分享Model

    public RoomGiftWallDataRefreshEvent roomGiftWallDataRefresh; //礼物墙数据更新

    public RoomGiftWallH5Banner roomGiftWallH5Banner;

    public RewardPubMessageModel reward;

    // Payloads that PublicMessageManager posts on the event bus as they are, by message type.
    public Object mRoomCommonRedPacketModel;

    public CloseAndOpenEntity closeAndOpenEntity;

    public TocRedPacketModelList mTocRedPacketModelList;

    public ExpModel expModel;

    public BarragePushModel mBarragePushModel;

    public RoomGiftPackageModel roomGiftPackageModel;

    /**
     * Typed as Object, so readers must cast it to the payload class they expect.
     */
    public Object chestEvent;

    public RoomAdRedPacketPushModel roomAdRedPacketPushModel;

    /**
     * liveId is the only field the constructor fills; callers assign the rest directly.
     */
    public PublicMessage(String liveId) {
        this.liveId = liveId;
    }

}

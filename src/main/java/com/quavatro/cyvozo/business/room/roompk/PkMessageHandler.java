/*
 * Receives room push messages. For type "s.pb" it walks the "ms" array and routes each entry by
 * its "tp" field, compared case-insensitively, to one of two listeners. PkEventListener gets
 * invitation, matching and new-feature notices. PkEventAdapter gets in-battle events such as
 * income, tips, end, results, rankings, bets and resources. Each entry is either parsed whole with
 * JsonUtils into an entity or read field by field, then passed to the matching callback. Both
 * listeners are set through setters and may be null; an entry whose listener is absent is logged
 * and then dropped. "pkst" is the only type delivered to both listeners.
 */
package com.quavatro.cyvozo.business.room.roompk;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.message.RoomMessageObserver;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingRejectEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetInviteEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetRespEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEndEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKFirstBloodEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultCDEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKReward;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStreakEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PkNewFunRemider;
import com.quavatro.cyvozo.business.room.roompk.entity.PushAddressChangeEntity;
import com.quavatro.cyvozo.business.room.roompk.listener.PkEventAdapter;
import com.quavatro.cyvozo.business.room.roompk.listener.PkEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkMessageHandler extends RoomMessageObserver {

    /**
     * Target for in-battle events; while null, those entries are logged but go nowhere.
     */
    private PkEventAdapter pkEventListener;
    /**
     * Target for invitation, matching, new-feature and PK start notices; may be null.
     */
    private PkEventListener inviteListener;

    public void setPkEventListener(PkEventAdapter pkEventListener) {
        this.pkEventListener = pkEventListener;
    }

    public void setInviteListener(PkEventListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public void onMessage(String type, JSONObject jo) {
        // An empty type or a null payload stops here; only "s.pb" messages reach the dispatcher.
        if (!StringUtils.isEmpty((CharSequence) type) && jo != null) {
            JSONObject baseJson = jo.optJSONObject("b");
            if (baseJson != null) {
                baseJson.optInt("err", -1);
                baseJson.optString("c", null);
            }
            if ("s.pb".equalsIgnoreCase(type)) {
                dispatchPkMessages(jo);
            }
        }
    }

    /**
     * Handles the entries in array order. A missing or empty "ms" array, a non-object element or
     * an empty "tp" is skipped without notice. An unknown "tp" matches no branch and is ignored.
     * Because the branches form one if/else chain, each entry triggers at most one branch.
     */
    private void dispatchPkMessages(JSONObject jo) {
        JSONArray array = jo.optJSONArray("ms");
        if (array != null && array.length() > 0) {
            JSONObject msJo;
            String tipType;
            int length = array.length();
            for (int i = 0; i < length; i++) {
                msJo = array.optJSONObject(i);
                if (msJo != null) {
                    tipType = msJo.optString("tp");
                    if (!StringUtils.isEmpty((CharSequence) tipType)) {
                        if ("nft".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "新功能提示  TP_NEW_FUNTION_TIPS : %s", msJo.toString());
                            if (inviteListener != null) {
                                // The whole entry JSON is parsed as the entity, so its fields come
                                // from the top level of the entry.
                                PkNewFunRemider pkNewFunRemider = JsonUtils.fromJson(msJo.toString(), PkNewFunRemider.class);
                                inviteListener.onPkNewFunReminder(pkNewFunRemider);
                            }
                        } else if ("opi".equalsIgnoreCase(tipType)) {
                            //被邀请
                            Logger.infoRecord(true, "被邀请 TP_INVITED_FRIEND : %s", msJo.toString());
                            if (inviteListener != null) {
                                InvitedFriendsEntity invitedFriendsEntity = JsonUtils.fromJson(msJo.toString(), InvitedFriendsEntity.class);
                                inviteListener.onInvitedFriends(invitedFriendsEntity);
                            }
                        } else if ("piua".equalsIgnoreCase(tipType)) {
                            //邀请未获回复
                            Logger.infoRecord(true, "邀请未获回复 TP_INVITED_FRIEND_REJECT : %s", msJo.toString());
                            if (inviteListener != null) {
                                InvitingRejectEntity invitingRejectEntity = JsonUtils.fromJson(msJo.toString(), InvitingRejectEntity.class);
                                inviteListener.onInvitingReject(invitingRejectEntity);
                            }
                        } else if ("pkmf".equalsIgnoreCase(tipType)) {
                            //匹配失败
                            Logger.infoRecord(true, "匹配失败 TP_PK_MATCH_FAILED : %s", msJo.toString());
                            if (inviteListener != null) {
                                // A matching failure carries only the "c" text, not an entity.
                                String message = msJo.optString("c");
                                inviteListener.onPkMessage(message);
                            }
                        } else if ("pkst".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "pk开始 TP_PK_START : %s", msJo.toString());
                            // Parsed separately for each listener; inviteListener is notified
                            // before pkEventListener.
                            if (inviteListener != null) {
                                PKStartEntity pkStartEntity = JsonUtils.fromJson(msJo.toString(), PKStartEntity.class);
                                inviteListener.onPkStart(pkStartEntity);
                            }
                            if (pkEventListener != null) {
                                PKStartEntity pkStartEntity = JsonUtils.fromJson(msJo.toString(), PKStartEntity.class);
                                pkEventListener.onPkStart(pkStartEntity);
                            }
                        } else if ("pki".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "收入变化 TP_PK_INCOME : %s", msJo.toString());
                            if (pkEventListener != null) {
                                // "income" holds a list of rewards serialized as a string.
                                // onPkRewards gets whatever the list parse returns, while first
                                // blood is reported only when "first_blood" parses to a non-null
                                // entity.
                                String income = msJo.optString("income");
                                List<PKReward> pkRewards = JsonUtils.fromJsonList(income, PKReward.class);
                                pkEventListener.onPkRewards(pkRewards);
                                String first_blood = msJo.optString("first_blood");
                                PKFirstBloodEntity pkFirstBloodEntity = JsonUtils.fromJson(first_blood, PKFirstBloodEntity.class);
                                if (pkFirstBloodEntity != null) {
                                    pkEventListener.onFirstBlood(pkFirstBloodEntity);
                                }
                            }
                        } else if ("pkt".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "提示 TP_PK_TIP : %s", msJo.toString());
                            if (pkEventListener != null) {
                                String message = msJo.optString("c");
                                // This value is the entry's own "tp", which already matched "pkt"
                                // ignoring case, so the listener gets it as sent.
                                String type = msJo.optString("tp");
                                pkEventListener.onTip(message, type);
                            }
                        } else if ("pked".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "pk结束 TP_PK_EDN : %s", msJo.toString());
                            if (pkEventListener != null) {
                                // The end event is parsed from the whole entry, like the start
                                // event.
                                PKEndEntity pkEndEntity = JsonUtils.fromJson(msJo.toString(), PKEndEntity.class);
                                pkEventListener.onPkEnd(pkEndEntity);
                            }
                        } else if ("vpss".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "推流地址切换 TP_PK_VPSS : %s", msJo.toString());
                            if (pkEventListener != null) {
                                PushAddressChangeEntity pushAddressChangeEntity = JsonUtils.fromJson(msJo.toString(), PushAddressChangeEntity.class);
                                pkEventListener.onPushAddressChange(pushAddressChangeEntity);
                            }
                        } else if ("pkr".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "pk结果 TP_PKING_RESULT : %s", msJo.toString());
                            if (pkEventListener != null) {
                                // The presence of a parseable "rank_info" picks the path. With it,
                                // one summary callback gets everything; without it, separate
                                // callbacks fire below.
                                PKSubRankingMedalEntity carryEachOtherEntity = JsonUtils.fromJson(msJo.optString("rank_info"), PKSubRankingMedalEntity.class);
                                if (carryEachOtherEntity != null) {// 带有rank_info时一次性回调全部结果

                                    String result = msJo.optString("result");
                                    PKResultEntity pkResultEntity = JsonUtils.fromJson(result, PKResultEntity.class);
                                    PKResultCDEntity pkResultCDEntity = JsonUtils.fromJson(msJo.toString(), PKResultCDEntity.class);

                                    if (pkResultCDEntity != null) {
                                        // The countdown text is replaced locally. A result with
                                        // winner 0 gets the tie string; any other winner, or a
                                        // result that failed to parse, gets the penalty string.
                                        pkResultCDEntity.c = pkResultEntity != null && pkResultEntity.winner == 0 ? ResourceUtils.getString(R.string.pk_result_countdown_tie) : ResourceUtils.getString(R.string.pk_result_countdown_penalty);
                                    }
                                    PKStreakEntity pkStreakEntity = JsonUtils.fromJson(msJo.optString("streak"), PKStreakEntity.class);
                                    // All four values are passed even when some of them are null,
                                    // so the listener must check each one.
                                    pkEventListener.onResultSummary(pkResultEntity, pkResultCDEntity, pkStreakEntity, carryEachOtherEntity);
                                    // Continuing skips the separate callbacks below, and later
                                    // entries in the same "ms" array are still dispatched.
                                    continue;
                                }

                                // Separate path: onPkResult is always called, even with a null
                                // result. The countdown and streak callbacks fire only when their
                                // parse succeeds.
                                String result = msJo.optString("result");
                                PKResultEntity pkResultEntity = JsonUtils.fromJson(result, PKResultEntity.class);
                                pkEventListener.onPkResult(pkResultEntity);

                                PKResultCDEntity pkResultCDEntity = JsonUtils.fromJson(msJo.toString(), PKResultCDEntity.class);
                                if (pkResultCDEntity != null) {
                                    // The same tie-or-penalty rule as the summary path, applied
                                    // before the countdown callback.
                                    pkResultCDEntity.c = pkResultEntity != null && pkResultEntity.winner == 0 ? ResourceUtils.getString(R.string.pk_result_countdown_tie) : ResourceUtils.getString(R.string.pk_result_countdown_penalty);
                                    pkEventListener.onResultCountdown(pkResultCDEntity);
                                }
                                PKStreakEntity pkStreakEntity = JsonUtils.fromJson(msJo.optString("streak"), PKStreakEntity.class);
                                if (pkStreakEntity != null) {
                                    pkEventListener.onStreak(pkStreakEntity);
                                }
                            }
                        } else if ("pk_round_rank".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "当贡献榜发生改变时， 需要推送长链接消息给直播间内的用户：%s", msJo.toString());
                            if (pkEventListener != null) {
                                String rank_list = msJo.optString("rank_list");
                                // "rank_list" is a string holding the contributor list, which is
                                // parsed and wrapped in a ranking model for the listener.
                                List<PKRankingListModel.PKModel> mixs = JsonUtils.fromJsonList(rank_list, PKRankingListModel.PKModel.class);
                                PKRankingListModel model = new PKRankingListModel((ArrayList<PKRankingListModel.PKModel>) mixs);
                                pkEventListener.onRankingList(model);
                            }
                        } else if("pk_ratio_req".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "邀请对赌：%s", msJo.toString());
                            if (pkEventListener != null) {
                                String ratio = msJo.optString("ratio");
                                // optInt gives 0 when "timeout" is missing or not numeric, so a
                                // bet invite can arrive with timeout 0.
                                int timeout = msJo.optInt("timeout");
                                PKBetInviteEntity pkBetInviteEntity = new PKBetInviteEntity(ratio, timeout);
                                pkEventListener.onBetInvite(pkBetInviteEntity);
                            }
                        } else if("pk_ratio_rsp".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "邀请答复：%s", msJo.toString());
                            if (pkEventListener != null) {
                                String ratio = msJo.optString("ratio");
                                // The answer is passed through as raw text, with no mapping to
                                // accept or reject.
                                String ans = msJo.optString("ans");
                                PKBetRespEntity pkBetRespEntity = new PKBetRespEntity(ratio, ans);
                                pkEventListener.onBetResponse(pkBetRespEntity);
                            }
                        } else if("pk_ratio_sync".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "被邀请者接受邀请后给所有人同步奖池比例：%s", msJo.toString());
                            if (pkEventListener != null) {
                                String ratio = msJo.optString("ratio");
                                // Carries the pool ratio synced to everyone once the invitee has
                                // accepted.
                                pkEventListener.onRatio(ratio);
                            }
                        } else if("pk_energy_toast".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "下发toast内容：%s", msJo.toString());
                            if (pkEventListener != null) {
                                // Despite the variable name, this is the toast text from
                                // "content"; optString yields "" when the key is missing.
                                String ratio = msJo.optString("content");
                                pkEventListener.onContent(ratio);
                            }
                        } else if("pk_ratio_default".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "pk对赌下发默认比率", msJo.toString());
                            if (pkEventListener != null) {
                                String ratio = msJo.optString("ratio");
                                // Carries the default bet ratio through a separate callback from
                                // the synced ratio in "pk_ratio_sync".
                                pkEventListener.onRatioUpdate(ratio);
                            }
                        } else if("pk_mvp_resource".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "pk下发惩罚资源", msJo.toString());
                            if (pkEventListener != null) {
                                // The id is read from the key "resouce_id" exactly as spelled; a
                                // missing key yields an empty string, as it does for
                                // "resource_url".
                                String id = msJo.optString("resouce_id");
                                String url = msJo.optString("resource_url");
                                pkEventListener.onResource(id, url);
                            }
                        } else if("pkc".equalsIgnoreCase(tipType)) {
                            Logger.infoRecord(true, "pk连胜", msJo.toString());
                            if (pkEventListener != null) {
                                // Unlike the "pkr" path, the streak is passed on without a null
                                // check, so onStreak can receive null here.
                                PKStreakEntity data = JsonUtils.fromJson(msJo.optString("streak"), PKStreakEntity.class);
                                pkEventListener.onStreak(data);
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Sends search tracking events through Trackers. One is an exposure event listing the user ids of
 * the shown results. The others are single events for opening a profile or a private chat from the
 * results.
 */
package com.quavatro.cyvozo.business.user.search.track;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.StarModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchResultShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchResultShow.Info;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfile;

import java.util.ArrayList;

public class SearchTracker {

    /**
     * 搜索结果曝光
     */
    public static void sendSearchResultShow(ArrayList<ListItem> list) {
        // A null or empty list sends nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        TrackSearchResultShow trackSearchResultShow = new TrackSearchResultShow();
        ArrayList<Info> infos = new ArrayList<>();
        Info info;
        for (ListItem inKeHolderModel : list) {
            if (inKeHolderModel != null && inKeHolderModel.getData() != null) {
                info = new Info();
                // Type 0 items with StarModel data give the uid, and type 4 items with
                // RecommendUserModel data give user.id, each as a string. Items of other types, or
                // with null data or another data class, add no entry.
                switch (inKeHolderModel.getType()) {
                    case 0:
                        if (inKeHolderModel.getData() instanceof StarModel) {
                            StarModel starModel = (StarModel) inKeHolderModel.getData();
                            info.obj_uid = starModel.uid + "";
                            infos.add(info);
                        }
                        break;
                    case 4:
                        if (inKeHolderModel.getData() instanceof RecommendUserModel) {
                            RecommendUserModel result = (RecommendUserModel) inKeHolderModel.getData();
                            if (result.user != null) {
                                info.obj_uid = result.user.id + "";
                                infos.add(info);
                            } else {
                                return;
                            }

                        }
                        break;
                    default:
                        break;
                }

            }
            trackSearchResultShow.infos = infos;
        }
        Trackers.sendTrackData(trackSearchResultShow);
    }

    /**
     * 进入搜索结果中的个人主页的埋点
     */
    public static void sendUserProfileTrack(int objuid) {
        TrackUserProfile profile = new TrackUserProfile();
        // The uid is sent as a decimal string with the fixed entry tag "srh_result".
        profile.obj_uid = String.valueOf(objuid);
        profile.enter = "srh_result";

        Trackers.sendTrackData(profile);
    }


    /**
     * 搜索结果中进入私信埋点 //聊天进入埋点
     */
    public static void sendMessEnterTrack(int objuid) {
        TrackMessEnter mMessEnter = new TrackMessEnter();
        // Built the same way as the profile event, with the entry tag "result_otheruc".
        mMessEnter.obj_uid = String.valueOf(objuid);
        mMessEnter.enter = "result_otheruc";

        Trackers.sendTrackData(mMessEnter);
    }
}

/*
 * Builds tracking records for the search result screen and sends them through Trackers.
 * trackResultShow puts the uids of star rows (type 0) and recommend-user rows (type 4) into one
 * result-show event. The other three methods each send one event that carries a uid converted to a
 * string. Two of those events also carry a fixed enter label.
 */
package com.quavatro.cyvozo.business.user.search.tracking;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.StarModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchResultShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserImpression;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfile;

import java.util.ArrayList;

public class SearchTracking {

    public static void trackResultShow(ArrayList<RecyclerItemModel> inKeHolderModels) {
        // A null or empty list sends nothing. Otherwise an event is sent even if no row matched,
        // as long as the loop finishes.
        if (null != inKeHolderModels && inKeHolderModels.size() != 0) {
            TrackSearchResultShow searchResultShow = new TrackSearchResultShow();
            ArrayList<TrackSearchResultShow.Info> list = new ArrayList<TrackSearchResultShow.Info>();
            for (RecyclerItemModel inKeHolderModel : inKeHolderModels) {
                if (null != inKeHolderModel && null != inKeHolderModel.getData()) {
                    TrackSearchResultShow.Info info = new TrackSearchResultShow.Info();
                    // 0: 明星条目, 4: 推荐用户条目
                    switch (inKeHolderModel.getType()) {
                        case 0:
                            if (inKeHolderModel.getData() instanceof StarModel) {
                                StarModel starModel = (StarModel) inKeHolderModel.getData();
                                // Concatenating with "" turns the numeric uid into a string.
                                info.obj_uid = "" + starModel.uid;
                                list.add(info);
                            }
                            break;
                        case 4:
                            if (inKeHolderModel.getData() instanceof RecommendUserModel) {
                                RecommendUserModel recommendUserModel = (RecommendUserModel) inKeHolderModel.getData();
                                if (null == recommendUserModel.user) {
                                    // A recommend-user row without a user ends the method at once,
                                    // so no event is sent, not even for rows already gathered.
                                    return;
                                }
                                info.obj_uid = "" + recommendUserModel.user.id;
                                list.add(info);
                            }
                            break;
                    }
                }
            }
            searchResultShow.infos = list;
            Trackers.sendTrackData(searchResultShow);
        }
    }

    public static void trackUserProfileClick(int obj_uid) {
        TrackUserProfile track = new TrackUserProfile();
        track.obj_uid = String.valueOf(obj_uid);
        // The enter value tags the profile visit as coming from the search result.
        track.enter = "srh_result";
        Trackers.sendTrackData(track);
    }


    public static void trackMessEnter(int uid) {
        TrackMessEnter trackUCHead = new TrackMessEnter();
        trackUCHead.obj_uid = String.valueOf(uid);
        trackUCHead.enter = "result_otheruc";
        Trackers.sendTrackData(trackUCHead);
    }

    public static void trackUserImpression(int uid) {
        TrackUserImpression trackUserImpression = new TrackUserImpression();
        trackUserImpression.obj_uid = String.valueOf(uid);
        Trackers.sendTrackData(trackUserImpression);
    }
}

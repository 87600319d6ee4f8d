/*
 * Keeps the live-room "clicked" flags for the record, room-share and video-task entries, and
 * passes live-room info requests through to LiveNetManager. The record and room-share flags are
 * read from PreferenceManager once, when the singleton is first built. Each mark method writes and
 * commits its preference key only when its flag goes from false to true, so repeated calls cost no
 * disk writes. The network methods keep no state and return LiveNetManager's observables
 * unchanged.
 */
package com.quavatro.cyvozo.business.room.model.live.manager;

import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LiveRoomStateManager {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, not one whose preference-loaded fields are still being written.
     */
    private static volatile LiveRoomStateManager instance;
    private boolean enabled = true;
    private boolean recordClicked = false;
    private boolean roomShareClicked = false;
    private boolean videoTaskClicked = false;

    /**
     * Runs once, under the class lock in getInstance, so the two preference reads happen before
     * any caller can query the flags.
     */
    private LiveRoomStateManager() {

        recordClicked = PreferenceManager.getInstance().getBoolean("HAVE_CLICL_RECORD", false);
        roomShareClicked =  PreferenceManager.getInstance().getBoolean("HAVE_CLICK_ROOM_SHARE", false);

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static LiveRoomStateManager getInstance() {
        if (instance == null) {
            synchronized (LiveRoomStateManager.class) {
                if (instance == null) {
                    instance = new LiveRoomStateManager();
                }
            }
        }
        return instance;
    }

    public Observable<ObjectResponse<HomePageResultModel>> loadHomePage(String liveID, int multiaddress) {
        // The int is sent as its decimal string, e.g. 1 becomes "1".
        return LiveNetManager.fetchLiveInfoByMultiAddr(liveID, "" + multiaddress);
    }

    public boolean isRecordClicked() {
        // Both conditions must hold, so with AndroidFeatures.RECORD_ENABLED false this reports
        // false even after markRecordClicked.
        return AndroidFeatures.RECORD_ENABLED && recordClicked;
    }

    public boolean isRoomShareClicked(){
        return roomShareClicked;
    }

    public void markRecordClicked() {

        // The in-memory flag is set below either way; only the first call pays for the put and
        // commit.
        if(!recordClicked){
            PreferenceManager.getInstance().putBoolean("HAVE_CLICL_RECORD",true);
            PreferenceManager.getInstance().commit();
        }

        recordClicked = true;
    }

    public void markRoomShareClicked(){
        if(!roomShareClicked){
            PreferenceManager.getInstance().putBoolean("HAVE_CLICK_ROOM_SHARE",true);
            PreferenceManager.getInstance().commit();
        }

        roomShareClicked = true;
    }

    public Observable<ObjectResponse<BaseModel>> updateLiveName(String liveid, int type, String new_name) {
        // Passes null as LiveNetManager.updateLiveInfo's first argument and forwards the rest in
        // order.
        return LiveNetManager.updateLiveInfo(null, liveid, type, new_name);
    }

    public Observable<ObjectResponse<BaseModel>> updateLiveInfo(String id, int info_type, String live_type, String title, String announcement, String sub_live_type) {
        return LiveNetManager.updateLiveInfoFull(id, info_type, live_type, title, announcement, sub_live_type);
    }

    public Observable<ObjectResponse<LiveAnnouncementModel>> loadAnnouncement(String id, String live_type, String sub_live_type, int creator_uid) {
        return LiveNetManager.fetchLiveAnnouncement(id, live_type, sub_live_type, creator_uid);
    }

    public void markVideoTaskClicked() {
        // videoTaskClicked is not loaded from preferences in the constructor, so the first call on
        // each new instance writes and commits the key.
        if(!videoTaskClicked){
            PreferenceManager.getInstance().putBoolean("HAVE_CLICL_VIDEO_TASK",true);
            PreferenceManager.getInstance().commit();
        }
        videoTaskClicked = true;
    }

}

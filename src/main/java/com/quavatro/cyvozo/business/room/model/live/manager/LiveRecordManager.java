/*
 * Keeps two flags that, once marked true, stay true across launches. They are read from
 * LocalStorage when the lazily created singleton is built, and written back the first time each is
 * marked in a process where they were false. The two remaining methods pass straight through to
 * the BeanResponse forms of LiveNetManager's updateLiveInfo and getLiveAnnouncement.
 */
package com.quavatro.cyvozo.business.room.model.live.manager;

import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class LiveRecordManager {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile LiveRecordManager instance;

    private LiveRecordManager() {
        // These keys must match the ones the mark methods write; otherwise a marked flag would
        // read false again after a restart.
        recordClicked = LocalStorage.getInstance().getBoolean("HAVE_CLICL_RECORD", false);
        roomShareClicked = LocalStorage.getInstance().getBoolean("HAVE_CLICK_ROOM_SHARE", false);
    }

    public static LiveRecordManager getInstance() {
        if (instance == null) {
            synchronized (LiveRecordManager.class) {
                if (instance == null) {
                    instance = new LiveRecordManager();
                }
            }
        }
        return instance;
    }

    private boolean enabled = true;
    /**
     * Field initializers run before the constructor body, so this false is overwritten by the
     * stored value.
     */
    private boolean recordClicked = false;
    private boolean roomShareClicked = false;
    private boolean pending = false;

    public void markRecordClicked() {
        // Storage is written and committed only while the flag is still false; later calls just
        // set the field again.
        if (!recordClicked) {
            LocalStorage.getInstance().putBoolean("HAVE_CLICL_RECORD", true);
            LocalStorage.getInstance().commit();
        }
        this.recordClicked = true;
    }

    public void markRoomShareClicked() {
        // Same once-only write as markRecordClicked, under the room-share key.
        if (!roomShareClicked) {
            LocalStorage.getInstance().putBoolean("HAVE_CLICK_ROOM_SHARE", true);
            LocalStorage.getInstance().commit();
        }
        this.roomShareClicked = true;
    }

    /**
     * 更新直播间信息
     */
    public Observable<BeanResponse<BaseModel>> updateLiveInfo(String liveid, int type, String category, String topic, String notice, String sub_category, int bgLiveId) {
        // Passes every argument unchanged; the returned Observable is the one LiveNetManager
        // builds.
        return LiveNetManager.updateLiveInfo(liveid, type, category, topic, notice, sub_category, bgLiveId);
    }

    /**
     * 请求直播间公告
     */
    public Observable<BeanResponse<LiveAnnouncementModel>> getLiveAnnouncement(String liveid, String live_type, String sub_live_type, int master_id) {
        return LiveNetManager.getLiveAnnouncement(liveid, live_type, sub_live_type, master_id);
    }
}

/*
 * Every method of this BaseLiveImpl subclass has an empty body, so each call, from room login and
 * joining a live to playback, publishing, volume and release, returns at once without changing any
 * state.
 */
package com.quavatro.meelivevideo.zego;

import android.content.Context;

public class AVLiveImpl extends BaseLiveImpl {
    /**
     * The constructor is package-private, so instances come from inside this package, as
     * ZegoFactory does for AV_LIVE.
     */
    AVLiveImpl() {

    }

    public void doRealLogin(String streamId, String title, int creatRoomType) {

    }

    public void loginToLongTimeRoom(String streamId, String title, int creatRoomType) {

    }

    public void acceptJoinLive(int linkMicType, String streamId, String title, String userID) {

    }

    public void loginRoom(String liveId, String title, int creatRoomType) {

    }

    public void stopPlay(String liveId) {

    }

    public void stopPublish() {

    }

    public void requestJoinLive() {

    }

    public void setVolume(String streamId, int volume) {

    }

    public void initSDK(Context context, int diff) {

    }

    public void cancelJoinLive(int linkMicType, String streamId, String title, String userID) {

    }

    public void startPlay(String liveId) {

    }

    public void startPublish(String liveId) {

    }

    public void stopLinkPlay() {

    }

    public void release() {

    }

}

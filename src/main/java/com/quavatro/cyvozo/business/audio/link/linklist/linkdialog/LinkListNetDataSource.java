package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * Network-backed AudioLinkListService. Both calls pass the callback down to AudioClubNetManager, which
 * delivers the results.
 */
public class LinkListNetDataSource implements AudioLinkListService{
	@Override
	public Observable<ObjectResponse<AudioLinkListModel>> fetchLinkList(String liveId,
			HttpCallback<ObjectResponse<AudioLinkListModel>> callback) {
		// Argument order differs from this method: AudioClubNetManager takes the callback first and the
		// live id second.
		return AudioClubNetManager.fetchAudioLinkList(callback, liveId);
	}

	@Override
	public Observable<ObjectResponse<BaseModel>> sendLinkAction(int to_uid, int class_id,
												  int agree, String liveid,
												  String friend_rand_id, HttpCallback<ObjectResponse<BaseModel>> callback) {

		// All arguments pass through unchanged.
		return AudioClubNetManager.respondFastLink(to_uid,class_id,agree,liveid,friend_rand_id,callback);
	}
}

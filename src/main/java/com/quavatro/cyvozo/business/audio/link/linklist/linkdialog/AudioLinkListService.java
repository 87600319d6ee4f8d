/*
 * Network contract for the link list: fetching it by live id, and posting a link action for a user
 * with class id, status, live id and ring id. Both calls take a callback and return an Observable.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface AudioLinkListService {

    Observable<ObjectResponse<AudioLinkListModel>> fetchLinkList(String liveid, final HttpCallback<ObjectResponse<AudioLinkListModel>> callback);

    Observable<ObjectResponse<BaseModel>> sendLinkAction(int to_uid, int class_id, int status, String liveid, String ringid, final HttpCallback<ObjectResponse<BaseModel>> callback);

}

package com.quavatro.cyvozo.emoji;

import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.req.EmojiListModel;
import com.quavatro.cyvozo.req.ReqEmojiListModelParam;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The emojis that a room's wall offers. The list is asked from the server once per room and kept
 * until release(); refreshEmojis asks again. Results arrive on the main thread; a failed or empty
 * answer completes without a value.
 */
public class EmojiRequestService {

    private static final EmojiRequestService INSTANCE = new EmojiRequestService();

    private String cachedLiveId;
    private EmojiListModel cachedList;

    public static EmojiRequestService getInstance() {
        return INSTANCE;
    }

    public synchronized Observable<EmojiListModel> fetchEmojis(String liveId) {
        if (cachedList != null && liveId != null && liveId.equals(cachedLiveId)) {
            return Observable.just(cachedList);
        }
        return refreshEmojis(liveId);
    }

    public Observable<EmojiListModel> refreshEmojis(final String liveId) {
        ReqEmojiListModelParam param = new ReqEmojiListModelParam();
        param.liveid = liveId;
        param.uid = UserManager.getInstance().getUid();
        return HttpRequester.get(param, new ObjectResponse<EmojiListModel>(EmojiListModel.class), null, (byte) 0)
                .filter(response -> response != null && response.isSuccess() && response.getData() != null)
                .map(response -> keep(liveId, response.getData()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private synchronized EmojiListModel keep(String liveId, EmojiListModel list) {
        cachedLiveId = liveId;
        cachedList = list;
        return list;
    }

    /**
     * Leaving the room drops the kept list.
     */
    public synchronized void release() {
        cachedLiveId = null;
        cachedList = null;
    }
}

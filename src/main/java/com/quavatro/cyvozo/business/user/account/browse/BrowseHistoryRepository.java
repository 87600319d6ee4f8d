/*
 * Combines local browse history with server data. Pages read from the database are enriched with
 * live status fetched for their uids, and a viewed user is refreshed from the server before being
 * saved. Database work goes through the shared BrowseHistoryAsyncDao and network work through
 * BrowseHistoryNetManager. All results are Observables that do nothing until a caller subscribes.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BrowseHistoryRepository {

    private static BrowseHistoryRepository instance = null;

    public BrowseHistoryRepository() {
    }

    public static BrowseHistoryRepository getInstance() {
        if (instance == null) {
            synchronized (BrowseHistoryRepository.class) {
                if (instance == null) {
                    instance = new BrowseHistoryRepository();
                }
            }
        }

        return instance;
    }

    public Observable<Integer> clearAllHistory() {
        return BrowseHistoryAsyncDao.getInstance().deleteAllRecordsAsync();
    }

    public Observable<Integer> clearExpiredHistory() {
        return BrowseHistoryAsyncDao.getInstance().deleteExpiredRecordsAsync();
    }

    public Observable<Integer> deleteBrowseRecord(int id) {
        return BrowseHistoryAsyncDao.getInstance().deleteBrowseRecordAsync(id);
    }

    public Observable<ArrayList<BrowseHistoryItem>> loadBrowsePage(int nextPage, int pageSize) {
        // concatMap sends one status request per page and keeps the output in order; a null or
        // empty page skips the network call and is emitted as it is.
        return BrowseHistoryAsyncDao.getInstance().queryBrowseListAsync(nextPage, pageSize).concatMap(new Func1() {
            public Observable<ArrayList<BrowseHistoryItem>> resolveLiveStatus(ArrayList<BrowseHistoryItem> data) {
                return data != null && data.size() != 0 ? BrowseHistoryRepository.this.attachLiveStatus(data) : Observable.just(data);
            }

            @Override
            public Object call(Object obj) {
                return this.resolveLiveStatus((ArrayList) obj);
            }
        });
    }

    /**
     * Changes and returns the same list, so the caller's items carry the merged status. If the
     * response is null, has a non-zero errorCode or has no data, the items keep their default
     * liveId and contribution.
     */
    private Observable<ArrayList<BrowseHistoryItem>> attachLiveStatus(final ArrayList<BrowseHistoryItem> browseModels) {
        String uids = this.joinUids(browseModels);
        return BrowseHistoryNetManager.fetchBrowseStatus(uids).map(new Func1() {
            public ArrayList<BrowseHistoryItem> mergeStatus(ObjectResponse<BrowseSatusList> browseSatusListRspInkeDefault) {
                if (browseSatusListRspInkeDefault != null && browseSatusListRspInkeDefault.getErrorCode() == 0
                        && browseSatusListRspInkeDefault.getData() != null) {
                    ArrayList<BrowseCellStatus> lives = browseSatusListRspInkeDefault.getData().getLives();
                    if (lives != null && lives.size() != 0) {
                        int livesSize = lives.size();
                        int modelsSize = browseModels.size();

                        for (int i = 0; i < livesSize; ++i) {
                            BrowseCellStatus status = lives.get(i);
                            // A status is applied only if it has a positive contribution or a
                            // non-empty liveid. Every item whose uid, written as a string, equals
                            // the status uid gets both values, so repeated rows for one user are
                            // all updated.
                            if (status != null && (status.getContribution() > 0 || !TextUtils.isEmpty(status.getLiveid()))) {
                                for (int j = 0; j < modelsSize; ++j) {
                                    BrowseHistoryItem item = browseModels.get(j);
                                    if (item != null && ("" + item.getUid()).equals(status.getUid())) {
                                        item.setLiveId(status.getLiveid());
                                        item.setContribution(status.getContribution());
                                    }
                                }
                            }
                        }
                    }
                }

                return browseModels;
            }

            @Override
            public Object call(Object obj) {
                return this.mergeStatus((ObjectResponse) obj);
            }
        });
    }

    /**
     * originalUser must not be null, since its id is read at once. A response that failed or lacks
     * a user falls back to originalUser, so the record is still saved with the local data.
     */
    public Observable<Integer> syncUserAndSave(final UserModel originalUser) {
        return BrowseHistoryNetManager.fetchUserInfo(originalUser.id).map(new Func1() {
            public UserModel pickUser(ObjectResponse<UserResultModel> rspInkeDefault) {
                return rspInkeDefault != null && rspInkeDefault.success && rspInkeDefault.getData() != null && rspInkeDefault.getData().user != null ? rspInkeDefault.getData().user : originalUser;
            }

            @Override
            public Object call(Object obj) {
                return this.pickUser((ObjectResponse) obj);
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1() {
            public Observable<Integer> saveIfPresent(UserModel user) {
                return user == null ? Observable.just(Integer.valueOf(0)) : BrowseHistoryAsyncDao.getInstance().saveBrowseRecordAsync(user);
            }

            @Override
            public Object call(Object obj) {
                return this.saveIfPresent((UserModel) obj);
            }
        });
    }

    // Comma-separated uids of the items, in list order
    private String joinUids(ArrayList<BrowseHistoryItem> arr) {
        StringBuilder builder = new StringBuilder();
        int size = arr.size();

        // Each item but the last is written with a trailing comma, and a null item leaves an empty
        // slot, e.g. uids 5, null, 9 give 5,,9.
        for (int i = 0; i < size - 1; ++i) {
            BrowseHistoryItem item = arr.get(i);
            if (item == null) {
                builder.append(",");
            } else {
                builder.append(item.getUid() + ",");
            }
        }

        // The list must not be empty, since size 0 makes this index -1; loadBrowsePage calls
        // through here only for non-empty pages. A null last item leaves a trailing comma.
        BrowseHistoryItem item = arr.get(size - 1);
        if (item != null) {
            builder.append("" + item.getUid());
        }

        return builder.toString();
    }
}

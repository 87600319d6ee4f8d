package com.quavatro.cyvozo.business.user.visitor.manager;

import com.quavatro.cyvozo.business.user.visitor.entity.VisitorIdRangeEntity;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Eagerly built single instance. The private constructor stops other instances, and nothing in
 * this class changes count.
 * It keeps the uid of the visitor who opened the login, so that the login carries the visitor's
 * account over, and the range of uids that the back end gives to visitors.
 */
public class VisitorManager {
    private int count = 0;
    private static final VisitorManager instance = new VisitorManager();

    private volatile int visitorUid;
    private volatile VisitorIdRangeEntity range;

    private VisitorManager() {
    }

    public static VisitorManager getInstance() {
        return instance;
    }

    public int getCount() {
        return count;
    }

    /**
     * Loads the visitors' uid range once the app starts.
     */
    public void init() {
        VisitorNetManager.requestVisitorRange()
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<com.quavatro.cyvozo.network.http.response.ObjectResponse<VisitorIdRangeEntity>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(com.quavatro.cyvozo.network.http.response.ObjectResponse<VisitorIdRangeEntity> rsp) {
                        if (rsp != null && rsp.getData() != null) {
                            range = rsp.getData();
                        }
                    }
                });
    }

    public void setUid(int uid) {
        this.visitorUid = uid;
    }

    /**
     * The visitor uid set when the login opened; 0 when none was set or, once the range is known,
     * when the uid lies outside it.
     */
    public int getVisitorId() {
        int uid = visitorUid;
        if (range != null && !VisitorIdRangeEntity.isVisitor(uid, range)) {
            return 0;
        }
        return uid;
    }
}

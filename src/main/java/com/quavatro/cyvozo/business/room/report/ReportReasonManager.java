/*
 * Keeps two lazily fetched lists of report reasons, one for hosts and one for regular users, in a
 * process-wide singleton. loadAllReasons requests both lists. getReasons returns the cached list
 * for one side and starts a request when that list is empty. A response is kept only if it is
 * non-null and successful, and its reasons list then replaces the cached one.
 */
package com.quavatro.cyvozo.business.room.report;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.ReportReasonModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ReportReasonManager {

    private static volatile ReportReasonManager instance = null;

    private List<String> userReasons = new ArrayList<String>();
    private List<String> hostReasons = new ArrayList<String>();

    private ReportReasonManager(){

    }

    public static ReportReasonManager getInstance() {

        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (ReportReasonManager.class) {
                if(instance == null)
                    instance = new ReportReasonManager();
            }
        }

        return instance;
    }

    public void loadAllReasons() {
        loadReasons(true);
        loadReasons(false);
    }

    private void loadReasons(final boolean isLiveHostFlag) {
        // hasReasons is true when the cached list is empty, so a request goes out only while
        // nothing is cached for that side.
        if(hasReasons(isLiveHostFlag)){

            // Host reasons are requested with "2" and user reasons with "1".
            LiveNetManager.getReportReasons(isLiveHostFlag ? "2" : "1")
                    .filter(new Func1<BeanResponse<ReportReasonModel>, Boolean>() {
                        @Override
                        public Boolean call(BeanResponse<ReportReasonModel> reportReasonModelRspInkeDefault) {
                            return reportReasonModelRspInkeDefault != null && reportReasonModelRspInkeDefault.isSuccess();
                        }
                    }).doOnNext(new Action1<BeanResponse<ReportReasonModel>>() {

                @Override
                public void call(BeanResponse<ReportReasonModel> reportReasonModelRspInkeDefault) {
                    ReportReasonModel resultEntity = reportReasonModelRspInkeDefault.getData();
                    if (resultEntity != null) {
                        if (isLiveHostFlag) {
                            // The field is replaced, not filled, so a list returned earlier by
                            // getReasons keeps its old contents; the new reasons value may itself
                            // be null.
                            hostReasons = resultEntity.reasons;
                        } else {
                            userReasons = resultEntity.reasons;
                        }
                    }
                }
            }).subscribe(new DefaultSubscriber("RoomUserInfoDialog setData()"));
        }
    }

    private boolean hasReasons(boolean isLiveHostFlag) {
        return CollectionUtils.isEmpty(isLiveHostFlag?hostReasons:userReasons);
    }

    public List<String> getReasons(boolean isLiveHostFlag) {
        // 未加载拉取
        if(hasReasons(isLiveHostFlag)){
            loadReasons(isLiveHostFlag);
        }
        // Returns the list held at this moment, which is still the empty initial list on a first
        // call unless the request above has already completed.
        return isLiveHostFlag?hostReasons:userReasons;
    }

}

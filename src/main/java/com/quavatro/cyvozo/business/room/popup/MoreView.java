/*
 * Bottom-sheet view offering two rows for one target user: report, and block or unblock. A row tap
 * first tells the MoreItemClickListener, then either opens a report page or dialog, or calls
 * RelationService to block or unblock. Results come back as StateEvent posts on EventBus, which
 * this view also receives to keep hasBlacklist in step. For that reason the view registers in
 * initViews and unregisters when detached from the window.
 */
package com.quavatro.cyvozo.business.room.popup;

import org.aspectj.lang.JoinPoint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.ui.adapter.ReportReasonAdapter;
import com.quavatro.cyvozo.business.room.report.ReportReasonManager;
import com.quavatro.cyvozo.business.user.account.ui.portrait.RelationChangeListener;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.relation.RelationService;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import android.text.TextUtils;
import com.quavatro.cyvozo.business.room.entity.ReportReasonModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

/**
 * 更多操作（举报、拉黑）弹出视图
 */
public class MoreView extends CustomBaseViewLinear implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = MoreView.class.getSimpleName();

    /**
     * Row 0 is always report, and row 1's text depends on whether the target is already blocked;
     * onItemClick relies on this order.
     */
    private static final String[] reportOrBlockOptions = {"举报", "拉黑"};
    private static final String[] reportOrUnblockOptions = {"举报", "解除拉黑"};

    private ListView listView;
    private Button cancelButton;
    private MoreItemClickListener itemClickListener;
    private List<String> reasons;
    private int targetUid;
    private boolean reportHost;
    private String liveId;
    /**
     * Starts from the constructor argument and is flipped by StateEvent states 3 and 0, which
     * decides whether row 1 blocks or unblocks.
     */
    private boolean hasBlacklist;
    private ReportReasonAdapter adapter;
    private Activity activity;
    private RelationChangeListener relationChangedListener;
    private boolean relationChanged = true;
    private String sourceFrom;
    private String reportLinkUrl;
    private ReportReasonModel reportReasonModel;

    /**
     * 构造函数
     * @param context
     * @param isReportHost
     * @param hasLahei 是否已拉黑该用户
     * @param uid
     * @param liveId
     * @param soucreFrom 举报来源
     */
    public MoreView(Activity context, boolean isReportHost, boolean hasLahei, int uid, String liveId, String soucreFrom) {
        super(context);

        reportHost = isReportHost;
        targetUid = uid;
        this.liveId = liveId;
        activity = context;
        hasBlacklist = hasLahei;
        sourceFrom = soucreFrom;

        // For example, hasLahei true gives the rows report and unblock, and false gives report and
        // block.
        if (hasLahei) {
            reasons = Arrays.asList(reportOrUnblockOptions);
        } else {
            reasons = Arrays.asList(reportOrBlockOptions);
        }

        adapter = new ReportReasonAdapter((Activity) getContext());
        adapter.setItems(reasons);

        // listView is assigned only in initViews, so initViews must already have run inside
        // super(context) for this line to work.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * As the full constructor, with no report source (the user page's sheet).
     */
    public MoreView(Activity context, boolean isReportHost, boolean hasLahei, int uid, String liveId) {
        // Passes an empty source rather than null.
        this(context, isReportHost, hasLahei, uid, liveId, "");
    }

    /**
     * A report page to open instead of the report dialog; null or empty keeps the dialog.
     */
    public void setReportLinkUrl(String reportLinkUrl) {
        this.reportLinkUrl = reportLinkUrl;
    }

    /**
     * Report reasons the page already loaded; without them the dialog asks ReportReasonManager.
     */
    public void setReportReasonModel(ReportReasonModel reportReasonModel) {
        this.reportReasonModel = reportReasonModel;
    }

    public void setOnItemClickListener(MoreItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commom_bottom_list;
    }

    @Override
    protected void initViews() {
        // The guard stops a repeated initViews from registering the same subscriber twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listView = (ListView) findViewById(R.id.list_view);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.inke_color_409));
        cancelButton.getPaint().setFakeBoldText(true);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != itemClickListener) {
            itemClickListener.onCancel();
        }
    }

    /**
     * The listener hears of the tap before the action starts, and the action runs whether or not a
     * listener is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != itemClickListener) {
            itemClickListener.onItemSelected(position);
        }

        String item = (String) parent.getAdapter().getItem(position);
        if (position == 0) {
            reportUser(activity, reportHost, targetUid, sourceFrom);

        } else if (position == 1) {
            // The second row reads "unblock" when the user is already blocked. A block's success
            // is handled by reportCallback (state 0), an unblock's by blockCallback (state 3).
            if (hasBlacklist) {
                unblockUser();
            } else {
                blockUser();
            }
        }
    }

    /**
     * A non-empty reportLinkUrl wins: it opens that page and returns before any dialog is shown.
     * Otherwise the report dialog gets its reasons from getReasonList, and its dismiss listener
     * only dismisses the dialog.
     */
    private void reportUser(Activity context, boolean reportHost, int uid, String soucreFrom) {
        if (!TextUtils.isEmpty(reportLinkUrl)) {
            InKeWebActivity.openLink(context, new WebKitParam(reportLinkUrl));
            return;
        }
        DMGT.showReportDialog(context, reportHost, uid, "0", getReasonList(reportHost), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        }, soucreFrom);
    }

    /**
     * Prefers the reasons set through setReportReasonModel when that list is non-empty. Otherwise
     * it asks ReportReasonManager for the host or viewer list, and that answer may be null, as the
     * annotation allows.
     */
    @Nullable
    protected List<String> getReasonList(boolean isLiveHostFlag) {
        if (reportReasonModel != null && reportReasonModel.reasons != null && !reportReasonModel.reasons.isEmpty()) {
            return reportReasonModel.reasons;
        }
        return ReportReasonManager.getInstance().getReasons(isLiveHostFlag);
    }

    /**
     * Blocking reports through reportCallback, so a successful block posts StateEvent 0 and a
     * failed one posts StateEvent 1.
     */
    private void blockUser() {
        ServiceCenter
                .resolve(RelationService.class)
                .blockUser(getContext(), targetUid, reportCallback);
    }

    /**
     * Unblocking reports through blockCallback, whose results are StateEvent 3 or 4.
     */
    private void unblockUser() {
        ServiceCenter
                .resolve(RelationService.class)
                .unblockUser(getContext(), targetUid, blockCallback, "2031");
    }

    /**
     * When dm_error is 0, it removes the follow record for the target and posts StateEvent 0, both
     * on the Io executor rather than the calling thread. A null response, null data or non-zero
     * dm_error posts nothing.
     */
    private HttpCallback reportCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseResponse result) {
            handleBeanResponse((BeanResponse<BaseModel>) result);
        }

        public void handleBeanResponse(BeanResponse<BaseModel> rsp) {
            if (rsp != null) {
                BaseModel model = rsp.getData();
                if (model != null && model.dm_error == 0) {
                    //拉黑成功
                    relationChanged = true;
                    RxExecutors
                            .Io
                            .execute(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new StateEvent(0));
                                    FollowRepository.getInstance().deleteFollowing(targetUid);
                                }
                            });
                }
            }
        }

        // Any failure posts StateEvent 1, which onEventMainThread ignores.
        @Override
        public void onFail(int code, String msg) {
            EventBus.getDefault().post(new StateEvent(1));
        }
    };


    /**
     * Only a response with dm_error 0 posts StateEvent 3; other responses post nothing.
     */
    private HttpCallback blockCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseResponse result) {
            handleBeanResponse((BeanResponse<BaseModel>) result);
        }

        public void handleBeanResponse(BeanResponse<BaseModel> rsp) {
            if (rsp != null) {
                BaseModel model = rsp.getData();
                if (model != null && model.dm_error == 0) {
                    //解除拉黑成功
                    EventBus.getDefault().post(new StateEvent(3));
                }
            }
        }

        // Failure posts StateEvent 4, which also leaves hasBlacklist unchanged.
        @Override
        public void onFail(int code, String msg) {
            EventBus.getDefault().post(new StateEvent(4));
        }
    };

    /**
     * Pairs with the registration in initViews; without it EventBus would keep holding the
     * detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread because of its method-name convention. Any
     * StateEvent posted in the app, not only those from this view's callbacks, can flip
     * hasBlacklist, and states other than 0 and 3 leave it as it is.
     */
    public void onEventMainThread(StateEvent defriendEvent) {
        if (defriendEvent != null) {
            if (defriendEvent.state == 3) {//成功变为未拉黑状态
                hasBlacklist = false;
            } else if (defriendEvent.state == 0) { //成功变为拉黑状态
                hasBlacklist = true;
            }
        }
    }

    /**
     * 关系改变监听
     * @param listener
     */
    public void setOnRelationChangedListener(RelationChangeListener 
listener) {
        this.relationChangedListener = listener;
    }

    public interface MoreItemClickListener {
        void onItemSelected(int index);

        void onCancel();
    }

    /**
     * MoreItemClickListener under the name the user page uses.
     */
    public interface MoreActionListener extends MoreItemClickListener {
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void notifyDismiss(MoreView target, View v, JoinPoint joinPoint) {
        // Has the same effect as a cancel tap: the listener, if one is set, gets onCancel.
        target.onClick(v);
    }
}

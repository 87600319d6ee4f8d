/*
 * Bottom-sheet list of report reasons for one user. It shows the reasons passed in, or a built-in
 * host or viewer list when none are given. Tapping a row first notifies the
 * ReportItemClickListener. It then either opens a web page for one special row or sends a report
 * through LiveNetManager, whose result goes to reportCallback and shows a toast on success.
 */
package com.quavatro.cyvozo.business.room.popup;

import org.aspectj.lang.JoinPoint;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.adapter.ReportReasonAdapter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 举报原因列表弹出视图
 */
public class ReportView extends CustomBaseViewLinear implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = ReportView.class.getSimpleName();

    private static final String[] viewerReportReasons = {
            "政治谣言",
            "卖粉卖钻",
            "言语低俗",
            "恶意扰乱直播间秩序",
            "冒充他人",
            "敲诈勒索",
            "侮辱谩骂"};
    /**
     * Only the host list contains the seventh entry, the one onItemClick opens as a web page
     * instead of reporting.
     */
    private static final String[] hostReportReasons = {
            "政治谣言",
            "色情低俗",
            "未成年人",
            "驾驶吸烟",
            "商业广告",
            "侮辱谩骂",
            "12318入口",
            "其他"};

    private ListView listView;
    private Button cancelButton;
    private ReportItemClickListener itemClickListener;
    /**
     * Starts as a growable list so that a caller's reasons can be copied in. The built-in branch
     * replaces it with a fixed-size view of the array.
     */
    private List<String> reasons = new ArrayList<String>();
    private int targetUid;
    private boolean reportHost;
    private String liveId;
    private String source;
    private ReportReasonAdapter adapter;

    /**
     * 构造函数
     * @param context
     * @param isReportHost
     * @param uid
     * @param liveId
     * @param reasonList
     * @param from
     */
    public ReportView(Activity context, boolean isReportHost, int uid, String liveId, List<String> reasonList, String from) {
        super(context);

        reportHost = isReportHost;
        targetUid = uid;
        this.liveId = liveId;
        source = from;

        // A null or empty reasonList falls back to the built-in lists. For example, isReportHost
        // true with an empty list shows the eight host reasons.
        if (CollectionUtils.isEmpty(reasonList)) {
            if (isReportHost) {
                reasons = Arrays.asList(hostReportReasons);
            } else {
                reasons = Arrays.asList(viewerReportReasons);
            }
        } else {
            // Copying keeps later changes to the caller's list out of the adapter.
            reasons.addAll(reasonList);
        }

        adapter = new ReportReasonAdapter((Activity) getContext());
        adapter.setItems(reasons);

        // As in MoreView, listView is assigned only in initViews, which must have run inside
        // super(context) by this point.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setOnItemClickListener(ReportItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commom_bottom_list;
    }

    @Override
    protected void initViews() {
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
     * The listener is notified before the action, and the action runs even when no listener is
     * set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != itemClickListener) {
            itemClickListener.onItemSelected(position);
        }

        // The text comes from the adapter, so the report sends exactly the string the row shows.
        String reason = (String) parent.getAdapter().getItem(position);
        // The match is by text, so the web page opens for that entry in any list containing it,
        // whether built-in or supplied by the caller.
        if ("12318入口".equals(reason)) {
            //跳转外链
            RequestParams rp = new RequestParams("http://jb.ccm.gov.cn");
            WebKitParam webKitParam = new WebKitParam("12318入口", rp);
            InKeWebActivity.openLink(getContext(), webKitParam);
        } else {
            //举报主播时 type 传 2，否则传 1
            LiveNetManager.reportLive(reportCallback, liveId, "" + targetUid, reason,
                    reportHost ? 2 : 1, source).subscribe();
        }
    }

    /**
     * Shows the report toast only when the data's dm_error is 0. A failure shows nothing.
     */
    private HttpCallback<BeanResponse<BaseModel>> reportCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseResponse result) {
            handleBeanResponse((BeanResponse<BaseModel>) result);
        }

        public void handleBeanResponse(BeanResponse<BaseModel> rsp) {
            BaseModel model = rsp.getData();
            if (model != null && model.dm_error == 0) {
                ToastUtil.show(AppContexts.getString(R.string.report_toast));
            }
        }

        @Override
        public void onFail(int code, String msg) {
        }
    };

    public interface ReportItemClickListener {
        void onItemSelected(int index);

        void onCancel();
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void notifyDismiss(ReportView target, View v, JoinPoint joinPoint) {
        // Has the same effect as a cancel tap: the listener, if one is set, gets onCancel.
        target.onClick(v);
    }
}

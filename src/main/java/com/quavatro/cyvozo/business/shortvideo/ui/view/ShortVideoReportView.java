/*
 * Provides a report panel for a short video. The constructor stores the uid, feed id, fromType and
 * token, then uses fromType to choose between the report button and the reduce-content row. Every
 * click goes through VisitorChecker with an AspectJ join point, and onClickAdvice runs once the
 * check lets it through. onClickAdvice notifies the listener, then may send a report or dislike
 * request. Those requests are handled by ShortVideoReportView$1 and ShortVideoReportView$2.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoReportView extends CustomBaseViewLinear implements View.OnClickListener {
    /**
     * Built once in the static initializer and reused as the static part of each click's join
     * point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initJoinPoints();
    }

    private static final String TAG = ShortVideoReportView.class.getSimpleName();

    private RelativeLayout containerLayout;

    private Button reportButton;

    private Button cancelButton;

    private Button reportCloneButton;
    private LinearLayout reduceContentLayout;
    private Button reduceContentButton;

    /**
     * Id given at construction; it is the first argument of reportFeed and the second argument of
     * dislikeFeed.
     */
    private int uid;

    private long feedId;
    /**
     * Only compared in updateButtonVisibility, where it decides which buttons are visible.
     */
    private int fromType;
    private String tokenId;
    public interface ReportActionListener {
        void onReportAction();
    }

    /**
     * Called on every click before any request starts, including clicks on cancel and on the
     * container.
     */
    private ReportActionListener itemClickListener;

    private static void initJoinPoints() {
        Factory factory = new Factory("ShortVideoReportView.java", ShortVideoReportView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoReportView", "android.view.View", "v", "",
                "void"), 89);
    }

    /**
     * updateButtonVisibility reads reportButton and reduceContentLayout, so those views must
     * already be found when this constructor reaches it.
     */
    public ShortVideoReportView(Activity activity, int uid, long feedId, int fromType, String tokenId) {
        super(activity);
        this.uid = uid;
        this.feedId = feedId;
        this.fromType = fromType;
        this.tokenId = tokenId;
        updateButtonVisibility();
    }

    public void setOnItemClickListener(ReportActionListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_report_view;
    }

    @Override
    protected void initViews() {
        this.containerLayout = (RelativeLayout) this.findViewById(R.id.contain);
        this.containerLayout.setOnClickListener(this);

        this.reportButton = (Button) this.findViewById(R.id.btn_report);
        this.reportButton.setTextColor(getResources().getColor(R.color.inke_color_409));
        this.reportButton.setOnClickListener(this);

        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.cancelButton.setTextColor(getResources().getColor(R.color.inke_color_409));
        this.cancelButton.getPaint().setFakeBoldText(true);
        this.cancelButton.setOnClickListener(this);

        this.reduceContentButton = (Button) this.findViewById(R.id.btn_reduce_content);
        this.reduceContentButton.setOnClickListener(this);
        this.reportCloneButton = (Button) this.findViewById(R.id.btn_report_clone);
        this.reportCloneButton.setOnClickListener(this);
        this.reduceContentLayout = (LinearLayout) findViewById(R.id.ll_reduce_content);


    }
    /**
     * A fromType of 0, 5, 8 or 9 hides the report button and leaves the reduce-content row as laid
     * out. Any other value hides that row and shows the report button.
     */
    private void updateButtonVisibility() {
        if (fromType == 0 || fromType == 5 || fromType == 8 || fromType == 9) {
            reportButton.setVisibility(GONE);
        } else {
            reduceContentLayout.setVisibility(GONE);
            reportButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Clicks are handed to the visitor aspect, which runs {@link #onClickAdvice} through the closure.
     */
    @Override
    public void onClick(View v) {
        // The join point carries this view as both this and target and v as the argument. The args
        // array uses the same order as onClickAdvice's parameters.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorChecker checker = VisitorChecker.aspectOf();
        Object[] args = {this, v, joinPoint};
        checker.checkVisitor(new ShortVideoReportViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    // Body of onClick, invoked by the aspect once the visitor check lets it through.
    static final void onClickAdvice(ShortVideoReportView view, View v, JoinPoint joinPoint) {
        // The listener runs for every clicked view, so the listener, not this view, decides what
        // happens to the panel after a click.
        if (view.itemClickListener != null) {
            view.itemClickListener.onReportAction();
        }

        // Both report buttons send the same report request with the stored uid and feed id;
        // ShortVideoReportView$1 turns the result into a toast.
        if (v == view.reportButton || v == view.reportCloneButton) {
            FeedCtrl.reportFeed(view.uid, view.feedId).subscribe(new ShortVideoReportView$1(view));

        }

        // When no user is logged in, reduce-content does nothing beyond the listener call. When
        // logged in, it sends the current user's uid, the stored uid, feed id, "3", a localized
        // string and the token.
        if (v == view.reduceContentButton && UserManager.getInstance().isLoggedIn()) {
            int uid = UserManager.getInstance().getUid();
            FeedCtrl.dislikeFeed(uid, view.uid, view.feedId, "3", ResourceUtils.getString(R.string.shortvideo_play_reduce_content_net),view.tokenId).subscribe(new ShortVideoReportView$2(view));
        }

    }
}

/*
 * Fills a grid slot with a tile that shows the applicant's avatar while a link application waits
 * for the host. showApplyUser makes the tile visible and stores the live id and applicant. Tapping
 * close hides the tile and, when both of those values are known, sends a cancel message. Clicks go
 * through RoomVisitorAspect before handleClick acts on them.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkMessageSender;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 等待主播同意连线
 */
public class MultiLinkGuestWaitingView extends FrameLayout implements View.OnClickListener {

    /**
     * Static join point for onClick, built once and passed with each click to RoomVisitorAspect.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Only the (Context, int, LinkPresenter) constructor sets this; the XML constructors leave it
     * at 0 for sizing.
     */
    private int videoWidth;
    private MultiLinkContract.LinkPresenter presenter;
    private View closeView;
    /**
     * Together with liveId, this supplies the slot and user id sent in the cancel message. Both
     * stay null until showApplyUser runs.
     */
    private MultiLinkApplyUserEntity applyUser;
    private String liveId;
    private SimpleDraweeView guestHead;

    static {
        initJoinPoints();
    }

    /**
     * Describes onClick (one View argument, void return) as a method-execution join point.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MultiLinkGuestWaitingView.java", MultiLinkGuestWaitingView.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkGuestWaitingView", "android.view.View",
                "", "", "void"), 94);
    }

    public MultiLinkGuestWaitingView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MultiLinkGuestWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        // Same sizing rule as the guest detail tile: the video width minus a dp decoration,
        // divided by the column count, with the height from the aspect ratio.
        int scaledDecorationWidth = DensityUtils.dp2px(getContext(), MultiLinkConfig.scaleFactor);
        int width = (videoWidth - scaledDecorationWidth) / MultiLinkConfig.columnCount;
        int height = (int) (width * MultiLinkConfig.aspectRatio);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true returns this view, so the computed size applies to the
        // whole tile.
        View parent = inflater.inflate(R.layout.multi_link_guest_waiting, this, true);
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        parent.setLayoutParams(lp);

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(this);
        guestHead = (SimpleDraweeView) findViewById(R.id.guest_head);
    }

    public MultiLinkGuestWaitingView(Context context, int videoWith, MultiLinkContract.LinkPresenter presenter) {
        super(context);
        // The width and presenter must be set before initViews, because the sizing reads the
        // width.
        this.videoWidth = videoWith;
        this.presenter = presenter;
        initViews();
    }

    /**
     * 取消连接
     */
    private void cancelApply() {
        // The tile is hidden first, even when no cancel message can be sent because no applicant
        // or live id is known.
        setVisibility(GONE);
        if (applyUser != null && !TextUtils.isEmpty(liveId)) {
            // The cancel message carries the live id, the applicant's slot and user id, and the
            // presenter's version.
            MultiLinkMessageSender.sendCancelLink(liveId, applyUser.slt, applyUser.id, "", presenter.getVersion());
        }
    }

    /**
     * 展示等待连接状态
     *
     * @param liveId    Id
     * @param applyUser 连接者
     */
    public void showApplyUser(String liveId, MultiLinkApplyUserEntity applyUser) {
        // applyUser is dereferenced below, so it must not be null.
        setVisibility(VISIBLE);
        this.liveId = liveId;
        this.applyUser = applyUser;
        // An empty portrait skips loading, so any previously loaded avatar stays. Otherwise a
        // 100x100 image is requested.
        if (!TextUtils.isEmpty(this.applyUser.portrait)) {
            String url = ImageUrlBuilder.buildSizedUrl(this.applyUser.getPortrait(), 100, 100);
            ImageLoader.load(guestHead, url, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    @Override
    public void onClick(View v) {
        // Wraps this view, the clicked view and a join point, and passes them to
        // RoomVisitorAspect.aroundOnClick; handleClick holds the click logic.
        RoomVisitorAspect.getInstance().aroundOnClick(new MultiLinkGuestWaitingViewClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(MultiLinkGuestWaitingView multiLinkGuestWaitingView, View v, JoinPoint joinPoint) {
        // Only the close button is handled, and other ids do nothing.
        switch (v.getId()) {
            case R.id.close:
                multiLinkGuestWaitingView.cancelApply();
                break;
        }
    }
}

/*
 * Shows a compact entry point in a live room that displays how many users have applied to link and
 * up to three of their avatars, and reports clicks through EnterClickListener. bindLiveModel
 * stores the live model and calls loadApplyList. The fetch result is cached in applyListEntity,
 * which getData also returns, and is passed to updateView. A non-empty list shows the count and
 * avatars; otherwise updateVisibility shows a default entry for a linked live or hides the whole
 * view. Both clickable areas route clicks through RoomVisitorAspect, which then invokes
 * onClickBody.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkNetManager;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyListEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;

public class MultiLinkEnterView extends CustomBaseViewLinear implements View.OnClickListener {


    private SimpleDraweeView headFirst;
    private SimpleDraweeView headSecond;
    private SimpleDraweeView headThird;
    private TextView applyNumText;
    private LinearLayout defaultEnter;
    private RelativeLayout linkUserInfo;

    private LiveModel liveModel;
    private EnterClickListener clickListener;
    private MultiLinkApplyListEntity applyListEntity;
    private boolean host = false;

    public MultiLinkEnterView(Context context) {
        super(context);
    }

    public MultiLinkEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.link_enter_layout;
    }

    @Override
    protected void initViews() {
        applyNumText = (TextView) findViewById(R.id.apply_num);
        headFirst = (SimpleDraweeView) findViewById(R.id.head_first);
        headSecond = (SimpleDraweeView) findViewById(R.id.head_second);
        headThird = (SimpleDraweeView) findViewById(R.id.head_third);
        defaultEnter = (LinearLayout) findViewById(R.id.default_enter);
        defaultEnter.setOnClickListener(this);
        linkUserInfo = (RelativeLayout) findViewById(R.id.link_user_info);
        linkUserInfo.setOnClickListener(this);
    }

    /**
     * A null user leaves the view unchanged; otherwise the portrait loads at 30×30 with
     * default_head as the placeholder.
     */
    private void loadHeadImage(SimpleDraweeView view, MultiLinkApplyUserEntity userModel) {
        if (userModel != null) {
            ImageLoader2.displayBannerDp(userModel.getPortrait(), view, R.drawable.default_head, 30, 30);
        }
    }


    /**
     * All three avatars are hidden first, so showing fewer users than before leaves no stale
     * avatar. One user shows the first slot and two users show two slots. updateView calls this
     * only with a non-empty list, so the default branch covers three or more users and ignores any
     * beyond the third.
     */
    private void showTopUsers(List<MultiLinkApplyUserEntity> userModels) {
        headFirst.setVisibility(GONE);
        headSecond.setVisibility(GONE);
        headThird.setVisibility(GONE);
        if (userModels == null && userModels.size() <= 0) {
            return;
        }

        switch (userModels.size()) {
            case 1:
                headFirst.setVisibility(VISIBLE);
                if (userModels.get(0) != null) {
                    loadHeadImage(headFirst, userModels.get(0));
                }
                headSecond.setVisibility(GONE);
                headThird.setVisibility(GONE);
                break;
            case 2:
                headFirst.setVisibility(VISIBLE);
                if (userModels.get(0) != null) {
                    loadHeadImage(headFirst, userModels.get(0));
                }
                headSecond.setVisibility(VISIBLE);
                if (userModels.get(1) != null) {
                    loadHeadImage(headSecond, userModels.get(1));
                }
                headThird.setVisibility(GONE);
                break;
            default:
                headFirst.setVisibility(VISIBLE);
                if (userModels.get(0) != null) {
                    loadHeadImage(headFirst, userModels.get(0));
                }
                headSecond.setVisibility(VISIBLE);
                if (userModels.get(1) != null) {
                    loadHeadImage(headSecond, userModels.get(1));
                }
                headThird.setVisibility(VISIBLE);
                if (userModels.get(2) != null) {
                    loadHeadImage(headThird, userModels.get(2));
                }
                break;
        }
    }


    // AspectJ join point of onClick, used by the visitor aspect
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initStaticJoinPoints();
    }

    // Routes the click through the visitor aspect, which then runs onClickBody
    @Override
    public void onClick(View v) {
        // The closure bundles this view, the clicked view and a join point built from the static
        // part, so the aspect can run its advice around the click.
        RoomVisitorAspect.getInstance().aroundOnClick(new MultiLinkEnterViewClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));

    }

    /**
     * Both defaultEnter and linkUserInfo end up here, so either one fires onEnterClick, but only
     * when ClickUtils accepts the click and a listener has been set.
     */
    static final void onClickBody(MultiLinkEnterView multiLinkEnterView, View v, JoinPoint joinPoint) {
        if (ClickUtils.isValidClick(v) && multiLinkEnterView.clickListener != null) {
            multiLinkEnterView.clickListener.onEnterClick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }


    /**
     * Runs once from the static initializer and describes the signature of onClick(View), which
     * each click's join point is built from.
     */
    private static void initStaticJoinPoints() {
        Factory factory = new Factory("MultiLinkEnterView.java", MultiLinkEnterView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkEnterView", "android.view.View", "v", "", "void"), 121);
    }

    /**
     * Setting the model triggers a fresh fetch each time, so rebinding refreshes the count and
     * avatars.
     */
    public void bindLiveModel(LiveModel m, boolean host) {
        liveModel = m;
        this.host = host;
        loadApplyList();
    }

    /**
     * Returns null until a request has succeeded with a non-null body.
     */
    public List<MultiLinkApplyUserEntity> getData() {
        return applyListEntity == null ? null : applyListEntity.list;
    }

    public void loadApplyList() {
        if (liveModel != null) {
            // Does nothing without a live model. On success, the body is cached even when it is
            // null, and updateView handles that case. On failure, the error is only logged and the
            // view keeps its previous state.
            requestApplyList(liveModel.id, new HttpCallback() {
                @Override
                public void onSuccess(BaseHttpResponse response) {
                    handleResponse((ObjectResponse<MultiLinkApplyListEntity>) response);
                }

                public void handleResponse(ObjectResponse<MultiLinkApplyListEntity> rsp) {
                    applyListEntity = rsp.getData();
                    updateView(applyListEntity);
                }

                @Override
                public void onFail(int code, String msg) {
                    Logger.info("MultiLinkApplyListDialog", new Object[]{"requestData___onFail"});
                }
            }).subscribe();
        }
    }




    public Observable<ObjectResponse<MultiLinkApplyListEntity>> requestApplyList(String liveId, HttpCallback<ObjectResponse<MultiLinkApplyListEntity>> callback) {
        return MultiLinkNetManager.getLinkApplyList(liveId, callback);

    }

    /**
     * The count text uses total, not the list size. For example, a total of 12 with three listed
     * users formats link_apply with 12 and shows three avatars.
     */
    public void updateView(MultiLinkApplyListEntity multiLinkApplyListEntity) {
        if (multiLinkApplyListEntity != null && multiLinkApplyListEntity.list != null && multiLinkApplyListEntity.list.size() > 0) {
            defaultEnter.setVisibility(View.GONE);
            linkUserInfo.setVisibility(View.VISIBLE);
            String applystring = String.format(ResourceUtils.getString(R.string.link_apply), multiLinkApplyListEntity.total);
            applyNumText.setText(applystring);
            showTopUsers(multiLinkApplyListEntity.list);
        } else {
            updateVisibility();
        }
    }

    /**
     * Only for a linked live does the default entry stay visible; otherwise hideView hides this
     * whole view rather than just its two child areas.
     */
    public void updateVisibility() {
        if (LiveModelChecks.isLinked(liveModel)) {
            defaultEnter.setVisibility(View.VISIBLE);
            linkUserInfo.setVisibility(View.GONE);
        } else {
            hideView();
        }
    }

    public void reset() {
    }


    public void hideView() {
        setVisibility(View.GONE);
    }


    public void setMultiLinkEenterClickListener(EnterClickListener s) {
        this.clickListener = s;
    }

    /**
     * Logs each intercept check and leaves interception to the default LinearLayout behaviour.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.info("MultiLinkEnterView", new Object[]{"onInterceptTouchEvent"});
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Implemented by the owner and set through setMultiLinkEenterClickListener; without it, clicks
     * pass the aspect but do nothing.
     */
    public interface EnterClickListener {
        void onEnterClick();
    }
}

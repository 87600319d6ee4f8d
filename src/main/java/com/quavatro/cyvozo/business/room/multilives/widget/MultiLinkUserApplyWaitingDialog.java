/*
 * Bottom-anchored dialog that lists waiting users in a horizontal RecyclerView. It offers either
 * an apply action or settings and cancel actions. bindData fills the list and chooses the layout:
 * a user who has already applied sees the operation buttons, while anyone else sees the apply view
 * and a waiting count. Clicks pass through the VisitorChecker aspect into onClickBody, which runs
 * the matching WaitingCallback method and then dismisses. Cancelling also sends a link-apply
 * cancel message for the bound LiveModel.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkMessageSender;
import com.quavatro.cyvozo.business.room.multilives.adapter.MultiLinkApplyCancelAdapter;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MultiLinkUserApplyWaitingDialog extends CommonDialog implements View.OnClickListener {

    private static JoinPoint.StaticPart clickJoinPoint;

    public interface WaitingCallback {
        void onSettingClick();

        void onCancelClick();

        void onApplyClick();
    }

    private MultiLinkApplyCancelAdapter adapter;
    private RecyclerView userList;
    private View linkSettingView, cancelLinkView, linkApplyView, operLayout;
    private TextView titleView;

    /**
     * Stored by bindData and used only by cancelLink to address the cancel message; it stays null
     * if bindData is never called.
     */
    private LiveModel liveModel;
    private WaitingCallback callBack;

    static {
        initStaticParts();
    }

    public MultiLinkUserApplyWaitingDialog(Context context) {
        super(context);
        this.initViews(context);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        // The window spans the full screen width, sizes its height to its content and is pinned to
        // the bottom; the owner activity is only set for Activity contexts.
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.width = DensityUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }

    private void initViews(Context context) {
        View parentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_multi_link_apply_waiting, null, false);
        this.setContentView(parentLayout);
        parentLayout.getLayoutParams().width = DensityUtils.getScreenWidth(context);
        userList = (RecyclerView) parentLayout.findViewById(R.id.recycle_view);
        linkSettingView = parentLayout.findViewById(R.id.link_setting);
        cancelLinkView = parentLayout.findViewById(R.id.cancel_link);
        linkSettingView.setOnClickListener(this);
        cancelLinkView.setOnClickListener(this);
        adapter = new MultiLinkApplyCancelAdapter(context);
        // Horizontal layout so waiting users scroll sideways in a single row.
        LinearLayoutManager usersLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.userList.setLayoutManager(usersLayoutManager);
        this.userList.setAdapter(adapter);
        linkApplyView = parentLayout.findViewById(R.id.link_apply);
        linkApplyView.setOnClickListener(this);
        operLayout = parentLayout.findViewById(R.id.oper_layout);
        titleView = (TextView) parentLayout.findViewById(R.id.title);
    }

    /**
     * Should be called before showing, since the title and the visible action area are set only
     * here; the adapter receives the list in either state.
     */
    public void bindData(LiveModel liveModel, List<MultiLinkApplyUserEntity> applyUserEntities, boolean hasApply) {
        this.liveModel = liveModel;
        adapter.setItems(applyUserEntities);
        if (hasApply) {
            showWaiting();
        } else {
            showWaitingCount(applyUserEntities);
        }
    }

    private void showWaitingCount(List<MultiLinkApplyUserEntity> applyUserEntities) {
        operLayout.setVisibility(View.GONE);
        linkApplyView.setVisibility(View.VISIBLE);
        // With a non-empty list the title reads, for example, "当前3人等待" for three entries;
        // otherwise the title keeps its previous text.
        if (!CollectionUtils.isEmpty(applyUserEntities)) {
            titleView.setText("当前" + applyUserEntities.size() + "人等待");
        }
    }

    private void showWaiting() {
        operLayout.setVisibility(View.VISIBLE);
        linkApplyView.setVisibility(View.GONE);
        // In the applied state the title drops the count, and the operation layout replaces the
        // apply view.
        titleView.setText("当前等待");
    }

    static final void onClickBody(MultiLinkUserApplyWaitingDialog multiLinkUserApplyWaitingDialog, View view, JoinPoint joinPoint) {
        // Runs CommonDialog's own click handling first; the helper exists because the static body
        // can't call super directly.
        multiLinkUserApplyWaitingDialog.superOnClick(view);
        // Views without a matching id, such as the list, fall through without dismissing.
        if (view.getId() == R.id.link_apply) {
            multiLinkUserApplyWaitingDialog.onLinkApply();
        } else if (view.getId() == R.id.link_setting) {
            multiLinkUserApplyWaitingDialog.openSettings();
        } else if (view.getId() == R.id.cancel_link) {
            multiLinkUserApplyWaitingDialog.cancelLink();
        }
    }

    private static void initStaticParts() {
        Factory factory = new Factory("MultiLinkUserApplyWaitingDialog.java", MultiLinkUserApplyWaitingDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserApplyWaitingDialog", "android.view.View", "v", "", "void"), 135);
    }

    // Clicks are routed through the visitor aspect, which runs onClickBody
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        VisitorChecker aspect = VisitorChecker.aspectOf();
        Object[] args = {this, v, point};
        aspect.aroundOnClick(new MultiLinkUserApplyWaitingDialogClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * The callback runs before dismiss, so the caller reacts while the dialog is still attached;
     * with no callback the tap only closes it.
     */
    private void onLinkApply() {
        if (this.callBack != null) {
            this.callBack.onApplyClick();
        }
        this.dismiss();

    }

    private void openSettings() {
        if (this.callBack != null) {
            this.callBack.onSettingClick();
        }
        this.dismiss();
    }

    private void cancelLink() {
        // Without a bound LiveModel no cancel message is sent, but the callback and dismissal
        // still happen.
        if (liveModel != null) {
            // The room id and stream address identify which pending application to cancel.
            MultiLinkMessageSender.sendLinkApplyCancel(liveModel.id, liveModel.stream_addr);
        }
        if (this.callBack != null) {
            this.callBack.onCancelClick();
        }
        this.dismiss();
    }

    /**
     * Optional; each action checks for null before calling it.
     */
    public void setCallBack(WaitingCallback callBack) {
        this.callBack = callBack;
    }

    private void superOnClick(View v) {
        super.onClick(v);
    }

}

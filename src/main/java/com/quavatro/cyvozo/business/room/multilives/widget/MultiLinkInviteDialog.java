/*
 * Builds a bottom-anchored, screen-wide invite dialog from a LiveModel and turns a click on either
 * of its two buttons into one listener call. The constructor inflates the layout, fills in the
 * portrait and the nick, and registers the dialog itself as the click listener of both buttons.
 * Each click passes through onClick, which wraps it with a static join point and hands it to
 * RoomVisitorAspect's aroundClick. handleClick holds the work: it dismisses first and then calls
 * the listener according to the button id. The listener is optional and is set after construction.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The host's invitation to a multi-live seat, as the invited user sees it: the host's head and
 * name, accept and refuse. Either answer closes the dialog and goes to the listener; the host
 * taking the invite back (cancelInvite) closes it with no answer.
 */
public class MultiLinkInviteDialog extends CommonDialog implements View.OnClickListener {

    public interface InviteListener {
        void onRefuse();

        void onAccept();
    }

    /**
     * Built once in the static initializer, before any instance exists, and reused for every
     * click, so onClick never sees it null.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    private InviteListener listener;

    static {
        initJoinPoints();
    }

    public MultiLinkInviteDialog(Context context, LiveModel liveModel) {
        super(context);
        View parentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_multi_link_invite, null, false);
        setContentView(parentLayout);
        SimpleDraweeView portraitView = (SimpleDraweeView) parentLayout.findViewById(R.id.invite_portrait);
        TextView titleView = (TextView) parentLayout.findViewById(R.id.invite_title);
        parentLayout.findViewById(R.id.invite_accept).setOnClickListener(this);
        parentLayout.findViewById(R.id.invite_refuse).setOnClickListener(this);
        // A null model or a null creator leaves the portrait and title as the layout inflates
        // them; both buttons still work.
        if (liveModel != null && liveModel.creator != null) {
            ImageLoader2.displayHead(liveModel.creator.getPortrait(), portraitView, R.drawable.default_head);
            titleView.setText(liveModel.creator.nick);
        }
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full screen width, content-wrapped height and bottom gravity lay the dialog out as a
        // sheet along the bottom edge.
        attrs.width = DensityUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
        // The owner activity is set only when the context is an Activity; with any other context
        // it stays unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void setOnInviteEventListener(InviteListener listener) {
        this.listener = listener;
    }

    /**
     * The host took the invitation back: the dialog closes without an answer.
     */
    public void cancelInvite() {
        dismiss();
    }

    /**
     * Dismisses before anything else, so the dialog closes even when no listener is set; an id
     * other than the two buttons calls nothing.
     */
    static final void handleClick(MultiLinkInviteDialog dialog, View v, JoinPoint point) {
        dialog.dismiss();
        if (dialog.listener == null) {
            return;
        }
        if (v.getId() == R.id.invite_accept) {
            dialog.listener.onAccept();
        } else if (v.getId() == R.id.invite_refuse) {
            dialog.listener.onRefuse();
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MultiLinkInviteDialog.java", MultiLinkInviteDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkInviteDialog", "android.view.View", "v", "", "void"), 80);
    }

    @Override
    public void onClick(View v) {
        // The array below is in handleClick's parameter order: dialog, clicked view, join point.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        Object[] args = {this, v, point};
        RoomVisitorAspect.aspectOf().aroundClick(new MultiLinkInviteDialogClosure(args).linkClosureAndJoinPoint(69648));
    }
}

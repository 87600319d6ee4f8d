/*
 * Dialog that shows the summary at the end of a link: points gained, link duration, viewers and
 * new fans. The constructor sets up a centred window 320dip wide and binds the views;
 * loadLinkEndData then sends one request chosen by live type, and a successful response is drawn
 * by showGain. Requests are held in a CompositeSubscription that is cleared on each new load and
 * on dismiss, so an older response does not fill a reused or closed dialog. The close icon goes
 * through dismissSafely, and the profit button opens the gains page.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.link.entity.LinkEndGainEntity;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Summary shown when a link ends: gain points, link duration, viewers and new fans. The context
 * must be an CyvoZoBaseActivity because the constructor casts it.
 */
public class MakeFriendUserLinkEndDialog extends CommonDialog{
    private TextView gainText;
    private TextView durationText;
    private TextView sawText;
    private TextView fansText;

    /**
     * Cast from the constructor context, so creating the dialog from any other context type throws
     * ClassCastException.
     */
    protected CyvoZoBaseActivity ownerActivity;

    /**
     * clear() unsubscribes every held request and leaves the composite usable for the next load.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * uid, liveId and liverOwner record the arguments of the last loadLinkEndData call that had a
     * non-null liveid.
     */
    private int uid;
    private String liveId;
    private int liverOwner;

    public MakeFriendUserLinkEndDialog(Context context) {
        super(context, R.style.room_userinfo_dialog);
        ownerActivity = (CyvoZoBaseActivity) context;
        setOwnerActivity(ownerActivity);
        setContentView(R.layout.dialog_live_link_end_gain);
        // bindViews runs only inside this check, so the text fields stay null when there is no
        // window.
        if (this.getWindow() != null) {
            // Width comes from the 320dip dimension and height wraps the content.
            this.getWindow().getAttributes().width = ownerActivity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_320);
            this.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.getWindow().getAttributes().gravity = Gravity.CENTER;
            this.getWindow().setGravity(Gravity.CENTER);
            bindViews();
        }
    }

    private void bindViews() {
        gainText = (TextView) findViewById(R.id.gain);
        durationText = (TextView) findViewById(R.id.txt_time);
        sawText = (TextView) findViewById(R.id.txt_saw);
        fansText = (TextView) findViewById(R.id.txt_fans);


        View img_close = findViewById(R.id.img_close);
        // The listener keeps a reference to this dialog so its click can call dismissSafely.
        img_close.setOnClickListener(new CloseClickListener(this));

        View btn_profit = findViewById(R.id.btn_profit);
        // The dialog itself handles the profit button through onClick and onClickAdvice.
        btn_profit.setOnClickListener(this);
    }

    /**
     * A null liveid returns before anything is stored; a liveType other than "friendlive" or
     * "audiolive" stores the fields and clears older requests but sends nothing.
     */
    public void loadLinkEndData(final int uid, String liveid, int liver_owner, String liveType) {
        if (liveid == null) {
            return;
        }
        this.uid = uid;
        this.liveId = liveid;
        this.liverOwner = liver_owner;
        // Clearing first drops any earlier request, so only the newest load can call showGain.
        subscriptions.clear();
        // Failures are ignored, so a failed request leaves the texts as they were; a success with
        // null data does the same.
        HttpCallback<ObjectResponse<LinkEndGainEntity>> callback = new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                ObjectResponse<LinkEndGainEntity> rsp = (ObjectResponse<LinkEndGainEntity>) response;
                handleResponse(rsp);
            }
            public void handleResponse(ObjectResponse<LinkEndGainEntity> rsp) {
                if (rsp.getData() != null) {
                    showGain(rsp.getData());
                }
            }
            @Override
            public void onFail(int failCode, String errorMsg) {
            }
        };
        Subscription subscription = null;
        if ("friendlive".equals(liveType)) {
            subscription = AudioClubNetManager.endMultiLiveScore(callback, liveid, uid, liver_owner)
                    .subscribe(new DefaultSubscriber("MakeFriendUserLinkEndDialog-->getScoreList"));
        }else if ("audiolive".equals(liveType)) {
            subscription = AudioClubNetManager.endAudioScore(callback, liveid, uid, liver_owner)
                    .subscribe(new DefaultSubscriber("MakeFriendUserLinkEndDialog-->getScoreList"));
        }

        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    private void showGain(LinkEndGainEntity endGainEntity) {
        if (endGainEntity == null) {
            return;
        }
        // Duration is shown as the server string, while fans and viewers are numbers turned into
        // text.
        durationText.setText(endGainEntity.getLink_duration());
        fansText.setText(String.valueOf(endGainEntity.getIncr_fans_count()));
        sawText.setText(String.valueOf(endGainEntity.getViewd_num()));
        try {
            String point_msg = endGainEntity.getPoint_msg();
            // Example: point_msg "Earned ${POINT} points" with point 25 becomes the format "Earned
            // %s points", start = 7, end = 7 + 2 = 9, and the result "Earned 25 points" has "25"
            // in #FF9116; the span starts at the first '%', so the message must hold no '%' before
            // the placeholder.
            String format = point_msg.replace("${POINT}","%s");
            int start = format.indexOf("%");
            int end = start + String.valueOf(endGainEntity.getPonit()).length();
            String result = String.format(format,endGainEntity.getPonit());

            SpannableStringBuilder builder = new SpannableStringBuilder(result);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF9116"));
            builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            gainText.setText(builder);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /*
        仅在宿主Activity未finish/destroy时dismiss
         */
    public MakeFriendUserLinkEndDialog dismissSafely() {
        // Not showing means nothing to do; the dialog is returned so calls can be chained.
        if (!isShowing()) {
            return this;
        }

        // The dialog context is unwrapped to its base to reach the Activity; if that Activity is
        // finishing, or destroyed on API 17 and up where isDestroyed exists, the dialog is left
        // undismissed.
        Context context = ((ContextWrapper) getContext())
                .getBaseContext();
        if (context instanceof Activity) {

            if (!((Activity) context).isFinishing()) {

                int VersionCode = Build.VERSION.SDK_INT;
                if (VersionCode >= 17) {
                    if (!((Activity) context).isDestroyed()) {
                        this.dismiss();
                    }

                } else {
                    this.dismiss();
                }

            }
        } else {
            // A base context that is not an Activity is dismissed without checks.
            this.dismiss();
        }

        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing after super.dismiss stops pending requests for every dismiss path, including
        // dismissSafely.
        subscriptions.clear();
    }

    @Override
    public void onClick(View v) {
        // The click is wrapped with this dialog, the view and a join point from onClickStaticPart
        // and handed to RoomVisitorAspect; the handling itself lives in onClickAdvice.
        RoomVisitorAspect.getInstance().aroundOnClick(new UserLinkEndDialogClickClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void onClickAdvice(MakeFriendUserLinkEndDialog makeFriendUserLinkEndDialog, View v, JoinPoint joinPoint) {
        // CommonDialog's own click handling runs first, before the profit button is handled here.
        makeFriendUserLinkEndDialog.superOnClick(v);
        switch (v.getId()) {
            case R.id.btn_profit:
                // The gains page opens only when ClickUtils.isValidClick accepts this click.
                if (!ClickUtils.isValidClick(v)){
                    return;
                }
                DMGT.openMyGain(makeFriendUserLinkEndDialog.getContext());
                return;
            default:
                return;
        }
    }

    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        _clinit_();
    }

    private static void _clinit_() {
        Factory factory = new Factory("MakeFriendUserLinkEndDialog.java", MakeFriendUserLinkEndDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.MakeFriendUserLinkEndDialog", "android.view.View", "v", "", "void"), 148);
    }


    private void superOnClick(View v) {
        super.onClick(v);
    }

    /**
     * Static nested listener for the close icon; it routes its click through RoomVisitorAspect in
     * the same way, and its advice calls dismissSafely on the stored dialog.
     */
    static class CloseClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart onClickStaticPart;

        static {
            clinit();
        }

        CloseClickListener(MakeFriendUserLinkEndDialog dialog) {
            outer = dialog;
        }

        static final void onClickAdvice(CloseClickListener listener, View view, JoinPoint joinPoint) {
            listener.outer.dismissSafely();
        }

        public void onClick(View view) {
            RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
            UserLinkEndDialog1ClickClosure closure = new UserLinkEndDialog1ClickClosure(new Object[]{this, view, Factory.makeJP(onClickStaticPart, this, this, view)});
            aspect.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
        }

        static void clinit() {
            Factory factory = new Factory("MakeFriendUserLinkEndDialog.java", MakeFriendUserLinkEndDialog.CloseClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.MakeFriendUserLinkEndDialog$1", "android.view.View", "v", "", "void"), 73);
        }


        /**
         * Set once in the constructor; the advice reaches the dialog only through this field.
         */
        final com.quavatro.cyvozo.business.audio.makefriend.MakeFriendUserLinkEndDialog outer;
    }
}

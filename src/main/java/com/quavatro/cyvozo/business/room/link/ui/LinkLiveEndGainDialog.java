/*
 * Loads a finished link session's results over the network and shows them in a centered dialog,
 * with a button that leads to the user's gain page. loadEndGain starts an RxJava request, and its
 * result is written into the text views on the main thread. The subscription is kept in a
 * CompositeSubscription that each new load and every dismiss() clears, so only the latest live
 * request can update the views. showSafely and dismissSafely check that the owning activity is not
 * finishing or destroyed before they show or dismiss.
 */
package com.quavatro.cyvozo.business.room.link.ui;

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

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.link.LinkNetManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkEndGainEntity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * Centered dialog showing a link session's results: duration, new fans, views and points. The
 * context must be an CyvoZoBaseActivity, or the cast throws.
 */
public class LinkLiveEndGainDialog extends CommonDialog {
    /**
     * Holds the pending end-gain request; clear() unsubscribes it but, unlike unsubscribe(),
     * leaves the composite usable for the next load.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    protected CyvoZoBaseActivity activity;

    private TextView gainText;
    private TextView durationText;
    private TextView sawText;
    private TextView fansText;
    private String liveId;
    private String linkId;

    public LinkLiveEndGainDialog(Context context) {
        super(context, R.style.room_userinfo_dialog);
        this.activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(this.activity);

        this.setContentView(R.layout.dialog_live_link_end_gain);

        if (this.getWindow() != null) {
            // Fixed width from a dimension resource, content height, centered; initViews only runs
            // when a window exists, so without one the view fields stay null.
            this.getWindow().getAttributes().width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_320);
            this.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.getWindow().getAttributes().gravity = Gravity.CENTER;
            this.getWindow().setGravity(Gravity.CENTER);
            initViews();
        }
    }

    private void initViews() {
        gainText = (TextView) findViewById(R.id.gain);
        durationText = (TextView) findViewById(R.id.txt_time);
        sawText = (TextView) findViewById(R.id.txt_saw);
        fansText = (TextView) findViewById(R.id.txt_fans);

        View imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        View btnProfit = findViewById(R.id.btn_profit);
        btnProfit.setOnClickListener(this);
    }

    public void loadEndGain(String liveid, String mLinkId) {
        if (liveid == null)
            return;
        liveId = liveid;
        linkId = mLinkId;
        // Drops any earlier request so that a slow older response cannot overwrite newer results.
        subscriptions.clear();

        Subscription subscription = LinkNetManager
                .requestLinkEndGain(liveid, mLinkId)
                .filter(new Func1<ObjectResponse<LinkEndGainEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<LinkEndGainEntity> rsp) {
                        // Failed, null or data-less responses are filtered out, leaving the views
                        // as they were.
                        return rsp != null && rsp.success && rsp.getData() != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<LinkEndGainEntity>>() {
                    @Override
                    public void call(ObjectResponse<LinkEndGainEntity> rsp) {
                        // Runs on the main thread because of the observeOn step before it, which
                        // is needed since this writes to the text views.
                        showEndGain(rsp.getData());
                    }
                })
                .subscribe();

        subscriptions.add(subscription);
    }

    private void showEndGain(LinkEndGainEntity data) {
        if (data == null)
            return ;
        durationText.setText(data.getLink_duration());
        fansText.setText(String.valueOf(data.getIncr_fans_count()));
        sawText.setText(String.valueOf(data.getViewd_num()));
        try {
            // highlight the point value inserted at the ${POINT} placeholder
            String msg = data.getPoint_msg().replace("${POINT}", "%s");
            // since is the index of the first '%', which is where the point value starts after
            // formatting, and count is the width of that value. For example, "Earned ${POINT}
            // points" becomes "Earned %s points", so since = 7; with 250 points, count = 3 and the
            // span covers 7 to 10, the "250".
            int since = msg.indexOf('%');
            int count = String.valueOf(data.getPonit()).length();
            String gain = String.format(msg, data.getPonit());
            SpannableStringBuilder sp = new SpannableStringBuilder(gain);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF9116"));
            sp.setSpan(span, since, since + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            gainText.setText(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // CommonDialog handles the click first; the gain page opens only when ClickUtils allows
        // the click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_profit:

                if (ClickUtils.isClickAllowed(v)) {
                    DMGT.openMyGain(this.getContext());
                }
                break;
        }
    }

    public LinkLiveEndGainDialog showSafely() {
        if (!isShowing()) {
            // The wrapped base context is checked. The dialog shows only when it is an Activity
            // that is not finishing and, on API 17 and up where isDestroyed exists, not destroyed;
            // otherwise nothing is shown.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            show();
                        }
                    } else {
                        show();
                    }
                }
            }
        }

        return this;
    }

    public LinkLiveEndGainDialog dismissSafely() {
        if (isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            } else {
                dismiss();
            }
        }

        return this;
    }


    @Override
    public void dismiss() {
        super.dismiss();

        // Ends the pending request so that a late response does not update a closed dialog.
        subscriptions.clear();
    }
}

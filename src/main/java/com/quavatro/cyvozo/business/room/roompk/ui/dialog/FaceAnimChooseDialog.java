/*
 * Presents a centred, 280 dp wide picker of face animations in a two-column grid, with a cancel
 * button and a confirm button whose label counts down 15 seconds. Callers fill it with
 * setFaceAnimData, subscribe to onConfirmClicks, and read getSelectedFaceAnim when confirm fires.
 * Selection lives in each item's isSelect flag, and one shared check-mask view is moved between
 * item containers to mark it. Each show restarts the countdown and sends a page-view tracking
 * event; the countdown ending or cancel closes the dialog, and every dismiss stops the timer.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.room.roompk.entity.FaceAnimEntity.FaceAnimData;
import com.quavatro.cyvozo.business.room.roompk.util.PkTipPopups;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePkMvpCancel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePvMvp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class FaceAnimChooseDialog extends CommonDialog {
    private final FaceAnimAdapter adapter;
    /**
     * Created on the first show and reused for later shows.
     */
    private CountDownTimer countDownTimer;
    private final TextView confirmButton;


    public FaceAnimChooseDialog(Context context) {
        super(context, R.style.TimingChestDialogStyle);

        // If the window is null, sizing and the transparent background are skipped, but the
        // content is still set.
        final Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) AndroidUnit.DP.toPx(280);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_face_anim);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SafeGridLayoutManager(getContext(), 2));
        adapter = new FaceAnimAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new FaceAnimDecor());

        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        // Cancel sends its tracking event before dismissing; confirm gets no listener until
        // onConfirmClicks is subscribed.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            TrackLivePkMvpCancel trackLivePkMvpCancel = new TrackLivePkMvpCancel();
            Trackers.sendTrackData(trackLivePkMvpCancel);
            dismiss();
        });
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 14500 ms left gives 14, so the label shows the confirm text
                    // with 14 in brackets.
                    final long tick = millisUntilFinished / 1000;
                    confirmButton.setText(String.format(Locale.US, "确定（%d）", tick));
                }

                @Override
                public void onFinish() {
                    // A timeout closes the dialog through dismiss without emitting a confirm
                    // event.
                    dismiss();
                }
            };
        }

        // Cancelling before start makes each show restart the count from 15 seconds.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void show() {
        // The countdown starts after the window is shown, and the page-view event is sent on every
        // show, not just the first.
        super.show();
        startCountDown();
        TrackLivePvMvp trackLivePvMvp = new TrackLivePvMvp();
        Trackers.sendTrackData(trackLivePvMvp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelCountDown();
    }

    public void setFaceAnimData(List<FaceAnimData> dataList) {
        adapter.setData(dataList);
    }

    @Nullable
    public FaceAnimData getSelectedFaceAnim() {
        // Returns the first item flagged isSelect, or null when nothing has been picked or the
        // list is empty.
        return adapter.getSelected();
    }

    /**
     * Each subscription installs a new click listener on the confirm button, replacing any earlier
     * one, so only the latest subscriber receives clicks; each click emits a single null item.
     */
    public Observable<Void> onConfirmClicks() {
        return Observable.create(new ClickOnSubscribe(confirmButton));
    }

    private final static class ClickOnSubscribe implements Observable.OnSubscribe<Void> {
        final View view;

        ClickOnSubscribe(View view) {
            this.view = view;
        }

        public void call(final Subscriber<? super Void> subscriber) {
            // Subscribing off the main thread throws here, before any listener is set.
            MainThreadSubscription.verifyMainThread();
            final View.OnClickListener listener = v -> {
                // Clicks that arrive after unsubscription are dropped even while the listener is
                // still attached.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            };

            // Unsubscribing clears the button's click listener on the main thread.
            subscriber.add(new MainThreadSubscription() {
                protected void onUnsubscribe() {
                    view.setOnClickListener(null);
                }
            });
            this.view.setOnClickListener(listener);
        }
    }

    /**
     * Holds its own list of item references and one lazily inflated check mask shared by all rows,
     * since at most one item is selected at a time.
     */
    private class FaceAnimAdapter extends RecyclerView.Adapter<FaceAnimHolder> implements ItemClickListener {
        private LayoutInflater inflater;
        private List<FaceAnimData> faceAnims = new ArrayList<>();
        private View checkMask;

        FaceAnimAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        @SuppressLint("InflateParams")
        public FaceAnimHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FaceAnimHolder(inflater.inflate(R.layout.item_face_anim, null));
        }

        @Override
        public void onBindViewHolder(FaceAnimHolder holder, int position) {
            holder.bindData(faceAnims.get(position), position);
            holder.setItemClickListener(this);

            // Keep the shared check mask in step with the selection when views are reused.
            final boolean selected = faceAnims.get(position).isSelect;
            if (selected && checkMask == null) {
                checkMask = View.inflate(holder.itemView.getContext(), R.layout.layout_check_mask, null);
            }
            if (checkMask != null) {
                FrameLayout animContainer = (FrameLayout) holder.itemView.findViewById(R.id.anim_container);
                final boolean hasMask = animContainer.indexOfChild(checkMask) != -1;
                // A View can have only one parent, so the mask is detached from its previous
                // container before being added here; otherwise addView would throw.
                if (selected && !hasMask) {
                    final ViewParent parent = checkMask.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(checkMask);
                    }
                    animContainer.addView(checkMask);
                } else if (!selected && hasMask) {
                    animContainer.removeView(checkMask);
                }
            }
        }

        @Override
        public int getItemCount() {
            return faceAnims.size();
        }

        @Nullable
        FaceAnimData getSelected() {
            FaceAnimData ret = null;
            for (final FaceAnimData o : faceAnims) {
                if (o.isSelect) {
                    ret = o;
                    break;
                }
            }
            return ret;
        }

        void setData(List<FaceAnimData> data) {
            // Item references are copied into the adapter's own list, so later changes to the
            // caller's list do not reach the grid; a null list throws from addAll.
            faceAnims.clear();
            faceAnims.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int position) {
            // Status 0 items cannot be chosen: they show a tip under their image instead and leave
            // the current selection unchanged, and the tip appears only when the dialog has an
            // owner activity.
            if (faceAnims.get(position).status == 0) {
                if (FaceAnimChooseDialog.this.getOwnerActivity() != null) {
                    TipPopup tipPopup = PkTipPopups.createTip(FaceAnimChooseDialog.this.getOwnerActivity(), 3000, R.layout.layout_face_anim_tip, true, 0);
                    tipPopup.setTipText("对方暂时无法识别");
                    final View parent = baseViewHolder.itemView.findViewById(R.id.iv_anim);
                    try {
                        // The popup is shifted 15 dp to the left of the image; any exception while
                        // showing it is printed and swallowed.
                        final int pad = (int) AndroidUnit.DP.toPx(15);
                        tipPopup.showAsDropDown(parent, -pad, 0);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            } else {
                // The mask moves to the clicked row directly, without notifying the adapter; every
                // flag is then cleared before the clicked item is set, so at most one item stays
                // selected.
                if (checkMask == null) {
                    checkMask = View.inflate(view.getContext(), R.layout.layout_check_mask, null);
                }

                FrameLayout animContainer = (FrameLayout) view.findViewById(R.id.anim_container);
                if (animContainer.indexOfChild(checkMask) == -1) {
                    final ViewParent parent = checkMask.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(checkMask);
                    }
                    animContainer.addView(checkMask);
                }

                for (final FaceAnimData data : faceAnims) {
                    data.isSelect = false;
                }
                faceAnims.get(position).isSelect = true;
            }
        }
    }

    private static class FaceAnimHolder extends BaseRecycleViewHolder<FaceAnimData> {

        private final SimpleDraweeView animView;
        private final TextView nameView;

        FaceAnimHolder(View itemView) {
            super(itemView);
            animView = (SimpleDraweeView) findViewById(R.id.iv_anim);
            nameView = (TextView) findViewById(R.id.tv_anim);
        }

        @Override
        public void bindData(FaceAnimData data, int position) {
            nameView.setText(data.resource_name);
            // The picture is loaded at 78 by 78 dp with a default drawable as placeholder.
            ImageLoader2.displayBannerDp(data.resource_pic, animView, R.drawable.default_dynamic, 78, 78);
        }
    }

    private class FaceAnimDecor extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);

            outRect.left = (int) AndroidUnit.DP.toPx(20);
            outRect.right = (int) AndroidUnit.DP.toPx(20);
            outRect.bottom = (int) AndroidUnit.DP.toPx(18.5f);
            final int itemCount = parent.getAdapter().getItemCount();
            if (pos == itemCount - 1) {
                outRect.bottom = 0;
            }

            if (itemCount % 2 == 0) {
                if (pos == itemCount - 2) {
                    outRect.bottom = 0;
                }
            }
        }
    }

}

/*
 * Base popup for switching live channels: it inflates a list layout, owns the channel list, and
 * dismisses itself five seconds after the last interaction through a shared main-thread handler.
 * Subclasses supply the maximum height, the adapter refresh and the reaction to a pick, while the
 * base class keeps the selected flags in channelList and calls refreshList after changing them.
 * The first display and each settled scroll send a channel-show tracking event built from
 * channelList entries. Starting a scroll cancels the pending dismiss, and settling, a pick or
 * setAutoDismiss(true) restarts it.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Dimension;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.ui.bean.LiveModelWrapper;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.smid.DeviceIdManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveChannelShow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 直播间频道切换弹窗
 */

public abstract class AbstractChannelPopupWindow extends PopupWindow {


    /**
     * Static and bound to the main looper, so one handler serves every popup instance; removing
     * callbacks by this instance's runnable leaves other popups' pending dismisses untouched.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread after the delay. Below API 17 a finishing activity is left alone,
     * while from API 17 the popup is still dismissed unless the activity is already destroyed; any
     * throwable is logged rather than propagated.
     */
    private Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        dismiss();
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!activity.isDestroyed()) {
                                dismiss();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.error(e.getMessage());
            }
        }
    };

    protected Activity activity;
    protected View contentView;
    protected RecyclerView recyclerView;
    protected CenterLayoutManager layoutManager;
    /**
     * Held by reference and mutated in place through the selected flags; its indices are treated
     * as adapter positions by both tracking and selection.
     */
    ArrayList<LiveModelWrapper> channelList;

    AbstractChannelPopupWindow(Activity context, ArrayList<LiveModelWrapper> list) {
        super(context);

        this.activity = context;
        this.channelList = list;

        contentView = context.getLayoutInflater().inflate(R.layout.channel_layout_new, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.channel_recyclerview);

        // Not attached to recyclerView here; SpaceItemDecoration reads this field directly rather
        // than the RecyclerView's own manager.
        layoutManager = new CenterLayoutManager(context);

        // 最后一项底部留白
        recyclerView.addItemDecoration(new BottomBlankDecor(24));
    }


    /**
     * True for five or more channels, the same count trackShow caps its report at; false for a
     * null or empty list.
     */
    protected boolean isOverflowing() {
        return !CollectionUtils.isEmpty(channelList) && channelList.size() >= 5;
    }


    private class BottomBlankDecor extends RecyclerView.ItemDecoration {

        private int blankHeight = 0;

        public BottomBlankDecor(@Dimension(unit = Dimension.DP) int decor) {
            blankHeight = decor;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // Only the adapter's last item gets the blank, converted from dp on every call, e.g.
            // 24 dp becomes 72 px at density 3.
            if (pos == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int) AndroidUnit.DP.toPx(blankHeight);
            }
        }
    }


    protected class ChannelOnScrollListener extends RecyclerView.OnScrollListener {

        private final LiveModel liveModel;
        private String tabKey;

        ChannelOnScrollListener(LiveModel curModel, String channelTabkey) {
            this.liveModel = curModel;
            this.tabKey = channelTabkey;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Every state change, including the start of a drag, cancels the countdown so the
            // popup stays open while the user scrolls.
            cancelDismiss();

            CenterLayoutManager layoutManager = (CenterLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleDismiss();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();


                // A position is NO_POSITION when no item is visible, so nothing is reported then.
                if (RecyclerView.NO_POSITION != firstPosition && RecyclerView.NO_POSITION != lastPosition) {
                    // send track
                    TrackLiveChannelShow trackLiveChannelShow = new TrackLiveChannelShow();
                    trackLiveChannelShow.live_id = liveModel.id;
                    trackLiveChannelShow.live_uid = String.valueOf(liveModel.creator.id);
                    trackLiveChannelShow.channel_key = tabKey;

                    ArrayList<TrackLiveChannelShow.Info> infos = new ArrayList<>();
                    // Positions are reported 1-based relative to the first visible row: with first
                    // 2 and last 5, four entries with pos 1 to 4 are sent for channelList items 2
                    // to 5.
                    for (int i = 0; i <= (lastPosition - firstPosition); i++) {
                        TrackLiveChannelShow.Info info = new TrackLiveChannelShow.Info();
                        info.pos = String.valueOf(i + 1);
                        info.rec_live_uid = String.valueOf(
                                channelList.get(firstPosition + i).liveModel.creator.id
                        );
                        infos.add(info);
                    }
                    trackLiveChannelShow.infos = infos;
                    Trackers.sendTrackData(trackLiveChannelShow);
                    Logger.debug("mytest", firstPosition + " " + lastPosition);
                }

            }

        }
    }

    protected class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Each row gets 0.5 dp of bottom spacing, and the drawn divider is inset 5.5 dp from both
         * sides and filled with a fixed color.
         */
        private float dividerHeight = AndroidUnit.DP.toPx(0.5f);
        private float sideInset = (int) AndroidUnit.DP.toPx(5.5f);
        private Drawable divider = new ColorDrawable(Color.parseColor("#33FFFFFF"));

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = (int) dividerHeight;

            // 最后一个不留间隔
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = 0;
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            // Stops before the last attached child, so the bottom visible row gets no divider; the
            // divider height is the layout manager's recorded bottom decoration, which is zero for
            // the last adapter item.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);

                int left = (int) (child.getLeft() + sideInset);
                int right = (int) (child.getRight() - sideInset);
                int top = child.getBottom();
                int bottom = top + layoutManager.getBottomDecorationHeight(child);
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    protected class OutsideTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Outside touches are consumed only while the popup is not focusable; otherwise
            // returning false leaves PopupWindow's default outside handling in place.
            if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (!isFocusable()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Sizes the popup to 57.5 dp per channel, capped at getMaxHeight, both in px: at density 2
     * with 4 channels flatHeight is 460 px, so a max of 400 px yields 400. update is called only
     * when the target differs from the current height, and the width stays WRAP_CONTENT.
     */
    private void updatePopupHeight() {
        int CHANNEL_ITEM_HEIGHT = (int) AndroidUnit.DP.toPx(57.5f);
        final int flatHeight = CHANNEL_ITEM_HEIGHT * channelList.size();
        if (flatHeight > getMaxHeight()) {
            if (getMaxHeight() != getHeight()) {
                update(ViewGroup.LayoutParams.WRAP_CONTENT, getMaxHeight());
            }
        } else {
            if (flatHeight != getHeight()) {
                update(ViewGroup.LayoutParams.WRAP_CONTENT, flatHeight);
            }

        }
    }


    /**
     * Reports the first five channels at most as shown, with 1-based pos, and does nothing for a
     * null or empty list; curModel and every creator are dereferenced, so they must be non-null.
     */
    void trackShow(LiveModel curModel, String tabkey) {
        if (!CollectionUtils.isEmpty(channelList)) {
            int size = channelList.size() > 5 ? 5 : channelList.size();

            TrackLiveChannelShow trackLiveChannelShow = new TrackLiveChannelShow();
            trackLiveChannelShow.live_id = curModel.id;
            trackLiveChannelShow.live_uid = String.valueOf(curModel.creator.id);
            trackLiveChannelShow.channel_key = tabkey;

            ArrayList<TrackLiveChannelShow.Info> infos = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TrackLiveChannelShow.Info info = new TrackLiveChannelShow.Info();
                info.pos = String.valueOf(i + 1);
                info.rec_live_uid = String.valueOf(channelList.get(i).liveModel.creator.id);
                infos.add(info);
            }
            trackLiveChannelShow.infos = infos;
            Trackers.sendTrackData(trackLiveChannelShow);
        }

    }


    /**
     * true restarts the five-second countdown; false cancels it without dismissing.
     */
    void setAutoDismiss(boolean autoDismiss) {
        if (autoDismiss) {
            scheduleDismiss();
        } else {
            cancelDismiss();
        }
    }

    /**
     * Has a side effect: the first call on a given day stores today's yyyyMMdd under a per-device
     * key and returns false, and later calls that day return true. The date is formatted in the
     * default time zone.
     */
    public boolean isShownToday() {
        LocalCacheFactory.DailyRecord lastDay = LocalCacheFactory.getRecord("channel: " + DeviceIdManager.getInstance().fetchSmid(), (String) null);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        if (TextUtils.equals(lastDay.get(), sdf.format(new Date()))) {
            return true;
        } else {
            lastDay.set(sdf.format(new Date()));
            return false;
        }

    }


    /**
     * Does nothing while the activity is finishing or, from API 17, destroyed. The height is
     * adjusted after showing because update only resizes a window that is already showing.
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (activity.isFinishing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }

        showAsDropDown(anchor, 0, 0);

        updatePopupHeight();
    }

    /**
     * The subclass reacts first, then the countdown restarts, so the popup stays up five more
     * seconds after each pick.
     */
    public void onChannelPicked(int position) {
        onChannelSelected(position);
        scheduleDismiss();
    }

    /**
     * Cancelling first keeps at most one pending dismiss for this popup.
     */
    private void scheduleDismiss() {
        cancelDismiss();
        handler.postDelayed(dismissRunnable, 5000L);
    }

    void cancelDismiss() {
        try {
            handler.removeCallbacks(dismissRunnable);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Removing the callback after a manual dismiss keeps the runnable from calling dismiss again
     * later.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacks(dismissRunnable);
    }


    /**
     * 更新频道选中状态
     */
    public void selectChannel(int pos) {
        // Only the entry at pos ends up selected, and an out-of-range pos clears every flag; the
        // adapter is refreshed afterward.
        for (int i = 0; i < channelList.size(); i++) {
            channelList.get(i).selected = (pos == i);
        }
        refreshList();
    }


    /**
     * Reads "r,g,b,a" decimal components, with the fall-through filling the lower ones: "255,0,0"
     * gives opaque red, and "10,20" gives r 10, g 20 and b 255; five or more parts use the first
     * four, and missing components default to 255. A bad number returns -1, which as an ARGB int
     * is opaque white, while null, empty or separator-only input returns 0, fully transparent.
     */
    int parseBgColor(String channelBgColor) {
        if (!TextUtils.isEmpty(channelBgColor)) {
            String[] split = channelBgColor.split(",");
            if (split.length != 0) {
                // 默认不透明
                int a = 255;
                int r = 255;
                int g = 255;
                int b = 255;

                try {
                    switch (split.length) {
                        case 4:
                            a = Integer.parseInt(split[3]);// fall-through
                        case 3:
                            b = Integer.parseInt(split[2]);// fall-through
                        case 2:
                            g = Integer.parseInt(split[1]);// fall-through
                        case 1:
                            r = Integer.parseInt(split[0]);
                            break;
                        default:
                            r = Integer.parseInt(split[0]);
                            g = Integer.parseInt(split[1]);
                            b = Integer.parseInt(split[2]);
                            a = Integer.parseInt(split[3]);
                    }
                    return Color.argb(a, r, g, b);
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                    return -1;
                }
            }
        }

        return 0;
    }


    /**
     * 模拟切换
     */
    public void selectModel(LiveModel model) {
        // A null model is ignored. Every entry equal to model is marked selected and pos keeps the
        // last match; only when a match exists is it handled as a pick, which notifies the
        // subclass and restarts the countdown.
        if (model != null) {
            int pos = -1;
            int size = channelList.size();
            for (int i = 0; i < size; i++) {
                channelList.get(i).selected = false;
                if (model.equals(channelList.get(i).liveModel)) {
                    pos = i;
                    channelList.get(i).selected = true;
                }
            }
            refreshList();

            if (pos != -1) {
                onChannelPicked(pos);
            }
        }
    }


    /**
     * Compared against pixel heights in updatePopupHeight, so it must return pixels.
     */
    protected abstract int getMaxHeight();

    /**
     * Called after the selected flags change, so the subclass's adapter can redraw them.
     */
    protected abstract void refreshList();


    /**
     * Receives the channelList index of the picked entry before the dismiss countdown restarts.
     */
    protected abstract void onChannelSelected(int position);
}

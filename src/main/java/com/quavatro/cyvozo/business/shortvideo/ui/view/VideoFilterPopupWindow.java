/*
 * A popup that shows a horizontal list of filters from FilterManager above a seek bar, and wires
 * both to one VideoFilterAdapter. The constructor order matters: initContentView must run before
 * initFilterList, because that method reads recyclerView and seekBar. The adapter receives the
 * FastVideoEditor and the seek bar, and it is also registered as the seek bar's change listener,
 * so filter selection and slider movement are both handled there. Item animations are switched off
 * once the adapter is attached.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.adapter.VideoFilterAdapter;
import com.quavatro.cyvozo.business.shortvideo.videoedit.entity.VideoFilterInfo;
import com.quavatro.cyvozo.business.shortvideo.videoedit.filter.FilterManager;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.util.List;

public class VideoFilterPopupWindow extends PopupWindow {
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    private View contentView;
    private VideoFilterAdapter adapter;
    private Context context;
    private FastVideoEditor fastEditor;

    public VideoFilterPopupWindow(Context context, FastVideoEditor fastEditor) {
        super(context);
        this.context = context;
        this.fastEditor = fastEditor;
        initWindowProperties();
        initContentView();
        initFilterList();
    }

    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_win_video_filter, null);
        // Measures the inflated view with unspecified constraints, so that its measured size is
        // available before the popup is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup spans the full width, while its height follows the content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_view);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        seekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
    }

    private void initFilterList() {
        List<VideoFilterInfo> filterBeanList = FilterManager.getInstance().getFilters();
        // The adapter holds the same SeekBar instance that is registered below. Adapter code can
        // therefore read or change the slider as items are selected.
        adapter = new VideoFilterAdapter(context, filterBeanList, fastEditor, seekBar);
        recyclerView.setAdapter(adapter);
        // VideoFilterAdapter must implement SeekBar.OnSeekBarChangeListener. Progress changes go
        // straight to it.
        seekBar.setOnSeekBarChangeListener(adapter);
        // Called after setAdapter so the list uses the modified animator from its first update.
        disableItemAnimations(recyclerView);
    }

    private void initWindowProperties() {
        // Focusable plus outside-touchable with a background drawable lets a touch outside the
        // popup dismiss it. The transparent background keeps the window itself invisible.
        setFocusable(true);
        setClippingEnabled(true);
        setOutsideTouchable(true);
        this.setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setAnimationStyle(R.style.dialog_animation);
    }

    /**
     * Expects the RecyclerView to have a non-null animator that is a SimpleItemAnimator, such as
     * the default one. Otherwise a call here throws. Zero durations and no change animations make
     * item updates apply instantly.
     */
    public void disableItemAnimations(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).
                setSupportsChangeAnimations(false);
    }
}

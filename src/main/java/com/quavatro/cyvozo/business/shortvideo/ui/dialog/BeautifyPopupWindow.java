/*
 * Shows a popup with two tabs, colour filters and beauty adjustments, that share one horizontal
 * list and one seek bar. Every selection and strength value lives in the BeautyManager singleton.
 * Its edit mode (0 for filters, 1 for beauty) decides which list the adapter shows and where a
 * change goes: filter values go to the video manager's NVS effect calls, and beauty values go to
 * the SenseTime handler. Item taps and user drags on the seek bar update BeautyManager first, then
 * re-apply the effect and redraw the affected rows. Tab clicks pass through the visitor aspect and
 * a click closure before the tab switch runs.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.BeautyFilterBean;
import com.quavatro.cyvozo.business.shortvideo.event.ShowCurrentFilterTipEvent;
import com.quavatro.cyvozo.business.shortvideo.helper.TipDialogs;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.BeautyFilterAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.beauty.BeautyManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import sensetime.EffectControl;

public class BeautifyPopupWindow extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {

    /**
     * Static join point for onClick, built once when the class loads and reused to make a fresh
     * join point on every click.
     */
    private static JoinPoint.StaticPart clickStaticPart;

    private FrameLayout contentView;

    private TextView filterText;
    private TextView beautySkinText;
    private SeekBar seekBar;
    private RecyclerView recyclerView;

    private BeautyFilterAdapter adapter;

    private PopupWindow.OnDismissListener dismissListener;

    private boolean showBeauty = true;
    private boolean showFilter = true;
    private boolean showFaceEye = true;

    private Context context;
    private VideoManager videoManager;
    private EffectControl senseTimeHandler;
    /**
     * Key of the NVS effect last added by applyNvsFilter; it is null until the first apply and is
     * removed before the next key is added, so one filter effect stays active.
     */
    private String currentFilterKey;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("BeautifyPopupWindow.java", BeautifyPopupWindow.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.ui.dialog.BeautifyPopupWindow", "android.view.View", "v", "",
                        "void"), 337);
    }

    /**
     * manager must be non-null, since its SenseTime handler is read here and initView turns on
     * effects through it; the fields are set before initView because it uses them.
     */
    public BeautifyPopupWindow(Context context, VideoManager manager, boolean showBeauty, boolean showFilter, boolean showFaceEye) {
        super(context);
        setAnimationStyle(R.style.dialog_animation);
        this.context = context;
        videoManager = manager;
        senseTimeHandler = manager.getSenseTimeHandler();
        this.showBeauty = showBeauty;
        this.showFilter = showFilter;
        this.showFaceEye = showFaceEye;
        initView();
    }

    private void initView() {
        contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.video_record_beauty_setting, null);
        // Measuring with an unspecified size lets getContentHeight report the popup's height
        // before it is ever shown.
        contentView.measure(0, 0);
        setContentView(contentView);
        setClippingEnabled(true);
        setFocusable(true);
        // Registers the window itself on the base class; the overridden setOnDismissListener keeps
        // the caller's listener apart, and onDismiss forwards to it.
        super.setOnDismissListener(this);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        seekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
        // Progress stays in 0..100 and is handed to BeautyManager.applyProgress as is.
        seekBar.setMax(100);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        filterText = (TextView) contentView.findViewById(R.id.filter_text);
        beautySkinText = (TextView) contentView.findViewById(R.id.beauty_skin_text);
        filterText.setOnClickListener(this);
        beautySkinText.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags re-apply effects; the setProgress calls in selectTab and
                // updateSeekBar arrive here with fromUser false and change nothing.
                if (fromUser) {
                    applyBeautyProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // initFilterList creates the adapter that selectTab(0) needs and leaves the filter tab
        // active on open.
        initFilterList();
        enableDefaultEffects();
    }

    /**
     * Stores the new strength for the current selection in BeautyManager, then pushes it to the
     * engine of the active tab and redraws that one row. For example, dragging to 40 in mode 1
     * re-sends the selected beauty value to SenseTime. A mode other than 0 or 1 only stores the
     * progress.
     */
    private void applyBeautyProgress(int progress) {
        BeautyManager.getInstance().applyProgress(progress);
        int mode = BeautyManager.getInstance().getEditMode();
        switch (mode) {
            case 0:
                applyNvsFilter();
                adapter.notifyItemChanged(BeautyManager.getInstance().getSelectedFilterIndex());
                break;
            case 1:
                applySenseTimeFilter();
                adapter.notifyItemChanged(BeautyManager.getInstance().getSelectedBeautyIndex());
                break;
        }
    }

    private void initFilterList() {
        //color filter list
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BeautyFilterAdapter(context) {
            @Override
            protected void onItemClick(View view, int position) {
                // Stays 0 when the mode is neither 0 nor 1, in which case row 0 and the tapped row
                // are redrawn without any change of selection.
                int oldPos = 0;
                switch (BeautyManager.getInstance().getEditMode()) {
                    case 0:
                        oldPos = BeautyManager.getInstance().getSelectedFilterIndex();
                        BeautyManager.getInstance().setSelectedFilterIndex(position);
                        applyNvsFilter();
                        EventBus.getDefault().post(new ShowCurrentFilterTipEvent());
                        break;
                    case 1:
                        // This returns before the selection, the row redraw and the seek bar
                        // update. On confirm, the reset dialog selects the reset entry and
                        // refreshes the whole list and the seek bar; a cancel leaves them as they
                        // were.
                        if (position == 0) {
                            //0 is reset button
                            // reset params
                            showResetDialog();
                            return;
                        }
                        oldPos = BeautyManager.getInstance().getSelectedBeautyIndex();
                        BeautyManager.getInstance().setSelectedBeautyIndex(position);
                        applySenseTimeFilter();
                        break;
                }

                // Both the old and the new row are redrawn so the highlight moves, and then the
                // seek bar takes the new selection's stored progress.
                notifyItemChanged(oldPos);
                notifyItemChanged(position);
                updateSeekBar();
            }
        };

        recyclerView.setAdapter(adapter);

        selectTab(0);
    }

    /**
     * Runs once, at construction: turns beauty on and enables the eye and face effect bundles
     * found under the resource domain.
     */
    private void enableDefaultEffects() {
        filterText.setSelected(true);
        videoManager.enableBeauty(true);
        final String EYEPATH = "effect/eye.bundle";//大眼特效
        final String FACEPATH = "effect/shoulian.bundle";//瘦脸特效

        //默认打开瘦脸和大眼
        String basePath = RecordResourceManager.getInstance().resourceDomain;
        // The relative bundle path is appended with no separator, so resourceDomain has to end
        // with one.
        String eyePath = basePath + EYEPATH;
        String facePath = basePath + FACEPATH;
        videoManager.enableEyeEffect(eyePath, true);
        videoManager.enableFaceEffect(facePath, true);
    }

    /**
     * Reads the selected index and its stored progress for the active mode and shows the bar only
     * for a non-zero index. Index 0, such as the reset entry in mode 1, hides it. An unknown mode
     * yields index 0 and progress 0, so the bar is hidden.
     */
    private void updateSeekBar() {
        int selectedPos = 0;
        int progress = 0;
        switch (BeautyManager.getInstance().getEditMode()) {
            case 0:
                selectedPos = BeautyManager.getInstance().getSelectedFilterIndex();
                progress = BeautyManager.getInstance().getSelectedFilter().getProgressValue();
                break;
            case 1:
                selectedPos = BeautyManager.getInstance().getSelectedBeautyIndex();
                progress = BeautyManager.getInstance().getSelectedBeauty().getProgressValue();
                break;
        }
        seekBar.setProgress(progress);
        seekBar.setVisibility(selectedPos == 0 ? View.GONE : View.VISIBLE);
    }

    private void selectTab(int tab) {
        // The mode is set first because updateSeekBar, item taps and drags read it to choose the
        // list.
        BeautyManager.getInstance().setEditMode(tab);

        switch (tab) {
            case 0:
                // Filters and beauties share the one adapter, so switching tabs replaces its list
                // and redraws every row.
                adapter.setFilters(BeautyManager.getInstance().getFilters());
                adapter.notifyDataSetChanged();
                beautySkinText.setSelected(false);
                filterText.setSelected(true);
                updateTabStyle(filterText, beautySkinText);
                seekBar.setProgress(BeautyManager.getInstance().getSelectedFilter().getProgressValue());
                break;
            case 1:
                adapter.setFilters(BeautyManager.getInstance().getBeauties());
                beautySkinText.setSelected(true);
                filterText.setSelected(false);
                updateTabStyle(beautySkinText, filterText);
                seekBar.setProgress(BeautyManager.getInstance().getSelectedBeauty().getProgressValue());
                break;
        }
        adapter.notifyDataSetChanged();
        updateSeekBar();
    }

    /**
     * The selected tab gets the black indicator below it at full opacity and the other tab the
     * white one at 60% opacity, both with 2 dp padding converted to pixels.
     */
    private void updateTabStyle(TextView selectedTab, TextView unSelectedTab) {
        Drawable top = context.getResources().getDrawable(R.drawable.beautify_indicator_black);
        Drawable bottom = context.getResources().getDrawable(R.drawable.beautify_indicator_white);
        selectedTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, top);
        selectedTab.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 2.0f));
        selectedTab.setAlpha(1.0f);

        unSelectedTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottom);
        unSelectedTab.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 2.0f));
        unSelectedTab.setAlpha(0.6f);
    }

    /**
     * Asks before resetting the beauty values; cancel only closes the dialog.
     */
    private void showResetDialog() {
        Dialog dialog = TipDialogs.showTwoButtonDialog(context,
                com.quavatro.cyvozo.base.utils.ResourceUtils.getString(R.string.reset_beauty_param_tips),
                com.quavatro.cyvozo.base.utils.ResourceUtils.getString(R.string.inke_cancle),
                com.quavatro.cyvozo.base.utils.ResourceUtils.getString(R.string.confirm)
                , new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
                        inkeDialogTwoButton.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
                        // Confirm selects the reset entry, resets every beauty value, re-sends
                        // them all to SenseTime and redraws the whole list because each row's
                        // value changed. updateSeekBar then hides the bar because the index is 0.
                        BeautyManager.getInstance().setSelectedBeautyIndex(0);
                        BeautyManager.getInstance().resetBeautyValues();
                        applyAllSenseTimeFilters();
                        adapter.notifyDataSetChanged();
                        updateSeekBar();
                        inkeDialogTwoButton.dismiss();
                    }
                });
        ((InkeDialogTwoButton) dialog).setRightBtnTextColor(Color.parseColor("#04C7B7"));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onDismiss() {
        // Forwards to the listener given to setOnDismissListener; with none set, dismissal does
        // nothing more.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public int getContentHeight() {
        // Height measured once in initView, so it is valid before the popup is shown and does not
        // follow later layout.
        return contentView.getMeasuredHeight();
    }

    /**
     * Sends the selected beauty's value to SenseTime under its API index; a negative index is
     * skipped and nothing is sent.
     */
    private void applySenseTimeFilter() {
        BeautyFilterBean bean = BeautyManager.getInstance().getSelectedBeauty();
        int beautyApi = BeautyManager.getInstance().getSelectedBeautyApi();
        if (beautyApi >= 0) {
            senseTimeHandler.setBeautifyParam(beautyApi, bean.value);
        }
    }

    /**
     * Re-sends every beauty value, mapping each list index through toBeautyApi and skipping
     * indexes that map below 0; after a reset this brings the engine in line with BeautyManager.
     */
    private void applyAllSenseTimeFilters() {
        for (int i = 0; i < BeautyManager.getInstance().getBeauties().size(); i++) {
            int beautyApi = BeautyManager.getInstance().toBeautyApi(i);
            if (beautyApi >= 0) {
                senseTimeHandler.setBeautifyParam(beautyApi, BeautyManager.getInstance().getBeauties().get(i).value);
            }
        }
    }

    /**
     * Swaps the active NVS filter. For example, going from key A to key B removes A, adds B and
     * sets B's value as the intensity. Reselecting the same key removes it and adds it again.
     */
    private void applyNvsFilter() {
        BeautyFilterBean bean = BeautyManager.getInstance().getSelectedFilter();
        if (currentFilterKey != null) {
            videoManager.removeNvsEffectItem(currentFilterKey);
        }
        videoManager.addNvsEffectItem(bean.key);
        videoManager.setNvsEffectIntensity(bean.value);
        currentFilterKey = bean.key;
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Kept here and not passed to super, so the base class keeps this window as its listener
        // and onDismiss can forward.
        this.dismissListener = onDismissListener;
    }

    /**
     * Tab switch reached through BeautifyPopupWindowClickClosure.run. filter_text selects mode 0
     * and beauty_skin_text selects mode 1; other views are ignored, and joinPoint is not read.
     */
    static final void onClickInternal(BeautifyPopupWindow window, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.filter_text:
                window.selectTab(0);
                break;
            case R.id.beauty_skin_text:
                window.selectTab(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // the click runs through the visitor check aspect before onClickInternal
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The order matches the closure's state indexes: window at 0, view at 1, join point at 2.
        Object[] args = {this, v, joinPoint};
        aspect.aroundClick(new BeautifyPopupWindowClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Redraws the rows and the seek bar from BeautyManager's current state, for when that state
     * changed outside this popup.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        updateSeekBar();
    }
}

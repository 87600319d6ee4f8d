/*
 * A two-page panel for recording voice-over segments against a video and for picking a voice
 * effect. Page 0 holds the delete, record, type, close and complete buttons, and page 1 lists the
 * voice types; the pager moves only through setCurrentItem. The record button's start and end
 * callbacks drive startRecording and stopRecording. These add ClipInfo segments to voices and keep
 * recordedDuration as their sum, capped by maxDuration. Clicks go through the visitor aspect into
 * handleClick, and RecordCallback supplies the player that is sought and played in step with
 * recording. setVideoDuration must be called before recording, because maxDuration starts at zero
 * and a zero limit makes every start fail.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.view.viewpager.ViewPagerSpeedFixed;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.storage.FileUtils2;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.widget.CustomViewPager;
import com.quavatro.cyvozo.business.shortvideo.ui.view.RecordVoiceWaveView;
import com.quavatro.cyvozo.business.shortvideo.videoedit.entity.ClipInfo;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.meelivevideo.RecordAudioManager;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class VideoVoiceRecordView extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, View.OnClickListener, VideoVoiceRecordButton.RecordListener, VoiceTypeClickListener, RecordAudioManager.SpectrumListenr {
    /**
     * Join point descriptor for onClick, built once by the static initializer; every onClick call
     * reuses it to make its JoinPoint.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    private VideoEditController musicPanel;
    private TextView voicePanelText;
    private TextView timeEndText;
    /**
     * Draws the segments and the live power, kept in step with voices through finishSegment,
     * removeLastSegment and setDeleteMode.
     */
    private RecordVoiceWaveView waveView;
    private CustomViewPager viewPager;
    private VideoVoiceRecordView.Adapter adapter;
    /**
     * Limit on the total recording in milliseconds, set by setVideoDuration; while it is zero,
     * startRecording always refuses.
     */
    private long maxDuration;
    /**
     * Sum of the lengths of the segments in voices, in milliseconds; it is also the video offset
     * where the next segment starts.
     */
    private long recordedDuration;
    /**
     * Segments in recording order; deleteLastRecording removes only from the tail, using pollLast.
     */
    private LinkedList<ClipInfo> voices = new LinkedList<>();
    /**
     * True after the first delete press, while the last segment is marked in the wave view and
     * waits for a second press.
     */
    private boolean pendingDelete;
    /**
     * Wall-clock time when the current segment began; segment length and live progress are
     * measured from it.
     */
    private long recordStartTime;
    /**
     * File of the segment being recorded, stored in its ClipInfo when recording stops.
     */
    private String currentPath;
    /**
     * True from a successful startRecording until stopRecording; it guards stopRecording and the
     * wave updates in AudioPower.
     */
    private boolean recording;
    /**
     * May be null; every use below checks it first.
     */
    private RecordCallback callback;
    /**
     * Voice effect for the next recording; null makes startRecording pass key 0 to the recorder.
     */
    private VoiceType selectedType;
    /**
     * Recorder for the current segment; a new one is made per segment, and any previous one is
     * stopped first.
     */
    private RecordAudioManager audioManager;

    static {
        initStaticParts();
    }

    /**
     * Describes this class's public void onClick(View v) for the JoinPoint that onClick builds.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("VideoVoiceRecordView.java", VideoVoiceRecordView.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoVoiceRecordView", "android.view.View", "v",
                "", "void"), 108);
    }

    public VideoVoiceRecordView(Context context) {
        super(context);
    }

    public VideoVoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_voice_record_layout;
    }

    @Override
    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        voicePanelText = (TextView) this.findViewById(R.id.voice_panel_text);
        timeEndText = (TextView) this.findViewById(R.id.time_end_txt);
        waveView = (RecordVoiceWaveView) this.findViewById(R.id.music_wave);
        viewPager = (CustomViewPager) this.findViewById(R.id.viewPager);
        // The adapter receives this view as click, voice-type and record listener, so all page
        // events come back here.
        viewPager.setAdapter(adapter = new Adapter(this.getContext(), this, this, this));
        // Swiping is off, so pages change only through setCurrentItem, called from the type, back
        // and voice-type handlers.
        viewPager.setPagingEnabled(false);
        viewPager.setOnPageChangeListener(this);
        ViewPagerSpeedFixed.setScrollDuration(getContext(), viewPager, 300);
    }

    /**
     * Dispatches by view id. The record button is wired to this listener too, but it has no case
     * and falls to default; recording is driven by the RecordListener callbacks instead.
     */
    static final void handleClick(VideoVoiceRecordView recordView, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (recordView.callback != null) {
                    recordView.callback.onClose();
                }
                break;
            case R.id.btn_music:
                recordView.musicPanel.openMusicPicker();
                break;
            case R.id.btn_record_del:
                // The icon is set from pendingDelete before the toggle: on the first press false
                // shows short_video_delete_2 for the marked state, and on the second press true
                // restores short_video_delete_1.
                recordView.adapter.setDeleteIcon(recordView.pendingDelete);
                recordView.deleteLastRecording();
                break;
            case R.id.btn_record_type:
                // Page 1 is the voice type list; its back button returns to page 0 through the
                // next case.
                recordView.viewPager.setCurrentItem(1, true);
                break;
            case R.id.btn_record_type_back:
                recordView.viewPager.setCurrentItem(0, true);
                break;
            case R.id.btn_complete:
                if (recordView.callback != null) {
                    recordView.callback.onComplete();
                }
                break;
            default:
                break;
        }
    }

    // Runs the click through the visitor aspect, which calls handleClick.
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        aspect.aroundVisitors(new VideoVoiceRecordViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns true to consume back while a segment is marked, which cancels the mark and restores
     * the normal delete icon; otherwise it returns false and leaves back handling to the caller.
     */
    public boolean handleBackPressed() {
        if (pendingDelete) {
            adapter.setDeleteIcon(true);
            waveView.setDeleteMode(false);
            pendingDelete = false;
            return true;
        }

        return false;
    }

    public void setVideoDuration(long duration) {
        this.maxDuration = duration;
        this.waveView.setMaxVoiceTime(duration);
        // The duration is in milliseconds, and the end label truncates to whole seconds: 15900
        // shows as "15s".
        timeEndText.setText(String.format(Locale.US, "%ds", duration / 1000L));
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public List<ClipInfo> getVoices() {
        // Returns the field itself rather than a copy, so later recordings and deletes show
        // through it.
        return voices;
    }

    /**
     * Returns whether recording started; onRecordStart passes this back to the record button. The
     * file is named by the current segment count, so after a delete the next segment reuses the
     * freed name: with two segments kept, the path ends in voice_2.wav.
     */
    private boolean startRecording() {
        boolean success = false;
        String path = VideoPaths.getPhotoDir() + "voice_" + voices.size() + ".wav";
        // Any file left at that path is removed first, even when the limit is reached and nothing
        // is recorded.
        FileUtils2.deleteFile(new File(path));
        // When the total already meets the limit, a toast is shown and false is returned with no
        // state changed.
        if (recordedDuration >= maxDuration) {
            ToastUtils.show("录满了，删除一段再录");
        } else {
            recording = true;
            success = true;
            currentPath = path;
            // Stops any recorder left from an earlier segment before a new one replaces it.
            if (audioManager != null) {
                audioManager.stopRecordAudio();
            }

            audioManager = new RecordAudioManager();
            audioManager.setSpectrumLister(this);
            audioManager.startRecordAudio(path, 20);
            // Applies the chosen effect's key, or 0 when no type has been chosen.
            audioManager.setVoiceEnvironment(selectedType != null ? selectedType.key : 0, VideoPaths.getVoiceDir());
            // The start time is taken after the recorder has been set up, so the setup time is not
            // counted in the segment.
            recordStartTime = System.currentTimeMillis();
            if (callback != null) {
                // Plays the video from where this segment begins; recordedDuration is multiplied
                // by 1000 for the player, so 4000 ms becomes 4000000.
                callback.getPlayer().seekAndPlay(recordedDuration * 1000L, true);
            }
        }

        return success;
    }

    private void stopRecording() {
        // Does nothing unless a recording is running, so repeated end callbacks add no extra
        // segments.
        if (recording) {
            recording = false;
            waveView.finishSegment();
            // Segment length is the wall-clock time since recordStartTime.
            long segmentDuration = System.currentTimeMillis() - recordStartTime;
            // The clip gets the total from before this segment, and then the total grows: a total
            // of 3000 and a segment of 2000 give a clip at 3000 and a new total of 5000.
            voices.add(new ClipInfo(currentPath, recordedDuration, segmentDuration));
            recordedDuration += segmentDuration;
            audioManager.stopRecordAudio();
            adapter.setDeleteVisible(true);
            if (callback != null) {
                callback.getPlayer().stop();
                // Reaching the limit finishes automatically through onComplete, the same call the
                // complete button makes.
                if (recordedDuration >= maxDuration) {
                    callback.onComplete();
                }
            }
        }
    }

    // The first press marks the last segment, the second press deletes it.
    private void deleteLastRecording() {
        if (!pendingDelete) {
            pendingDelete = true;
            waveView.setDeleteMode(true);
        } else {
            pendingDelete = false;
            ClipInfo last = voices.pollLast();
            // The delete button hides once no segments remain.
            adapter.setDeleteVisible(voices.size() > 0);
            // On an empty list pollLast gives null, so the second press only clears the mark and
            // hides the button.
            if (last != null) {
                waveView.setDeleteMode(false);
                waveView.removeLastSegment();
                // Subtracting the segment's length moves the next start back: 5000 minus 2000
                // gives 3000, and the player is sought there without playing.
                recordedDuration -= last.duration;
                FileUtils2.deleteFile(new File(last.path));
                // Restores full alpha on the type button, which AudioPower dims when the limit is
                // reached.
                adapter.setTypeEnabled(true);
                if (callback != null) {
                    callback.getPlayer().seekAndPlay(recordedDuration * 1000L, false);
                }
            }
        }
    }

    /**
     * Shows a tip at the voice type button once. The cache flag is set only after the tip is
     * shown, so a later call tries again if the context is not an Activity or if page 0 has not
     * yet built its type button.
     */
    public void showVoiceEffectGuide() {
        if (!LocalCacheFactory.booleanCache("has_guide_video_voice_effect", false).get()
            && getContext() instanceof Activity) {
            Rect location = new Rect();
            View button = adapter.getTypeButton();
            if (button != null) {
                button.getGlobalVisibleRect(location);
                location.centerX();
                int offStatusBar =
                        (location.top - StatusBarUtils.getStatusBarHeight(ResourceUtils.getAppContext()));
                String text = ResourceUtils.getString(R.string.click_to_select_voice_effect);
                Paint tp = new Paint();
                tp.setTextSize(button.getContext().getResources().getDimension(R.dimen.dimens_sp_14));
                TipPopup tipPopUp = TipPopup.create((Activity) getContext(), 1500,
                        R.layout.popup_tip_one_line, true, TipPopup.DEFAULT_STYLE);
                tipPopUp.setText(text);
                tipPopUp.show(button, text);
                LocalCacheFactory.booleanCache("has_guide_video_voice_effect", false).set(true);
            }
        }
    }

    @Override
    public void onVoiceTypeClick(View button, VoiceType bean) {
        viewPager.setCurrentItem(0, true);
        selectedType = bean;
        adapter.setVoiceType(bean);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge, so a scroll toward page 1 keeps the record label
        // until it settles, while a scroll back to page 0 switches the label at once.
        voicePanelText.setText(position == 0 ? R.string.click_to_record : R.string.click_to_choose_voice_effect);
    }

    @Override
    public void onPageSelected(int position) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onRecordStart() {
        return startRecording();
    }

    @Override
    public void onRecordEnd() {
        stopRecording();
    }

    @Override
    public void AudioPower(int power, long time) {
        if (recording) {
            // Total including this segment so far: 3000 already recorded plus 1200 elapsed gives
            // 4200.
            long now = System.currentTimeMillis() - recordStartTime + this.recordedDuration;
            this.waveView.updateWave(Math.min(100, power * 4), now);
            // At the limit, the dimming of the type button and the cancelling of the record button
            // are posted to the Android main thread, where view changes belong. Each callback past
            // the limit posts them again for as long as recording stays true.
            if (now >= maxDuration) {
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        adapter.setTypeEnabled(false);
                        adapter.resetRecordButton();
                    }
                });
            }
        }
    }

    /**
     * Page 1: a horizontal list of voice types plus a back button.
     */
    static class VoiceTypePage {
        private View view;
        private RecyclerView recyclerView;
        private VoiceTypeAdapter adapter;
        private VoiceTypeClickListener listener;

        VoiceTypePage(Context context) {
            view = View.inflate(context, R.layout.video_voice_type_page_layout, null);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        }

        /**
         * The listener is handed to the new adapter here, so setListener must come before
         * setBeans, which is the order instantiateItem uses; each call makes a new layout manager
         * and adapter.
         */
        public VoiceTypePage setBeans(List<VoiceType> beans) {
            SafeLinearLayoutManager linear = new SafeLinearLayoutManager(recyclerView.getContext());
            linear.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linear);
            recyclerView.setAdapter(adapter = new VoiceTypeAdapter());
            adapter.setListener(listener);
            adapter.setBeans(beans);
            return this;
        }

        public VoiceTypePage setListener(VoiceTypeClickListener listener) {
            this.listener = listener;
            return this;
        }

        public VoiceTypePage setBackClickListener(OnClickListener clickListener) {
            // The back button's id is handled by handleClick, which returns the pager to page 0.
            view.findViewById(R.id.btn_record_type_back).setOnClickListener(clickListener);
            return this;
        }

        public View getView() {
            return view;
        }
    }


    /**
     * Page 0: the delete, record and type buttons plus close and complete, all sending clicks to
     * one listener.
     */
    static class RecordPage {
        private View view;
        private ImageView deleteButton;
        private VideoVoiceRecordButton recordButton;
        private ImageView typeButton;

        RecordPage(Context context, VideoVoiceRecordButton.RecordListener listener) {
            view = View.inflate(context, R.layout.video_voice_record_page_layout, null);
            deleteButton = (ImageView) view.findViewById(R.id.btn_record_del);
            recordButton = (VideoVoiceRecordButton) view.findViewById(R.id.btn_record_record);
            typeButton = (ImageView) view.findViewById(R.id.btn_record_type);
            recordButton.setSelected(true);
            recordButton.setRecordListener(listener);

        }

        public RecordPage setClickListener(OnClickListener clickListener) {
            deleteButton.setOnClickListener(clickListener);
            recordButton.setOnClickListener(clickListener);
            typeButton.setOnClickListener(clickListener);
            view.findViewById(R.id.btn_close).setOnClickListener(clickListener);
            view.findViewById(R.id.btn_complete).setOnClickListener(clickListener);
            return this;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Fixed two-page adapter. Pages are built in instantiateItem, and each page's view serves as
     * its own key. The setters below do nothing until page 0 has been built, because recordPage is
     * null before then.
     */
    static class Adapter extends PagerAdapter {
        private Context context;
        private RecordPage recordPage;
        private OnClickListener clickListener;
        private VoiceTypePage voiceTypePage;
        private VoiceTypeClickListener voiceTypeListener;
        private VideoVoiceRecordButton.RecordListener recordListener;

        public Adapter(Context context, OnClickListener listener, VoiceTypeClickListener listener1, VideoVoiceRecordButton.RecordListener recordListener) {
            this.context = context;
            clickListener = listener;
            voiceTypeListener = listener1;
            this.recordListener = recordListener;
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    // Each call builds a fresh page and replaces the stored reference, so the
                    // setters always act on the newest record page.
                    recordPage = new RecordPage(context, recordListener).setClickListener(clickListener);
                    container.addView(recordPage.getView());
                    return recordPage.getView();
                case 1:
                    voiceTypePage = new VoiceTypePage(context).setListener(voiceTypeListener).setBackClickListener(clickListener).setBeans(getVoiceTypes());
                    container.addView(voiceTypePage.getView());
                    return voiceTypePage.getView();
                default:
                    break;
            }
            // Only positions 0 and 1 are requested, because getCount returns 2.
            return super.instantiateItem(container, position);
        }

        public void setVoiceType(VoiceType current) {
            if (recordPage != null) {
                recordPage.typeButton.setImageResource(current.resIcon);
            }
        }

        /**
         * Builds a new list on each call; the first entry has key 0, the same key used when no
         * type is chosen, and it is the only entry created as selected.
         */
        public List<VoiceType> getVoiceTypes() {
            List<VoiceType> list = new ArrayList<>();
            list.add(new VoiceType("原声", 0, R.drawable.voice_type_default, true));
            list.add(new VoiceType("脱口秀", 1, R.drawable.voice_type_liuxing, false));
            list.add(new VoiceType("空灵演唱", 4, R.drawable.voice_type_kongling, false));
            list.add(new VoiceType("自由弹唱", 2, R.drawable.voice_type_liuxing, false));
            return list;
        }

        public void setDeleteVisible(boolean visible) {
            if (recordPage != null) {
                recordPage.deleteButton.setVisibility(visible ? VISIBLE : INVISIBLE);
            }
        }

        /**
         * true gives short_video_delete_1, the icon used outside the marked state, and false gives
         * short_video_delete_2.
         */
        public void setDeleteIcon(boolean isPendingDelete) {
            if (recordPage != null) {
                recordPage.deleteButton.setImageResource(isPendingDelete ? R.drawable.short_video_delete_1 : R.drawable.short_video_delete_2);
            }
        }

        public void setTypeEnabled(boolean enable) {
            if (recordPage != null) {
                // Changes only the alpha, 1 or 0.5; the button's click handling is left as it is.
                recordPage.typeButton.setAlpha(enable ? 1 : 0.5F);

            }
        }

        public void resetRecordButton() {
            if (recordPage != null) {
                // Called from AudioPower once the limit is reached.
                recordPage.recordButton.cancelRecording();
            }
        }

        public ImageView getTypeButton() {
            // Null until page 0 is built; showVoiceEffectGuide checks for this.
            return recordPage != null ? recordPage.typeButton : null;
        }
    }

    static class VoiceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<VoiceType> beans = new ArrayList<>();
        private VoiceTypeClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VoiceTypeItemHolder.create(parent.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VoiceTypeItemHolder viewHolder = (VoiceTypeItemHolder) holder;
            // Each item receives the adapter's click listener at bind time.
            viewHolder.bind(beans.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

        public void setListener(VoiceTypeClickListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the given list, so later changes to the caller's list are not seen here.
         */
        public void setBeans(List<VoiceType> beans) {
            this.beans.clear();
            this.beans.addAll(beans);
        }
    }

    static class VoiceTypeItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView text;

        public static VoiceTypeItemHolder create(Context context) {
            View itemView = View.inflate(context, R.layout.video_voice_record_type_item_layout, null);
            return new VoiceTypeItemHolder(itemView);
        }

        VoiceTypeItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.voice_type_icon);
            text = (TextView) itemView.findViewById(R.id.voice_type_text);
        }

        /**
         * A new click listener is made on each bind, because a holder can be rebound to another
         * voice type.
         */
        public void bind(final VoiceType voiceTypeItem, final VoiceTypeClickListener onClickListener) {
            icon.setImageResource(voiceTypeItem.resIcon);
            text.setText(voiceTypeItem.name);
            itemView.setOnClickListener(new VoiceTypeItemClickListener(this, onClickListener, voiceTypeItem));
        }

    }

    /**
     * key goes to the recorder's setVoiceEnvironment, and resIcon goes to the list item and the
     * type button.
     */
    static class VoiceType {
        public String name;
        public int key;
        public int resIcon;
        public boolean selected;

        public VoiceType(String name, int key, int resIcon, boolean isSelect) {
            this.name = name;
            this.key = key;
            this.resIcon = resIcon;
            this.selected = isSelect;
        }
    }

    /**
     * Host hooks: onComplete comes from the complete button and from reaching the limit, and
     * onClose comes from the close button. getPlayer supplies the player that is sought, played
     * and stopped with each segment.
     */
    public interface RecordCallback {
        void onComplete();

        void onClose();

        FastVideoEditor getPlayer();
    }
}

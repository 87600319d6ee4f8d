/*
 * Shows a list of music tracks in a RecyclerView, with one footer row after the tracks whose
 * loading, end or error state callers switch through the public footerHolder. Each track row is
 * drawn from flags on its ShortVideoMusicModel (playing, selected and the one-shot start, restart
 * and cancel markers). setPlayingPosition, setSelectedPosition, clearPlaying, cancelPlay and
 * markStartPlay change those flags and then call notifyItemChanged, so onBindViewHolder redraws
 * the rows. A playing row expands its operation panel, shows a scrollable spectrum bound to the
 * shared MediaPlayer and lets the user pick a start offset. setMediaPlayer must be called before
 * any playing row is bound.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.time.DateFormatter2;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.ExpandAnimationHelper;
import com.quavatro.cyvozo.business.shortvideo.ui.spectrum.SpectrumPlayer;
import com.quavatro.cyvozo.business.shortvideo.ui.view.MusicWaveViewWrap;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline.ObservableScrollView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

public class MusicRcAdapter extends RecyclerView.Adapter {

    /**
     * Holder of the footer row, replaced each time a footer view is created, so it points at the
     * latest footer for setState calls.
     */
    public FooterHolder footerHolder;
    /**
     * View type for track rows; every position below musicModels.size() uses it.
     */
    private final int VIEW_TYPE_ITEM = 0;
    /**
     * View type for the extra row at index musicModels.size(), which getItemCount adds after the
     * tracks.
     */
    private final int VIEW_TYPE_FOOTER = 1;

    private Context context;
    /**
     * 数据
     */
    private List<ShortVideoMusicModel> musicModels;

    /**
     * 监听器
     */
    private OnMusicUseListener useListener;

    /**
     * Stored by its setter; the interface declares no callbacks.
     */
    private OnMusicDeleteListener deleteListener;

    private OnMusicItemClickListener itemClickListener;
    private OnMusicItemLongClickListener itemLongClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    /**
     * Player shared with the spectrum views; the playing branch of onBindViewHolder reads its
     * duration and position, and onScrollStopped seeks it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * 类型
     */
    private int tabIndex = -1;
    /**
     * 视频的时长
     */
    private int videoLength = 15;

    /**
     * Reset on each track bind and set only when the bound row is selected but not playing, so it
     * reflects the most recently bound row rather than the whole list.
     */
    private boolean hasSelectedMusic = false;

    // 动画相关
    private ExpandAnimationHelper musicAnimHelper;
    /**
     * Index of the row last toggled open by a click, or -1; bind passes true to the expand or
     * collapse helper only for this row.
     */
    private int expandedPosition = -1;
    /**
     * Index of the playing track, or -1 for none; getPlayingMusic and the scroll-stop handler
     * resolve the playing model through it.
     */
    private int playingPosition = -1;
    /**
     * Index last passed to setSelectedPosition, or -1.
     */
    private int selectedPosition = -1;

    /**
     * Overwritten with each model bound, so it holds the last model drawn.
     */
    private ShortVideoMusicModel currentModel;

    /**
     * The list is held by reference, so later changes to it by the caller show here once a notify
     * method runs.
     */
    public MusicRcAdapter(Context context, List<ShortVideoMusicModel> musicModels, int tabIndex, int videoLength) {
        this.context = context;
        this.musicModels = musicModels;
        this.tabIndex = tabIndex;
        this.videoLength = videoLength;
        musicAnimHelper = new ExpandAnimationHelper();
    }

    public void setmOnMusicChoosedListener(OnMusicUseListener listener) {
        this.useListener = listener;
    }

    public void setOnMusicDeleteListener(OnMusicDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnMusicItemClickListener(OnMusicItemClickListener onMusicItemClickListener) {
        this.itemClickListener = onMusicItemClickListener;
    }

    public void setOnMusicItemLongClickListener(OnMusicItemLongClickListener onMusicItemLongClickListener) {
        this.itemLongClickListener = onMusicItemLongClickListener;
    }

    public void setOnSeekBarChangerListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    /**
     * Returns null instead of throwing when the list is null or the index is out of range,
     * including the footer index.
     */
    public ShortVideoMusicModel getMusicAt(int position) {
        if (musicModels != null) {
            if (position >= 0 && position < musicModels.size()) {
                return musicModels.get(position);
            }
        }
        return null;
    }

    /**
     * With 3 tracks, getItemCount is 4 and position 3 becomes the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == musicModels.size()) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    public boolean hasSelectedMusic() {
        return hasSelectedMusic;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder is also kept in footerHolder so callers can change its state later.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView;
        if (viewType == VIEW_TYPE_FOOTER) {
            rootView = layoutInflater.inflate(R.layout.item_music_list_footer, parent, false);
            footerHolder = new FooterHolder(rootView);
            holder = footerHolder;
        } else {
            rootView = layoutInflater.inflate(R.layout.short_music_item, parent, false);
            holder = new MusicHolder(rootView);
        }
        return holder;
    }

    /**
     * Reads the model through getAdapterPosition(); the position argument is only compared with
     * expandedPosition.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicHolder) {


            int adapterPosition = holder.getAdapterPosition();

            final ShortVideoMusicModel mMusicModel = musicModels.get(adapterPosition);


            final MusicHolder musicHolder = (MusicHolder) holder;
            if (mMusicModel != null) {
                currentModel = mMusicModel;

                // Only the last track shows the long divider; the others use the short one.
                if (adapterPosition == (musicModels.size() - 1)) {
                    musicHolder.shortLineView.setVisibility(View.GONE);
                    musicHolder.longLineView.setVisibility(View.VISIBLE);
                } else {
                    musicHolder.shortLineView.setVisibility(View.VISIBLE);
                    musicHolder.longLineView.setVisibility(View.GONE);
                }

                musicHolder.titleText.setText(mMusicModel.title);
                musicHolder.singerText.setText(mMusicModel.singer);

                hasSelectedMusic = false;

                // Playing row: spectrum, animated wave, offset hint and use button are shown, and
                // the operation panel is expanded.
                if (mMusicModel.playing) {

                    // The spectrum is rebuilt only when it holds a different path, so rebinding
                    // the same playing row keeps its scroll and play index.
                    if (!TextUtils.equals(((MusicHolder) holder).musicSpectrum.getMusic(), mMusicModel.playPath)) {

                        ((MusicHolder) holder).musicSpectrum.setMusic(mMusicModel.playPath, mediaPlayer.getDuration());

                        if (holder.itemView.getWidth() >= 0) {
                            // Defers initDuration until after layout; the listener removes itself
                            // on its first call so it runs once.
                            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    ((MusicHolder) holder).musicSpectrum.initDuration(mediaPlayer.getDuration(), 57 * 1000L);
                                }
                            });
                        } else {
                            ((MusicHolder) holder).musicSpectrum.initDuration(mediaPlayer.getDuration(), 57 * 1000L);
                        }

                    }
                    ((MusicHolder) holder).scrollView.setOnMyScrollChangeListener(new ObservableScrollView.ScrollViewListener() {
                        // Turns the scroll x into a track time and shows it as the start hint.
                        @Override
                        public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                            if (mediaPlayer != null) {
                                String timeTip = DateFormatter2.format(((MusicHolder) holder).musicSpectrum.getTimeAtPosition(x), "mm:ss");
                                musicHolder.timeTipText.setText("从" + timeTip + "s处开始");
                            }
                        }

                        // On stop, the time under x is stored as the playing model's offset in
                        // milliseconds and the player seeks there, so playback and the saved
                        // offset agree.
                        @Override
                        public void onScrollStopped(int x) {
                            ShortVideoMusicModel select = getPlayingMusic();

                            if (select != null) {
                                long timeMill = ((MusicHolder) holder).musicSpectrum.getTimeAtPosition(x);

                                select.play_offset = (int) timeMill;

                                mediaPlayer.seekTo((int) timeMill);
                            }
                        }
                    });
                    ((MusicHolder) holder).musicSpectrum.setVisibility(View.VISIBLE);
                    showMusicWave(musicHolder.musicWaveView);

                    // Moves the spectrum's play marker to the player's current position whenever
                    // SpectrumPlayer calls back.
                    SpectrumPlayer.getInstance().startPositionListening(mediaPlayer, new Action1<Long>() {
                        @Override
                        public void call(Long o) {
                            updatePosition(o);
                        }

                        public void updatePosition(Long aLong) {
                            ((MusicHolder) holder).musicSpectrum.setPlayIndex(mediaPlayer.getCurrentPosition());
                        }
                    });

                    // 播放状态
                    if (musicHolder.getOperationLayout().getVisibility() != View.VISIBLE) {

                        // Only a row the user just tapped expands with its animation flag set;
                        // other playing rows pass false.
                        if (position == expandedPosition) {
                            musicAnimHelper.expand(musicHolder, musicHolder.getOperationLayout(), true);
                        } else {
                            musicAnimHelper.expand(musicHolder, musicHolder.getOperationLayout(), false);
                        }
                    }

                    musicHolder.shortLineView.setVisibility(View.GONE);
                    musicHolder.endTimeText.setVisibility(View.GONE);

                    // play_offset is in milliseconds, so dividing by 1000 gives seconds; an offset
                    // of 83000 shows "01 : 23".
                    if (mediaPlayer != null) {
                        ShortVideoMusicModel select = getPlayingMusic();
                        if (select != null) {
                            musicHolder.timeTipText.setText("从" + formatDuration(select.play_offset / 1000) + "s处开始");
                        }
                    }

                    musicHolder.useText.setVisibility(View.VISIBLE);

                    setLoadingAnimation(musicHolder.loadingBar, false);

                    int progress = (int) (((float) (mMusicModel.play_offset) / mMusicModel.duration) * 100);


                    // The start and restart markers are cleared after the row is drawn, so a later
                    // rebind does not see them again.
                    if (mMusicModel.mReStartPlay) {
                        mMusicModel.mReStartPlay = false;
                    }

                    if (mMusicModel.mStartPlay) {
                        mMusicModel.mStartPlay = false;
                    }


                } else {


                    ((MusicHolder) holder).musicSpectrum.setVisibility(View.GONE);

                    // Stopped row: hides the spectrum and wave, shows the track length and
                    // collapses the operation panel.
                    musicHolder.endTimeText.setVisibility(View.VISIBLE);

                    musicHolder.endTimeText.setText(formatDuration(mMusicModel.duration));

                    hideMusicWave(musicHolder.musicWaveView);

                    if (musicHolder.getOperationLayout().getVisibility() != View.GONE) {
                        if (expandedPosition == position) {
                            musicAnimHelper.collapse(musicHolder, musicHolder.getOperationLayout(), true);
                        } else {
                            musicAnimHelper.collapse(musicHolder, musicHolder.getOperationLayout(), false);
                        }
                    }

                    // Cancel marker set by clearPlaying or cancelPlay is consumed here once the
                    // row is redrawn.
                    if (mMusicModel.mCancelPlay) {
                        mMusicModel.mCancelPlay = false;
                    }

                    // A selected row that is not playing hides the use button and shows the
                    // spinning loading icon.
                    if (mMusicModel.selected) {
                        musicHolder.useText.setVisibility(View.GONE);

                        setLoadingAnimation(musicHolder.loadingBar, true);

                        hasSelectedMusic = true;

                    } else {
                        // Unselected rows show neither the use button nor the loader.
                        setLoadingAnimation(musicHolder.loadingBar, false);
                        musicHolder.useText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Built on first use and then shared by every row's loading icon.
     */
    private Animation loadingAnimation;


    /**
     * A linear interpolator keeps the spin at a constant speed; hiding a row also clears its
     * animation so it stops.
     */
    private void setLoadingAnimation(ImageView loadingView, boolean visable) {

        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.download_music_loading);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
        }

        if (visable) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(loadingAnimation);
        } else {
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }
    }

    private void showMusicWave(SimpleDraweeView musicWave) {

        musicWave.setVisibility(View.VISIBLE);

        // Loads the animated wave drawable into the row each time it is shown.
        ImageLoader.loadResource(musicWave, R.drawable.music_wave_anim, true);
    }

    private void hideMusicWave(SimpleDraweeView musicWave) {

        musicWave.setVisibility(View.GONE);
    }

    /**
     * Takes whole seconds and pads minutes and seconds to two digits with spaces around the colon,
     * e.g. 75 gives "01 : 15" and 605 gives "10 : 05".
     */
    private String formatDuration(int duration) {
        int minCount = duration / 60;
        int secCount = duration % 60;
        String min = "" + minCount;
        String sec = "" + secCount;
        if (minCount < 10) {
            min = "0" + min;
        }

        if (secCount < 10) {
            sec = "0" + sec;
        }

        return min + " : " + sec;
    }

    /**
     * An empty or null list gives 0 rows, so the footer appears only when there is at least one
     * track.
     */
    @Override
    public int getItemCount() {
        return musicModels != null && musicModels.size() != 0 ? musicModels.size() + 1 : 0;
    }


    /**
     * Returns null when nothing is playing or the stored index is out of range.
     */
    public ShortVideoMusicModel getPlayingMusic() {
        if (musicModels != null) {
            if (playingPosition >= 0 && playingPosition < musicModels.size()) {
                return musicModels.get(playingPosition);
            }
        }
        return null;
    }


    /**
     * Makes the track at newPosition the only playing and selected one; an out-of-range value such
     * as -1 just stops the current track.
     */
    public void setPlayingPosition(int newPosition) {
        if (playingPosition != newPosition) {

            ShortVideoMusicModel musicModel = null;
            if (0 <= newPosition && newPosition < musicModels.size()) {
                musicModel = musicModels.get(newPosition);
                musicModel.playing = true;
                musicModel.selected = true;
            }


            // The old playing row is cleared after the new one is marked, so repeating the same
            // index is already skipped by the check above.
            if (0 <= playingPosition && playingPosition < musicModels.size()) {
                musicModels.get(playingPosition).playing = false;
                musicModels.get(playingPosition).selected = false;
            }


            // Clears any other row still flagged playing or selected, compared by equals, and
            // redraws it; this runs only when a valid new track was found. For example, moving
            // from 2 to 5 with row 7 selected clears 2 and 7 and marks 5.
            for (int i = 0; i < musicModels.size(); i++) {
                if (musicModels.get(i) != null) {
                    if (musicModels.get(i).playing || musicModels.get(i).selected) {
                        if (musicModel != null) {
                            if (!musicModels.get(i).equals(musicModel)) {
                                musicModels.get(i).playing = false;
                                musicModels.get(i).selected = false;

                                notifyItemChanged(i);
                            }
                        }
                    }
                }
            }

            // Both the new and old rows are redrawn before playingPosition is updated, so the old
            // index is still known here.
            notifyItemChanged(newPosition);
            notifyItemChanged(playingPosition);

            playingPosition = newPosition;
        }
    }

    /**
     * Marks a track selected without playing, which bind draws as the loading state; the previous
     * selection loses both flags.
     */
    public void setSelectedPosition(int newPosition) {
        if (selectedPosition != newPosition) {
            if (0 <= selectedPosition && selectedPosition < musicModels.size()) {
                musicModels.get(selectedPosition).playing = false;
                musicModels.get(selectedPosition).selected = false;
            }

            if (0 <= newPosition && newPosition < musicModels.size()) {
                musicModels.get(newPosition).playing = false;
                musicModels.get(newPosition).selected = true;
            }

            notifyItemChanged(selectedPosition);
            notifyItemChanged(newPosition);

            selectedPosition = newPosition;
        }
    }

    /**
     * No-op when nothing is playing; otherwise clears the row, sets its cancel marker for the next
     * bind and resets playingPosition to -1.
     */
    public void clearPlaying() {
        if (musicModels != null) {
            if (playingPosition >= 0 && playingPosition >= 0 && playingPosition < musicModels.size()) {
                ShortVideoMusicModel musicModel = musicModels.get(playingPosition);

                musicModel.selected = false;
                musicModel.playing = false;
                musicModel.mCancelPlay = true;

                notifyItemChanged(playingPosition);
                playingPosition = -1;
            }
        }
    }

    /**
     * Finds the model with indexOf (equals), so it need not be the stored instance;
     * playingPosition is reset to -1 whichever row it was.
     */
    public void cancelPlay(ShortVideoMusicModel musicModel) {
        if (musicModel != null) {
            if (musicModels.contains(musicModel)) {
                int indexOf = musicModels.indexOf(musicModel);


                musicModels.get(indexOf).playing = false;
                musicModels.get(indexOf).selected = false;
                musicModels.get(indexOf).mCancelPlay = true;

                notifyItemChanged(indexOf);
                playingPosition = -1;
            }

        }
    }

    /**
     * When a track is playing, that row gets the marker and the model argument is ignored; only
     * when nothing is playing is the marker put on the given model.
     */
    public void markStartPlay(ShortVideoMusicModel model, boolean isRestart) {
        if (musicModels != null) {
            if (playingPosition > -1 && playingPosition < musicModels.size()) {
                ShortVideoMusicModel musicModel = musicModels.get(playingPosition);

                if (isRestart) {
                    musicModel.mReStartPlay = true;
                } else {
                    musicModel.mStartPlay = true;
                }

                notifyItemChanged(playingPosition);
            }

        }

        if (playingPosition == -1 && model != null) {
            if (isRestart) {
                model.mReStartPlay = true;
            } else {
                model.mStartPlay = true;
            }

            // Relies on the model's itemPosition being set by the caller to find its row.
            notifyItemChanged(model.itemPosition);
        }
    }

    /**
     * progress is a fraction stored as a percent, e.g. 0.42 becomes 42; zero or negative values
     * are ignored and no row is redrawn.
     */
    public void updateLoadingProgress(ShortVideoMusicModel musicModel, float progress) {
        if (musicModel != null) {
            if (progress > 0) {
                musicModel.loadingProgress = (int) (100 * progress);

                notifyItemChanged(musicModel.itemPosition);
            }
        }
    }

    /**
     * Redraws the whole list, footer included, because every later index shifts down by one.
     */
    public void removeMusic(int position) {
        if (musicModels != null && position > -1 && position < musicModels.size()) {
            musicModels.remove(position);

            notifyDataSetChanged();
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Row views and input for one track; it is an inner class so it can read and change the
     * adapter's listeners, list and expandedPosition.
     */
    class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Static AspectJ join point for onClick, built once in the static block and reused to make
         * each per-click join point.
         */
        private static JoinPoint.StaticPart clickJoinPoint;

        private RelativeLayout itemLayout;
        private TextView titleText;
        private TextView singerText;
        private SimpleDraweeView musicWaveView;
        private ObservableScrollView scrollView;
        private View shortLineView;
        private View longLineView;
        private TextView endTimeText;
        private TextView timeTipText;

        private ImageView loadingBar;
        private TextView useText;

        private LinearLayout operationLayout;

        private MusicWaveViewWrap musicSpectrum;


        MusicHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);

            // This writes the adapter's context field; bindViews has already run and used the
            // context passed to the adapter's constructor.
            context = itemView.getContext();
            useText.setOnClickListener(this);
        }

        private void bindViews(View v) {
            itemLayout = (RelativeLayout) v.findViewById(R.id.short_music_item_layout);
            titleText = (TextView) v.findViewById(R.id.txt_music_name);
            // Caps the title width at the screen width minus 100dp so long titles do not push the
            // rest of the row away.
            titleText.setMaxWidth(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 100.0F));
            singerText = (TextView) v.findViewById(R.id.txt_music_autor);
            scrollView = (ObservableScrollView) v.findViewById(R.id.horizontal_scroll_view);
            musicWaveView = (SimpleDraweeView) v.findViewById(R.id.music_wave);

            shortLineView = v.findViewById(R.id.line_short);
            longLineView = v.findViewById(R.id.line_long);
            endTimeText = (TextView) v.findViewById(R.id.txt_music_end_time);
            operationLayout = (LinearLayout) v.findViewById(R.id.operation_layout);
            loadingBar = (ImageView) v.findViewById(R.id.loading_bar);
            useText = (TextView) v.findViewById(R.id.txt_music_use);
            timeTipText = (TextView) v.findViewById(R.id.time_tip);

            musicSpectrum = (MusicWaveViewWrap) v.findViewById(R.id.music_spectrum);
        }

        /**
         * Does not run the click logic directly: it wraps the holder, view and join point in a
         * closure and hands it to RoomVisitorAspect.aroundOnClick.
         */
        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            RoomVisitorAspect.getInstance().aroundOnClick(new MusicHolderClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        }

        /**
         * Static, so it reaches the adapter through outerAdapter(); the position is checked
         * against the list before a track click is used.
         */
        static final void handleClick(MusicHolder holder, View v, JoinPoint joinPoint) {
            int position = holder.getAdapterPosition();
            int id = v.getId();
            if (id == R.id.short_music_item_layout) {
                if (holder.outerAdapter().itemClickListener != null && position >= 0 && position < holder.outerAdapter().musicModels.size()) {
                    // Writes the adapter's tab index into the model before handing it to the
                    // listener.
                    holder.outerAdapter().musicModels.get(position).tabIndex = holder.outerAdapter().tabIndex;
                    holder.outerAdapter().itemClickListener.onItemClick(v, position, holder.outerAdapter().musicModels.get(position));
                    // Tapping the expanded row again clears the expand marker; tapping another row
                    // moves it there. This only happens when an item click listener is set.
                    if (holder.outerAdapter().expandedPosition == position) {
                        holder.outerAdapter().expandedPosition = -1;
                    } else {
                        holder.outerAdapter().expandedPosition = position;
                    }
                }
            } else if (id == R.id.txt_music_use) {
                // The use button reports only the row index; no range check is made before calling
                // the listener.
                if (holder.outerAdapter().useListener != null) {
                    holder.outerAdapter().useListener.onMusicUse(position);
                }
            }
        }

        /**
         * Returns true only when a listener got the event, so without one the system can still
         * handle the long press.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean consumed = false;

            int position = getAdapterPosition();

            if (itemLongClickListener != null && position >= 0 && position < musicModels.size()) {

                itemLongClickListener.onItemLongClick(v, position, musicModels.get(position));

                consumed = true;
            }

            return consumed;
        }

        public View getOperationLayout() {
            return operationLayout;
        }


        static {
            initJoinPoints();
        }

        /**
         * Describes the public void onClick(View) method of MusicHolder for the aspect runtime.
         */
        private static void initJoinPoints() {
            Factory factory = new Factory("MusicRcAdapter.java", MusicHolder.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.adapter.MusicRcAdapter$MusicHolder", "android.view.View", "v", "", "void"), 408);
        }

        /**
         * Gives the static handleClick access to the adapter that owns the holder.
         */
        private MusicRcAdapter outerAdapter() {
            return MusicRcAdapter.this;
        }

    }

    /**
     * Footer row holding three views, of which setState shows at most one.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        View loadingView;
        View endView;
        View networkErrorView;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_viewstub);
            endView = itemView.findViewById(R.id.end_viewstub);
            networkErrorView = itemView.findViewById(R.id.network_error_viewstub);
        }

        /**
         * Every state first hides all three views, so switching states never leaves two visible;
         * Normal shows none.
         */
        public void setState(FooterState status) {
            switch (status) {
                case Normal:
                    hideAllViews();
                    break;
                case Loading:
                    hideAllViews();
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    hideAllViews();
                    endView.setVisibility(View.VISIBLE);
                    break;
                case NetWorkError:
                    hideAllViews();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Null checks keep this working when a footer layout lacks one of the three ids.
         */
        void hideAllViews() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (endView != null) {
                endView.setVisibility(View.GONE);
            }
            if (networkErrorView != null) {
                networkErrorView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Footer modes handled by FooterHolder.setState.
     */
    public enum FooterState {
        Normal, Loading, TheEnd, NetWorkError
    }


    public interface OnMusicDeleteListener {
    }

    public interface OnMusicUseListener {
        void onMusicUse(int index);
    }

    public interface OnMusicItemClickListener {
        void onItemClick(View v, int position, ShortVideoMusicModel musicModel);
    }

    public interface OnMusicItemLongClickListener {
        void onItemLongClick(View v, int position, ShortVideoMusicModel musicModel);
    }
}

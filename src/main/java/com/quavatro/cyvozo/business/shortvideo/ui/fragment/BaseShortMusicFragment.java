/*
 * Base fragment for a pageable music list. Subclasses supply the view, RecyclerView, adapter,
 * presenter, backing list and category, and onCreateView wires them together. Item clicks go
 * through handleMusicClick, which either marks the item selected in the adapter and presenter or
 * hands it to the host activity. The host must implement the three nested listener interfaces, and
 * onAttach checks this. Pages arrive in onMusicListLoaded, are appended to the backing list,
 * matched against finished download tasks to set local file names, and then passed to
 * onMusicListReady. The footer state and reachedEnd decide whether loadNextPage requests another
 * page.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.fragment;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.helper.TipDialogs;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.model.download2.ShortVideoDownloadManager;
import com.quavatro.cyvozo.business.shortvideo.presenter.MusicPresenter;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.MusicRcAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.callback.MusicListCallback;
import com.quavatro.cyvozo.business.shortvideo.ui.event.ShortVideoCurrentMusicEvent;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicSelectListener;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class BaseShortMusicFragment extends CyvoZoBaseFragment implements MusicSelectListener, MusicListCallback {

    private static final String logTag = BaseShortMusicFragment.class.getSimpleName();
    /**
     * Read in onCreateView, so a subclass must clear it in onCreate or earlier to keep the
     * load-more listener from being added.
     */
    protected boolean loadMoreEnabled = true;
    /**
     * Host callbacks cast from the context in onAttach; fragmentListener is set back to null in
     * onDetach, so every use checks it for null first.
     */
    FragmentInteractionListener fragmentListener;
    MusicChangeListener musicChangeListener;
    protected MediaPlayerProvider mediaPlayerProvider;
    /**
     * The item last picked through handleMusicClick; clicking it again deselects it instead of
     * picking it anew.
     */
    private ShortVideoMusicModel currentMusic;
    /**
     * "Use" button handler: forwards the model at that adapter position as the chosen music, and
     * does nothing if the host is detached or the position yields no model.
     */
    private MusicRcAdapter.OnMusicUseListener musicChosenListener = new MusicRcAdapter.OnMusicUseListener() {
        @Override
        public void onMusicUse(int position) {
            //选中该音乐后，提交使用
            if (fragmentListener != null && getMusicAdapter() != null) {
                ShortVideoMusicModel nowMusic = getMusicAdapter().getMusicAt(position);
                if (nowMusic != null) {
                    fragmentListener.onMusicChosen(nowMusic);
                }
            }
        }
    };
    /**
     * Mirrors the adapter footer; while it is Loading, loadNextPage returns at once so only one
     * page request is in flight.
     */
    private MusicRcAdapter.FooterState footerState = MusicRcAdapter.FooterState.Normal;
    /**
     * Set once an empty page arrives; after that loadNextPage only shows the end footer.
     */
    private boolean reachedEnd = false;
    private MusicRcAdapter.OnMusicItemClickListener itemClickListener = new MusicRcAdapter.OnMusicItemClickListener() {

        @Override
        public void onItemClick(View view, int position, ShortVideoMusicModel module) {
            handleMusicClick(view, position, module);
        }
    };
    /**
     * 在拖动进度时触发，修改音乐播放进度
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Acts only when the adapter has a playing item and a host listener is present; the
            // host then receives that item with isFile true.
            ShortVideoMusicModel nowPlaying = getMusicAdapter().getPlayingMusic();
            if (nowPlaying != null && musicChangeListener != null) {
                // Maps the thumb position to an offset within the track, truncated to int:
                // progress 50 of max 100 on a duration of 30000 gives 15000.
                nowPlaying.play_offset = (int) ((float) seekBar.getProgress() / seekBar.getMax() * nowPlaying.duration);
                musicChangeListener.onMusicChange(nowPlaying, true);
            }
        }
    };
    /**
     * True only while the finger drags the list; it gates the SCROLL_UP posts.
     */
    private boolean scrolling;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because the subclasses look up the RecyclerView inside the view this
        // returns.
        View view = createMusicView(inflater, container);

        getMusicRecyclerView().setHasFixedSize(true);
        SafeLinearLayoutManager mgr = new SafeLinearLayoutManager(getContext());
        getMusicRecyclerView().setLayoutManager(mgr);
        // The three adapter listeners are set before the adapter is attached to the list.
        getMusicAdapter().setOnMusicItemClickListener(itemClickListener);
        getMusicAdapter().setOnMusicDeleteListener(deleteListener);
        getMusicAdapter().setmOnMusicChoosedListener(musicChosenListener);
        getMusicRecyclerView().setAdapter(getMusicAdapter());
        getMusicRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Being idle and unable to scroll further up means the first row is showing, so
                // SCROLL_TO_THE_TOP is posted each time the list comes to rest there.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    // 当前第一个Item完全可见的时候
                    ShortVideoCurrentMusicEvent event = new ShortVideoCurrentMusicEvent(ShortVideoCurrentMusicEvent.SCROLL_TO_THE_TOP);
                    EventBus.getDefault().post(event);
                }
                // Fling settling clears the flag, so movement after the finger lifts raises no
                // SCROLL_UP.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { //拖动的时候
                    scrolling = true;
                } else {
                    scrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Posts SCROLL_UP for each drag callback that moves more than 20 pixels toward
                // later rows; smaller steps and scrolls back toward the top post nothing.
                if (scrolling && dy > 20) {
                    ShortVideoCurrentMusicEvent event = new ShortVideoCurrentMusicEvent(ShortVideoCurrentMusicEvent.SCROLL_UP);
                    EventBus.getDefault().post(event);
                }
            }
        });
        ((DefaultItemAnimator) getMusicRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        // Called for its side effect: the subclasses create their presenter lazily here, so their
        // presenter field is set once this method returns.
        getPresenter();


        if (loadMoreEnabled) {
            getMusicRecyclerView().addOnScrollListener(new RecycleLoadMoreListener());
        }

        return view;
    }

    public abstract View createMusicView(LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * Passes the music, or null to clear the selection, to the host.
     */
    public void forwardMusicChosen(ShortVideoMusicModel music) {
        if (fragmentListener != null) {
            fragmentListener.onMusicSelected(music);
        }
    }


    public abstract RecyclerView getMusicRecyclerView();

    /**
     * Requests the page starting at the adapter's item count, so 15 loaded rows give offset 15,
     * and shows the loading footer until onMusicListLoaded resets it.
     */
    public void loadNextPage() {
        if (footerState == MusicRcAdapter.FooterState.Loading) {//正在加载中则返回
            return;
        }
        // A category of -1 means there is nothing to page, so the footer goes back to Normal.
        if (getCategoryId() != -1 && getMusicAdapter() != null) {//分类有效且Adapter不为空
            if (!reachedEnd) {//未加载到尽头
                getPresenter().loadCategory(getCategoryId(), getMusicAdapter().getItemCount());
                getMusicAdapter().footerHolder.setState(MusicRcAdapter.FooterState.Loading);
                footerState = MusicRcAdapter.FooterState.Loading;
            } else {
                getMusicAdapter().footerHolder.setState(MusicRcAdapter.FooterState.TheEnd);
                footerState = MusicRcAdapter.FooterState.TheEnd;
            }
        } else {//分类无效或者Adapter为空退出加载更多
            footerState = MusicRcAdapter.FooterState.Normal;
            getMusicAdapter().footerHolder.setState(MusicRcAdapter.FooterState.Normal);
        }
    }


    public abstract void playMusicModel(ShortVideoMusicModel music, boolean restart);

    public void clearCurrentMusic() {
        currentMusic = null;
    }

    /**
     * Handles a row click, by the user or by a subclass preselecting a row; view may be null
     * because it is not used.
     */
    protected void handleMusicClick(View view, int position, ShortVideoMusicModel music) {
        if (music != null) {
            // While the adapter has a selected item, which the toast reports as downloading,
            // further clicks only show the toast.
            if (getMusicAdapter().hasSelectedMusic()) {
                Toast.makeText(getContext(), "正在下载", Toast.LENGTH_SHORT).show();
            } else {
                // Recorded so that onMusicRemoved can later find this row.
                music.itemPosition = position;
                // A click on the current item deselects it and tells the host that nothing is
                // selected.
                if (currentMusic != null && music.equals(currentMusic)) {
                    clearCurrentMusic();
                    forwardMusicChosen((ShortVideoMusicModel) null);
                } else {
                    // Clears the host's selection before acting on the new item.
                    forwardMusicChosen((ShortVideoMusicModel) null);
                    getPresenter().setSelectedPosition(position);
                    getPresenter().removeMusic(music);
                    ShortVideoDownloadManager.getInstance();
                    // When needsDownload is true, the item is marked selected in the adapter and
                    // the presenter. Otherwise it goes to the host through
                    // onMusicDownloadRequested and is marked as playing; in that branch
                    // currentMusic is set only while a host is attached.
                    if (ShortVideoDownloadManager.needsDownload(music)) {
                        getMusicAdapter().setSelectedPosition(position);
                        getPresenter().selectMusic(music);
                        currentMusic = music;
                    } else {
                        if (fragmentListener != null) {
                            fragmentListener.onMusicDownloadRequested(music);
                            onMusicSelected(position, music);
                            currentMusic = music;
                        }
                    }

                }
            }
        }
    }

    public abstract void onNowFragmentChanged(String fragmentTitle);

    @Override
    public void onMusicSelected(int position, ShortVideoMusicModel module) {
        getMusicAdapter().setPlayingPosition(position);
    }

    @Override
    public void onMusicListLoaded(List<ShortVideoMusicModel> list) {
        if (list != null && list.size() == 0) {
            reachedEnd = true;
            footerState = MusicRcAdapter.FooterState.TheEnd;
            if (getMusicAdapter().footerHolder != null) {
                getMusicAdapter().footerHolder.setState(MusicRcAdapter.FooterState.TheEnd);
            }
        } else {
            footerState = MusicRcAdapter.FooterState.Normal;
            if (getMusicAdapter().footerHolder != null) {
                getMusicAdapter().footerHolder.setState(MusicRcAdapter.FooterState.Normal);
            }
        }
        // A page whose items are all present already is dropped, so a repeated response adds
        // nothing. A partly overlapping page is appended whole. An empty page also stops here,
        // because containsAll of an empty list is true, so onMusicListReady never receives an
        // empty list through this path.
        if (getMusicAdapter() != null && list != null && getMusicModels() != null && !getMusicModels().containsAll(list)) {
            getMusicModels().addAll(list);
            refreshDownloadState(list);
            onMusicListReady(list);
        }
    }

    public abstract void onMusicListReady(List<ShortVideoMusicModel> list);

    public abstract List<ShortVideoMusicModel> getMusicModels();

    /**
     * Reloads the download manager's task list, then sets the local file names and redraws the
     * adapter. Both observeOn calls put these steps on the main thread, and errors go to
     * DefaultSubscriber.
     */
    public void refreshDownloadState(List<ShortVideoMusicModel> list) {
        Observable.just(list).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<ShortVideoMusicModel>, Object>() {
            @Override
            public Object call(List<ShortVideoMusicModel> shortVideoMusicModels) {
                return prepareDownloads(shortVideoMusicModels);
            }

            public Object prepareDownloads(List<ShortVideoMusicModel> itemOnComponents) {
                DownloadManager.getInstance().loadTasks();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Object>() {
            @Override
            public void call(Object object) {
                updateLocalFileNames(list);
                getMusicAdapter().notifyDataSetChanged();
            }
        }).subscribe(new DefaultSubscriber<Object>("BaseShortMusicFragment_init()") {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * For each model, a finished download of the MIX_ file that still exists on disk takes
     * precedence; otherwise a finished plain file that still exists is used. If the mix task is
     * finished but its file is gone, fileName stays unchanged and the plain file is not tried.
     */
    private void updateLocalFileNames(List<ShortVideoMusicModel> list) {
        if (list != null && list.size() > 0) {
            for (ShortVideoMusicModel model : list) {
                // Both task keys are full paths in the source cache directory; the mix key puts
                // MIX_ before the same file name.
                String lastName = ShortVideoDownloadManager.getMusicFileName(model);
                String localFile = VideoPaths.getSourceCacheDir() + lastName;
                String localMix = VideoPaths.getSourceCacheDir() + "MIX_" + lastName;

                DownloadTask task = DownloadManager.getInstance().getTask(localFile);
                DownloadTask mixTask = DownloadManager.getInstance().getTask(localMix);
                if (mixTask != null && mixTask.getState() == DownloadInfo.FINISH) {//有合成信息
                    File mixFile = new File(localMix);
                    if (mixFile.exists()) {
                        model.fileName = localMix;
                    }
                } else if (task != null && task.getState() == DownloadInfo.FINISH) {//单独音频
                    File localFileConfirm = new File(localFile);
                    if (localFileConfirm.exists()) {
                        model.fileName = localFile;
                    }
                }

            }
        }
    }


    public abstract int getCategoryId();

    public abstract MusicRcAdapter getMusicAdapter();

    public abstract MusicPresenter getPresenter();

    private MusicRcAdapter.OnMusicItemLongClickListener musicDeleteActionListener = new MusicRcAdapter.OnMusicItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position, ShortVideoMusicModel module) {
            getPresenter().notifyMusicItem(position, module);
        }
    };

    public MusicRcAdapter.OnMusicDeleteListener deleteListener = new MusicRcAdapter.OnMusicDeleteListener() {
    };

    @Override
    public void onMusicChanged(final int position, final ShortVideoMusicModel module) {
        TipDialogs.showTwoButtonDialog(getContext(),
                getContext().getResources().getString(R.string.short_music_delete_sure),
                getContext().getResources().getString(R.string.inke_cancle),
                getContext().getResources().getString(R.string.inke_complete),
                new InkeDialogTwoButton.ButtonListener() {

                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        resetMusicPlayback(module, position);
                        getPresenter().downloadMusic(module, BaseShortMusicFragment.this);
                        dialog.dismiss();
                    }
                });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            fragmentListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof MusicChangeListener) {
            musicChangeListener = (MusicChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFramentMusicChangeListener");
        }

        if (context instanceof MediaPlayerProvider) {
            mediaPlayerProvider = (MediaPlayerProvider) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGetMediaPlayer");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    /**
     * Requests the next page when scrolling stops with the last row visible and the first
     * completely visible row past position 0. That second test leaves out lists short enough to
     * fit on screen.
     */
    public class RecycleLoadMoreListener extends RecyclerView.OnScrollListener {
        private int lastVisibleItem;
        private int scrollState = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleCount = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            //判断是否滚动到底部
            if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount - 1 && firstVisibleCount > 0) {
                //加载更多功能的代码
                loadNextPage();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
    }


    /**
     * Tells the host that the music changed with isFile false; itemPosition is not used.
     */
    public void resetMusicPlayback(ShortVideoMusicModel music, int itemPosition) {
        if (musicChangeListener != null) {
            musicChangeListener.onMusicChange(music, false);
        }

    }

    public void addMusicItem(ShortVideoMusicModel module) {
        if (module != null) {
            getMusicAdapter().cancelPlay(module);
        }
    }

    @Override
    public void onMusicRemoved(ShortVideoMusicModel module) {
        // Relies on the itemPosition recorded by handleMusicClick; a negative position means there
        // is no row to remove.
        if (module != null && module.itemPosition >= 0) {
            getMusicAdapter().removeMusic(module.itemPosition);
        }
    }

    @Override
    public void onMusicFailed(String message) {

    }

    /**
     * Host callbacks for the selection, which may be null; for the item confirmed with the use
     * button; and for items that handleMusicClick passes on to be downloaded.
     */
    public interface FragmentInteractionListener {
        void onMusicSelected(ShortVideoMusicModel music);

        void onMusicChosen(ShortVideoMusicModel music);

        void onMusicDownloadRequested(ShortVideoMusicModel music);
    }

    /**
     * isFile is true when called from the seek bar and false when called from resetMusicPlayback.
     */
    public interface MusicChangeListener {
        void onMusicChange(ShortVideoMusicModel music, boolean isFile);
    }

    /**
     * Supplies the MediaPlayer that the subclasses give to their adapters.
     */
    public interface MediaPlayerProvider {
        MediaPlayer getMediaPlayer();
    }
}

/*
 * Lists the music returned by the presenter's getMusicList in one pass, with paging turned off and
 * category 0. On the first load, a local origin music taken from the activity intent is moved to
 * the top and clicked through handleMusicClick. The root view, RecyclerView, adapter and presenter
 * are each created once and then reused, so recreating the view keeps the list as it was.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicReadyListener;
import com.quavatro.cyvozo.business.shortvideo.presenter.MusicPresenter;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.MusicRcAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShortMusicLocalFragment extends BaseShortMusicFragment {
    /**
     * Passed as the adapter's last argument when no video length argument is set, the slot where
     * the selection fragment passes the video length.
     */
    public static int pageSize = 15;
    private MusicPresenter presenter;
    private View rootView;
    private RecyclerView recyclerView;
    private MusicRcAdapter musicAdapter;
    private List<ShortVideoMusicModel> musicModels = new ArrayList<>();
    private View emptyTipView;
    /**
     * Taken from the activity intent as ORIGIN_MUSIC; may be null.
     */
    private ShortVideoMusicModel originMusic;
    /**
     * Lets the origin music be moved to the top only on the first load.
     */
    private boolean firstLoad = true;

    public static ShortMusicLocalFragment newInstance(int videoLength) {
        ShortMusicLocalFragment fragment = new ShortMusicLocalFragment();
        Bundle args = new Bundle();
        args.putInt("videoLength", videoLength);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the host activity's intent, not from the fragment arguments.
        originMusic = (ShortVideoMusicModel) getActivity().getIntent().getSerializableExtra("ORIGIN_MUSIC");
        // Set here, before onCreateView runs, so the base class skips the load-more listener.
        loadMoreEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and filled only once; later calls return the cached root with its list
        // intact.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            emptyTipView = rootView.findViewById(R.id.empty_tip);
            loadLocalMusic();
        }
        return rootView;
    }

    private void loadLocalMusic() {
        // Loads at once, without a callback; an empty or null list shows the empty tip and leaves
        // the backing list unchanged.
        List<ShortVideoMusicModel> list = getPresenter().getMusicList();
        if (CollectionUtils.isEmpty(list)) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            moveOriginMusicToTop(list);
            emptyTipView.setVisibility(View.GONE);
            // Replaces the contents in place, because the adapter was built around this same list
            // object.
            getMusicModels().clear();
            getMusicModels().addAll(list);
            getMusicAdapter().notifyDataSetChanged();

        }
    }

    private void moveOriginMusicToTop(List<ShortVideoMusicModel> list) {
        if (firstLoad && originMusic != null) {
            if (originMusic.isLocal) {
                // Removes an equal entry so that the origin appears only once, inserts the origin
                // at index 0, then selects it like a click at position 0. An origin that is not
                // local is not added, but firstLoad is cleared either way.
                int index = list.indexOf(originMusic);
                if (index >= 0) {
                    list.remove(index);
                }
                list.add(0, originMusic);
                //默认选择第一个
                handleMusicClick(null, 0, originMusic);
            }
            firstLoad = false;
        }
    }

    @Override
    public void onMusicListReady(List<ShortVideoMusicModel> list) {
    }

    @Override
    public View createMusicView(LayoutInflater inflater, @Nullable ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_short_music_local, container, false);
        }
        return rootView;
    }

    @Override
    public RecyclerView getMusicRecyclerView() {
        // Looks the list up in the root view once; returns null until the root exists.
        if (rootView != null && recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rc_music);
        }
        return recyclerView;
    }

    @Override
    public void playMusicModel(ShortVideoMusicModel music, boolean restart) {
        if (musicAdapter != null) {
            musicAdapter.markStartPlay(music, restart);
        }
    }

    @Override
    public MusicRcAdapter getMusicAdapter() {
        if (musicAdapter == null) {
            // Tab index -1 marks this adapter as the local list; the player comes from
            // mediaPlayerProvider, so onAttach must have run first.
            int videoLength = getArguments() != null ? getArguments().getInt("videoLength", pageSize) : pageSize;
            musicAdapter = new MusicRcAdapter(getContext(), musicModels, -1, videoLength);
            musicAdapter.setMediaPlayer(mediaPlayerProvider.getMediaPlayer());
        }
        return musicAdapter;
    }

    @Override
    public List<ShortVideoMusicModel> getMusicModels() {
        return musicModels;
    }


    @Override
    public MusicPresenter getPresenter() {
        if (presenter == null) {
            presenter = new MusicPresenter(this, (MusicReadyListener) getActivity(), "MUSIC_LOCAL");
        }
        return presenter;
    }

    @Override
    public int getCategoryId() {
        // 0 is not the -1 "no category" value, but with load-more turned off, scrolling never
        // reaches loadNextPage.
        return 0;
    }

    @Override
    public void onNowFragmentChanged(String fragmentTitle) {
        // Resets only once both the adapter and the presenter exist: it stops the playing row,
        // forgets the current pick and cancels the presenter's download with null.
        if (musicAdapter != null && presenter != null) {
            musicAdapter.clearPlaying();
            clearCurrentMusic();
            presenter.cancelDownload(null);
        }
    }

}

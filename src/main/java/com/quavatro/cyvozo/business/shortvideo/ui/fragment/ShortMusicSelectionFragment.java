/*
 * Shows one category of online music. The arguments supply the initial selection, the category,
 * the tab index and the video length. The first page is requested at offset 0 when the view is
 * first created, and later pages come through the base class's load-more listener. On the first
 * page of tab 0, a non-local initial music that equals the first row is clicked automatically.
 * Download progress is forwarded to the adapter.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicReadyListener;
import com.quavatro.cyvozo.business.shortvideo.presenter.MusicPresenter;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.MusicRcAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShortMusicSelectionFragment extends BaseShortMusicFragment {
    private static final String logTag = ShortMusicSelectionFragment.class.getSimpleName();
    private MusicPresenter presenter;
    private View rootView;
    private RecyclerView recyclerView;
    private MusicRcAdapter musicAdapter;
    private List<ShortVideoMusicModel> musicModels = new ArrayList<>();
    private int categoryId = -1;
    private int tabIndex = -1;
    private ShortVideoMusicModel initialMusic; //已经选中的音乐

    private int videoLength = 15; //拍摄视频时长
    /**
     * Limits the automatic preselection to the first page.
     */
    private boolean firstLoad = true;

    /**
     * Stores all four values in the arguments; onCreate reads them back.
     */
    public static ShortMusicSelectionFragment newInstance(ShortVideoMusicModel mixAudio, int categoryId, int tabIndex, int stvideoLength) {
        ShortMusicSelectionFragment fragment = new ShortMusicSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM_MODEL", mixAudio);
        args.putInt("categoryId", categoryId);
        args.putInt("tabIndex", tabIndex);
        args.putInt("videoLength", stvideoLength);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialMusic = (ShortVideoMusicModel) getArguments().getSerializable("ARG_PARAM_MODEL");
            // The unboxing casts rely on newInstance having stored each int; a bundle missing any
            // of them would throw on unboxing.
            categoryId = (Integer) getArguments().get("categoryId");
            tabIndex = (Integer) getArguments().get("tabIndex");
            videoLength = (Integer) getArguments().get("videoLength");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once; the presenter field is already set here because the base onCreateView
        // calls getPresenter.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if (categoryId != -1) {
                // Offset 0 asks for the first page; the results come back through
                // onMusicListLoaded.
                presenter.loadCategory(categoryId, 0);
            }
        }
        return rootView;
    }

    @Override
    public void onMusicListReady(List<ShortVideoMusicModel> list) {
        // Preselects only on tab 0, only for a non-local initial music, and only on the first
        // page; lists that reach here from onMusicListLoaded are never empty, so get(0) has an
        // item to return.
        if (tabIndex == 0 && initialMusic != null && !initialMusic.isLocal && firstLoad) {
            ShortVideoMusicModel tmp = list.get(0);
            if (initialMusic.equals(tmp)) {
                //默认选择第一个
                handleMusicClick(null, 0, tmp);
            }
        }
        // Cleared after the first page whether or not it matched.
        firstLoad = false;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public View createMusicView(LayoutInflater inflater, @Nullable ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_short_music_selection, container, false);
        }
        return rootView;
    }

    @Override
    public RecyclerView getMusicRecyclerView() {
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
            // The tab index and video length from the arguments go to the adapter; the player
            // comes from mediaPlayerProvider, so onAttach must have run first.
            musicAdapter = new MusicRcAdapter(getContext(), musicModels, tabIndex, videoLength);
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
            presenter = new MusicPresenter(this, (MusicReadyListener) getActivity(), "MUSIC_SELECTION");
        }
        return presenter;
    }


    @Override
    public void onNowFragmentChanged(String fragmentTitle) {
        // Needs only the adapter to exist; getPresenter creates the presenter if it is still
        // missing.
        if (musicAdapter != null) {
            musicAdapter.clearPlaying();
            clearCurrentMusic();
            getPresenter().cancelDownload(null);
        }
    }

    /**
     * 更新音乐下载进度
     */
    public void updateMusicProgress(ShortVideoMusicModel music, float progress) {
        // Ignored until the adapter exists.
        if (musicAdapter != null) {
            musicAdapter.updateLoadingProgress(music, progress);
        }
    }

}

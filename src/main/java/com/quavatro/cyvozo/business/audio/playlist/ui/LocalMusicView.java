/*
 * A custom view that lists songs from a PlaylistPresenter and switches between a play list and a
 * manage list that holds only songs whose source is 1. onLoad inflates the layout, creates the
 * presenter, wires the click listeners and registers two dispatcher listeners. markReady asks the
 * presenter to load, and the PlaylistView callbacks showSongs and showEmpty draw the result.
 * songModels keeps the full last-loaded list, and editMode decides whether the adapter shows all
 * of it or the source-1 subset. onRelease removes the listeners, and detaching unsubscribes the
 * presenter and releases the adapter.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.business.audio.playlist.presenter.PlaylistPresenter;
import com.quavatro.cyvozo.business.audio.playlist.presenter.PlaylistView;
import com.quavatro.cyvozo.business.audio.playlist.search.AudioAccoSearchListDialog;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

import java.util.ArrayList;

public class LocalMusicView extends CyvoZoBaseView implements View.OnClickListener, PlaylistView {
    private RecyclerView recyclerView;
    private View emptyView;
    private LocalMusicAdapter adapter;
    private PlaylistPresenter musicPresenter;
    private Context context;
    private int editMode = 0; //0 播放，1管理
    private ImageButton backButton;
    private TextView titleView;
    private TextView managementButton;
    private TextView importFromNetButton;
    private RelativeLayout importFromNetContainer;
    /**
     * Snapshot of the last list given to showSongs; both modes build the adapter contents from it,
     * so manage-mode filtering always works on the latest load.
     */
    private ArrayList<SongModel> songModels = new ArrayList<>();

    public LocalMusicView(Context context) {
        super(context);
        this.context = context;
    }

    public LocalMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.local_music_view);
        // The presenter exists only from here on, so markReady must not run before onLoad.
        musicPresenter = new PlaylistPresenter(this);
        emptyView = findViewById(R.id.list_emptyview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.local_music_title);
        managementButton = (TextView) findViewById(R.id.local_music_management);
        managementButton.setOnClickListener(this);
        importFromNetButton = (TextView) findViewById(R.id.import_from_net_btn);
        importFromNetButton.setOnClickListener(this);
        importFromNetContainer = (RelativeLayout) findViewById(R.id.import_from_net_container);
        importFromNetContainer.setOnClickListener(this);
        // Paired with unregisterEventListeners in onRelease; if that pairing is skipped, the
        // dispatcher keeps calling this view after it is gone.
        registerEventListeners();
    }

    @Override
    public void markReady() {
        // Also reached from eventListener, so each registered dispatcher message starts a fresh
        // load.
        musicPresenter.loadSongs();
    }

    @Override
    public void showSongs(ArrayList<SongModel> songModels) {
        // Entries are copied into the view's own list instead of keeping the caller's reference.
        this.songModels.clear();
        this.songModels.addAll(songModels);

        if (adapter == null) {
            adapter = new LocalMusicAdapter(context);
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        importFromNetContainer.setVisibility(View.VISIBLE);

        // A reload that arrives while in manage mode keeps showing only source-1 songs, and keeps
        // the back button hidden, unless no source-1 song remains, which returns to play mode.
        if (editMode == 0) {
            adapter.setItems(songModels);
        } else {
            backButton.setVisibility(View.GONE);
            refreshNetSongs();
        }
        updateEmptyState();
        // Example: in manage mode a reload returns three songs, all with source 0; refreshNetSongs
        // leaves the adapter empty and updateEmptyState hides the button, so this branch restores
        // all three songs in play mode.
        if (editMode == 1 && managementButton.getVisibility() != View.VISIBLE) {
            exitManageMode();
            editMode = 0;
        }
        recyclerView.setAdapter(adapter);
    }

    private void updateEmptyState() {
        // The button shows only when at least one non-null song has source 1; a null or empty list
        // hides it.
        if(CollectionUtils.isEmpty(songModels)) {
            managementButton.setVisibility(View.GONE);
        } else {
            boolean hasNetSong = false;
            for (SongModel playlistSongModel : songModels) {
                if(playlistSongModel != null && playlistSongModel.source == 1) {
                    hasNetSong = true;
                    break;
                }
            }
            if(hasNetSong) {
                managementButton.setVisibility(View.VISIBLE);
            } else {
                managementButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        managementButton.setVisibility(View.GONE);
        importFromNetContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both may still be null if onLoad or showSongs never ran.
        if(musicPresenter != null) {
            musicPresenter.unsubscribe();
        }
        if(adapter != null) {
            adapter.release();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each tap toggles editMode, and the matching enter or exit method runs first.
            case R.id.local_music_management: {
                if (editMode == 0) {
                    enterManageMode();
                    editMode = 1;
                } else {
                    exitManageMode();
                    editMode = 0;
                }
                break;
            }
            case R.id.import_from_net_btn:
            // The button and its container open the same search dialog.
            case R.id.import_from_net_container: {
                AudioAccoSearchListDialog audioAccoSearchListDialog = new AudioAccoSearchListDialog(getContext());
                audioAccoSearchListDialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hides back navigation, changes the title and button text to the manage strings, narrows the
     * list to source-1 songs and puts the adapter in state 1.
     */
    private void enterManageMode() {
        backButton.setVisibility(View.GONE);
        Resources res = getResources();
        titleView.setText(res.getString(R.string.audio_local_music_management_title));
        managementButton.setText(res.getString(R.string.audio_local_music_finish));
        refreshNetSongs();
        adapter.setListState(1);
    }

    private void exitManageMode() {
        backButton.setVisibility(View.VISIBLE);
        Resources res = getResources();
        titleView.setText(res.getString(R.string.audio_local_music_title));
        managementButton.setText(res.getString(R.string.audio_local_music_management));
        // The full list comes back before the adapter returns to state 0.
        adapter.setItems(songModels);
        adapter.setListState(0);
        if(CollectionUtils.isEmpty(songModels)) {
            // updateEmptyState then runs again, which also hides the button, since an empty list
            // has no source-1 song.
            showEmpty();
        }
        updateEmptyState();
    }

    @Override
    public void onRelease() {
        unregisterEventListeners();
    }

    // Either message reloads the song list.
    private void registerEventListeners() {
        MessageDispatcher.getInstance().addListener(3009, eventListener);
        MessageDispatcher.getInstance().addListener(3008, eventListener);
    }

    private void unregisterEventListeners() {
        MessageDispatcher.getInstance().removeListener(3009, eventListener);
        MessageDispatcher.getInstance().removeListener(3008, eventListener);
    }

    /**
     * All message arguments are ignored; any delivery just reloads.
     */
    private MessageListener eventListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            markReady();
        }
    };

    private void refreshNetSongs() {
        // Builds a fresh list each time, skipping nulls. The adapter is only updated if it already
        // exists, so calling this before showSongs changes nothing.
        ArrayList<SongModel> songFromNet = new ArrayList<SongModel>();
        for (SongModel songModel : songModels) {
            if(songModel != null && songModel.source == 1) {
                songFromNet.add(songModel);
            }
        }
        if(adapter != null) {
            adapter.setItems(songFromNet);
            adapter.notifyDataSetChanged();
        }
    }

}

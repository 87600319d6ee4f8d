/*
 * Lists the songs of a room playlist in a RecyclerView and passes deletions and selections back to
 * a PlaylistItemListener. onBindViewHolder checks the position against the item list and hands
 * each non-null SongModel to its holder. Each holder highlights the song flagged isPlaying,
 * animates its icon only while PlaylistManager reports playback, and hides delete for that row.
 * Delete requests go through PlaylistManager.deleteSongById and are kept in the adapter's
 * CompositeSubscription. Selecting a row notifies the listener, moves the isPlaying flag to the
 * clicked song and redraws every row.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AudioRoomPlaylistAdapter extends BaseRecyclerAdapter {
    private PlaylistItemListener listener;
    /**
     * Collects the subscriptions of the delete requests made from the rows; created once in the
     * constructor.
     */
    private CompositeSubscription subscriptions;

    public interface PlaylistItemListener {
        void onSongDeleted(SongModel songModel);

        void onSongSelected(SongModel songModel, int position);
    }

    public AudioRoomPlaylistAdapter(Context context, PlaylistItemListener l) {
        super(context);
        this.listener = l;
        this.subscriptions = new CompositeSubscription();
    }

    @Override // com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AudioRoomPlaylistItemViewHolder(this.inflater.inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongItem((BaseRecycleViewHolder) holder, position);
    }

    public void bindSongItem(BaseRecycleViewHolder holder, int position) {
        List<SongModel> dataList = getItems();
        // A null or empty list, or a position past the last index, binds nothing and leaves the
        // holder showing its previous content.
        if (dataList != null && dataList.size() != 0 && position <= dataList.size() - 1) {
            SongModel song = dataList.get(position);
            if (song != null) {
                holder.bind(song, position);
            }
        }
    }

    public class AudioRoomPlaylistItemViewHolder extends BaseRecycleViewHolder<SongModel> implements View.OnClickListener, OnItemClickListener {
        private TextView authorText;
        private ImageView deleteButton;
        private SongModel song;
        private AnimationDrawable playingAnimation;
        private ImageView playingIcon;
        private int position;
        private TextView nameText;

        public AudioRoomPlaylistItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.playingIcon = (ImageView) itemView.findViewById(R.id.song_playing_icon);
            this.nameText = (TextView) itemView.findViewById(R.id.song_name);
            this.authorText = (TextView) itemView.findViewById(R.id.song_author);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.song_delete);
            this.deleteButton.setOnClickListener(this);
            // Registers this holder as the adapter's item click listener, so adapter-dispatched
            // item clicks arrive at onItemClick below.
            AudioRoomPlaylistAdapter.this.setOnItemClick(this);
        }

        @Override // com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
        public void bind(SongModel data, int position) {
            this.song = data;
            this.position = position;
            if (this.song != null) {
                // Playing row: icon shown, name tinted inke_color_1 and delete hidden; every other
                // row gets inke_color_100 and a visible delete button.
                if (this.song.isPlaying) {
                    this.playingIcon.setVisibility(View.VISIBLE);
                    // The animated drawable is used only while PlaylistManager reports playback;
                    // otherwise any animation this holder started is stopped and the static frame
                    // is shown.
                    if (PlaylistManager.getInstance().isPlaying()) {
                        this.playingIcon.setBackgroundResource(R.drawable.audio_playlist_playing_anim);
                        this.playingAnimation = (AnimationDrawable) this.playingIcon.getBackground();
                        // The isRunning check avoids restarting a running animation on rebind, and
                        // setOneShot(false) makes it loop.
                        if (!this.playingAnimation.isRunning()) {
                            this.playingAnimation.setOneShot(false);
                            this.playingAnimation.start();
                        }
                    } else {
                        if (this.playingAnimation != null) {
                            this.playingAnimation.stop();
                            this.playingAnimation = null;
                        }
                        this.playingIcon.setBackgroundResource(R.drawable.audio_playlist_playing1);
                    }
                    this.nameText.setTextColor(AppContexts.getAppContext().getResources().getColor(R.color.inke_color_1));
                    this.deleteButton.setVisibility(View.GONE);
                } else {
                    this.playingIcon.setVisibility(View.GONE);
                    this.nameText.setTextColor(AppContexts.getAppContext().getResources().getColor(R.color.inke_color_100));
                    this.deleteButton.setVisibility(View.VISIBLE);
                }
                this.nameText.setText(this.song.name);
                this.authorText.setText(this.song.author);
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the delete button is handled here; clicks on the row itself carry another
                // id and fall to the default branch.
                case R.id.song_delete:
                    // Results are observed on the main thread because the handler below changes
                    // the RecyclerView.
                    AudioRoomPlaylistAdapter.this.subscriptions.add(PlaylistManager.getInstance().deleteSongById(this.song.id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            IKLog.debug("onError:" + e.toString());
                        }

                        public void onDeleteResult(Integer returnCode) {
                            IKLog.debug("onNext:" + returnCode);
                            // A return code of -1 means nothing is removed. Any other code removes
                            // the row at the holder's current adapter position and reports the song to the
                            // listener.
                            if (returnCode.intValue() != -1) {
                                // Uses the holder's current adapter position instead of the stored
                                // position field, which can be out of date after earlier removals
                                // shifted the rows.
                                AudioRoomPlaylistAdapter.this.notifyItemRemoved(AudioRoomPlaylistItemViewHolder.this.getAdapterPosition());
                                AudioRoomPlaylistAdapter.this.listener.onSongDeleted(AudioRoomPlaylistItemViewHolder.this.song);
                            }
                        }

                        @Override
                        public void onNext(Object x) {
                            onDeleteResult((Integer) x);
                        }
                    }));
                    return;
                default:
                    return;
            }
        }

        @Override // com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener
        public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int clickedPosition) {
            // The listener gets the clicked song and the position supplied by the adapter before
            // any flags change.
            if (AudioRoomPlaylistAdapter.this.listener != null) {
                AudioRoomPlaylistAdapter.this.listener.onSongSelected(this.song, clickedPosition);
            }
            List<SongModel> dataList = AudioRoomPlaylistAdapter.this.getItems();
            // Example: with A playing, tapping C sets isPlaying to false on A and B and to true on
            // C, and then all rows are rebound; items that are null or have an empty id are
            // skipped and keep their flag.
            for (SongModel item : dataList) {
                if (!(item == null || TextUtils.isEmpty(item.id) || item.id.equals(this.song.id))) {
                    item.isPlaying = false;
                }
            }
            this.song.isPlaying = true;
            AudioRoomPlaylistAdapter.this.notifyDataSetChanged();
        }
    }
}

/*
 * RecyclerView adapter for SongModel rows. Each row offers add, remove or delete, depending on
 * listState and the song's source. Add and remove run PlaylistManager observables on the main
 * thread and keep their subscriptions in one CompositeSubscription that release() ends. A
 * successful add or remove rebinds the row and posts message 3097, which AudioRoomPlaylistDialog's
 * listener answers by reloading its list.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.AudioReporter;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 音乐列表Adapter
 */
public class LocalMusicAdapter extends BaseRecyclerAdapter {

    /**
     * 0 shows the add and added toggles; any other value shows only the delete icon, and only for
     * source 1 songs.
     */
    private int listState;
    /**
     * Once release has unsubscribed it, RxJava unsubscribes any subscription added later straight
     * away.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public LocalMusicAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Rebinds every row so the icons follow the new state.
     */
    public void setListState(int state) {
        this.listState = state;
        notifyDataSetChanged();
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.local_music_list_item, parent, false);
        return new LocalMusicListItemViewHolder(view);
    }

    /**
     * Empty lists, positions past the end and null items skip binding, leaving the holder's
     * previous content.
     */
    @Override
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
        List<SongModel> list = getItems();
        if (list == null || list.size() == 0) return;
        if (position > list.size() - 1) return;
        SongModel model = list.get(position);
        if (model != null) {
            holder.bindData(model, position);
        }
    }

    /**添加到播放列表item*/
    public class LocalMusicListItemViewHolder extends BaseRecycleViewHolder<SongModel> implements View.OnClickListener {

        /**
         * Bound item that all click actions act on.
         */
        private SongModel song; //音乐文件
        /**
         * Position captured at bind time; the add and remove callbacks refresh this row by it.
         */
        private int position;
        private TextView songNameText;
        private TextView songAuthorText;
        private ImageView songSourceIcon;
        private ImageView addIcon;//添加到歌单
        private ImageView addedIcon;//已添加到歌单
        private ImageView deleteIcon;//从歌单删除


        /**
         * The whole row and all three icons share onClick; a row click hits the default branch and
         * does nothing.
         */
        public LocalMusicListItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songNameText = (TextView) itemView.findViewById(R.id.song_name);
            songAuthorText = (TextView) itemView.findViewById(R.id.song_author);
            songSourceIcon = (ImageView) itemView.findViewById(R.id.song_source);
            addIcon = (ImageView) itemView.findViewById(R.id.song_add);
            addIcon.setOnClickListener(this);
            addedIcon = (ImageView) itemView.findViewById(R.id.song_added);
            addedIcon.setOnClickListener(this);
            deleteIcon = (ImageView) itemView.findViewById(R.id.song_delete);
            deleteIcon.setOnClickListener(this);
        }


        @Override
        public void bindData(SongModel data, int p) {
            song = data;
            if (song != null) {
                if (data.source == 0) {
                    songSourceIcon.setVisibility(View.VISIBLE);
                } else {
                    songSourceIcon.setVisibility(View.GONE);
                }
                if (listState == 0) {

                    if (!TextUtils.isEmpty(song.id) && PlaylistManager.getInstance().isSongInPlaylist(song.id)) {
                        addIcon.setVisibility(View.GONE);
                        addedIcon.setVisibility(View.VISIBLE);
                    } else {
                        addIcon.setVisibility(View.VISIBLE);
                        addedIcon.setVisibility(View.GONE);
                    }
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    if (data.source == 1) {
                        addIcon.setVisibility(View.GONE);
                        addedIcon.setVisibility(View.GONE);
                        deleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        addIcon.setVisibility(View.GONE);
                        addedIcon.setVisibility(View.GONE);
                        deleteIcon.setVisibility(View.GONE);
                    }
                }
                // Position and texts are updated only for a non-null item.
                position = p;
                songNameText.setText(song.name);
                songAuthorText.setText(song.author);
            }
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.song_add://添加到歌单
                    // saveSong emits an int where -1 means no change. Any other value rebinds the
                    // row, which then shows the added icon, posts 3097 with the song and reports
                    // the add.
                    Subscription addSubscribe = PlaylistManager.getInstance().saveSong(song).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            IKLog.error("onError:" + e.toString());
                        }

                        @Override
                        public void onNext(Object o) {
                            onAddResult((int) o);
                        }

                        private void onAddResult(int returnCode) {
                            if (returnCode != -1) {
                                notifyItemChanged(position);
                                MessageDispatcher.getInstance().postMessage(3097, 0, 0, song);//发送列表歌曲添加消息
                                AudioReporter.reportAddSong(song, RoomManager.ins().roomId, "radio");
                            }
                        }
                    });
                    subscriptions.add(addSubscribe);
                    break;
                case R.id.song_added:
                    // Tapping the added icon removes the song by id; the same -1 rule applies, and
                    // no add report is sent.
                    Subscription subscribe = PlaylistManager.getInstance().deleteSongById(song.id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            IKLog.error("onError:" + e.toString());
                        }

                        @Override
                        public void onNext(Object o) {
                            onAddedResult((int) o);
                        }

                        private void onAddedResult(int returnCode) {
                            if (returnCode != -1) {
                                notifyItemChanged(position);
                                MessageDispatcher.getInstance().postMessage(3097, 0, 0, song);//发送列表歌曲变更消息
                            }

                        }
                    });
                    subscriptions.add(subscribe);
                    break;
                case R.id.song_delete://删除
                    // This call's result is not observed here, and no row refresh or message
                    // follows it.
                    PlaylistManager.getInstance().removeSongById(song.id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends pending add and remove callbacks so they no longer touch rows or post messages.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}

/*
 * Shows one accompaniment track's name and singer in a list row and keeps the row's icons in step
 * with that track's download job from AccoDownloadManager. bind looks up any existing job,
 * registers this cell as its listener and draws its current status. onClick checks the model,
 * optionally uploads the track id when needUpload() returns true, then creates and starts a new
 * job or restarts an idle or failed one. The download callbacks change views only when their song
 * id matches the bound track, while pendingAccos lets a completion for a track this cell no longer
 * shows still be saved. The callbacks read this.acco, so they rely on bind or onClick having set
 * it before the listener was registered.
 */
package com.quavatro.cyvozo.business.audio.playlist.search.cell;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;
import com.quavatro.cyvozo.business.room.acco.AccoDownloadJob;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.acco.listener.AccoDownloadListener;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.network.http.response.RspInkeDefault;

import rx.Subscriber;

public class AudioAccoSearchCell extends CustomBaseViewRelative implements View.OnClickListener, NotifyPropertyChangedCell<AccoModel>, AccoDownloadListener {
    protected View downloadIcon;
    protected ProgressBar loadingProgress;
    protected TextView nameText;
    protected TextView singerText;
    protected ImageView statusIcon;
    protected View divider;
    protected View dividerFull;
    protected AccoModel acco;
    protected ReflectiveListAdapter<?> adapter;
    protected int position;
    /**
     * Models keyed by track id, added whenever this cell registers as a job's listener and removed
     * only on completion; this lets a recycled cell still save a track it no longer displays.
     */
    private final SparseArray<AccoModel> pendingAccos = new SparseArray<>();

    public AudioAccoSearchCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_acco_cell;
    }

    @Override
    protected void initViews() {
        this.downloadIcon = findViewById(R.id.img_download);
        this.statusIcon = (ImageView) findViewById(R.id.img_acco_status);
        this.nameText = (TextView) findViewById(R.id.txt_acco_name);
        this.singerText = (TextView) findViewById(R.id.txt_acco_singername);
        this.loadingProgress = (ProgressBar) findViewById(R.id.loading_progressbar);
        this.divider = findViewById(R.id.divider);
        this.dividerFull = findViewById(R.id.divider_full);
        setOnClickListener(this);
    }

    @Override
    public void setAdapter(ReflectiveListAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void bind(AccoModel obj, int position) {
        // A null model leaves the previous binding and the current view state unchanged.
        if (obj != null) {
            this.position = position;
            this.acco = obj;
            this.nameText.setText(this.acco.track.name);
            this.singerText.setText(this.acco.track.singer.name);
            // A job exists only if a download was created earlier; with none the row falls through
            // to the idle state (status 0).
            AccoDownloadJob job = AccoDownloadManager.getInstance().getDownloadJob(obj.track.id);
            if (job != null) {
                // Recorded before registering so that a completion arriving after a later rebind
                // can still find this model.
                this.pendingAccos.put(obj.track.id, obj);
                setTaskListener(job);
                int status = job.getStatus();
                updateViewState(status, job);
                return;
            }
            updateViewState(0, null);
        }
    }

    /** Whether a click should also register the track on the server; subclasses may enable it. */
    protected boolean needUpload() {
        return false;
    }

    protected String getLogListType() {
        return "search";
    }

    /**
     * Maps job status to views: 0 idle, 2 downloading, 3 downloaded, 4 failed, and any other value
     * leaves the views as they are; job is read only for 2 and 4, which is why bind can pass null
     * together with 0.
     */
    private void updateViewState(int status, AccoDownloadJob job) {
        switch (status) {
            case 0:
                showIdle();
                return;
            case 2:
                showDownloading(job.getProgress());
                return;
            case 3:
                showDownloaded();
                return;
            case 4:
                showDownloadFailed(job.getErrorMessage(), job.getProgress());
                return;
            default:
                return;
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE: the download icon shows, and both the progress bar and
     * the status icon are hidden.
     */
    private void showIdle() {
        this.downloadIcon.setVisibility(0);
        this.loadingProgress.setVisibility(8);
        this.statusIcon.setVisibility(8);
    }

    /**
     * Keeps the download icon visible next to the failure mark; a click on a job in status 4
     * restarts it in onClick.
     */
    private void showDownloadFailed(String msg, int progress) {
        this.downloadIcon.setVisibility(0);
        this.loadingProgress.setVisibility(8);
        this.statusIcon.setImageResource(R.drawable.audio_acco_fail_download);
        this.statusIcon.setVisibility(0);
    }

    private void showDownloaded() {
        this.downloadIcon.setVisibility(8);
        this.loadingProgress.setVisibility(8);
        this.statusIcon.setImageResource(R.drawable.audio_acco_downloaded);
        this.statusIcon.setVisibility(0);
    }

    private void showDownloading(int progress) {
        this.downloadIcon.setVisibility(8);
        this.loadingProgress.setVisibility(0);
        this.statusIcon.setVisibility(8);
    }

    @Override
    public void onDownloadProgress(int songId, int progress) {
        // A progress event for the bound track makes the bar visible again if it was hidden, for
        // example after the row was redrawn.
        if (songId == this.acco.track.id && this.loadingProgress.getVisibility() != 0) {
            this.loadingProgress.setVisibility(0);
        }
    }

    @Override
    public void onDownloadStart(int songId) {
        if (songId == this.acco.track.id) {
            showDownloading(0);
        }
    }

    @Override
    public void onDownloadError(int songId, int errCode, String errMsg, int progress) {
        if (songId == this.acco.track.id) {
            showDownloadFailed(errMsg, progress);
        }
    }

    @Override
    public void onDownloadComplete(int songId) {
        // The pending entry is removed for every completion. Example: the cell starts track 7, is
        // rebound to track 9, then 7 finishes; pendingAccos gives the track 7 model, the views
        // stay untouched, and that model is still stamped and saved.
        AccoModel done = this.pendingAccos.get(songId);
        this.pendingAccos.remove(songId);
        if (songId == this.acco.track.id) {
            showDownloaded();
            done = this.acco;
        }
        if (done != null) {
            done.createTime = System.currentTimeMillis();
            saveAcco(done);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks have no effect unless AccoUtils accepts the bound model.
        boolean isAccoAvailable = AccoUtils.isValidModel(this.acco);
        if (isAccoAvailable) {
            if (needUpload()) {
                // The upload runs alongside the download; its errors end the subscription with no
                // effect, and only a successful response sets the ACCO_MY_TAB_HAS_DATA preference.
                AccoNetManager.getInstance().uploadDefaultAccoTracks(this.acco.track.id).subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void onCollectResult(RspInkeDefault<BaseModel> rsp) {
                        if (rsp != null && rsp.isSuccess()) {
                            com.quavatro.cyvozo.mechanism.preference.AppPreferences.getInstance().putBoolean("ACCO_MY_TAB_HAS_DATA", true);
                            com.quavatro.cyvozo.mechanism.preference.AppPreferences.getInstance().apply();
                        }
                    }

                    @Override
                    public void onNext(Object x) {
                        // The subscriber is raw, so each emitted item is cast to the response type
                        // here.
                        onCollectResult((RspInkeDefault) x);
                    }
                });
            }
            AccoDownloadJob downloadJob = AccoDownloadManager.getInstance().getDownloadJob(this.acco.track.id);
            if (downloadJob == null) {
                // createDownloadJob can return null, in which case nothing is recorded, registered
                // or started.
                AccoDownloadJob job = AccoDownloadManager.getInstance().createDownloadJob(this.acco);
                if (job != null) {
                    this.pendingAccos.put(this.acco.track.id, this.acco);
                    setTaskListener(job);
                    job.start();
                }
            } else {
                int status = downloadJob.getStatus();
                // Only an idle (0) or failed (4) job is restarted; clicks on a job that is
                // downloading or already done do nothing.
                switch (status) {
                    case 0:
                    case 4:
                        downloadJob.start();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    protected void setTaskListener(AccoDownloadJob job) {
        job.setListener(this);
    }

    private void saveAcco(AccoModel acco) {
        if (acco != null) {
            // Moves the model to the front of the manager's list, then posts message 3009 with the
            // model as its payload.
            AccoDownloadManager.getInstance().moveAccoToFront(acco);
            MessageDispatcher.getInstance().postMessage(3009, 0, 0, acco);
        }
    }
}

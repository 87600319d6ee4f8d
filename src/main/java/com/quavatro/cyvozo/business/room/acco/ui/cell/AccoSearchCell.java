/*
 * A list cell that shows one accompaniment's name, singer and duration, plus a download control
 * that follows the track's download job. bind() looks the job up by track id in
 * AccoDownloadManager, registers the cell as that job's listener and paints one of four states.
 * After that, the AccoDownloadListener callbacks repaint only when an event's track id matches the
 * bound one. A tap goes to RoomVisitorAspect's around advice, which gets a closure whose run()
 * calls handleClick. handleClick may first collect the track on the server, then starts a new
 * download, restarts an idle or failed one, or opens a finished one. Subclasses change how the
 * listener is registered, whether a tap is recorded, and the list-type string.
 */
package com.quavatro.cyvozo.business.room.acco.ui.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.acco.AccoDownloadHolder;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.acco.listener.AccoDownloadListener;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoService;
import com.quavatro.cyvozo.business.room.acco.ui.AccoDownloadView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.DurationFormatter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;

public class AccoSearchCell extends CustomBaseViewRelative
        implements View.OnClickListener,
        NotifyPropertyChangedCell<AccoModel>,
        AccoDownloadListener {

    /**
     * Built once at class load and shared by all instances. Each click pairs it with this cell and
     * the view to form the JoinPoint handed to the aspect.
     */
    private static JoinPoint.StaticPart clickStaticPart;

    protected TextView nameText;
    protected TextView singerText;
    protected TextView durationText;
    protected TextView downloadText;
    protected TextView progressText;
    protected TextView errorText;
    protected View progressContainer;
    protected AccoDownloadView progressView;
    protected View divider;
    protected View fullDivider;

    /**
     * The item from the last non-null bind; it stays null until then.
     */
    protected AccoModel acco;
    protected ReflectiveListAdapter<?> adapter;

    /**
     * Index from the last bind. It picks the divider style and is what AccoDownloadedCell removes
     * from the adapter.
     */
    protected int position;

    static {
        // Runs when the class loads, so clickStaticPart is set before any onClick can build a
        // JoinPoint from it.
        initStaticParts();
    }

    // join point description for the click advice
    private static void initStaticParts() {
        Factory factory = new Factory("AccoSearchCell.java", AccoSearchCell.class);
        // The signature strings describe onClick(View v) returning void in this class.
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.acco.ui.cell.AccoSearchCell",
                "android.view.View", "v", "", "void"), 279);
    }

    public AccoSearchCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acco_cell;
    }

    @Override
    protected void initViews2() {
        nameText = (TextView) findViewById(R.id.txt_acco_name);
        singerText = (TextView) findViewById(R.id.txt_acco_singername);
        durationText = (TextView) findViewById(R.id.txt_acco_duration);
        downloadText = (TextView) findViewById(R.id.txt_download);
        progressText = (TextView) findViewById(R.id.txt_download_progress);
        errorText = (TextView) findViewById(R.id.txt_acco_err);
        // The state methods below only change this view's text, never its visibility.
        errorText.setVisibility(View.GONE);
        progressContainer = findViewById(R.id.download_progress_container);
        progressView = (AccoDownloadView) findViewById(R.id.progress_view);
        divider = findViewById(R.id.divider);
        fullDivider = findViewById(R.id.divider_full);

        // The whole cell is the tap target.
        this.setOnClickListener(AccoSearchCell.this);
    }

    @Override
    public void setAdapter(ReflectiveListAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void bind(AccoModel model, int position) {
        // A null model leaves the previous item, position and views unchanged, so a reused cell
        // keeps showing its old row.
        if (model == null) return;

        this.position = position;
        this.acco = model;
        nameText.setText(acco.track.name);
        singerText.setText(acco.track.singer.name);
        // The stored length is multiplied by 1000 before formatting, e.g. 215 becomes 215000.
        String mmss = DurationFormatter.formatDuration(acco.track.audio.length * 1000);
        durationText.setText(mmss);

        // The lookup is keyed by track id, so a reused cell picks up whatever job exists for its
        // new track.
        AccoDownloadHolder downloadJob = AccoDownloadManager.getInstance().getJob(model.track.id);
        // download job exists, check the download status
        if (downloadJob != null) {
            // Registration happens before painting, so later events from this job reach the cell.
            // Subclasses choose the primary or secondary slot.
            this.setTaskListener(downloadJob);
            int downloadStatus = downloadJob.getStatus();
            updateDownloadState(downloadStatus, downloadJob);
        } else { // no download job

            // Status 0 takes the idle branch, which never touches downloadJob, so passing null is
            // allowed here.
            updateDownloadState(0, null);
        }

        // Only the last row swaps the short divider for the full-width one, e.g. position 4 when
        // the count is 5. INVISIBLE keeps the layout space. With no adapter, every row gets the
        // short divider.
        if (adapter != null && (position == adapter.getCount() - 1)) {
            divider.setVisibility(View.INVISIBLE);
            fullDivider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            fullDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Read by handleClick; when true, a tap also sends collectTrack.
     */
    protected boolean isRecordable() {
        return true;
    }

    /**
     * Subclasses override this with "local" and "selection".
     */
    protected String getLogListType() {
        return "search";
    }

    // 0: idle, 2: downloading, 3: downloaded, 4: failed
    private void updateDownloadState(int downloadStatus, AccoDownloadHolder downloadJob) {
        // A status outside these cases matches nothing and leaves the views as they were. Cases 2
        // and 4 need a non-null job.
        switch (downloadStatus) {
            case 0:
                showIdleState();
                break;
            case 2:
                showProgress(downloadJob.getProgress());
                break;
            case 3:
                showDownloaded();
                break;
            case 4:
                showError(downloadJob.getErrorMessage(), downloadJob.getProgress());
                break;
        }
    }

    // show idle state
    private void showIdleState() {
        // Idle and error share this button look. Idle also clears any earlier error message.
        downloadText.setText(ResourceUtils.getString(R.string.acco_download));
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        downloadText.setTextColor(this.getContext().getResources().getColor(R.color.inke_color_1));
        downloadText.setVisibility(View.VISIBLE);

        progressContainer.setVisibility(View.GONE);
        errorText.setText("");
    }

    // show downloading error
    private void showError(String errMsg, int progress) {
        downloadText.setText(ResourceUtils.getString(R.string.acco_download));
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        downloadText.setTextColor(this.getContext().getResources().getColor(R.color.inke_color_1));
        downloadText.setVisibility(View.VISIBLE);

        progressContainer.setVisibility(View.GONE);
        // Looks like idle but shows the message. handleClick treats status 4 like 0 and restarts
        // the job.
        errorText.setText(errMsg);
    }

    // show downloaded
    private void showDownloaded() {
        // The finished state swaps in the "use" label and the done background; a tap then opens
        // the track.
        downloadText.setText(ResourceUtils.getString(R.string.inke_use));
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download_done);
        downloadText.setTextColor(this.getContext().getResources().getColor(R.color.inke_color_12));
        downloadText.setVisibility(View.VISIBLE);

        progressContainer.setVisibility(View.GONE);
        errorText.setText("");
    }

    // show progress
    private void showProgress(int progress) {
        downloadText.setBackgroundResource(R.drawable.shape_bg_acco_download);
        downloadText.setTextColor(this.getContext().getResources().getColor(R.color.inke_color_1));
        // The button is hidden while the container shows the percentage and the bar, e.g. 37 is
        // shown as "37%".
        downloadText.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setText(progress + "%");
        progressView.setProgress(progress);
        errorText.setText("");
    }

    // update progress on progress change
    @Override
    public void onDownloadProgress(int trackId, int progress) {
        // If this cell is still registered on a job for a track it no longer shows, the id check
        // drops that job's events.
        if (trackId == acco.track.id) {
            progressText.setText(progress + "%");
            progressView.setProgress(progress);
        }
    }

    // reset progress on start
    @Override
    public void onDownloadStart(int trackId) {
        // A new start resets the view to 0% and hides the button.
        if (trackId == acco.track.id) {
            showProgress(0);
        }
    }

    // show error on error
    @Override
    public void onDownloadError(int trackId, int errCode, String errMsg, int progress) {
        if (trackId == acco.track.id) {
            showError(errMsg, progress);
        }
    }

    // show downloaded state on result
    @Override
    public void onDownloadComplete(int trackId) {
        if (trackId == acco.track.id) {
            showDownloaded();
        }
    }

    /**
     * Static, so the closure can call it with the cell taken from its state array.
     */
    static final void handleClick(AccoSearchCell cell, View v, JoinPoint point) {
        // Nothing is recorded or downloaded unless AccoUtils.isValid accepts the bound item.
        if (AccoUtils.isValid(cell.acco)) {

            if (cell.isRecordable()) {
                // The download logic below runs without waiting for this request. Errors and
                // completion are ignored.
                AccoService.getInstance().collectTrack(cell.acco.track.id)
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // The Subscriber is raw, so each item must be cast to
                                // ObjectResponse<BaseModel>.
                                handleResponse((ObjectResponse<BaseModel>) o);
                            }

                            public void handleResponse(ObjectResponse<BaseModel> resp) {
                                if (resp != null && resp.isSuccess()) {
                                    // Set only when the response is non-null and reports success;
                                    // failures leave the flag unchanged.
                                    PreferenceManager.getInstance().putBoolean("ACCO_MY_TAB_HAS_DATA", true);
                                    PreferenceManager.getInstance().apply();

                                }
                            }

                        });
            }

            AccoDownloadHolder downloadJob = AccoDownloadManager.getInstance().getJob(cell.acco.track.id);

            // With no job yet, the manager creates one, and a null result stops quietly. The
            // listener is attached before startDownload so the start event reaches this cell.
            if (downloadJob == null) { // no download job, do download now
                downloadJob = AccoDownloadManager.getInstance().startDownload(cell.acco);
                if (downloadJob == null) return;
                cell.setTaskListener(downloadJob);
                downloadJob.startDownload();

            } else { // check download job
                // Status 2 matches no case, so tapping during a download does nothing.
                int downloadStatus = downloadJob.getStatus();

                switch (downloadStatus) {
                    case 3: { // already downloaded, open it
                        cell.openAcco(cell.acco);
                    }
                    break;
                    case 0:
                    case 4: {
                        downloadJob.startDownload();
                    }
                    break;
                }
            }
        }
    }

    // the click is handled through the visitor aspect
    @Override
    public void onClick(View v) {
        // The cell is both this and the target, and v is the single argument. The state order
        // {cell, view, point} must match the indices that AccoSearchClickClosure.run reads.
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] state = {this, v, point};
        // handleClick runs only when the aspect invokes the closure's run().
        aspect.aroundOnClick(new AccoSearchClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    protected void setTaskListener(AccoDownloadHolder downloadJob) {
        // The base cell takes the primary slot; AccoDownloadedCell overrides this to use the
        // secondary one.
        downloadJob.setPrimaryListener(this);
    }

    // open the downloaded accompaniment
    private void openAcco(AccoModel acco) {
        if (acco == null) {
            ToastUtils.show(ResourceUtils.getString(R.string.acco_info_invalid));
            return;
        }

        // Stores the track as the room's current accompaniment, passes it to moveToFront, then
        // dispatches message 3009 with the model as payload.
        RoomManager.ins().currentAcco = acco;
        AccoDownloadManager.getInstance().moveToFront(acco);
        MessageDispatcher.getInstance().dispatch(3009, 0, 0, acco);
    }
}

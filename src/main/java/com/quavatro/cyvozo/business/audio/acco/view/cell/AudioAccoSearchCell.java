/*
 * Renders one search-result row for an accompaniment track and drives its download. bind fills in
 * the name and singer and looks up any existing download job by track id. If a job exists, bind
 * makes the row that job's listener, so its start, progress, error and complete callbacks repaint
 * the row. A click builds an AspectJ join point and hands a closure to RoomVisitorAspect, and the
 * download logic in handleClick runs when that closure runs. Jobs live in AccoDownloadManager
 * keyed by track id, and because rows are reused, each callback checks its id against the
 * currently bound track.
 */
package com.quavatro.cyvozo.business.audio.acco.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;
import com.quavatro.cyvozo.business.room.acco.AccoDownloadHolder;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.acco.listener.AccoDownloadListener;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoService;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;

/*
* 搜索单条
* */
public class AudioAccoSearchCell extends CustomBaseViewRelative implements View.OnClickListener,
		NotifyPropertyChangedCell<AccoModel>, AccoDownloadListener {
	protected TextView nameView;
	protected TextView singerView;
	protected ReflectiveListAdapter<?> listAdapter;

	protected ImageView statusView;

	protected int position;
	protected View downloadView;
	protected ProgressBar progressBar;
	protected View dividerView;
	protected View dividerFullView;

	/**
	 * Set by bind with non-null data and read by every download callback and by handleClick; it
	 * stays null until the first such bind.
	 */
	protected AccoModel acco;

	public AudioAccoSearchCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.audio_acco_cell;
	}

	@Override
	protected void initViews2() {
		this.downloadView = findViewById(R.id.img_download);
		this.statusView = (ImageView) findViewById(R.id.img_acco_status);
		this.nameView = (TextView) findViewById(R.id.txt_acco_name);
		this.singerView = (TextView) findViewById(R.id.txt_acco_singername);
		this.progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		this.dividerView = findViewById(R.id.divider);
		this.dividerFullView = findViewById(R.id.divider_full);

		this.setOnClickListener(this);
	}

	@Override
	public void setAdapter(ReflectiveListAdapter<?> adapter) {
		this.listAdapter = adapter;
	}

	@Override
	public void bind(AccoModel data, int position) {
		// Null data is ignored, so the row keeps whatever it showed before.
		if (data != null) {
			this.position = position;
			this.acco = data;
			this.nameView.setText(this.acco.track.name);
			this.singerView.setText(this.acco.track.singer.name);

			//检查下载状态
			AccoDownloadHolder downloadHolder = AccoDownloadManager.getInstance().getJob(data.track.id);
			// The row registers as listener before painting, so this job's later events reach it.
			// The job's current status picks the first look, so a row scrolled back onto a running
			// download shows the spinner.
			if (downloadHolder != null) {
				setTaskListener(downloadHolder);
				int status = downloadHolder.getStatus();
				this.updateStatus(status, downloadHolder);
			} else {
				// No job yet is treated as status 0, the not-downloaded look.
				this.updateStatus(0, null);
			}
		}
	}

	/**
	 * 是否加入favorite
	 */
	protected boolean shouldSubscribe() {
		// Fixed at false here, so handleClick skips the collect request unless an override returns
		// true.
		return false;
	}

	protected String getLogListType() {
		return "search";
	}

	// 0 未下载, 2 下载中, 3 下载完成, 4 下载失败
	private void updateStatus(int status, AccoDownloadHolder holder) {
		// Statuses 4 and 2 read from the holder, so a holder must be passed for them; bind passes
		// null only with 0. Any other value leaves the views as they were.
		switch (status) {
			case 4:
				this.showFailed(holder.getErrorMessage(), holder.getProgress());
				break;
			case 2:
				this.showDownloading(holder.getProgress());
				break;
			case 3:
				this.showDownloaded();
				break;
			case 0:
				this.showNotDownloaded();
				break;
			default:
				break;
		}
	}

	//未下载
	private void showNotDownloaded() {
		// Each show method sets all three of the download icon, spinner and status image, so a
		// reused row keeps no stale indicator; the failed look is the one that shows both the
		// download icon and an image.
		this.downloadView.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
		this.statusView.setVisibility(View.GONE);
	}

	//下载失败
	private void showFailed(String message, int progress) {
		// TODO: 显示错误消息
		this.downloadView.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
		this.statusView.setImageResource(R.drawable.audio_acco_fail_download);
		this.statusView.setVisibility(View.VISIBLE);
	}

	//下载完成
	private void showDownloaded() {
		this.downloadView.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.GONE);
		this.statusView.setImageResource(R.drawable.audio_acco_downloaded);
		this.statusView.setVisibility(View.VISIBLE);
	}

	//下载中
	private void showDownloading(int progress) {
		this.downloadView.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.VISIBLE);
		this.statusView.setVisibility(View.GONE);
	}

	@Override
	public void onDownloadProgress(int id, int progress) {
		// Only events for the bound track matter, since a reused row may still be the listener of
		// an earlier track's job. The progress value is not drawn; the spinner is just made
		// visible if it was hidden.
		if (id == this.acco.track.id) {
			if (this.progressBar.getVisibility() != View.VISIBLE) {
				this.progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDownloadStart(int id) {
		if (id == this.acco.track.id) {
			this.showDownloading(0);
		}
	}

	@Override
	public void onDownloadError(int id, int code, String message, int progress) {
		if (id == this.acco.track.id) {
			this.showFailed(message, progress);
		}
	}

	@Override
	public void onDownloadComplete(int id) {
		// The row may show another track by now; the finished job's own model is saved then.
		AccoDownloadHolder holder = AccoDownloadManager.getInstance().getJob(id);
		// Example: a row bound to track 7 hears job 5 finish. done is then job 5's own model if
		// the manager still has the job, the views stay as they are, and that model is stamped and
		// saved. For job 7 the bound model is used and the row shows the done look.
		AccoModel done = id == this.acco.track.id ? this.acco : holder != null ? holder.getAccoModel() : null;
		if (id == this.acco.track.id) {
			this.showDownloaded();
		}
		if (done != null) {
			done.createTime = System.currentTimeMillis();
			saveAcco(done);
		}
	}

	/**
	 * Static description of onClick's execution, built once at class load and reused to make a
	 * JoinPoint on every click.
	 */
	private static JoinPoint.StaticPart clickPoint;

	  static {
		initJoinPoints();
		}

	private static void initJoinPoints() {
		Factory factory = new Factory("AudioAccoSearchCell.java", AudioAccoSearchCell.class);
		clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.acco.view.cell.AudioAccoSearchCell", "android.view.View", "v", "", "void"), 239);
		}

	static final void handleClick(AudioAccoSearchCell cell, View v, JoinPoint point) {
		// 判断acco是否可用
		boolean isAccoAvailable = AccoUtils.isValid(cell.acco);
		if (isAccoAvailable) {
			if (cell.shouldSubscribe()) {
				AccoModel acco = cell.acco;
				Subscriber<ObjectResponse<BaseModel>> subscriber = new Subscriber<ObjectResponse<BaseModel>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(ObjectResponse<BaseModel> baseModelObjectResponse) {
						onResponse(baseModelObjectResponse);
					}

					public void onResponse(ObjectResponse<BaseModel> response) {
						// Only a successful response sets and commits the flag; a null or failed
						// response, and any error in onError, leave preferences untouched.
						if (response == null || !response.isSuccess()) {
							return;
						}
						PreferenceManager.getInstance().putBoolean("ACCO_MY_TAB_HAS_DATA", true);
						PreferenceManager.getInstance().commit();
					}
				};
				AccoService.getInstance().collectTrack(acco.track.id)
						.subscribe(subscriber);
			}
			// Jobs are looked up by track id, so a second click on the same track reuses its job
			// instead of creating another.
			AccoDownloadHolder downloadHolder = AccoDownloadManager.getInstance().getJob(cell.acco.track.id);
			if (downloadHolder == null) {
				// startDownload on the manager may return null, and then nothing further happens.
				downloadHolder = AccoDownloadManager.getInstance().startDownload(cell.acco);
				if (downloadHolder != null) {
					// The listener is attached before the holder starts, so this row is listening
					// before the job begins.
					cell.setTaskListener(downloadHolder);
					// 启动下载
					downloadHolder.startDownload();
				}
			} else {
				int status = downloadHolder.getStatus();
				// Status 0 or 4 restarts the existing job; 2 (downloading) and 3 (done) are left
				// alone, so repeated clicks don't start it twice.
				switch (status) {
					case 4:
					case 0:
						// 启动下载
						downloadHolder.startDownload();
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The JoinPoint records this cell as both this and target, and the clicked view as its
		// argument.
		JoinPoint point = Factory.makeJP(clickPoint, this, this, v);
		//获取横切实例
		RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
		// The array order must match the casts in AccoSearchClickClosure.run: cell, view, join
		// point. The click has its effect only through handleClick, when the aspect runs that
		// closure.
		Object[] arr = {this, v, point};
		//执行
		aspect.aroundOnClick(new AccoSearchClickClosure(arr).linkClosureAndJoinPoint(69648));
	}

	protected void setTaskListener(AccoDownloadHolder holder) {
		// Called from both bind and handleClick, so whichever of the two touched the job last owns
		// its callbacks.
		holder.setPrimaryListener(this);
	}

	private void saveAcco(AccoModel acco) {
		if (acco != null) {
			// Null models are skipped; otherwise the manager reorders first, and then event 3009
			// is sent with the model as its object.
			AccoDownloadManager.getInstance().moveToFront(acco);
			MessageDispatcher.getInstance().dispatch(3009, 0, 0, acco);
		}
	}
}

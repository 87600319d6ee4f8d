/*
 * Plays a recording, taken from the LiveModel in the intent, on a TextureView and lets the user
 * pick a clip start with the seek bar. Playback is stopped once it runs clipDurationMs past that
 * start or comes within 1000 ms of the end. Every click goes through RoomVisitorAspect's around
 * advice, via OnClickClosure, into the static handleClick. The presenter reports back through the
 * ClippingView callbacks, which mostly post UI work to the main thread with Rx. Those
 * subscriptions are collected in one CompositeSubscription, which onDestroy cancels before
 * releasing the presenter.
 */
package com.quavatro.cyvozo.business.shortvideo.clipping.activity;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.clipping.callback.ClippingView;
import com.quavatro.cyvozo.business.shortvideo.clipping.presenter.ClippingPresenter;
import com.quavatro.cyvozo.business.shortvideo.helper.DeviceFeatures;
import com.quavatro.cyvozo.business.shortvideo.helper.DialogUtils;
import com.quavatro.cyvozo.business.shortvideo.helper.TipDialogs;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoUtils;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.ActivityRegistry;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.ShortVideoUploadParamBuilder;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ShortVideoClippingActivity extends CyvoZoBaseActivity
    implements View.OnClickListener, ClippingView {
  /**
   * Static descriptor of onClick's execution, built once in the static initializer; each click
   * creates its JoinPoint from it.
   */
  private static JoinPoint.StaticPart onClickStaticPart;

  static {
    // Must run at class load so onClickStaticPart is set before the first onClick calls
    // Factory.makeJP.
    initStaticParts();
  }

  private static final String TAG = ShortVideoClippingActivity.class.getSimpleName();

  /**
   * Holds every Rx UI subscription. After onDestroy unsubscribes it, any subscription added later
   * is unsubscribed at once, so late callbacks don't touch views.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();
  /**
   * Only the latest tip chain is kept, so showTip can cancel an older 3-second hide timer before
   * it hides a newer tip.
   */
  private Subscription tipSubscription;

  private TextureView videoTextureView;
  private ImageView backButton;
  private TextView completeButton;
  private RelativeLayout rewindLayout;
  private RelativeLayout fastForwardLayout;
  private TextView playTimeText;
  private TextView totalTimeText;
  private SeekBar playerSeekBar;
  private TextView seekTipText;
  private SimpleDraweeView coverImage;
  private ImageView playImage;
  private ImageView firstSeekTipImage;
  private TextView clippingTipText;


  /**
   * Replaced when the complete button is clicked; exportClip and onClipFailed dismiss whichever
   * dialog is current.
   */
  private Dialog loadingDialog;
  /**
   * Wrapper around the TextureView's SurfaceTexture, handed to the presenter for rendering and
   * released when the texture is destroyed.
   */
  private Surface previewSurface;
  /**
   * Built once from the intent's record source and passed to the editor after a successful export.
   */
  private ShortVideoUploadParam uploadParam;

  /**
   * Fires for user drags and also for programmatic setProgress calls, such as those from
   * onProgressUpdate.
   */
  private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      updatePlayTime(progress);
      presenter.currentPosition = progress;
      // Positions past presenter.getMaxProgress() are clamped rather than seeked. For example,
      // with a max of 50000 a drag to 52000 calls setProgress(50000), which re-enters this
      // listener, and that call then seeks to 50000.
      if (presenter != null && progress > presenter.getMaxProgress()) {
        playerSeekBar.setProgress(presenter.getMaxProgress());
      } else {
        presenter.seekTo(progress);
      }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
    }
  };

  /**
   * Created before the views because seekListener, handleClick and loadCover read it, including
   * its currentPosition and totalDuration fields.
   */
  private ClippingPresenter presenter;

  // Registers the AspectJ join point for onClick execution.
  private static void initStaticParts() {
    Factory factory = new Factory("ShortVideoClippingActivity.java", ShortVideoClippingActivity.class);
    // Describes the public void onClick(View view) of this class, the signature that advice sees
    // through the JoinPoint.
    onClickStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick",
            "com.quavatro.cyvozo.business.shortvideo.clipping.activity.ShortVideoClippingActivity",
            "android.view.View", "view", "", "void"), 162);
  }

  /**
   * The loading dialog shown in initViews stays up until onDurationReady reports that the video is
   * ready.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_short_video_clipping);
    ActivityRegistry.getInstance().register(this);

    initPresenter();
    initViews();
    loadCover();
  }

  /**
   * The LiveModel extra may be absent; loadCover checks for a null model before using it.
   */
  private void initPresenter() {
    presenter = new ClippingPresenter(this,
        (LiveModel) getIntent().getSerializableExtra("CLIPPING_LIVE_MODEL"),
        this);
    uploadParam = new ShortVideoUploadParamBuilder().setVideoSource(
        getIntent().getStringExtra("SHORT_VIDEO_RECORD_SOURCE"))
        .setVideoFrom("3")
        .build();
  }

  /**
   * Binds every clickable view to this activity, so all their taps go through onClick and the
   * aspect.
   */
  private void initViews() {
    loadingDialog = DialogUtils.showLoadingDialog(this,
        ResourceUtils.getString(R.string.clipping_loading_str), true);
    loadingDialog.show();

    videoTextureView = (TextureView) findViewById(R.id.textureview);
    videoTextureView.setSurfaceTextureListener(new SurfaceListener());
    videoTextureView.setOnClickListener(this);

    backButton = (ImageView) findViewById(R.id.img_back);
    backButton.setOnClickListener(this);

    completeButton = (TextView) findViewById(R.id.txt_complete);
    completeButton.setOnClickListener(this);

    rewindLayout = (RelativeLayout) findViewById(R.id.rewind_img);
    rewindLayout.setOnClickListener(this);

    fastForwardLayout = (RelativeLayout) findViewById(R.id.fast_forward_img);
    fastForwardLayout.setOnClickListener(this);

    playTimeText = (TextView) findViewById(R.id.play_times_txt);
    totalTimeText = (TextView) findViewById(R.id.total_times_txt);

    playerSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
    playerSeekBar.setOnSeekBarChangeListener(seekListener);

    seekTipText = (TextView) findViewById(R.id.seek_tip);
    coverImage = (SimpleDraweeView) findViewById(R.id.img_cover);
    playImage = (ImageView) findViewById(R.id.play_img);
    firstSeekTipImage = (ImageView) findViewById(R.id.first_seek_tip);
    clippingTipText = (TextView) findViewById(R.id.textView3);

    // The tip shows RecordResourceManager's longDuration when long video is supported, otherwise
    // the literal "15", formatted into the same string resource.
    boolean mIsSupportLongVideo = DeviceFeatures.isLongVideoSupported();
    if (mIsSupportLongVideo) {
      clippingTipText.setText(String.format(getResources().getString(R.string.short_video_clipping_tip_str),
            String.valueOf(RecordResourceManager.getInstance().longDuration)));
    } else {
      clippingTipText.setText(String.format(getResources().getString(R.string.short_video_clipping_tip_str),
            "15"));
    }
  }

  /**
   * The cover image stays as a placeholder until onDurationReady hides it; nothing is loaded when
   * the model or its image URL is missing or empty.
   */
  private void loadCover() {
    if (presenter.getLiveModel() != null && !TextUtils.isEmpty(presenter.getLiveModel().image)) {
      ImageLoader.loadImage(coverImage, presenter.getLiveModel().image,
          ImageRequest.CacheChoice.DEFAULT);
    }
  }

  /**
   * Refreshes the time label from the bar's current progress after returning to the screen.
   */
  @Override protected void onResume() {
    super.onResume();
    if (playerSeekBar != null) {
      updatePlayTime(playerSeekBar.getProgress());
    }
  }

  /**
   * Pauses playback through the presenter before the activity leaves the foreground.
   */
  @Override protected void onPause() {
    if (presenter != null) {
      presenter.pause();
    }
    super.onPause();
  }

  /**
   * Holds the real click logic and is reached only when the around advice proceeds through
   * OnClickClosure.run. The back button finishes the activity, but the remaining checks still run
   * because each compares against a different view.
   */
  static final void handleClick(ShortVideoClippingActivity activity, View view, JoinPoint joinPoint) {
    if (view == activity.backButton) {
      activity.finish();
    }

    // Shows a non-cancelable loading dialog before uploadClip; exportClip and onClipFailed both
    // dismiss it.
    if (view == activity.completeButton) {
      if (activity.presenter != null) {
        activity.loadingDialog = DialogUtils.showLoadingDialog(activity, "", false);
        activity.loadingDialog.show();
        activity.presenter.uploadClip();
      }
    } else {
      // Rewind always shows its tip, then lets the presenter move relative to the bar's current
      // progress.
      if (view == activity.rewindLayout && activity.presenter != null) {
        activity.showTip(ResourceUtils.getString(R.string.clipping_seek_rewind_str));
        activity.presenter.rewind(activity.playerSeekBar.getProgress());
      }

      // The "can't fast forward" tip appears only when the presenter refuses, yet fastForward is
      // still called with the bar's progress.
      if (view == activity.fastForwardLayout && activity.presenter != null) {
        if (!activity.presenter.canFastForward()) {
          activity.showTip(ResourceUtils.getString(R.string.clipping_seek_forward_str));
        }

        activity.presenter.fastForward(activity.playerSeekBar.getProgress());
      }

      // A tap toggles play only when more than 1000 ms remain after currentPosition. If playback
      // has already run a full clip length past the bar's start, it first seeks back to the bar.
      // For example, if clipDurationMs were 15000, with the bar at 10000 and the position at
      // 25000, 25000 - 10000 >= 15000, so it seeks to 10000 and then toggles.
      if (view == activity.videoTextureView
          && activity.presenter.totalDuration - activity.presenter.currentPosition > 1000) {
        if (activity.presenter.currentPosition - activity.playerSeekBar.getProgress()
            >= ClippingPresenter.clipDurationMs) {
          activity.presenter.seekTo(activity.playerSeekBar.getProgress());
        }
        activity.presenter.togglePlay();
      }
    }
  }

  // Click handling runs through the visitor aspect's around advice.
  @Override public void onClick(View view) {
    // Builds a fresh JoinPoint for each click, with this activity as both this and target and the
    // view as the sole argument.
    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
    RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
    // The order must match the casts in OnClickClosure.run: activity, view, then join point.
    Object[] state = {this, view, joinPoint};
    // The advice decides whether and when to proceed; onClick never calls handleClick directly.
    aspect.aroundOnClick(new OnClickClosure(state).linkClosureAndJoinPoint(69648));
  }

  /**
   * Prepares a clip that starts at the bar's current progress and handles the result on the main
   * thread. The dialog is dismissed on success, on a false result and on error; only true opens
   * the editor with ClippingPresenter.clipFileName and uploadParam.
   */
  @Override public void exportClip() {
    Subscription exportSubscription =
        presenter.prepareClip(playerSeekBar.getProgress()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Action1<Boolean>() {
              @Override public void call(Boolean success) {
                loadingDialog.dismiss();
                if (success) {
                  ShortVideoNavigator.openVideoEditFromFile(getApplicationContext(),
                      ClippingPresenter.clipFileName, uploadParam);
                } else {
                  ToastUtils.show(ResourceUtils.getString(R.string.clipping_failed_str));
                }
              }
            })
            .doOnError(new Action1<Throwable>() {
              @Override public void call(Throwable throwable) {
                loadingDialog.dismiss();
                ToastUtils.show(ResourceUtils.getString(R.string.clipping_failed_str));
              }
            })
            .subscribe(new DefaultSubscriber(TAG + "_onClick(View view)"));
    // Registered so that onDestroy cancels an export still in progress.
    subscriptions.add(exportSubscription);
  }

  @Override public void onClipFailed() {
    loadingDialog.dismiss();
    ToastUtils.show(ResourceUtils.getString(R.string.clipping_failed_str));
  }

  /**
   * The bar's max becomes the total duration, so progress values share the time unit of positions
   * and clipDurationMs. The labels start at zero and the total, and the presenter then checks
   * whether to show the seek tip.
   */
  @Override public void onDurationReady(int totalDuration) {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
    coverImage.setVisibility(View.GONE);
    playerSeekBar.setMax(totalDuration);
    showPlayTimes(0, totalDuration);
    presenter.checkTip();
  }

  @Override public void onSeekStart() {
  }

  /**
   * setProgress re-enters seekListener, which also records the position and seeks, or clamps to
   * the max.
   */
  @Override public void onProgressUpdate(int currentPos) {
    playerSeekBar.setProgress(currentPos);
    updatePlayTime(currentPos);
  }

  @Override public void onSeekEnd() {
  }

  /**
   * Calls togglePlay once playback reaches a clip length past the bar's start or comes within 1000
   * ms of the end. For example, if clipDurationMs were 15000, with the bar at 5000 and the
   * position at 20000, the difference of 15000 triggers it.
   */
  @Override public void onPositionChanged(int currentPostion, int totalDuration) {
    int seekPosition = playerSeekBar.getProgress();
    if ((currentPostion - seekPosition) >= ClippingPresenter.clipDurationMs
        || (presenter.totalDuration - currentPostion) <= 1000) {
      presenter.togglePlay();
    }
  }

  /**
   * Posts to the main thread so the presenter can report state from any thread; the play icon is
   * hidden while playing and shown otherwise.
   */
  @Override public void onPlayStateChanged(boolean isPlaying) {
    Subscription subscription = Observable.just(isPlaying)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<Boolean>() {
          @Override public void call(Boolean isPlaying) {
            updatePlayImage(isPlaying);
          }

          private void updatePlayImage(Boolean isPlaying) {
            if (isPlaying) {
              playImage.setVisibility(View.GONE);
            } else {
              playImage.setVisibility(View.VISIBLE);
            }
          }
        })
        .subscribe(new DefaultSubscriber(TAG + "_onPlayOrPause(boolean isPlaying)"));
    subscriptions.add(subscription);
  }

  /**
   * The emitted empty string is unused; the popup text comes from a resource and is anchored to
   * firstSeekTipImage.
   */
  @Override public void showSeekTip() {
    Subscription subscription = Observable.just("")
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<String>() {
          @Override public void call(String tip) {
            showSeekTipPopup(tip);
          }

          private void showSeekTipPopup(String tip) {
            TipDialogs.showTipPopup(ShortVideoClippingActivity.this, firstSeekTipImage,
                ResourceUtils.getString(R.string.clipping_seek_tip_str), true, TipPopup.DEFAULT_MODE);
          }
        })
        .subscribe(new DefaultSubscriber(TAG + "_showSeekTip()"));
    subscriptions.add(subscription);
  }

  /**
   * Formats the captured time rather than the emitted value, which is only a trigger to run on the
   * main thread.
   */
  private void updatePlayTime(final int time) {
    Subscription timeUpdateSubscription = Observable.just("")
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<String>() {
          @Override public void call(String text) {
            setPlayTime(text);
          }

          private void setPlayTime(String text) {
            playTimeText.setText(VideoUtils.formatDuration(time));
          }
        })
        .subscribe(new DefaultSubscriber(TAG + "_setPlayTime(final int dis_slt)"));
    subscriptions.add(timeUpdateSubscription);
  }

  /**
   * Sets both labels together from the captured values, on the main thread.
   */
  private void showPlayTimes(final int currentPosition, final int totalDuration) {
    Subscription durationTimeUpdateSubscription = Observable.just("")
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<String>() {
          @Override public void call(String text) {
            setPlayTimes(text);
          }

          private void setPlayTimes(String text) {
            playTimeText.setText(VideoUtils.formatDuration(currentPosition));
            totalTimeText.setText(VideoUtils.formatDuration(totalDuration));
          }
        })
        .subscribe(new DefaultSubscriber(TAG + "_setPlayTime(int,int)"));
    subscriptions.add(durationTimeUpdateSubscription);
  }

  /**
   * Cancels any earlier tip chain, shows the new text, then hides it 3000 ms later on the main
   * thread. For example, with taps one second apart, the first chain's hide never runs, and the
   * text disappears three seconds after the second tap.
   */
  private void showTip(String tip) {
    if (tipSubscription != null) {
      tipSubscription.unsubscribe();
    }

    tipSubscription =
        Observable.just(tip).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
          @Override public void call(String tip) {
            showTipText(tip);
          }

          private void showTipText(String tip) {
            seekTipText.setText(tip);
            seekTipText.setVisibility(View.VISIBLE);
          }
        }).delay(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).
            doOnNext(new Action1<String>() {
              @Override public void call(String tip) {
                hideTip(tip);
              }

              private void hideTip(String tip) {
                seekTipText.setVisibility(View.GONE);
              }
            })
            .subscribe(new DefaultSubscriber(TAG + "_showSeekTip(String tip)"));
    subscriptions.add(tipSubscription);
  }

  /**
   * Unsubscribes first so pending posts and the export can't reach views or the presenter after
   * release.
   */
  @Override protected void onDestroy() {
    subscriptions.unsubscribe();
    if (presenter != null) {
      presenter.release();
    }
    super.onDestroy();
  }

  /**
   * Supplies the presenter with a drawing Surface once the TextureView's texture exists and
   * releases that Surface when the texture goes away.
   */
  private class SurfaceListener implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
      if (surfaceTexture != null) {
        // A new wrapper is created each time the texture becomes available, since the old one is
        // released and cleared on destroy.
        previewSurface = new Surface(surfaceTexture);
        presenter.setSurface(previewSurface);
      }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself. The Surface wrapper is
     * released and the local reference cleared here.
     */
    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      if (previewSurface != null) {
        previewSurface.release();
      }
      previewSurface = null;
      return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
  }
}

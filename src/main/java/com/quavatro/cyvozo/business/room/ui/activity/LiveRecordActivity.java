/*
 * Hosts a LiveRecordFragment for a given LiveModel, plus a full-screen spine gift container that
 * renders through its own VideoManager. onCreate reads the "live_model" and "param_from" extras,
 * adds the fragment with the model under "LIVE_MODEL", then announces the fragment with message
 * 3050. The spine container is resumed and paused with the activity and released in onDestroy.
 * finish releases the fragment's room resources, and once the fragment exists it handles the back
 * key.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.inkecommand.RuntimeTypeMarker;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.ui.fragment.LiveRecordFragment;
import com.quavatro.cyvozo.common.resource.ResourceStore;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.cyvozo.gift.spine.SpineGiftBuilder;
import com.quavatro.meelivevideo.VideoManager;

import rx.subscriptions.CompositeSubscription;

@TypeMarker
@RuntimeTypeMarker
public class LiveRecordActivity extends RoomBaseActivity {
    private String fromSource;
    protected LiveModel liveModel = null;
    private LiveRecordFragment liveRecordFragment = null;
    private SpineGiftBuilder spineContainer;
    private long startTime;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private VideoManager videoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window gets a transparent pixel format before the content view is inflated.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        // The layout id comes from onRecordPermissionDenied, which always returns the record
        // layout.
        setContentView(onRecordPermissionDenied());
        RoomConfig.apply(this);
        // liveModel is null if the extra is missing; it is passed to the fragment unchanged.
        this.liveModel = (LiveModel) getIntent().getSerializableExtra("live_model");
        this.fromSource = getIntent().getStringExtra("param_from");
        RoomManager.ins().from = RoomManager.fromOf(this.fromSource);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LIVE_MODEL", this.liveModel);
        initWeiboApi(bundle);
        // Dispatched after initWeiboApi so the payload is the new fragment, even though the add
        // transaction is only scheduled at this point.
        MessageDispatcher.getInstance().dispatch(3050, 0, 0, this.liveRecordFragment);
        this.startTime = System.currentTimeMillis();
        this.spineContainer = (SpineGiftBuilder) findViewById(R.id.spine_container);
        this.videoManager = new VideoManager(ResourceUtils.getAppContext());
        this.videoManager.setShaderPath(ResourceStore.getInstance().getShaderPath());
        // prepare runs before the container is set to three gifts, full screen and the new
        // VideoManager.
        this.spineContainer.prepare();
        this.spineContainer.setGiftCount(3).enableFullScreen().setVideoManager(this.videoManager);
    }

    public void initWeiboApi(Bundle bundle) {
        this.liveRecordFragment = LiveRecordFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_room, this.liveRecordFragment).commit();
    }

    public LiveRecordFragment measureScreen() {
        return this.liveRecordFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.spineContainer != null) {
            this.spineContainer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.spineContainer != null) {
            this.spineContainer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.spineContainer != null) {
            this.spineContainer.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Room resources are released on every call to finish, not in onDestroy.
        isPortraitLive();
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void initContentView() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    @Override
    public void shareLive(Activity mActivity, LiveModel mLiveModel, String effect_url, String audio_url, RecordShareEntity mRecordShareEntity) {
    }

    @Override
    public int getRecordStatus() {
        return 2;
    }

    @Override
    public LiveModel getLiveModel() {
        return this.liveModel;
    }

    public int onRecordPermissionDenied() {
        return R.layout.activity_liverecord;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message from mHandler before the
        // subscriptions are cancelled.
        this.mHandler.removeCallbacksAndMessages(null);
        this.subscriptions.unsubscribe();
        if (this.spineContainer != null) {
            this.spineContainer.release();
        }
    }

    protected void isPortraitLive() {
        if (this.liveRecordFragment != null) {
            this.liveRecordFragment.releaseRoomResources();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the fragment once it exists and is then consumed; other keys go to the
        // superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.liveRecordFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        this.liveRecordFragment.handleBackKey();
        return true;
    }
}

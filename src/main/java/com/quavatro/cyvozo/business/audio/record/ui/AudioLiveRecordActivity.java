/*
 * Hosts playback of a recorded audio room: onCreate reads the live model and entry source from the
 * intent, embeds an AudioLiveRecordFragment in the fragment_room container and sets up a
 * full-screen gift animation view backed by a VideoManager. Lifecycle callbacks pause, resume and
 * release that view, while finish and onDestroy release the fragment. Back presses go to the
 * fragment, and activity results go to the global share client.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvozo.gift.spine.SpineGiftBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseActivity;
import com.quavatro.cyvozo.business.inkecommand.RuntimeTypeMarker;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.resource.ResourceStore;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.meelivevideo.VideoManager;

import rx.subscriptions.CompositeSubscription;

@RuntimeTypeMarker @TypeMarker public class AudioLiveRecordActivity extends AudioRoomBaseActivity {
    private static final String TAG = AudioLiveRecordActivity.class.getSimpleName();
    /**
     * Taken from the "live_model" intent extra; stays null if the extra is absent and is then
     * handed to the fragment as null.
     */
    protected LiveModel liveModel = null;
    private AudioLiveRecordFragment fragment = null;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private long startTime;

    private String from; // 记录上一个界面

    private VideoManager videoManager;

    private SpineGiftBuilder spineView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(getLayoutId());

        RoomConfig.init(this);

        liveModel = (LiveModel) getIntent().getSerializableExtra("live_model");
        from = getIntent().getStringExtra("param_from");

        // The raw param_from string is mapped to an entry-source kind and stored on the shared
        // RoomManager singleton, where other code can read it.
        RoomManager.ins().from = FromRegistry.EnterSourceKind.fromName(from);
        Bundle b = new Bundle();
        b.putSerializable("LIVE_MODEL", liveModel);
        // The fragment receives the model under the key "LIVE_MODEL", not the intent's
        // "live_model" key.
        addFragment(b);

        // Must follow addFragment, which assigns the fragment field; before that call the
        // dispatched fragment would be null.
        MessageDispatcher.getInstance().dispatch(3050, 0, 0, fragment);
        startTime = System.currentTimeMillis();

        spineView = (SpineGiftBuilder) findViewById(R.id.spine_container);
        videoManager = new VideoManager(AppContextUtils.getAppContext());
        final String path = ResourceStore.getInstance().getShaderPath();
        videoManager.setShaderPath(path);
        // Configured with a gift count of 3, full-screen mode and the VideoManager just created
        // with ResourceStore's shader path.
        spineView.setGiftCount(3).enableFullScreen().setVideoManager(videoManager);
    }

    public void addFragment(Bundle bundle) {
        fragment = AudioLiveRecordFragment.newInstance(bundle);

        this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_room, fragment).commit();
    }

    @Override protected void onResume() {
        super.onResume();
        if (spineView != null) {
            spineView.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (spineView != null) {
            spineView.pause();
        }
    }

    @Override public void onStop() {
        super.onStop();
        if (spineView != null) {
            spineView.start();
        }
    }

    @Override public void finish() {
        super.finish();

        // The fragment releases its resources as soon as the activity starts finishing, ahead of
        // onDestroy; the exit animation is set right after finish, where Android applies the
        // override.
        this.finishFragment();

        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override public void initContent() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    public int getLayoutId() {
        return R.layout.activity_liverecord;
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        if(fragment!=null) fragment.ready = false;

        // A null token removes every pending callback and message on the inherited handler, so
        // none runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        subscriptions.unsubscribe();
        if (spineView != null) {
            spineView.release();
        }
    }

    protected void finishFragment() {
        if (fragment != null) {
            fragment.releaseAll();
        }
    }

    /**
     * Back with a fragment present is always reported consumed and the default back handling is
     * skipped; the fragment's handleBackPress decides what happens. Other keys, or back with no
     * fragment, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null) {
            fragment.handleBackPress();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Results are passed to the global share client so a share flow started from this screen can
     * receive its outcome.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareClients.getGlobalShareClient().onActivityResult(this, requestCode, resultCode, data);
    }
}

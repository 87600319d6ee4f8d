/*
 * Runs a portrait chat screen around one IMChattingView and switches voice playback between
 * loudspeaker and earpiece using the proximity sensor. onCreate gets the sensor and audio
 * services, and for visitor accounts it starts login and finishes. onResume and onPause register
 * and remove the sensor listener, and onPause also stops TouchToHearPlayer. onSensorChanged and
 * onDestroy both go through updateAudioRoute. When the phone is near, it pauses playback, moves
 * audio to the earpiece and resumes a little earlier; otherwise it restores the loudspeaker. Back
 * presses and permission results are passed to the chatting view first.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.common.audio.TouchToHearPlayer;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class IMChatRoomActivity extends OnePageSwipebackActivity implements SensorEventListener, View.OnClickListener, InkePermission.PermissionCallbacks {
    /**
     * Set in initLayout from currentView and null before that, which is why back handling and
     * permission forwarding check it.
     */
    private IMChattingView chattingView;
    private AudioManager audioManager = null;
    private SensorManager sensorManager = null;
    /**
     * Stays null below API 23, where sensorManager is never fetched, or when getDefaultSensor
     * finds no proximity sensor.
     */
    private Sensor proximitySensor = null;
    /**
     * Position read from TouchToHearPlayer just before pausing for the earpiece; the scheduled
     * resume seeks back from it.
     */
    private int playPosition;
    /**
     * Set when playback is paused for the earpiece switch and cleared by any speaker routing; the
     * scheduled resume restarts playback only while it is still true.
     */
    private boolean  wasPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Below Marshmallow sensorManager stays null, so no sensor listener is registered and
        // earpiece switching never happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        if (null != sensorManager) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Visitor accounts cannot chat here: they are sent to the login flow and this screen
        // finishes.
        if(UserManager.getInstance().isVisitor()){
            ServiceCenter.resolve(LoginService.class).loginWithAccount(this, "UNDEFINE");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != sensorManager) {
            // Registering on resume and removing on pause means sensor events arrive only while
            // this screen is in the foreground.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
        }
        // Stops voice playback so it does not keep playing after the screen leaves the foreground.
        TouchToHearPlayer.getInstance().stopPlaying();
    }

    /**
     * @return bgColorRes
     */
    @Override
    protected int getBackgroundColorRes() {
        return R.color.inke_color_5;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores loudspeaker routing in normal mode on exit, undoing any earpiece routing set by
        // onSensorChanged.
        updateAudioRoute(true);
    }

    @Override
    public void onBackPressed() {
        // The chatting view may consume the back press; default handling runs only when it is
        // absent or returns false.
        if (chattingView == null || !chattingView.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Builds the chatting view from the intent extras, or finishes when there are none.
     */
    @Override
    protected void initLayout() {
        Intent intent = getIntent();
        // With no intent or no extras, the activity finishes without showing any view.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            UserModel userInfo = (UserModel) bundle.getParcelable("user_info");
            // peer_type defaults to 0 when the extra is absent.
            int peerType = bundle.getInt("peer_type", 0);

            Bundle extras = new Bundle();
            // is_shield and gift_show default to false when the intent does not carry them.
            extras.putBoolean("is_shield",getIntent().getBooleanExtra("is_shield",false));
            extras.putString("follow_from",bundle.getString("follow_from"));
            extras.putBoolean("gift_show",getIntent().getBooleanExtra("gift_show",false));
            extras.putString("pv_enter", bundle.getString("pv_enter"));
            extras.putString("pv_manner", bundle.getString("pv_manner"));

            ViewParam viewParam = new ViewParam();
            viewParam.data = userInfo;
            viewParam.peerType = peerType;
            viewParam.extras = extras;
            showView(IMChattingView.class, viewParam);
            // showView stores the created view in currentView; it is kept here and its back
            // control is wired to onClick.
            chattingView = (IMChattingView) currentView;
            chattingView.setBackClickListener(this);
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back control follows the same rule as onBackPressed: the chatting view may
                // handle it before the activity finishes.
                if (chattingView == null || !chattingView.handleBackPressed()) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * When granting permission
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (chattingView != null) {
            chattingView.onPermissionsGranted(requestCode, perms);
        }
    }

    /**
     * When rejecting the permission
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A null or empty list is ignored, and only the first denied permission decides which
        // dialog appears.
        if (perms == null || perms.size() == 0) {
            return;
        }
        // Only camera and record-audio denials show a dialog with a "取消" (cancel) button; other
        // permissions are ignored.
        if (perms.get(0).equals(NetworkState.CAMERA_PERMISSIONS[0])) {
            NetworkState.showPermissionDialog(this,
                    NetworkState.getCameraDeniedTip(this), "取消", false);
        } else if (perms.get(0).equals(NetworkState.RECORD_AUDIO_PERMISSIONS[0])) {
            NetworkState.showPermissionDialog(this,
                    NetworkState.getRecordAudioDeniedTip(this), "取消", false);
        }
    }

    /**
     * Grant permissions callback method
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes this activity as the callback target, so InkePermission reports results through
        // onPermissionsGranted and onPermissionsDenied.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.values != null) {
            // A reading equal to the sensor's maximum range counts as far and selects the
            // loudspeaker; any other reading counts as near. For example, with a maximum of 5.0, a
            // reading of 0.0 selects the earpiece.
            if (event.values[0] == proximitySensor.getMaximumRange()) {
                updateAudioRoute(true);
            } else {
                updateAudioRoute(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * true routes audio to the loudspeaker and false to the earpiece. Nothing changes while a
     * wired headset is plugged in, and any exception thrown by the audio calls is swallowed.
     */
    private void updateAudioRoute(boolean sameOrSpeak) {
        if (audioManager != null) {
            try {
                if (!audioManager.isWiredHeadsetOn()) {
                    if (sameOrSpeak) {//扬声器
                        // Clearing this stops a resume that was scheduled by an earlier earpiece
                        // switch from restarting playback.
                        wasPlaying = false;
                        // Runs only when the speaker is off, so repeated far readings do not reset
                        // the mode and volume each time.
                        if (!audioManager.isSpeakerphoneOn()) {
                            audioManager.setSpeakerphoneOn(true);
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            // Sets the voice-call stream to its maximum volume; flags 0 means no
                            // volume UI is shown.
                            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                                    0);
                        }
                    } else {
                        // The earpiece switch happens only while something is playing; a near
                        // reading with nothing playing changes nothing.
                        if (TouchToHearPlayer.getInstance().isPlaying()) {
                            wasPlaying = true;
                            playPosition = TouchToHearPlayer.getInstance().getCurrentPosition();
                            TouchToHearPlayer.getInstance().pause();
                            // Lollipop and later use communication mode and force routing through
                            // the hidden AudioSystem.setForceUse, called by reflection. Older
                            // versions use in-call mode instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                }
                                try {
                                    Class audioSystemClass = Class.forName("android.media.AudioSystem");
                                    Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                                    setForceUse.invoke(null, 1, 1);
                                } catch (Exception e) {
                                    // If the reflective call fails, the error is only printed and
                                    // the mode and speaker changes still go ahead.
                                    e.printStackTrace();
                                }
                            } else {
                                if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                                }
                            }
                            // Turning the speakerphone off sends voice to the earpiece, and the
                            // voice-call stream is raised to its maximum volume.
                            if (audioManager.isSpeakerphoneOn()) {
                                audioManager.setSpeakerphoneOn(false);
                                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                            }
                            // resume on the main thread, slightly before the paused position
                            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                                @Override
                                public void call() {
                                    // wasPlaying is checked when the task runs, so a switch back
                                    // to the loudspeaker in the meantime cancels the resume.
                                    if(wasPlaying) {
                                        // Resumes 1600 before the paused position, floored at 0.
                                        // For example, a pause at 5000 resumes at 3400, and a
                                        // pause at 1000 resumes at 0.
                                        TouchToHearPlayer.getInstance().seekTo(Math.max(0, playPosition - 1600));
                                        TouchToHearPlayer.getInstance().start();
                                    }
                                }
                            }, 0L, TimeUnit.MILLISECONDS);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Plays the mp4 file named in the upload parameters from the intent on a TextureView, in a loop,
 * with the current user's avatar and nickname and an optional overlay image. Playback has two
 * triggers: onResume and the surface becoming available. startPlayback does nothing until
 * surfaceReady is true, so whichever of the two comes last actually starts it. The VideoPlayer is
 * created once; later calls only rebind the current Surface and reload the path, onPause pauses it
 * and onDestroy stops and releases it. A rightward fling or the close button finishes the
 * activity.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.shortvideo.widget.ShortSurfaceControlPreview;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SimpleVideoPlayerActivity extends CyvoZoBaseActivity implements View.OnClickListener, VideoEvent.EventListener {
    private TextureView textureView;
    private Surface surface;
    /**
     * True only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; startPlayback
     * checks it before handing any Surface to the player.
     */
    private boolean surfaceReady = false;
    private VideoPlayer player;
    /**
     * Set by releasePlayer; once true, startPlayback leaves the existing player alone, because the
     * player field stays non-null and the creation branch is not taken again.
     */
    private boolean released = false;
    private SimpleDraweeView headImage;
    private ImageView closeImage;
    private TextView nickText;
    private boolean surfaceShown = false;
    private ImageView scaleImage;
    private GestureDetector gestureDetector;
    private ShortSurfaceControlPreview previewContainer;

    private ShortVideoUploadParam uploadParam;

    private static final String TAG = SimpleVideoPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_video_play);
        setImmerseLayout();
        keepScreenOn();
        // Read before initViews, which dereferences uploadParam for the overlay path, and before
        // any startPlayback call reads its entity list.
        uploadParam = (ShortVideoUploadParam) getIntent().getSerializableExtra("FEED_FAIL_VIDEO_MODLE");
        initViews();
    }


    private void initViews() {
        textureView = (TextureView) findViewById(R.id.textureview);
        previewContainer = (ShortSurfaceControlPreview) findViewById(R.id.texture_container);
        // Registering the listener here lets playback start from onSurfaceTextureAvailable even
        // when onResume ran before the texture existed.
        textureView.setSurfaceTextureListener(new SurfaceListener());

        headImage = (SimpleDraweeView) findViewById(R.id.head_img);
        headImage.setOnClickListener(this);

        closeImage = (ImageView) findViewById(R.id.close_img);
        closeImage.setOnClickListener(this);

        nickText = (TextView) findViewById(R.id.sv_nick_txt);
        nickText.setText(UserManager.getInstance().getCurrentUser().nick);

        scaleImage = (ImageView) findViewById(R.id.scale_img);
        // The overlay is only set when a path is present; otherwise scale_img keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(uploadParam.tuyaAndWaterPath)) {
            scaleImage.setImageURI(Uri.parse(uploadParam.tuyaAndWaterPath));
        }
        // 头像
        String imageUrl = ImageUrlBuilder.resolveUrl(UserManager.getInstance().getCurrentUser().getPortrait());
        loadHeadImage(headImage, imageUrl);
        //滑动监听
        gestureDetector = new GestureDetector(new GestureListener2());
    }

    /**
     * 触屏监听
     *
     * @param motionEvent
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Activity.onTouchEvent only receives touches that no child view consumed, so flings are
        // detected only over areas that do not handle touch themselves.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public class GestureListener2 extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {
            // don't return false here or else none of the other
            // gestures will work
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A null start or end event ends the check with no action.
            if (e1 == null || e2 == null) return false;
            float MIN_SLIDE_DISTANCE = 120;
            float MIN_VELOCITY = 0;
            float slideBeginX = e1.getX();
            float slideEndX = e2.getX();
            float slideBeginY = e1.getY();
            float slideEndY = e2.getY();
            float slideDistanceY = Math.abs(slideBeginY - slideEndY);
            float slideDistanceX = Math.abs(slideBeginX - slideEndX);
            // Closing needs a rightward move of more than 120 px, horizontal speed above vertical
            // speed, and more horizontal than vertical travel. For example, start (50,300) and end
            // (200,340) give 150 > 120 and 150 > 40, so the activity finishes. A leftward move of
            // the same size fails the first test because slideEndX - slideBeginX is negative.
            if (slideEndX - slideBeginX > MIN_SLIDE_DISTANCE &&
                    Math.abs(velocityX) > MIN_VELOCITY &&
                    Math.abs(velocityX) > Math.abs(velocityY) &&
                    slideDistanceX > slideDistanceY) {
                finish();
                // Applied right after finish so the page slides out to the right instead of using
                // the default exit transition.
                SimpleVideoPlayerActivity.this.overridePendingTransition(0, R.anim.slide_right_out);
            } else if (slideBeginY - slideEndY > MIN_SLIDE_DISTANCE &&
                    Math.abs(velocityY) > MIN_VELOCITY) {
                //向上滑动
            } else if (slideEndY - slideBeginY > MIN_SLIDE_DISTANCE &&
                    Math.abs(velocityY) > MIN_VELOCITY) {
                //向下滑动
            }
            // Reports the fling as unconsumed in every case, even when it closed the activity.
            return false;
        }
    }

    /**
     * 头像加载
     *
     * @param simpleDraweeView
     * @param url
     */
    private void loadHeadImage(final SimpleDraweeView simpleDraweeView, String url) {
        // With no URL nothing is loaded and the view keeps its current image; only the tag is set.
        if (TextUtils.isEmpty(url)) {
            simpleDraweeView.setTag(url);
            return;
        }
        ImageLoader.loadImage(simpleDraweeView, url, ImageRequest.CacheChoice.DEFAULT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface is not ready yet, this call returns at once and onSurfaceTextureAvailable
        // starts playback later.
        startPlayback();
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (surfaceTexture != null) {
                // Each new texture gets a fresh Surface, which startPlayback binds to the player,
                // so a destroyed and recreated texture is picked up again.
                surface = new Surface(surfaceTexture);
                surfaceReady = true;

                if (!surfaceShown) {
                    surfaceShown = true;
                }

                startPlayback();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            surfaceReady = false;
            if (surface != null) {
                surface.release();
            }
            surface = null;
            // Returning true lets the framework release the SurfaceTexture. The wrapping Surface
            // is released here and surfaceReady is cleared, so startPlayback binds nothing until a
            // new texture arrives.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }

    private void startPlayback() {
        String srcPath = null;
        if (surfaceReady) {

            // When several entities have type mp4, the last one wins because each match overwrites
            // srcPath. For example, types jpg, mp4 (a), mp4 (b) give path b; with no match srcPath
            // stays null and playback is skipped.
            for (ShortVideoUploadFileEntity sub : uploadParam.entityList) {
                if (sub.type.equals("mp4")) {
                    srcPath = sub.filePath;
                }
            }
            if (TextUtils.isEmpty(srcPath)) {
                return;
            }
            if (player == null) {
                player = new VideoPlayer((this));
                player.setEventListener(this);
                player.setStreamUrl(srcPath, false);
                // Both branches reset the display and then bind the current Surface, so the player
                // follows whichever Surface the latest texture produced.
                player.setDisplay((Surface) null);
                player.setDisplay(surface);
                player.start();
                player.setLoopPlay(true);
            } else {
                if (!released) {
                    player.setDisplay((Surface) null);
                    player.setDisplay(surface);
                    // On later calls, such as each onResume after a pause, the existing player is
                    // pointed at the path again instead of being recreated.
                    player.transform(srcPath);
                    player.setLoopPlay(true);

                }
            }
        }
    }

    private static JoinPoint.StaticPart onClickStaticPart;

    @Override
    public void onClick(View v) {
        // AspectJ weaving: the click is routed through the visitor aspect, which runs handleClick via the closure
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect tourist = RoomVisitorAspect.getInstance();
        Object[] closureArgs = {this, v, joinPoint};
        tourist.aroundOnClick(new SimpleVideoPlayerClickClosure(closureArgs).linkClosureAndJoinPoint(69648));
    }

    static {
        Factory factory = new Factory("SimpleVideoPlayerActivity.java", SimpleVideoPlayerActivity.class);
        // Built once when the class loads; onClick reuses this descriptor for every click.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.activity.SimpleVideoPlayerActivity", "android.view.View", "v", "", "void"), 178);
    }

    /**
     * Only close_img has an effect, finishing the activity; clicks on the avatar, nickname or
     * income views fall through with no action, and other ids are ignored.
     */
    final static void handleClick(SimpleVideoPlayerActivity simpleVideoPlayerActivity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.head_img:
                break;
            case R.id.sv_nick_txt:
                break;
            case R.id.txt_video_income:
                break;
            case R.id.close_img:
                simpleVideoPlayerActivity.finish();
                break;
        }
    }

    /**
     * 视频播放事件
     *
     * @param type
     */
    @Override
    public void onVideoEvent(int type) {

    }

    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            // The player field is not cleared, so startPlayback still sees a non-null player and
            // relies on this flag to skip it.
            released = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // The player is kept, so onResume continues through startPlayback's rebind branch.
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void finish() {
        super.finish();
    }
}

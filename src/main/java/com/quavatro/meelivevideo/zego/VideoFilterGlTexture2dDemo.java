/*
 * Replaces the camera texture in each frame with a still picture, and swaps in a highlight picture
 * while the captured sound level is high. The factory delivers settings through setters, and
 * onProcessCallback reads them on every frame. It loads textures when the path changes, draws into
 * an offscreen texture with GLDrawer2D and passes the result to the Zego client. allocateAndStart
 * stores the client, and stopAndDeAllocate frees the GL objects and the client.
 */
package com.quavatro.meelivevideo.zego;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.serenegiant.glutils.GLDrawer2D;
import com.serenegiant.glutils.GLHelper;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.nio.ByteBuffer;

public class VideoFilterGlTexture2dDemo extends ZegoVideoFilter {

    private ZegoVideoFilter.Client mClient = null;
    private int mTextureId = 0;     // texture id
    private int mFrameBufferId = 0; // frame buffer Object id.
    private float[] transformationMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
    };
    protected ZegoLiveRoom mCurZegoLiveRoom = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mIsSendPic = false;
    private String mSendPicPath;
    /**
     * -1 marks that no picture texture is loaded, and sendHLPicTexId uses the same sentinel.
     */
    private int sendPicTexId = -1;
    private String mPreSendPicPath;
    private String mSendHLPicPath;
    private int sendHLPicTexId = -1;
    private GLDrawer2D mDrawer = null;
    private final float[] mTexMatrix = new float[16];
    private final float[] mTexHLMatrix = new float[16];
    private boolean isPublishAudioMute = false;

    /**
     * The quad and its texture coordinates list corners in the same order (top right, top left,
     * bottom right, bottom left), so each vertex maps to the matching corner of the picture.
     */
    private static final float VERTICES[] = {
            1.0f, 1.0f,
            -1.0f, 1.0f,
            1.0f, -1.0f,
            -1.0f, -1.0f
    };
    private static final float TEXCOORD[] = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    public void setIsPublishAudioMute(boolean isMute) {
        isPublishAudioMute = isMute;
    }

    public void setZegoLiveRoom(ZegoLiveRoom zegoLiveRoom) {
        mCurZegoLiveRoom = zegoLiveRoom;
    }

    /**
     * New values are read only on the next frame, and the picture is reloaded when picPath differs
     * from the last loaded path.
     */
    public void setSendPic(boolean check, String picPath, String hlPicPath) {
        mSendPicPath = picPath;
        mIsSendPic = check;
        mSendHLPicPath = hlPicPath;
    }

    /**
     * 表示开始。
     */
    @Override
    protected void allocateAndStart(Client client) {
        Log.e("ljc", "allocateAndStart in tex2d");
        mClient = client;
        mHeight = 0;
        mWidth = 0;
    }

    /**
     * 表示结束。
     */
    @Override
    protected void stopAndDeAllocate() {
        Log.e("ljc", "stopAndDeAllocate in tex2d");
        if (mTextureId != 0) {
            int[] textureIds = new int[]{mTextureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            mTextureId = 0;
        }

        if (mFrameBufferId != 0) {
            int[] frameBuffers = new int[]{mFrameBufferId};
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            mFrameBufferId = 0;
        }

        if (null != mDrawer) {
            mDrawer.release();
            mDrawer = null;
        }

        if (sendPicTexId != -1) {
            GLHelper.deleteTex(sendPicTexId);
            sendPicTexId = -1;
        }

        if (sendHLPicTexId != -1) {
            GLHelper.deleteTex(sendHLPicTexId);
            sendHLPicTexId = -1;
        }

        // mClient is dereferenced here, so allocateAndStart must have run first.
        mClient.destroy();
        mClient = null;
        // Clearing the last loaded path makes the next session reload the picture, since its
        // texture was just deleted.
        mPreSendPicPath = null;
    }

    /**
     * 设置此过滤器支持的输入格式，这里使用 GL texture2d。
     */
    protected int supportBufferType() {
        return 32;
    }

    protected int dequeueInputBuffer(int width, int height, int stride) {
        return 0;
    }

    @Override
    protected ByteBuffer getInputBuffer(int bufferIndex) {
        return null;
    }

    @Override
    protected void queueInputBuffer(int bufferIndex, int width, int height, int stride, long timestamp_100n) {
    }

    protected SurfaceTexture getSurfaceTexture() {
        return null;
    }

    @Override
    protected void onProcessCallback(int srcTextureId, int width, int height, long timestamp_100n) {

        // When no picture is being sent, the source texture goes to the client unchanged.
        int outTextureId = srcTextureId;

        if (mIsSendPic) {
            // The path is compared by reference, so a load runs on the first frame after each
            // setSendPic with a new String and not on every frame.
            if (null != mSendPicPath && mSendPicPath != mPreSendPicPath) {
                mPreSendPicPath = mSendPicPath;
                // The drawer and its render target are created once, sized to the frame at that
                // moment.
                if (mDrawer == null) {
                    mDrawer = new GLDrawer2D(VERTICES, TEXCOORD, false);
                    mDrawer.initRenderTex(width, height);
                }
                // wh holds the texture id, then the picture width and height. A null result leaves
                // the old texture and matrix in place.
                int[] wh = GLHelper.loadTextureFromPNG(null, mSendPicPath, null);
                if (null != wh) {
                    if (sendPicTexId != -1) {
                        GLHelper.deleteTex(sendPicTexId);
                    }
                    sendPicTexId = wh[0];
                    Log.e("ljc", "pic w:" + wh[1] + " h:" + wh[2] + " tex w:" + width + " h:" + height);
                    Matrix.setIdentityM(mTexMatrix, 0);
                    Matrix.setIdentityM(mTexHLMatrix, 0);
                    // fw is the width the picture would need at its own height to match the frame
                    // aspect. For a 720x1280 frame and a 1080x1080 picture, fw = 607, ws = 0.562
                    // and ratiox = 0.219, so u maps to 0.562*u+0.219. For a 1280x720 frame, fw =
                    // 1920, ws = 0.5625, fh = 1920 and ratioy = 0.219.
                    int fw = wh[2] * width / height;
                    // A picture wider than the frame aspect is cropped to a centered horizontal
                    // band of the texture, and a narrower one is cropped vertically. An exact
                    // match keeps the identity matrix.
                    if (fw < wh[1]) {//px
                        float ratiox = (float) (wh[1] - fw) / 2 / wh[1];// 0-1
                        float ws = (float) fw / wh[1];
                        Log.e("ljc", "disX:" + ratiox + " scaleX:" + ws);
                        Matrix.translateM(mTexMatrix, 0, ratiox, 0, 0);
                        Matrix.scaleM(mTexMatrix, 0, ws, 1, 0);
                    } else if (fw > wh[1]) {
                        float ws = (float) wh[1] / fw;
                        int fh = (int) (wh[2] / ws);
                        float ratioy = (float) (fh - wh[2]) / 2 / fh;// 0-1
                        Matrix.translateM(mTexMatrix, 0, 0, ratioy, 0);
                        Matrix.scaleM(mTexMatrix, 0, 1, ws, 0);
                    }
                }
                // The highlight picture is loaded only when the main picture path changes.
                // mTexHLMatrix stays identity, so the highlight is drawn without cropping.
                if (null != mSendHLPicPath) {
                    int wh2[] = GLHelper.loadTextureFromPNG(null, mSendHLPicPath, null);
                    if (null != wh2) {
                        if (sendHLPicTexId != -1) {
                            GLHelper.deleteTex(sendHLPicTexId);
                        }
                        sendHLPicTexId = wh2[0];
                    }
                }
            }
            if (null != mDrawer) {
                // The main picture is drawn first, so it is the output whenever the highlight
                // condition below fails.
                outTextureId = mDrawer.drawToTex(sendPicTexId, mTexMatrix, 0, width, height, 0);
                if (null != mCurZegoLiveRoom && !isPublishAudioMute) {
                    float rightSound = mCurZegoLiveRoom.getCaptureSoundLevel();
                    // When capture is not muted, a highlight picture is loaded and the sound level
                    // is above 10, the highlight picture replaces the main one as output.
                    if (rightSound > 10 && sendHLPicTexId != -1) {
                        outTextureId = mDrawer.drawToTex(sendHLPicTexId, mTexHLMatrix, 0, width, height, 0);
                    }
                }
            }
        }

        // Every frame reaches the client with its original size and timestamp, whether or not the
        // texture was replaced.
        mClient.onProcessCallback(outTextureId, width, height, timestamp_100n);

    }
}

/*
 * Drives a camera-preview render loop on a GLSurfaceView. onSurfaceCreated builds a Preview on the
 * GL thread, wraps its external texture id in a SurfaceTexture and hands it to the RenderListener.
 * onSurfaceChanged fits a letterboxed viewport to the preview aspect ratio, and onDrawFrame
 * latches the newest SurfaceTexture image before the Preview draws. Preview size and rotation are
 * kept in fields so they survive surface recreation and are reapplied to each new Preview;
 * setPreviewSize should run before the surface changes, because the viewport ratio is derived from
 * it.
 */
package com.quavatro.glrender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GLRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "GLRenderer";

	private Context mContext;

	private SurfaceTexture mSurfaceTexture;

	private Preview mPreview;

	private RenderListener mListener;

	protected boolean mDebugFace = false;

	protected boolean mIsFrontCamera = true;

	protected int mScreenOrientation;

	protected Handler mHandler;

	private int mPreviewWidth, mPreviewHeight;

	private boolean is_I420_format = true;

	private int mImageRotation;

	private boolean mHasImageRotation = false;

	public GLRenderer(Context c, boolean is_I420) {
		this.mContext = c;
		this.is_I420_format = is_I420;
	}

	public SurfaceTexture getTexture() {
		return mSurfaceTexture;
	}

	@Override
	@SuppressLint("WrongCall")
	public void onDrawFrame(GL10 gl) {
		// 清除屏幕和深度缓存
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT);

		// Latches the latest image posted to the SurfaceTexture into its external texture;
		// mSurfaceTexture is null until onSurfaceCreated has run.
		mSurfaceTexture.updateTexImage();

		mPreview.onDraw();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		adjustViewPort(width, height);
	}

	private void adjustViewPort(int screenWidth, int screenHeight) {
		// For a 640x480 preview on a 1080x1920 portrait screen, ratio is 1.333, so height = 1440
		// and the viewport starts at y = (1920 - 1440) / 2 = 240, centring the image; a 1920x1080
		// landscape screen gives width 1440 and x offset 240.
		float ratio = (float) mPreviewWidth / (float) mPreviewHeight;
		float width;
		float height;
		if (screenWidth < screenHeight) {
			width = screenWidth;
			height = (float) screenWidth * ratio;
			GLES20.glViewport(0, (int) ((screenHeight - height) / 2), (int) width,
					(int) height);
		} else { // Landscape
			height = screenHeight;
			width = (float) screenHeight * ratio;
			GLES20.glViewport((int) ((screenWidth - width) / 2), 0, (int) width,
					(int) height);
		}
		mPreview.setOutputSize((int) width, (int) height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Log.e("GLRenderer", "onSurfaceCreated");

		// 第一步：设置背景颜色
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		// A new GL context invalidates the old texture id and program, so the previous
		// SurfaceTexture and Preview are dropped before new ones are built.
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
		}
		if (mPreview != null) {
			mPreview.onDestroy();
		}

		// 第二步：初始化预览类
		mPreview = new Preview(mContext, is_I420_format);
		mPreview.setPreviewSize(mPreviewWidth, mPreviewHeight);
		if (mHasImageRotation) {
			mPreview.adjustImageRotation(mImageRotation);
		}

		// 第三步：创建显示的容器
		mSurfaceTexture = new SurfaceTexture(mPreview.getExternalTextureId());

		if (mListener != null) {
			mListener.onReady(mSurfaceTexture);
		}
	}


	/**
	 * Handler() binds to the calling thread's Looper, so this must be called from a thread that
	 * has one.
	 */
	public void initCvFaceEngine(Context c) {
		this.mContext = c;
		mHandler = new Handler();
	}


	public void adjustImageRotation(int angle) {
		mImageRotation = angle;
		mHasImageRotation = true;
		// Before the first onSurfaceCreated mPreview is null, so this call throws and is only
		// logged; the angle stored above is applied once the Preview is built.
		try {
			mPreview.adjustImageRotation(angle);
		} catch (Exception e) {
			Log.e("GLRenderer", "Rotation exception");
		}
	}

	public interface RenderListener {
		public void onReady(SurfaceTexture st);
	}

	public void setPreviewSize(int width, int height) {
		this.mPreviewWidth = width;
		this.mPreviewHeight = height;

		// Only forwarded when a Preview exists; otherwise onSurfaceCreated applies the stored size
		// to the new one.
		if(mPreview != null) {
			mPreview.setPreviewSize(mPreviewWidth, mPreviewHeight);
		}
	}

	public void setIsFront(boolean b) {
		this.mIsFrontCamera = b;
	}

	public void setScreenOrientation(int o) {
		this.mScreenOrientation = o;
	}


	/**
	 * @return the mListener
	 */
	public RenderListener getRenderListener() {
		return mListener;
	}

	public Preview getPreview() {
		return mPreview;
	}

	/**
	 * @param mListener the mListener to set
	 */
	public void setRenderListener(RenderListener mListener) {
		this.mListener = mListener;
	}

	public void onDestroy() {
		if (mPreview != null) {
			mPreview.onDestroy();
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
		}
	}

	public void changePreview() {
		mPreview.changePreview();
	}
}

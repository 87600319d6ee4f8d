/*
 * Captures the device screen through a MediaProjection virtual display and hands each frame to a
 * VideoSender, optionally blending a watermark texture over it. initScreenCapturer must run before
 * startCapture, because the draw task reads the size, crop and watermark values when it starts.
 * startCapture runs the DrawTask on a pooled thread, and that task re-queues its draw step until
 * mIsRecording is cleared. stopCapture clears that flag and then blocks until the task's teardown
 * nulls gpuData. Frames reach the sender in one of two ways: copied as RGBA bytes from an
 * offscreen EGL surface, or drawn straight into the hardware encoder's input surface.
 */
package com.quavatro.meelivevideo;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.serenegiant.glutils.EGLBase;
import com.serenegiant.glutils.EglTask;
import com.serenegiant.glutils.GLDrawer2D;
import com.serenegiant.glutils.GLHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(21)
public class ScreenCapturer {

	/**
	 * Four corners of the clip-space quad that covers the whole target, ordered top-right,
	 * top-left, bottom-right, bottom-left.
	 */
	private static final float[] VERTICES = { 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f };

	/**
	 * Texture coordinates that match the vertex corners in order; used when drawing into the
	 * encoder surface.
	 */
	private static final float[] TEXCOORD_HD = { 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * The same mapping with t flipped, used for the offscreen path whose pixels are read back into
	 * gpuData.
	 */
	private static final float[] TEXCOORD_ST = { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };


	/**
	 * One cached pool shared by every instance; each startCapture call takes a thread named
	 * ScreenCapturer0, ScreenCapturer1 and so on.
	 */
	private static ExecutorService mThreadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		AtomicInteger atomic = new AtomicInteger();
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ScreenCapturer" + atomic.getAndIncrement());
		}
	});

	private MediaProjection mMediaProjection;
	private int mWidth;
	private int mHeight;

	private String mWMPath;
	private float mWMX;
	private float mWMY;
	private float mTexWscale;
	private float mTexHscale;
	private float mTexWtrans;
	private float mTexHtrans;

	private boolean useHardSurface = false;

	/**
	 * Read before the draw loop waits; while it is false, each loop pass sleeps up to intervals ms
	 * on mSync.
	 */
	private boolean requestDraw;
	/**
	 * No shared EGL context and flags 0, so the task creates its own context on its pool thread.
	 */
	private final DrawTask mScreenCaptureTask = new DrawTask(null, 0);
	int fps = 15;
	private final Object mSync = new Object();

	private boolean mIsRecording = false;

	private Bitmap mWmBmp;

	private boolean showWaterMark = false;

	private VideoSender mVideoSender = null;
	private H264Encoder mH264Encoder = null;
	/**
	 * RGBA frame of mWidth*mHeight*4 bytes, allocated in onStart and set to null at the end of
	 * onStop; stopCapture polls it to know that teardown has finished.
	 */
	private byte[] gpuData = null;
	private Handler mHandler = null;
	/**
	 * Default 15 000 ms without a new screen frame before event 601 is sent.
	 */
	private long mSCFreezeTimeout = 15 * 1000;	// frame update freeze timeout in ms

	VideoEvent.EventListener mEventListener;

	

	public void setFreezeTimeout(long freezeTimeout){
		mSCFreezeTimeout = freezeTimeout;
	}
	
	
	public void setEventListener(VideoEvent.EventListener listener){
		mEventListener = listener;
	}
	
	public void setUseHardSurface(boolean useHDSf) {
		this.useHardSurface = useHDSf;
	}

	public void setShowWaterMark(boolean showWM) {
		this.showWaterMark = showWM;
	}

	/**
	 * Crop values are fractions of the source. For example, capW=0.5 and capX=0 give mTexWscale=2
	 * and mTexWtrans=1-0.5-0=0.5, while capH=0.5 and capY=0 give mTexHscale=2 and mTexHtrans=-0.5.
	 */
	public void initScreenCapturer(MediaProjection mp, int w, int h, String wmPath, Bitmap wmBmp, float wmX, float wmY, float capX, float capY, float capW, float capH) {
		mMediaProjection = mp;
		mWidth = w;
		mHeight = h;
		mWMPath = wmPath;

		mWMX = wmX;
		mWMY = wmY;
		mTexWscale = 1f / capW;
		mTexHscale = 1f / capH;
		mTexWtrans = 1f - 1f / mTexWscale - capX;
		mTexHtrans = -(1f - 1f / mTexHscale) + capY;
		mWmBmp = wmBmp;
	}

	public void setVideoSender(VideoSender vSender) {
		this.mVideoSender = vSender;
	}

	/**
	 * The flag is set before submitting, so the first draw pass already sees recording as on.
	 */
	public void startCapture() {
		mIsRecording = true;
		Log.e("ljc", "StartCapture 2");
		mThreadPool.execute(mScreenCaptureTask);
	}

	/**
	 * The flag is cleared and waiters are notified under mSync, so a draw loop sleeping in wait
	 * wakes at once instead of after a full interval. The caller then spins in 5 ms steps until
	 * onStop sets gpuData to null.
	 */
	public void stopCapture() {
		synchronized (mSync) {
			mIsRecording = false;
			mSync.notifyAll();
		}
		while (gpuData != null) {// wait for finish release
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (mHandler != null) {
			mHandler.getLooper().quit();
			mHandler = null;
		}
	}
	
	/**
	 * Runs on the main looper; when the virtual display stops, listeners receive event 601.
	 */
	private final VirtualDisplay.Callback mCallback = new VirtualDisplay.Callback(){
		@Override
		public void onPaused() {
			Log.e("ljc", "mediaProjection onPaused");
		}
		@Override
		public void onResumed() {
			Log.e("ljc", "mediaProjection onResumed");
		}
		@Override
		public void onStopped() {
			Log.e("ljc", "mediaProjection onStopped");
			if (mEventListener != null) {
				mEventListener.onVideoEvent(601);
			}
		}
	};
	
	private final MediaProjection.Callback mCallback2 = new MediaProjection.Callback(){
		@Override
		public void onStop() {
			Log.e("ljc", "mediaProjection onStopped 2");
		}
	};

	private final class DrawTask extends EglTask{

		private EGLBase eglBase;
		private GLDrawer2D mDrawer;
		private EGLBase.IEglSurface captureSurface;
		private int mTexId;
		private int mbTexId = -1;
		private EGLBase.IEglSurface mEncoderSurface = null;
		private boolean needChangeEncodeSurface = false;

		private final float[] mTexMVPMatrix = new float[16];
		private final float[] mTexMatrix = new float[16];
		private final float[] mbTexMatrix = new float[16];

		private Surface mSourceSurface;
		private SurfaceTexture mSourceTexture;
		private VirtualDisplay display;
		private long intervals;

		private int glHandle;
		private int pboSize;
		/**
		 * A single pixel-pack buffer name, filled in by initPbo.
		 */
		private int[] pboId = new int[1];

		public DrawTask(EGLBase.IContext sharedContext, int flags) {
			super(sharedContext, flags);
		}

		/**
		 * A nonzero handle means the native GLES3 entry points loaded; otherwise glHandle stays 0
		 * and frames are read with glReadPixels.
		 */
		private boolean LoadGlesV3() {
			glHandle = VideoEffect.glLoadGlesV3();
			return (glHandle != 0);
		}

		/**
		 * Allocates the pack buffer at full frame size, for example 720*1280*4 = 3 686 400 bytes,
		 * then unbinds it so later reads go to client memory unless readPbo binds it again.
		 */
		private void initPbo(int size) {
			pboSize = size;
			GLES30.glGenBuffers(1, pboId, 0);
			GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId[0]);
			VideoEffect.glBufferDataPBO(glHandle, GLES30.GL_PIXEL_PACK_BUFFER, pboSize, 0, GLES30.GL_DYNAMIC_READ);
			GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
		}

		/**
		 * Reads the current surface into the bound PBO, maps the whole buffer for reading, copies
		 * it into gpuData, then unmaps and unbinds. gpuData must already be sized to pboSize.
		 */
		private void readPbo() {
			GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId[0]);
			VideoEffect.glReadPixelsPBO(glHandle, 0, 0, mWidth, mHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 0);
			ByteBuffer buffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, pboSize, GLES30.GL_MAP_READ_BIT);
			buffer.rewind();
			buffer.get(gpuData);
			GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
			GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
		}

		@Override
		@TargetApi(21)
		protected void onStart() {
			Log.e("ljc", "screen capture onStart 1");
			if (!useHardSurface) {
				eglBase = EGLBase.createFrom(3, getContext(), false, 0, false);
				captureSurface = eglBase.createOffscreen(mWidth, mHeight);
				mDrawer = new GLDrawer2D(VERTICES, TEXCOORD_ST, true);
			} else {
				mDrawer = new GLDrawer2D(VERTICES, TEXCOORD_HD, true);
			}
			if (LoadGlesV3()) {
				initPbo(mWidth * mHeight * 4);
			}
			mTexId = mDrawer.initTex();
			Matrix.setIdentityM(mTexMVPMatrix, 0);
			Matrix.setIdentityM(mTexMatrix, 0);
			// scaleM followed by translateM composes S·T, so the crop translation is applied
			// before the scale.
			Matrix.scaleM(mTexMVPMatrix, 0, mTexWscale, mTexHscale, 0.0f);
			Matrix.translateM(mTexMVPMatrix, 0, mTexWtrans, mTexHtrans, 0.0f);

			if (mWMPath != null || mWmBmp != null) {
				int[] ret = GLHelper.loadTextureFromPNG(null, mWMPath, mWmBmp);
				if (ret != null) {
					mbTexId = ret[0];
					float wmWidth = ret[1];
					float wmHeight = ret[2];
					float wScale = wmWidth / (float) mWidth;
					float hScale = wmHeight / (float) mHeight;
					Log.e("ljc", "mbTexId:" + mbTexId);
					// With a 72-pixel-wide watermark on a 720 frame, wScale=0.1 and
					// tX=1-10+mWMX*10, so mWMX=0 gives -9.
					float tX = 1f - 1f / wScale + mWMX / wScale;
					float tY = 1f - 1f / hScale + mWMY / hScale;

					Matrix.setIdentityM(mbTexMatrix, 0);
					// Eye at z=-1 looking at the origin with up (0,-1,0) yields a view matrix that
					// negates y and z for the watermark quad.
					Matrix.setLookAtM(mbTexMatrix, 0, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f);
					Matrix.scaleM(mbTexMatrix, 0, wScale, hScale, 0.0f);
					Matrix.translateM(mbTexMatrix, 0, tX, tY, 0.0f);
				}
			}

			// The virtual display renders the screen into mSourceSurface, which feeds external
			// texture mTexId through this SurfaceTexture.
			mSourceTexture = new SurfaceTexture(mTexId);
			mSourceTexture.setDefaultBufferSize(mWidth, mHeight);
			mSourceSurface = new Surface(mSourceTexture);
			// Starts the freeze timer at capture start, so a display that never delivers a frame
			// still triggers the timeout.
			lastOKTime = System.currentTimeMillis();
			mSourceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener, null);

			gpuData = new byte[mWidth * mHeight * 4];
			gpuDataBuf = ByteBuffer.wrap(gpuData);
			// At 15 fps this is (long)66.67 = 66 ms.
			intervals = (long) (1000.0f / fps);
			Handler cbHandler = new Handler(Looper.getMainLooper());
			mMediaProjection.registerCallback(mCallback2, cbHandler);
			display =
					mMediaProjection.createVirtualDisplay("Capturing Display",
							mWidth, mHeight, 1,
							DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
							mSourceSurface, mCallback, cbHandler);
			Log.e("ljc","screen capture onStart");
			// Starts the self-requeuing draw loop on this task's thread.
			queueEvent(mDrawTask);
		}

		ByteBuffer gpuDataBuf;

		@Override
		protected void onStop() {
			Log.e("ljc", "screen capture onStop 1");
			if (captureSurface != null) {
				captureSurface.makeCurrent();
				if (mDrawer != null) {
					mDrawer.release();
					mDrawer = null;
				}
				captureSurface.release();
				captureSurface = null;
			}
			if (mDrawer != null) {
				mDrawer.release();
				mDrawer = null;
			}
			if (mSourceSurface != null) {
				mSourceSurface.release();
				mSourceSurface = null;
			}
			if (mSourceTexture != null) {
				mSourceTexture.release();
				mSourceTexture = null;
			}
			if (eglBase != null) {
				eglBase.release();
				eglBase = null;
			}
			if (mEncoderSurface != null) {
				mEncoderSurface.release();
				mEncoderSurface = null;
			}
			makeCurrent();
			if (display != null) {
				display.release();
			}
			if (mMediaProjection != null) {
				mMediaProjection.unregisterCallback(mCallback2);
				mMediaProjection = null;
			}
			gpuData = null;
			Log.e("ljc", "screen capture onStop");
		}

		@Override
		protected boolean onError(Exception e) {
			return false;
		}

		@Override
		protected Object processRequest(int request, int arg1, int arg2, Object obj) {
			return null;
		}

		long lastOKTime = 0;
		/**
		 * Only records when a frame arrived; drawing is paced by the loop interval, not by this
		 * callback.
		 */
		private final SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
			@Override
			public void onFrameAvailable(SurfaceTexture surfaceTexture) {
				lastOKTime = System.currentTimeMillis();
			}
		};

		private final Runnable mDrawTask = new Runnable() {
			@Override
			public void run() {
				// Waits up to intervals ms unless a draw was requested; an interrupt ends the loop
				// without re-queuing.
				synchronized (mSync) {
					final boolean r = requestDraw;
					if (!requestDraw) {
						try {
							mSync.wait(intervals);
							final boolean b = requestDraw;
							requestDraw = false;
						} catch (final InterruptedException e) {
							return;
						}
					}
				}
				if (mIsRecording) {
					// Latches the newest screen frame into mTexId and fetches its texture
					// transform for the drawer.
					mSourceTexture.updateTexImage();
					mSourceTexture.getTransformMatrix(mTexMatrix);
					requestDraw = false;

					long curTime = System.currentTimeMillis();
					// Resetting lastOKTime after reporting means event 601 repeats at most once
					// per timeout period while frames stay frozen.
					if (curTime - lastOKTime > mSCFreezeTimeout) {// timeout
						Log.e("ljc", "sc frame update stoped timeout:" + (curTime - lastOKTime));
						lastOKTime = curTime;
						if (mVideoSender != null) {
							mVideoSender.sendEvent(601);
						}
					}

					if (useHardSurface) {
						// Set by the encoder's surface-change listener; the old EGL surface is
						// released before wrapping the new encoder surface.
						if (needChangeEncodeSurface) {
							if (mEncoderSurface != null) {
								mEncoderSurface.release();
							}
							mEncoderSurface = getEgl().createFromSurface(mH264Encoder.curEncoderSurface);
							needChangeEncodeSurface = false;
							Log.e("ljc", "mEncoderSurface changed");
							SDKToolkit.sdkLogString(5, "mEncoderSurface change:" + mEncoderSurface);
						}
						if (mEncoderSurface != null) {
							mEncoderSurface.makeCurrent();
							if (showWaterMark) {
								mDrawer.draw(mTexId, mbTexId, mTexMVPMatrix, mTexMatrix, mbTexMatrix, 0);
							} else {
								mDrawer.draw(mTexId, -1, mTexMVPMatrix, mTexMatrix, null, 0);
							}
							mEncoderSurface.swap();
						} else if (mH264Encoder != null && mEncoderSurface == null) {
							Log.e("ljc", "mEncoderSurface get");
							SDKToolkit.sdkLogString(5, "sr get mEncoderSurface OK");
							mH264Encoder.setSurfaceChnageListener(new H264Encoder.SurfaceChnageListener() {
								@Override
								public void onEncodeSurfaceChanged() {
									needChangeEncodeSurface = true;
								}
							});
							mEncoderSurface = getEgl().createFromSurface(mH264Encoder.curEncoderSurface);
						}
						if (mVideoSender != null) {
							mVideoSender.previewFrame(gpuData);
							if (mH264Encoder == null) {
								// The encoder is taken from the sender lazily, once, because it
								// may not exist at start.
								mH264Encoder = (H264Encoder) mVideoSender.getHWEncoder();
							}
						}
					} else {
						// Offscreen path: draw the frame into the pbuffer, then copy its pixels
						// into gpuData for the sender.
						captureSurface.makeCurrent();
						mDrawer.draw(mTexId, mbTexId, mTexMVPMatrix, mTexMatrix, null, 0);
						captureSurface.swap();
						if (mVideoSender != null) {
							// Resets position and limit so glReadPixels writes from the start of
							// gpuData.
							gpuDataBuf.clear();

							long beginTime = System.currentTimeMillis();
							if (glHandle != 0) {
								readPbo();
							} else {
								GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, gpuDataBuf);
							}
							long endTime = System.currentTimeMillis();
							Log.e("ljc", "++++++++read pbo time:" + (endTime - beginTime));

							mVideoSender.previewFrame(gpuData);
						}
					}

					// Returns to the task's own context before clearing and flushing, then
					// re-queues itself so the loop continues on this thread.
					makeCurrent();
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
					GLES20.glFlush();
					queueEvent(mDrawTask);
				}else {
					// Recording has stopped, so the task ends itself instead of re-queuing.
					releaseSelf();
				}
			}
		};

	}

}

/*
 * Renders camera preview frames that arrive as raw YUV byte buffers onto an Android Surface with
 * OpenGL ES 2.0, from one background draw thread that owns the EGL context. init starts that
 * thread. The thread runs innerInit to build the EGL surface, shader program and textures, then
 * loops, sleeping 40 ms and calling Draw each pass. Producers hand frames in two ways:
 * updateNV21Buffer and updateYV12Buffer copy them into storeDatabuf under dataCopyLock, while
 * updateI420Buffer queues an upload in mRunOnDraw. Draw turns either into luma and chroma textures
 * and draws a full-screen quad. stop, setNewSurface and init park, swap and wake the loop through
 * isDrawThreadHang, mNewSurface and drawSyncObj, and release ends it and frees the EGL objects.
 */
package com.quavatro.meelivevideo;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.quavatro.glrender.util.OpenGlUtils;
import com.quavatro.glrender.util.ShaderUtil;
import com.serenegiant.glutils.EGLBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SurfaceCameraDrawer {
    private static final boolean DEBUG = false;
    private static final String TAG = "Preview";
    private static final boolean DEBUG_TIME = false;
    private static boolean mIsShowBeautyFace = true;
    /**
     * Passes the clip-space position through and forwards the texture coordinate. innerInit looks
     * both attributes up by name, so a rename must be made in both places.
     */
    private final String mVertexShader = "attribute vec4 position;\nattribute vec2 inputTexture;\nvarying vec2 textureCoordinate;\nvoid main(){\ngl_Position = position;\ntextureCoordinate = inputTexture;\n}\n";

    /**
     * Samples one single-channel texture per plane, recentres both chroma values by 0.5 and
     * converts the result to RGB.
     */
    private final String mI420FragmentShader = "varying lowp vec2 textureCoordinate;\nuniform sampler2D SamplerY;\nuniform sampler2D SamplerU;\nuniform sampler2D SamplerV;\nvoid main(void)\n{\nmediump vec3 yuv;\nlowp vec3 rgb;\nyuv.x = texture2D(SamplerY, textureCoordinate).r;\nyuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;\nyuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;\nhighp float  r = yuv.x + 1.4075 * yuv.z;\nhighp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\nhighp float  b = yuv.x + 1.7790 * yuv.y;\ngl_FragColor = vec4(r,g,b, 1.0);\n}\n";
    private String mFragmentShader;
    /**
     * Reads both chroma values from one interleaved texture: V comes from the red channel and U
     * from the alpha channel of the same texel.
     */
    private final String mNV21FragmentShader = "varying highp vec2 textureCoordinate;\nuniform sampler2D SamplerY;\nuniform sampler2D SamplerU;\nvoid main(void)\n{\nmediump vec3 yuv;\nlowp vec3 rgb;\nyuv.x = texture2D(SamplerY, textureCoordinate).r;\nyuv.y = texture2D(SamplerU, textureCoordinate).a - 0.5;\nyuv.z = texture2D(SamplerU, textureCoordinate).r - 0.5;\nhighp float  r = yuv.x + 1.4075 * yuv.z;\nhighp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\nhighp float  b = yuv.x + 1.7790 * yuv.y;\ngl_FragColor = vec4(r,g,b, 1.0);\n}\n";
    private int mProgramId;
    /**
     * The texture ids start at -1 and are replaced by whatever the OpenGlUtils load calls return.
     * Each stored id is passed back in on the next upload.
     */
    private int mTextureId = -1;
    private int mTextureYId = -1;
    private int mTextureUId = -1;
    private int mTextureVId = -1;
    /**
     * These are set in innerInit. The NV21 program declares no SamplerV, so glGetUniformLocation
     * returns -1 for it, and Draw only sets that uniform in I420 mode.
     */
    private int mYUniformId = 0;
    private int mUUniformId = 0;
    private int mVUniformId = 0;
    private int mExternalTextureId = -1;
    private int mTextureHandle;
    private int mVertexHandle;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Holds width*height*4 zero bytes and is reallocated by setPreviewSize whenever the size
     * changes. It also serves as the initial, all-zero Y plane.
     */
    protected ByteBuffer mGLRgbBuffer;
    private SurfaceTexture mSurfaceTexture;
    private FloatBuffer mTextureBuffer;
    private FloatBuffer mVertexBuffer;
    private EGLBase.IEglSurface renderSurface;
    private EGLBase eglBase;
    private long mStartTime;
    private DrawerListener mListener;
    private Surface mSurface;
    private Surface mNewSurface;
    /**
     * The draw thread waits on this monitor while hung. init, setNewSurface, release and finalize
     * call notify on it.
     */
    private final Object drawSyncObj = new Object();
    /**
     * When false, Draw and setPreviewSize use the single RGBA texture mTextureId instead of the
     * YUV plane textures.
     */
    private boolean isRenderYuvBuffer = true;
    private boolean isRenderI420Buffer = true;
    /**
     * The loop keeps running while this is true.
     */
    private volatile boolean isDrawRuning = false;
    /**
     * This is true from the end of innerInit until the loop exits, and release and finalize poll
     * it to wait for the thread.
     */
    private volatile boolean drawThreadIsRuning = false;
    /**
     * Set by stop and cleared by init. While it is true, the loop parks on drawSyncObj.
     */
    private volatile boolean isDrawThreadHang = false;
    /**
     * Set by clearOldFrames and cleared by every update call. While it is true, Draw draws
     * nothing.
     */
    private boolean isUpdataStop = false;
    /**
     * Allocated once, on the first NV21 or YV12 update, at width*height*3/2 bytes; for 640x480
     * that is 460800 bytes. Later frames are copied into it, so its size stays fixed by that first
     * frame.
     */
    private ByteBuffer storeDatabuf = null;

    private final Object dataCopyLock = new Object();
    /**
     * A single-thread executor, so at most one draw loop runs at a time and every GL call it makes
     * happens on that one thread.
     */
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        AtomicInteger atomic = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SuefaceCameraDrawer" + atomic.getAndIncrement());
        }
    });
    private static final int COORDS_PER_VERTEX = 2;
    /**
     * Eight bytes: two floats of four bytes each per vertex.
     */
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;
    /**
     * Each table holds six (s,t) pairs, one per vertex in mVertexPoints, in the same order.
     */
    private final float[] mTexturePoints0 = new float[]{1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F};
    private final float[] mTexturePoints270 = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F};
    private final float[] mTexturePoints90 = new float[]{1.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    private final float[] mTexturePoints270flip = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F};
    private final float[] mTexturePoints90flip = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};

    /**
     * Two triangles that cover clip space from -1 to 1. The 12 floats give the six vertices that
     * Draw passes to glDrawArrays.
     */
    private final float[] mVertexPoints = new float[]{-1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F, -1.0F};
    /**
     * Holds GL work posted from other threads, which Draw runs on the draw thread once the context
     * is current. Access is guarded by locking on the queue itself.
     */
    protected final Queue<Runnable> mRunOnDraw = new LinkedList<>();
    protected final Queue<Runnable> mRunOnDrawEnd = new LinkedList<>();
    /**
     * Drains the queue while holding its lock, so runOnDraw callers block until every queued
     * runnable has finished.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized(queue) {
            while(!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    public void Draw() {
    	// Exits early when frames are stopped, when there is no EGL surface, or when there is
    	// nothing to draw (no stored buffer and no queued runnable). In that case it only rebuilds
    	// renderSurface from a pending mNewSurface so that a later pass can draw.
    	if(isUpdataStop || renderSurface == null || (storeDatabuf == null && mRunOnDraw.isEmpty())){
    		android.util.Log.e("ljc", "renderSurface:" + renderSurface +" mSurface:" + mSurface + " mNewSurface:" + mNewSurface);
    		if(renderSurface == null){
    			if(mNewSurface != null){
        			mSurface = mNewSurface;
        			renderSurface = eglBase.createFromSurface(mSurface);
    			}
    			
    		}
    		
    		return;
    	}
    	// A surface swap requested by setNewSurface is applied here, so the EGL surface is created
    	// and released on the thread that owns the context. A null new surface leaves
    	// renderSurface null, and later passes take the early exit until a surface arrives.
    	if (mSurface != mNewSurface) {
			// suface改变，更换renderSurface。
			mSurface = mNewSurface;
			// 释放旧的renderSurface
			renderSurface.release();
			if (mNewSurface == null) {
				android.util.Log.e("ljc", "renderSurface release");
				renderSurface = null;
				return;
			}
			renderSurface = eglBase.createFromSurface(mSurface);
		}
        // The context must be current before any GL call in this pass.
        renderSurface.makeCurrent();

        GLES20.glUseProgram(mProgramId);
        // Queued runnables run after the program is bound, so the uniforms set by setFloat and the
        // textures uploaded by updateI420Buffer apply to this program.
        runAll(mRunOnDraw);

        // 1：更新纹理
        if (storeDatabuf != null) synchronized(dataCopyLock){
            if (isRenderI420Buffer) {
            	// A planar frame needs w*h Y bytes plus two quarter-planes: for 640x480 that is
            	// 307200 + 2*76800 = 460800 bytes. A smaller buffer skips the upload, and the
            	// previous textures are drawn again.
            	if (mPreviewWidth * mPreviewHeight * 3 / 2 <= storeDatabuf.array().length) {
            	ByteBuffer buffer_u = ByteBuffer.allocate(mPreviewWidth * mPreviewHeight / 4);
                ByteBuffer buffer_v = ByteBuffer.allocate(mPreviewWidth * mPreviewHeight / 4);
                // The quarter-plane starting at w*h goes to the V texture and the one starting at
                // w*h*5/4 goes to the U texture.
                System.arraycopy(storeDatabuf.array(), mPreviewWidth * mPreviewHeight, buffer_v.array(), 0, mPreviewWidth * mPreviewHeight / 4);
                System.arraycopy(storeDatabuf.array(), mPreviewWidth * mPreviewHeight*5/4, buffer_u.array(), 0, mPreviewWidth * mPreviewHeight / 4);
                mTextureYId = OpenGlUtils.loadYUVTexture(storeDatabuf, mPreviewWidth, mPreviewHeight, mTextureYId);
                mTextureUId = OpenGlUtils.loadYUVTexture(buffer_u, mPreviewWidth / 2, mPreviewHeight / 2, mTextureUId);
                mTextureVId = OpenGlUtils.loadYUVTexture(buffer_v, mPreviewWidth / 2, mPreviewHeight / 2, mTextureVId);
            	}
            } else {
                // In NV21 mode the chroma is one interleaved plane of w*h/2 bytes after the Y
                // plane, uploaded as a w/2 by h/2 texture with two bytes per texel.
                byte[] nv21Array = storeDatabuf.array();
				int uvStartPos = mPreviewWidth * mPreviewHeight;
				int arrayLen = nv21Array.length;
				int dataLen = mPreviewWidth * mPreviewHeight / 2;
				if((uvStartPos + dataLen) <= arrayLen){
					ByteBuffer buffer_u = ByteBuffer.allocate(mPreviewWidth * mPreviewHeight / 2);
			        // uvStartPos/2 equals dataLen, i.e. w*h/2 bytes.
			        System.arraycopy(nv21Array, uvStartPos, buffer_u.array(), 0, uvStartPos / 2);
			        mTextureYId = OpenGlUtils.loadYUVTexture(storeDatabuf, mPreviewWidth, mPreviewHeight, mTextureYId);
			        mTextureUId = OpenGlUtils.loadUVTexture(buffer_u, mPreviewWidth / 2, mPreviewHeight / 2, mTextureUId);
				}
            }
        }

        // 2:绘制
        GLES20.glVertexAttribPointer(mTextureHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mTextureBuffer);
        // The attributes read from client-side buffers. mTextureBuffer holds whichever coordinate
        // table adjustImageRotation last wrote.
        GLES20.glVertexAttribPointer(mVertexHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureHandle);
        GLES20.glEnableVertexAttribArray(mVertexHandle);
        

        // 3:绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
        // Y goes on texture unit 0 and chroma on unit 1; a separate V plane on unit 2 is bound
        // only in I420 mode.
        if (isRenderYuvBuffer == false) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "inputTexture"), 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureYId);
            GLES20.glUniform1i(mYUniformId, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureUId);
            GLES20.glUniform1i(mUUniformId, 1);
            if (isRenderI420Buffer) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureVId);
                GLES20.glUniform1i(mVUniformId, 2);
            }
        }
        // 4:显示
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexPoints.length / 2);

        GLES20.glDisableVertexAttribArray(mVertexHandle);
        GLES20.glDisableVertexAttribArray(mTextureHandle);

        // Presents the finished frame on the Surface.
        renderSurface.swap();

    }

    /**
     * Overwrites the texture coordinates in place. Any rotation other than the four listed,
     * including 0, leaves the last written table unchanged. The method does nothing until
     * innerInit has created mTextureBuffer.
     */
    public void adjustImageRotation(int rotation) {
        if(this.mTextureBuffer != null) {
            android.util.Log.e("ljc", "sf drawer adjustImageRotation:" + rotation);
            switch(rotation) {
                case -270:
                    this.mTextureBuffer.put(this.mTexturePoints270flip);
                    break;
                case -90:
                    this.mTextureBuffer.put(this.mTexturePoints90flip);
                    break;
                case 90:
                    this.mTextureBuffer.put(this.mTexturePoints90);
                    break;
                case 270:
                    this.mTextureBuffer.put(this.mTexturePoints270);
                    break;
            }
            // Rewinds after the put so glVertexAttribPointer reads from the first coordinate.
            this.mTextureBuffer.position(0);
        }

    }

    /**
     * Records format and size, keeping mSurface and mNewSurface if they are already set. If the
     * loop is running, it clears the hang flag, wakes the loop and re-announces the existing
     * SurfaceTexture; otherwise it starts the loop. mListener must be set before this call,
     * because onReady is called without a null check.
     */
    public void init(Surface sf, boolean is_I420, int w, int h) {
        isRenderI420Buffer = is_I420;
        if (mSurface == null) {
            mSurface = sf;	
        }
        if (mNewSurface == null) {
        	mNewSurface = sf;
        }
        mPreviewWidth = w;
        mPreviewHeight = h;
        if (isDrawRuning) {
            isDrawThreadHang = false;
            synchronized (drawSyncObj) {
                drawSyncObj.notify();
            }
            if (mSurfaceTexture != null) {
                mListener.onReady(mSurfaceTexture);
            }
        } else {
            isDrawRuning = true;
            mThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                	android.util.Log.e("ljc","texture view draw thread in");
                    // The first init needs a non-null surface, because innerInit makes
                    // renderSurface current.
                    innerInit(mSurface, mPreviewWidth, mPreviewHeight);
                    drawThreadIsRuning = true;
                    while (isDrawRuning) {
                    	// When the hung loop finds mNewSurface cleared, it releases the EGL
                    	// surface before parking.
                    	if (isDrawThreadHang) {
                    		if (mNewSurface == null) {
                    			mSurface = mNewSurface;	
                            	// 释放旧的renderSurface
                    			if(renderSurface != null){
                    				renderSurface.release();
                    				renderSurface = null;
                    			}
            					android.util.Log.e("ljc", "renderSurface release 2");
                    		}
                    		
        					synchronized (drawSyncObj) {
        						try {
        							android.util.Log.e("ljc", "drawSyncObj lock");
        							// The flags are rechecked under the lock, so a wake that
        							// arrives before this point does not leave the thread waiting.
        							// A notify from setNewSurface does not clear the hang flag: it
        							// allows one Draw pass, which can bind the new surface, and
        							// then the loop waits again.
        							if (isDrawThreadHang && isDrawRuning) drawSyncObj.wait();
        						} catch (InterruptedException e) {
        							e.printStackTrace();
        						}
        					}
        				}

					
					try {
						// This sleep allows at most about 25 passes per second, less the time each
						// Draw takes.
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Draw();
                    }
                    drawThreadIsRuning = false;
                    android.util.Log.e("ljc","texture view draw thread exit");
                }
            });
        }

    }

    /**
     * Runs on the draw thread. It creates the EGL context once, builds the program for the chosen
     * format, allocates the initial textures through setPreviewSize, creates the SurfaceTexture
     * and notifies the listener.
     */
    private void innerInit(Surface sf, int w, int h) {
        if (eglBase == null) {
            this.eglBase = EGLBase.createFrom(2, null, false, 0, false);
        }
        if (sf != null) {
            if(renderSurface != null) {
                this.renderSurface.release();
            }

            this.renderSurface = this.eglBase.createFromSurface(sf);
        }

        // Starts with the coordinates for rotation 0. adjustImageRotation may replace them.
        ByteBuffer bb2 = ByteBuffer.allocateDirect(mTexturePoints270.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        mTextureBuffer = bb2.asFloatBuffer();
        mTextureBuffer.put(mTexturePoints0);
        mTextureBuffer.position(0);

        ByteBuffer bb3 = ByteBuffer.allocateDirect(mVertexPoints.length * 4);
        bb3.order(ByteOrder.nativeOrder());
        mVertexBuffer = bb3.asFloatBuffer();
        mVertexBuffer.put(mVertexPoints);
        mVertexBuffer.position(0);

        if (isRenderI420Buffer) {
            mFragmentShader = mI420FragmentShader;
        } else {
            mFragmentShader = mNV21FragmentShader;
        }

        // makeCurrent has to come before createProgram and every later GL call here.
        renderSurface.makeCurrent();
        mProgramId = ShaderUtil.createProgram(mVertexShader, mFragmentShader); //创建shader渲染源代码
        mTextureHandle = GLES20.glGetAttribLocation(mProgramId, "inputTexture"); //获取shader中纹理属性句柄
        mVertexHandle = GLES20.glGetAttribLocation(mProgramId, "position"); //获取shader中顶点属性句柄
        mYUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerY");
        mUUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerU");
        mVUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerV");
        // On the first call mGLRgbBuffer is null, which forces the allocation even though the size
        // fields already match.
        setPreviewSize(mPreviewWidth, mPreviewHeight);
        mExternalTextureId = OpenGlUtils.genTexture();

        // The SurfaceTexture survives re-initialisation and is released only by release or
        // finalize.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(mExternalTextureId); //创建纹理，其实就是SurfaceTexture单独操作纹理的一个封装
        }
        
        // On this path onReady is called on the draw thread.
        mListener.onReady(mSurfaceTexture);


    }

    /**
     * Defers the call to the draw thread, where the context is current. It applies to the program
     * that Draw binds.
     */
    protected void setFloat(final int location, final float floatValue) {
        this.runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0F;
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1.0F;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized(this.mRunOnDraw) {
            this.mRunOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(Runnable runnable) {
        synchronized(this.mRunOnDrawEnd) {
            this.mRunOnDrawEnd.add(runnable);
        }
    }

    
    /**
     * Drops the frame if any runnable is still queued, so at most one upload waits at a time. The
     * closure keeps a reference to data rather than a copy, so the caller must not refill the
     * buffer until Draw has run. Here U is read from offset w*h and V from w*h*5/4.
     */
    public void updateI420Buffer( final ByteBuffer data, final int width, final int height) {
    	isUpdataStop = false;
    	if (mRunOnDraw.isEmpty() == false) {
    		return;
    	}
    	runOnDraw(new Runnable() {
			public void run() {
				ByteBuffer buffer_u = ByteBuffer.allocate(width * height / 4);
				ByteBuffer buffer_v = ByteBuffer.allocate(width * height / 4);
				System.arraycopy(data.array(), width * height, buffer_u.array(), 0, width * height / 4);
				System.arraycopy(data.array(), width * height*5/4, buffer_v.array(), 0, width * height / 4);
				mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
				mTextureUId = OpenGlUtils.loadYUVTexture(buffer_u, width / 2, height / 2, mTextureUId);
				mTextureVId = OpenGlUtils.loadYUVTexture(buffer_v, width / 2, height / 2, mTextureVId);
			}
		});
  
    }
    
    /**
     * Copies w*h*3/2 bytes synchronously. data must be backed by an accessible array, because
     * ByteBuffer.array() throws UnsupportedOperationException otherwise.
     */
    public void updateNV21Buffer( ByteBuffer data, int width, int height) {
    	if(storeDatabuf == null){
    		storeDatabuf = ByteBuffer.allocate(width*height*3/2);
    	}
    	synchronized(dataCopyLock){
    		System.arraycopy(data.array(), 0, storeDatabuf.array(), 0, width*height*3/2);
    	}
    	isUpdataStop = false;
    }
    
    /**
     * Performs the same copy as updateNV21Buffer. Draw picks the memory layout from
     * isRenderI420Buffer, set in init, not from which update method was called.
     */
    public void updateYV12Buffer( ByteBuffer data, int width, int height) {
    	if(storeDatabuf == null){
    		storeDatabuf = ByteBuffer.allocate(width*height*3/2);
    	}
    	synchronized(dataCopyLock){
    		System.arraycopy(data.array(), 0, storeDatabuf.array(), 0, width*height*3/2);
    	}
    	isUpdataStop = false;
    }

    /**
     * Reallocates only when nothing exists yet or the size has changed. The chroma planes are
     * filled with -128, stored as byte 0x80, which the shader reads as 128/255 - 0.5 ≈ 0.002;
     * together with the zero Y plane the first frame shows black.
     */
    private void setPreviewSize(int width, int height) {
        if(this.mGLRgbBuffer == null || this.mPreviewWidth != width || this.mPreviewHeight != height) {
            this.mPreviewWidth = width;
            this.mPreviewHeight = height;
            this.mGLRgbBuffer = ByteBuffer.allocate(width * height * 4);
            if(this.isRenderYuvBuffer == false) {
                this.mTextureId = OpenGlUtils.loadTexture(this.mGLRgbBuffer, width, height, this.mTextureId);
            } else if(this.isRenderI420Buffer) {
                ByteBuffer buffer_u = ByteBuffer.allocate(width * height / 4);
                ByteBuffer buffer_v = ByteBuffer.allocate(width * height / 4);

                int i;
                for(i = 0; i < width * height / 4; ++i) {
                    buffer_u.array()[i] = -128;
                    buffer_v.array()[i] = -128;
                }

                this.mTextureYId = OpenGlUtils.loadYUVTexture(this.mGLRgbBuffer, width, height, this.mTextureYId);
                this.mTextureUId = OpenGlUtils.loadYUVTexture(buffer_u, width / 2, height / 2, this.mTextureUId);
                this.mTextureVId = OpenGlUtils.loadYUVTexture(buffer_v, width / 2, height / 2, this.mTextureVId);
            } else {
                ByteBuffer buffer_uv = ByteBuffer.allocate(width * height / 2);

                int i;
                for(i = 0; i < width * height / 2; ++i) {
                    buffer_uv.array()[i] = -128;
                }

                this.mTextureYId = OpenGlUtils.loadYUVTexture(this.mGLRgbBuffer, width, height, this.mTextureYId);
                this.mTextureUId = OpenGlUtils.loadUVTexture(buffer_uv, width / 2, height / 2, this.mTextureUId);
            }
        }

    }

    /**
     * Returns null until innerInit has run and again after release.
     */
    public SurfaceTexture getTexture() {
        return this.mSurfaceTexture;
    }

    /**
     * Waits for the draw thread to leave its loop, polling every 5 ms, before freeing EGL objects
     * and shutting down the draw executor. It must not be called on the draw thread, or the wait
     * never ends.
     */
    public void release() {
    	isDrawRuning = false;
		// Wakes a parked loop so it can see the cleared running flag and exit.
		synchronized (drawSyncObj) {
			drawSyncObj.notify();
		}
		while(drawThreadIsRuning){
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	if (renderSurface != null) {
            this.renderSurface.release();
            renderSurface = null;
        }
        if (eglBase != null) {
            this.eglBase.release();
            eglBase = null;
        }
        if (mSurfaceTexture != null) {
            this.mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mSurface = null;
        mNewSurface = null;
        // Called only after the loop has exited, so the interrupt it sends cannot cut off a pass.
        mThreadPool.shutdownNow();
        android.util.Log.e("ljc", "sfDrawer release");

    }
    
    public void stop(){
    	// Only sets the flag. The loop parks at its next check, which can come after one more Draw
    	// pass.
    	isDrawThreadHang = true;
        android.util.Log.e("ljc", "sfDrawer Stoped");
    }
    
    public void clearOldFrames(){
    	// Discards queued uploads and keeps Draw idle until the next update call clears the stop
    	// flag.
    	isUpdataStop = true;
    	mRunOnDraw.clear();
    	android.util.Log.e("ljc", "sfDrawer clearOldFrames");
    }
    
    public void setNewSurface(Surface sf){
    	// The draw thread picks this up in Draw or in the hang branch. A null surface makes it
    	// release the current EGL surface.
    	mNewSurface = sf;
    	synchronized (drawSyncObj) {
			drawSyncObj.notify();
		}
    	android.util.Log.e("ljc", "sfdrawer setNewSurface:" + sf);
    }
    
    public void setNewSurface(Surface sf, boolean isI420, int w, int h){
    	// Routes through init, which applies the new format and size and wakes or starts the loop.
    	mNewSurface = sf;
    	init(mNewSurface, isI420, w, h);
    }
    
    public int getTextureId() {
        return this.mTextureId;
    }

    public int getTextureYId() {
        return this.mTextureYId;
    }

    public int getTextureUId() {
        return this.mTextureUId;
    }

    public int getTextureVId() {
        return this.mTextureVId;
    }

    public int getExternalTextureId() {
        return this.mExternalTextureId;
    }

    public int getProgramId() {
        return this.mProgramId;
    }
    /**
     * Ends the loop after its current pass and shuts down the draw executor. EGL objects are not
     * freed here.
     */
    public void onDestroy() {
        isDrawRuning = false;
        // The interrupt sent by shutdownNow breaks a pending sleep or wait. The exception is
        // caught, and the loop then sees the cleared flag and ends.
        mThreadPool.shutdownNow();
    }
    
    @Override
	protected void finalize() throws Throwable {
		super.finalize();
		isDrawRuning = false;
		synchronized (drawSyncObj) {
			drawSyncObj.notify();
		}
		while(drawThreadIsRuning){
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (renderSurface != null) {
	         this.renderSurface.release();
	         renderSurface = null;
	     }
	     if (eglBase != null) {
	         this.eglBase.release();
	         eglBase = null;
	     }
	     if (mSurfaceTexture != null) {
	         this.mSurfaceTexture.release();
	         mSurfaceTexture = null;
	     }
	     mSurface = null;
	     mNewSurface = null;
	     storeDatabuf = null;
	     android.util.Log.e("ljc", "sfDrawer finalize");
	}

	public void setDrawerListener(DrawerListener listener) {
        this.mListener = listener;
    }

    /**
     * onReady runs on the draw thread from innerInit, or on the caller's thread when init finds
     * the loop already running.
     */
    public interface DrawerListener {
        void onReady(SurfaceTexture surfaceTexture);
    }
}

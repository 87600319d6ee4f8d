/*
 * Draws camera frames supplied as raw YUV byte buffers by uploading their planes into textures and
 * converting them to RGB in a fragment shader, over a two-triangle quad that covers the viewport.
 * The constructor compiles either an I420 program (separate Y, U and V samplers) or an NV21
 * program (Y plus one interleaved chroma texture), so it must run on the GL thread. Frame uploads
 * and uniform changes coming from other threads are queued as Runnables and run at the start of
 * onDraw, after the program is bound; mRunOnDrawEnd runs after the draw. Rotation is applied by
 * swapping texture coordinates, not vertices.
 */
package com.quavatro.glrender;

import android.content.Context;
import android.opengl.GLES20;

import com.quavatro.glrender.util.OpenGlUtils;
import com.quavatro.glrender.util.ShaderUtil;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class Preview {

    private static final String TAG = "Preview";

    private static final boolean DEBUG = false;

    private static final boolean DEBUG_TIME = false;

    /**
     * Static, so changePreview and setIsShowBeautyFace affect every Preview instance at once.
     */
    private static boolean mIsShowBeautyFace = true;

    private static final int COORDS_PER_VERTEX = 2;
    private static final int VERTEX_STRIDE = 4 * 2;

    private Context mContext;

    private int mTextureId = -1;
    private int mTextureYId = -1;
    private int mTextureUId = -1;
    private int mTextureVId = -1;
    private int mExternalTextureId = -1;
    private int mProgramId;
    private int mTextureHandle;
    private int mVertexHandle;

    private int mWidthOffsetHandle;
    private int mHeightOffsetHandle;

    private int mPreviewWidth;
    private int mPreviewHeight;

    private int mOutputWidth = 480;
    private int mOutputHeight = 640;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    /**
     * Zero-filled buffer of width*height*4 bytes; setPreviewSize uploads it as the RGBA texture
     * or, in YUV mode, as the initial Y plane.
     */
    protected ByteBuffer mGLRgbBuffer;

    private String mFragmentShader;
    private final String mVertexShader = "attribute vec4 position;\n" +
            "attribute vec2 inputTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main(){\n" + "gl_Position = position;\n" +
            "textureCoordinate = inputTexture;\n"+
            "}\n";
    /**
     * Chroma samples are shifted by 0.5 so that a byte of 128 lands near zero before the linear
     * weights produce RGB; Y = 0 with U = V = 128 therefore gives black.
     */
    private final String mI420FragmentShader = "varying lowp vec2 textureCoordinate;\n" +
            "uniform sampler2D SamplerY;\n" +
            "uniform sampler2D SamplerU;\n" +
            "uniform sampler2D SamplerV;\n" +
            "void main(void)\n" +
            "{\n" +
            "mediump vec3 yuv;\n" +
            "lowp vec3 rgb;\n" +
            "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
            "yuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
            "yuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;\n" +
            "highp float  r = yuv.x + 1.4075 * yuv.z;\n" +
            "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n" +
            "highp float  b = yuv.x + 1.7790 * yuv.y;\n" +
            "gl_FragColor = vec4(r,g,b, 1.0);\n" +
            "}\n";
    /**
     * Both chroma values come from the one interleaved texture: V from the red channel and U from
     * the alpha channel, matching NV21's V-then-U byte order when each byte pair becomes one
     * texel.
     */
    private final String mNV21FragmentShader = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D SamplerY;\n" +
            "uniform sampler2D SamplerU;\n" +
            "void main(void)\n" +
            "{\n" +
            "mediump vec3 yuv;\n" +
            "lowp vec3 rgb;\n" +
            "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
            "yuv.y = texture2D(SamplerU, textureCoordinate).a - 0.5;\n" +
            "yuv.z = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
            "highp float  r = yuv.x + 1.4075 * yuv.z;\n" +
            "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n" +
            "highp float  b = yuv.x + 1.7790 * yuv.y;\n" +
            "gl_FragColor = vec4(r,g,b, 1.0);\n" +
            "}\n";


    /**
     * 这里需要按照矩阵排列顺序来填写数值
     */
    private final float mTexturePoints0[] = {
            1.0f, 0.0f, // 右上
            1.0f, 1.0f, // 右下
            0.0f, 1.0f, // 左下

            1.0f, 0.0f, // 右上
            0.0f, 0.0f, // 左上
            0.0f, 1.0f  // 左下
    };

    /**
     * Each table holds 12 floats, six (s, t) pairs in the vertex order of mVertexPoints, mapping
     * the same six vertices to a different arrangement of texture corners; the flip tables are
     * used for negative angles.
     */
    private final float mTexturePoints270[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,

            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f
    };

    private final float mTexturePoints90[] = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,

            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    private final float mTexturePoints270flip[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,

            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    private final float mTexturePoints90flip[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,

            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * 顶点坐标，这里需要按照矩阵排列顺序来填写数值
     * 每2个值代表一个顶点，每3个顶点组成一个三角形，
     * 两个三角形拼成覆盖整个视口的四边形
     */
    private final float mVertexPoints[] = {
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,

            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f
    };

    private long mStartTime;

    // 这个队列会存放很多的绘制操作，然后一个一个按照顺序执行
    protected final Queue<Runnable> mRunOnDraw;
    // 绘制后被执行的方法
    protected final Queue<Runnable> mRunOnDrawEnd;

    FileOutputStream mOutStream=null;

    public Preview(Context c, boolean is_I420) {
        this.mContext = c;
        this.mRunOnDraw = new LinkedList<Runnable>();
        this.mRunOnDrawEnd = new LinkedList<Runnable>();
        this.mExternalTextureId = OpenGlUtils.genTexture();
        // Written to a static field, so constructing a Preview switches the chroma path for every
        // instance.
        isRenderI420Buffer = is_I420;

        // 初始化顶点缓冲和纹理缓冲，它们具体内容在上面已经定义
        initBuffers(is_I420);
    }

    /**
     * 执行排队的操作，然后用 RGB 或 YUV 纹理绘制预览画面，
     * 这个方法会在GLRenderer中被执行
     */
    public void onDraw() {

        // The program must be current before runAll, since queued setFloat tasks call glUniform1f,
        // which only affects the current program.
        GLES20.glUseProgram(this.mProgramId);

        // 依次执行排队的绘制操作
        runAll(mRunOnDraw);

        // 每个坐标是2个float，每个float占4个字节
        GLES20.glVertexAttribPointer(mTextureHandle, 2, GLES20.GL_FLOAT,
                false, VERTEX_STRIDE, mTextureBuffer);

        // Both buffers are direct, native-order and left at position 0, which is where GL starts
        // reading the attribute data.
        GLES20.glVertexAttribPointer(mVertexHandle, 2, GLES20.GL_FLOAT,
                false, VERTEX_STRIDE, mVertexBuffer);

        // 这里是激活顶点操作
        // 因为默认顶点都是关闭的，要明确指定开启
        GLES20.glEnableVertexAttribArray(mTextureHandle);
        GLES20.glEnableVertexAttribArray(mVertexHandle);

        // The RGB path uses one texture on unit 0; the YUV path binds Y, U and, for I420 only, V
        // to units 0, 1 and 2 and points each sampler at its unit number, since NV21's U texture
        // already holds both chroma values.
        if (!isRenderYuvBuffer) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "inputTexture"), 0);
        } else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureYId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerY"), 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureUId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerU"), 1);
            if (isRenderI420Buffer) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureVId);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerV"), 2);
            }
        }
        // 根据我们自己设置的顶点和纹理的buffer，填充数据进行绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexPoints.length / COORDS_PER_VERTEX);

        // The draw above emitted 12 / 2 = 6 vertices, the two triangles of the quad; the arrays
        // are disabled again so other draws on this context do not pick up these client buffers.
        GLES20.glDisableVertexAttribArray(mVertexHandle);
        GLES20.glDisableVertexAttribArray(mTextureHandle);

        // 执行绘制结束后的操作
        runAll(mRunOnDrawEnd);
    }

    public void adjustImageRotation(int degree) {
        // put() writes from the current position, which is left at 0 after every write, so all 12
        // coordinates are replaced; 0 or any unlisted angle keeps whatever coordinates are already
        // in the buffer.
        switch (degree) {
            case 270: 
                mTextureBuffer.put(mTexturePoints270);
                break;
            case 90: 
                mTextureBuffer.put(mTexturePoints90);
                break;
            case -270: 
                mTextureBuffer.put(mTexturePoints270flip);
                break;
            case -90: 
                mTextureBuffer.put(mTexturePoints90flip);
                break;
            case 0: 
                break;
        }
        // put() moved the position to the end; resetting it makes both GL and the next put start
        // at the first coordinate.
        mTextureBuffer.position(0);
    }

    /**
     * mTextureBuffer  用来表示纹理的坐标
     * mVertexBuffer   用来表示顶点的坐标
     */
    private void initBuffers(boolean is_I420) {
        // glVertexAttribPointer reads the buffer memory directly, so it must be direct and
        // native-order; 12 floats x 4 bytes = 48 bytes, the size of every coordinate table.
        ByteBuffer b = ByteBuffer.allocateDirect(mTexturePoints270.length * 4);
        b.order(ByteOrder.nativeOrder());
        mTextureBuffer = b.asFloatBuffer();
        mTextureBuffer.put(mTexturePoints0);
        mTextureBuffer.position(0);

        b = ByteBuffer.allocateDirect(mVertexPoints.length * 4);
        b.order(ByteOrder.nativeOrder());
        mVertexBuffer = b.asFloatBuffer();
        mVertexBuffer.put(mVertexPoints);
        mVertexBuffer.position(0);

        if (is_I420) {
            mFragmentShader = mI420FragmentShader;
        } else {
            mFragmentShader = mNV21FragmentShader;
        }

        // 创建OpenGL ES程序，注意：需要在OpenGL渲染线程中创建，否则无法渲染
        this.mProgramId = ShaderUtil.createProgram(mVertexShader, mFragmentShader);

        this.mTextureHandle = GLES20.glGetAttribLocation(mProgramId, "inputTexture");
        this.mVertexHandle = GLES20.glGetAttribLocation(mProgramId, "position");

    }

    protected void initTexelOffsets() {
        // glGetUniformLocation returns -1 when the program has no such uniform, and GL ignores
        // glUniform1f on location -1.
        this.mWidthOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureWidthOffset");
        this.mHeightOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureHeightOffset");
    }

    private void setOffset() {
        // Each offset is one texel step in normalized coordinates, e.g. an output width of 480
        // gives 1.0 / 480, about 0.00208; the values reach GL in the next onDraw.
        float ratio = getHorizontalTexelOffsetRatio();
        setFloat(this.mWidthOffsetHandle, ratio / mOutputWidth);
        setFloat(this.mHeightOffsetHandle, ratio / mOutputHeight);
    }

    protected void setFloat(final int location, final float floatValue) {
        // Captures location and value and defers glUniform1f to the GL thread, where the program
        // is current.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    protected void runOnDraw(final Runnable runnable) {
        // Locks the same queue as runAll, so threads can add tasks while the GL thread drains.
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                // Drains until empty while holding the lock, so producers wait and tasks added by
                // a running task on this thread are run in the same pass.
                queue.poll().run();
            }
        }
    }

    public void updateI420Buffer(final ByteBuffer data, final int width, final int height) {
        // Queues an upload only when nothing is pending, so frames arriving faster than onDraw
        // drains them are dropped instead of piling up; any pending task, such as a queued
        // uniform, also causes the frame to be dropped.
        if(mRunOnDraw.isEmpty())
            runOnDraw(new Runnable() {

                @Override
                public void run() {
                    // For 640x480, Y fills bytes 0 to 307199, U is 76800 bytes from offset 307200
                    // and V is 76800 bytes from offset 384000, 460800 bytes in all; data must be
                    // array-backed, since its array is read directly.
                    ByteBuffer buffer_u = ByteBuffer.allocate((width) * height / 4);
                    ByteBuffer buffer_v = ByteBuffer.allocate((width) * height / 4);
                    byte[] array = data.array();

                    System.arraycopy(array, width * height, buffer_u.array(), 0, (width) * height / 4);

                    System.arraycopy(array, width * height * 5 / 4, buffer_v.array(), 0, (width) * height / 4);
                    mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
                    mTextureUId = OpenGlUtils.loadYUVTexture(buffer_u, width / 2, height / 2, mTextureUId);
                    mTextureVId = OpenGlUtils.loadYUVTexture(buffer_v, width / 2, height / 2, mTextureVId);
                }
            });
    }

    //获得接收的yuv数组
    public void updateNV21Buffer(final ByteBuffer data, final int width, final int height) {
        if(mRunOnDraw.isEmpty())
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // The interleaved VU plane is width*height/2 bytes, so a buffer shorter than Y
                    // plus that, under 460800 bytes for 640x480, is skipped and the previous
                    // textures stay on screen.
                    int length = (width) * (height) / 2;
                    byte[] array = data.array();
                    if (width * height + length > array.length) {
                        return;
                    }

                    ByteBuffer buffer_u = ByteBuffer.allocate((width) * height / 2);
                    // 交错的 VU 平面紧跟在 Y 平面之后
                    System.arraycopy(array, width * height, buffer_u.array(), 0, width * height / 2);
                    mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
                    // The VU plane becomes a width/2 x height/2 texture, two bytes per texel,
                    // which the NV21 shader reads as red and alpha.
                    mTextureUId = OpenGlUtils.loadUVTexture(buffer_u, width/2, height/2, mTextureUId);
                }
            });
    }

    /**
     * YV12 has I420's plane sizes but stores V first; swapping the copy targets lets the same
     * three-sampler I420 shader render it.
     */
    public void updateYV12Buffer(final ByteBuffer data, final int width, final int height) {
        if(mRunOnDraw.isEmpty())
            runOnDraw(new Runnable() {

                @Override
                public void run() {
                    ByteBuffer buffer_u = ByteBuffer.allocate(width * height / 4);
                    ByteBuffer buffer_v = ByteBuffer.allocate(width * height / 4);
                    byte[] array = data.array();

                    // YV12 的 V 平面在 U 平面之前
                    System.arraycopy(array, width * height, buffer_v.array(), 0, width * height / 4);

                    System.arraycopy(array, width * height * 5 / 4, buffer_u.array(), 0, width * height / 4);
                    mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
                    mTextureUId = OpenGlUtils.loadYUVTexture(buffer_u, width / 2, height / 2, mTextureUId);
                    mTextureVId = OpenGlUtils.loadYUVTexture(buffer_v, width / 2, height / 2, mTextureVId);
                }
            });
    }


    /**
     * 按预览尺寸创建显示预览的纹理ID，
     * 色度平面先填充为中间值 128
     */
    public void setPreviewSize(int width, int height) {
        // Textures are rebuilt only on the first call or when the size changes, so repeated calls
        // with the same size do nothing.
        if (mGLRgbBuffer == null || mPreviewWidth != width || mPreviewHeight != height) {
            this.mPreviewWidth = width;
            this.mPreviewHeight = height;

            mGLRgbBuffer = ByteBuffer.allocate(width * height * 4);

            if (!isRenderYuvBuffer) {
                mTextureId = OpenGlUtils.loadTexture(mGLRgbBuffer, width, height, mTextureId);
            } else {
                if (isRenderI420Buffer) {
                    // Chroma is filled with 128 so the zero Y plane shows black: Y = 0 with U and
                    // V near 0.5 gives r, g and b near 0 in the shader.
                    ByteBuffer buffer_u = ByteBuffer.allocate((width) * height / 4);
                    ByteBuffer buffer_v = ByteBuffer.allocate((width) * height / 4);
                    for (int i = 0; i < width * height / 4; i++) {
                        buffer_u.array()[i] = (byte) 128;
                        buffer_v.array()[i] = (byte) 128;
                    }

                    mTextureYId = OpenGlUtils.loadYUVTexture(mGLRgbBuffer, width, height, mTextureYId);

                    mTextureUId = OpenGlUtils.loadYUVTexture(buffer_u, width / 2, height / 2, mTextureUId);
                    mTextureVId = OpenGlUtils.loadYUVTexture(buffer_v, width / 2, height / 2, mTextureVId);

                } else {

                    // NV21 mode needs one interleaved chroma buffer of width*height/2 bytes, e.g.
                    // 153600 for 640x480, all set to 128.
                    ByteBuffer buffer_u = ByteBuffer.allocate(width * height / 2);
                    for (int i = 0; i < width * height / 2; i++) {
                        buffer_u.array()[i] = (byte) 128;
                    }
                    mTextureYId = OpenGlUtils.loadYUVTexture(mGLRgbBuffer, width, height, mTextureYId);
                    mTextureUId = OpenGlUtils.loadUVTexture(buffer_u, width / 2, height / 2, mTextureUId);
                }
            }
        }
    }

    public int getTextureId() {
        return mTextureId;
    }


    public int getTextureYId() {
        return mTextureYId;
    }


    public int getTextureUId() {
        return mTextureUId;
    }


    public int getTextureVId() {
        return mTextureVId;
    }

    /**
     * 返回外部纹理ID，GLRenderer 用它创建 SurfaceTexture
     */
    public int getExternalTextureId() {
        return mExternalTextureId;
    }


    public int getProgramId() {
        return mProgramId;
    }

    public void onDestroy() {

    }

    public void changePreview() {
        mIsShowBeautyFace = !mIsShowBeautyFace;
    }

    public static void setIsShowBeautyFace(boolean isShow) {
        mIsShowBeautyFace = isShow;
    }

    /**
     * GLRenderer passes the fitted viewport size here; setOffset then queues the per-texel offsets
     * for the next onDraw.
     */
    public void setOutputSize(int width, int height) {
        this.mOutputWidth = width;
        this.mOutputHeight = height;
        setOffset();
    }

    /**
     * Public and static, so the mode is shared by all instances: isRenderYuvBuffer chooses between
     * the single RGB texture and the YUV planes, and isRenderI420Buffer chooses three planes or Y
     * plus interleaved chroma; onDraw and setPreviewSize read them at each call.
     */
    public static boolean isRenderYuvBuffer = true;
    public static boolean isRenderI420Buffer = true;

}

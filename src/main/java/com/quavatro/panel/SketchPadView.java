/*
 * A drawing surface with three layers: a scaled background bitmap, an offscreen fore bitmap that
 * holds committed strokes, and the pen stroke still in progress. On each touch down it creates a
 * fresh PenTool or EraserTool, extends it on moves, and on up draws it into the fore bitmap
 * through mCanvas and records it in UndoStack. UndoStack also appends each stroke to the static
 * PanelRegistry.strokeHandlers list, and the first onDraw after the one- or two-argument
 * constructor replays that list onto a fresh fore bitmap. Set the screen size through setmyBitmap
 * or setBkBitmap before layout, because onSizeChanged sizes the fore bitmap from it and not from
 * the view's own size.
 */
package com.quavatro.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.panel.callback.SketchTouchListener;
import com.quavatro.panel.callback.StrokeHandler;
import com.quavatro.panel.registry.PanelRegistry;
import com.quavatro.panel.util.BitmapUtils;

import java.util.ArrayList;

public class SketchPadView extends View {

    private static final String TAG = SketchPadView.class.getSimpleName();

    private Context mContext;

    private boolean mDrawStrokeEnable = true;
    /**
     * Any move or up while drawing is enabled sets this, and nothing here clears it; isDirty
     * returns it.
     */
    private boolean mDirty = false;
    /**
     * This is false while a gesture is being handled and true after ACTION_UP. onDraw then stops
     * painting the pen stroke separately, since the stroke is now in the fore bitmap.
     */
    private boolean mStrokeDone = false;
    /**
     * setForeBitmap sets this so that the next onSizeChanged keeps the supplied bitmap instead of
     * allocating a blank one; that one call clears it.
     */
    private boolean mSkipSizeSync = false;
    private boolean mUntouch = false;

    private int mBkColor = 0;
    // stroke type: 1 = pen, 2 = eraser
    private int mStrokeType = 1;
    private int mStrokeColor = 0xffff0000;
    private int mPenSize = 20;
    private int mEraserSize = 50;
    /**
     * These hold the fore bitmap size. The 100 by 100 start matters only as the value resizeCanvas
     * compares against.
     */
    private int mCanvasWidth = 100;
    private int mCanvasHeight = 100;
    /**
     * setmyBitmap or setBkBitmap sets these. They stay zero until then, which keeps onSizeChanged
     * from allocating a fore bitmap.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    private boolean mNeedsRedraw = true;

    private Paint mPaint = null;
    /**
     * This bitmap holds the committed strokes. mCanvas draws into it, and onDraw draws it unscaled
     * at the view's origin.
     */
    private Bitmap mForeBitmap = null;
    private UndoStack mHistory = null;
    /**
     * An untouched copy of the bitmap given to setForeBitmap; each history replay starts from a
     * copy of it.
     */
    private Bitmap mSavedForeBitmap = null;
    private Canvas mCanvas = null;
    private StrokeHandler mStrokeTool = null;
    private SketchTouchListener mCallback = null;
    private Bitmap mBkBitmap;
    /**
     * Set only by the one- and two-argument constructors; the first onDraw clears it after
     * replaying the stored history.
     */
    private boolean mFirstLayout = false;


    public SketchPadView(Context context) {
        this(context, null);
    }

    public SketchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mFirstLayout = true;

        init();

    }

    /**
     * This path leaves mFirstLayout false and mContext unset, so the first onDraw does not replay
     * history.
     */
    public SketchPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * Calling init here replaces mCanvas and mHistory and resets the stroke type to pen; the new
     * canvas is rebound to any existing fore bitmap.
     */
    public void setmyBitmap(Bitmap bitmap, int mscreenWidth, int mscreenHeight) {

        mBkBitmap = bitmap;
        mScreenWidth = mscreenWidth;
        mScreenHeight =  mscreenHeight;

        init();
    }

    @Override
    public boolean isDirty() {
        return mDirty;
    }

    public void setDrawStrokeEnable(boolean isEnable) {
        mDrawStrokeEnable = isEnable;
    }

    public void setBkColor(int bkColor) {
        if (mBkColor != bkColor) {
            mBkColor = bkColor;
            this.invalidate();
        }
    }

    /**
     * Null or the current bitmap is ignored. The old fore bitmap is recycled, then two copies are
     * kept: one to draw on and one as the base that history replay restores.
     */
    public void setForeBitmap(Bitmap bitmap) {
        if (bitmap != mForeBitmap && bitmap != null) {
            if (mForeBitmap != null) {
                mForeBitmap.recycle();
            }
            mSkipSizeSync = true;
            mSavedForeBitmap = BitmapUtils.copy(bitmap);
            mForeBitmap = BitmapUtils.copy(bitmap);
            if (mForeBitmap != null && mCanvas != null) {
                mCanvas.setBitmap(mForeBitmap);
            }
            mNeedsRedraw = true;
            this.invalidate();
        }
    }

    public Bitmap getForeBitmap() {
        return mForeBitmap;
    }

    /**
     * Replaces the background with a transparent bitmap of the given size, and records that size
     * as the screen size used by onDraw scaling and by onSizeChanged.
     */
    public void setBkBitmap(int mscreenWidth, int mscreenHeight) {
        mBkBitmap = Bitmap.createBitmap(mscreenWidth, mscreenHeight, Bitmap.Config.ARGB_8888);
        mBkBitmap.eraseColor(0);
        mScreenWidth = mscreenWidth;
        mScreenHeight = mscreenHeight;
        this.invalidate();
    }

    public Bitmap getBkBitmap() {
        return mBkBitmap;
    }

    /**
     * Each call builds a new tool from the current size and colour, so the previous tool's path
     * stays intact in history. Values other than 1 or 2 keep the current tool but still store the
     * type.
     */
    public void setStrokeType(int strokeType) {
        switch (strokeType) {
            case 1:
                mStrokeTool = new PenTool(mPenSize, mStrokeColor);
                break;
            case 2:
                mStrokeTool = new EraserTool(mEraserSize);
                break;
            default:
                break;
        }
        mStrokeType = strokeType;
    }

    /**
     * The size is only stored here. It takes effect when setStrokeType next builds a tool, which
     * onTouchEvent does on every ACTION_DOWN.
     */
    public void setStrokeSize(int size, int strokeType) {
        switch (strokeType) {
            case 1:
                mPenSize = size;
                break;

            case 2: {
                mEraserSize = size;
            }
            break;

            default:
                break;
        }
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    /**
     * Always returns the pen size, even while the eraser is selected.
     */
    public int getStrokeSize() {
        return mPenSize;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * Enables and builds the view's drawing cache, then returns the result of passing it through
     * BitmapUtils.copy.
     */
    public Bitmap getCanvasSnapshot() {
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache(true);
        Bitmap bmp = getDrawingCache(true);
        return BitmapUtils.copy(bmp);
    }

    public void setCallback(SketchTouchListener callback) {
        mCallback = callback;
    }

    public SketchTouchListener getCallback() {
        return mCallback;
    }

    public void redrawHistory() {
        if (mHistory != null) {
            mHistory.redraw();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;

        if (mUntouch) {

        } else {
            if (this.mCallback != null) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mCallback.onDown(this, event);
                } else if (MotionEvent.ACTION_UP == action) {
                    this.mCallback.onUp(this, event);
                }
            }

            if (mDrawStrokeEnable) {

                mStrokeDone = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A fresh tool for each gesture means the tool just stored in history is
                        // never reset by the next stroke, and any size or colour change since the
                        // last stroke now applies.
                        setStrokeType(mStrokeType);
                        mStrokeTool.startStroke(event.getX(), event.getY());
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mStrokeTool.moveStroke(event.getX(), event.getY());
                        // the eraser is applied to the fore bitmap while moving
                        if (2 == mStrokeType) {
                            // DST_OUT clears pixels only on the canvas it is drawn onto, so the
                            // eraser path goes into the fore bitmap on every move rather than only
                            // on up.
                            mStrokeTool.drawStroke(mCanvas);
                        }
                        this.invalidate();
                        mDirty = true;
                        mNeedsRedraw = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mStrokeDone = true;
                        // isActive is false when no move added a segment, so a plain tap is drawn
                        // but not kept in history. The stored object is the same tool, so the line
                        // that endStroke adds next is part of the replayed path too.
                        if (mStrokeTool.isActive()) {
                            mHistory.addTool(mStrokeTool);
                        }
                        mStrokeTool.endStroke(event.getX(), event.getY());
                        // Commits the finished stroke to the fore bitmap. From here on,
                        // mStrokeDone stops onDraw from painting it a second time on top.
                        mStrokeTool.drawStroke(mCanvas);
                        this.invalidate();
                        mDirty = true;
                        mNeedsRedraw = true;
                        break;
                    default:
                        break;
                }

            }
            result = true;
        }

        return result;
    }

    /**
     * Reallocates only for positive sizes that differ from the current ones. For example, 1080 by
     * 1920 against the initial 100 by 100 allocates, and a second call with the same size does
     * nothing.
     */
    protected void resizeCanvas(int newWidth, int newHeight) {
        if (newWidth > 0 && newHeight > 0
                && ((mCanvasWidth != newWidth) || (mCanvasHeight != newHeight))) {
            mCanvasWidth = newWidth;
            mCanvasHeight = newHeight;
            allocateForeBitmap(mCanvasWidth, mCanvasHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole background bitmap is scaled into the area from the origin to mScreenWidth by
        // mScreenHeight. A 540 by 960 bitmap with a 1080 by 1920 screen size is drawn at twice its
        // size.
        if (mBkBitmap != null) {
            RectF destRect = new RectF(0, 0, mScreenWidth,
                    mScreenHeight);
            Rect sourceRect = new Rect(0, 0, mBkBitmap.getWidth(),
                    mBkBitmap.getHeight());
            canvas.drawBitmap(mBkBitmap, sourceRect, destRect, mPaint);
            System.out.println(canvas.getHeight() + "---------------------" + canvas.getWidth() + "-----------" + mBkBitmap.getWidth() + "========" + mBkBitmap.getHeight());
        }
        if (mForeBitmap != null) {
            canvas.drawBitmap(mForeBitmap, 0, 0, mPaint);
        }

        // Happens once: every stroke in PanelRegistry is replayed onto a fresh fore bitmap when a
        // constructor has set mFirstLayout.
        if (mFirstLayout) {

            redrawHistory();
            mFirstLayout = false;
        }

        // the pen stroke in progress is drawn on screen only, not yet on the fore bitmap
        if (2 != mStrokeType && false == mStrokeDone) {
            mStrokeTool.drawStroke(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mSkipSizeSync) {
            resizeCanvas(mScreenWidth, mScreenHeight);
        }
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            mCanvasWidth = mScreenWidth;
            mCanvasHeight = mScreenHeight;
        }
        System.out.println(mCanvasWidth + "::::" + mCanvasHeight);
        mSkipSizeSync = false;

    }

    /**
     * History replay uses this to bind a copy of the given bitmap as the fore bitmap, so drawing
     * the replayed strokes leaves the saved base unchanged.
     */
    protected void setTempForeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (mForeBitmap != null) {
                mForeBitmap.recycle();
            }
            mForeBitmap = BitmapUtils.copy(bitmap);
            if (mForeBitmap != null && mCanvas != null) {
                mCanvas.setBitmap(mForeBitmap);
                this.invalidate();
            }
        }
    }

    /**
     * Each call creates a new UndoStack, but strokes already in PanelRegistry remain and are still
     * replayed.
     */
    protected void init() {
        mCanvas = new Canvas();
        if (mForeBitmap != null) {
            mCanvas.setBitmap(mForeBitmap);
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHistory = new UndoStack(this, 20);
        setStrokeType(1);
    }

    /**
     * The width comes from mCanvasWidth; both callers pass that same value, so only the height
     * argument is read.
     */
    protected void allocateForeBitmap(int width, int height) {
        mCanvasHeight = height;
        System.out.println("m_canvasWidth" + mCanvasWidth + ":m_canvasHeight" + mCanvasHeight);
        Bitmap bitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight,
                Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            mForeBitmap = bitmap;
            mCanvas.setBitmap(mForeBitmap);
        }
    }

    public void setUntouch(Boolean b) {
        this.mUntouch = b;
    }

    /**
     * Records finished strokes and replays them onto a base bitmap. Each stroke goes into this
     * instance's list and into the static PanelRegistry list, and canUndo and redraw read only the
     * registry, so they see strokes added through any UndoStack.
     */
    public class UndoStack {

        private int mStackSize = 0;
        private SketchPadView mSketchPad = null;
        private ArrayList<StrokeHandler> mAddedTools = new ArrayList<StrokeHandler>();
        private ArrayList<StrokeHandler> mTempTools = new ArrayList<StrokeHandler>();
        private ArrayList<StrokeHandler> mSpareTools = new ArrayList<StrokeHandler>();

        public UndoStack(SketchPadView sketchPad, int stackSize) {
            mSketchPad = sketchPad;
            mStackSize = stackSize;
        }

        public boolean canUndo() {
            return PanelRegistry.strokeHandlers.size() > 0;
        }

        public void addTool(StrokeHandler tool) {
            if (tool != null) {
                mAddedTools.add(tool);
                PanelRegistry.strokeHandlers.add(tool);
            }
        }

        /**
         * Restores the base, either a copy of the saved fore bitmap or a new blank one at canvas
         * size. It then draws every registered stroke in the order added, so an eraser stroke
         * clears only what earlier strokes drew; an empty registry leaves everything as it is.
         */
        public void redraw() {
            if (canUndo() && mSketchPad != null) {
                if (mSavedForeBitmap != null) {
                    mSketchPad.setTempForeBitmap(mSketchPad.mSavedForeBitmap);
                } else {
                    mSketchPad.allocateForeBitmap(mSketchPad.mCanvasWidth, mSketchPad.mCanvasHeight);
                }

                Canvas canvas = mSketchPad.mCanvas;

                for (StrokeHandler strokeHandler : PanelRegistry.strokeHandlers) {
                    strokeHandler.drawStroke(canvas);
                }
                mSketchPad.invalidate();
            }
        }
    }
}

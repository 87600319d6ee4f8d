/*
 * Draws rising heart animations on a transparent SurfaceView that sits above other content. Each
 * onLike builds a HeartAnimation with a chosen bitmap, queues it in pendingFrames and starts one
 * background draw thread if none is running. About every 40 ms that thread moves one pending
 * animation into activeFrames and advances each active one along a cubic Bézier path with fading
 * alpha over 5 seconds. It then drops expired animations and paints the rest onto the locked
 * canvas. Surface callbacks gate drawing, and reset() empties the queues and ends the loop.
 */
package com.cyvozo.gift.roomheart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.R;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.cyvozo.gift.roomheart.model.LayoutOffset;
import com.cyvozo.gift.roomheart.model.RootResource;
import com.cyvozo.gift.roomheart.model.cache.LikeResourceManager;
import com.cyvozo.gift.util.BitmapRecolor;
import com.cyvozo.gift.util.BitmapUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.common.async.BackgroundTask;
import com.quavatro.cyvozo.common.plugin.model.Resource;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.HttpSubscriber;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 飞心动画 view
 */
public class RoomHeartView extends SurfaceView implements SurfaceHolder.Callback, RoomHeartContract.LikeListener {

    // 控制动画线程的开关
    private volatile boolean running = false;

    // 动画线程
    private Thread drawThread = null;

    // 动画线程任务
    private DrawTask drawTask = new DrawTask(this);

    // 绘制动画的画笔
    private Paint bitmapPaint = new Paint();

    // 清屏用的画笔
    private Paint clearPaint = new Paint();

    // 红心着色用
    private BitmapRecolor heartColorizer = new BitmapRecolor();

    // API 18 上清屏用的rect
    private Rect clearRect = new Rect();

    // 随机数，决定飞心从左侧还是右侧飞出
    private Random random = new Random();

    // 绘画用的canvas
    private Canvas canvas = null;

    // surface准备好了没
    private boolean surfaceReady = false;

    // 默认的红心bitmap
    private static Bitmap heartIcon = null;

    // 正在绘制动画
    private ConcurrentLinkedQueue<HeartAnimation> activeFrames = new ConcurrentLinkedQueue<>();

    // 等待绘制的动画
    private ConcurrentLinkedQueue<HeartAnimation> pendingFrames = new ConcurrentLinkedQueue<>();

    // 有颜色的红心缓存
    private HashMap<String, Bitmap> colorBitmapCache = new HashMap<>();

    // 点赞红心 bitmap 缓存
    private SparseArray<Bitmap> likeBitmaps = new SparseArray<>();

    public RoomHeartView(Context context) {
        super(context);

        // The default heart is scaled to these two dimension sizes. heartIcon is static, so each
        // new view replaces the bitmap shared by every instance.
        int drawableWidth = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_24);
        int drawableHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_22);

        heartIcon = BitmapUtils.loadScaledBitmap(context, R.drawable.mg_room_icon_attention_b_2,
                drawableWidth, drawableHeight);

        // Recolored hearts are derived from this base until handleResources swaps in a downloaded
        // icon.
        heartColorizer.setBitmap(heartIcon);


        // Drawing with CLEAR sets pixels to transparent; each frame starts this way to erase the
        // previous one.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // clearRect runs from the origin to the two computed sizes, and drawHearts uses it only on
        // API 18.
        clearRect.left = 0;
        clearRect.top = 0;

        float clearRectWidth = context.getResources().getDimension(R.dimen.dimens_dip_150);
        clearRect.right = (int) AndroidUnit.DP.toPx(clearRectWidth);

        float clearRectHeight = context.getResources().getDimension(R.dimen.dimens_dip_220);
        clearRect.bottom = (int) AndroidUnit.DP.toPx(clearRectHeight);

        // On top of the window with a TRANSLUCENT format, the surface shows whatever is behind it
        // wherever no heart is drawn.
        setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // The surface callbacks toggle surfaceReady, which lockAndDraw checks before locking.
        holder.addCallback(this);

        initResources();
    }

    private void initResources() {
        // Starts the resource load off the caller's thread; its results come back on the main
        // thread.
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                loadHeartResources();
            }
        }.execute();
    }

    /**
     * 收到点赞时生成一颗飞心
     */
    @Override
    public void onLike(HeartColor color, int resourceId) {
        // Invoked as a LikeListener, for example from LikeMessageQueue.dispatchNext, with the
        // message's color and like id.
        spawnHeart(color, resourceId);
    }

    /**
     * 加载点赞动画资源
     */
    private void loadHeartResources() {
        // The filter drops null emissions so handleResources can dereference its argument, and
        // observeOn delivers onNext on the main thread; onFinish does nothing.
        LikeResourceManager.getInstance().loadResources()
                .filter(new Func1<RootResource, Boolean>() {
                    @Override
                    public Boolean call(RootResource rootResource) {
                        return rootResource != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<RootResource>() {
                    @Override
                    public void onNext(RootResource rootResource) {
                        handleResources(rootResource);
                    }

                    @Override
                    protected void onFinish() {
                    }
                });
    }

    /**
     * 随机选取一个资源，加载其图标作为红心底图
     */
    private void handleResources(RootResource rootResource) {
        // With no resources, the colorizer keeps the default heart as its base.
        if (rootResource.resources == null || rootResource.resources.size() == 0) {
            return;
        }

        int resourceSize = rootResource.resources.size();
        // Picks one resource uniformly with the manager's Random; for example, a size of 3 yields
        // index 0, 1 or 2.
        int index = LikeResourceManager.getInstance().getRandom().nextInt(resourceSize);
        Resource resource = rootResource.resources.get(index);

        if (resource != null) {
            BitmapUtils.BitmapCallBack bitmapCallBack = new BitmapUtils.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(int customerId, Bitmap bitmap) {
                    // Only a valid bitmap replaces the base. Colors already in colorBitmapCache
                    // keep the bitmap they were made from, and only colors recolored later use the
                    // new one.
                    if (BitmapUtils.isValidBitmap(bitmap)) {
                        heartColorizer.setBitmap(bitmap);
                    }
                }
            };
            String iconUrl = ImageUrlBuilder.resolveUrl(resource.icon);
            // resource.id is passed as the callback's customerId, which the callback ignores.
            BitmapUtils.loadAvatarAsync(iconUrl, resource.id, bitmapCallBack);
        }
    }

    /**
     * 生成飞心动画
     */
    private void spawnHeart(HeartColor heartColor, int resourceId) {
        // nextInt(2) returns 0 or 1, so each side has even odds; true selects the left-side
        // control points.
        boolean left = random.nextInt(2) != 0;
        HeartAnimation evaluator;
        // A resourceId of 0 draws the heart, recolored when a color is given; any other id looks
        // up a dedicated icon in the manager's cache.
        if (resourceId == 0) {  // 普通点赞
            if (heartColor == null) {  // 默认的心
                evaluator = new HeartAnimation(getHeight(), left, heartIcon);
            } else {
                // The key is the color's toString, so each distinct string is recolored once until
                // reset clears the cache.
                String colorString = heartColor.toString();
                Bitmap recoloredBitmap;
                if (colorBitmapCache.containsKey(colorString)) {
                    recoloredBitmap = colorBitmapCache.get(colorString);
                } else {
                    recoloredBitmap = heartColorizer.applyHeartColor(heartColor);
                    colorBitmapCache.put(colorString, recoloredBitmap);
                }
                evaluator = new HeartAnimation(getHeight(), left, recoloredBitmap);
            }
        } else {  // 专属点赞图标
            // Falls back to the default heart when the cache holds no valid bitmap for this id.
            Bitmap likeIcon = LikeResourceManager.getInstance().getBitmapCache().get(resourceId);
            if (BitmapUtils.isValidBitmap(likeIcon)) {
                evaluator = new HeartAnimation(getHeight(), left, likeIcon);
            } else {
                evaluator = new HeartAnimation(getHeight(), left, heartIcon);
            }
        }
        // startTime drives everything: updateFrames derives the path progress from it, and
        // renderFrame derives the 500 ms grow-in.
        evaluator.startTime = System.currentTimeMillis();
        pendingFrames.offer(evaluator);
        startDrawing();
    }

    /**
     * 开启动画
     */
    private void startDrawing() {
        // Only the first like after construction or reset starts a thread; later likes are simply
        // queued. reset nulls drawThread, so the next like creates a fresh one.
        if (!running) {
            running = true;
            setVisibility(View.VISIBLE);
            if (drawThread == null) {
                drawThread = new Thread(drawTask, "RoomHeartDrawThread");
                // Priority 3 is below Thread.NORM_PRIORITY, and the task also drops to
                // THREAD_PRIORITY_BACKGROUND on each pass.
                drawThread.setPriority(3);
                drawThread.start();
            }
        }
    }

    /**
     * 更新动画
     */
    private void updateFrames() {
        // 将等待绘制的动画放入可以执行动画的队列中
        if (!pendingFrames.isEmpty()) {
            try {
                // Only one pending animation is promoted per tick, so a burst of 10 likes enters
                // over roughly ten 40 ms ticks. If promotion throws, every pending like is
                // discarded.
                activeFrames.add(pendingFrames.poll());
            } catch (Exception e) {
                pendingFrames.clear();
                ThrowableExtension.printStackTrace(e);
                return;
            }
        }

        int activeFrameCount = activeFrames.size();
        if (activeFrameCount == 0) {
            return;
        }

        LinkedList<HeartAnimation> dels = new LinkedList<>();

        long currentTime = System.currentTimeMillis();
        // Expired animations are collected and removed after the loop instead of during iteration.
        for (HeartAnimation animationL : activeFrames) {
            // 超过5秒的动画移除
            if (currentTime - animationL.startTime >= 5000) {
                dels.add(animationL);
                continue;
            }
            // t is the elapsed fraction of the 5-second life. At 1250 ms, t is 0.25, so alpha
            // becomes (1 - 0.25) * 255 = 191 and the point sits at curve parameter 0.25.
            float t = (currentTime - animationL.startTime) / 5000f;
            animationL.update(t);
        }
        activeFrames.removeAll(dels);
    }

    /**
     * 锁定画布，绘制动画内容
     */
    private void lockAndDraw(Canvas canvas) {
        // Drawing is skipped while the surface is gone.
        if (!surfaceReady) {
            return;
        }
        try {
            // The canvas argument is replaced by the locked canvas. lockCanvas can return null, so
            // unlockCanvasAndPost runs only for a canvas that was actually locked.
            canvas = getHolder().lockCanvas();
            if (canvas != null) {
                drawHearts(canvas);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (canvas != null) {
                try {
                    getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * 绘制动画
     */
    private synchronized void drawHearts(Canvas canvas) {
        // On API 18 (JELLY_BEAN_MR2) only clearRect is wiped; on every other level the whole
        // canvas is cleared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
            canvas.drawPaint(clearPaint);
        } else {
            canvas.drawRect(clearRect, clearPaint);
        }
        // Resets the paint to its defaults before renderFrame sets the alpha for each heart.
        bitmapPaint.reset();
        for (HeartAnimation animation : activeFrames) {
            if (animation == null) {
                continue;
            }
            // A false return stops drawing the remaining hearts for this frame only.
            if (!renderFrame(canvas, animation)) {
                break;
            }
        }
    }

    /**
     * 绘制一帧飞心，返回 false 时不再绘制后续的飞心
     */
    private boolean renderFrame(Canvas canvas, HeartAnimation heartAnimation) {
        Rect src = new Rect();
        Rect dst = new Rect();

        int width = heartAnimation.width;
        int height = heartAnimation.height;
        int dx;
        int dy;
        dx = dy = 0;

        long duration = System.currentTimeMillis() - heartAnimation.startTime;
        // For the first 500 ms the heart grows about its center. At 250 ms, percent is 0.5, so a
        // 48x44 bitmap draws at 24x22 with offsets (12, 11), which keeps its center fixed.
        if (duration < 500) {
            float percent = duration / 500f;
            width *= percent;
            height *= percent;
            dx = (heartAnimation.width - width) / 2;
            dy = (heartAnimation.height - height) / 2;
        }

        // The source is the whole bitmap, and the destination is the possibly shrunken box at the
        // current path position.
        src.left = 0;
        src.top = 0;
        src.right = heartAnimation.width;
        src.bottom = heartAnimation.height;

        dst.left = (int) heartAnimation.position.offsetX + dx;
        dst.top = (int) heartAnimation.position.offsetY + dy;
        dst.right = (int) (heartAnimation.position.offsetX + dx + width);
        dst.bottom = (int) (heartAnimation.position.offsetY + dy + height);
        // position.index holds the alpha computed by update, falling from 255 toward 0.
        bitmapPaint.setAlpha(heartAnimation.position.index);

        // An invalid bitmap skips only this heart; the loop continues with the next one.
        if (heartAnimation.bitmap == null || !BitmapUtils.isValidBitmap(heartAnimation.bitmap)) {
            return true;
        }

        int bitWidth = heartAnimation.bitmap.getWidth();
        if (bitWidth <= 0) {
            return false;
        }

        // Once reset clears running, the final pass after the loop draws no hearts and leaves only
        // the cleared canvas.
        if (!running) {
            return true;
        }
        canvas.drawBitmap(heartAnimation.bitmap, src, dst, bitmapPaint);
        return true;
    }

    /**
     * One heart's bitmap, size, start time and four Bézier control points; update(t) writes its
     * current position and alpha into position.
     */
    private class HeartAnimation {
        public long startTime = 0;
        private PointF[] controlPoints = new PointF[4];
        private Random random = new Random();
        private LayoutOffset position = null;
        public Bitmap bitmap = null;
        public int width;
        public int height;

        /**
         * from is the starting y, which spawnHeart passes as the view height, so hearts rise from
         * the bottom, horizontally centered. The view sizes are read once, here.
         */
        HeartAnimation(int from, boolean fromLeft, Bitmap bitmap) {
            this.bitmap = bitmap;
            position = new LayoutOffset();
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int centerX = (getWidth() - width) / 2;
            int staticRandomX = centerX;
            int segmentHeight = getHeight() / 6;
            int segmentWidth = staticRandomX / 2;
            // These clamps keep the nextInt bounds positive before layout: a width of 0 becomes 2,
            // giving nextInt(1), which is always 0.
            int maxRandomX = getWidth();
            if (maxRandomX <= 2) {
                maxRandomX = 2;
            }
            int maxRandomY = getHeight();
            if (maxRandomY <= 4) {
                maxRandomY = 4;
            }
            int randomX = random.nextInt(maxRandomX / 2);
            int randomY = random.nextInt(maxRandomY / 4);
            controlPoints[0] = new PointF(centerX, from);
            // Example: a 300x600 view and a 48-wide heart give centerX 126, segmentHeight 100 and
            // segmentWidth 63. The middle points sit at heights 200 and 100 plus randomY, and the
            // end point is near the top at randomY. The right-hand path mirrors x around centerX.
            if (fromLeft) {
                controlPoints[1] = new PointF(randomX + 0, segmentHeight * 2 + randomY);
                controlPoints[2] = new PointF(randomX + 0, segmentHeight + randomY);
                controlPoints[3] = new PointF(random.nextInt(60) + segmentWidth, randomY);
            } else {
                controlPoints[1] = new PointF(staticRandomX - randomX, segmentHeight * 2 + randomY);
                controlPoints[2] = new PointF(staticRandomX - randomX, segmentHeight + randomY);
                controlPoints[3] = new PointF(segmentWidth - random.nextInt(60), randomY);
            }
        }

        public void update(float t) {
            // Alpha falls linearly with t: 255 at t = 0 and 127 at t = 0.5.
            position.index = (int) ((1 - t) * 255);
            PointF point = bezierPoint(controlPoints, t);
            position.offsetX = point.x;
            position.offsetY = point.y;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * 使用三次贝塞尔曲线计算点的位置
     */
    private PointF bezierPoint(PointF[] controlPoints, float t) {
        PointF ret = new PointF();
        float cx = 3 * (controlPoints[1].x - controlPoints[0].x);
        float bx = 3 * (controlPoints[2].x - controlPoints[1].x) - cx;
        float ax = controlPoints[3].x - controlPoints[0].x - cx - bx;
        float cy = 3 * (controlPoints[1].y - controlPoints[0].y);
        float by = 3 * (controlPoints[2].y - controlPoints[1].y) - cy;
        float ay = controlPoints[3].y - controlPoints[0].y - cy - by;

        float tSquared = t * t;
        float tCubed = tSquared * t;

        ret.x = (ax * tCubed) + (bx * tSquared) + (cx * t) + controlPoints[0].x;
        ret.y = (ay * tCubed) + (by * tSquared) + (cy * t) + controlPoints[0].y;

        return ret;
    }

    // 静态内部类，通过弱引用持有 view
    private static class DrawTask implements Runnable {

        private WeakReference<RoomHeartView> viewRef;

        public DrawTask(RoomHeartView drawView) {
            // A weak reference lets the view be collected before the thread starts.
            viewRef = new WeakReference<>(drawView);
        }

        @Override
        public void run() {
            // If the view is already gone, the thread ends at once; otherwise this strong local
            // keeps the view alive until run returns.
            RoomHeartView drawView = viewRef.get();
            if (drawView == null) {
                return;
            }
            ConcurrentUtils.prepareThread();
            while (drawView.running) {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable warning) {
                }
                try {
                    // The 40 ms sleep caps drawing at about 25 frames per second.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // The loop exits when reset has cleared running or replaced drawThread, so a stale
                // thread stops even after a newer one starts.
                if (!drawView.running || drawView.drawThread != Thread.currentThread()) {
                    break;
                }
                try {
                    drawView.updateFrames();
                    drawView.lockAndDraw(drawView.canvas);
                } catch (Exception e) {
                    // A failure in any frame discards all hearts but keeps the loop running.
                    drawView.pendingFrames.clear();
                    drawView.activeFrames.clear();
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // One more draw after the loop: with the frames cleared by reset() it wipes the last one.
            drawView.lockAndDraw(drawView.canvas);
        }
    }

    /**
     * Clearing running and drawThread makes the current loop exit at its next check, after one
     * final cleared draw. Clearing the caches forces colors to be recolored again.
     */
    public void reset() {
        activeFrames.clear();
        pendingFrames.clear();
        running = false;
        drawThread = null;
        colorBitmapCache.clear();
        likeBitmaps.clear();
    }

}

/*
 * A FrameLayout overlay that plays emoji effects over a given rect for each uid. render wraps the
 * entity in an EmojiRenderTask, registers it in pendingTasks under to_uid, and runs it on the main
 * thread. The task positions its own SVGA view and image view, and plays each entry of
 * res.animation in order through AnimQueuePlayer, with files fetched by ResourceFileLoader. It
 * then shows the result image for its duration and posts a public message. Every path ends in
 * cleanup, which removes the views, unregisters the uid and calls renderCallback.playNext.
 * Detaching sets detached and cancels downloads, handler messages and tasks.
 */
package com.quavatro.cyvozo.render;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.common.collect.Optional;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.business.room.message2.PublicMessageHolder;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class EmojiRenderView extends FrameLayout implements EmojiRenderContract.RenderView {
    /**
     * Carries the posted and delayed cleanups; all of its pending messages are dropped on detach.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SVGAParser svgaParser;

    /**
     * Never null: setCallback(null) puts back the empty callback, so playNext is called without
     * checks.
     */
    private EmojiRenderContract.RenderView.RenderCallback renderCallback = EmojiCallbacks.emptyCallback();

    /*待渲染任务队列*/
    private SparseArray<Runnable> pendingTasks= new SparseArray<>();

    /**
     * Holds the download subscriptions of running animations so detach can cancel them.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * volatile because render may run off the main thread while attach and detach change it on the
     * main thread.
     */
    volatile boolean detached = false;

    public  EmojiRenderView(@NonNull Context context) {
        super(context);
        init();
    }

    public EmojiRenderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

    }

    @Override
    public void render(Rect rect,EmojiEntity entity) {
        if (detached || entity == null) return;

        EmojiRenderTask task = new EmojiRenderTask();
        task.setRect(rect);
        task.setEntity(entity);

        // The task is registered before it runs, so onTaskFinished sees the uid as busy. A second
        // render for the same uid replaces the entry, so only the newest task is tracked.
        pendingTasks.put(entity.to_uid,task);

        // The task adds and lays out child views, so it runs only on the main thread, and is
        // posted when render is called from another thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }

    }

    @Override
    public void setCallback(EmojiRenderContract.RenderView.RenderCallback callBack) {
        if (callBack == null) {
            renderCallback = EmojiCallbacks.emptyCallback();
        } else {
            renderCallback = callBack;
        }
    }

    /**
     * Starts the next effect only when no task is registered for the uid; a busy uid gets its next
     * effect from that task's cleanup instead.
     */
    @Override
    public void onTaskFinished(int uid) {
        Runnable task = pendingTasks.get(uid);
        if(task == null){
            renderCallback.playNext(uid);
        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set first so that render() calls coming from the cleanup callbacks below return at once.
        detached = true;
        if (subscriptions != null) {
            subscriptions.clear();
        }
        // 取消所有 loading
        if (mainHandler != null) {
            // This also drops posted cleanups and pending result timers; their tasks are cleaned
            // up by the loop below instead.
            mainHandler.removeCallbacksAndMessages(null);
        }

        if(pendingTasks != null) {
            // cleanup() 会从 pendingTasks 中移除自身,因此倒序遍历
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                int key = pendingTasks.keyAt(i);
                ((EmojiRenderTask)pendingTasks.get(key)).cleanup();
            }
            // The map is emptied and all children removed, so the view is empty if it is attached
            // again; errors from view removal are only logged.
            pendingTasks.clear();
        }
        try {
            removeAllViews();
        } catch(Exception e) {
            IKLog.debug(e.getMessage());
        }

        super.onDetachedFromWindow();
    }

    private class EmojiRenderTask implements Runnable {

        /**
         * Each task has its own SVGA view and image view, added to this layout when it runs and
         * removed in cleanup.
         */
        private SVGAImageView svgaView = new SVGAImageView(getContext());
        private SimpleDraweeView imageView = new SimpleDraweeView(getContext());
        private Rect rect;
        private EmojiEntity entity;

        public EmojiRenderTask() {
            // 仅播放一遍
            svgaView.setLoops(1);
            imageView.setVisibility(GONE);
            svgaView.setVisibility(GONE);
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public void setEntity(EmojiEntity entity) {
            this.entity = entity;
        }

        @Override
        public void run() {

            // Cleanup is posted rather than called directly, so the finish callback never runs
            // inside render().
            if (detached || rect== null || entity == null) {
                mainHandler.post(() -> cleanup());
                return;
            }

            // Both child views are placed over the rect: its size becomes their size, and its left
            // and top become margins.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
            lp.leftMargin = rect.left;
            lp.topMargin = rect.top;

            // 减去本视图的顶部偏移
            lp.topMargin -=  getBottom() - getHeight();
            // For example, rect.top 400 with this view's top at 100 gives a margin of 300, and
            // before Lollipop a 24 px status bar brings it to 276.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                lp.topMargin -=ScreenUtils.getStatusBarHeight(getContext());
            }

            // A view is added only the first time; if it already has a parent it is just
            // repositioned, so it is never added twice.
            if (svgaView.getParent() == null) {
                addView(svgaView, lp);
            } else {
                svgaView.setLayoutParams(lp);
            }

            if (imageView.getParent() == null) {
                addView(imageView, lp);
            } else {
                imageView.setLayoutParams(lp);
            }

            // If the entity has a res.animation list, it is played in order; an empty list goes
            // straight to the static result through AnimQueuePlayer. With no list, the result is
            // shown directly.
            Optional<List<EmojiEntity.ResourceBea.AnimBean>> animOop = Optional.ofNullable(entity)
                    .map(e -> e.res)
                    .map(r -> r.animation);
            if (animOop.isPresent()) {
                Runnable playAnim = new AnimQueuePlayer(animOop.get().iterator());
                playAnim.run();
            } else {
                showStaticResult();
            }

        }

        /**
         * Shows the result image for duration seconds, so a duration of 3 gives a 3000 ms delay
         * before cleanup; without a result, or once detached, cleanup is posted at once.
         * Separately, when the entity has a desc, a public message with its content and image is
         * posted on EventBus and added to ClubManagerInstance.
         */
        void showStaticResult() {
            Optional<EmojiEntity.ResourceBea.ResultBean> resultOop = Optional.ofNullable(entity)
                    .map(e -> e.res)
                    .map(r -> r.result);

            if(resultOop.isPresent() && !detached){
                imageView.setVisibility(VISIBLE);
                PortraitLoader.loadPicWithDpSize(resultOop.get().url, imageView, 0, 40, 40);
                mainHandler.postDelayed(() ->{
                    cleanup();
                }, resultOop.get().duration * 1000);
            } else {
                mainHandler.post(() -> cleanup());
            }

            Optional.ofNullable(entity).map(e -> e.desc).ifPresent(d -> {
                PublicMessage m = new PublicMessage(entity.liveId);
                m.content = d.content;
                if (entity.from != null) {
                    m.fromUser = entity.from.mapUserModel();
                }
                m.type = 66;
                m.emoji = d.img;
                EventBus.getDefault().post(new PublicMessageHolder(m));
                ClubManagerInstance.getInstance().addMessage(m);
            });
        }

        /**
         * Every path of a task ends here: it releases the image controller, stops the SVGA
         * animation, removes both views and hands control back through playNext for this uid.
         */
        private void cleanup() {
            if (imageView != null) {
                imageView.setController(null);
                imageView.setTag(null);
                try {
                    removeView(imageView);
                } catch(Exception e) {
                    IKLog.debug(e.getMessage());
                }
            }

            if (svgaView != null) {
                svgaView.setCallback(null);
                svgaView.stopAnimation(true);
                try {
                    removeView(svgaView);
                } catch(Exception e) {
                    IKLog.debug(e.getMessage());
                }
            }
            // Removed before the callback, because playNext may put a new task under the same uid,
            // and removing afterwards would drop it.
            pendingTasks.remove(entity.to_uid);
            renderCallback.playNext(entity.to_uid);
        }

        private class AnimQueuePlayer implements Runnable{

            /**
             * Walks the entity's animation list; each entry is consumed when its file is
             * requested.
             */
            private final Iterator<EmojiEntity.ResourceBea.AnimBean> animIterator;

            public AnimQueuePlayer(Iterator<EmojiEntity.ResourceBea.AnimBean> iterator) {
                animIterator = iterator;
                // A single parser is created lazily and shared by all tasks of this view.
                if (svgaParser == null) {
                    svgaParser = new SVGAParser(getContext());
                }
            }

            @Override
            public void run() {
                if (detached) return;

                // When the list is used up, or was empty, the static result follows.
                if (!animIterator.hasNext()) {
                    showStaticResult();
                    return;
                }

                // When the view's animation finishes, the next animation starts.
                svgaView.setCallback(new SvgaCallbackAdapter() {
                    @Override
                    public void onFinished() {
                        //播放动画
                        AnimQueuePlayer.this.run();
                    }
                });

                // The subscription is kept in subscriptions so detach can cancel a download in
                // progress. A failed download calls run again, which moves on to the next
                // animation.
                subscriptions.add(
                        ResourceFileLoader.getInstance()
                                .getResourceFile(animIterator.next().url)
                                .subscribe(this::loadSvgaFile, throwable -> {
                                    run();
                                })
                );
            }

            /**
             * Parses the file and plays it on svgaView; if the file cannot be opened, it moves on
             * to the next animation. The stream stays open until the parser reports completion or
             * an error, and is then closed.
             */
            void loadSvgaFile(File svgaFile){
                FileInputStream con = null;
                try {
                    con = new FileInputStream(svgaFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                if(con == null){
                    run();
                } else {
                    FileInputStream finalCon = con;
                    svgaParser.parse(con, svgaFile.getName(), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                            // The animation starts only while the view is still attached and
                            // svgaView is in the layout; the stream is closed either way.
                            if (!detached && svgaView != null && svgaView.getParent() != null) {
                                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                                svgaView.setVisibility(VISIBLE);
                                svgaView.setImageDrawable(drawable);
                                svgaView.startAnimation();
                            }
                            IoUtils.closeQuietly(finalCon);
                        }

                        @Override
                        public void onError() {
                            // A parse error skips to the next animation.
                            run();
                            IoUtils.closeQuietly(finalCon);
                        }
                    });
                }
            }
        }

    }
}

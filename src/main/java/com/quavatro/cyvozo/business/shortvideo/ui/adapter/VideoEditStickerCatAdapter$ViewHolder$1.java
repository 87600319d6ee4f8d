/*
 * Click listener on a sticker-category row. onClick packs the listener, the clicked view and a
 * join point for this method into a StickerCatClickClosure and gives it to
 * RoomVisitorAspect.aroundOnClick. performClick reads the row's current adapter position and marks
 * it as selected on the adapter. It then reports the view and the position to the adapter's item
 * click listener.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class VideoEditStickerCatAdapter$ViewHolder$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart;
    /**
     * The holder is kept so its position can be read at click time rather than at construction,
     * which keeps the reported position current after rows move.
     */
    final VideoEditStickerCatAdapter.ViewHolder holder;
    final VideoEditStickerCatAdapter adapter;

    static {
        initStaticPart();
    }

    VideoEditStickerCatAdapter$ViewHolder$1(VideoEditStickerCatAdapter.ViewHolder viewHolder, VideoEditStickerCatAdapter videoEditStickerCatAdapter) {
        this.holder = viewHolder;
        this.adapter = videoEditStickerCatAdapter;
    }

    private static void initStaticPart() {
        Factory factory = new Factory("VideoEditStickerCatAdapter.java", VideoEditStickerCatAdapter$ViewHolder$1.class);
        // Join point description for onClick, built once in the static initializer and shared by
        // all instances.
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.adapter.VideoEditStickerCatAdapter$ViewHolder$1", "android.view.View", "view", "", "void"), 92);
    }

    // Body of onClick, run by the aspect through the closure
    static final void performClick(VideoEditStickerCatAdapter$ViewHolder$1 listener, View view, JoinPoint point) {
        int pos = listener.holder.getAdapterPosition();
        // Selection is stored and a full refresh is requested before the callback runs, so the
        // listener already sees the new selection.
        listener.adapter.selectPosition(pos);
        listener.adapter.clickListener.onItemClick(view, pos);
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new StickerCatClickClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));
    }
}

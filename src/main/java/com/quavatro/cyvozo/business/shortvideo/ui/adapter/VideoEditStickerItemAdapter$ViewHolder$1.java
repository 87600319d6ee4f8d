/*
 * Click listener on a sticker row. onClick builds a join point for itself and hands a
 * StickerItemClickClosure, holding the listener, the view and the join point, to
 * RoomVisitorAspect.aroundOnClick. performClick reads the holder's current adapter position. Only
 * if that position points into the adapter's effects list does it select the row and report the
 * view and the position to the item click listener.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class VideoEditStickerItemAdapter$ViewHolder$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart;
    /**
     * The holder is kept so the position is looked up when the click happens, not when the
     * listener is made.
     */
    final VideoEditStickerItemAdapter.ViewHolder holder;
    final VideoEditStickerItemAdapter adapter;

    static {
        initStaticPart();
    }

    VideoEditStickerItemAdapter$ViewHolder$1(VideoEditStickerItemAdapter.ViewHolder viewHolder, VideoEditStickerItemAdapter videoEditStickerItemAdapter) {
        this.holder = viewHolder;
        this.adapter = videoEditStickerItemAdapter;
    }

    private static void initStaticPart() {
        Factory factory = new Factory("VideoEditStickerItemAdapter.java", VideoEditStickerItemAdapter$ViewHolder$1.class);
        // Join point description for onClick, built once per class in the static initializer.
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.adapter.VideoEditStickerItemAdapter$ViewHolder$1", "android.view.View", "view", "", "void"), 108);
    }

    // Body of onClick, run by the aspect through the closure
    static final void performClick(VideoEditStickerItemAdapter$ViewHolder$1 listener, View view, JoinPoint point) {
        int pos = listener.holder.getAdapterPosition();
        // Clicks are dropped when the holder has no position (-1), when the list is null, or when
        // the position is past the end. With 4 effects, only positions 0 to 3 get through.
        if (pos >= 0 && listener.adapter.effects != null && pos < listener.adapter.effects.size()) {
            listener.adapter.selectPosition(pos);
            listener.adapter.clickListener.onItemClick(view, pos);
        }
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new StickerItemClickClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));
    }
}

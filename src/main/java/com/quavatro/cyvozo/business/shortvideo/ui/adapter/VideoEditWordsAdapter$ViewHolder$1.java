/*
 * Handles clicks on a words item's parent layout. onClick does not act on the click itself. It
 * builds an AspectJ join point and hands RoomVisitorAspect's aroundOnClick a closure holding this
 * listener, the view and that join point. onClickBody does the handling: it marks the clicked row
 * selected in the adapter and then reports the position to the adapter's item click listener.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class VideoEditWordsAdapter$ViewHolder$1 implements View.OnClickListener {
    VideoEditWordsAdapter$ViewHolder$1(VideoEditWordsAdapter.ViewHolder viewHolder, VideoEditWordsAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }
    static {
        // The static part describing onClick's signature is built once, when the class loads, and
        // every onClick call reuses it in makeJP.
        Factory factory = new Factory("VideoEditWordsAdapter.java",     VideoEditWordsAdapter$ViewHolder$1.class);
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.adapter.VideoEditWordsAdapter$ViewHolder$1", "android.view.View", "view", "", "void"), 122);
    }
    // Original click body, run by the around-advice closure
    static final void onClickBody(VideoEditWordsAdapter$ViewHolder$1 listener, View view, JoinPoint joinPoint) {
        // The position is read at click time, not bind time, so it follows moved items. It can be
        // RecyclerView.NO_POSITION during a layout pass.
        int position = listener.viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Selecting first means every row is redrawn with the new highlight before the listener
        // hears of the click.
        listener.adapter.setSelectedPosition(position);
        // The adapter's listener must be set before the first click, because it is called here
        // without a null check.
        listener.adapter.itemClickListener.onItemClick(view, position);
    }
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, view);
        RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
        Object[] state = {this, view, joinPoint};
        roomVisitorAspect.aroundOnClick(new WordsClickClosure(state).linkClosureAndJoinPoint(69648));
    }
    final VideoEditWordsAdapter.ViewHolder viewHolder;
    final VideoEditWordsAdapter adapter;
    private static JoinPoint.StaticPart joinPointStaticPart;
}

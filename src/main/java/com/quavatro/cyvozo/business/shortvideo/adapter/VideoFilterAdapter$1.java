/*
 * Click listener for one filter row, tied to the adapter and to the row position it was created
 * for. A click goes through RoomVisitorAspect.aroundOnClick inside a FilterItemClickClosure.
 * handleClick then moves the selection mark from FilterManager's current index to this position
 * and refreshes both rows. It stores the new index and posts SynchronizeVideoEditFilterTips.
 */
package com.quavatro.cyvozo.business.shortvideo.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.shortvideo.event.SynchronizeVideoEditFilterTips;
import com.quavatro.cyvozo.business.shortvideo.videoedit.filter.FilterManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

class VideoFilterAdapter$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint;
    final VideoFilterAdapter adapter;
    final int position;

    static {
        createJoinPoints();
    }

    private static void createJoinPoints() {
        Factory factory = new Factory("VideoFilterAdapter.java", VideoFilterAdapter$1.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.shortvideo.adapter.VideoFilterAdapter$1", "android.view.View", "v", "",
                "void"), 92);
    }

    VideoFilterAdapter$1(final VideoFilterAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    static final void handleClick(VideoFilterAdapter$1 listener, View v, JoinPoint joinPoint) {
        int selectIndex;
        // Position 0 hides the shared seek bar; every other position shows it.
        if (listener.position == 0) {
            listener.adapter.seekBar.setVisibility(View.GONE);
        } else {
            listener.adapter.seekBar.setVisibility(View.VISIBLE);
        }
        selectIndex = FilterManager.getInstance().getSelectedIndex();
        // Clearing the old mark before setting the new one matters when both indexes are equal.
        // Clicking the already selected row 2 clears it and then reselects it, whereas the reverse
        // order would leave it unselected. The stored index must be a valid position in filters.
        listener.adapter.filters.get(selectIndex).setSelected(false);
        listener.adapter.notifyItemChanged(selectIndex);
        selectIndex = listener.position;
        listener.adapter.filters.get(selectIndex).setSelected(true);
        // The rebind that notifyItemChanged schedules is what applies the filter to the editor,
        // since bindFilterViewHolder calls setFilter for the selected item.
        listener.adapter.notifyItemChanged(selectIndex);
        FilterManager.getInstance().setSelectedIndex(selectIndex);
        EventBus.getDefault().post(new SynchronizeVideoEditFilterTips());
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.aspectOf();
        Object[] arguments = new Object[]{this, v, joinPoint};
        aspectOf.aroundOnClick(new FilterItemClickClosure(arguments).linkClosureAndJoinPoint(69648));
    }
}

/*
 * Recycler cell with no bound data whose root view opens the topic gather screen. A click is not
 * handled directly: onClick builds a join point, packs it with the holder and view into a closure,
 * and passes that to the room visitor aspect's around advice; the closure's run then calls
 * onRootClick.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.cell;

import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class HallShortVideoLiveCircleViewHolder extends BaseRecycleViewHolder implements View.OnClickListener
{

    private RelativeLayout rootView;

    public HallShortVideoLiveCircleViewHolder(View view)
    {
        super(view);
        rootView = (RelativeLayout) findView(R.id.root_view);
        if(rootView != null)
        {
            rootView.setOnClickListener(this);
        }
    }

    /**
     * Static description of onClick's execution, built once in the static initializer and reused
     * for every click's join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static
    {
        initJoinPoints();
    }

    private static void initJoinPoints()
    {
        Factory factory = new Factory("HallShortVideoLiveCircleViewHolder.java", HallShortVideoLiveCircleViewHolder.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.cell.HallShortVideoLiveCircleViewHolder",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                34);
    }

    @Override
    public void bindData(Object o, int position)
    {

    }

    /**
     * Real click body; the id check means only the root view triggers navigation, tagged with the
     * feedtab source.
     */
    static final void onRootClick(HallShortVideoLiveCircleViewHolder holder, View view, JoinPoint point)
    {
        if(view.getId() == R.id.root_view)
        {
            ShortVideoLauncher.openTopicGather(holder.getContext(), "feedtab");
        }
    }

    @Override
    public void onClick(View view)
    {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        // Slot order (holder, view, join point) is what the closure reads back in run.
        Object[] state = new Object[3];
        state[0] = this;
        state[1] = view;
        state[2] = joinPoint;
        HallLiveCircleClickClosure closure = new HallLiveCircleClickClosure(state);
        aspectOf.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }
}

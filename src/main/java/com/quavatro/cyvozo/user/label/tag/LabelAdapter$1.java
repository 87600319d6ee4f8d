/*
 * Handles a tap on one label in LabelAdapter, toggling that label while keeping the adapter's
 * chosenLabels list at three entries or fewer. Each tap goes through RoomVisitorAspect's around
 * advice, which reaches handleClick through LabelAdapterClickClosure, and the onClick static part
 * is built once in the static initializer. A new listener is made on each bind and keeps the
 * adapter, holder, model and position it was created with.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.user.label.entity.LabelModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class LabelAdapter$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickPart;
    final LabelAdapter adapter;
    final LabelAdapter.ViewHolder viewHolder;
    final LabelModel labelModel;
    final int position;

    LabelAdapter$1(LabelAdapter adapter, LabelModel labelModel, LabelAdapter.ViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.labelModel = labelModel;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // the click runs through the aspect's around advice, which calls handleClick via the closure
        JoinPoint jp = Factory.makeJP(onClickPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, jp};
        aspect.aroundClick(new LabelAdapterClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LabelAdapter.java", LabelAdapter$1.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.user.label.tag.LabelAdapter$1", "android.view.View", "v", "", "void"), 144);
    }

    /**
     * Selecting while three labels are chosen evicts the oldest first: with chosen [A, B, C],
     * tapping D clears A's flag, refreshes A's row and leaves [B, C, D]. Deselecting removes the
     * label by key through LabelModel.equals.
     */
    static final void handleClick(LabelAdapter$1 listener, View v, JoinPoint jp) {
        if(listener.labelModel.isSelected()) {
            // The view is set before the model flag flips, and both lines read the flag before the
            // flip; swapping them would show the opposite state.
            listener.viewHolder.textView.setSelected(!listener.labelModel.isSelected());
            listener.labelModel.setSelected(!listener.labelModel.isSelected());
            listener.adapter.chosenLabels.remove(listener.labelModel);
        } else {
            //替换标签
            if(listener.adapter.chosenLabels.size() == 3) {
                LabelModel oldest = listener.adapter.chosenLabels.remove(0);
                if(oldest != null && listener.adapter.labels != null) {
                    oldest.setSelected(false);
                    // indexOf also matches by label_key; a label no longer in the list gives -1
                    // and its row refresh is skipped.
                    int pos = listener.adapter.labels.indexOf(oldest);
                    if(pos >= 0 && pos < listener.adapter.labels.size()) {
                        listener.adapter.notifyItemChanged(pos);
                    }
                }
            }

            listener.viewHolder.textView.setSelected(!listener.labelModel.isSelected());
            listener.labelModel.setSelected(!listener.labelModel.isSelected());
            listener.adapter.chosenLabels.add(listener.labelModel);
        }

        // Rebinds the tapped row so its view is redrawn from the model's new selected flag.
        listener.adapter.notifyItemChanged(listener.position);
    }
}

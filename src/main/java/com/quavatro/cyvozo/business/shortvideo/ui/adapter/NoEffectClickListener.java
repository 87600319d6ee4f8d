/*
 * Click handler for the no-effect row. onClick wraps itself, the view and a join point in a
 * NoEffectClickClosure for RoomVisitorAspect.aroundOnClick, and toggleSelection runs when the
 * aspect proceeds. Toggling flips the entity's isSelected and, when a listener is set, reports
 * addEffect on deselect or onEffectSelected on select. It then swaps the row background.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class NoEffectClickListener implements View.OnClickListener {
    final View contentView;
    final EffectEntity effectEntity;
    final EffectPanelAdapter adapter;
    
    static final void toggleSelection(final NoEffectClickListener self, final View v, JoinPoint point) {
        // The entity is changed in place, so the adapter reads the new isSelected on its next bind
        // of this row.
        if (self.effectEntity.isSelected) {
            self.effectEntity.isSelected = false;
            if (self.adapter.clickListener != null) {
                self.adapter.clickListener.addEffect(self.effectEntity);
            }
            self.contentView.setBackgroundDrawable(self.adapter.adapterContext.getResources().getDrawable(R.drawable.short_video_effect_item_default_background));
        } else {
            self.effectEntity.isSelected = true;
            if (self.adapter.clickListener != null) {
                self.adapter.clickListener.onEffectSelected(self.effectEntity);
            }
            self.contentView.setBackgroundDrawable(self.adapter.adapterContext.getResources().getDrawable(R.drawable.short_video_effect_item_select_background));
        }
        
    }
    
    private static JoinPoint.StaticPart clickPoint;
    
    static {
        initAspectPoints();
    }
    
    /**
     * Called once from the static block so clickPoint is ready before the first onClick; the
     * recorded signature describes onClick(View v) returning void.
     */
    private static void initAspectPoints() {
        Factory fact = new Factory("SVEffectPanelAdapter.java", NoEffectClickListener.class);
        clickPoint =
                fact.makeSJP("method-execution", fact.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business" +
                        ".shortvideo.ui.adapter.SVEffectPanelAdapter$3", "android.view.View", "v", "", "void"), 148);
    }
    
    NoEffectClickListener(final EffectPanelAdapter adapter, final EffectEntity effectEntity, final View contentView) {
        this.adapter = adapter;
        this.effectEntity = effectEntity;
        this.contentView = contentView;
    }
    
    @Override
    public void onClick(final View v) {
        // 点击逻辑经由切面执行
        JoinPoint jp = Factory.makeJP(clickPoint, this, this, v);
        // toggleSelection runs only if aroundOnClick proceeds on the join point linked to this
        // closure; the flags value is passed unchanged.
        RoomVisitorAspect.getInstance().aroundOnClick(new NoEffectClickClosure(new Object[]{this, v, jp}).linkClosureAndJoinPoint(
                        69648));
    }
}

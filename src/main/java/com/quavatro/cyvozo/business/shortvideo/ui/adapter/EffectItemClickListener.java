/*
 * Click handler for a regular effect item in EffectPanelAdapter. onClick does not do the work
 * itself: it wraps the listener, the view and a join point in an EffectItemClickClosure and hands
 * that to RoomVisitorAspect.aroundOnClick. The body in handleItemClick runs when the aspect
 * proceeds. If the unpacked effect folder is missing, it starts an EffectDownloadTask. If the
 * folder is present, it toggles the entity's isSelected flag, the item background and the listener
 * callback.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils.ExecutorHolder;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.model.download.DownloadTask;
import com.quavatro.cyvozo.business.shortvideo.widget.RoundProgressBarWidthNumber;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.network.Network;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EffectItemClickListener implements View.OnClickListener {
    final EffectPanelAdapter adapter;
    final EffectEntity effectEntity;
    final ImageView downloadIcon;
    final RoundProgressBarWidthNumber loadingBar;
    final View container;
    
    static final void handleItemClick(final EffectItemClickListener self, final View v, JoinPoint point) {
        // Cuts the last extension, so a joined path ending in fx/glow.zip becomes fx/glow, the
        // folder the zip is later unpacked into.
        String effectPath = VideoPaths.getTempDir() + self.effectEntity.url;
        if (effectPath.lastIndexOf(".") != -1) {
            effectPath = effectPath.substring(0, effectPath.lastIndexOf("."));
        }
        
        boolean isExist = self.adapter.isEffectCached(effectPath);
        
        if (!isExist) {
            final String finalEffectPath = effectPath;
            if (Network.isNetworkAvailable(self.adapter.adapterContext)) {
                // Recorded before downloading so that downloadAndApplyEffect selects this item
                // only if no other download click happened meanwhile.
                self.adapter.selectedEffectId = self.effectEntity.id;//下载完成后据此判断是否选中
                String domainStr = RecordResourceManager.getInstance().mediaDomain;
                DownloadTask task = new EffectDownloadTask(self, finalEffectPath);
                // Passed in order: remote URL (media domain, slash, entity url), file name (entity
                // url plus .zip), expected md5 and effect id. The file name matches the zip name
                // that downloadAndApplyEffect looks for under the music dir.
                task.executeOnExecutor(ExecutorHolder.get(), domainStr + "/" + self.effectEntity.url, self.effectEntity
                        .url + ".zip", self.effectEntity.md5, self.effectEntity.id);
            } else {
                ToastUtils.show("无网络连接，请检查网络设置");
            }
            
        } else {
            // For a cached item the click toggles selection: deselecting reports addEffect and
            // selecting reports onEffectSelected, each only when a listener is set.
            if (self.effectEntity.isSelected) {
                self.effectEntity.isSelected = false;
                self.container.setBackgroundResource(R.drawable.short_video_effect_item_default_background);
                if (self.adapter.clickListener != null) {
                    self.adapter.clickListener.addEffect(self.effectEntity);
                }
            } else {
                self.effectEntity.isSelected = true;
                self.container.setBackgroundResource(R.drawable.short_video_effect_item_select_background);
                if (self.adapter.clickListener != null) {
                    self.adapter.clickListener.onEffectSelected(self.effectEntity);
                }
            }
        }
        
    }
    
    private static JoinPoint.StaticPart clickPoint;
    
    static {
        initAspectPoints();
    }
    
    /**
     * Runs once from the static block so that clickPoint exists before any onClick builds its join
     * point from it.
     */
    private static void initAspectPoints() {
        Factory fact = new Factory("SVEffectPanelAdapter.java", EffectItemClickListener.class);
        clickPoint =
                fact.makeSJP("method-execution", fact.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business" +
                        ".shortvideo.ui.adapter.SVEffectPanelAdapter$4", "android.view.View", "v", "", "void"), 187);
    }
    
    EffectItemClickListener(final EffectPanelAdapter adapter, final EffectEntity effectEntity, final ImageView downloadIcon, final RoundProgressBarWidthNumber loadingBar, final View container) {
        this.adapter = adapter;
        this.effectEntity = effectEntity;
        this.downloadIcon = downloadIcon;
        this.loadingBar = loadingBar;
        this.container = container;
    }
    
    @Override
    public void onClick(final View v) {
        // 点击逻辑经由切面执行
        JoinPoint jp = Factory.makeJP(clickPoint, this, this, v);
        // handleItemClick runs only if aroundOnClick proceeds on the join point linked to this
        // closure; the flags value is passed unchanged.
        RoomVisitorAspect.getInstance().aroundOnClick(new EffectItemClickClosure(new Object[]{this, v, jp}).linkClosureAndJoinPoint(
                        69648));
    }
}

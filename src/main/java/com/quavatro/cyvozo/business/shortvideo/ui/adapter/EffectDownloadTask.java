/*
 * Download task started when an effect item is clicked. While it runs, it shows the item's
 * download icon and a progress bar from 0 to 100 and disables the item. When it ends, it restores
 * the item and, on success, asks the adapter to unpack and apply the effect at the stored path.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import com.quavatro.cyvozo.business.shortvideo.model.download.DownloadTask;

class EffectDownloadTask extends DownloadTask {
    final String finalEffectPath;
    final EffectItemClickListener parent;
    long startTime;
    
    EffectDownloadTask(EffectItemClickListener parent, String effectPath) {
        super();
        this.startTime = 0L;
        this.parent = parent;
        this.finalEffectPath = effectPath;
    }
    
    @Override
    protected void onProgressUpdate(Object[] values) {
        // Published values are cast to Float; they should be fractions from 0 to 1, and they are
        // forwarded to updateProgress.
        this.updateProgress((Float[]) values);
    }
    
    @Override
    public void onPreExecute() {
        this.startTime = System.currentTimeMillis();
        this.parent.downloadIcon.setVisibility(View.VISIBLE);
        this.parent.loadingBar.setVisibility(View.VISIBLE);
        this.parent.loadingBar.setMax(100);
        this.parent.container.setEnabled(false);
    }
    
    protected void updateProgress(Float... values) {
        super.onProgressUpdate((Object[]) values);
        // Turns the fraction into a percent, rounded up: 0.423 becomes 42.3 and then 43, within
        // the bar's max of 100.
        this.parent.loadingBar.setProgress((int) Math.ceil(values[0].floatValue() * 100));
    }
    
    @Override
    public void onDownloaded(Boolean isSuccess, String effectId) {
        super.onDownloaded(isSuccess, effectId);
        this.parent.container.setEnabled(true);
        this.parent.loadingBar.setVisibility(View.GONE);
        this.parent.downloadIcon.setVisibility(View.GONE);
        if (isSuccess.booleanValue()) {
            this.parent.adapter.downloadAndApplyEffect(this.finalEffectPath, this.parent.effectEntity, this.parent.container);
        }
    }
}

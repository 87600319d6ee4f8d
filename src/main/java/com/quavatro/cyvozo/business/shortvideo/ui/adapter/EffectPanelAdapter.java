/*
 * Adapter for an effects panel with two row layouts, a no-effect row and a regular effect row,
 * picked by EffectEntity.isNoEffect. convert sets each row's background from isSelected and
 * attaches a NoEffectClickListener or an EffectItemClickListener. For regular rows it also shows a
 * download icon while the unpacked effect folder is missing, and loads the row icon from a local
 * file or the network. The package-private fields are shared with those listeners and with
 * EffectDownloadTask. A click records selectedEffectId and starts a download;
 * downloadAndApplyEffect later unpacks the zip in the background and selects the item only if that
 * id still matches.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.file.FileUtils2;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.EffectSelectListener;
import com.quavatro.cyvozo.business.shortvideo.widget.RoundProgressBarWidthNumber;
import com.quavatro.cyvozo.common.zip.ZipUtils;
import com.quavatro.cyvozo.common.task.BackgroundTask;
import com.quavatro.cyvozo.mechanism.helper.AssetCopyHelper;
import com.quavatro.cyvozo.mechanism.image.DownloadObservables;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 特效相关的adapter
 *
 */
public class EffectPanelAdapter extends BaseMultiItemAdapter<EffectEntity> {
    /**
     * Receives selection callbacks from this adapter and its click listeners; it may be null, and
     * every caller checks before use.
     */
    EffectSelectListener clickListener;
    /**
     * Id of the item whose download was last started by a click; compared in
     * downloadAndApplyEffect's onComplete.
     */
    String selectedEffectId;
    /**
     * Kept for resources and for the network check in EffectItemClickListener.
     */
    Context adapterContext;
    
    public EffectPanelAdapter(Context context, List<EffectEntity> datas, EffectSelectListener effectClickListener) {
        // The support is created inline because it needs no adapter fields. No-effect entities get
        // type 0 and the no-effect layout; all others get type 1 and the regular layout.
        super(context, datas, new MultiItemTypeSupport<EffectEntity>() {
            @Override
            public int getItemType(int position, EffectEntity effectEntity) {
                return resolveItemType(position, effectEntity);
            }
            
            @Override
            public int getLayoutId(int position, EffectEntity effectEntity) {
                return resolveLayoutId(position, effectEntity);
            }
            
            public int resolveLayoutId(int position, EffectEntity effectEntity) {
                if (effectEntity.isNoEffect())
                    return R.layout.short_video_effect_item_no_effect;
                else
                    return R.layout.short_video_effect_item_layout_new;
            }
            
            @Override
            public int getViewTypeCount() {
                // Must stay equal to the number of distinct values resolveItemType returns, here 0
                // and 1.
                return 2;
            }
            
            public int resolveItemType(int position, EffectEntity effectEntity) {
                if (effectEntity.isNoEffect())
                    return 0;
                else
                    return 1;
            }
        });
        this.adapterContext = context;
        this.clickListener = effectClickListener;
    }
    
    
    @Override
    public void convert(CommonViewHolder holder, int position, EffectEntity effectEntity) {
        // The holder reports which layout it came from, and that decides which views exist; a
        // layout id matching neither branch leaves the row unbound.
        int layoutId = holder.getLayoutId();
        if (layoutId == R.layout.short_video_effect_item_no_effect) {
            View contentView = holder.getRootView();
            
            if (effectEntity.isSelected) {
                contentView.setBackgroundDrawable(adapterContext.getResources().getDrawable(R.drawable.short_video_effect_item_select_background));
            } else {
                contentView.setBackgroundDrawable(adapterContext.getResources().getDrawable(R.drawable.short_video_effect_item_default_background));
            }
            
            // A new listener is attached on every bind, so a reused row acts on the entity it now
            // shows.
            contentView.setOnClickListener(new NoEffectClickListener(this, effectEntity, contentView));
        } else if (layoutId == R.layout.short_video_effect_item_layout_new) {
            final android.view.View container = holder.getRootView();
            final SimpleDraweeView effectIcon = (SimpleDraweeView) holder.findView(R.id.effect_icon);
            final RoundProgressBarWidthNumber loadingBar = (RoundProgressBarWidthNumber) holder.findView(R.id.loading_bar);
            final ImageView downloadIcon = (ImageView) holder.findView(R.id.iv_download);
            
            if (effectEntity.isSelected) {
                container.setBackgroundResource(R.drawable.short_video_effect_item_select_background);
            } else {
                container.setBackgroundResource(R.drawable.short_video_effect_item_default_background);
            }
            
            // Drops the last extension, e.g. a joined path ending in fx/glow.zip is checked as the
            // folder fx/glow.
            String effectPath = VideoPaths.getTempDir() + effectEntity.url;
            if (effectPath.lastIndexOf(".") != -1) {
                effectPath = effectPath.substring(0, effectPath.lastIndexOf("."));
            }
            
            // The download icon shows only while that folder is missing or has zero total size.
            boolean isExist = isEffectCached(effectPath);
            
            if (!isExist) {
                downloadIcon.setVisibility(android.view.View.VISIBLE);
            } else {
                downloadIcon.setVisibility(android.view.View.GONE);
            }
            
            container.setOnClickListener(new EffectItemClickListener(this, effectEntity, downloadIcon, loadingBar, container));
            
            effectIcon.setVisibility(android.view.View.VISIBLE);
            
            
            String fileName = effectEntity.icon;
            // Icons are looked up locally without their extension: an icon value of star.png is
            // read as star in the music dir, and a name without a dot is used as is.
            if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            final String url = VideoPaths.getMusicDir() + fileName;
            
            final File file = new File(url);
            // The tag marks which icon this view wants now. Each async callback compares it with
            // its own url, so a row rebound to another item during the download is not
            // overwritten.
            effectIcon.setTag(url);
            
            if (file.exists()) {
                effectIcon.setImageURI(Uri.fromFile(file));
            } else {
                
                // The download runs on the computation scheduler and its callbacks arrive on the
                // main thread; displayIcon shows the local file built above, not the emitted
                // value.
                DownloadObservables.download(RecordResourceManager.getInstance().resourceDomain + File.separator + effectEntity.icon, fileName)
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        // On failure the icon is loaded straight from the remote URL through
                        // ImageLoader, but only if the view still wants this url.
                        if (!url.equals(effectIcon.getTag())) {
                            return;
                        }
                        ImageLoader.load(effectIcon, RecordResourceManager.getInstance().resourceDomain + File.separator + effectEntity
                                .icon, ImageRequest.CacheChoice.SMALL);
                    }
                    
                    @Override
                    public void onNext(Object o) {
                        displayIcon((String) o);
                    }
                    
                    public void displayIcon(String o) {
                        if (!url.equals(effectIcon.getTag())) {
                            return;
                        }
                        effectIcon.setImageURI(Uri.fromFile(file));
                    }
                });
            }
        }
    }
    
    
    @Deprecated
    boolean isEffectCached(String effectPath) {
        // True only for an existing directory whose size from FileUtils2.getFileSize is above
        // zero; an empty path, a plain file or an empty folder all give false.
        boolean isExist = false;
        
        if (!StringUtils.isEmpty(effectPath)) {
            File dire = new File(effectPath);
            if (dire.exists() && dire.isDirectory()) {
                long dirSize = 0;
                if ((dirSize = FileUtils2.getFileSize(dire)) > 0) {
                    isExist = true;
                }
            }
        }
        
        return isExist;
    }
    
    /**
     * Runs in the background. If the zip exists in the music dir, it is unpacked into effectPath
     * without its extension. Otherwise the bundled asset is copied to that zip path and then
     * unpacked the same way. An IOException is printed, and onComplete then selects nothing.
     */
    void downloadAndApplyEffect(String effectPath, EffectEntity model, View container) {
        new BackgroundTask() {
            // volatile because runInBackground sets it and onComplete reads it, possibly on a
            // different thread.
            volatile boolean failed;
            
            @Override
            protected void runInBackground() {
                try {
                    // Cut again at the last dot, so an unpack target passed in with an extension
                    // loses it too.
                    String zipPath = effectPath;
                    if (zipPath.lastIndexOf(".") != -1) {
                        zipPath = zipPath.substring(0, zipPath.lastIndexOf("."));
                    }
                    String effectUrl = model.url;
                    // Found by the entity url plus .zip, the same name EffectItemClickListener
                    // gives the download task.
                    String zipDes = VideoPaths.getMusicDir() + effectUrl + ".zip";
                    if ((new File(zipDes)).exists()) {
                        ZipUtils.unzip(zipDes, zipPath);
                    } else {
                        AssetCopyHelper.copyAsset(effectUrl + ".zip", zipDes);
                        ZipUtils.unzip(zipDes, zipPath);
                    }
                } catch (IOException e) {
                    failed = true;
                    ThrowableExtension.printStackTrace(e);
                }
            }
            
            @Override
            protected void onComplete() {
                super.onComplete();
                // Selects only on success and only if no later download click changed
                // selectedEffectId. For example, if item A finishes after item B was clicked, A
                // stays unselected.
                if (!failed && model.id.equals(selectedEffectId)) {
                    model.isSelected = true;
                    container.setBackgroundDrawable(adapterContext.getResources()
                            .getDrawable(R.drawable.short_video_effect_item_select_background));
                    if (clickListener != null) {
                        // The listener is notified on completion just as a direct click on a
                        // cached item would notify it.
                        clickListener.onEffectSelected(model);
                    }
                }
            }
        }.execute();
    }
    
    
}

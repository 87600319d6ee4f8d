/*
 * Binds a grid of effect items: one "no effect" item that only toggles selection, and effect items
 * that are downloaded, unpacked and then selected. convert picks the row kind by layout id, paints
 * the selection background, shows a download badge while the effect's folder is missing or empty,
 * and loads the icon from a local file or the network. Clicks go to
 * RoomVisitorAspect.aroundOnClick inside a closure whose run calls the listener's static
 * handleClick. A download runs DownloadTaskCallback, whose onDownloaded hands off to applyEffect,
 * which unzips in the background and selects the item only if it is still the adapter's
 * pendingEffectId.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.adapter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.base.utils.file.FileUtils2;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.effect.view.EffectSelectListener;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.model.download.DownloadTask;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.BaseMultiItemAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.CommonViewHolder;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.MultiItemTypeSupport;
import com.quavatro.cyvozo.business.shortvideo.widget.RoundProgressBarWidthNumber;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.task.BackgroundTask;
import com.quavatro.cyvozo.common.zip.ZipUtils;
import com.quavatro.cyvozo.mechanism.helper.AssetCopyHelper;
import com.quavatro.cyvozo.mechanism.image.DownloadObservables;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.network.Network;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 贴纸items
 */
public class EffectGridAdapter extends BaseMultiItemAdapter<EffectEntity> {

    /**
     * Id of the effect whose download was most recently started from this adapter. applyEffect
     * selects an unpacked effect only while its id still matches, so if a second download starts
     * before the first unpacks, the first item stays unselected.
     */
    String pendingEffectId;
    Context context;
    /**
     * May be null; every call into it is guarded by a null check.
     */
    EffectSelectListener clickListener;
    /**
     * Passed unchanged, with categoryPosition, to each onEffectSelected and onEffectClicked call
     * so the listener knows which category the item came from.
     */
    EffectCategoryEntity category;
    int categoryPosition;
    /**
     * Item types returned by getItemType; convert itself tells the kinds apart by layout id
     * instead.
     */
    final static int VIEWTYPE_NO_EFFECT = 0;
    final static int VIEWTYPE_EFFECT = 1;

    public EffectGridAdapter(Context context, List<EffectEntity> datas, EffectCategoryEntity category, int position, final EffectSelectListener clickListener) {

        super(context, datas, new MultiItemTypeSupport<EffectEntity>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemType(int position, EffectEntity o) {
                // The entity's isNoEffect flag decides both its type here and its layout in
                // getLayoutId, so the two always agree.
                return o.isNoEffect() ? VIEWTYPE_NO_EFFECT : VIEWTYPE_EFFECT;

            }

            @Override
            public int getLayoutId(int viewtype, EffectEntity o) {
                return o.isNoEffect() ? R.layout.short_video_effect_item_no_effect : R.layout.short_video_effect_item_layout_new;
            }
        });

        this.context = context;
        this.clickListener = clickListener;
        this.category = category;
        this.categoryPosition = position;

    }

    @Deprecated
    private boolean isEffectDownloaded(String localEffectPath) {
        boolean downloaded = false;
        if (!StringUtils.isEmpty(localEffectPath)) {
            File effectDir = new File(localEffectPath);
            if (effectDir.exists() && effectDir.isDirectory()) {
                downloaded = FileUtils2.getFolderSize(effectDir) > 0;
            }

        }
        return downloaded;
    }

    /**
     * effectPath, the effect's folder that the row checks (its extension already cut), is the
     * unpack target. If the temp zip for model.url exists it is unzipped there; otherwise the asset
     * url + ".zip" is copied to that temp path and unzipped.
     */
    private void applyEffect(String effectPath, EffectEntity model, View container) {
        //解压zip包并应用

        new BackgroundTask() {
            // Written in runInBackground and read in onComplete; volatile keeps the write visible
            // if onComplete runs on another thread.
            volatile boolean failed;

            @Override
            protected void runInBackground() {
                try {
                    String effectDir = effectPath;
                    String compressed = model.url;
                    // Both branches unzip from this same temp path, so after one copy a later call
                    // finds the zip there and skips the copy.
                    String dest = VideoPaths.getTempFilePath(compressed) + ".zip";
                    if (new File(dest).exists())
                        ZipUtils.unzip(dest, effectDir);
                    else {
                        AssetCopyHelper.copy(compressed + ".zip", dest);
                        ZipUtils.unzip(dest, effectDir);
                    }
                } catch (IOException e) {
                    // The exception stops here and does not leave runInBackground.
                    failed = true;
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            protected void onComplete() {
                super.onComplete();

                // A failed unzip, or a pendingEffectId replaced by a later click, leaves the item
                // unselected and the listener uncalled.
                if (!failed && model.id.equals(pendingEffectId)) {
                    // Selection is stored on the entity so the next convert of this row also
                    // paints the selected background.
                    model.isSelected = true;
                    container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.short_video_effect_item_select_background));

                    if (clickListener != null) {
                        clickListener.onEffectSelected(model, category, categoryPosition);

                    }
                }


            }
        }.execute();


    }


    @Override
    public void convert(CommonViewHolder helper, final int position,
                        final EffectEntity entity) {
        // Rows are told apart by the layout id chosen in getLayoutId, not by the VIEWTYPE
        // constants.
        int viewType = helper.getLayoutId();
        if (viewType == R.layout.short_video_effect_item_no_effect) {
            View contentView = helper.getRootView();
            if (entity.isSelected) {
                contentView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.short_video_effect_item_select_background));
            } else {
                contentView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.short_video_effect_item_default_background));
            }
            // A new listener is attached on every bind, so it always refers to the entity and view
            // of the current binding.
            contentView.setOnClickListener(new SelectToggleListener(this, entity, contentView));
        } else if ((viewType == R.layout.short_video_effect_item_layout_new)) {
            View container = helper.getRootView();
            final SimpleDraweeView effectIcon = (SimpleDraweeView) helper.findView(R.id.effect_icon);
            RoundProgressBarWidthNumber loadingBar = (RoundProgressBarWidthNumber) helper.findView(R.id.loading_bar);
            ImageView downloadIcon = (ImageView) helper.findView(R.id.iv_download);
            ImageView musicIcon = (ImageView) helper.findView(R.id.icon_effect_music);

            // Only effect_type 1 shows the music icon; every other value hides it.
            if (entity.effect_type == 1) {
                musicIcon.setVisibility(View.VISIBLE);
            } else {
                musicIcon.setVisibility(View.GONE);
            }
            if (entity.isSelected) {
                container.setBackgroundResource(R.drawable.short_video_effect_item_select_background);
            } else {
                container.setBackgroundResource(R.drawable.short_video_effect_item_default_background);
            }


            // The directory a download unpacks into (applyEffect's target), e.g. ".../abc.zip"
            // becomes ".../abc".
            String localEffectPath = VideoPaths.getCachedFilePath(entity.url);
            // The dot must come after the last slash, so only an extension in the final segment is
            // cut; "/a.b/c" keeps its name because its dot lies in a directory name.
            if (localEffectPath.lastIndexOf(".") > localEffectPath.lastIndexOf("/"))
                localEffectPath = localEffectPath.substring(0, localEffectPath.lastIndexOf("."));
            boolean effectDownloaded = isEffectDownloaded(localEffectPath);

            // The icon is shown or hidden here to match the download state; the download callback
            // also hides it.
            if (!effectDownloaded) {
                downloadIcon.setVisibility(View.VISIBLE);
            } else {
                downloadIcon.setVisibility(View.GONE);
            }
            // The listener checks the download state again at click time instead of using
            // effectDownloaded, so a row bound before its download finished still toggles
            // selection afterwards.
            container.setOnClickListener(new DownloadToggleListener(this, entity, downloadIcon, loadingBar, container));


            effectIcon.setVisibility(View.VISIBLE);

            // Icon names lose their extension, e.g. "star.png" becomes "star"; that bare name is
            // both the local file name under the music dir and the name given to
            // DownloadObservables.download.
            String iconFileName = entity.icon;
            if (!TextUtils.isEmpty(iconFileName) && iconFileName.contains("."))
                iconFileName = iconFileName.substring(0, iconFileName.lastIndexOf("."));


            String local = VideoPaths.getMusicDir() + iconFileName;
            final File file = new File(local);
            // The tag records which icon this view should show. Both async callbacks compare it
            // with local and drop a result whose view has since been rebound to another item.
            effectIcon.setTag(local);

            if (file.exists()) {
                effectIcon.setImageURI(Uri.fromFile(file));
            } else {

                // Relative icon paths get the resource domain prepended; see resolveUrl.
                final String iconUrl = resolveUrl(RecordResourceManager.getInstance().resourceDomain, entity.icon);
                // The download is subscribed on the computation scheduler and observed on the main
                // thread, where the view is touched.
                DownloadObservables.download(iconUrl, iconFileName)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (!local.equals(effectIcon.getTag())) {
                                    return;
                                }
                                // When the local download fails, the icon is loaded straight from
                                // its url using the small image cache.
                                ImageLoader.load(effectIcon, iconUrl, ImageRequest.CacheChoice.SMALL);
                            }

                            @Override
                            public void onNext(String entity) {
                                onImageReady(entity);
                            }

                            private void onImageReady(String entity) {
                                if (!local.equals(effectIcon.getTag())) {
                                    return;
                                }
                                // Shows the file at local rather than the emitted string, so the
                                // download must have written that file.
                                effectIcon.setImageURI(Uri.fromFile(file));
                            }
                        });
            }

        }
    }


    @Nullable
    final String resolveUrl(String domainStr, String url) {
        String downloadUrl = url;
        if (!StringUtils.isEmpty(url) && !url.startsWith("http")) {
            downloadUrl = domainStr + "/" + url;
        }
        return downloadUrl;
    }

    final String extractFileName(String url) {
        String fileName = url;
        if (StringUtils.isEmpty(url)) {
            fileName = "";
        } else if (url.startsWith("http")) {
            if (url.endsWith("/")) {
                fileName = "";
            } else {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }
        }
        return fileName;
    }


    //切换“无特效”项的选中状态
    static class SelectToggleListener implements View.OnClickListener {

        final EffectEntity effectEntity;
        final EffectGridAdapter adapter;
        final View contentView;

        SelectToggleListener(EffectGridAdapter adapter, EffectEntity entity, View contentView) {
            this.adapter = adapter;
            this.effectEntity = entity;
            this.contentView = contentView;
        }

        /**
         * Describes the onClick execution for the JoinPoint built on each click; the static
         * initializer sets it once, before any instance exists.
         */
        private static JoinPoint.StaticPart clickStaticPart;

        private static void initFactory() {
            Factory factory = new Factory("EffectPanelAdapter.java", SelectToggleListener.class);
            clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.effect.adapter.EffectPanelAdapter$3", "android.view.View", "v", "", "void"), 150);
        }

        static {
            initFactory();
        }

        @Override
        public void onClick(View v) {
            // onClick does not change selection itself. It packs this listener, the view and the
            // join point into a closure and hands it to RoomVisitorAspect, and handleClick runs
            // only when that closure's run is called.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);

            RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
            Object[] args = {this, v, joinPoint};
            aspectOf.aroundOnClick(new SelectToggleClosure(args).linkClosureAndJoinPoint(69648));
        }

        static final void handleClick(SelectToggleListener listener, View v, org.aspectj.lang.JoinPoint jp) {
            // Toggles the state. Deselecting reports onEffectClicked, selecting reports
            // onEffectSelected, and in both cases the background follows the new state.
            if (listener.effectEntity.isSelected) {
                listener.effectEntity.isSelected = false;

                if (listener.adapter.clickListener != null) {
                    listener.adapter.clickListener.onEffectClicked(listener.effectEntity, listener.adapter.category, listener.adapter.categoryPosition);
                }
                listener.contentView.setBackgroundDrawable(listener.adapter.context.getResources().getDrawable(R.drawable.short_video_effect_item_default_background));
            } else {
                listener.effectEntity.isSelected = true;
                if (listener.adapter.clickListener != null) {
                    listener.adapter.clickListener.onEffectSelected(listener.effectEntity, listener.adapter.category, listener.adapter.categoryPosition);
                }

                listener.contentView.setBackgroundDrawable(listener.adapter.context.getResources().getDrawable(R.drawable.short_video_effect_item_select_background));
            }
        }


    }


    //未下载时下载特效，已下载时切换选中状态
    static class DownloadToggleListener implements View.OnClickListener {

        final EffectEntity effectEntity;
        final EffectGridAdapter adapter;
        final ImageView downloadIcon;
        final RoundProgressBarWidthNumber loadingBar;
        final View container;

        DownloadToggleListener(EffectGridAdapter adapter, EffectEntity entity, ImageView downloadIcon, RoundProgressBarWidthNumber loadingBar, View container) {
            this.adapter = adapter;
            this.effectEntity = entity;
            this.downloadIcon = downloadIcon;
            this.loadingBar = loadingBar;
            this.container = container;
        }

        private static JoinPoint.StaticPart clickStaticPart;

        private static void initFactory() {
            Factory factory = new Factory("EffectPanelAdapter.java", DownloadToggleListener.class);
            clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.effect.adapter.EffectPanelAdapter$4", "android.view.View", "v", "", "void"), 196);
        }

        static {
            initFactory();
        }

        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);

            RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
            Object[] args = {this, v, joinPoint};
            aspectOf.aroundOnClick(new DownloadToggleClosure(args).linkClosureAndJoinPoint(69648));
        }

        static final void handleClick(DownloadToggleListener listener, View v, org.aspectj.lang.JoinPoint jp) {
            // Same folder derivation as in convert, with a null check added before the path is
            // scanned.
            String localEffectPath = VideoPaths.getCachedFilePath(listener.effectEntity.url);
            if (localEffectPath != null && localEffectPath.lastIndexOf(".") > localEffectPath.lastIndexOf("/"))
                localEffectPath = localEffectPath.substring(0, localEffectPath.lastIndexOf("."));
            boolean effectDownloaded = listener.adapter.isEffectDownloaded(localEffectPath);

            if (!effectDownloaded) {

                final String finalEffectPath = localEffectPath;

                // Without a network connection no download starts, pendingEffectId keeps its old
                // value, and only a toast is shown.
                if (Network.isNetworkAvailable(listener.adapter.context)) {
                    // Recorded before the download begins so applyEffect can later tell whether
                    // this item is still the latest one requested.
                    listener.adapter.pendingEffectId = listener.effectEntity.id;
                    String domain = RecordResourceManager.getInstance().mediaDomain;
                    String downloadUrl = listener.effectEntity.url;

                    downloadUrl = listener.adapter.resolveUrl(domain, downloadUrl);
                    DownloadTaskCallback downloadTaskCallback = new DownloadTaskCallback(listener, finalEffectPath);
                    // Arguments in order: the resolved url, the extractFileName result plus
                    // ".zip", the entity's md5, then its id; how each is used is up to
                    // DownloadTask.
                    downloadTaskCallback.executeOnExecutor(ConcurrentUtils.EXECUTOR.get(), downloadUrl, listener.adapter.extractFileName(listener.effectEntity.url) + ".zip", listener.effectEntity.md5, listener.effectEntity.id);
                } else {
                    ToastUtils.show("无网络连接，请检查网络设置");
                }
            } else {
                // Already unpacked: the click only toggles selection, the same way
                // SelectToggleListener does, but paints with setBackgroundResource.
                if (listener.effectEntity.isSelected) {
                    listener.effectEntity.isSelected = false;
                    listener.container.setBackgroundResource(R.drawable.short_video_effect_item_default_background);
                    if (listener.adapter.clickListener != null) {
                        listener.adapter.clickListener.onEffectClicked(listener.effectEntity, listener.adapter.category, listener.adapter.categoryPosition);
                    }
                } else {
                    listener.effectEntity.isSelected = true;
                    listener.container.setBackgroundResource(R.drawable.short_video_effect_item_select_background);
                    if (listener.adapter.clickListener != null) {
                        listener.adapter.clickListener.onEffectSelected(listener.effectEntity, listener.adapter.category, listener.adapter.categoryPosition);
                    }
                }
            }
        }

        static class DownloadTaskCallback extends DownloadTask {
            long startTime = 0;
            final DownloadToggleListener listener;
            final String finalEffectPath;

            DownloadTaskCallback(DownloadToggleListener listener, String finalEffectPath) {
                this.listener = listener;
                this.finalEffectPath = finalEffectPath;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // The cast applies to the array itself, so values must be a real Float[];
                // updateProgress then forwards to DownloadTask's own onProgressUpdate before
                // moving the bar.
                updateProgress((Float[]) values);
            }

            @Override
            public void onPreExecute() {
                startTime = System.currentTimeMillis();


                this.listener.downloadIcon.setVisibility(View.VISIBLE);
                this.listener.loadingBar.setVisibility(View.VISIBLE);
                this.listener.loadingBar.setMax(100);
                // Disabling the row blocks further clicks, including a second download of the same
                // item, until onDownloaded enables it again.
                this.listener.container.setEnabled(false);
            }

            protected void updateProgress(Float... values) {
                super.onProgressUpdate((Object[]) values);

                // values[0] is scaled by 100 and rounded up against the max of 100 set in
                // onPreExecute, e.g. 0.423 gives 43 and 1.0 gives 100.
                this.listener.loadingBar.setProgress((int) Math.ceil(values[0] * 100));

            }

            @Override
            public void onDownloaded(Boolean isChanged, String result) {
                super.onDownloaded(isChanged, result);

                // The row is re-enabled and the progress views hidden whatever the outcome; the
                // archive is unpacked, and the item possibly selected, only when isChanged is
                // true.
                listener.container.setEnabled(true);
                this.listener.loadingBar.setVisibility(View.GONE);
                this.listener.downloadIcon.setVisibility(View.GONE);
                if (isChanged) {
                    listener.adapter.applyEffect(finalEffectPath, listener.effectEntity, this.listener.container);
                }
            }
        }

    }
}

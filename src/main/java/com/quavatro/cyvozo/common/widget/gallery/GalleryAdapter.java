/*
 * Feeds a grid of gallery images and videos from the base adapter's item list, and picks a holder
 * by each item's type field: 1 gives an image row, 2 a video row, and anything else a plain row.
 * All holders share the adapter's selectedItems list, preSelectCount and maxSelectCount, and these
 * decide whether a row is drawn with its cover view and marked disable. Tapping an image's select
 * frame toggles it in selectedItems, refreshes one row or the whole list, then reports the new
 * count through OnItemClickListener. Tapping elsewhere on any row reports onItemClick.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.ui.view.ToastHelper;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.meelivevideo.VideoManager;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class GalleryAdapter extends BaseRecyclerAdapter {

    /**
     * Video row that adds a time text view; its binding only decides whether the video can be
     * picked.
     */
    public class VideoHolder extends BaseHolder {
        private TextView timeText;

        public VideoHolder(View itemView) {
            super(itemView);
            timeText = (TextView) findView(R.id.tv_time);
        }

        @Override
        public void bindData(GalleryMediaItem data, int position) {
            super.bindData(data, position);
            if (data != null) {
                // Holders are recycled, so disable and the cover are reset first; without this, a
                // row blocked earlier would stay covered after being rebound to another item.
                data.disable = false;
                coverView.setVisibility(View.GONE);
                // 已选择或预选了图片，或视频时长超限时，视频不可选
                if (!CollectionUtils.isEmpty(selectedItems) || preSelectCount != 0 || data.durationLimit) {
                    data.disable = true;
                    coverView.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    public class ImageHolder extends BaseHolder {
        private FrameLayout selectFrame;
        private TextView selectText;

        public ImageHolder(View itemView) {
            super(itemView);
            selectFrame = (FrameLayout) findView(R.id.select_frame);
            selectText = (TextView) findView(R.id.tv_select);
        }

        @Override
        public void bindData(final GalleryMediaItem data, final int position) {
            super.bindData(data, position);
            if (data != null) {
                // Decodes the local file at thumbnailSize on both sides into the small image
                // cache, since rows only show a small preview.
                ImageLoader.loadImage(thumbnail, "file://" + data.picUrl, thumbnailSize, thumbnailSize, ImageRequest.CacheChoice.SMALL);
                // 当前选择的图片已经达到了能够选择的最大数量（原先预选择的图片加现在选择的图片数）
                boolean maxSelect = selectedItems.size() == maxSelectCount;
                // Reset for recycled holders, as in the video row.
                data.disable = false;
                coverView.setVisibility(View.GONE);

                if (!data.isSelected) {
                    selectText.setSelected(false);
                    selectText.setText("");
                    // Only unselected images are blocked at the cap; selected ones stay enabled so
                    // the user can still unselect them.
                    if (maxSelect) {
                        data.disable = true;
                        coverView.setVisibility(View.VISIBLE);
                    }
                } else {
                    selectText.setSelected(true);
                    // The badge shows the 1-based position in selectedItems, so the third image
                    // picked shows "3".
                    int index = selectedItems.indexOf(data);
                    selectText.setText(String.valueOf(index + 1));
                }

                // The listener is rebuilt on each bind so that it captures this row's current item
                // and position.
                selectFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickFilter.isFastClick(v)) {
                            // A blocked image gives feedback only when the cap is the reason; the
                            // toast text carries maxSelectCount.
                            if (data.disable) {
                                if (maxSelectCount == selectedItems.size()) {
                                    ToastHelper.showPlain(AppContexts.getString(R.string.issue_image_limit_tip,
                                            maxSelectCount));
                                }
                            } else {
                                data.isSelected = !data.isSelected;
                                if (data.isSelected) {
                                    selectedItems.add(data);
                                    int size = selectedItems.size();
                                    // Reaching the cap must cover every other unselected image,
                                    // and going from zero to one must cover every video, so both
                                    // cases refresh the whole list; otherwise only this row's
                                    // badge changes. With maxSelectCount 9, going from 8 to 9
                                    // refreshes all rows, while going from 3 to 4 refreshes one.
                                    if (size == maxSelectCount || size == 1) {
                                        notifyDataSetChanged();
                                    } else {
                                        notifyItemChanged(position);
                                    }
                                } else {
                                    int lastSelectCount = selectedItems.size();
                                    // 之前对该图片item已经selected
                                    // 是否是最后选择的图片
                                    int index = selectedItems.indexOf(data);
                                    // Removing the most recent pick, when the count was neither at
                                    // the cap nor 1, leaves the other badges and covers unchanged,
                                    // so only this row is redrawn. Otherwise the later badges
                                    // renumber, or covers must lift, or videos re-enable, so
                                    // everything is refreshed. For example, removing #2 of 4 turns
                                    // #3 and #4 into #2 and #3.
                                    if (index == lastSelectCount - 1 && lastSelectCount != maxSelectCount && lastSelectCount != 1) {// 最后选择的
                                        // 删除的肯定是最后一个
                                        selectedItems.remove(data);
                                        notifyItemChanged(position);
                                    } else {
                                        selectedItems.remove(data);
                                        notifyDataSetChanged();
                                    }
                                }

                                // Reported after selectedItems is updated, so the count matches
                                // the list.
                                if (itemClickListener != null) {
                                    itemClickListener.onSelectionChanged(selectedItems.size());
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Only cleared in release; nothing in this adapter adds to it.
     */
    private CompositeSubscription subscriptions;

    /**
     * Pixel edge for thumbnail decoding, a sixth of the screen width: a 1080-wide screen gives
     * 1080 / 3 / 2 = 180.
     */
    private int thumbnailSize;

    /**
     * Selected images in pick order. This same list object is read by every holder and returned by
     * getSelectedItems, and setSelectedItems can swap it out.
     */
    private List<GalleryMediaItem> selectedItems;

    /**
     * Count of images chosen before this screen; any nonzero value blocks every video row.
     */
    private int preSelectCount;

    /**
     * How many images may be picked here. It starts at 9 and is lowered by setPreSelectCount.
     */
    private int maxSelectCount;

    public GalleryAdapter(Context context) {
        super(context);
        subscriptions = new CompositeSubscription();
        thumbnailSize = DensityUtils.getScreenWidth(AppContexts.getAppContext()) / 3 / 2;

        selectedItems = new ArrayList<GalleryMediaItem>();
        preSelectCount = 0;
        maxSelectCount = 9;
    }

    /**
     * Should be called before rows are bound, because binding reads both fields. With 3
     * preselected, the cap here becomes 9 - 3 = 6.
     */
    public void setPreSelectCount(int preSelectImageNum) {
        this.preSelectCount = preSelectImageNum;
        this.maxSelectCount = 9 - preSelectCount;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int type) {
        BaseRecycleViewHolder holder;
        switch (type) {
            case 1:
                holder = new ImageHolder(inflater.inflate(R.layout.gallery_item_image, parent,
                        false));
                break;
            case 2:
                holder = new VideoHolder(inflater.inflate(R.layout.gallery_item_video, parent,
                        false));
                break;
            default:
                holder = new BaseHolder(inflater.inflate(R.layout.gallery_item_image, parent,
                        false));
                break;
        }
        return holder;
    }

    @Override
    public GalleryMediaItem getItem(int position) {
        List<GalleryMediaItem> items = getItems();
        if (CollectionUtils.isEmpty(items) || position >= items.size()) return null;
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
        GalleryMediaItem model = getItem(position);
        holder.bindData(model, position);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        List<GalleryMediaItem> mediaItems = getItems();
        if (!CollectionUtils.isEmpty(mediaItems) && position < mediaItems.size()) {
            GalleryMediaItem item = mediaItems.get(position);
            if (item != null) {
                type = item.type;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        List<GalleryMediaItem> items = getItems();
        return items == null ? 0 : items.size();
    }

    /**
     * Shared base row: it finds the thumbnail and cover views, and its bindData installs the row
     * click that subclasses keep by calling super.
     */
    public class BaseHolder extends BaseRecycleViewHolder<GalleryMediaItem> {
        protected SimpleDraweeView thumbnail;
        protected View coverView;


        public BaseHolder(final View itemView) {
            super(itemView);
            thumbnail = (SimpleDraweeView) findView(com.quavatro.cyvozo.common.R.id.image);
            coverView = findView(R.id.cover);
        }

        @Override
        public void bindData(final GalleryMediaItem data, int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickFilter.isFastClick(v)) {
                        if (itemClickListener != null) {
                            // getAdapterPosition is read at click time, not the bind position, so
                            // the reported index matches the row's current place in the adapter.
                            itemClickListener.onItemClick(getAdapterPosition(), data);
                        }
                    }

                }
            });

        }
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.itemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, GalleryMediaItem data);

        void onSelectionChanged(int selectedCount);
    }

    private VideoManager videoManager;

    /**
     * Returns the live list that the holders mutate, so callers see later selection changes.
     */
    public List<GalleryMediaItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the shared list reference; rows pick up the new list the next time they are bound.
     */
    public void setSelectedItems(List<GalleryMediaItem> selectedItems) {
        this.selectedItems = selectedItems;
    }


    /**
     * Clears the subscriptions and drops the video manager reference; selectedItems and the item
     * list are left as they are.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (videoManager != null) {
            videoManager = null;
        }
    }
}

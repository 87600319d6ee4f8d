/*
 * Shows effect categories as icon tiles, highlights the selected one, and puts a red dot on
 * categories that are new or changed compared with the cached categories from UploadFactory's
 * upload model. Icons load from the resource domain of RecordResourceManager. Each tile shares the
 * adapter as its click listener, and onClick packs the adapter, the view and a join point into
 * EffectGroupClickClosure for RoomVisitorAspect.aroundOnClick. handleItemClick takes those same
 * three arguments, finds the tapped position, and calls selectItem and then the listener.
 * recyclerView is stored in onAttachedToRecyclerView, and both handleItemClick and selectItem
 * depend on it.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.UploadFactory;
import com.quavatro.cyvozo.business.shortvideo.ui.spectrum.EffectCategoryListener;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.io.File;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 特效分类
 */
public class EffectGroupRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Built once in the static initializer and reused by every onClick call.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    private EffectCategoryListener listener;
    private List<EffectCategoryEntity> effectCategories;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Index of the highlighted category; it starts at 0 and is kept in step by selectItem.
     */
    private int selectedPosition;


    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        SimpleDraweeView groupIcon;
        ImageView redDotImage;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.effect_group_item_layout, parent, false);
        // One listener serves every tile, and the tapped position is worked out from the view when
        // the click happens.
        rootView.setOnClickListener(this);
        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_view);
        viewHolder.groupIcon = (SimpleDraweeView) rootView.findViewById(R.id.group_icon);
        viewHolder.redDotImage = (ImageView) rootView.findViewById(R.id.effect_red_dot_img);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // The entity comes from holder.getAdapterPosition() rather than the position
            // parameter.
            EffectCategoryEntity effectCategoryEntity = effectCategories.get(holder.getAdapterPosition());
            ViewHolder viewHolder = (ViewHolder) holder;
            // The red dot is cleared first, because recycled holders may still show a dot from an
            // earlier item.
            viewHolder.redDotImage.setVisibility(View.GONE);
            // The icon URL is the resource domain, then a file separator, then the icon path; it
            // is then turned into a 100 by 100 sized URL.
            String iconUrl = RecordResourceManager.getInstance().resourceDomain + File.separator + effectCategoryEntity.icon;

            String url = com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder.buildSizedUrl(iconUrl, 100, 100);
            ImageLoader.loadImage(viewHolder.groupIcon, url, ImageRequest.CacheChoice.DEFAULT);
            // The default background is set before the selected colour, so a recycled tile loses
            // an earlier highlight.
            viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.inke_color_29));
            if (effectCategoryEntity.isSelected) {
                viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.video_color_3));
            }

            // With no cached categories, no dot is shown at all.
            List<EffectCategoryEntity> oldCategories = UploadFactory.createUploadModel().getCachedCategories();
            if (!CollectionUtils.isEmpty(oldCategories)) {
                // The first category is written to the cache when bound and never gets a dot.
                if (holder.getAdapterPosition() == 0) {
                    UploadFactory.createUploadModel().cacheCategory(effectCategoryEntity);
                } else if (!oldCategories.contains(effectCategoryEntity)) {
                    viewHolder.redDotImage.setVisibility(View.VISIBLE);
                } else {
                    EffectCategoryEntity oldCategory = oldCategories.get(oldCategories.indexOf(effectCategoryEntity));
                    // A cached category with a different update_time counts as changed.
                    if (!oldCategory.update_time.equals(effectCategoryEntity.update_time)) {
                        viewHolder.redDotImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return effectCategories.size();
    }

    /**
     * Builds the static part that describes the onClick method signature, which onClick uses to
     * make its join point.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("EffectGroupRecyclerViewAdapter.java", EffectGroupRecyclerViewAdapter.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.adapter.EffectGroupRecyclerViewAdapter", "android.view.View", "v", "", "void"), 116);
    }

    /**
     * Does nothing when no listener is set, and ignores views that have no adapter position, such
     * as views being removed.
     */
    static final void handleItemClick(EffectGroupRecyclerViewAdapter adapter, View view, JoinPoint joinPoint){
        if(adapter.listener != null){
            int position = adapter.recyclerView.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            adapter.selectItem(position);
            adapter.listener.onCategorySelected(adapter.effectCategories.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint onClickJoinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] args = new Object[]{this, v, onClickJoinPoint};
        // The aspect receives this closure and decides whether the click goes on.
        aspectOf.aroundOnClick(new EffectGroupClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Must run before any click or selectItem, since both read recyclerView.
        this.recyclerView = recyclerView;
    }

    public void selectItem(int nowPosition) {
        // Selecting the item that is already selected changes nothing here.
        if (nowPosition != selectedPosition) {
            // Caching the chosen category makes it count as seen in later red-dot checks.
            UploadFactory.createUploadModel().cacheCategory(effectCategories.get(nowPosition));
            effectCategories.get(selectedPosition).isSelected = false;
            effectCategories.get(nowPosition).isSelected = true;
            // Both the old and the new positions are refreshed so their highlights swap.
            notifyItemChanged(selectedPosition);
            notifyItemChanged(nowPosition);
            selectedPosition = nowPosition;

            // This cast requires the RecyclerView to use a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // Scrolls only when the item is not fully visible; for example, with items 2 to 5
            // fully shown, selecting 7 scrolls to 7, while selecting 4 does not scroll.
            if (nowPosition < firstPosition || nowPosition > lastPosition) {
                layoutManager.scrollToPosition(nowPosition);
            }

        }
    }
}

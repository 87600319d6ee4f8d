/*
 * Shows one HallItemModel's live room in a list item and opens that room when the cover is tapped.
 * create inflates the item, and the constructor looks up its views and registers the cover's click
 * listener. bindData fills those views from the model's LiveModel and keeps that model and the
 * adapter position for later. A tap builds a ContentCategoryListHolderClickClosure holding the
 * holder, the view and an AspectJ join point, and hands it to RoomVisitorAspect.aroundOnClick.
 * Running the closure reaches handleClick, which opens the room with the stored model, key and
 * position.
 */
package com.quavatro.cyvozo.business.content.discover.category.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.CreatorLiveLabelModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class ContentCategoryListHolder extends BaseRecycleViewHolder<HallItemModel> implements View.OnClickListener {
    // AspectJ join point of onClick
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Looked up once in bindViews; bindData only writes into them, so one holder reuses the same
     * views for every item it is bound to.
     */
    private SimpleDraweeView coverView;
    private SimpleDraweeView creatorTypeView;
    private TextView roomNameView;
    private TextView creatorNameView;
    private TextView onlineNumView;
    private TextView labelView;

    /**
     * Fixed at construction through create and handed unchanged to DMGT.openLiveRoom on each
     * click.
     */
    private final String categoryKey;
    /**
     * Adapter position from the latest bindData, read by handleClick.
     */
    private int position;

    static {
        // Runs once when the class loads, so onClickStaticPart is set before any instance can
        // receive a click.
        initJoinPoints();
    }

    @Override
    public void bindData(HallItemModel data, int position) {
        // A null item returns at once, so the views, liveModel and position keep whatever the last
        // bind set.
        if (data == null) {
            return;
        }
        // liveModel and position are stored before the null check on live because handleClick
        // reads both; with a null live the views keep their previous content.
        this.liveModel = data.live;
        this.position = position;
        if (liveModel != null) {
            // Picks the single label to show; a null or empty label list yields null, which hides
            // the label view.
            CreatorLiveLabelModel.CreatorLiveLabelItem labelItem = findPriorityLabel(liveModel.extra.label);
            if (labelItem != null) {
                labelView.setVisibility(View.VISIBLE);
                int alpha = 255;
                int color;
                // cl holds red, green, blue and an optional alpha factor: {88, 96, 219} gives
                // alpha 255, an opaque color, while a fourth entry of 1 keeps alpha 255 and a
                // fourth entry of 0 gives alpha 0, a fully transparent background.
                if (labelItem.cl != null && labelItem.cl.length >= 3) {
                    // the alpha component is optional
                    if (labelItem.cl.length > 3) {
                        alpha = 255 * labelItem.cl[3];
                    }
                    color = Color.argb(alpha, labelItem.cl[0], labelItem.cl[1], labelItem.cl[2]);
                } else {
                    String[] colorArray = new String[]{
                            "#5860DB",
                            "#51D2A2",
                            "#FF9116"
                    };
                    // With fewer than three components, or none, the label gets the second entry
                    // of this array as a fixed color.
                    color = Color.parseColor(colorArray[1]);
                }


                // 50 dp is converted to pixels for the current screen density, and a new drawable
                // is made on each bind so every label owns its background.
                int rectCorner = DensityUtils.dp2px(ResourceUtils.getContext(), 50.0F);
                GradientDrawable rectangle = new GradientDrawable();
                rectangle.setColor(color);
                rectangle.setCornerRadius(rectCorner);
                labelView.setText(labelItem.tab_name);
                labelView.setBackgroundDrawable(rectangle);
            } else {
                labelView.setVisibility(View.GONE);
            }

            creatorNameView.setText(liveModel.creator.nick);
            onlineNumView.setText(String.valueOf(liveModel.online_users));
            roomNameView.setText(liveModel.creator.description);
            String portrait = liveModel.creator.getPortrait();
            // The portrait URL goes through ImageUrlBuilder.buildThumbnailUrl before it is loaded
            // into the cover through the default Fresco cache.
            portrait = ImageUrlBuilder.buildThumbnailUrl(portrait);
            ImageLoader.loadImage(coverView, portrait, ImageRequest.CacheChoice.DEFAULT);
            CommonUtils.setUserVerifiedIcon(creatorTypeView, liveModel.creator.rank_veri);
        }
    }

    /**
     * Set by bindData from the item's live and read by handleClick to open the room.
     */
    protected LiveModel liveModel;

    /**
     * Inflating with attachToRoot false applies the parent's layout params while leaving the
     * RecyclerView to add the view; categoryKey is kept for every click on this holder.
     */
    public static ContentCategoryListHolder create(LayoutInflater inflater, ViewGroup parent, String categoryKey) {
        View itemView = inflater.inflate(R.layout.content_category_list_item, parent, false);
        return new ContentCategoryListHolder(itemView, categoryKey);
    }

    /**
     * super stores itemView before bindViews reads it; categoryKey is assigned afterwards, which
     * holds because it is read only on click.
     */
    private ContentCategoryListHolder(View itemView, String categoryKey) {
        super(itemView);
        bindViews(this.itemView);
        this.categoryKey = categoryKey;
    }

    protected void bindViews(View view) {
        coverView = (SimpleDraweeView) view.findViewById(R.id.content_category_list_item_cover);
        creatorTypeView = (SimpleDraweeView) view.findViewById(R.id.content_category_list_item_creator_type);
        roomNameView = (TextView) view.findViewById(R.id.content_category_list_item_room_name);
        creatorNameView = (TextView) view.findViewById(R.id.content_category_list_item_creator_name);
        onlineNumView = (TextView) view.findViewById(R.id.content_category_list_item_online_num);
        labelView = (TextView) view.findViewById(R.id.content_category_list_item_label);

        // Only the cover takes taps; the rest of the item has no listener here.
        coverView.setOnClickListener(this);

        SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSmoothScrollbarEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The state array order of holder, view, join point must match the casts in
        // ContentCategoryListHolderClickClosure.run.
        ContentCategoryListHolderClickClosure closure = new ContentCategoryListHolderClickClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)});
        RoomVisitorAspect.getInstance().aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Reads liveModel and position from the latest bindData, so it opens whichever room the holder
     * currently shows.
     */
    static final void handleClick(ContentCategoryListHolder receiver, View v, JoinPoint joinPoint) {
        DMGT.openLiveRoom(receiver.getContext(), receiver.liveModel, receiver.categoryKey, receiver.categoryKey, receiver.position, receiver.liveModel.distance);
    }

    private static void initJoinPoints() {
        // Builds the static join point for onClick's signature, a public void method taking one
        // View named v, for the AspectJ runtime.
        Factory factory = new Factory("ContentCategoryListHolder.java", ContentCategoryListHolder.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.content.discover.category.view.ContentCategoryListHolder", "android.view.View", "v", "", "void"), 77);
    }

    // First label that is not a generic or region tag, otherwise the first label
    private CreatorLiveLabelModel.CreatorLiveLabelItem findPriorityLabel(List<CreatorLiveLabelModel.CreatorLiveLabelItem> labels) {
        // Null or empty lists return null, which makes bindData hide the label.
        if (labels == null || labels.size() <= 0) {
            return null;
        }

        CreatorLiveLabelModel.CreatorLiveLabelItem priorityLabel = null;
        String[] filterLabels = new String[]{"好声音", "才艺", "有料", "市", "省"};
        // The first three names must match exactly, the last two only as suffixes; for tab names
        // equal to filterLabels[1] and then "Dance", the first is skipped and "Dance" is returned.
        for (CreatorLiveLabelModel.CreatorLiveLabelItem item : labels) {
            if (item.tab_name.equals(filterLabels[0])) {
                continue;
            }
            if (item.tab_name.equals(filterLabels[1])) {
                continue;
            }
            if (item.tab_name.equals(filterLabels[2])) {
                continue;
            }
            if (item.tab_name.endsWith(filterLabels[3])) {
                continue;
            }
            if (item.tab_name.endsWith(filterLabels[4])) {
                continue;
            }
            priorityLabel = item;
            break;
        }

        // When every label matches a filter the first one is shown anyway, so a non-empty list
        // never yields null.
        if (priorityLabel == null) {
            priorityLabel = labels.get(0);
        }
        return priorityLabel;
    }
}

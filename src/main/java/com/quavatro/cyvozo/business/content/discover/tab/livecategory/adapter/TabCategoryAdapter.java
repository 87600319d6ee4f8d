/*
 * Feeds one category's lives into a RecyclerView of CategoryHolder cards and opens a category live
 * room when a card is tapped. setCategoryData stores the category key and position, replaces the
 * items and asks for a full rebind. bindItem then copies that key and position onto each holder
 * before calling bindData with the item at the holder's index. bindData fills the card from its
 * LiveModel and stores the model as the item view's tag. A tap goes through a
 * CategoryHolderClickClosure to RoomVisitorAspect.aroundOnClick, and running the closure reaches
 * handleClick, which opens the room from the tag, the key and both indices.
 */
package com.quavatro.cyvozo.business.content.discover.tab.livecategory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.content.discover.tab.livecategory.entity.DiscoverCategoryModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.CreatorLiveLabelModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TabCategoryAdapter extends BaseRecyclerAdapter {
	/**
	 * Per adapter instance, so each row's setCategoryData sets the key and position read by
	 * its own CategoryHolders.
	 */
	private String categoryKey;
	/**
	 * Given by setCategoryData and copied into every holder's itemPosition, unlike the per-item
	 * index that becomes displayIndex.
	 */
	private int position;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		// The cast holds because createItemViewHolder only returns CategoryHolder.
		bindItem((BaseRecycleViewHolder) holder, pos);
	}
	
	@Override
	public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Inflates without attaching to parent, leaving the RecyclerView to add the view.
		return new CategoryHolder(inflater.inflate(R.layout.discover_category_list_item, parent, false));
	}

	public TabCategoryAdapter(Context context) {
		super(context);
	}

	public void bindItem(BaseRecycleViewHolder holder, int pos) {
		// Key and position are pushed onto the holder on every bind, before the empty check,
		// because a recycled holder may still carry values from an earlier setCategoryData.
		CategoryHolder categoryHolder = (CategoryHolder)holder;
		categoryHolder.setItemPosition(this.position);
		categoryHolder.categoryKey = this.categoryKey;
		if(CollectionUtils.isEmpty(items)) {
			return;
		}
		// pos picks the item and feeds displayIndex, while itemPosition stays the adapter-wide
		// value; after setCategoryData(model, key, 2), the third card gets itemPosition 2 and
		// displayIndex 3.
		holder.bindData(items.get(pos), pos);

	}

	@Override
	public int getItemCount() {
		// setCategoryData always passes a list to setItems, never null, so after it this is the
		// number of lives, or 0.
		return items.size();
	}

    public void setCategoryData(DiscoverCategoryModel discoverCategorModel, String tab_key, int position){
    	this.categoryKey = tab_key;
    	// Key and position are updated even when the model is null or has no lives. In that case
    	// the items are cleared and a refresh is sent.
    	this.position = position;
		if (discoverCategorModel != null && discoverCategorModel.lives != null
				&& discoverCategorModel.lives.size() > 0) {
			setItems(discoverCategorModel.lives);
		} else {
			setItems(new ArrayList<LiveModel>());
		}
		// A full rebind is needed because bindItem refreshes every holder's key and position, not
		// only the changed items.
		notifyDataSetChanged();
	}

	/**
	 * One card: its views are found once in the constructor, and the whole item view receives
	 * clicks.
	 */
	public static class CategoryHolder extends BaseRecycleViewHolder<LiveModel> implements View.OnClickListener{
		// AspectJ join point of onClick
		private static JoinPoint.StaticPart onClickStaticPart;

		private TextView roomNameView;
		private TextView creatorNameView;
		private TextView labelView;
		private TextView onlineNumView;
		private SimpleDraweeView coverView;
		private ImageView sexView;
		private ImageView levelView;

		// 第几个
		private int itemPosition;
		// 视觉呈现 第几个
		private int displayIndex;
		/**
		 * Written directly by bindItem from the adapter and passed to DMGT.openCategoryLiveRoom on
		 * click.
		 */
		private String categoryKey;

		CategoryHolder(View v) {
			super(v);
			roomNameView = (TextView) findView(R.id.content_category_list_item_room_name);
			creatorNameView = (TextView) findView(R.id.content_category_list_item_creator_name);
			onlineNumView = (TextView) findView(R.id.content_category_list_item_online_num);
			labelView = (TextView) findView(R.id.content_category_list_item_label);
			coverView = (SimpleDraweeView) findView(R.id.content_category_list_item_cover);
			sexView = (ImageView) findView(R.id.content_category_list_item_sex);
			levelView = (ImageView) findView(R.id.content_category_list_item_level);
			// Because the listener sits on the item view, handleClick's v is itemView, whose tag
			// holds the bound LiveModel.
			v.setOnClickListener(this);
		}

		/**
		 * Called by bindItem with the adapter's position, not the card's own index.
		 */
		void setItemPosition(int itemPosition){
        	this.itemPosition = itemPosition;
		}

		@Override
		public void bindData(LiveModel data, int position) {
			// A null model returns without touching the views or the tag, so a later click opens
			// the previously bound model.
			if(null == data){
				return;
			}
			// Without a creator only the room fields are shown, and the tag is still set.
			if (data.creator == null) {
				displayIndex = position + 1;
				roomNameView.setText(data.name);
				creatorNameView.setText("");
				onlineNumView.setText(String.valueOf(data.online_users));
				labelView.setVisibility(View.GONE);
				// Clearing the cover keeps a recycled card from showing an image from its earlier
				// item.
				coverView.setImageURI((Uri) null);
				// The tag is set on this path too, since handleClick reads the LiveModel from it.
				itemView.setTag(data);
				return;
			}
			// displayIndex is one-based: position 0 becomes 1.
			displayIndex = position + 1;
			creatorNameView.setText(data.creator.nick);
			onlineNumView.setText(String.valueOf(data.online_users));

			// isEmpty treats null and "" alike, so either one falls back to the room name.
			String descString = TextUtils.isEmpty(data.creator.description) ? data.name : data.creator.description;
			roomNameView.setText(descString);

			CommonUtils.setGenderIcon(sexView, data.creator.gender);
			CommonUtils.hideLevelIcon(levelView, data.creator.level, data.creator.gender);
            // The label needs both extra and its label list; when either is missing, or
            // findPriorityLabel returns null, the label view is hidden.
            if (data.extra != null && data.extra.label != null) {
                CreatorLiveLabelModel.CreatorLiveLabelItem labelItem = findPriorityLabel(data.extra.label);
                if (labelItem != null) {
                    labelView.setVisibility(View.VISIBLE);
                    int alpha = 255;
                    int color;
                    // cl holds red, green, blue and an optional alpha factor: {88, 96, 219} gives
                    // an opaque color, and a fourth entry of 0 gives alpha 0, a fully transparent
                    // background.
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
                        // With fewer than three components, or none, the label gets the second
                        // entry of this array as a fixed color.
                        color = Color.parseColor(colorArray[1]);
                    }


                    // 50 dp is converted to pixels for the screen density, with a new drawable on
                    // each bind.
                    int rectCorner = DensityUtils.dp2px(ResourceUtils.getContext(), 50.0F);
                    GradientDrawable rectangle = new GradientDrawable();
                    rectangle.setColor(color);
                    rectangle.setCornerRadius(rectCorner);
                    labelView.setText(labelItem.tab_name);
                    labelView.setBackgroundDrawable(rectangle);
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }else {
                labelView.setVisibility(View.GONE);
            }

            // The room image is preferred; the creator portrait is loaded only when image is null
            // or empty, both at 160 by 160 dp.
            if(!TextUtils.isEmpty(data.image)){
                ImageLoader2.displayBannerDp(data.image, coverView, 0, 160, 160);
            }else {
                ImageLoader2.displayBannerDp(data.creator.getPortrait(), coverView, 0, 160, 160);
            }


			// handleClick depends on this tag to know which LiveModel was tapped.
			itemView.setTag(data);
		}

		@Override
		public void onClick(View v) {
			// The state array order of holder, view, join point must match the casts in
			// CategoryHolderClickClosure.run.
			CategoryHolderClickClosure closure = new CategoryHolderClickClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)});
			RoomVisitorAspect.getInstance().aroundOnClick(closure.linkClosureAndJoinPoint(69648));
		}

		/**
		 * Uses the tag set by the latest bindData, so it opens whichever model the card currently
		 * shows.
		 */
		static final void handleClick(CategoryHolder receiver, View v, JoinPoint joinPoint) {
			// itemPosition is passed as a string, for example 3 becomes "3". categoryKey is the
			// key of the holder's own row.
			DMGT.openCategoryLiveRoom(receiver.getContext(), (LiveModel) v.getTag(), receiver.categoryKey, receiver.displayIndex, "" + receiver.itemPosition);
		}
		
		static {
			// Runs once when CategoryHolder loads, so onClickStaticPart is set before any onClick
			// can read it.
			Factory factory = new Factory("TabCategoryAdapter.java", CategoryHolder.class);
			onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.content.discover.tab.livecategory.adapter.TabCategoryAdapter$CategoryHolder", "android.view.View", "v", "", "void"), 158);
		}

		// First label that is not a generic or region tag, otherwise the first label
		private CreatorLiveLabelModel.CreatorLiveLabelItem findPriorityLabel(List<CreatorLiveLabelModel.CreatorLiveLabelItem> labels) {
			// Null or empty lists return null, which makes bindData hide the label.
			if (labels == null || labels.size() <= 0) {
				return null;
			}

			CreatorLiveLabelModel.CreatorLiveLabelItem priorityLabel = null;
			String[] filterLabels = new String[]{"好声音", "才艺", "有料", "市", "省"};
			// The first three names must match exactly, the last two only as suffixes; for tab
			// names equal to filterLabels[0] and then "Dance", the first is skipped and "Dance" is
			// returned.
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

}

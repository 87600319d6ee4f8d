/*
 * Adapter that shows each FeedUserInfoModel as an animated image whose URL is read from the
 * gif_url field of the item's JSON content. createItemHolder inflates one cell layout and caches
 * its image view, and bindViewHolder sets margins by position, builds a Fresco controller that
 * plays the animation automatically, and wires a click that reports the position. The list is kept
 * by reference and not copied, so the adapter shows whatever the caller's list holds.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;

import java.util.List;

public class GalleryVideoAdapter extends RecyclerView.Adapter{

	private LayoutInflater inflater;
	/**
	 * May be null, which getItemCount treats as an empty list.
	 */
	private List<FeedUserInfoModel> videos;
	private Context context;

	public GalleryVideoAdapter(Context context, List<FeedUserInfoModel> videos) {
		this.context = context;
		this.videos = videos;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemHolder is the only factory and always returns this
		// ViewHolder.
		bindViewHolder((ViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return videos == null ? 0 : videos.size();
	}

	public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the cell itself; passing parent
		// still lets the layout params be generated for a RecyclerView.
		View view = inflater.inflate(R.layout.other_homepage_videos_item,parent,false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.img_view);
		return viewHolder;
	}

	public void bindViewHolder(ViewHolder holder, final int position) {
		FeedUserInfoModel videoInfo = videos.get(position);

		// A null entry skips all binding, so a recycled holder keeps the image, margins and click
		// listener from its previous position.
		if(videoInfo!=null) {
			// Margins are set in every branch because holders are recycled between positions.
			// First cell gets 16dp left and 5dp right, last gets 5dp and 16dp, middle ones 5dp
			// each, so neighbours sit 10dp apart; in a one-item list position 0 wins and the cell
			// gets 16dp left and 5dp right.
			if (position == 0) {
				RecyclerView.LayoutParams cellLayoutParams = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
				cellLayoutParams.leftMargin = DensityUtils.dip2px(context, 16f);
				cellLayoutParams.rightMargin = DensityUtils.dip2px(context, 5f);
				holder.itemView.setLayoutParams(cellLayoutParams);
			} else if (position == videos.size() - 1) {
				RecyclerView.LayoutParams cellLayoutParams = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
				cellLayoutParams.leftMargin = DensityUtils.dip2px(context, 5f);
				cellLayoutParams.rightMargin = DensityUtils.dip2px(context, 16f);
				holder.itemView.setLayoutParams(cellLayoutParams);
			} else {
				RecyclerView.LayoutParams cellLayoutParams = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
				cellLayoutParams.leftMargin = DensityUtils.dip2px(context, 5f);
				cellLayoutParams.rightMargin = DensityUtils.dip2px(context, 5f);
				holder.itemView.setLayoutParams(cellLayoutParams);
			}

			String gifUrl = ShortVideoFeedUtils.parseJsonField(videoInfo.content,"gif_url");

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(Uri.parse(gifUrl))
					.setAutoPlayAnimations(true)
					.build();

			holder.image.setController(controller);
			// The tag records which URL this view was last bound to.
			holder.image.setTag(gifUrl);

			// position is captured at bind time, and each bind replaces the previous listener, so
			// the click reports the position of the latest binding.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set or changed after
					// binding; while it is null, clicks do nothing.
					if(itemClickListener!=null){
						itemClickListener.onItemClick(position);
					}
				}
			});
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView image;

		public ViewHolder(View arg0) {
			super(arg0);
		}

	}

	private VideoItemClickListener itemClickListener;

	public void setItemClickListener(VideoItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	public interface VideoItemClickListener{
		public void  onItemClick(int position);
	}

	@Override
	public int getItemViewType(int position) {
		// Delegates to the default, which returns 0 for every position, so all cells share one
		// type.
		return super.getItemViewType(position);
	}

}

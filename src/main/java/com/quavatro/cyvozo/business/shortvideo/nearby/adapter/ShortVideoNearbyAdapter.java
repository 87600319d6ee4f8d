/*
 * Adapter for the nearby short-video feed grid. It keeps its own feed list, fills it through
 * replaceFeeds and appendFeeds, and binds each row from the base adapter's getItems() into a
 * NearbyFeedViewHolder. Every holder gets a reference to that same list, so later replacements and
 * appends are visible to holders that already exist. Clicks on the avatar, cover and live icon go
 * through onClick, which builds a join point and hands a NearbyFeedClickClosure to OnClickAspect;
 * the click logic in handleClick runs only when that closure is run. handleClick opens a user
 * chat, a live room, or the feed player positioned at the clicked feed.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.BaseTwoVideoViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoUtils;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.OnClickAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedCoverLive;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 同城Feed
 */
public class ShortVideoNearbyAdapter extends BaseRecyclerAdapter {

	/**
	 * Shared by reference with every holder built in createItemViewHolder. replaceFeeds and
	 * appendFeeds change it in place and never reassign it, so holders always see the current
	 * contents.
	 */
	private ArrayList<FeedUserInfoModel> feeds = new ArrayList<>();
	/**
	 * Passed unchanged to each holder, which forwards it to ShortVideoNavigator.openFeedPlayer.
	 */
	private int fromType;

	public ShortVideoNearbyAdapter(Context context, int fromType) {
		super(context);
		this.fromType = fromType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		BaseRecycleViewHolder vh = (BaseRecycleViewHolder) holder;

		this.bindItem(vh, position);
	}

	public void bindItem(BaseRecycleViewHolder holder, int position) {
		List<FeedUserInfoModel> feedList = getItems();

		// Skips an empty list or an out-of-range position. For example, position 5 with 5 items
		// (last index 4) returns without binding.
		if (CollectionUtils.isEmpty(feedList) || position > feedList.size() - 1) {
			return;
		}

		FeedUserInfoModel feedUserInfoModel = feedList.get(position);
		// A null entry is not bound, so the holder's views keep what they showed before.
		if (feedUserInfoModel != null) {
			holder.bindData(feedUserInfoModel, position);
		}
	}

	@Override
	public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View rootView = inflater.inflate(R.layout.short_video_nearby_item, parent, false);
		return new NearbyFeedViewHolder(rootView, feeds, this.fromType);
	}

	/**
	 * An empty list is ignored, so the current feeds stay in place instead of being cleared.
	 */
	public void replaceFeeds(List<FeedUserInfoModel> data) {
		if (!CollectionUtils.isEmpty(data)) {
			this.feeds.clear();
			this.feeds.addAll(data);
		}
	}

	public void appendFeeds(List<FeedUserInfoModel> data) {
		if (!CollectionUtils.isEmpty(data)) {
			this.feeds.addAll(data);
		}
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes reach the holders too.
	 */
	public List<FeedUserInfoModel> getFeeds() {
		return this.feeds;
	}


	/**
	 * Row holder for one nearby feed. It keeps the bound feed and the adapter's shared list so
	 * that a click can find the feed's position and open the player.
	 */
	static class NearbyFeedViewHolder extends BaseTwoVideoViewHolder implements View.OnClickListener {
		protected SimpleDraweeView creatorIcon;
		protected SimpleDraweeView coverImage;
		protected TextView distanceText;
		protected TextView titleText;

		FeedUserInfoModel feed;
		ArrayList<FeedUserInfoModel> feeds;
		int fromType;
		private View officialTagLayout;

		protected ImageView liveIcon;

		/**
		 * This holder is the click listener for only three views: the creator icon, the cover and
		 * the live icon.
		 */
		NearbyFeedViewHolder(View itemView, ArrayList<FeedUserInfoModel> feeds, int fromType) {
			super(itemView);

			this.feeds = feeds;

			creatorIcon = (SimpleDraweeView) this.findView(R.id.img_creator_icon);
			coverImage = (SimpleDraweeView) this.findView(R.id.img_cover);
			distanceText = (TextView) this.findView(R.id.txt_distance);
			titleText = (TextView) this.findView(R.id.title_txt);
			creatorIcon.setOnClickListener(this);
			coverImage.setOnClickListener(this);
			this.fromType = fromType;
			officialTagLayout = this.findView(R.id.short_video_official_tag_layout);
			liveIcon = (ImageView) this.findView(R.id.iv_shortvideo_live);
			liveIcon.setOnClickListener(this);

		}

		@Override
		public void bindData(Object objMode, int position) {

			// Stored even when null; handleClick then ignores clicks on this row.
			feed = (FeedUserInfoModel) objMode;

			if (feed != null) {
				distanceText.setText(feed.distance);
				titleText.setText(String.valueOf(feed.title));

				VideoUtils.showPortraitImage(feed.portrait, creatorIcon, R.drawable.default_head);

				// Extracts cover_url from the feed's JSON content and builds a scaled image URL
				// from it. The cover is loaded only when that URL is non-empty.
				String tmp = ShortVideoFeedUtils.parseJsonField(feed.content, "cover_url");
				tmp = ImageUrlBuilder.buildScaledImageUrl(tmp, 184, 320, 80, 0);

				if (!StringUtils.isEmpty(tmp)) {
					ImageLoader.loadImage(coverImage, tmp, ImageRequest.CacheChoice.DEFAULT, feed.color, R.drawable.short_video_default_bg);
				}

				// The live icon shows only for feeds that carry a live id.
				if (TextUtils.isEmpty(feed.liveId)) {
					liveIcon.setVisibility(View.GONE);
				} else {
					liveIcon.setVisibility(View.VISIBLE);
				}

				if (feed.isOfficial()) {
					officialTagLayout.setVisibility(View.VISIBLE);
				} else {
					officialTagLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The join point records this execution of onClick, with this holder as both this and
			// target and v as the argument, using the static part prepared in the static
			// initializer.
			JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
			// The state order {holder, view, join point} must match the indices 0, 1 and 2 that
			// NearbyFeedClickClosure.run reads.
			OnClickAspect.aspectOf().aroundOnClick(new NearbyFeedClickClosure(new Object[] { this, v, point }).linkClosureAndJoinPoint(69648));
		}

		static final void handleClick(final NearbyFeedViewHolder holder, View v, JoinPoint point) {
			if (holder.feed == null) {
				return;
			}
			// ClickUtils decides, with a 1000 ms window, whether this click on v follows too
			// closely on the last one; if so it is dropped.
			if (ClickUtils.isFastDoubleClick(1000L, v)) {
				return;
			}

			int vId = v.getId();
			if (vId == R.id.img_creator_icon) {
				ServiceCenter.get(DmService.class).openUserChat(holder.getContext(), holder.feed.uid);
			} else if (vId == R.id.iv_shortvideo_live) {
				// Opens the live room with the application context and the "near_feed" source,
				// then records a cover-live track event with the same source.
				ServiceCenter.get(DmService.class).openRoomChat(ResourceUtils.getAppContext(), holder.feed.liveId, "near_feed", 0);
				TrackFeedCoverLive info = new TrackFeedCoverLive();
				info.enter = "near_feed";
				Trackers.getTracker().trackEvent(info);
			} else {
				//点击同城Feed视屏，打开视屏详情
				Observable.just(holder.feeds == null ? null : new ArrayList<FeedUserInfoModel>(holder.feeds)).observeOn(Schedulers.computation()).filter(new Func1<List<FeedUserInfoModel>, Boolean>() {
					@Override
					public Boolean call(List<FeedUserInfoModel> feedUserInfoModels) {
						return feedUserInfoModels != null;
					}
				}).map(new Func1<List<FeedUserInfoModel>, Integer>() {

					@Override
					public Integer call(List<FeedUserInfoModel> feedUserInfoModels) {
						// Finds the clicked feed by feedId. For feedIds [7, 9, 4], clicking 9
						// gives 1; when nothing matches, pos stays 0.
						int pos = 0;
						int index = 0;
						for (FeedUserInfoModel feed : feedUserInfoModels) {
							if (feed != null && feed.feedId == holder.feed.feedId) {
								pos = index;
								break;
							} else {
								index++;
							}
						}
						return pos;
					}

				}).filter(new Func1<Integer, Boolean>() {
					@Override
					public Boolean call(Integer integer) {
						// Re-checks the index against the live list, because the snapshot's index
						// may run past it if the list shrank in the meantime.
						return holder.feed != null && holder.feeds != null && integer.intValue() < holder.feeds.size();
					}
				}).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Integer>() {
					@Override
					public void call(Integer pos) {
						// Runs on the main thread and passes the live list, not the snapshot, with
						// the computed position.
						ShortVideoNavigator.openFeedPlayer(holder.getContext(), holder.feed, holder.feeds, pos.intValue(), holder.fromType);
					}
				}).subscribe(new DefaultSubscriber("SVNby_vh_onClick(View view)"));

			}

		}

		// aop
		private static JoinPoint.StaticPart onClickStaticPart;
		static {
			// Builds the static part once, when the class loads, before any onClick can use it.
			initStaticParts();
		}

		/**
		 * Creates the method-execution static part that describes onClick(View) on this holder
		 * class.
		 */
		private static void initStaticParts() {
			Factory factory = new Factory("ShortVideoNearbyAdapter.java", NearbyFeedViewHolder.class);

			onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.nearby.adapter.ShortVideoNearbyAdapter$NearbyFeedViewHolder", "android.view.View", "view", "", "void"), 151);
		}
	}

}

/*
 * A grid cell for one short-video feed entry, showing a cover, the creator's portrait, a like
 * count, a title, a live-room indicator and an official tag. The constructor looks up the views,
 * registers this holder as the click listener and sizes the cover from the screen width. bindData
 * casts the item and records its position, then bindModel stores the model and fills every view
 * from it. onClick reads the stored model and position: the portrait opens the creator's home
 * page, the live icon enters the linked room and sends a tracking event, and the cover opens the
 * feed player with the shared feeds list.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedCoverLive;

import java.util.ArrayList;

public class HallShortVideoTestBViewHolder4RecyclerView extends BaseRecycleViewHolder implements View.OnClickListener {
    //  头像
    protected SimpleDraweeView creatorIcon;
    // 封面
    protected SimpleDraweeView coverImg;
    // 点赞数量
    protected TextView onlineNumText;
    // 标题
    protected TextView titleText;
    // 关联直播间是否播放中
    protected ImageView liveIcon;
    // 关联的动态信息
    protected FeedUserInfoModel feedModel;

    // 上下文
    protected Context context;

    /**
     * The feed list supplied by the creator of this holder, handed unchanged to
     * ShortVideoNavigator together with position when the cover is clicked.
     */
    private ArrayList<IFeed> feeds;

    /**
     * The last bound adapter position. It stays 0 until the first non-null bind, and onClick
     * requires it to be at least 0 before opening the player.
     */
    private int position;

    private ImageView maskImg;

    private View officialTagView;

    public HallShortVideoTestBViewHolder4RecyclerView(Context context, View itemView, ArrayList<IFeed> feeds) {
        super(itemView);
        this.context = context;
        this.feeds = feeds;
        initViews();
    }

    private void initViews() {
        creatorIcon = (SimpleDraweeView) findView(R.id.img_creator_icon);
        coverImg = (SimpleDraweeView) findView(R.id.img_cover);
        onlineNumText = (TextView) findView(R.id.txt_onlinenum);
        titleText = (TextView) findView(R.id.title_txt);
        maskImg = (ImageView) findView(R.id.mask_img);

        creatorIcon.setOnClickListener(this);
        coverImg.setOnClickListener(this);
        liveIcon = (ImageView) findView(R.id.iv_shortvideo_live);
        liveIcon.setOnClickListener(this);
        ViewGroup.LayoutParams params = coverImg.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Multiplying before dividing keeps integer precision, giving a 372:600 aspect at half the
        // screen width. For example, a width of 1080 gives 648000 / 372 = 1741, then 1741 / 2 =
        // 870 pixels.
        params.height = (600 * DensityUtils.getScreenWidth(getContext())) / 372 / 2;
        coverImg.setLayoutParams(params);

        officialTagView = findView(R.id.short_video_official_tag_layout);
    }

    @Override
    public void bindData(Object item, int position) {
        // Any item that is not a FeedUserInfoModel throws ClassCastException here. A null item
        // passes the cast and is skipped, so the previous model and position stay in place.
        FeedUserInfoModel feedModel = (FeedUserInfoModel) item;
        if (feedModel != null) {
            this.position = position;
            bindModel(feedModel);
        }
    }

    protected void bindModel(FeedUserInfoModel feedModel) {
        this.feedModel = feedModel;

        if (this.feedModel != null) {
            // String concatenation turns the like count and the title into text for the TextViews.
            onlineNumText.setText("" + this.feedModel.likeCount);
            titleText.setText("" + this.feedModel.title);

            CommonUtils.loadPortraitOrDefault(this.feedModel.portrait, creatorIcon, R.drawable.default_head);

            // The live icon is shown only when the feed has a linked live id, which is the value
            // the live-icon click passes on.
            if (TextUtils.isEmpty(this.feedModel.liveId)) {
                liveIcon.setVisibility(View.GONE);
            } else {
                liveIcon.setVisibility(View.VISIBLE);
            }

            // The cover URL is read from the cover_url field of the feed's JSON content and passed
            // through buildScaledImageUrl with fixed sizing arguments.
            String bigUrl = ImageUrlBuilder.buildScaledImageUrl(ShortVideoFeedUtils.parseJsonField(this.feedModel.content,
                    "cover_url"),
                    184, 320, 80, 0);

            // While the image loads, the model's color and a default background drawable serve as
            // placeholders.
            ImageLoader.loadImageWithPlaceholder(coverImg, bigUrl, ImageRequest.CacheChoice.DEFAULT, this.feedModel.color, R.drawable.short_video_default_bg);


            if (this.feedModel.isOfficial()) {
                officialTagView.setVisibility(View.VISIBLE);
            } else {
                officialTagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeat taps on the same view within 1000 ms are ignored.
        if (ClickUtils.isFastDoubleClick(1000L, v)) {
            return;
        }
        // Clicks that arrive before any model is bound do nothing.
        if (feedModel == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_creator_icon:
                DMGT.openOtherUserHome(context, feedModel.uid);
                break;

            case R.id.iv_shortvideo_live:
                // The room is opened with the application context, the source "feed" and 0 as the
                // final argument.
                DMGT.gotoRoomFromPosition(ResourceUtils.getAppContext(), feedModel.liveId, "feed",0);
                TrackFeedCoverLive feedCoverLive = new TrackFeedCoverLive();
                feedCoverLive.enter = "feed_tab";
                Trackers.getTracker().trackEvent(feedCoverLive);
                break;
            // Only the cover reaches this branch, because it is the one other view given this
            // listener.
            default:
                if (feedModel != null && position >= 0) {
                    ShortVideoNavigator.openFeedPlayerFromTab(context, feedModel, position, feeds, coverImg);
                }
                break;
        }
    }
}

/*
 * Binds a topic feed item into a two-column cell with its title, a count line built from the
 * item's uv, and a resized cover, and opens the topic detail screen on tap. Views are looked up
 * once in initViews, which also registers the holder as its own item click listener; the last
 * bound item is kept in feed for that listener.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.cell;

import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.BaseTwoVideoViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.BusinessFeed;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.CountFormatter;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class HomeShortVideoTopicHolder extends BaseTwoVideoViewHolder implements ItemClickListener
{
    private TextView titleView;
    private TextView tipsView;
    private SimpleDraweeView coverView;
    private LottieAnimationView animationView;
    private BusinessFeed feed;
    /**
     * Stored from the constructor and forwarded to openTopicDetail on click.
     */
    private String tabKey;
    private View blueBar;

    public HomeShortVideoTopicHolder(View view, String tabKey)
    {
        super(view);
        this.tabKey = tabKey;
        initViews();
    }

    private void initViews()
    {
        titleView = (TextView) findView(R.id.txt_short_video_activity_title);
        tipsView = (TextView) findView(R.id.txt_short_video_activity_tips);
        coverView = (SimpleDraweeView) findView(R.id.img_cover);
        animationView = (LottieAnimationView) findView(R.id.animation_view);
        blueBar = findView(R.id.blue_bar);

        setOnItemClickListener(this);
    }

    public void onRecycled()
    {
    }

    @Override
    public void bindData(Object dataObj, int position)
    {
        if (dataObj != null)
        {
            feed = (BusinessFeed) dataObj;
            setTextOrHide(titleView, feed.title);
            // Only a positive uv shows the count line; 0 or a negative value hides it.
            if (feed.uv > 0)
            {
                tipsView.setVisibility(View.VISIBLE);
                // Text is the formatted uv, a space, then the localized content-count label.
                setTextOrHide(tipsView, CountFormatter.formatWanCount(feed.uv) + " " + ResourceUtils.getString(R.string.home_shortvideo_content_num));
            }
            else
            {
                tipsView.setVisibility(View.GONE);
            }

            String coverUrl = feed.cover_url;
            // No cover URL: clear the image and stop, after the text is already bound.
            if (StringUtils.isEmpty((CharSequence) coverUrl))
            {
                coverView.setImageURI((String) null);
                return;
            }

            int imgWidth = 184;
            int imgHeight = 296;
            // The cover is requested at 184 by 296; an empty sized URL skips loading.
            String imgUrl = ImageUrlBuilder.buildSizedUrl(coverUrl, imgWidth, imgHeight);
            if (!StringUtils.isEmpty(imgUrl))
            {
                ImageLoader.loadImage(coverView, imgUrl, ImageRequest.CacheChoice.DEFAULT, true);
            }
        }
    }



    /**
     * Null or empty text sets GONE; anything else is shown and made visible.
     */
    private void setTextOrHide(TextView view, String text)
    {
        if (StringUtils.isEmpty((CharSequence) text))
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, BaseRecycleViewHolder viewHolder, int position)
    {
        // Ignores fast repeat taps and taps before any item is bound.
        if (ClickUtils.isFastDoubleClick(view) || feed == null)
        {
            return;
        }

        // Passes true as the last argument, unlike the special holder, which passes false.
        ShortVideoLauncher.openTopicDetail(getContext(), feed.id, feed.title, tabKey, true);
    }
}

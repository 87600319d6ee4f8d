/*
 * Binds a special-topic feed item into a two-column cell showing only its title and a resized
 * cover, and opens that topic's detail screen on tap. The bound item is stored in feed for the
 * click listener that initViews registers on the holder.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.cell;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.BaseTwoVideoViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.BusinessFeed;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class HomeShortVideoSpecialHolder extends BaseTwoVideoViewHolder implements ItemClickListener
{
    private TextView titleView;
    private SimpleDraweeView coverView;
    /**
     * Last bound item, read by onItemClick; a null bind leaves it unchanged.
     */
    private BusinessFeed feed;
    private String tabKey;

    public HomeShortVideoSpecialHolder(View view, String tabKey)
    {
        super(view);
        this.tabKey = tabKey;
        initViews();
    }

    private void initViews()
    {
        titleView = (TextView) findView(R.id.txt_short_video_activity_title);
        coverView = (SimpleDraweeView) findView(R.id.img_cover);

        setOnItemClickListener(this);
    }

    @Override
    public void bindData(Object dataObj, int position)
    {
        if (dataObj != null)
        {
            feed = (BusinessFeed) dataObj;

            setTextOrHide(titleView, feed.title);

            String coverUrl = feed.cover_url;
            // An empty cover URL clears the cover and ends binding here; the title is already set.
            if (StringUtils.isEmpty((CharSequence) coverUrl))
            {
                coverView.setImageURI((String) null);
                return;
            }

            int imgWidth = 184;
            int imgHeight = 296;
            // Requests a 184 by 296 version of the cover; an empty result starts no load and
            // leaves the current image in place.
            String imgUrl = ImageUrlBuilder.buildSizedUrl(coverUrl, imgWidth, imgHeight);
            if (!StringUtils.isEmpty(imgUrl))
            {
                ImageLoader.loadImage(coverView, imgUrl, ImageRequest.CacheChoice.DEFAULT, true);
            }
        }
    }

    /**
     * Shows non-empty text and makes the view visible; null or empty text collapses it with GONE.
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

    /**
     * A fast repeat tap is dropped; otherwise the topic's id, title and the tabKey given at
     * construction are passed, with false as the last argument where the topic holder passes true.
     */
    @Override
    public void onItemClick(View view, BaseRecycleViewHolder viewHolder, int position)
    {
        if (ClickUtils.isFastDoubleClick(view))
        {
            return;
        }
        if(feed != null)
        {
            ShortVideoLauncher.openTopicDetail(getContext(), feed.id, feed.title, tabKey, false);
        }
    }
}

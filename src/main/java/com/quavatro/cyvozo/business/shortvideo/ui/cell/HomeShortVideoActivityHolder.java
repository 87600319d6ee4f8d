/*
 * Binds a business activity feed item into a two-column feed cell, showing its tag, title, tips
 * and a resized cover, and routes a tap on the cell to the item's link. The item bound last is
 * kept in feed so the click listener, registered on the holder itself in initViews, can read its
 * link.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.cell;

import android.text.TextUtils;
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
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.BusinessFeed;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class HomeShortVideoActivityHolder extends BaseTwoVideoViewHolder implements ItemClickListener
{
    private TextView tagView;
    private TextView titleView;
    private TextView tipsView;
    private SimpleDraweeView coverView;
    private View tagLayout;
    /**
     * Last bound item; read by onItemClick, and left as is when bindData gets null.
     */
    private BusinessFeed feed;
    private String tabKey;

    public HomeShortVideoActivityHolder(View view, String tabKey)
    {
        super(view);
        this.tabKey = tabKey;
        initViews();
    }

    private void initViews()
    {
        tagView = (TextView) findView(R.id.txt_short_video_activity_tag);
        titleView = (TextView) findView(R.id.txt_short_video_activity_title);
        tipsView = (TextView) findView(R.id.txt_short_video_activity_tips);
        coverView = (SimpleDraweeView) findView(R.id.img_cover);
        tagLayout = findView(R.id.short_video_activity_tag_layout);

        setOnItemClickListener(this);

    }

    @Override
    public void bindData(Object dataObj, int position)
    {
        // A null item changes nothing, so views keep the previous item's content.
        if (dataObj != null)
        {
            feed = (BusinessFeed) dataObj;
            setTextOrHide(tagView, feed.tag);

            //如果 tags 标签为空，隐藏标签布局
            if (StringUtils.isEmpty(feed.tag))
            {
                tagLayout.setVisibility(View.GONE);
            }
            else
            {
                tagLayout.setVisibility(View.VISIBLE);
            }
            setTextOrHide(titleView, feed.title);

            // Empty tips use INVISIBLE rather than GONE, so the tips line keeps its space in the
            // layout.
            if (!StringUtils.isEmpty(feed.tips))
            {
                setTextOrHide(tipsView, feed.tips);
                tipsView.setVisibility(View.VISIBLE);
            }
            else
            {
                tipsView.setVisibility(View.INVISIBLE);
            }

            String coverUrl = feed.cover_url;
            // With no cover URL the image is cleared and binding stops; the text fields are
            // already set by then.
            if (StringUtils.isEmpty((CharSequence) coverUrl))
            {
                coverView.setImageURI((String) null);
                return;
            }
            int imgWidth = 184;
            int imgHeight = 296;
            // Asks for a 184 by 296 sized variant of the cover; if that comes back empty no load
            // starts and the cover keeps whatever it showed.
            String imgUrl = ImageUrlBuilder.buildSizedUrl(coverUrl, imgWidth, imgHeight);
            if (!StringUtils.isEmpty(imgUrl))
            {
                ImageLoader.loadImage(coverView, imgUrl, ImageRequest.CacheChoice.DEFAULT, true);
            }
        }
    }

    /**
     * Empty or null text hides the view with GONE; otherwise the text is shown, so an empty title
     * collapses the title row.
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
        // Opens the link only when the tap is not a fast repeat, an item has been bound and its
        // link is non-empty.
        if (!ClickUtils.isFastDoubleClick(view) && feed != null && !TextUtils.isEmpty(feed.link))
        {
            UrlRouter.openLink(getContext(), feed.link, "feedtab");
        }
    }
}

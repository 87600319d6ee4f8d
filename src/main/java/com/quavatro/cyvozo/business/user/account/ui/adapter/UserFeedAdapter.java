/*
 * Shows feed entries as square cover images, at most four of them, each sized to a quarter of the
 * screen width after 80dp is taken off. An entry of type 2 shows its cover image with a stop icon
 * over it, and any other type shows the image at its URL with the icon hidden. Like the gallery
 * adapter, it reports its height to LimitRecyclerView through AdapterHeightMeasurer.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.ui.AdapterHeightMeasurer;
import com.quavatro.cyvozo.business.user.account.ui.LimitRecyclerView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.user.account.contribution.list.FeedModel;

import java.util.List;

public class UserFeedAdapter extends RecyclerView.Adapter<UserFeedAdapter.ViewHolder> implements LimitRecyclerView.HeightProvider {

    private LayoutInflater inflater;
    /**
     * A null list counts as zero items in getItemCount.
     */
    private List<FeedModel> feeds;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public UserFeedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    // at most four feeds are shown
    @Override
    public int getItemCount() {
        // Caps the count at four: six feeds give 4, three feeds give 3.
        return feeds == null ? 0 : (feeds.size() > 4 ? 4 : feeds.size());
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.home_feed_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.cover = (SimpleDraweeView) v.findViewById(R.id.img_cover);
        vh.stopIcon = (ImageView) v.findViewById(R.id.image_stop);

        // Width and height share this value so the cover is square; on a 1080px-wide screen at
        // density 3, 80dp is 240px, giving (1080 - 240) / 4 = 210px, and integer division drops
        // any remainder.
        int height = (AppContexts.getDisplayMetrics2().widthPixels - DensityUtils.dpToPx(AppContexts.getAppContext(), 80.0F)) / 4;
        vh.cover.getLayoutParams().height = height;
        vh.cover.getLayoutParams().width = height;

        return vh;
    }

    public void bindItemViewHolder(ViewHolder holder, int position) {
        FeedModel feed = feeds.get(position);
        // A null entry is skipped, leaving whatever the recycled holder showed before.
        if (feed != null) {

            // Both branches set the stop icon's visibility, because a recycled holder may come
            // from an item of the other type; each asks for a 600x600 square image whatever size
            // the view is.
            if (feed.type == 2) {
                ImageLoader.display(holder.cover,
                        ImageUrlBuilder.buildSquareScaleUrl(feed.data.cover, 600, 600),
                        ImageRequest.CacheChoice.DEFAULT);
                holder.stopIcon.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.display(holder.cover,
                        ImageUrlBuilder.buildSquareScaleUrl(feed.data.url, 600, 600),
                        ImageRequest.CacheChoice.DEFAULT);
                holder.stopIcon.setVisibility(View.GONE);
            }
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        ImageView stopIcon;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public String toString() {
        return "UserFeedAdapter";
    }

    @Override
    public int measureHeight(LimitRecyclerView objRecyclerView) {
        return  AdapterHeightMeasurer.measureAdapterHeight(this, objRecyclerView);
    }
}

/*
 * Shows a list of movie entries, each an image loaded from the movie's image URL plus its title,
 * with left and right margins that depend on the item's place in the list. The list may be swapped
 * at any time through setMovies, which triggers a full rebind. A click on an item is passed to an
 * optional OnItemClickListener as the position it was bound at. As a
 * LimitRecyclerView.HeightProvider it hands itself to AdapterHeightMeasurer to report its height.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.user.account.model.VerifyInfo;
import com.quavatro.cyvozo.business.user.account.ui.AdapterHeightMeasurer;
import com.quavatro.cyvozo.business.user.account.ui.LimitRecyclerView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

public class GalleryProductionAdapter extends RecyclerView.Adapter<GalleryProductionAdapter.ViewHolder> implements LimitRecyclerView.HeightProvider {

    private LayoutInflater inflater;
    /**
     * Stored by reference as given; a null list is treated as empty by getItemCount.
     */
    private List<VerifyInfo.MovieInfo> movies;
    private Context context;

    public GalleryProductionAdapter(Context context, List<VerifyInfo.MovieInfo> movies) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.movies = movies;
    }

    public List<VerifyInfo.MovieInfo> getMovies() {
        return movies;
    }

    /**
     * Replaces the whole list and rebinds every visible item, with no per-item change tracking.
     */
    public void setMovies(List<VerifyInfo.MovieInfo> movies) {
        this.movies = movies;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return movies == null?0:movies.size();
    }

    /**
     * Inflates against the parent for correct layout params but with attachToRoot false, because
     * RecyclerView attaches the view itself; the child views are looked up once here and kept in
     * the holder so binding avoids findViewById.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.homepage_productions_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.image = (SimpleDraweeView) v.findViewById(R.id.img_movie);
        vh.nameText = (TextView) v.findViewById(R.id.txt_movie_name);
        return vh;
    }

    /**
     * A null entry returns early, so a recycled view keeps the image, title, margins and click
     * listener from its previous position.
     */
    public void bindItemViewHolder(ViewHolder holder, final int position) {
        final VerifyInfo.MovieInfo muse = movies.get(position);
        if (muse == null) {
            return;
        }

        // first and last items get a wider outer margin
        if (position == 0) {
            // Every branch sets both margins because holders are recycled across positions; with
            // three items, position 0 gets 16dp left and 5dp right, position 1 gets 5dp on both
            // sides, and position 2 gets 5dp left and 16dp right, while a single-item list matches
            // only the first branch.
            RecyclerView.LayoutParams lp =
                (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.leftMargin = DensityUtils.dpToPx(context, 16.0F);
            lp.rightMargin = DensityUtils.dpToPx(context, 5.0F);
            holder.itemView.setLayoutParams(lp);
        } else if (position == movies.size() - 1) {
            RecyclerView.LayoutParams lp =
                (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.leftMargin = DensityUtils.dpToPx(context, 5.0F);
            lp.rightMargin = DensityUtils.dpToPx(context, 16.0F);
            holder.itemView.setLayoutParams(lp);
        } else {
            RecyclerView.LayoutParams lp =
                (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.leftMargin = DensityUtils.dpToPx(context, 5.0F);
            lp.rightMargin = DensityUtils.dpToPx(context, 5.0F);
            holder.itemView.setLayoutParams(lp);
        }

        // The image goes into Fresco's small-image disk cache rather than the default one.
        ImageLoader.display(holder.image, ImageUrlBuilder.buildDefaultScaleUrl(muse.imgUrl),
                ImageRequest.CacheChoice.SMALL);
        holder.nameText.setText(muse.title);
        // A new listener is attached on every bind and captures the position at bind time; the
        // null check happens at click time, so a listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }

            }
        });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public String toString() {
        return "GalleryProductionAdapte";
    }

    /**
     * Optional; while it is null, item clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The height is computed outside this class by AdapterHeightMeasurer, which is given this
     * adapter and the view asking.
     */
    @Override
    public int measureHeight(LimitRecyclerView objLimitRecyclerView) {      
        return AdapterHeightMeasurer.measureAdapterHeight(this, objLimitRecyclerView);
    }

}

/*
 * Shows one image cell per timestamp for a single task. onCreateViewHolder inflates each cell and
 * forces its width to imageWidth. onBindViewHolder looks for a cached frame file named from the
 * photo cache directory, taskId and the timestamp. It loads that file through ImageLoader when it
 * exists and clears the cell otherwise.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.io.File;
import java.util.List;

public class VideoImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = VideoImgAdapter.class.getSimpleName();

    /**
     * There is one cell per entry, and getItemCount reads its size directly, so the list must be
     * set before the adapter is used.
     */
    private List<Long> timestamps;
    private Context context;
    private long taskId;
    private int imageWidth;

    private class VideoImageHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;

        VideoImageHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoImageHolder vH = null;
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_img,
                parent, false);
        vH = new VideoImageHolder(itemView);
        vH.image = (SimpleDraweeView) itemView.findViewById(R.id.img);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Every cell gets the same width, whatever width the item layout declares.
        layoutParams.width = imageWidth;
        itemView.setLayoutParams(layoutParams);
        return vH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoImageHolder) {
            int i = holder.getAdapterPosition();
            // Each cell's timestamp is taken from the holder's adapter position, and the cleared
            // branch matters because a recycled holder may still show another frame.
            Long utime = timestamps.get(i);
            // Example: with taskId 7 and timestamp 1500, the file is the cache directory string
            // followed directly by 7_1500. No separator is added, so that string must end with
            // one.
            File file = new File(VideoPaths.getPhotoCacheDir() + taskId + "_" + utime);
            // Nothing is loaded while the frame is not yet cached; the cell is cleared instead.
            if (file.exists()) {
                // The same file URI string is passed both as the image to load and as its cache
                // key.
                String path = "file://" + file.getAbsolutePath();
                ImageLoader.loadImageWithKey(((VideoImageHolder) holder).image,
                        path, ImageRequest.CacheChoice.SMALL, path);
            } else {
                ((VideoImageHolder) holder).image.setImageURI((Uri) null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return timestamps.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}

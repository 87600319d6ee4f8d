/*
 * Lists video effects, each with an animated preview image and a name, and reports touches on the
 * preview to an OnLongTouchListener. Each ViewHolder wires its preview once, when it is created. A
 * touch-down is reported as a long press, and a touch-up as a touch that also passes the preview
 * view. Both use the holder's current adapter position. Binding only fills the image, the tag and
 * the name, so no listener is replaced on rebind.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.ui.view.TouchableSimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;

public class VideoEditEffectAdapter extends RecyclerView.Adapter {
    private ArrayList<EffectEntity> effects;
    private OnLongTouchListener longTouchListener;

    /**
     * Leaves the list null, which getItemCount treats as zero rows.
     */
    public VideoEditEffectAdapter() {
    }

    public VideoEditEffectAdapter(ArrayList<EffectEntity> effects) {
        this.effects = effects;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        bindHolder((ViewHolder) viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_edit_effect, parent, false);
        return new ViewHolder(v);
    }

    public void bindHolder(ViewHolder holder, final int position) {
        EffectEntity model = effects.get(position);
        // A null entry leaves the holder's views as they were.
        if (model != null) {
            // Loads the entry's gif_url through ImageLoader with the default cache choice and the
            // short_video_default_bg drawable.
            ImageLoader.loadImage(holder.effectImage, model.gif_url, ImageRequest.CacheChoice.DEFAULT, true, "",
                    R.drawable.short_video_default_bg);
            // The row view carries its bind-time position as its tag.
            holder.itemView.setTag(position);
            holder.effectName.setText(model.effect_name);
        }
    }

    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        TouchableSimpleDraweeView effectImage;
        TextView effectName;

        public ViewHolder(View itemView) {
            super(itemView);
            effectImage = (TouchableSimpleDraweeView) itemView.findViewById(R.id.font_property_image_view);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            effectName = (TextView) itemView.findViewById(R.id.effect_name);

            effectImage.setOnLongTouchListener(new TouchableSimpleDraweeView.LongTouchListener() {
                @Override
                public boolean onTouchDown(MotionEvent event) {
                    // The position is read when the event happens, so it follows moves since
                    // binding; it is RecyclerView.NO_POSITION, which is -1, while the holder has
                    // no position.
                    int pos = getAdapterPosition();
                    longTouchListener.onItemLongPress(pos);
                    return true;
                }

                @Override
                public boolean onTouchUp(MotionEvent event) {
                    // Touch-up passes the preview view as well, so the receiver knows which image
                    // was released.
                    int pos = getAdapterPosition();
                    longTouchListener.onItemTouch(pos, effectImage);
                    return true;
                }
            });
        }
    }


    /**
     * Holders call this listener without checking for null, so it must be set before the list can
     * be touched.
     */
    public void setOnLongTouchListener(OnLongTouchListener longTouchListener) {
        this.longTouchListener = longTouchListener;
    }


    /**
     * Both callbacks receive adapter positions, not list data. onItemTouch also gets the preview
     * view that was released.
     */
    public static interface OnLongTouchListener {
        void onItemTouch(int pos, View view);

        void onItemLongPress(int pos);
    }

}

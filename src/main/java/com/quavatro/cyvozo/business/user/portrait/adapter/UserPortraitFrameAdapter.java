/*
 * Shows a three-column list of head frames, each with an image, name, expiry text, optional label
 * and selected state. Every item gets one width computed from the screen width when the adapter is
 * built. Taps are reported through a listener that can be set at any time, because each click
 * handler reads the listener field only when the click happens.
 */
package com.quavatro.cyvozo.business.user.portrait.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.user.portrait.view.UserPortraitFrameView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

import java.util.ArrayList;

public class UserPortraitFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<UserModel.HeadFrameInfo> frameItems;
    private UserPortraitFrameView.ItemClickListener listener;

    private int itemWidth;
    private int itemHeight;
    private ViewGroup.LayoutParams itemLayoutParams;

    /**
     * Item width is the screen width minus 60dp and 12dp, split three ways. For example, on a
     * 1080px screen at density 3 that is (1080 - 180 - 36) / 3 = 288px. The list is kept by
     * reference, not copied.
     */
    public UserPortraitFrameAdapter(Context context, ArrayList<UserModel.HeadFrameInfo> infos) {
        this.context = context;
        frameItems = infos;

        // set item size
        itemWidth = (DensityUtils.getScreenWidth(this.context)
                - DensityUtils.dpToPx(this.context, 60.0F)
                - DensityUtils.dpToPx(this.context, 12.0F)) / 3;
        // Used for both sides of the requested network image size, so frame images are loaded
        // square at 55dp.
        itemHeight = DensityUtils.dpToPx(this.context, 55.0F);

        // One LayoutParams object is shared by every bound item: fixed width, height wrapping its
        // content.
        itemLayoutParams = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View holder = inflater.inflate(R.layout.item_user_portrait_frame, parent, false);

        return new PortraitFrameViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final PortraitFrameViewHolder frameViewHolder = (PortraitFrameViewHolder) holder;
        // This is reapplied on every bind, so recycled views also get the computed width.
        frameViewHolder.frameButton.setLayoutParams(itemLayoutParams);

        UserModel.HeadFrameInfo frame = frameItems.get(position);
        if(frame.id == 0) {
            // 默认头相框 使用本地图片 否则使用网络图片
            ImageLoader.loadLocalResource(frameViewHolder.frameImage, R.drawable.default_head_frame, true);
        } else {
            // Non-zero ids load from the frame's url at itemHeight by itemHeight, with the default
            // frame drawable also passed to the loader.
            PortraitLoader.loadPicWithSize(frame.url, frameViewHolder.frameImage, R.drawable.default_head_frame, itemHeight, itemHeight);
        }

        // Reset first because holders are recycled; otherwise a label left from an earlier item
        // would stay on an item with an empty title. INVISIBLE keeps the label's space in the
        // layout.
        frameViewHolder.labelText.setVisibility(View.INVISIBLE);
        if(!TextUtils.isEmpty(frame.title)) {
            frameViewHolder.labelText.setText(frame.title);
            frameViewHolder.labelText.setVisibility(View.VISIBLE);
        }

        frameViewHolder.nameText.setText(frame.name);
        frameViewHolder.dateText.setText(frame.expire_at_str);

        if(frame.is_selected) {
            // 已选中
            frameViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            frameViewHolder.frameButton.setBackgroundResource(R.drawable.shape_white_bg_5_line_selected);
        } else {
            // Both branches set the background, so a recycled view never keeps the previous item's
            // selected outline.
            frameViewHolder.selectedIcon.setVisibility(View.GONE);
            frameViewHolder.frameButton.setBackgroundResource(R.drawable.shape_white_bg_5_line);
        }

        // 添加点击事件
        frameViewHolder.frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the position captured when this view was bound, not one re-read at
                    // click time.
                    listener.onItemClick(view, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return frameItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list order changes.
        return position;
    }


    public void setOnItemClickListener(UserPortraitFrameView.ItemClickListener listener){
        this.listener = listener;
    }


    /**
     * Caches the child views of item_user_portrait_frame, looked up once when the holder is
     * created.
     */
    public class PortraitFrameViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout frameButton;
        SafetySimpleDraweeView frameImage;
        TextView nameText;
        TextView dateText;
        TextView labelText;
        ImageView selectedIcon;
        public PortraitFrameViewHolder(View itemView) {
            super(itemView);
            frameButton = (RelativeLayout) itemView.findViewById(R.id.item_frame_btn);
            frameImage = (SafetySimpleDraweeView) itemView.findViewById(R.id.item_frame_drawable);
            nameText = (TextView) itemView.findViewById(R.id.item_frame_name);
            dateText = (TextView) itemView.findViewById(R.id.item_frame_date);
            selectedIcon = (ImageView) itemView.findViewById(R.id.item_frame_selected);
            labelText = (TextView) itemView.findViewById(R.id.item_frame_label);
        }
    }
}

/*
 * Recycler adapter that shows album items as square cells in a three-column grid. The cell size is
 * computed once from the screen width, and each bind applies it to both the photo and an overlay
 * layer. An item with an empty pic is drawn as an add tile; other items load their picture and
 * show the overlay when their state is not 1. Clicks go to an AlbumView.ItemClickListener along
 * with the position and whether the cell holds a photo. The list belongs to the owner, which edits
 * it and then calls notifyDataSetChanged.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

import java.util.ArrayList;

/**
 * Description:相册编辑 -> recyclerView编辑界面
 */
public class AlbumGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one cell's photo view and the overlay layout that is shown over photos whose state is
     * not 1.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        SafetySimpleDraweeView photoView;
        RelativeLayout mattLayout;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = (SafetySimpleDraweeView) itemView.findViewById(R.id.subject_title);
            mattLayout = (RelativeLayout) itemView.findViewById(R.id.album_item_matt_layout);
        }
    }

    /**
     * The list instance passed in by the owner. Edits the owner makes appear here once it calls a
     * notify method.
     */
    private ArrayList<AlbumItem> albumItems;
    private Context context;
    private int itemSize;
    private int itemMargin;

    public AlbumGridAdapter(Context context, ArrayList<AlbumItem> list) {
        this.context = context;
        this.albumItems = list;
        int screenW = DensityUtils.getScreenWidth(this.context);//屏幕宽度
        int itemRightMargin = DensityUtils.dp2px(this.context, 42.0F);//对应的是相册中图片的左右间距总和
        // With a 1080-pixel screen where 42 dp is 126 px, each cell is (1080 - 126) / 3 = 318 px;
        // integer division drops any remainder.
        itemSize = (screenW - itemRightMargin) / 3;//建议图片的size
        itemMargin = DensityUtils.dp2px(this.context, 5.0F);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.album_edit_recycler_item, viewGroup, false);
        return new TextViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
        // A new params object on each bind fixes both layers to an itemSize square with a 5 dp top
        // margin, replacing their sizes from XML.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        rlParams.topMargin = itemMargin;//应用相对布局
        textViewHolder.photoView.setLayoutParams(rlParams);
        textViewHolder.mattLayout.setLayoutParams(rlParams);
        // The overlay is reset to hidden first because holders are reused; otherwise a previous
        // item's overlay could stay visible.
        textViewHolder.mattLayout.setVisibility(View.GONE);
        final boolean isPhoto;
        // An empty pic marks the add tile that AlbumView keeps at the end of the list.
        if (albumItems.get(position).pic.equals("")) {
            isPhoto = false;
            ImageLoader.loadResource(textViewHolder.photoView, R.drawable.icon_album_add, true);
        } else {
            isPhoto = true;
            // Any state other than 1 shows the overlay. AlbumView creates its add tile with state
            // 1.
            if (albumItems.get(position).state != 1) {
                textViewHolder.mattLayout.setVisibility(View.VISIBLE);
            }
            PortraitLoader.load(albumItems.get(position).pic, textViewHolder.photoView, R.drawable.default_icon_3, itemSize, itemSize);
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The position is the one captured when the cell was bound.
        textViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position, isPhoto);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumItems.size();
    }

    private AlbumView.ItemClickListener itemClickListener;

    public void setOnItemClickListener(AlbumView.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

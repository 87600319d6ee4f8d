/*
 * Grid editor for up to nine album photos. It owns the list that AlbumGridAdapter displays, and
 * keeps an add tile, an item with an empty pic, at the end while fewer than nine photos are shown.
 * updateItems, addPhoto, deletePhoto and replacePhoto edit that list and notify the adapter. The
 * hint text shows how many more photos can be added. getImgUrls returns the photo URLs without the
 * add tile.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;

/**
 * Description:相册编辑 -> recyclerView编辑界面
 */
public class AlbumView extends FrameLayout {

    private RecyclerView recyclerView;

    public interface ItemClickListener {
        /**
         * The third argument is false when the add tile was tapped.
         */
        void onItemClick(View view, int postion, boolean isExits);//是否存在,true存在，false不存在
    }

    private ArrayList<AlbumItem> items = new ArrayList<>();//其实已经决定了相册里有什么
    /**
     * Receives the items list itself, so each edit here only shows up after a notify call.
     */
    private AlbumGridAdapter adapter;
    private TextView hintText;
    /**
     * Format string that takes one number, the count of photos that can still be added.
     */
    private String hintFormat = AppContexts.getString4(R.string.album_edit_hint);

    public AlbumView(@NonNull Context context) {
        this(context, null);
    }

    public AlbumView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LayoutInflater.from(getContext()).inflate(R.layout.album_editor_layout, this);
        hintText = (TextView) findViewById(R.id.album_hint_text);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_edit_album);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Change animations get zero duration, so updated cells swap without a visible cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();
    }

    private void initAdapter() {
        // The grid starts with only the add tile, whose state is 1 so no overlay shows, and the
        // hint reads 9.
        items.add(new AlbumItem("", 1));
        adapter = new AlbumGridAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        hintText.setText(String.format(hintFormat, Integer.valueOf(9)));
    }


    /**
     * 更新内容
     */
    public void updateItems(ArrayList<AlbumItem> albumItems) {
        if (null != adapter && null != albumItems) {
            items.clear();
            // With fewer than nine photos the add tile goes in first. Photos are then inserted at
            // index 0 in reverse, so they keep their order ahead of it: [a, b] becomes [a, b, +],
            // and the hint shows 7.
            if(albumItems.size()<9){
                items.add(new AlbumItem("", 1));
            }
            for (int i = albumItems.size() - 1; i >= 0; i--) {
                items.add(0, albumItems.get(i));
            }
            hintText.setText(String.format(hintFormat, Integer.valueOf(9 - albumItems.size())));
            adapter.notifyDataSetChanged();
        }
    }

    public ArrayList<String> getImgUrls() {
        ArrayList<String> imgUrls = new ArrayList<>();
        for (AlbumItem albumItem : items) {
            imgUrls.add(albumItem.pic);
        }
        // Drops the add tile when it is last. With nine photos there is no tile, and all nine URLs
        // are returned.
        if (imgUrls.get(imgUrls.size() - 1).equals("")) {
            imgUrls.remove(imgUrls.size() - 1);
        }
        return imgUrls;
    }

    public void addPhoto(String path, int state) {
        if (CollectionUtils.isEmpty(items)) {
            IKLog.error("AlbumView-addPhoto-mAlbumItems is null!");
        } else {
            // Inserted just before the last item, which is the add tile while one exists.
            items.add(items.size() - 1, new AlbumItem(path, state));
            updateHint();
            adapter.notifyDataSetChanged();
        }
    }

    public void deletePhoto(int index) {
        // With nine photos and no tile, a tile is appended before the removal, so deleting leaves
        // eight photos plus the tile.
        if (items.size() == 9 && !items.get(8).pic.equals("")) {
            items.add(new AlbumItem("", 1));
        }
        // A list holding only the add tile is left unchanged.
        if (items.size() == 1 && items.get(0).pic.equals("")) {
        } else {
            items.remove(index);
            updateHint();
            adapter.notifyDataSetChanged();
        }
    }

    public void replacePhoto(int index, AlbumItem albumItem) {
        items.set(index, albumItem);
        adapter.notifyDataSetChanged();
    }

    private void updateHint() {
        int remainingCount;
        // Ten items means a ninth photo was just inserted before the tile, so the tile is dropped
        // and 0 remain. Otherwise the last item is counted as the tile: 4 items give 9 - 3 = 6.
        if (items.size() == 10) {
            items.remove(items.size() - 1);
            remainingCount = 0;
        } else {
            remainingCount = 9 - (items.size() - 1);
        }
        hintText.setText(String.format(hintFormat, Integer.valueOf(remainingCount)));
    }

    /**
     * The count includes the add tile when one is present.
     */
    public int getCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        if (null != adapter)
            adapter.setOnItemClickListener(itemClickListener);
    }
}

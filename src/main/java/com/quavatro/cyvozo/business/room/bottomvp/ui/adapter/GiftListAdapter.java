/*
 * Shows gift entries in a RecyclerView, one row per GiftItemEntity: sender nickname, gift name,
 * seq and gift icon. Icons go through two caches. iconUrls keeps icon paths fetched from
 * GiftResourceManager2. iconCache holds decoded bitmaps by resId behind a SoftReference, so the
 * garbage collector may drop the whole map when memory is short. loadGiftIcon tags each ImageView
 * with the resId it should show, so an asynchronous load that finishes after the row was rebound
 * to another gift does not overwrite it.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.resource.GiftResourceManager2;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.bottomvp.entity.GiftItemEntity;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.lang.ref.SoftReference;
import java.util.List;

public class GiftListAdapter extends BaseRecyclerAdapter {
    private final int defaultViewType = 0;

    /**
     * When get returns null after the collector clears the map, loadGiftIcon and its load callback
     * each rebuild an empty one.
     */
    private SoftReference<SparseArray<Bitmap>> iconCache = new SoftReference<>(new SparseArray<Bitmap>());
    /**
     * Paths are stored under GiftResourceModel.id and read back by the entry's resId, so a cache
     * hit needs those two ids to match.
     */
    private SparseArray<String> iconUrls = new SparseArray<>();

    public GiftListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setOnItemClick(ItemClickListener mItemClick) {
        super.setOnItemClick(mItemClick);
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        List<GiftItemEntity> rankBeanList = getItems();
        return rankBeanList != null ? rankBeanList.size() : 0;
    }

    @Override
    protected Object getItem(int position) {
        return getGiftItem(position);
    }

    protected GiftItemEntity getGiftItem(int position) {
        List<GiftItemEntity> list = getItems();
        return !CollectionUtils.isEmpty(list) && list.size() != 0 ? list.get(position) : null;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.gift_list_item, parent, false);
                break;
        }
        return new GiftItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        if (getItemViewType(position) == defaultViewType) {
            List<GiftItemEntity> dates = getItems();
            if (dates != null && !dates.isEmpty()) {
                GiftItemEntity giftItemEntity = dates.get(position);
                if (giftItemEntity != null) {
                    holder.bind(giftItemEntity, position);
                }
            }
        }
    }

    private void loadGiftIcon(GiftItemEntity model, final ImageView img_gift_list_icon) {
        // Records the resId this view should show; the load callback compares against it before
        // setting a bitmap, because a recycled view may be bound to another gift by then.
        img_gift_list_icon.setTag(R.id.img_gift_list_icon, model.getResId());
        if (iconCache == null || iconCache.get() == null) {
            iconCache = new SoftReference<>(new SparseArray<Bitmap>());
        }
        SparseArray<Bitmap> giftIconArrays = iconCache.get();
        // get can still return null here if the reference is cleared between the two calls.
        if (giftIconArrays != null) {
            final Bitmap giftIconBitmap = giftIconArrays.get(model.getResId());
            // A valid cached bitmap is shown at once and no load starts.
            if (BitmapUtils.isValid(giftIconBitmap)) {
                img_gift_list_icon.setImageBitmap(giftIconBitmap);
            } else {
                String image = iconUrls.get(model.getResId());
                // GiftResourceManager2 is asked only when the path cache misses; if it has no
                // resource, image stays blank and no load starts.
                if (StringUtils.isBlank(image)) {
                    GiftResourceModel giftResourceModel = null;
                    giftResourceModel = GiftResourceManager2.getInstance().getGiftResource(model.getResId());
                    if (giftResourceModel != null) {
                        image = giftResourceModel.pic;
                        iconUrls.put(giftResourceModel.id, image);
                    }
                }
                if (!StringUtils.isBlank(image)) {
                    // The icon is requested square, with both sides equal to the pixel size of
                    // dimens_sp_20.
                    int width = ResourceUtils.getResources().getDimensionPixelSize(R.dimen.dimens_sp_20);
                    int height = width;
                    String imageUrl = ImageUrlBuilder.resolveUrl(image);
                    ImageLoader.loadBitmap(model.getResId(), imageUrl, width, height, new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onLoaded(int resId, Bitmap bitmap) {
                            // The callback may run after the soft reference was cleared, so it
                            // rebuilds the map the same way.
                            if (iconCache == null || iconCache.get() == null) {
                                iconCache = new SoftReference<SparseArray<Bitmap>>(
                                        new SparseArray<Bitmap>());
                            }
                            SparseArray<Bitmap> giftIconArrays = iconCache.get();
                            if (BitmapUtils.isValid(bitmap) && giftIconArrays != null) {
                                // The first bitmap stored for a resId is kept; later loads for
                                // that gift do not replace it but are still displayed.
                                if (giftIconArrays.get(model.getResId()) == null) {
                                    giftIconArrays.put(model.getResId(), bitmap);
                                }
                                // Integer.valueOf boxes the resId so that equals matches the
                                // Integer in the tag. If the view was tagged 12 and then rebound
                                // to 15, a late bitmap for 12 is cached but not shown.
                                if (Integer.valueOf(model.getResId()).equals(img_gift_list_icon.getTag(R.id.img_gift_list_icon))) {
                                    img_gift_list_icon.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Looks up the row's views once and fills them on each bind, starting an icon load every time.
     */
    class GiftItemHolder extends BaseRecycleViewHolder<GiftItemEntity> {
        private TextView nicknameText;
        private TextView giftNameText;
        private TextView giftCountText;
        private ImageView giftIconView;

        public GiftItemHolder(View itemView) {
            super(itemView);
            nicknameText = (TextView) findViewById(R.id.tv_gift_list_nickname);
            giftIconView = (ImageView) findViewById(R.id.img_gift_list_icon);
            giftNameText = (TextView) findViewById(R.id.gift_list_gift_name);
            giftCountText = (TextView) findViewById(R.id.gift_list_gift_count);
        }

        @Override
        public void bind(GiftItemEntity model, int position) {
            UserModel userModel = model.getUserModel();
            if (userModel != null) {
                // Same color rule as the contributor list: gender 0 picks female, any other value
                // picks male.
                if (userModel.gender == 0) {
                    nicknameText.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_female));
                } else {
                    nicknameText.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_male));
                }
            }
            nicknameText.setText(model.getSenderName());
            giftNameText.setText(model.getGiftName());
            // The seq int is turned into text by concatenating it with an empty string.
            giftCountText.setText("" + model.getSeq());
            // Running on every bind updates the view's tag before any earlier load for this
            // recycled row can finish.
            loadGiftIcon(model, giftIconView);
        }
    }
}

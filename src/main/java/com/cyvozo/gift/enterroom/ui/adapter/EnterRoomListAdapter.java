/*
 * Adapts a list of entry events to RecyclerView rows, each showing the entrant's nickname, an
 * entry line and a strip of badge images. Every row uses the single view type 0; bindViewHolder
 * takes the event at the position and hands it to EnterRoomHolder.bindData, which sets the texts
 * and then calls showEffects. showEffects rebuilds the icon strip from cover and icon bitmaps
 * looked up in EnterRoomImageCache, or from the event's own bitmap for user levels. addIconView
 * sizes each image to a fixed height in dp while keeping its aspect ratio.
 */
package com.cyvozo.gift.enterroom.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.enterroom.EnterRoomItem;
import com.cyvozo.gift.enterroom.manager.EnterRoomImageCache;
import com.cyvozo.gift.util.BitmapUtils;
import com.cyvozo.gift.util.GiftTextUtils;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class EnterRoomListAdapter extends BaseRecyclerAdapter {

    private final int defaultViewType = 0;
    /**
     * Held weakly so the adapter does not keep the context alive; icon drawing quietly stops once
     * the context has been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Recomputed from dp on each showEffects call: 5 dp of space before covers and before icons
     * without a cover, 1 dp of inset for icons laid over a cover.
     */
    private int coverMargin;
    private int iconMargin;

    public EnterRoomListAdapter(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void setOnItemClick(OnItemClickListener mItemClick) {
        super.setOnItemClick(mItemClick);
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        // An absent list counts as zero rows.
        List<EnterEvent> rankBeanList = getItems();
        return rankBeanList != null ? rankBeanList.size() : 0;
    }

    protected EnterEvent getEffectAt(int position) {
        List<EnterEvent> list = getItems();
        // position is not range-checked, so it must be below the list size.
        if (CollectionUtils.isEmpty(list) || list.size() == 0) {
            return null;
        }
        return list.get(position);
    }

    @Override
    protected Object getItem(int i) {
        return getEffectAt(i);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            // The only case, since getItemViewType returns 0 for every position.
            case defaultViewType:
                itemView = inflater.inflate(R.layout.layout_enter_room_effect_item, parent, false);
                break;
        }
        return new EnterRoomHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        int viewType = getItemViewType(position);


        switch (viewType) {
            case defaultViewType:
                List<EnterEvent> list = getItems();
                // An empty or absent list binds nothing; a null event also leaves the recycled row
                // showing its previous content.
                if (list == null || list.isEmpty()) {
                    return;
                }
                final EnterEvent enterRoomEffectsEvent = list.get(position);
                if (enterRoomEffectsEvent != null) {
                    holder.bindData(enterRoomEffectsEvent, position);
                }
                break;
            default:
                break;
        }
    }

    class EnterRoomHolder extends BaseRecycleViewHolder<EnterEvent> {

        private LinearLayout iconContainer; // 等级、徽章容器
        private TextView nickText;
        private TextView contentText;

        public EnterRoomHolder(View itemView) {
            super(itemView);
            iconContainer = (LinearLayout) findView(R.id.enter_room_iconcontainer);
            nickText = (TextView) findView(R.id.enter_room_nick);
            contentText = (TextView) findView(R.id.enter_room_txt);
        }

        @Override
        public void bindData(EnterEvent model, int position) {
            UserModel userModel = model.enterUser;

            String useNick = "";
            if (userModel != null) {
                useNick = userModel.nick;
                // gender 0 picks the female nickname colour and any other value the male one; with
                // no user the nickname is empty and the colour from a previous bind stays.
                if (userModel.gender == 0) {
                    nickText.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_female));
                } else {
                    nickText.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_male));
                }
            }
            nickText.setText(useNick);

            // 昵称超过5个字符时，内容前加...
            String chatContent = "";
            // For example, the six-character nickname abcdef gives "..." followed by the content,
            // while abcde gives the content alone.
            if (!StringUtils.isEmpty((CharSequence) useNick) && useNick.length() > 5) {
                chatContent = "...";
            }

            if (TextUtils.isEmpty(model.content)) {
                // An empty content falls back to the generic entry string resource.
                chatContent = chatContent + getContext().getString(R.string.the_one_enter_room_new);
            } else {
                chatContent = chatContent + model.content;
            }

            // The range 0 to chatContent.length() colours the whole line, including any leading
            // dots.
            GiftTextUtils.setColoredText(getContext(), contentText, chatContent, 0, chatContent.length(), getContext().getResources().getColor(R.color.inke_color_12), false, 16);
            showEffects(model, iconContainer);
        }
    }

    private void showEffects(EnterEvent enterRoomEffectsEvent, LinearLayout enter_room_iconcontainer) {
        // Without a live context nothing is drawn and the old icons stay in the container.
        if (contextRef == null || contextRef.get() == null) return;
        coverMargin = DensityUtils.dp2px(contextRef.get(), 5.0f);
        iconMargin = DensityUtils.dp2px(contextRef.get(), 1.0f);
        int eid = enterRoomEffectsEvent.commonResId;//效果编号

        try {
            // Cleared first because holders are recycled; without this each bind would append its
            // icons after those of the previous event.
            enter_room_iconcontainer.removeAllViews();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }

        // enterRoomItems must be non-null; each non-null item adds its cover, if found, and then
        // at most one icon.
        int itemCount = enterRoomEffectsEvent.enterRoomItems.size();
        for (int i = 0; i < itemCount; i++) {
            EnterRoomItem resModel = enterRoomEffectsEvent.enterRoomItems.get(i);
            if (resModel != null) {
                Bitmap coverIcon = EnterRoomImageCache.getInstance().getBitmap(resModel.getCoverId());//封面图片

                if (BitmapUtils.isValidBitmap(coverIcon)) {//封面图片可用时
                    // Covers are 25 dp tall and start coverMargin after the previous view.
                    addIconView(enter_room_iconcontainer, coverIcon, coverMargin, 25);
                }

                int iconWidth = 0;
                switch (resModel.getType()) {
                    case 0://当图标是普通等级，或者徽章的时候
                        Bitmap iconBitmap = EnterRoomImageCache.getInstance().getBitmap(resModel.getIconId());

                        // An invalid icon skips only this item, so later items in this row are
                        // still drawn.
                        if (!BitmapUtils.isValidBitmap(iconBitmap)) {
                            break;
                        }

                        if (BitmapUtils.isValidBitmap(coverIcon)) {
                            float rate = iconBitmap.getWidth() * 1.0f / iconBitmap.getHeight();
                            iconWidth = DensityUtils.dp2px(contextRef.get(), 15 * rate);
                            // The negative margin pulls a 15 dp tall icon back over the cover.
                            // Example: a 60x20 px bitmap gives rate 3, so the icon is 45 dp wide;
                            // at density 2 iconWidth is 90 px and iconMargin 2 px, the margin is
                            // -92 px, and in a horizontal strip the 90 px icon ends 2 px inside
                            // the cover's right edge.
                            addIconView(enter_room_iconcontainer, iconBitmap, -(iconMargin + iconWidth), 15);

                        } else {//大图片为空时
                            // With no cover the icon gets the same 5 dp gap a cover would.
                            addIconView(enter_room_iconcontainer, iconBitmap, coverMargin, 15);//留出边距
                        }
                        break;
                    case 1://当为用户等级时候
                        // User levels come from the event's own bitmap rather than the image
                        // cache, so every type 1 item in one event shows the same image.
                        Bitmap levelBitmap = enterRoomEffectsEvent.bitmap;

                        if (!BitmapUtils.isValidBitmap(levelBitmap)) {
                            break;
                        }

                        if (BitmapUtils.isValidBitmap(coverIcon)) {//封面图片可用时
                            float rate = levelBitmap.getWidth() * 1.0f / levelBitmap.getHeight();
                            iconWidth = DensityUtils.dp2px(contextRef.get(), 15 * rate);
                            // Same overlap rule as for type 0 icons.
                            addIconView(enter_room_iconcontainer, levelBitmap, -(iconMargin + iconWidth), 15);

                        } else {//大图片为空时
                            addIconView(enter_room_iconcontainer, levelBitmap, coverMargin, 15);//留出边距
                        }
                        break;
                }
            }
        }
    }

    public void addIconView(ViewGroup rootView, Bitmap iconbitmap, int leftMargin, int defaultHeight) {
        if (rootView == null || contextRef == null || contextRef.get() == null) return;
        ImageView icon = new ImageView(contextRef.get());
        // Width follows the bitmap's aspect ratio at the given height, so FIT_XY stretches
        // nothing; for example, a 50x25 bitmap at height 25 becomes 50 by 25 dp.
        float rate = iconbitmap.getWidth() * 1.0f / iconbitmap.getHeight();
        int width = DensityUtils.dp2px(contextRef.get(), defaultHeight * rate);
        int height = DensityUtils.dp2px(contextRef.get(), defaultHeight);

        LinearLayout.LayoutParams levellayoutParams = new LinearLayout.LayoutParams(width, height);
        levellayoutParams.leftMargin = leftMargin;
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setImageBitmap(iconbitmap);
        rootView.addView(icon, levellayoutParams);

    }

}

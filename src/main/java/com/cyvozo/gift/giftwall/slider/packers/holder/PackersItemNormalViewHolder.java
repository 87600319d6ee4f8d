/*
 * Binds one bag item cell: the picture, the name, the count and the selected state all come from a
 * PackersModel. imageOf and nameOf are the hooks that subclasses override to take other sources,
 * while bind keeps the count and selection logic in one place.
 */
package com.cyvozo.gift.giftwall.slider.packers.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

/**
 * A bag item that is no gift (a badge, a ride...): its picture, its name and how many are held.
 */
public class PackersItemNormalViewHolder extends BaseRecycleViewHolder {
    public static final int layoutId = R.layout.refactor_layout_packers_item;

    protected SimpleDraweeView itemImage;
    protected TextView itemNameText;
    protected TextView itemCountText;

    public PackersItemNormalViewHolder(View itemView) {
        super(itemView);
        // Binding assumes the layout has all three views, because bind calls them without null
        // checks.
        itemImage = (SimpleDraweeView) itemView.findViewById(R.id.img_packers_item);
        itemNameText = (TextView) itemView.findViewById(R.id.txt_packers_item_name);
        itemCountText = (TextView) itemView.findViewById(R.id.txt_packers_item_count);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        // Null data leaves the cell showing whatever was bound to it before.
        if (data == null) {
            return;
        }
        PackersModel model = (PackersModel) data;
        // Goes through imageOf, so an override changes the picture source without touching bind.
        ImageLoader2.displayResizedImage(imageOf(model), itemImage);
        itemNameText.setText(nameOf(model));
        int count = model.getCount();
        // A count of 3 shows "3"; 0 or a negative count hides the text entirely instead of showing
        // "0".
        itemCountText.setText(count > 0 ? String.valueOf(count) : "");
        itemCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        itemView.setSelected(model.isSelect());
    }

    protected String imageOf(PackersModel model) {
        // The small picture wins whenever it is non-null, even if it is empty; only a null small
        // picture falls back to the full one.
        return model.getItem_small_pic() != null ? model.getItem_small_pic() : model.getItem_pic();
    }

    protected String nameOf(PackersModel model) {
        return model.getItem_name();
    }
}

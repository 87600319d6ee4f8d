/*
 * Binds the picture, name and selection shared by every gift cell from a GiftModel. Subclasses
 * call super.bind and add their own views, or override imageOf to choose another picture.
 */
package com.cyvozo.gift.giftwall.slider.page.holder.item;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

/**
 * What every gift cell shows: the gift's picture and name, and whether it is the chosen one.
 */
public class BaseItemViewHolder extends BaseRecycleViewHolder {
    protected SimpleDraweeView giftImage;
    protected TextView giftNameText;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        // Either view may be missing from a subclass's layout, so bind checks each one before
        // using it.
        giftImage = (SimpleDraweeView) itemView.findViewById(R.id.img_gift);
        giftNameText = (TextView) itemView.findViewById(R.id.txt_gift_name);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        // Null data leaves the cell's previous content in place.
        if (data == null) {
            return;
        }
        GiftModel model = (GiftModel) data;
        if (giftNameText != null) {
            giftNameText.setText(model.name);
        }
        if (giftImage != null) {
            ImageLoader2.displayResizedImage(imageOf(model), giftImage);
        }
        // The selected state is set even when the picture or name view is missing.
        itemView.setSelected(model.isSelected);
    }

    /** The picture a cell shows for the gift. */
    protected String imageOf(GiftModel model) {
        // The plain icon; ItemDynamicViewHolder replaces it with the picture for the gift's
        // current level.
        return model.icon;
    }
}

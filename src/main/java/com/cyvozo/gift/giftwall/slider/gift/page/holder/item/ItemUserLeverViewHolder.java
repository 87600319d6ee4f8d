/*
 * Binds a GiftModel into one gift cell. The base class binds first; then this holder shows or
 * hides a label image from the model's first label id, shows or hides a type marker, and sets the
 * price text, colour and currency icon from gold_type. The constructor caches the child views that
 * bind uses.
 */
package com.cyvozo.gift.giftwall.slider.gift.page.holder.item;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftLabelResourceModel;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

/**
 * 普通礼物视图模型
 */
public class ItemUserLeverViewHolder extends BaseItemViewHolder  {

    public static final int layoutId = R.layout.refactor_layout_gift_page_item_normal;


    /**
     * Looks up the child views in the layout inflated from layoutId; bind uses these fields
     * without null checks.
     */
    public ItemUserLeverViewHolder(View itemView) {
        super(itemView);

        valueText = (TextView) itemView.findViewById(R.id.txt_gift_value);
        balanceIcon = (ImageView) itemView.findViewById(R.id.img_balance_icon);
        typeIcon = (ImageView) itemView.findViewById(R.id.gift_type_icon);
        bagNumText = (TextView) itemView.findViewById(R.id.gift_bag_num);
        labelImage = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_label);
    }

    //价格
    protected TextView valueText;
    //钱符号
    protected ImageView balanceIcon;

    protected ImageView typeIcon;

    protected TextView bagNumText;

    //礼物标签
    protected SimpleDraweeView labelImage;

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        // Null data returns after the base binding, so these views keep whatever a previous
        // binding set on this recycled cell.
        if (null == data) {
            return;
        }
        GiftModel model = (GiftModel) data;

        // Only the first label id is looked up. If it has no label resource, the image is hidden
        // so a recycled cell doesn't keep an old label.
        if (model.gift_icon_id != null && model.gift_icon_id.length > 0) {
            GiftLabelResourceModel giftLabelResourceModel = GiftResourceManager.getInstance().getLabel(model.gift_icon_id[0]);
            if (giftLabelResourceModel != null) {
                PortraitLoader.loadSmallIcon(giftLabelResourceModel.icon_pic, labelImage);
                labelImage.setVisibility(View.VISIBLE);
            } else {
                labelImage.setVisibility(View.GONE);
            }
        } else {
            labelImage.setVisibility(View.GONE);
        }

        // Type 1 shows the type marker; any other type hides it.
        switch (model.type) {
            case 1:
                typeIcon.setVisibility(View.VISIBLE);
                break;
            default:
                typeIcon.setVisibility(View.GONE);
                break;
        }

        // gold_type 1 shows model.gold with the diamond icon, and gold_type 2 or 3 shows
        // second_currency with the starlight icon. Any other value leaves the price text, colour
        // and icon as they were.
        if (model.gold_type == 1) {
            valueText.setTextColor(Color.parseColor("#FF6793"));
            balanceIcon.setImageResource(R.drawable.pay_diamond);
            balanceIcon.setVisibility(View.VISIBLE);
            valueText.setText(String.valueOf(model.gold));
        } else if (model.gold_type == 2 || model.gold_type == 3) {
            valueText.setTextColor(Color.parseColor("#F6D79A"));
            balanceIcon.setImageResource(R.drawable.gift_account_starlight);
            balanceIcon.setVisibility(View.VISIBLE);
            valueText.setText(String.valueOf(model.second_currency));
        }
    }
}

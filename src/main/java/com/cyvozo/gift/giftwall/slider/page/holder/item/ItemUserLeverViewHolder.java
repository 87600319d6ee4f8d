/*
 * Binds one gift entry into a gift-page cell. It shows an optional label image looked up from the
 * gift's first label id and toggles a type marker. It also fills the price text, using either the
 * gold amount or the second currency depending on gold_type. The constructor looks up the child
 * views once, and each bind call, after the base class bind, sets their content from the given
 * model.
 */
package com.cyvozo.gift.giftwall.slider.page.holder.item;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftLabelResourceModel;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

/**
 * 礼物页面 item viewholder
 */
public class ItemUserLeverViewHolder extends BaseItemViewHolder {

    public static final int LAYOUT_ID = R.layout.refactor_layout_gift_page_item_normal;

    protected TextView giftValueText;
    protected ImageView balanceIcon;
    protected ImageView giftTypeIcon;
    protected TextView giftBagNumText;
    protected SimpleDraweeView giftLabelImage;


    public ItemUserLeverViewHolder(View itemView) {
        super(itemView);

        giftValueText = (TextView) itemView.findViewById(R.id.txt_gift_value);
        balanceIcon = (ImageView) itemView.findViewById(R.id.img_balance_icon);
        giftTypeIcon = (ImageView) itemView.findViewById(R.id.gift_type_icon);
        giftBagNumText = (TextView) itemView.findViewById(R.id.gift_bag_num);
        giftLabelImage = (SimpleDraweeView) itemView.findViewById(R.id.img_gift_label);

    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data != null) {
            GiftModel model = (GiftModel) data;
            // Only the first label id is used; a null or empty array, or an id with no known label
            // resource, hides the label. Each branch sets visibility explicitly, so the result
            // never depends on what an earlier bind left.
            if (model.gift_icon_id != null && model.gift_icon_id.length > 0) {
                GiftLabelResourceModel giftLabelResourceModel =
                        GiftResourceManager.getInstance().getLabel(model.gift_icon_id[0]);
                if (giftLabelResourceModel != null) {
                    ImageLoader2.displayResizedImage(giftLabelResourceModel.icon_pic, giftLabelImage);
                    giftLabelImage.setVisibility(View.VISIBLE);
                } else {
                    giftLabelImage.setVisibility(View.GONE);
                }
            } else {
                giftLabelImage.setVisibility(View.GONE);
            }

            // Type 1 shows the type icon; 0 and any other value hide it.
            switch (model.type) {
                case 1:
                    giftTypeIcon.setVisibility(View.VISIBLE);
                    break;
                case 0:
                default:
                    giftTypeIcon.setVisibility(View.GONE);
                    break;
            }

            // gold_type 1 shows the gold amount with the diamond icon, and 2 or 3 show
            // second_currency with the starlight icon. For any other gold_type the color, text and
            // balance icon are not touched by this bind.
            if (model.gold_type == 1) {
                // 金币礼物
                giftValueText.setTextColor(Color.parseColor("#FF6793"));
                balanceIcon.setImageResource(R.drawable.pay_diamond);
                balanceIcon.setVisibility(View.VISIBLE);
                giftValueText.setText(String.valueOf(model.gold));
            } else if (model.gold_type == 2 || model.gold_type == 3) {
                // 星光兑换的礼物
                giftValueText.setTextColor(Color.parseColor("#F6D79A"));
                balanceIcon.setImageResource(R.drawable.gift_account_starlight);
                balanceIcon.setVisibility(View.VISIBLE);
                giftValueText.setText(String.valueOf(model.second_currency));
            }
        }
    }

}

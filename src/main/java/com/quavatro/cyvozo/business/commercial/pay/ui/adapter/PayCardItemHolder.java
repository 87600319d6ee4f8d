/*
 * Holds the views of one charge card in a RecyclerView and fills them from a PaymentInfo. Content
 * and selection are set separately. bind writes the amount, price, description and badge, and
 * setSelectedState switches the background, text colours and tick icon. A caller binding a row
 * therefore also has to set its state.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.common.audio.UserViewHelper;

public class PayCardItemHolder extends BaseRecycleViewHolder<PaymentInfo> {

    /**
     * Views are looked up once when the holder is built and reused on each bind.
     */
    private RelativeLayout contentLayout = (RelativeLayout) findView(R.id.rl_charge_content);
    private TextView diamondText = (TextView) findView(R.id.txt_cell_diamond);
    private TextView moneyText = (TextView) findView(R.id.txt_cell_charge_money);
    private LinearLayout descLayout = (LinearLayout) findView(R.id.ll_charge_card_desc);
    private TextView descText = (TextView) findView(R.id.tv_charge_head_desc);
    private ImageView choiceIcon = (ImageView) findView(R.id.img_charge_item_choice);
    private ImageView worthwhileIcon = (ImageView) findView(R.id.img_worthwhile);


    /**
     * Inflates with attachToRoot false, since the RecyclerView adds the item view to its parent
     * itself.
     */
    public static PayCardItemHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
        return new PayCardItemHolder(inflater.inflate(R.layout.charge_card_item, viewGroup, false));
    }

    public PayCardItemHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void bind(PaymentInfo paymentModel, int pos) {
        diamondText.setText(AppContexts.getString(R.string.charge_view_balance_default, paymentModel.num));
        // The price uses the charge_withdraw_cash_money string, not the charge_money one used by
        // ChargeInfosAdapter.
        moneyText.setText(AppContexts.getString(R.string.charge_withdraw_cash_money, UserViewHelper.formatMoneyDecimal(paymentModel.pay_money)));
        // A null or empty description hides the block; the block is shown only when there is text.
        if (!StringUtils.isEmpty((CharSequence) paymentModel.desc)) {
            descText.setText(paymentModel.desc);
            descLayout.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
        }
        // Only the value 1 shows the badge.
        if (1 == paymentModel.worthWhile) {
            worthwhileIcon.setVisibility(View.VISIBLE);
        } else {
            worthwhileIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches set the same four properties, so a recycled holder does not keep its previous
     * look.
     */
    public void setSelectedState(boolean selected) {
        if (selected) {
            contentLayout.setBackgroundResource(R.drawable.charge_item_select);
            // Colours are resolved through the holder's context on each call.
            diamondText.setTextColor(getContext().getResources().getColor(R.color.business_charge_confirm));
            moneyText.setTextColor(getContext().getResources().getColor(R.color.business_charge_confirm));
            choiceIcon.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setBackgroundResource(R.drawable.charge_item_unselect);
            diamondText.setTextColor(getContext().getResources().getColor(R.color.inke_color_100));
            moneyText.setTextColor(getContext().getResources().getColor(R.color.inke_color_127));
            choiceIcon.setVisibility(View.GONE);
        }

    }
}

/*
 * Adapter for a gift-package list on top of InkeBaseRecyclerAdapter. Only view type 1 produces a
 * holder, which binds a GiftPackTypeModel to a background image, a title, a price with a shrunken
 * prefix, a button whose text and state depend on status, and two tip texts with highlighted
 * ranges. For status 1 the disabled flag decides whether the button can be pressed. Button taps go
 * through the holder to an optional listener with the bound model and its position.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.util.ArrayList;

public class MyGiftPackageAdapter extends InkeBaseRecyclerAdapter {
    /**
     * Optional; while null, button taps are ignored.
     */
    private MyGiftPackageAdapter.OnGiftPackageClickListener clickListener;
    public MyGiftPackageAdapter(Context context) {
        super(context);
    }

    public void setOnGiftPackageClickListener(MyGiftPackageAdapter.OnGiftPackageClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder baseViewHolder = null;
        // Only viewType 1 builds a holder; any other type returns null.
        switch (viewType) {
            case 1:
                View rootView = inflater.inflate(R.layout.item_mygiftpackage, null);
                baseViewHolder = new GiftPackageViewHolder(rootView);
                break;
       }
        return baseViewHolder;
    }

    public void setPriceText(TextView priceView, String cost) {
        // A prefix character is joined in front of cost; e.g. cost "30" gives a three-character
        // string.
        SpannableString spanString = new SpannableString("\uffe5"+cost);
        RelativeSizeSpan absoluteSizeSpan = new RelativeSizeSpan(0.6f);
        // The span covers index 0 to 1, so only the prefix is scaled to 60% and the digits keep
        // full size.
        spanString.setSpan(absoluteSizeSpan,0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        priceView.setText(spanString);
    }

    public void setTipStyle(TextView targetView, MyGiftPackageInfoModel.TipStyleModel model){
        if(model == null){
            // INVISIBLE rather than GONE keeps the view's space, so layout does not shift between
            // items with and without tips.
            targetView.setVisibility(View.INVISIBLE);
            return;
        }
        targetView.setVisibility(View.VISIBLE);
        SpannableString spanString = new SpannableString(model.content);
        ArrayList<MyGiftPackageInfoModel.HighlightModel> highlightList = model.highlight;
        if(highlightList != null && highlightList.size() > 0){
            int length = highlightList.size();
            for(int i = 0; i < length; i++){
                MyGiftPackageInfoModel.HighlightModel hModel = highlightList.get(i);
                if(hModel != null){
                    // Each highlight colours the range from start up to, not including, start +
                    // len; e.g. start 2 and len 3 colour characters 2, 3 and 4. setSpan throws if
                    // that range runs past the content length.
                    spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA643")),hModel.start, hModel.start + hModel.len , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        targetView.setText(spanString);
    }

    public interface OnGiftPackageClickListener {
        public void onItemClick(Object tag, int pos);
    }

    /**
     * gModel and pos keep the last bound item so the button handler, registered once, can report
     * it.
     */
    private class GiftPackageViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private MyGiftPackageInfoModel.GiftPackTypeModel gModel;
        private int pos;
        private SimpleDraweeView bgImage;
        private TextView typeText;
        private TextView priceText;
        private ImageView labelImage;
        private Button operaButton;
        private TextView upText;
        private TextView bottomText;

        public GiftPackageViewHolder(View itemView) {
            super(itemView);
            bgImage = (SimpleDraweeView) itemView.findViewById(R.id.mygiftpackage_bg);
            typeText = (TextView) itemView.findViewById(R.id.giftpackage_type);
            priceText = (TextView) itemView.findViewById(R.id.giftpackage_price);
            labelImage = (ImageView) itemView.findViewById(R.id.giftpackage_label);
            operaButton = (Button) itemView.findViewById(R.id.giftpackage_opera);

            upText = (TextView) itemView.findViewById(R.id.giftpackage_uptxt);
            bottomText = (TextView) itemView.findViewById(R.id.giftpackage_bottontxt);

            // Registered once per holder; onClick reads gModel and pos at tap time, so rebinding
            // changes what a tap reports.
            operaButton.setOnClickListener(this);
        }

        @Override
        public void bind(Object item, int position) {
            // A null item returns early, leaving the previous model and views in place.
            if(item == null){
                return;
            }
            // Assumes every item handed to this holder is a GiftPackTypeModel; another type throws
            // ClassCastException.
            this.gModel = (MyGiftPackageInfoModel.GiftPackTypeModel)item;
            this.pos = position;

            ImageLoader2.displayImageOrDefault(gModel.img, bgImage, R.drawable.giftpackage_bg);
            typeText.setText(gModel.title);
            setPriceText(priceText, gModel.cost);
            // A status other than 1, 2 or 3 leaves the label, price and button as a previous bind
            // left them.
            switch (gModel.status){
                case 1:    //购买
                    labelImage.setVisibility(View.INVISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                    operaButton.setText(ResourceUtils.getString(R.string.business_ft_mygiftpackage_buy));
                    // Only disabled equal to 0 enables buying; any other value dims the button to
                    // half alpha and disables it.
                    if(gModel.disabled == 0){   //可购买
                        operaButton.setAlpha(1.0f);
                        operaButton.setEnabled(true);
                    }else{  //不可购买
                        operaButton.setAlpha(0.5f);
                        operaButton.setEnabled(false);
                    }
                    break;
                case 2:    //领取
                    labelImage.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                    operaButton.setText(ResourceUtils.getString(R.string.business_ft_mygiftpackage_get));
                    operaButton.setAlpha(1.0f);
                    operaButton.setEnabled(true);
                    break;
                case 3:    //已领取
                    labelImage.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                    operaButton.setText(ResourceUtils.getString(R.string.business_ft_mygiftpackage_got));
                    operaButton.setAlpha(0.5f);
                    operaButton.setEnabled(false);
                    break;
            }
            setTipStyle(upText, gModel.centre);
            setTipStyle(bottomText, gModel.bottom);
        }

        @Override
        public void onClick(View v) {
            if (MyGiftPackageAdapter.this.clickListener != null) {
                MyGiftPackageAdapter.this.clickListener.onItemClick(gModel, pos);
            }
        }
    }
}

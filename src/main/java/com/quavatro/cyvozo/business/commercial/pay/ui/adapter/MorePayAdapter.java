/*
 * Shows a list of extra payment options, each a PaymentMoreShowModel with a title, a text and an
 * icon fetched through the image loader. The adapter is declared with a raw item type, so
 * getPaymentModel casts each item back. Most overrides only pass through to ArrayListAdapter.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

public class MorePayAdapter extends ArrayListAdapter {

    private Context context3;

    /**
     * Goes through the cast, so the list may hold only PaymentMoreShowModel objects or a
     * ClassCastException follows.
     */
    @Override
    public Object getItem(int i) {
        return getPaymentModel(i);
    }

    @Override
    public void setItems(List list) {
        super.setItems(list);
    }

    public MorePayAdapter(Activity context) {
        super(context);
        context3 = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Casts the raw item from the base adapter; callers of getItem get the same result.
     */
    public PaymentMoreShowModel getPaymentModel(int position) {
        return (PaymentMoreShowModel) super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected ItemHolder<PaymentMoreShowModel> createHolder(
            int position, LayoutInflater inflater) {
        return new MorePayItemHolder(inflater);
    }

    class MorePayItemHolder extends InflatedViewHolder<PaymentMoreShowModel> {

        private TextView titleText = (TextView) findView(R.id.tv_charge_view_inke_pay_text);
        private TextView contentText = (TextView) findView(R.id.tv_charge_view_inke_pay_text_tips);
        private View divider = findView(R.id.charge_more_item_line);
        private SimpleDraweeView iconView = (SimpleDraweeView) findView(R.id.iv_charge_view_pay_icon);

        MorePayItemHolder(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public void bind(PaymentMoreShowModel showModel, final int position) {
            // The last row hides its divider, so no line is drawn below the final option; with one
            // item, that item is also the last.
            if (position == MorePayAdapter.this.getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            titleText.setText(showModel.title);
            contentText.setText(showModel.content);

            // The requested size is read from the view's layout params, not from its measured
            // size, so it follows the width and height declared in the layout.
            String url = ImageUrlBuilder.buildSquareScaleUrl(showModel.img_url, iconView.getLayoutParams().width, iconView.getLayoutParams().height);
            // Loaded with the default cache choice of the image request.
            ImageLoader.loadImage(iconView, url, ImageRequest.CacheChoice.DEFAULT);
        }

        @Override
        public int getLayoutId() {
            return R.layout.charge_view_more_pay_item;
        }
    }

    @Override
    public void addItems(List list) {
        super.addItems(list);
    }
}

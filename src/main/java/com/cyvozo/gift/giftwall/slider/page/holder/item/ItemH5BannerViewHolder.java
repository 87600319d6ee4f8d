package com.cyvozo.gift.giftwall.slider.page.holder.item;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

/**
 * The web page banner a room message put at the front of the wall ("gwh5"): the cell shows the
 * page, loaded once per address.
 */
public class ItemH5BannerViewHolder extends BaseRecycleViewHolder {
    public static final int LAYOUT_ID = R.layout.refactor_layout_gift_page_item_h5_banner;

    private final WebView bannerWebView;
    private String loadedUrl;

    public ItemH5BannerViewHolder(View itemView) {
        super(itemView);
        bannerWebView = (WebView) itemView.findViewById(R.id.web_gift_banner);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data == null || bannerWebView == null) {
            return;
        }
        String url = ((GiftModel) data).h5_banner_url;
        if (!TextUtils.isEmpty(url) && !url.equals(loadedUrl)) {
            loadedUrl = url;
            bannerWebView.loadUrl(url);
        }
    }
}

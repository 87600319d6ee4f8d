/*
 * Preview variant of the contributor row. After the parent binds, it relabels the rank as "NO"
 * plus position + 1, colours the first three ranks, loads the portrait itself as a bitmap and
 * hides the top-three background views. A URL check drops a bitmap that arrives after the holder
 * was rebound.
 */
package com.quavatro.cyvozo.newcontributor.widget.viewholder;

import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

public class PreviewContributorViewHolder extends FirstContributorHeaderViewHolder {

    /**
     * URL of the portrait load this holder currently wants; it is reset on every bind, so late
     * results from an earlier row are ignored.
     */
    private String mPortraitUrl;

    public PreviewContributorViewHolder(View view, Context mContext, boolean isNormalContributor, boolean isMyself) {
        super(view, mContext, isNormalContributor, isMyself);
    }

    @Override
    public void bindData(GiftContributorModel model, int position) {
        super.bindData(model, position);
        mPortraitUrl = null;
        if (model != null) {
            coinCountText.setText(String.valueOf(model.contribution + " 音票"));
            // Position 0 becomes "NO1" and position 3 becomes "NO4". Only positions 0 to 2 get a
            // colour; later positions keep the colour the text already has.
            rankText.setText((String.valueOf("NO" + (position + 1))));
            if (position == 0) {
                rankText.setTextColor(getContext().getResources().getColor(R.color.color_E0A638));
            } else if (position == 1) {
                rankText.setTextColor(getContext().getResources().getColor(R.color.color_8D9AC9));
            } else if (position == 2) {
                rankText.setTextColor(getContext().getResources().getColor(R.color.color_E59366));
            }
            if (model.user != null) {
                // 50dp in pixels, rounded to the nearest integer: 150.0 at density 3 stays 150,
                // and 137.5 becomes 138.
                int corrood = (int) (AndroidUnit.DP.toPx(50f) + 0.5f);
                String url = ImageUrlBuilder.buildSquareScaleUrl(model.user.getPortrait(), corrood, corrood);
                mPortraitUrl = url;

                BitmapUtils.loadBitmap(url, (bitmap, url2) -> {
                    // The bitmap is applied only if this holder still wants this URL and the
                    // bitmap is valid.
                    if (url.equals(mPortraitUrl) && BitmapUtils.isValid(bitmap)) {
                        portraitView.setImageBitmap(BitmapUtils.toDisplayBitmap(bitmap));
                    }
                });
            } else {
                statusLayout.setVisibility(View.GONE);
            }
        }
        // Hidden for every position, overriding the top-three badges the parent may have set.
        topRankIcon.setVisibility(View.GONE);
        topBgIcon.setVisibility(View.GONE);
        topBgLayout.setVisibility(View.GONE);
    }
}

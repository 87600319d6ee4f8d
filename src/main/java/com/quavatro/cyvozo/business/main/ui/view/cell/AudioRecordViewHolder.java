/*
 * Recycler row that shows a LiveModel's audience count, relative creation time, title and cover
 * image, and opens the audio record screen on click. bindData keeps the model so that onClick can
 * pass it to DMGT.gotoAudioRecord, together with the adapter position and the tab key given at
 * construction.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.BaseTwoVideoViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 语音记录
 */

public class AudioRecordViewHolder extends BaseTwoVideoViewHolder implements View.OnClickListener {
    private LiveModel liveModel;
    private TextView audienceView;
    private TextView timeView;
    private TextView titleView;
    private SimpleDraweeView portraitView;
    private Context context;
    private String tabKey;

    public AudioRecordViewHolder(View itemView, String tabKey) {
        super(itemView);
        this.context = itemView.getContext();
        itemView.setOnClickListener(this);
        this.tabKey = tabKey;

        portraitView = (SimpleDraweeView) itemView.findViewById(R.id.sd_record_portrait);
        timeView = (TextView) itemView.findViewById(R.id.tv_record_time);
        audienceView = (TextView) itemView.findViewById(R.id.tv_record_audience);
        titleView = (TextView) itemView.findViewById(R.id.tv_record_title);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when ClickUtils rejects them, before any model has been bound, or
        // when the model has no creator.
        if (ClickUtils.isValidClick(v) && liveModel != null && liveModel.creator != null && context != null) {
            DMGT.gotoAudioRecord(context, liveModel, getAdapterPosition(), tabKey);
        }
    }

    @Override
    public void bindData(Object data, int position) {
        // Data that is null or not a LiveModel returns early and leaves the previous model and
        // views in place.
        if (data == null || !(data instanceof LiveModel)) {
            return;
        }

        liveModel = (LiveModel) data;

        audienceView.setText(String.valueOf(liveModel.online_users));
        // create_time is turned into a string, parsed, and multiplied by 1000L before formatting.
        // The long literal keeps the product in long arithmetic.
        timeView.setText(DateUtils.formatRelativeTime(CommonUtils.parseCreateTime(String.valueOf(liveModel.create_time)) * 1000L));
        // Clearing the title when the name is empty stops a recycled row from showing the previous
        // item's name.
        if (!TextUtils.isEmpty(liveModel.name)) {
            titleView.setText(liveModel.name);
        } else {
            titleView.setText("");
        }

        // Uses the live image at 184 by 320 when present, otherwise the creator portrait at 600 by
        // 600, and otherwise loads an empty url.
        String url = "";
        if (!TextUtils.isEmpty(liveModel.image)) {
            url = ImageUrlBuilder.buildSizedUrl(liveModel.image, 184, 320);
        } else if (liveModel.creator != null) {
            url = ImageUrlBuilder.buildSizedUrl(liveModel.creator.getPortrait(), 600, 600);
        }

        ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.DEFAULT);
    }
}

/*
 * Shows one audio recording as a portrait tile sized for a four-column grid, and opens the
 * recording's room when tapped. The constructor fixes the tile width once from the screen width.
 * bind stores the LiveModel, and onClick later reads it along with the tab key given at
 * construction.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class AudioRecordItemHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private SimpleDraweeView portraitView;
    private String tabKey;
    private LiveModel liveModel;
    private Context context;
    public AudioRecordItemHolder(View view, String from) {
        super(view);
        context = view.getContext();
        view.setOnClickListener(this);
        this.tabKey = from;
        portraitView = (SimpleDraweeView) view.findViewById(R.id.sd_record_portrait);
        // For example, on a 1080 px wide screen where 78dp converts to 234 px, each tile is (1080
        // - 234) / 4 = 211 px; integer division drops the half pixel.
        int screenWidth = ResourceUtils.getDisplayMetrics().widthPixels;
        int columNum = 4;
        // four portraits per row, 78dp of the width taken by paddings and gaps
        portraitView.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(ResourceUtils.getContext(), 78.0F)) / columNum;
    }
    @Override
    public void onClick(View v) {
        if (!ClickUtils.isValidClick(v)) {
            return;
        }
        // Taps before bind, or on a model with no creator, do nothing, because the room needs both
        // the recording id and the creator id.
        if (liveModel != null && liveModel.creator != null && context != null) {
            DMGT.openAudioRecordRoom(context, liveModel.id, liveModel.creator.id,  tabKey);
        }
    }

    @Override
    public void bind(Object model, int position) {
        // Items that are not a LiveModel are ignored, so the previously bound model stays in place
        // for clicks.
        if (model == null || !(model instanceof LiveModel)) {
            return;
        }
        this.liveModel = (LiveModel) model;
        String url = "";
        // The recording's own image is preferred at 184 by 320. Without one, the creator's
        // portrait is used at 600 by 600. With neither, the empty url is still handed to the
        // loader.
        if (!TextUtils.isEmpty(liveModel.image)) {
            url = ImageUrlBuilder.buildSizedUrl(liveModel.image, 184, 320);
        } else if (liveModel.creator != null) {
            url = ImageUrlBuilder.buildSizedUrl(liveModel.creator.getPortrait(), 600, 600);
        }
        ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.DEFAULT);
    }
}

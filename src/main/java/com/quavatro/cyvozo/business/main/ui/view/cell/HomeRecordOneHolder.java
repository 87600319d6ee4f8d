/*
 * A cell for one live recording, showing the cover, the creator's portrait and nickname, the
 * relative creation time and an optional type label. bindData stores the LiveModel that onClick
 * later reads. Tapping the cover opens playback of the recording with the current adapter position
 * and tabKey, and tapping the portrait opens the creator's home page. Repeat taps within 1000 ms,
 * and taps before any bind, are ignored.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.BaseTwoVideoViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HomeRecordOneHolder extends BaseTwoVideoViewHolder implements View.OnClickListener {

    private SimpleDraweeView coverImg;

    private SimpleDraweeView portraitImg;
    private TextView timeText;
    private TextView nickText;
    private TextView typeText;


    private LiveModel liveModel;
    private Context context;
    private String tabKey;
    /**
     * Decides whether bindData reveals the type label, which the constructor always hides first.
     */
    private boolean showIcon;


    public HomeRecordOneHolder(View itemView, String tabKey, boolean showIcon) {
        super(itemView);
        context = itemView.getContext();
        this.tabKey = tabKey;
        this.showIcon = showIcon;

        coverImg = (SimpleDraweeView) itemView.findViewById(R.id.img_cover);
        portraitImg = (SimpleDraweeView) itemView.findViewById(R.id.img_cover_portrait);
        timeText = (TextView) itemView.findViewById(R.id.txtTime);
        nickText = (TextView) itemView.findViewById(R.id.user_nick);
        typeText = (TextView) itemView.findViewById(R.id.txt_type);
        if (null != typeText) {
            typeText.setVisibility(View.GONE);
        }
        coverImg.setOnClickListener(this);
        portraitImg.setOnClickListener(this);
    }

    @Override
    public void bindData(Object item, int position) {
        if (null != item && item instanceof LiveModel) {
            this.liveModel = (LiveModel) item;


            // create_time holds seconds as text and is multiplied by 1000 to get milliseconds; for
            // example "120" becomes 120000. Text that is not numeric is caught, and the time view
            // keeps its previous text.
            if (!TextUtils.isEmpty(liveModel.create_time)) {
                try {
                    timeText.setText(DateUtils.formatRelativeTime(Long.parseLong(liveModel.create_time) * 1000));
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // No branch hides the label again, so once shown it stays visible on later binds.
            if (showIcon && null != typeText) {
                typeText.setVisibility(View.VISIBLE);
            }
            if (null != liveModel.creator) {
                // The creator id is supplied as the fallback for a missing nickname.
                nickText.setText(CommonUtils.getNickOrDefault(liveModel.creator.nick, liveModel.creator.id));
                portraitImg.setImageURI(ImageUrlBuilder.buildSizedUrl(liveModel.creator.getPortrait(), 100, 100));
            }



            // The cover uses the recording's image when it is not blank and otherwise the
            // creator's portrait, both at 600×600. If neither is available, the cover keeps its
            // previous image.
            String picurl = "";
            if (!StringUtils.isBlank(liveModel.image)) {
                picurl = liveModel.image;
            }

            if (!StringUtils.isBlank(picurl)) {
                String img = ImageUrlBuilder.buildSizedUrl(picurl, 600, 600);
                ImageLoader.loadImage(coverImg, img, ImageRequest.CacheChoice.DEFAULT);
            } else if (null != liveModel.creator) {
                String img = ImageUrlBuilder.buildSizedUrl(liveModel.creator.getPortrait(), 600, 600);
                ImageLoader.loadImage(coverImg, img, ImageRequest.CacheChoice.DEFAULT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (null == liveModel || ClickUtils.isFastDoubleClick(1000L, v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_cover:
                // getAdapterPosition returns the holder's current position at the moment of the
                // click, not the one passed to bindData.
                DMGT.gotoLiveRecord(context, liveModel, getAdapterPosition(), tabKey);
                break;
            case R.id.img_cover_portrait:
                // Without a creator, a portrait tap does nothing.
                if (null != liveModel.creator)
                    DMGT.openOtherUserHome(itemView.getContext(), liveModel.creator.id);
                break;
            default:
                break;
        }
    }
}

/*
 * Shows one audio recording on a user home page: audience count, relative creation time, title and
 * cover, and opens the audio recording room on tap. bind copies the LiveModel into a
 * LiveRecordModel owned by the holder and stores the owner UserModel. refreshViews then draws only
 * from those two, and onClick reads the same pair, so no click has an effect until bind has run.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HomePageAudioRecordViewHolder extends HomePageVideoViewHolder implements View.OnClickListener {
    private SimpleDraweeView portraitView;
    private TextView audienceView;
    private TextView timeView;
    private TextView titleView;
    /**
     * The page origin from the constructor; only the value my_uc selects the uc tab key in
     * onClick.
     */
    private String from;
    private Context context;

    /**
     * Created on the first bind and reused afterwards; each later bind overwrites every copied
     * field.
     */
    private LiveRecordModel record;
    private UserModel user;

    public HomePageAudioRecordViewHolder(View itemView, String from) {
        super(itemView, from);
        context = itemView.getContext();
        itemView.setOnClickListener(this);
        portraitView = (SimpleDraweeView) itemView.findViewById(R.id.sd_record_portrait);
        timeView = (TextView) itemView.findViewById(R.id.tv_record_time);
        audienceView = (TextView) itemView.findViewById(R.id.tv_record_audience);
        titleView = (TextView) itemView.findViewById(R.id.tv_record_title);
        this.from = from;
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isValidClick(v)) {
            return;
        }
        if (record != null && user != null && context != null) {
            // The user's own home page opens with tab key uc; any other origin, null included,
            // uses otheruc.
            if ("my_uc".equals(from)) {
                DMGT.openAudioRecordRoom(context, record.id, user.id, "uc");
            } else {
                DMGT.openAudioRecordRoom(context, record.id, user.id, "otheruc");
            }
        }
    }

    /**
     * A null LiveModel returns early, so the views keep whatever an earlier bind drew. The source
     * field buz_url lands in the record's buz_addr.
     */
    public void bind(LiveModel liveModel, UserModel userModel) {
        if (liveModel == null) {
            return;
        }
        if (record == null) {
            record = new LiveRecordModel();
        }
        record.id = liveModel.id;
        record.image = liveModel.image;
        record.city = liveModel.city;
        record.create_time = liveModel.create_time;
        record.online_users = liveModel.online_users;
        record.name = liveModel.name;
        record.record_seconds = liveModel.record_seconds;
        record.rotate = liveModel.rotate;
        record.buz_addr = liveModel.buz_url;
        record.record_url = liveModel.record_url;
        record.share_addr = liveModel.share_addr;
        // A null userModel is stored as is; the cover then has no portrait to fall back on, and
        // clicks do nothing.
        this.user = userModel;
        refreshViews();
    }

    private void refreshViews() {
        audienceView.setText(String.valueOf(record.online_users));
        // The 1000L multiplier keeps the product in long arithmetic: a parsed value of 1500000000
        // becomes 1500000000000 before formatting.
        timeView.setText(DateUtils.formatRelativeTime(CommonUtils.parseCreateTime(String.valueOf(record.create_time)) * 1000L));
        if (!TextUtils.isEmpty(record.name)) {
            titleView.setText(record.name);
        } else {
            titleView.setText("");
        }
        String url = "";
        // The cover is the recording image at 184 by 320, else the owner's portrait at 600 by 600,
        // else an empty url.
        if (!TextUtils.isEmpty(record.image)) {
            url = ImageUrlBuilder.buildSizedUrl(record.image, 184, 320);
        } else if (user != null) {
            url = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 600, 600);
        }
        ImageLoader.loadImage(portraitView,url, ImageRequest.CacheChoice.DEFAULT);
    }
}

/*
 * Shows one video recording on a user home page with audience count, relative creation time, title
 * and cover, and opens the video recording room on tap. bind copies the LiveModel into a
 * LiveRecordModel owned by the holder, stores the owner, and then draws the views straight from
 * the LiveModel. onClick uses the stored record id and user id, so clicks before the first bind,
 * or after a bind with a null user, do nothing.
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

public class HomePageRecordViewHolder extends HomePageVideoViewHolder implements View.OnClickListener {
    private SimpleDraweeView portraitView;
    private TextView audienceView;
    private TextView timeView;
    private TextView titleView;
    private String from;
    private Context context;

    /**
     * Reused across binds; in this class only its id is read, by onClick.
     */
    private LiveRecordModel record;
    private UserModel user;

    public HomePageRecordViewHolder(View itemView, String from) {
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
            // my_uc selects tab key uc; every other origin, null included, selects otheruc.
            if ("my_uc".equals(from)) {
                DMGT.openVideoRecordRoom(context, record.id, user.id, "uc");
            } else {
                DMGT.openVideoRecordRoom(context, record.id, user.id, "otheruc");
            }
        }
    }

    public void bind(LiveModel liveModel, UserModel userModel) {
        String url;
        // A null LiveModel leaves the record, user and views from the previous bind untouched.
        if(liveModel == null)
            return;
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
        // The source's buz_url maps to the record's buz_addr.
        record.buz_addr = liveModel.buz_url;
        record.record_url = liveModel.record_url;
        record.share_addr = liveModel.share_addr;
        this.user = userModel;

        audienceView.setText(String.valueOf(liveModel.online_users));
        // create_time is turned into a string and parsed back. The 1000L multiplier keeps the
        // scaled value in long arithmetic; for example, 1500000000 becomes 1500000000000.
        timeView.setText(DateUtils.formatRelativeTime(CommonUtils.parseCreateTime(String.valueOf(liveModel.create_time)) * 1000L));
        if (!TextUtils.isEmpty(liveModel.name)) {
            titleView.setText(liveModel.name);
        } else {
            titleView.setText("");
        }

        url = "";
        // The cover falls back from the recording image at 184 by 320 to the owner's portrait at
        // 600 by 600. With neither, an empty url goes to the loader.
        if (!TextUtils.isEmpty(liveModel.image)) {
            url = ImageUrlBuilder.buildSizedUrl(liveModel.image, 184, 320);
        } else if (user != null) {
            url = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 600, 600);
        }
        ImageLoader.loadImage(portraitView,url, ImageRequest.CacheChoice.DEFAULT);
    }
}

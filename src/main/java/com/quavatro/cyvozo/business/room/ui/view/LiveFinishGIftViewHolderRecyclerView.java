/*
 * Binds one contributor row in the end-of-live list: rank from the adapter position, nickname,
 * contribution amount and a 100x100 portrait. The gift and private-chat buttons each send a
 * tracking event tagged "live_end" with the contributor's uid. Each then opens a chat room for
 * that user through DMGT, and the two calls differ only in the last flag: true for gift, false for
 * chat. formatCount shortens amounts of ten thousand or more into a "W" unit.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.entity.live.LiveFinishInfoContriModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftBox;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;

/**
 * 直播结束礼物
 */

public class LiveFinishGIftViewHolderRecyclerView extends BaseRecycleViewHolder implements View.OnClickListener {
    private SimpleDraweeView iconView;
    private TextView numView;
    private TextView nameView;
    private TextView coinView;


    private ImageView privateChatButton;
    private ImageView giftButton;
    /**
     * Set on each bind and read by onClick, so it always holds the most recently bound
     * contributor.
     */
    private LiveFinishInfoContriModel contribution;

    public LiveFinishGIftViewHolderRecyclerView(View itemView) {
        super(itemView);
        bindViews();
    }
    private void bindViews() {
        //排名
        numView = (TextView) findViewById(R.id.tv_num);
        //名字
        nameView = (TextView) findViewById(R.id.tv_name);
        //贡献钱
        coinView = (TextView) findViewById(R.id.tv_coin);
        //肖像
        iconView = (SimpleDraweeView) findViewById(R.id.icon);

        giftButton = (ImageView) findViewById(R.id.img_gift);
        privateChatButton = (ImageView) findViewById(R.id.img_private_chat);
        giftButton.setOnClickListener(this);
        privateChatButton.setOnClickListener(this);
    }

    @Override
    public void bind(Object model, int position) {
        LiveFinishInfoContriModel contribution = (LiveFinishInfoContriModel) model;
        // A null item leaves the row showing whatever it was bound to before.
        if (contribution == null) return;
        bindContribution(contribution);
    }

    protected void bindContribution(LiveFinishInfoContriModel contribution) {
        this.contribution = contribution;
        // Rank comes from the adapter position at bind time, so position 0 shows "No.1".
        int pos = getAdapterPosition();
        numView.setText("No." + (pos + 1));
        nameView.setText(contribution.user.nick);
        coinView.setText(formatCount(contribution.contribution, 1) + "音票");
        String imageurl = ImageUrlBuilder.buildSizedUrl(contribution.user.getPortrait(), 100, 100);
        ImageLoader.load(iconView, imageurl, ImageRequest.CacheChoice.SMALL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_gift:
                TrackGiftBox trackGiftBox = new TrackGiftBox();
                trackGiftBox.enter = "live_end";
                trackGiftBox.obj_uid = String.valueOf(contribution.user.id);
                Trackers.getTracker().track(trackGiftBox);
                DMGT.openChatRoom(getContext(),contribution.user,1,false,"","","",true);
                break;
            case R.id.img_private_chat:
                TrackMessEnter trackMessEnter = new TrackMessEnter();
                trackMessEnter.enter = "live_end";
                trackMessEnter.obj_uid = String.valueOf(contribution.user.id);
                Trackers.getTracker().track(trackMessEnter);

                DMGT.openChatRoom(getContext(),contribution.user,1,false,"","","",false);
                break;
        }
    }

    /**
     * A negative wei gives an empty string before count is checked. Below 10000 the count is
     * printed as is, so 9999 gives "9999". Otherwise it is divided by 10000 and printed with wei
     * decimals, so 123456 with wei 1 becomes 12.3456, shown as "12.3W".
     */
    public static String formatCount(int count, int wei) {
        String res;
        if (wei < 0) {
            res = "";
        } else if (count < 10000) {
            res = String.valueOf(count);
        } else {
            float f = count / 10000.0f;
            res = String.format("%." + wei + "fW", f);
        }
        return res;
    }

}

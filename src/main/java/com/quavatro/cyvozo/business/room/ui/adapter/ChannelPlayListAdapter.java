/*
 * Shows a channel's play list of ChannelLiveModel items. Items whose live_status is 1 use a
 * playing layout, and the rest use an on-going layout. getItemViewType picks the layout,
 * createItemViewHolder inflates it into a ChannelListItemViewHolder, and bindItem passes the item
 * to that holder, which fills in start time, creator name and portrait and frames the row in the
 * channel color. Clicks are handed to RoomVisitorAspect, and showCreatorDialog opens the creator's
 * user info dialog with the adapter's private chat listener.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.ChannelLiveModel;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPlayMenuView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 播放列表Adapter
 */
public class ChannelPlayListAdapter extends BaseRecyclerAdapter {
    /**
     * One of red, blue, green or purple selects a frame drawable in setFrameBackground; null or
     * any other value leaves the row background unchanged there.
     */
    private String channelColor;
    /**
     * View types returned by getItemViewType: playingType for live_status 1, onGoingType for every
     * other status.
     */
    private final int playingType = 0;
    private final int onGoingType = 1;
    /**
     * Read each time a creator dialog opens, so a listener set later applies to the next dialog
     * opened.
     */
    private RoomUserInfoBaseDialog.OnUserActionListener chatListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((BaseRecycleViewHolder) holder, position);
    }

    public ChannelPlayListAdapter(Context context) {
        super(context);
    }

    /**
     * Types other than 0 and 1, such as the -1 that getItemViewType returns for a missing item,
     * produce a null holder.
     */
    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        BaseRecycleViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case playingType:
                view = inflater.inflate(R.layout.channel_playing_item, viewGroup, false);
                viewHolder = new ChannelListItemViewHolder(view);
                break;
            case onGoingType:
                view = inflater.inflate(R.layout.channel_on_going_item, viewGroup, false);
                viewHolder = new ChannelListItemViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Out-of-range positions and null items are skipped, leaving the holder's earlier content in
     * place. For example, with 2 items, position 2 fails the position > 1 check and returns.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<ChannelLiveModel> items = this.getItems();
        if (items == null || items.size() == 0 || position > items.size() - 1) {
            return;
        }
        ChannelLiveModel liveModel = items.get(position);
        if (liveModel != null) {
            holder.onBind(liveModel, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        List<ChannelLiveModel> items = this.getItems();
        if (items == null || items.size() == 0 || position > items.size() - 1) {
            return -1;
        }
        ChannelLiveModel liveModel = items.get(position);
        if (liveModel != null) {
            if (liveModel.live_status == 1) {
                return playingType;
            } else {
                return onGoingType;
            }
        }
        return -1;
    }

    public class ChannelListItemViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private ChannelLiveModel liveModel;
        private View rootView;
        private SimpleDraweeView portraitView;
        private TextView startTimeView;
        private TextView nameView;
        /**
         * Background the inflated layout had, kept so a recycled holder can drop a colored frame
         * when it is bound to a plain row.
         */
        private Drawable defaultBackground;

        public ChannelListItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            rootView = itemView;
            defaultBackground = itemView.getBackground();

            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.play_item_portrait);
            startTimeView = (TextView) itemView.findViewById(R.id.play_item_start_time);
            nameView = (TextView) itemView.findViewById(R.id.play_item_name);

        }

        private void setFrameBackground() {
            if (TextUtils.equals("red", channelColor)) {
                itemView.setBackgroundResource(R.drawable.channel_item_playing_frame_red);
            } else if (TextUtils.equals("blue", channelColor)) {
                itemView.setBackgroundResource(R.drawable.channel_item_playing_frame_blue);
            } else if (TextUtils.equals("green", channelColor)) {
                itemView.setBackgroundResource(R.drawable.channel_item_playing_frame_green);
            } else if (TextUtils.equals("purple", channelColor)) {
                itemView.setBackgroundResource(R.drawable.channel_item_playing_frame_purple);
            }
        }

        @Override
        public void onBind(Object item, int position) {
            liveModel = (ChannelLiveModel) item;

            if (liveModel == null) {
                return;
            }
            // The first row and any row whose status is 1 get the colored frame; every other row
            // is reset to defaultBackground. The reset is needed because a recycled holder keeps
            // whatever frame it was last given. For example, with channelColor blue, row 0 with
            // status 2 is framed blue, while row 3 with status 2 gets its original background.
            if (position == 0) {
                setFrameBackground();
            }

            if (liveModel.live_status == 1) {
                setFrameBackground();
            }

            if (position != 0 && liveModel.live_status != 1) {
                itemView.setBackgroundDrawable(defaultBackground);
            }

            if (startTimeView != null) {
                startTimeView.setText(ChannelPlayMenuView.formatTime(liveModel.start_at));
            }

            // Without a creator, the name and portrait are not updated in this bind.
            if (liveModel.creator != null) {
                UserModel user = liveModel.creator;
                if (user != null) {
                    nameView.setText(user.nick);
                    // The portrait is requested at 59dp in both width and height, converted to
                    // pixels from the app resources, with room_public_live_default_head passed as
                    // the default image.
                    ImageLoader2.displayBanner(user.getPortrait(), portraitView, R.drawable.room_public_live_default_head,
                            ResourceUtils.getAppContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_59),
                            ResourceUtils.getAppContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_59));
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The click is packaged with this holder, the view and a join point built from
            // clickJoinPoint, then handed to RoomVisitorAspect.aroundOnClick, which decides what
            // runs for it.
            RoomVisitorAspect.getInstance().aroundOnClick(new ChannelItemClickClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
        }

        private static JoinPoint.StaticPart clickJoinPoint;

        static {
            // Runs once when the class loads and describes the onClick method, so each click's
            // join point can reuse this static part.
            Factory factory = new Factory("ChannelPlayListAdapter.java", ChannelListItemViewHolder.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.quavatro.cyvozo.business.room.ui.adapter.ChannelPlayListAdapter$ChannelListItemViewHolder",
                            "android.view.View", "v", "", "void"), 159);
        }

        /**
         * Reads liveModel.creator, so the holder must have been bound first. The context is cast
         * to Activity for the dialog. Any exception from building or showing the dialog, including
         * a failed cast, is printed and not rethrown.
         */
        static final void showCreatorDialog(ChannelListItemViewHolder channelListItemViewHolder, View view, JoinPoint joinPoint) {
            if (channelListItemViewHolder.liveModel.creator != null) {
                final UserModel user = channelListItemViewHolder.liveModel.creator;
                try {
                    RoomUserInfoBaseDialog dialog = new RoomUserInfoDialog((Activity) channelListItemViewHolder.getContext());
                    dialog.setUserData(user, true, null, "live");
                    dialog.setPrivateChatListener(channelListItemViewHolder.getAdapter().chatListener);
                    dialog.show();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }

        /**
         * Lets the static showCreatorDialog reach the enclosing adapter's chatListener through a
         * holder instance.
         */
        private ChannelPlayListAdapter getAdapter() {
            return ChannelPlayListAdapter.this;
        }
    }

    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * Rows that are already bound keep their frame until they are bound again.
     */
    public void setChannelColor(String channelColor) {
        this.channelColor = channelColor;
    }
}

/*
 * RecyclerView adapter for the list of friends who can be invited to a PK; it uses a single row
 * type. Each bind attaches a fresh click listener to the invite button. Through the visitor
 * aspect, that listener stores the tapped friend and position in selectedFriend and
 * selectedPosition and refreshes InvitingFriendsView. sendInvite later reads this selection, asks
 * the view to invite the friend, and sends a PK-start tracking event when a live model is present.
 * Rows whose status is "live" get the invite label and style; all other rows get the busy label
 * and style.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.PkDialogController;
import com.quavatro.cyvozo.business.room.roompk.ui.view.InvitingFriendsView;
import com.quavatro.cyvozo.business.user.account.ui.widget.IkLiveLevelView;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePkStart;

import java.util.List;

public class InvitingFriendAdapter extends BaseRecyclerAdapter {
    private final int itemViewType = 0;
    private Context context;
    /**
     * These fields are package-private so that the invite-button listener class in this package
     * can set the selection and refresh the view.
     */
    InvitingFriendsView invitingFriendsView;
    /**
     * Stays null until a row with status "live" is tapped; sendInvite dereferences it, so a
     * selection must exist before sendInvite is called.
     */
    InvitingFriendsEntity.FriendsBean selectedFriend;
    int selectedPosition;

    @Override
    protected Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFriend((BaseRecycleViewHolder) holder, position);
    }

    public InvitingFriendAdapter(Context context, InvitingFriendsView view) {
        super(context);
        this.context = context;
        this.invitingFriendsView = view;
    }

    @Override
    public void setOnItemClick(ItemClickListener listener) {
        super.setOnItemClick(listener);
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public int getItemCount() {
        List<InvitingFriendsEntity.FriendsBean> list = getItems();
        // A null item list counts as zero rows.
        return list != null ?  list.size() : 0;
    }

    protected InvitingFriendsEntity.FriendsBean getFriend(int position) {
        List<InvitingFriendsEntity.FriendsBean> list = getItems();
        // Returns null for a null or empty list; for other lists, a position out of range throws
        // from List.get.
        if (CollectionUtils.isEmpty(list) || list.size() == 0) return null;
        else return list.get(position);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseRecycleViewHolder holder;

        view = inflater.inflate(R.layout.inviting_friend_item, parent, false);
        holder = new InvitingFriendHolder(view);

        return holder;
    }


    public void bindFriend(BaseRecycleViewHolder holder, int position) {
        // getItemViewType always returns itemViewType, so this check passes for every position.
        if (getItemViewType(position) == itemViewType) {
            List<InvitingFriendsEntity.FriendsBean> list = getItems();
            if (list == null || list.isEmpty()) {
                return;
            }
            InvitingFriendsEntity.FriendsBean userInfoBean = list.get(position);
            if (userInfoBean != null) {
                holder.bind(userInfoBean, position);
            }
        }
    }


    class InvitingFriendHolder extends BaseRecycleViewHolder<InvitingFriendsEntity.FriendsBean> {
        // Outer adapter, reached by the click listener of the invite button.
        final InvitingFriendAdapter adapter = InvitingFriendAdapter.this;
        private TextView nameView;
        private SimpleDraweeView portraitView;
        private TextView invitedView;
        private ImageView genderView;
        private ImageView levelView;
        private IkLiveLevelView anchorLevelView;
        private View bottomLine;

        public InvitingFriendHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findViewById(R.id.tv_item_name);
            portraitView = (SimpleDraweeView) findViewById(R.id.iv_item_portrait);
            invitedView = (TextView) findViewById(R.id.tv_invited_friend);
            genderView = (ImageView) findViewById(R.id.img_gender);
            levelView = (ImageView) findViewById(R.id.img_level);
            anchorLevelView = (IkLiveLevelView) findViewById(R.id.ik_level_view);
            bottomLine = findViewById(R.id.bottom_line);
        }

        @Override
        public void bind(InvitingFriendsEntity.FriendsBean friendsBean, int position) {
            // Only the last row hides its divider; with 5 friends, the row at position 4 has none.
            if (position == getItemCount() - 1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            nameView.setText(friendsBean.getNick());
            if (TextUtils.equals(friendsBean.getStatus(), "live")) {
                invitedView.setText("邀请");
                invitedView.setBackgroundResource(R.drawable.inviting_friend_corners);
            } else {
                invitedView.setText("PK中");
                invitedView.setBackgroundResource(R.drawable.inviting_friend_pking_corners);
            }
            // A new listener is made on each bind, so a recycled holder's button captures the
            // friend and position now shown rather than stale ones.
            invitedView.setOnClickListener(new InvitingFriendAdapter$InvitingFriendHolder$1(this, friendsBean, position));
            CommonUtils.setGenderIcon(genderView, friendsBean.getGender());
            CommonUtils.hideLevelIcon(levelView, friendsBean.getLevel(), friendsBean.getGender());
            // An anchor level of 0 hides the level badge instead of showing an empty one.
            if (friendsBean.getAnchor_level() != 0) {
                anchorLevelView.setVisibility(View.VISIBLE);
                anchorLevelView.setData(friendsBean.getAnchor_level());
            } else {
                anchorLevelView.setVisibility(View.GONE);
            }
            // The portrait URL is built with the portrait view's layout-param width and height.
            String url = ImageUrlBuilder.buildSizedUrl(friendsBean.getPortrait(), portraitView.getLayoutParams().width, portraitView.getLayoutParams().height);
            ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    /**
     * Requires selectedFriend to have been set by a row tap. Tracking is sent only when
     * PkDialogController has a live model, and pk_area is filled only when the friends view has an
     * area.
     */
    public void sendInvite() {
        invitingFriendsView.inviteFriend(selectedFriend.getId(), selectedPosition);
        TrackLivePkStart trackLivePkStart = new TrackLivePkStart();
        LiveModel liveModel = PkDialogController.liveModel;
        if (liveModel != null) {
            trackLivePkStart.live_id = liveModel.id;
            if (invitingFriendsView.area != null) {
                // Concatenating with "" turns the area id into the string form the tracking field
                // takes.
                trackLivePkStart.pk_area = invitingFriendsView.area.getId() + "";
            }
            Trackers.sendTrackData(trackLivePkStart);
        }
    }
}

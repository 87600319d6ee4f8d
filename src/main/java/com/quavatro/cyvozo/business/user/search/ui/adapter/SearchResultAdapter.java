/*
 * Shows mixed search results in one RecyclerView: featured users, record titles and records, plain
 * users, rooms, a placeholder row and a whole-network search row. createItemViewHolder turns each
 * integer view type into a layout and a holder. Each holder's bindData checks and caches its
 * model, and its onClick later reads that cached model to open a user home, room or record, or to
 * toggle a follow. The fromPage given to the constructor and the listener from
 * setOnItemClickListener are shared outer state that UserHolder reads. When fromPage is
 * "dynamic_at_friend", the listener must be set before any user row is clicked.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.view.WaveImageView;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.ChannelLiveModel;
import com.quavatro.cyvozo.business.room.entity.live.ChannelPlayModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.account.ui.view.BeautifulNumberView;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel;
import com.quavatro.cyvozo.business.user.entity.StarModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchRecordModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchRecordTitleModel;
import com.quavatro.cyvozo.business.user.search.event.SearchSubmitEvent;
import com.quavatro.cyvozo.business.user.search.tracking.SearchTracking;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

/**
 * Item views come from the inflater inherited from InkeBaseRecyclerAdapter. Each holder is an
 * inner class, so it can read fromPage and itemClickListener5 on the adapter that made it.
 */
public class SearchResultAdapter extends InkeBaseRecyclerAdapter {

    // 0 -> 大图
    // 1 -> title
    // 2 -> item
    // 3 -> 没有数据提示
    // 4 -> 用户
    // 5 -> 关注搜索结果
    // 6 -> 全网搜索
    // 7 -> 房间搜索

    private String fromPage;

    public SearchResultAdapter(Context context, String fromPage) {
        super(context);
        this.fromPage = fromPage;

    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        View view = null;

        // Each view type from 0 to 7 picks one layout and one holder; for example 7 inflates
        // search_room_item and wraps it in RoomHolder. Any other value leaves holder null and
        // returns it.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.search_bigimage_item, parent, false);
                holder = new BigImageHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.search_recordtitle_item, parent, false);
                holder = new RecTitleHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.search_record_item, parent, false);
                holder = new RecHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.search_emp_item, parent, false);
                holder = new EmpHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.search_user_item, parent, false);
                holder = new UserHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.search_follow_item, parent, false);
                holder = new FollowHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.search_all_item, parent, false);
                holder = new AllHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.search_room_item, parent, false);
                holder = new RoomHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Large featured-user card. The mask view opens the user or their live room, and the button
     * toggles the follow. The StarModel it holds is replaced on each bind and read by onClick.
     */
    public class BigImageHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private TextView livingStatView, nameView, descView;
        private WaveImageView waveView;
        private Button followButton;
        private SimpleDraweeView backgroundView;
        private View maskView;
        private ImageView sexIconView, levelIconView;
        private StarModel star;

        public BigImageHolder(View v) {
            super(v);
            backgroundView = (SimpleDraweeView) v.findViewById(R.id.id_background);
            maskView = v.findViewById(R.id.id_mask);
            waveView = (WaveImageView) v.findViewById(R.id.waveimageview);
            livingStatView = (TextView) v.findViewById(R.id.id_living_stat);
            nameView = (TextView) v.findViewById(R.id.id_name);
            descView = (TextView) v.findViewById(R.id.id_description);
            sexIconView = (ImageView) v.findViewById(R.id.id_sex_icon);
            levelIconView = (ImageView) v.findViewById(R.id.id_level_icon);
            followButton = (Button) v.findViewById(R.id.id_follow_btn);

            maskView.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void bindData(Object item, int pos) {
            // Items of any other type leave the views showing whatever the recycled holder last
            // held.
            if (item == null || !(item instanceof StarModel)) {
                return;
            }

            star = (StarModel) item;

            RecommendUserModel u = star.user_info;
            if (u == null) {
                return;
            }

            // A blank live_id means the user is not live. The label then offers the user home and
            // the wave animation is hidden; otherwise the label says live and the wave shows.
            if (StringUtils.isBlank(star.user_info.live_id)) {
                livingStatView.setText(ResourceUtils.getString(R.string.live_end_go_user_home));
                waveView.setVisibility(View.GONE);
            } else {
                livingStatView.setText(ResourceUtils.getString(R.string.userhome_onlive));
                waveView.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadImage(backgroundView, star.background_image, ImageRequest.CacheChoice.DEFAULT);

            if (u.user != null) {
                nameView.setText(u.user.nick);
                descView.setText(ResourceUtils.formatString(R.string.userhome_verified_reason, u.user.verified_reason));

                CommonUtils.setGenderIcon(sexIconView, u.user.gender);
                CommonUtils.hideLevelIcon(levelIconView, u.user.level, u.user.gender);
                // Follow state is worked out again from the relation string on every bind, so the
                // button text matches the latest relation even after an earlier toggle.
                u.user.isFollowing = CommonUtils.isFollowRelation(star.user_info.relation);
                if (star.user_info.user.isFollowing) {
                    followButton.setText(ResourceUtils.getString(R.string.userhome_already_followed));
                } else {
                    followButton.setText(ResourceUtils.getString(R.string.hall_follow));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (star == null || star.user_info == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.id_mask:
                    if (star.user_info.user != null) {
                    }
                    // Not live: open the user home by star.uid and record a profile click. Live:
                    // enter the room by live_id, passing the adapter position along with the
                    // source tag.
                    if (StringUtils.isBlank(star.user_info.live_id)) {
                        DMGT.openUserHome(getContext(), star.uid, "srh_result");
                        SearchTracking.trackUserProfileClick(star.uid);
                    } else {
                    	DMGT.enterRoomById(getContext(), star.user_info.live_id, "srh_result", getAdapterPosition());
                    }
                    break;
                case R.id.id_follow_btn:
                    // Acts only after checkLogin passes for this context. The request goes out
                    // first, then isFollowing is flipped and a new relation label is written to
                    // both the user and its wrapper, so later binds agree with the button.
                    if (UserManager.getInstance().checkLogin(getContext())) {
                        RecommendUserModel u = star.user_info;
                        if (u.user != null) {
                            if (u.user.isFollowing) {
                                LegacyTrackers.sendFollowAction(u.user.id, "srh_wh", "2", "", " ", " ", " ");
                                UserInfoCtrl.getImpl().unfollowUser(u.user);
                            } else {
                                LegacyTrackers.sendFollowAction(u.user.id, "srh_wh", "1", "", " ", " ", " ");
                                UserInfoCtrl.followUser(u.user);
                            }
                            u.user.isFollowing = !u.user.isFollowing;
                            String label = CommonUtils.getRelationLabel(u.user.relation, u.user.isFollowing);
                            u.user.relation = label;
                            u.relation = label;
                            followButton.setText(u.user.isFollowing ? ResourceUtils.getString(R.string.userhome_already_followed) : ResourceUtils
                                    .getString(R.string.hall_follow));
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Header above a group of records. It shows one of two titles and, for the user's own records
     * only, a "more" control that opens their home tab.
     */
    public class RecTitleHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private TextView titleView;
        private View moreContainer;

        private SearchRecordTitleModel titleModel;

        public RecTitleHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.id_rectitle);
            moreContainer = v.findViewById(R.id.id_containerbtn);

            moreContainer.setOnClickListener(this);
        }

        @Override
        public void bindData(Object item, int pos) {
            if (null == item || !(item instanceof SearchRecordTitleModel)) {
                return;
            }
            titleModel = (SearchRecordTitleModel) item;

            // The more control shows only when isOther is false and showMore is true; for example,
            // isOther=false and showMore=false hides it.
            moreContainer.setVisibility(titleModel.isOther == false && titleModel.showMore ? View.VISIBLE : View.GONE);
            if (titleModel.isOther) {
                titleView.setText(ResourceUtils.getString(R.string.room_live_relative_record));
            } else {
                titleView.setText(ResourceUtils.getString(R.string.room_live_excellent_record));
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until a title with a nested user has been bound.
            if (null == titleModel
                    || null == titleModel.user
                    || null == titleModel.user.user) {
                return;
            }
            // Opens the user's home on tab "1" with an empty extra argument.
            DMGT.openUserHomeTab(getContext(), titleModel.user.user.id, String.valueOf(1), "");
        }
    }

    /**
     * One record row: cover, name and view count. A click on the row plays the record.
     */
    public class RecHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private TextView countView, titleView;
        private SimpleDraweeView coverView;

        private SearchRecordModel record;

        public RecHolder(View v) {
            super(v);

            coverView = (SimpleDraweeView) v.findViewById(R.id.id_recimg);
            titleView = (TextView) v.findViewById(R.id.id_rectext);
            countView = (TextView) v.findViewById(R.id.id_recnum);

            v.setOnClickListener(this);
        }

        @Override
        public void bindData(Object item, int pos) {
            if (null == item || !(item instanceof SearchRecordModel)) {
                return;
            }

            record = (SearchRecordModel) item;

            ImageLoader.loadImage(coverView, record.image, ImageRequest.CacheChoice.SMALL);
            titleView.setText(record.name);
            // The count is online_users followed by the fixed suffix, for example 12 becomes
            // "12人看过".
            countView.setText(record.online_users + "人看过");

        }

        @Override
        public void onClick(View v) {
            if (null == record) {
                return;
            }

            // Builds a fresh LiveModel from the cached record for the player. source goes to slot,
            // and create_time fills both the string create_time and record_seconds.
            LiveModel live = new LiveModel();
            live.id = record.id;
            live.creator = record.creator;
            live.city = record.city;
            live.name = record.name;
            live.online_users = record.online_users;
            live.image = record.image;
            live.buz_url = record.buz_url;
            live.record_url = record.record_url;
            live.slot = record.source;
            live.create_time = String.valueOf(record.create_time);
            live.record_seconds = record.create_time;
            live.share_addr = record.share_addr;
            live.stream_addr = record.stream_addr;

            DMGT.playRecord(getContext(), live, getAdapterPosition(), "srh_result");
        }
    }

    /**
     * Placeholder row; bindData leaves the view as inflated.
     */
    public class EmpHolder extends BaseRecycleViewHolder {    // 没有数据提示

        public EmpHolder(View v) {
            super(v);
        }

        @Override
        public void bindData(Object item, int pos) {
        }


    }


    /**
     * Plain user row with portrait, name, gender and level icons, an id tip, and a living icon
     * that can lead into a live or channel room. The row and the living icon both report clicks
     * here.
     */
    public class UserHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private ChannelLiveModel liveModel = null;
        private SimpleDraweeView portraitView;
        private SimpleDraweeView livingIconView;
        private Button followButton;
        private ImageView levelView, genderView;
        private TextView nameView, tipView;
        private BeautifulNumberView beautifulNumView;

        /**
         * Explicit handle on the enclosing adapter, used for its fromPage and listener.
         */
        private SearchResultAdapter getOuter() {
            return SearchResultAdapter.this;
        }

        public UserHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            portraitView = (SimpleDraweeView) view.findViewById(R.id.user_portrait);
            followButton = (Button) view.findViewById(R.id.img_follow);
            this.livingIconView = (SimpleDraweeView) itemView.findViewById(R.id.living_icon);
            this.livingIconView.setOnClickListener(this);
            String url = "http://img2.images.example/MTUzMjA4MzM1OTgyMSMzNDkjanBn.jpg";
            // The animated living icon loads once when the holder is created, not on each bind, so
            // recycled rows keep the same animation and only its visibility changes.
            ImageLoader.loadAnimatedImage(livingIconView, url , ImageRequest.CacheChoice.DEFAULT);

            genderView = (ImageView) view.findViewById(R.id.img_gender);
            levelView = (ImageView) view.findViewById(R.id.img_level);
            nameView = (TextView) view.findViewById(R.id.tv_username);
            tipView = (TextView) view.findViewById(R.id.txt_tip);
            beautifulNumView = (BeautifulNumberView) itemView.findViewById(R.id.beautiful_num_view);
            // The beautiful-number view starts hidden, and bindTip hides it again on each bind.
            beautifulNumView.setVisibility(View.GONE);
        }

        private RecommendUserModel recommendUser;    // 下面所有的事件都会针对这个model，所以一定要在bind方法中初始化

        @Override
        public void bindData(Object item, int pos) {
            if (null == item || !(item instanceof RecommendUserModel)) {
                return;
            }
            recommendUser = (RecommendUserModel) item;
            // Clears the channel found for the user this holder showed before, so a click on the
            // living icon cannot enter the previous user's channel.
            liveModel = null;
            if (recommendUser == null || recommendUser.user == null) {
                return;
            }

            // The living icon first follows live_id alone: shown when it is not blank, hidden
            // otherwise.
            this.livingIconView.setVisibility(!StringUtils.isBlank(recommendUser.live_id) ? View.VISIBLE : View.GONE);

            if (!StringUtils.isBlank(recommendUser.live_id) && "audiolive".equals(recommendUser.live_type)) {
                this.livingIconView.setVisibility(View.VISIBLE);
            }

            // Only users whose rank_veri equals 92 trigger a channel-play request. Its reply sets
            // liveModel and shows or hides the living icon after this bind returns, unless the row
            // has been bound again meanwhile.
            if (recommendUser.user.rank_veri == 92) {
                // The check is by reference, so a reply is dropped as soon as this holder is bound
                // to any other model object, even one with the same user.
                final RecommendUserModel requested = recommendUser;
                LiveNetManager.getChannelPlay(new HttpCallback<BeanResponse<ChannelPlayModel>>() {
                    @Override
                    public void onSuccess(BeanResponse<ChannelPlayModel> response) {
                        if (requested == recommendUser) {
                            channelCallback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (requested == recommendUser) {
                            channelCallback.onFail(code, msg);
                        }
                    }
                }, recommendUser.user.id).subscribe(new DefaultSubscriber(
                        "SearchResultAdapter onGetData -> doRefreshChannelPlayRequest"));
            }

            setName(recommendUser.user.nick, recommendUser.user.id);

            CommonUtils.setGenderIcon(genderView, recommendUser.user.gender);
            CommonUtils.hideLevelIcon(levelView, recommendUser.user.level, recommendUser.user.gender);

            loadPortrait();

            // The follow button is made invisible on each bind.
            followButton.setVisibility(View.INVISIBLE);
            bindTip(recommendUser.user);
        }

        /**
         * Tip text uses good_id when it is neither empty nor the literal "null", otherwise the
         * numeric id. For example good_id "" with id 42 gives "音泡号:42".
         */
        private void bindTip(UserModel userModel) {
            if (userModel == null || TextUtils.isEmpty(userModel.good_id) || "null".equals(userModel.good_id)) {
                beautifulNumView.setVisibility(View.GONE);
                tipView.setText("音泡号:" + userModel.id);
                tipView.setVisibility(View.VISIBLE);
            } else {
                beautifulNumView.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("音泡号:" + userModel.good_id);
            }
        }

        protected void setName(String name, int user_id) {
            nameView.setText(CommonUtils.getNickOrDefault(name, user_id));
            // Name width is capped at 180dp, converted to pixels for this context.
            nameView.setMaxWidth(DensityUtils.dp2px(getContext(), 180F));
        }

        private void loadPortrait() {
            // Asks for a 100x100 sized version of the portrait URL and caches it in the
            // small-image cache.
            String url = ImageUrlBuilder.buildSizedUrl(recommendUser.user.getPortrait(), 100, 100);
            ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.SMALL);
        }

        /**
         * 如果从动态来搜索好友点击直接触发回调返回用户.
         */
        @Override
        public void onClick(View v) {

            // In the "dynamic_at_friend" flow, any click on the row or the icon hands the bound
            // user to the adapter's listener and navigates nowhere.
            if ("dynamic_at_friend".equals(getOuter().fromPage) && recommendUser != null && recommendUser.user != null) {
                getOuter().itemClickListener5.onUserSelected(recommendUser.user);
                return;
            }

            switch (v.getId()) {
                case R.id.living_icon:
                    // A channel found by the rank_veri request wins over live_id. Only when none
                    // has arrived and live_id is not blank does the click enter the room by id.
                    if (liveModel != null) {
                        DMGT.enterChannelRoom(getContext(), liveModel, "srh_result", getAdapterPosition());
                    } else if (!StringUtils.isBlank(recommendUser.live_id)) {
                        if (recommendUser != null && recommendUser.user != null) {
                        }
                        DMGT.enterRoomById(getContext(), recommendUser.live_id, "srh_result", getAdapterPosition());
                    }
                    break;
                case R.id.img_follow:
                    // Works like the featured card's follow toggle, and also sends a notifyBlock
                    // request for the followed id, handled by blockCallback. isFollowing flips
                    // without waiting for either response.
                    if (UserManager.getInstance().checkLogin(getContext())) {
                        if (recommendUser == null || recommendUser.user == null) {
                            break;
                        }
                        if (recommendUser.user.isFollowing) {
                            LegacyTrackers
                                    .sendFollowAction(recommendUser.user.id, "srh_wh", "2", "", " ", " ", " ");
                            UserInfoCtrl.getImpl().unfollowUser(recommendUser.user);
                        } else {
                            LegacyTrackers
                                    .sendFollowAction(recommendUser.user.id, "srh_wh", "1", "", " ", " ", " ");
                            UserInfoCtrl.followUser(recommendUser.user);
                            UserNotifyModelImpl.notifyBlock(String.valueOf(recommendUser.user.id)).subscribe
                                    (blockCallback);
                        }
                        recommendUser.user.isFollowing = !recommendUser.user.isFollowing;
                        String label = CommonUtils.getRelationLabel(recommendUser.user.relation,
                                                                    recommendUser.user.isFollowing);
                        recommendUser.user.relation = label;
                        recommendUser.relation = label;
                        CommonUtils.setFollowButton(followButton, recommendUser.user.isFollowing,
                                                    recommendUser.user.relation);
                    }
                    break;
                // Any other clicked view, including the row itself, submits the search (the search
                // page keeps the keyword in its history) before opening the user home.
                default:
                    if (recommendUser == null || recommendUser.user == null) {
                        break;
                    }
                    EventBus.getDefault().post(new SearchSubmitEvent());
                    DMGT.openUserHome(getContext(), recommendUser.user.id, "srh_result");
                    SearchTracking.trackUserProfileClick(recommendUser.user.id);
                    break;
            }
        }

        /**
         * Shared by every channel-play reply for this holder. The first entry of live_list becomes
         * the channel the living icon opens; a null or empty list, or a failed request, hides the
         * icon.
         */
        private HttpCallback<BeanResponse<ChannelPlayModel>> channelCallback = new HttpCallback<BeanResponse<ChannelPlayModel>>() {
            @Override
            public void onSuccess(BeanResponse<ChannelPlayModel> response) {
                handleChannelResponse(response);
            }

            void handleChannelResponse(BeanResponse<ChannelPlayModel> response) {
                if (response != null && response.getData() != null && !CollectionUtils.isEmpty(response.getData().live_list)) {
                    liveModel = response.getData().live_list.get(0);
                    livingIconView.setVisibility(View.VISIBLE);
                } else {
                    livingIconView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                livingIconView.setVisibility(View.GONE);
            }
        };

        /**
         * Handles the notifyBlock reply sent after a follow. Unsuccessful replies and replies
         * without data end here.
         */
        private final Action1<BeanResponse<BaseModel>> blockCallback = new Action1<BeanResponse<BaseModel>>() {
            @Override
            public void call(BeanResponse<BaseModel> t) {
                handleBlockResponse(t);
            }

            void handleBlockResponse(final BeanResponse<BaseModel> item) {
                if (item.success) {
                    BaseModel data = item.getData();
                    if (data == null) {
                        return;
                    }
                    if (data.dm_error != 0) {
                    }
                }
            }
        };

    }

    /**
     * Row for the follow search results; bindData leaves it as inflated.
     */
    public class FollowHolder extends BaseRecycleViewHolder {

        public FollowHolder(View v) {
            super(v);
        }

        @Override
        public void bindData(Object item, int pos) {

        }
    }

    /**
     * Row that opens the whole-network search with the text it was last bound to. Non-string items
     * keep the earlier text.
     */
    public class AllHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private String content;

        public AllHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void bindData(Object item, int pos) {
            if (null != item && (item instanceof String)) {
                content = item.toString();
            }
        }

        @Override
        public void onClick(View v) {
            // content is null if this holder has never been bound to a String.
            DMGT.openAllSearch(getContext(), content, true);
        }

    }

    /**
     * Gets the user picked in the "dynamic_at_friend" flow. UserHolder reads it from the outer
     * adapter.
     */
    private OnItemClickListener itemClickListener5;

    public void setOnItemClickListener(SearchResultAdapter.OnItemClickListener listener) {
        itemClickListener5 = listener;
    }

    public interface OnItemClickListener {

        void onUserSelected(UserModel user);

    }

    /**
     * Room row showing the creator's portrait, the room name, and a tip with the online count and
     * show id. A click on the row or the living icon enters the room.
     */
    public class RoomHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private SimpleDraweeView portraitView;
        private SimpleDraweeView livingIconView;
        private ImageView levelView, genderView;
        private TextView nameView, tipView;

        SearchRoomModel room;

        public RoomHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            this.portraitView = (SimpleDraweeView) v.findViewById(R.id.user_portrait);
            this.livingIconView = (SimpleDraweeView) itemView.findViewById(R.id.living_icon);
            this.livingIconView.setOnClickListener(this);
            this.genderView = (ImageView) v.findViewById(R.id.img_gender);
            this.levelView = (ImageView) v.findViewById(R.id.img_level);
            this.nameView = (TextView) v.findViewById(R.id.tv_username);
            this.tipView = (TextView) v.findViewById(R.id.txt_tip);
        }

        @Override
        public void bindData(Object item, int pos) {
            if (null == item || !(item instanceof SearchRoomModel)) {
                return;
            }
            room = (SearchRoomModel) item;

            if (null == room) {
                return;
            }

            UserModel user = room.creator;
            // A room with no creator returns before the views are reset, so they keep what the
            // recycled holder last showed.
            if (null == user) {
                return;
            }

            // Everything is hidden first, then only portrait, name and tip are shown again, so the
            // living, gender and level icons stay hidden on room rows.
            this.portraitView.setVisibility(View.GONE);
            this.livingIconView.setVisibility(View.GONE);
            this.genderView.setVisibility(View.GONE);
            this.levelView.setVisibility(View.GONE);
            this.nameView.setVisibility(View.GONE);
            this.tipView.setVisibility(View.GONE);

            loadPortrait(user);

            this.portraitView.setVisibility(View.VISIBLE);

            nameView.setText(room.name);
            // Room names get a wider cap than user names, 200dp, and a single line.
            nameView.setMaxWidth(DensityUtils.dp2px(getContext(), 200F));
            nameView.setSingleLine();
            nameView.setVisibility(View.VISIBLE);

            // For example online_users 123456 and show_id 88 give the online label, "12.3W", four
            // spaces, the id label, then 88.
            tipView.setText(ResourceUtils.getString(R.string.online_1) + this.formatSilver(room.online_users) + "    " + ResourceUtils
                    .getString(R.string.id_1) + room.show_id);
            tipView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (room != null) {
                // Enters the room first, then posts SearchSubmitEvent so the search page can
                // handle the submitted search.
                DMGT.enterSearchRoom(getContext(), room, "searchRoom");
                EventBus.getDefault().post(new SearchSubmitEvent());
            }
        }

        private void loadPortrait(UserModel user) {
            String url = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 100, 100);
            ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.SMALL);
        }

        /**
         * Shortens a count with W (ten thousand) or E (hundred million). Below 100000 it shows the
         * integer part: 99999 gives "99999". From 100000 it divides by 10000 and keeps one
         * truncated decimal: 123456 gives "12.3W". From 1000000 it drops the decimal: 1234567
         * gives "123W". From 100000000 it divides by 100000000 with one decimal: 123456789 gives
         * "1.2E". From 10000000000 it shows whole E: 25000000000 gives "250E". From 99900000000 up
         * it shows "999+E".
         */
        private String formatSilver(double silver) {
            String str = "0";
            if (silver < 100000) {
                str = String.valueOf((int) (silver));
            } else if (silver >= 100000 && silver < 1000000) {
                silver = silver / 10000.0;
                DecimalFormat df = new DecimalFormat("###.0");
                // RoundingMode.DOWN truncates instead of rounding, so 12.3999 prints as 12.3, not
                // 12.4.
                df.setRoundingMode(RoundingMode.DOWN);
                str = df.format(silver) + "W";

            } else if (silver >= 1000000 && silver < 100000000) {
                silver = silver / 10000.0;
                str = ((int) silver) + "W";

            } else if (silver >= 100000000 && silver < 100000000.0 * 100) {
                silver = silver / 100000000.0;
                DecimalFormat df = new DecimalFormat("###.0");
                df.setRoundingMode(RoundingMode.DOWN);
                str = df.format(silver) + "E";
            } else if (silver < 100000000.0 * 999) {
                silver = silver / 100000000.0;
                str = ((int) silver) + "E";
            } else {
                str = "999+" + "E";
            }
            return str;
        }
    }

}

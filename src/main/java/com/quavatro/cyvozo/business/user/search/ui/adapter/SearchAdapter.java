/*
 * Adapts search-page rows for a RecyclerView. Row type 2 is a section title, types 3 and 4 are
 * user rows that differ only in follow tracking, and type 5 is a search-history tag cloud. Each
 * holder casts the object handed to bind and ignores data of the wrong type. A user row handles
 * its follow, live-room and open-profile taps in place. The history holder uses a two-tap clear:
 * it removes itself from the adapter's list and posts a SearchKeywordEvent on EventBus when a tag
 * is tapped. The adapter keeps the most recent history holder so callers can undo an armed clear.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.event.SearchKeywordEvent;
import com.quavatro.cyvozo.business.user.search.model.repository.SearchRepository;
import com.quavatro.cyvozo.business.user.search.ui.view.FlowLayout;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.helper.MaxLengthFilter;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchHis;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends InkeBaseRecyclerAdapter {

    private OnItemLongClickListener itemLongClickListener;

    ArrayList<LiveModel> liveList = new ArrayList<>();

    public SearchAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Set when a type 5 holder is created and nulled after a clear; resetHistoryState does nothing
     * while it is null.
     */
    private SearchHistoryHolder historyHolder;

    public void resetHistoryState(){
        if(historyHolder!=null){
            historyHolder.setAffirmState(false);
        }
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder baseViewHolder = null;

        // Any view type not listed here leaves the holder null.
        switch (viewType) {

            case 2: {
                View root = inflater.inflate(R.layout.search_user_title_item, parent, false);
                baseViewHolder = new UserTitleHolder(root);
            }
            break;

            case 3: {
                View root = inflater.inflate(R.layout.search_user_item, parent, false);
                baseViewHolder = new UserHolder(root, 3);
            }
            break;

            case 4: {
                View root = inflater.inflate(R.layout.search_user_item, parent, false);
                // Type 4 rows send follow actions to the "srh_rec" tracker; type 3 rows do not.
                baseViewHolder = new UserHolder(root, 4);
            }
            break;

            case 5: {
                View root = inflater.inflate(R.layout.search_history_item, parent, false);
                historyHolder = new SearchHistoryHolder(root);
                baseViewHolder = historyHolder;
            }
            break;
        }

        final BaseRecycleViewHolder holder = baseViewHolder;
        // The long-click listener is attached only for view types 0 or 6. The callback is read at
        // click time, and the position comes from getAdapterPosition.
        if (holder != null && holder.itemView != null && (viewType == 0 || viewType == 6)) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongClickListener != null
                            && itemLongClickListener.onItemLongClick((ViewGroup) holder.itemView, holder.getAdapterPosition());
                }
            });
        }

        return baseViewHolder;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewGroup parent, int position);
    }

    public class UserTitleHolder extends BaseRecycleViewHolder {

        private TextView titleView;

        public UserTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(Object data, int position) {
            // A blank or non-String value leaves the previous text, which may remain from a
            // recycled row.
            if (data != null && data instanceof String) {
                String title = (String) data;
                if (!StringUtils.isBlank(title)) {
                    titleView.setText(title);
                }
            }
        }
    }

    public class UserHolder extends BaseRecycleViewHolder implements View.OnClickListener {

        private SimpleDraweeView livingIcon;
        private SimpleDraweeView portraitView;
        private ImageView genderIcon;
        private ImageView levelIcon;
        private TextView nickView;
        private TextView tipView;
        private Button followButton;

        private RecommendUserModel recommendUser;

        private int userType;

        public UserHolder(View itemView, int type) {
            super(itemView);
            userType = type;
            // Taps on the row itself fall to the default branch of onClick and open the user's
            // home page.
            itemView.setOnClickListener(this);

            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            followButton = (Button) itemView.findViewById(R.id.img_follow);
            followButton.setOnClickListener(this);
            livingIcon = (SimpleDraweeView) itemView.findViewById(R.id.living_icon);
            livingIcon.setOnClickListener(this);
            ImageLoader.displayImage(livingIcon, "http://img2.media.example/MTUzMjA4MzM1OTgyMSMzNDkjanBn.jpg",
                    ImageRequest.CacheChoice.DEFAULT);
            genderIcon = (ImageView) itemView.findViewById(R.id.img_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.img_level);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            tipView = (TextView) itemView.findViewById(R.id.txt_tip);
        }

        private void setReason() {
            String desc = recommendUser.reason;
            // Reasons of 15 or more characters keep their first 14 characters plus six dots.
            // Example: a 20-character reason becomes 14 characters plus "......", and a
            // 14-character reason is left intact.
            if (desc.length() >= 15) {
                desc = desc.substring(0, 14) + "......";
            }

            tipView.setText(desc);
        }

        protected void setNick(String name, int user_id) {
            nickView.setText(UserViewHelper.getDisplayNickName(name, user_id));
        }

        @Override
        public void bind(Object data, int position) {
            // 默认不显示等级
            levelIcon.setVisibility(View.GONE);

            // Hiding the level first stops a recycled row from showing a stale level when this
            // user's level is 0.
            if (data != null && data instanceof RecommendUserModel) {
                recommendUser = (RecommendUserModel) data;
                // A model without a user returns early, so the other views keep whatever they
                // showed before.
                if (recommendUser.user == null) {
                    return;
                }

                // The live icon shows whenever live_id is non-blank.
                livingIcon.setVisibility(StringUtils.isBlank(recommendUser.live_id)?View.GONE:View.VISIBLE);
                if (!StringUtils.isBlank(recommendUser.live_id) && "audiolive".equals(recommendUser.live_type)) {
                    livingIcon.setVisibility(View.VISIBLE);
                }

                setNick(recommendUser.user.nick, recommendUser.user.id);
                setReason();
                UserViewHelper.setGenderIcon(genderIcon, recommendUser.user.gender);
                if (recommendUser.user.level > 0) {
                    levelIcon.setVisibility(View.VISIBLE);
                    UserViewHelper.setLevelIcon(levelIcon, recommendUser.user.level, recommendUser.user.gender);
                }

                loadPortrait(recommendUser.user.getPortrait());
                refreshFollow();
            }
        }


        private void loadPortrait(String url) {
            // Requests a 100 by 100 square-scaled version of the portrait and caches it in the
            // small-image cache.
            String imageurl = ImageUrlBuilder.buildSquareScaleUrl(url, 100, 100);
            ImageLoader.loadImage(portraitView, imageurl, ImageRequest.CacheChoice.SMALL);
        }

        // 更新关注UI
        private void refreshFollow() {
            // Each bind recomputes isFollowing from the model's relation, which overrides any
            // earlier local flag.
            recommendUser.user.isFollowing = UserViewHelper.isFollowed(recommendUser.relation);
            UserViewHelper.setFollowButtonStyle(followButton, recommendUser.user.isFollowing, recommendUser.user.relation);

        }

        @Override
        public void onClick(View v) {
            if (recommendUser == null || recommendUser.user == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.img_follow: {
                    // Follow taps only act for a logged-in user. Action "2" means unfollow and "1"
                    // means follow.
                    if (UserManager.getInstance().checkLogin(getContext())) {
                        String action;

                        if (recommendUser.user.isFollowing) {
                            action = "2";
                            UserInfoCtrl.getImpl().unfollowUser(recommendUser.user);
                        } else {
                            UserInfoCtrl.followUser(recommendUser.user);
                            action = "1";
                        }

                        // The UI flips at once. The new mutual relation is written to both the
                        // user and the model, so a rebind through refreshFollow keeps the new
                        // state.
                        recommendUser.user.isFollowing = !recommendUser.user.isFollowing;
                        String relation = UserViewHelper.getMutualRelation(recommendUser.user.relation, recommendUser.user.isFollowing);
                        recommendUser.user.relation = relation;
                        recommendUser.relation = relation;
                        UserViewHelper.setFollowButtonStyle(followButton, recommendUser.user.isFollowing, recommendUser.user.relation);

                        if (userType == 4) {
                            LegacyTrackers.sendFollowAction(recommendUser.user.id, "srh_rec", action, null, null, null, null);
                        }
                    }
                }
                break;

                case R.id.living_icon:
                    if (!StringUtils.isBlank(recommendUser.live_id)) {
                        // Enters the live room tagged with the search page's server source, but
                        // only when live_id is set.
                        DMGT.enterLiveRoom(getContext(), recommendUser.live_id, FromRegistry.INSTANCE.getSearch().getServer());
                    }
                    break;

                default:
                    // Any click not on the follow button or the live icon opens the user's home
                    // page.
                    DMGT.openOtherUserHome(getContext(), recommendUser.user.id);
                    break;
            }
        }
    }

    public class SearchHistoryHolder extends BaseRecycleViewHolder
            implements View.OnClickListener{

        private List<SearchHistoryModel> historyList;
        private FlowLayout flowLayout;
        /**
         * Screen width minus two 12dp gaps and 43dp of padding. Example: at density 1 on a 360px
         * screen, 360 - 24 - 43 = 293px.
         */
        private int tagMaxWidth = 0;
        /**
         * First tap on clear arms it (red), second tap deletes; setAffirmState(false) disarms it.
         */
        private Boolean affirmState = false;
        @ColorInt private final int grayColor = 0xFF999999;
        @ColorInt private final int redColor = 0xFFFF506D;
        private LinearLayout clearButton;
        private ImageView deleteIcon;
        private TextView deleteText;
        private Drawable deleteDrawable,affirmDrawable;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            int PaddingLR = DensityUtils.dip2px(AppContexts.getAppContext(), 43.0F);
            int itemGapWidth = DensityUtils.dip2px(AppContexts.getAppContext(), 12.0F);
            int itemGapHeight = DensityUtils.dip2px(AppContexts.getAppContext(), 15.0F);
            tagMaxWidth = DensityUtils.getScreenWidth(AppContexts.getAppContext()) - itemGapWidth * 2 - PaddingLR;

            clearButton = (LinearLayout) itemView.findViewById(R.id.container_button_clear);
            clearButton.setOnClickListener(this);

            flowLayout = (FlowLayout) itemView.findViewById(R.id.flowlayout);
            flowLayout.setHorizontalSpacing(itemGapWidth);
            flowLayout.setVerticalSpacing(itemGapHeight);
            // Caps the cloud at 10 lines. On overflow, items from sincePosition on are cut from
            // historyList so list indexes keep matching the tags shown. Example: 15 items with
            // sincePosition 12 drop 3.
            flowLayout.setMaxLine(10, new FlowLayout.OnLineOverflowListener() {
                @Override
                public void onOverflow(int sincePosition) {
                    if (historyList != null) {
                        while (historyList.size() > sincePosition) {
                            historyList.remove(sincePosition);
                        }
                    }
                }
            });

            deleteIcon = (ImageView) itemView.findViewById(R.id.image_view_delete_icon);
            deleteText = (TextView) itemView.findViewById(R.id.text_view_delete);

            deleteDrawable = getContext().getResources().getDrawable(R.drawable.search_page_delete_icon);
            affirmDrawable = getContext().getResources().getDrawable(R.drawable.search_page_delete_icon_affirm);

        }

        @Override
        public void bind(Object data, int position) {
            try {
                // The holder is reused, so the old tags must be cleared before new ones are added.
                flowLayout.removeAllViews();
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }

            if (data != null){
                // Unchecked cast to a list of history models. Nulls are removed before tags are
                // built, so each tag's index matches its list entry.
                historyList = (List)data;
                if (historyList.size() >= 1){
                    removeNullItems(historyList);
                    addTagViews();
                }
            }


        }

        private  void removeNullItems(List<SearchHistoryModel> list){
            if(list != null && !list.isEmpty()){
                // The index moves forward only when nothing was removed, so runs of nulls are all
                // dropped.
                for(int i = 0; i < list.size(); ){
                    if(list.get(i)==null){
                        list.remove(i);
                    }else{
                        i++;
                    }
                }
            }

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.container_button_clear){
                if (affirmState) {
                    clearHistory();
                    setAffirmState(false);
                    return;
                }else if (!affirmState){
                    setAffirmState(true);
                }
                return;
            }

            // Any other click comes from a tag, whose tag holds its index in historyList.
            TrackSearchHis tag=new TrackSearchHis();
            Trackers.sendTrackData(tag);
            int position = (Integer) v.getTag();
            SearchHistoryModel historyModel = historyList.get(position);
            if (historyModel != null) {
                EventBus.getDefault().post(new SearchKeywordEvent(historyModel.title));
            }

            trackTagClick(position);
        }

        private void trackTagClick(int index) {
            // Nothing is saved for the first tag or when at most one tag is shown. Otherwise the
            // chosen keyword is saved to history again.
            if (index == 0 || flowLayout.getChildCount() <= 1) {
                return;
            }
            SearchHistoryModel historyModel = historyList.get(index);
            SearchRepository.getInstance().saveSearchHistory(historyModel.title);
        }

        private void clearHistory() {
            // Deletes stored history only when row 0 is the history row (type 5), then removes
            // that row, notifies the list, and drops the adapter's holder reference.
            if (getDataList() != null && getDataList().size() > 0
                    && ((ListItem) getDataList().get(0)).getItemType() == 5) {
                SearchRepository.getInstance().deleteSearchHistories();
                getDataList().remove(0);
                notifyItemRemoved(0);
                historyHolder = null;
            }
        }

        public void addTagViews() {
            SearchHistoryModel historyModel;
            TextView tv;
            int j = historyList.size();
            for (int i = 0; i < j; i++) {
                historyModel = historyList.get(i);
                tv = createTagView(i);
                // Empty titles render as blank; others are trimmed.
                tv.setText(TextUtils.isEmpty(historyModel.title) ? "" : historyModel
                        .title.trim());
                flowLayout.addView(tv);
            }
        }

        private TextView createTagView(int position) {
            TextView tv = new TextView(getContext());
            tv.setBackgroundResource(R.drawable.shape_searchhistory_tag);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(0xffffffff);
            tv.setGravity(Gravity.CENTER);
            // Tags are single-line with an end ellipsis and limited by an 8-length filter. They
            // have 10dp side padding and a fixed 30dp height.
            tv.setFilters(new InputFilter[]{new MaxLengthFilter(8)});
            int l = DensityUtils.dip2px(getContext(), 10.0F);
            tv.setPadding(l, DensityUtils.dip2px(getContext(), 0.0F), l, DensityUtils.dip2px(getContext(), 0.0F));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(getContext(), 30.0F));
            // Stores the list index for onClick and trackTagClick.
            tv.setTag(position);
            tv.setLayoutParams(layoutParams);
            tv.setOnClickListener(this);
            return tv;
        }

        /**
         * Armed state shows the affirm icon with red text; disarmed shows the normal icon with
         * gray text.
         */
        public void setAffirmState(boolean affirmState) {
            this.affirmState = affirmState;
            if (affirmState) {
                deleteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.search_page_delete_icon_affirm));
                deleteText.setTextColor(redColor);
            }else {
                deleteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.search_page_delete_icon));
                deleteText.setTextColor(grayColor);
            }

        }

    }
}

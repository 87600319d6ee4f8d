/*
 * Binds one live-room entry from a HallItemModel into a cell with room name, creator portrait,
 * verification badge, nickname and online count, and turns taps into navigation. The constructors
 * store the source page, tab key and search context used for routing, and look up child views only
 * when a view is given. bindData unwraps the model; bindModel keeps the LiveModel in live and
 * fills the views; onClick uses live to open the room or the creator's home page. Subclasses can
 * override initViews, bindModel and onLiveClicked.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class LiveTwoBaseViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private static final String TAG = LiveTwoBaseViewHolder.class.getSimpleName();
    protected SimpleDraweeView creatorIcon;
    protected TextView creatorNameView;
    private String fromPage;
    protected LiveModel live;
    protected TextView onlineNumView;
    protected TextView roomNameView;
    protected String searchKeyword;
    private int searchType;
    protected String tabKey;
    protected SimpleDraweeView userTypeIcon;

    public LiveTwoBaseViewHolder(View itemView, String from, String tabKey) {
        // Entry point for non-search use: the search type is 0 and the keyword is null.
        this(itemView, from, tabKey, 0, null);
    }

    public LiveTwoBaseViewHolder(View itemView, String from, String tab_key, int searchType, String searchKeyword) {
        super(itemView);
        this.fromPage = "";
        this.fromPage = from;
        this.searchType = searchType;
        this.searchKeyword = searchKeyword;
        this.tabKey = tab_key;
        // With a null view the lookups are skipped and the view fields stay null.
        if (itemView != null) {
            initViews();
        }
    }

    protected void initViews() {
        this.roomNameView = (TextView) findView(R.id.txt_room_name);
        this.creatorIcon = (SimpleDraweeView) findView(R.id.img_creator_icon);
        this.creatorIcon.setClickable(true);
        // onClick handles ids by value, so any view registered with this holder that carries one
        // of its ids gets routed.
        this.creatorIcon.setOnClickListener(this);
        this.userTypeIcon = (SimpleDraweeView) findView(R.id.img_user_type);
        this.creatorNameView = (TextView) findView(R.id.txt_creator_name);
        this.onlineNumView = (TextView) findView(R.id.txt_onlinenum);
    }

    @Override
    public void bindData(Object data, int position) {
        // The cast throws for data of another type, while null passes the cast and is skipped.
        HallItemModel liveModel = (HallItemModel) data;
        if (liveModel != null) {
            bindModel(liveModel);
        }
    }

    protected void bindModel(HallItemModel liveModel) {
        this.live = liveModel.live;
        if (this.live != null) {
            // A null or empty name is shown as blank text.
            if (TextUtils.isEmpty(this.live.name)) {
                this.roomNameView.setText("");
            } else {
                this.roomNameView.setText(this.live.name);
            }
            // The creator lines require live.creator to be non-null whenever live is.
            CommonUtils.loadPortraitOrDefault(this.live.creator.getPortrait(), this.creatorIcon, R.drawable.default_head);
            CommonUtils.setUserVerifiedIcon(this.userTypeIcon, this.live.creator.rank_veri, this.live.creator);
            this.creatorNameView.setText(CommonUtils.getNickOrDefault(this.live.creator.nick, this.live.creator.id));
            // Shows the plain count with no suffix, unlike LiveNoPicViewHolder4RecyclerView.
            this.onlineNumView.setText(String.valueOf(this.live.online_users));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before any bind, or after binding a model with no live, are ignored.
        if (this.live != null) {
            switch (v.getId()) {
                case R.id.img_cover:
                    PreferenceManager.getInstance().putBoolean("has_into_hot_room", true);
                    PreferenceManager.getInstance().commit();
                    // fromPage must be non-null here, because equals is called on it.
                    if (this.fromPage.equals("tab")) {
                        DMGT.gotoRoomFromSearch(this.itemView.getContext(), this.live, this.searchType, this.searchKeyword, this.fromPage, this.tabKey, this.live.position);
                    } else {
                        DMGT.gotoRoomFromSearch(this.itemView.getContext(), this.live, this.searchType, this.searchKeyword, this.fromPage, this.tabKey, this.live.position);
                    }
                    // The hook runs after routing and receives the entry's list position.
                    onLiveClicked(this.live, this.fromPage, this.tabKey, this.live.position);
                    return;
                case R.id.img_creator_icon:
                // The portrait, nickname and level icon all open the creator's home page, but only
                // when a creator is set.
                case R.id.txt_creator_name:
                case R.id.img_my_level:
                    if (this.live.creator != null) {
                        DMGT.openOtherUserHomeByModel(this.itemView.getContext(), this.live.creator);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Empty here; subclasses override it to act after a cover tap has routed to the room.
     */
    public void onLiveClicked(LiveModel live, String from, String tab_key, int index) {
    }
}

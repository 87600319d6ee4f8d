/*
 * Binds one live-room entry from a HallItemModel into a list row with room name, creator portrait,
 * verification badge, nickname and online count, and turns taps into navigation. The constructor
 * stores the routing context (source page, tab key, search type and keyword) and looks up child
 * views through initViews only when it is given a real view. bindData unwraps the model, and
 * bindModel fills the views and keeps the LiveModel in live so onClick can route to the room or
 * the creator's home page. Subclasses override initViews, bindModel and onLiveClicked to add views
 * or to act after navigation.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.GlowRecyclerView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.business.tab.view.adapter.CreatorLiveLabelAdapter;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.CreatorLiveLabelModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.ArrayList;
import java.util.List;

public class LiveNoPicViewHolder4RecyclerView extends BaseRecycleViewHolder implements View.OnClickListener {
    private static final String TAG = LiveNoPicViewHolder4RecyclerView.class.getSimpleName();
    protected SimpleDraweeView creatorIcon;
    protected TextView creatorNameView;
    private String fromPage;
    protected ImageView levelIcon;
    /**
     * Replaced on every bind and read by onClick, so a tap always acts on the most recently bound
     * entry.
     */
    protected LiveModel live;
    /**
     * Stays null unless a subclass assigns it; bindModel skips all label work while it is null.
     */
    protected CreatorLiveLabelAdapter labelAdapter;
    protected GlowRecyclerView labelRecyclerView;
    protected TextView onlineNumView;
    protected TextView roomNameView;
    protected String searchKeyword;
    private int searchType;
    protected String tabKey;
    protected SimpleDraweeView userTypeIcon;

    public LiveNoPicViewHolder4RecyclerView(View itemView, String from, String tab_key, int searchType, String searchKeyword) {
        super(itemView);
        this.fromPage = "";
        this.fromPage = from;
        this.searchType = searchType;
        this.searchKeyword = searchKeyword;
        this.tabKey = tab_key;
        // The no-argument constructor of LiveRecordViewHolder4RecyclerView passes null here, which
        // leaves every view field null.
        if (itemView != null) {
            initViews();
        }
    }

    protected void initViews() {
        this.roomNameView = (TextView) findView(R.id.txt_room_name);
        this.creatorIcon = (SimpleDraweeView) findView(R.id.img_creator_icon);
        this.creatorIcon.setClickable(true);
        // Registers this holder as the portrait's click listener; onClick tells views apart by
        // their id.
        this.creatorIcon.setOnClickListener(this);
        this.userTypeIcon = (SimpleDraweeView) findView(R.id.img_user_type);
        this.creatorNameView = (TextView) findView(R.id.txt_creator_name);
        this.onlineNumView = (TextView) findView(R.id.txt_onlinenum);
    }

    @Override
    public void bindData(Object data, int position) {
        // The cast throws ClassCastException for data of another type, while null passes the cast
        // and is skipped below.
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
            if (this.labelAdapter != null) {
                // Server-sent labels take priority; without them a single label is built from the
                // city instead.
                if (this.live.extra != null && !CollectionUtils.isEmpty(this.live.extra.label)) {
                    this.labelAdapter.setItems(this.live.extra.label);
                    this.labelAdapter.notifyDataSetChanged();
                } else {
                    if (TextUtils.isEmpty(this.live.city)) {
                        // Writes the fallback string back into the LiveModel itself, so later
                        // readers of live.city also get the default.
                        this.live.city = ResourceUtils.getString(R.string.default_user_tab_location);
                    }
                    CreatorLiveLabelModel.CreatorLiveLabelItem creatorLiveLabelItem = new CreatorLiveLabelModel.CreatorLiveLabelItem();
                    creatorLiveLabelItem.tab_key = this.live.city;
                    creatorLiveLabelItem.tab_name = this.live.city;
                    creatorLiveLabelItem.cl = new int[]{0, 216, 201, 1};
                    List<CreatorLiveLabelModel.CreatorLiveLabelItem> items = new ArrayList<>();
                    items.add(creatorLiveLabelItem);
                    this.labelAdapter.setItems(items);
                    this.labelAdapter.notifyDataSetChanged();
                }
            }
            // These creator lines require live.creator to be non-null whenever live is.
            CommonUtils.loadPortraitOrDefault(this.live.creator.getPortrait(), this.creatorIcon, R.drawable.default_head);
            CommonUtils.setUserVerifiedIcon(this.userTypeIcon, this.live.creator.rank_veri, this.live.creator);
            this.creatorNameView.setText(CommonUtils.getNickOrDefault(this.live.creator.nick, this.live.creator.id));
            // When isNotAudioRoom returns true, the count gets a fixed text suffix, so 42 becomes
            // "42" followed by that suffix; otherwise only the number is shown.
            if (LiveModelChecks.isNotAudioRoom(this.live)) {
                this.onlineNumView.setText(String.valueOf(this.live.online_users) + " 在听");
            } else {
                this.onlineNumView.setText(String.valueOf(this.live.online_users));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before any bind, or after a bind whose model had no live, are ignored.
        if (this.live != null) {
            switch (v.getId()) {
                case R.id.img_cover:
                    // Records and commits a preference flag that a room was entered, then routes
                    // to the room with the stored search and page context.
                    PreferenceManager.getInstance().putBoolean("has_into_hot_room", true);
                    PreferenceManager.getInstance().commit();
                    DMGT.gotoRoomFromSearch(this.itemView.getContext(), this.live, this.searchType, this.searchKeyword, this.fromPage, this.tabKey, this.live.position);
                    // The hook runs after routing and receives the entry's list position.
                    onLiveClicked(this.live, this.fromPage, this.tabKey, this.live.position);
                    return;
                case R.id.img_creator_icon:
                    // Without a creator the tap does nothing.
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

/*
 * Lays out the host's multi-guest link-mic screen as two matching grids, one for video and one for
 * user details, each with a host cell and five guest cells in two rows of three. Cell index 0 is
 * the host and guest slot s lives in cell s+1, while the detailViews and videoViews maps are keyed
 * by the raw slot with the host at -1. The presenter passed to setPresenter must be set before
 * views are added, because guest detail views are registered, and video views are created, only
 * when it is present. Slot updates such as state, love value, rank list and mute find their target
 * through these maps, so they do nothing for slots never filled by showLinkUsersAt or
 * showLinkUser.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;

import java.util.List;

/**
 * 连麦布局（主播）
 */
public class MultiLinkHostControlLayout extends RelativeLayout implements MultiLinkContract.LinkView {

    /**
     * Display width in pixels, read once in init; it sizes every grid cell and is passed to the
     * guest detail and waiting views.
     */
    private int screenWidth;
    private View rootView;

    private FrameLayout hostVideoLayout;
    private FrameLayout guest01VideoLayout;
    private FrameLayout guest02VideoLayout;
    private FrameLayout guest03VideoLayout;
    private FrameLayout guest04VideoLayout;
    private FrameLayout guest05VideoLayout;

    private FrameLayout hostDetailLayout;
    private FrameLayout guest01DetailLayout;
    private FrameLayout guest02DetailLayout;
    private FrameLayout guest03DetailLayout;
    private FrameLayout guest04DetailLayout;
    private FrameLayout guest05DetailLayout;

    private TextView guestTip1;
    private TextView guestTip2;
    private TextView guestTip3;
    private TextView guestTip4;
    private TextView guestTip5;

    /**
     * Code reads this container's children by index, treating 0 as the host cell and index s+1 as
     * guest slot s.
     */
    private RelativeLayout detailContainer;
    /**
     * Indexed the same way as detailContainer: child 0 is the host video cell, child s+1 is guest
     * slot s.
     */
    private RelativeLayout videoContainer;

    /**
     * Null until setPresenter is called; while it is null, guest details are not registered, play
     * views are not built and applicants are not loaded.
     */
    private MultiLinkContract.LinkPresenter presenter;

    /**
     * 用户详情View集合，索引表示连麦位，主播为-1
     */
    private SparseArray<MultiLinkContract.LinkMicListener> detailViews = new SparseArray<>();
    /**
     * 视频View集合，索引表示连麦位
     */
    private SparseArray<MultiLinkContract.LinkStateView> videoViews = new SparseArray<>();
    /**
     * Pixel form of MultiLinkConfig.scaleFactor dp, subtracted from the screen width before the
     * width is split into columns.
     */
    private int margin;

    public MultiLinkHostControlLayout(Context context) {
        super(context);
        init();
    }

    public MultiLinkHostControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiLinkHostControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        screenWidth = ResourceUtils.getDisplayMetrics().widthPixels;
        margin = DensityUtils.dp2px(getContext(), MultiLinkConfig.scaleFactor);

        // Inflating with this view as root attaches the layout's views to it and returns this
        // view, so rootView is the custom layout itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.multi_link_host_control_layout, this);

        detailContainer = (RelativeLayout) rootView.findViewById(R.id.detail_container);
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.video_container);

        hostVideoLayout = (FrameLayout) rootView.findViewById(R.id.host_video_layout);
        guest01VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_01_video_layout);
        guest02VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_02_video_layout);
        guest03VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_03_video_layout);
        guest04VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_04_video_layout);
        guest05VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_05_video_layout);

        hostDetailLayout = (FrameLayout) rootView.findViewById(R.id.host_detail_layout);
        guest01DetailLayout = (FrameLayout) rootView.findViewById(R.id.guest_01_detail_layout);
        guest02DetailLayout = (FrameLayout) rootView.findViewById(R.id.guest_02_detail_layout);
        guest03DetailLayout = (FrameLayout) rootView.findViewById(R.id.guest_03_detail_layout);
        guest04DetailLayout = (FrameLayout) rootView.findViewById(R.id.guest_04_detail_layout);
        guest05DetailLayout = (FrameLayout) rootView.findViewById(R.id.guest_05_detail_layout);

        guestTip1 = (TextView) rootView.findViewById(R.id.guest_tip_txt1);
        guestTip2 = (TextView) rootView.findViewById(R.id.guest_tip_txt2);
        guestTip3 = (TextView) rootView.findViewById(R.id.guest_tip_txt3);
        guestTip4 = (TextView) rootView.findViewById(R.id.guest_tip_txt4);
        guestTip5 = (TextView) rootView.findViewById(R.id.guest_tip_txt5);

        setRootMatchParent();

        // Each cell gets an equal share of the width left after the margin, and its height follows
        // aspectRatio; for example, a 1080 px screen, a 30 px margin and 3 columns give cells
        // (1080 - 30) / 3 = 350 px wide, and an aspectRatio of 1.5 makes them 525 px high.
        int widthPChild = (screenWidth - margin) / MultiLinkConfig.columnCount;
        int heightPChild = (int) (widthPChild * MultiLinkConfig.aspectRatio);

        // Only the first maxGuests children, bounded by the real child count, are resized; a child
        // without layout params keeps its XML size.
        for (int i = 0; i < MultiLinkConfig.maxGuests && i < detailContainer.getChildCount(); i++) {

            View childAt = detailContainer.getChildAt(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childAt.getLayoutParams();
            if (null != params) {
                params.width = widthPChild;
                params.height = heightPChild;
                childAt.setLayoutParams(params);
            }
        }

        // Video cells come through getVideoContainer, which yields null for a child that is not a
        // FrameLayout, so such children are skipped.
        for (int i = 0; i < MultiLinkConfig.maxGuests && i < videoContainer.getChildCount(); i++) {

            View childAt = getVideoContainer(i);
            if (null != childAt) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childAt.getLayoutParams();
                if (null != params) {
                    params.width = widthPChild;
                    params.height = heightPChild;
                    childAt.setLayoutParams(params);
                }
            }
        }

        // Both grids get the same rules, so detail cell i always sits in the same grid position as
        // video cell i.
        layoutVideoViews();
        layoutDetailViews();
    }

    /**
     * 设置布局match_parent
     */
    private void setRootMatchParent() {

        // If this view has no layout params yet, match_parent FrameLayout params are created;
        // existing params must be FrameLayout params or the cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;

        // rootView is this view, so the match_parent params end up on this view itself.
        rootView.setLayoutParams(params);
    }

    /**
     * 对包含连麦用户视频容器的FrameLayout布局进行位置调整
     */
    private void layoutVideoViews() {

        // The host cell keeps the position given in the XML layout; its params are only applied
        // again.
        final RelativeLayout.LayoutParams hostParams = (RelativeLayout.LayoutParams) hostVideoLayout.getLayoutParams();
        hostVideoLayout.setLayoutParams(hostParams);

        final RelativeLayout.LayoutParams guest01Params = (RelativeLayout.LayoutParams) guest01VideoLayout.getLayoutParams();
        // Top row: host, guest 1 and guest 2 chained from left to right.
        guest01Params.addRule(RIGHT_OF, R.id.host_video_layout);
        guest01VideoLayout.setLayoutParams(guest01Params);

        final RelativeLayout.LayoutParams guest02Params = (RelativeLayout.LayoutParams) guest02VideoLayout.getLayoutParams();
        guest02Params.addRule(RIGHT_OF, R.id.guest_01_video_layout);
        guest02VideoLayout.setLayoutParams(guest02Params);

        final RelativeLayout.LayoutParams guest03Params = (RelativeLayout.LayoutParams) guest03VideoLayout.getLayoutParams();
        // Bottom row starts under the host; guests 4 and 5 also sit below the host row and chain
        // right from guest 3.
        guest03Params.addRule(BELOW, R.id.host_video_layout);
        guest03VideoLayout.setLayoutParams(guest03Params);

        final RelativeLayout.LayoutParams guest04Params = (RelativeLayout.LayoutParams) guest04VideoLayout.getLayoutParams();
        guest04Params.addRule(BELOW, R.id.host_video_layout);
        guest04Params.addRule(RIGHT_OF, R.id.guest_03_video_layout);
        guest04VideoLayout.setLayoutParams(guest04Params);

        final RelativeLayout.LayoutParams guest05Params = (RelativeLayout.LayoutParams) guest05VideoLayout.getLayoutParams();
        guest05Params.addRule(BELOW, R.id.host_video_layout);
        guest05Params.addRule(RIGHT_OF, R.id.guest_04_video_layout);
        guest05VideoLayout.setLayoutParams(guest05Params);
    }

    /**
     * 对包含连麦用户详情容器的FrameLayout布局进行位置调整
     */
    private void layoutDetailViews() {
        // Same two-row, three-column arrangement as the video grid, so each detail cell matches
        // the video cell with the same index.
        final RelativeLayout.LayoutParams hostParams = (RelativeLayout.LayoutParams) hostDetailLayout.getLayoutParams();
        hostDetailLayout.setLayoutParams(hostParams);

        final RelativeLayout.LayoutParams guest01Params = (RelativeLayout.LayoutParams) guest01DetailLayout.getLayoutParams();
        guest01Params.addRule(RIGHT_OF, R.id.host_detail_layout);
        guest01DetailLayout.setLayoutParams(guest01Params);

        final RelativeLayout.LayoutParams guest02Params = (RelativeLayout.LayoutParams) guest02DetailLayout.getLayoutParams();
        guest02Params.addRule(RIGHT_OF, R.id.guest_01_detail_layout);
        guest02DetailLayout.setLayoutParams(guest02Params);

        final RelativeLayout.LayoutParams guest03Params = (RelativeLayout.LayoutParams) guest03DetailLayout.getLayoutParams();
        guest03Params.addRule(BELOW, R.id.host_detail_layout);
        guest03DetailLayout.setLayoutParams(guest03Params);

        final RelativeLayout.LayoutParams guest04Params = (RelativeLayout.LayoutParams) guest04DetailLayout.getLayoutParams();
        guest04Params.addRule(BELOW, R.id.host_detail_layout);
        guest04Params.addRule(RIGHT_OF, R.id.guest_03_detail_layout);
        guest04DetailLayout.setLayoutParams(guest04Params);

        final RelativeLayout.LayoutParams guest05Params = (RelativeLayout.LayoutParams) guest05DetailLayout.getLayoutParams();
        guest05Params.addRule(BELOW, R.id.host_detail_layout);
        guest05Params.addRule(RIGHT_OF, R.id.guest_04_detail_layout);
        guest05DetailLayout.setLayoutParams(guest05Params);
    }

    /**
     * 设置当前连麦列表显示隐藏状态
     */
    @Override
    public void setVisibility(int visibility) {

        // The outer view changes first; each detail cell then gets the same visibility value.
        super.setVisibility(visibility);

        // The null check covers calls made before init has assigned the container; inside the body
        // the local variable shadows the field.
        for (int i = 0; detailContainer != null && (i < MultiLinkConfig.maxGuests && i < detailContainer.getChildCount()); i++) {
            FrameLayout detailContainer = getDetailContainer(i);
            if (detailContainer != null) {
                detailContainer.setVisibility(visibility);
            }
        }

    }

    /**
     * 获取指定位置的连麦用户详情容器
     */
    private FrameLayout getDetailContainer(int position) {

        // ViewGroup.getChildAt returns null for an index out of range, so negative or too large
        // positions give null, as does a child that is not a FrameLayout.
        View view = detailContainer.getChildAt(position);

        if (view != null && view instanceof FrameLayout) {
            view = (FrameLayout) view;
        } else {
            view = null;
        }

        return (FrameLayout) view;
    }

    /**
     * 获取连麦用户tip文本提示控件
     */
    private TextView getGuestTip(int position) {

        TextView tip = null;

        // Positions are cell indices: 1 to 5 map to guest tips, while 0, the host cell, and any
        // other value give null.
        switch (position) {
            case 1:
                tip = guestTip1;
                break;

            case 2:
                tip = guestTip2;
                break;

            case 3:
                tip = guestTip3;
                break;

            case 4:
                tip = guestTip4;
                break;

            case 5:
                tip = guestTip5;
                break;

            default:
                break;

        }

        return tip;
    }

    private void addGuestDetail(LiveLinkModel liveLinkModel) {

        // Only guest slots 0 to 4 are accepted; a null model or any other slot is ignored.
        if (liveLinkModel != null && (liveLinkModel.slot >= 0 && liveLinkModel.slot < 5)) {

            // Clearing first drops both the views in the cell and the slot's map entry, so the
            // cell never holds two detail views.
            removeDetail(liveLinkModel.slot);

            MultiLinkGuestDetailView detailView = new MultiLinkGuestDetailView(getContext(), screenWidth);
            detailView.setSlot(liveLinkModel.slot);
            // Without a presenter the new view is still shown but never put in detailViews, so
            // later slot updates cannot reach it.
            if (null != presenter) {
                detailView.setPresenter(presenter);
                if (getDetailView(liveLinkModel.slot) != null) {
                    removeDetail(liveLinkModel.slot);
                }
                detailViews.put(liveLinkModel.slot, detailView);
            }

            int slot = liveLinkModel.slot + 1; //在detailContainer中使用slot+1 内部计算包含添加的主播View 内部不包含

            FrameLayout frameLayout = getDetailContainer(slot);

            if (null != frameLayout) {
                frameLayout.addView(detailView);
            }

            detailView.showDetail(true);
        }
    }

    @Override
    public void showApplyUser(MultiLinkApplyUserEntity entity) {

        // Negative slots, the host's -1 included, are rejected.
        if (entity == null || entity.slt < 0) {
            return;
        }

        // Only the cell's views are removed here; any detailViews entry for the slot stays in
        // place.
        FrameLayout frameLayout = getDetailContainer(entity.slt + 1);
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }

        TextView tip = getGuestTip(entity.slt + 1);

        if (tip != null) {
            // The guest tip switches to the waiting-for-consent text.
            tip.setText("等待用户同意");
        }

        // The waiting view is built even when no cell exists, but it only receives the applicant
        // when the presenter can supply the live model's id.
        MultiLinkGuestWaitingView guestWaitingView = new MultiLinkGuestWaitingView(getContext(), screenWidth, presenter);
        if (frameLayout != null) {
            frameLayout.addView(guestWaitingView);
        }

        if (null != presenter && presenter.getRoomState() != null && presenter.getRoomState().getLiveModel() != null) {
            final String liveID = presenter.getRoomState().getLiveModel().id;
            guestWaitingView.showApplyUser(liveID, entity);
        }
    }

    @Override
    public void setSlotEmpty(int slt) {
        // Clears guest cell slt+1 and resets its tip to the waiting-for-link text; a slot past the
        // last cell finds neither cell nor tip and changes nothing.
        if (slt >= 0) {
            FrameLayout frameLayout = getDetailContainer(slt + 1);
            if (null != frameLayout) {
                frameLayout.removeAllViews();
            }

            TextView tip = getGuestTip(slt + 1);
            if (tip != null) {
                tip.setText("等待连麦");
            }
        }
    }

    public void showPlayVideo(LiveLinkModel liveLinkModel) {
        if (liveLinkModel != null) {
            int slot = liveLinkModel.slot + 1; //在FrameLayout中使用slot+1 内部计算包含添加的主播View 内部不包含
            FrameLayout frameLayout = getVideoContainer(slot);
            if (frameLayout != null) {
                // A new play view is built only when a presenter is set; otherwise the cell keeps
                // what it already showed.
                if (null != presenter) {
                    MultiLinkPlayVideoView videoView = new MultiLinkPlayVideoView(getContext());
                    videoView.setPresenter(presenter);

                    videoView.setSlot(liveLinkModel.slot);
                    // An older view for the slot has its links reset and is taken out of the cell
                    // before the new one is stored, so the map holds one play view per slot.
                    MultiLinkContract.LinkStateView oldVideoView = videoViews.get(liveLinkModel.slot);
                    if (oldVideoView != null) {
                        oldVideoView.resetLinks();
                        if (oldVideoView instanceof View) {
                            frameLayout.removeView((View) oldVideoView);
                        }
                        videoViews.remove(liveLinkModel.slot);
                    }

                    videoViews.put(liveLinkModel.slot, videoView);
                    frameLayout.addView(videoView);
                }
            }
        }
    }

    /**
     * Empties every detail cell and removes play and send video views from the video cells, but
     * leaves both maps untouched; refreshView clears those as well.
     */
    private void clearVideos() {

        /**
         * 移除布局中的View
         */
        for (int i = 0; i < MultiLinkConfig.maxGuests && i < detailContainer.getChildCount(); i++) {
            FrameLayout detailContainer = getDetailContainer(i);
            if (detailContainer != null) {
                detailContainer.removeAllViews();
            }
        }

        for (int i = 0; i < MultiLinkConfig.maxGuests && i < videoContainer.getChildCount(); i++) {
            FrameLayout videoContainer = getVideoContainer(i);
            if (videoContainer != null) {
                // Only children of the two video view types are removed; other children of a video
                // cell stay.
                for (int j = videoContainer.getChildCount(); j > 0; j--) {
                    View view = videoContainer.getChildAt(j);
                    if (view instanceof MultiLinkPlayVideoView || view instanceof MultiLinkSendVideoView) {
                        videoContainer.removeView(view);
                    }
                }
            }
        }
    }

    private FrameLayout getVideoContainer(int slot) {

        View view = videoContainer.getChildAt(slot);

        if (view != null && view instanceof FrameLayout) {
            view = (FrameLayout) view;
        } else {
            view = null;
        }

        return (FrameLayout) view;
    }

    @Override
    public void setPresenter(MultiLinkContract.LinkPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLinkUsersAt(List<LiveLinkModel> list, int hostMute) {

        // Starts from cleared cells so the full list can be redrawn; map entries are replaced slot
        // by slot as views are added again.
        clearVideos();

        MultiLinkHostDetailView multiLinkHostDetailView = new MultiLinkHostDetailView(getContext());

        if (null != presenter) {
            // The host's entry uses slot -1, which removeDetail maps to cell 0.
            LiveLinkModel model = new LiveLinkModel();
            model.slot = -1;

            if (null != presenter.getRoomState() && null != presenter.getRoomState().getLiveModel()) {
                model.user = presenter.getRoomState().getLiveModel().creator;
            }

            if (getDetailView(model.slot) != null) {
                removeDetail(model.slot);
            }

            detailViews.put(model.slot, multiLinkHostDetailView);
            multiLinkHostDetailView.setPresenter(presenter);

        }

        // The host detail view goes into cell 0 whether or not a presenter is set.
        FrameLayout frameLayout = getDetailContainer(0);
        if (frameLayout != null) {
            frameLayout.addView(multiLinkHostDetailView);
        }

        multiLinkHostDetailView.showDetail(true);

        // An empty guest list still leaves the host view shown.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // All guest details are added before any video, in list order; a later entry with the same
        // slot replaces the earlier one's views.
        for (int i = 0; i < list.size(); i++) {
            LiveLinkModel model = list.get(i);
            addGuestDetail(model);
        }

        for (int i = 1; i <= list.size(); i++) {
            LiveLinkModel model = list.get(i - 1);
            showPlayVideo(model);
        }
    }

    @Override
    public void showLinkUser(LiveLinkModel liveLinkModel) {
        // Single-guest form of showLinkUsersAt: detail first, then video, without clearing any
        // other slot.
        addGuestDetail(liveLinkModel);
        showPlayVideo(liveLinkModel);
    }

    /**
     * 移除连麦用户详情view
     */
    private void removeDetail(int slot) {
        FrameLayout view = getDetailContainer(slot + 1); //此处位置+1 内部View不包含自己
        if (view != null) {
            view.removeAllViews();
        }
        // SparseArray.remove ignores a missing key, so this also works for slots that were never
        // filled.
        detailViews.remove(slot);
    }

    /**
     * 移除连麦用户视频view
     */
    private void removeVideo(int slot) {

        FrameLayout view = getVideoContainer(slot + 1); //此处位置+1 内部View不包含自己

        // Only play and send video views are taken out; the cell for slot+1 must exist, since its
        // child count is read without a check.
        for (int i = view.getChildCount(); i > 0; i--) {
            View v = view.getChildAt(i);
            if (v instanceof MultiLinkPlayVideoView || v instanceof MultiLinkSendVideoView) {
                view.removeView(v);
            }
        }

        // After the views go, the map entry and the tip are reset so the cell reads as waiting for
        // a guest.
        videoViews.remove(slot);

        TextView tip = getGuestTip(slot + 1);
        if (tip != null) {
            tip.setText("等待连麦");
        }
    }

    @Override
    public void hideSlot(int slot) {
        /**
         * 重置连麦音视频
         */
        MultiLinkContract.LinkStateView video = getVideoView(slot);
        // Links are reset before removal because removeVideo drops the map entry that getVideoView
        // reads.
        if (video != null) {
            video.resetLinks();
        }

        removeDetail(slot);
        removeVideo(slot);
    }

    @Override
    public void refreshView() {
        // Unlike clearVideos alone, this also forgets every registered view, so slot updates go
        // nowhere until views are added again.
        clearVideos();
        detailViews.clear();
        videoViews.clear();
    }

    public void setRealWH(int playerWidth, int left) {}

    @Override
    public void attachEnterView(MultiLinkEnterView attach, ViewGroup container) {
        // A null view is ignored; otherwise the container is made visible and given the view, so
        // the container must not be null.
        if (null != attach) {
            container.setVisibility(View.VISIBLE);
            container.addView(attach);
        }
    }

    @Override
    public void setSlotPosition(@Px int paddingX, @Px int paddingY) {

        // Every registered detail view, the host entry at -1 included, gets the same padding pair.
        for (int i = 0; detailViews != null && i < detailViews.size(); i++) {
            MultiLinkContract.LinkMicListener linkMicView = detailViews.valueAt(i);
            if (null != linkMicView) {
                linkMicView.setSlotSize(paddingX, paddingY);
            }
        }

    }

    public MultiLinkContract.LinkMicListener getDetailView(int slot) {
        // Returns null for a slot with no entry, including guest slots whose views were added
        // without a presenter.
        return detailViews.get(slot) != null ? detailViews.get(slot) : null;
    }

    public MultiLinkContract.LinkStateView getVideoView(int slot) {
        return videoViews != null && videoViews.get(slot) != null ? videoViews.get(slot) : null;
    }

    @Override
    public void updateSlotState(int slot, int state) {

        // Forwards the state to the slot's registered detail view; unknown slots are ignored.
        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);

        if (detailView != null) {
            detailView.onSlotChanged(state);
        }
    }

    @Override
    public void showLoveValue(int slot, MakeFriendAudiosLoveValue score) {

        // Same lookup as updateSlotState: the love value reaches only a registered detail view.
        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);

        if (detailView != null) {
            detailView.onLoveValue(score);
        }

    }

    @Override
    public void showRankList(int slot, List<MakeFriendRankModel> rankDialogModelList) {

        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);

        if (detailView != null) {
            detailView.onRankList(rankDialogModelList);
        }
    }

    @Override
    public List<MakeFriendRankModel> getRankListAt(int slot) {

        List<MakeFriendRankModel> list = null;

        // Stays null when the slot has no registered detail view.
        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);

        if (detailView != null) {
            list = detailView.getRankList();
        }

        return list;
    }

    @Override
    public void setSlotMuted(int slot, boolean isHost) {
        // Whatever isHost holds, this enables the link on the slot's video view and logs that the
        // guest is on the mic; a slot without a video view does nothing.
        MultiLinkContract.LinkStateView video = getVideoView(slot);
        if (video != null) {

            video.setLinkEnabled(true);
            Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"initTextureView -----slot " + slot + " 嘉宾上麦完毕------ "});
        }
    }

    @Override
    public int getVideoViewCount() {
        // Counts registered video views, not grid cells; refreshView brings it back to zero.
        return videoViews.size();
    }

    @Override
    public void showLinkUsers(List<LiveLinkModel> linkModelList) {
        // Only hands each model to the detail view already registered for its slot; no views are
        // created, so unregistered slots are skipped.
        if (!CollectionUtils.isEmpty(linkModelList)) {
            for (LiveLinkModel linkModel : linkModelList) {
                int slotNum = linkModel.slot;
                MultiLinkContract.LinkMicListener detailView = getDetailView(slotNum);
                if (null != detailView) {
                    detailView.onLinkUser(linkModel);
                }
            }
        }
    }

}

/*
 * Lays out a multi-user link-mic screen as two grids of six FrameLayout cells, one for per-user
 * detail panels and one for video panels, with the host in cell 0 and a guest in slot n in cell n
 * + 1. Callers pass in LiveLinkModel lists or single models. The add methods create a detail or
 * video view, put it in a SparseArray keyed by slot and attach it to the matching cell, and the
 * per-slot update methods later look the view up in those maps and forward data to it. The linking
 * flag, set by startLinkUsers and cleared by refreshView, decides whether single-user calls also
 * touch the video grid. A presenter must be set before the show methods run, since they query its
 * linking and room state.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;
import com.quavatro.cyvozo.render.EmojiRenderContract;
import com.quavatro.cyvozo.render.RenderUtils;

import java.util.List;

/**
 * 多人连麦页布局管理类，几个玩家的布局管理。
 */
public class MultiLinkUserControlLayout extends RelativeLayout implements MultiLinkContract.LinkView, EmojiRenderContract.RectProvider {

    /**
     * Video grid cells, one host cell and five guest cells, which layoutVideoViews chains into two
     * rows of three with RIGHT_OF and BELOW rules.
     */
    private FrameLayout hostVideoLayout;
    private FrameLayout guest01VideoLayout;
    private FrameLayout guest02VideoLayout;
    private FrameLayout guest03VideoLayout;
    private FrameLayout guest04VideoLayout;
    private FrameLayout guest05VideoLayout;

    /**
     * Detail grid cells, laid out by layoutDetailViews in the same two-row pattern; the five user
     * cells forward taps to emptyClickListener, the host cell does not.
     */
    private FrameLayout hostLayout;
    private FrameLayout user01Layout;
    private FrameLayout user02Layout;
    private FrameLayout user03Layout;
    private FrameLayout user04Layout;
    private FrameLayout user05Layout;

    /**
     * Pixel gap taken off playerWidth before it is split into columns; init derives it from
     * MultiLinkConfig.scaleFactor read as dp.
     */
    private int sideMargin;
    private int screenWidth;
    /**
     * Width the cell sizes are computed from; it starts as the screen width, setRealWH changes it
     * and resetLayout puts it back.
     */
    private int playerWidth;
    /**
     * Horizontal offset written into this view's own layout params and, as an absolute value, into
     * the left padding of the first-column cells.
     */
    private int leftMargin;


    private RelativeLayout videoContainer;

    private View rootView;

    private RelativeLayout detailContainer;
    /**
     * Detail views keyed by slot, -1 for the host and the guest's slot otherwise. clearViews
     * detaches views but leaves this map as is; refreshView empties it.
     */
    private SparseArray<MultiLinkContract.LinkMicListener> detailViews = new SparseArray<>();

    /**
     * Video views keyed by slot, replaced on re-add through removeVideoView and emptied by
     * refreshView; its size is what getVideoViewCount reports.
     */
    private SparseArray<MultiLinkContract.LinkStateView> videoViews = new SparseArray<>();

    /**
     * True from a successful startLinkUsers until refreshView; while true, showLinkUser and
     * hideSlot handle the video grid as well as the detail grid, and startLinkUsers ignores
     * further calls.
     */
    private boolean linking = false;

    @Override
    public void setPresenter(MultiLinkContract.LinkPresenter presenter) {
        this.presenter = presenter;
    }
    /**
     * showDetailViews and showVideoLinks call isLinking on this without a null check, while
     * addPlayVideoView and addSendVideoView return early when it is null.
     */
    private MultiLinkContract.LinkPresenter presenter;

    public MultiLinkUserControlLayout(Context context) {
        super(context);
        init();
    }

    public MultiLinkUserControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiLinkUserControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so every instance has its cells looked up, sized and
     * wired.
     */
    private void init() {
        screenWidth = ResourceUtils.getDisplaySize().getWidth();
        playerWidth = screenWidth;
        sideMargin = DensityUtils.dpToPx(getContext(), MultiLinkConfig.scaleFactor);

        // With this as the root, inflate attaches the layout's children to this view and returns
        // this view, so rootView is the same object as this.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.multi_common_link_control_layout, this);
        detailContainer = (RelativeLayout) rootView.findViewById(R.id.detail_container);

        hostLayout = (FrameLayout) rootView.findViewById(R.id.host);
        user01Layout = (FrameLayout) rootView.findViewById(R.id.user_01);
        user02Layout = (FrameLayout) rootView.findViewById(R.id.user_02);
        user03Layout = (FrameLayout) rootView.findViewById(R.id.user_03);
        user04Layout = (FrameLayout) rootView.findViewById(R.id.user_04);
        user05Layout = (FrameLayout) rootView.findViewById(R.id.user_05);

        //视频连麦容器初始化
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.video_container);
        hostVideoLayout = (FrameLayout) rootView.findViewById(R.id.host_video_layout);
        guest01VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_01_video_layout);
        guest02VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_02_video_layout);
        guest03VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_03_video_layout);
        guest04VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_04_video_layout);
        guest05VideoLayout = (FrameLayout) rootView.findViewById(R.id.guest_05_video_layout);

        // leftMargin is still 0 here, so this gives the view match-parent params with no offset.
        applyLayoutParams();

        layoutDetailViews();

        // The lambda reads emptyClickListener at tap time, so a listener set later through
        // setOnEmptyClickListener still takes effect.
        View.OnClickListener onClickListener = v -> emptyClickListener.onClick();
        user01Layout.setOnClickListener(onClickListener);
        user02Layout.setOnClickListener(onClickListener);
        user03Layout.setOnClickListener(onClickListener);
        user04Layout.setOnClickListener(onClickListener);
        user05Layout.setOnClickListener(onClickListener);
    }

    /**
     * Also pushes the visibility onto each detail cell, bounded by both maxGuests and the real
     * child count. If this runs before init has set detailContainer, only a log line is written.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (null == detailContainer) {
            Logger.infoRecord(true, "MultiLinkUserControlLayout_setVisibility_mDetailContainer_nullException");
        } else {
            int childCount = detailContainer.getChildCount();
            for (int i = 0; i < MultiLinkConfig.maxGuests && i < childCount; i++) {
                FrameLayout frameLayout = getDetailContainer(i);
                if (null != frameLayout) {
                    frameLayout.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Acts only when the width or the offset changed. It then re-sizes the view and rebuilds the
     * detail grid from the presenter's links, passing -1 so no host mute state is applied. The
     * rebuild goes through showLinkUsersAt, which clears both grids' views and re-adds only detail
     * views.
     */
    public void setRealWH(int w, int leftMargin) {
        if (this.playerWidth != w || this.leftMargin != leftMargin) {
            this.playerWidth = w;
            this.leftMargin = leftMargin;
            applyLayoutParams();
            //播放器尺寸变化后连麦尺寸变化，所以需要重新布局。
            if (null != presenter && null != presenter.getRoomState() && null != presenter.getRoomState().getLiveModel()) {
                showLinkUsersAt(presenter.getRoomState().getLinks(), -1);
            }
        }
    }

    /**
     * The cast expects this view's parent to use FrameLayout params; when the view has no params
     * yet, as during init, fresh match-parent ones are made. Width and height are forced to
     * match-parent, and leftMargin shifts the whole view, e.g. a leftMargin of -40 moves it 40 px
     * left.
     */
    private void applyLayoutParams() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        FrameLayout.LayoutParams params;

        if (layoutParams == null) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        } else {
            params = (FrameLayout.LayoutParams) layoutParams;
        }

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.leftMargin = leftMargin;
        if (null != rootView) {
            rootView.setLayoutParams(params);
        }
    }


    /**
     * Full rebuild of the detail grid: clearViews empties the cells first, so showDetailViews
     * never stacks a second view in a cell.
     */
    @Override
    public void showLinkUsersAt(List<LiveLinkModel> list, int hostMuteState) {
        clearViews();
        showDetailViews(list, hostMuteState);
    }

    /**
     * 布置详情页面位置
     *
     * @param list
     * @param hostMuteState
     */
    private void showDetailViews(List<LiveLinkModel> list, int hostMuteState) {
        // Cell size example: with playerWidth 1080, sideMargin 30 and columnCount 3, w = 1050 / 3
        // = 350, and h is 350 * aspectRatio truncated to int. Integer division drops any remainder
        // pixels.
        int w = (playerWidth - sideMargin) / MultiLinkConfig.columnCount;
        int h = (int) (w * MultiLinkConfig.aspectRatio);
        // Resizes cells by child index, host cell included, stopping at maxGuests or the child
        // count, whichever is smaller.
        int count = detailContainer.getChildCount();
        for (int i = 0; i < MultiLinkConfig.maxGuests && i < count; i++) {
            View view = detailContainer.getChildAt(i);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = w;
                layoutParams.height = h;
                view.setLayoutParams(layoutParams);
            }
        }
        layoutDetailViews();

        // Sizing happens before this check, so the cells are sized even when the grid is hidden
        // because the presenter reports no link; in that case no views are added.
        if (!presenter.isLinking()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if (null != list) {
            // The host view goes in cell 0 under slot -1, and any older host entry is dropped from
            // the map before the new one is put. Without a presenter the view is still attached
            // but not registered, so getDetailView(-1) won't find it.
            MultiLinkHostDetailView hostDetailView = new MultiLinkHostDetailView(getContext());
            if (null != this.presenter) {
                LiveLinkModel hostLink = new LiveLinkModel();
                hostLink.slot = -1;
                if (null != presenter.getRoomState() && null != presenter.getRoomState().getLiveModel()) {
                    hostLink.user = presenter.getRoomState().getLiveModel().creator;
                }
                if (null != getDetailView(hostLink.slot)) {
                    detailViews.remove(hostLink.slot);
                }
                detailViews.put(hostLink.slot, hostDetailView);
                hostDetailView.setPresenter(this.presenter);
            }
            FrameLayout hostContainer = getDetailContainer(0);
            if (hostContainer != null) {
                hostContainer.addView(hostDetailView);
            }
            // A hostMuteState below 0, such as the -1 passed by setRealWH, leaves the new view's
            // mute state untouched.
            hostDetailView.setActivated(false);
            if (hostMuteState >= 0) {
                hostDetailView.setMute(hostMuteState);
            }
            // Guests are placed by their own slot, not by their list position, so list order
            // doesn't matter and a repeated slot keeps only the last model.
            for (int i = 0; i < list.size(); i++) {
                LiveLinkModel linkModel = list.get(i);
                addGuestDetail(linkModel);
            }
            detailContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * 布置视频连麦页面位置
     *
     * @param list
     */
    private void showVideoLinks(List<LiveLinkModel> list) {
        // Same cell size as showDetailViews, so video cells match detail cells in size.
        int w = (playerWidth - sideMargin) / MultiLinkConfig.columnCount;
        int h = (int) (w * MultiLinkConfig.aspectRatio);
        int count = videoContainer.getChildCount();
        for (int i = 0; i < MultiLinkConfig.maxGuests && i < count; i++) {
            FrameLayout view = getVideoContainer(i);
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (null != layoutParams) {
                    layoutParams.width = w;
                    layoutParams.height = h;
                    view.setLayoutParams(layoutParams);
                }
            }
        }
        layoutVideoViews();
        // The video container is made visible before the linking check, so it stays visible even
        // when the whole layout is then set to GONE. list must be non-null here; startLinkUsers
        // only calls this with a non-empty list.
        videoContainer.setVisibility(VISIBLE);
        if (!presenter.isLinking()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // For each model, isSendMode picks the send view; otherwise the play view is used.
        for (int i = 0; i < list.size(); i++) {
            LiveLinkModel linkModel = list.get(i);
            if (!linkModel.isSendMode) {
                addPlayVideoView(linkModel);
            } else {
                addSendVideoView(linkModel);
            }
        }
    }

    /**
     * 加上观看模式的视频连麦View
     *
     * @param data
     */
    public void addPlayVideoView(LiveLinkModel data) {
        if (data == null) {
            return;
        }
        // Cell index is slot + 1 because cell 0 holds the host: slot 0 goes to cell 1, slot 4 to
        // cell 5, and slot -1 would land in the host cell.
        int index = 1 + data.slot;
        FrameLayout layout = getVideoContainer(index);
        if (layout == null) {
            return;
        }

        if (presenter == null) {
            return;
        }
        MultiLinkPlayVideoView playVideoView = new MultiLinkPlayVideoView(getContext());
        if (presenter != null) {
            playVideoView.setPresenter(presenter);
        }

        // An existing view under the same slot is detached from its cell and dropped from the map.
        if (null != getVideoView(data.slot)) {
            removeVideoView(data.slot);
        }
        videoViews.put(data.slot, playVideoView);
        playVideoView.setSlot(data.slot);

        layout.addView(playVideoView);
    }

    /**
     * 加上推流模式的视频连麦View
     *
     * @param data
     */
    public void addSendVideoView(LiveLinkModel data) {
        if (data == null) {
            return;
        }
        // The view is built before the checks below and is simply discarded if the cell or the
        // presenter is missing.
        MultiLinkSendVideoView sendVideoView = new MultiLinkSendVideoView(getContext());
        int index = 1 + data.slot;
        FrameLayout layout = getVideoContainer(index);
        if (layout == null || presenter == null) {
            return;
        }
        if (presenter != null) {
            sendVideoView.setPresenter(presenter);
        }

        // Same replacement as in addPlayVideoView: the old play or send view for this slot is
        // detached and unmapped first, so a slot never holds two video views.
        if (null != getVideoView(data.slot)) {
            removeVideoView(data.slot);
        }
        videoViews.put(data.slot, sendVideoView);
        sendVideoView.setSlot(data.slot);
        layout.addView(sendVideoView);
    }

    /**
     * Returns the video cell at a child index, or null when the index is out of range (getChildAt
     * returns null then) or the child isn't a FrameLayout.
     */
    private FrameLayout getVideoContainer(int index) {
        View view = videoContainer.getChildAt(index);
        if (view != null && view instanceof FrameLayout) {
            return (FrameLayout) view;
        }
        return null;
    }

    /**
     * While linking, a new user gets both a detail view and the matching kind of video view;
     * otherwise only the detail view is added. data must be non-null in the linking branch, since
     * isSendMode is read directly.
     */
    @Override
    public void showLinkUser(LiveLinkModel data) {
        if (linking) {
            addGuestDetail(data);
            if (data.isSendMode) {
                addSendVideoView(data);
            } else {
                addPlayVideoView(data);
            }
        } else {
            addGuestDetail(data);
        }

    }

    /**
     * Accepts slots 0 to 5 only, so the host slot -1 and anything larger are ignored. The target
     * cell is emptied first, so re-adding a slot replaces its view. If cell slot + 1 doesn't
     * exist, the view is registered in detailViews without being attached.
     */
    private void addGuestDetail(LiveLinkModel data) {
        if (data == null || data.slot < 0 || data.slot > 5) {
            return;
        }
        removeGuestDetail(data.slot);
        MultiLinkGuestDetailView detailView = new MultiLinkGuestDetailView(getContext(), playerWidth);
        detailView.setSlot(data.slot);
        if (presenter != null) {
            detailView.setPresenter(presenter);
        }
        detailViews.put(data.slot, detailView);
        FrameLayout detailContainer = getDetailContainer(data.slot + 1);
        if (detailContainer != null) {
            detailContainer.addView(detailView);
        }
        detailView.setActivated(false);
    }

    /**
     * 清除详情页的指定位置的View
     *
     * @param slot
     */
    private void removeGuestDetail(int slot) {
        // Removes every child of the cell, unlike removeVideoView, which removes only video views.
        FrameLayout detailContainer = getDetailContainer(slot + 1);
        if (detailContainer != null) {
            detailContainer.removeAllViews();
        }
        detailViews.remove(slot);
    }

    /**
     * 清除视频页的指定位置的View
     *
     * @param slot
     */
    private void removeVideoView(final int slot) {
        // Only play and send video views are removed, so other children of the cell stay. The loop
        // walks backwards so that removals don't shift children not yet visited.
        FrameLayout videoContainer = getVideoContainer(slot + 1);
        if (videoContainer != null) {
            View view;
            for (int i = videoContainer.getChildCount() - 1; i >= 0; i--) {
                view = videoContainer.getChildAt(i);
                if (view instanceof MultiLinkPlayVideoView || view instanceof MultiLinkSendVideoView) {
                    videoContainer.removeView(view);
                }
            }
        }
        videoViews.remove(slot);
    }

    /**
     * The video view's resetLinks runs before the view is detached and dropped from the map; after
     * removeVideoView it could no longer be found by slot.
     */
    @Override
    public void hideSlot(int slot) {
        if (linking) {
            MultiLinkContract.LinkStateView videoView = getVideoView(slot);
            if (videoView != null) {
                videoView.resetLinks();
            }
            removeGuestDetail(slot);
            removeVideoView(slot);
        } else {
            removeGuestDetail(slot);
        }
    }

    /**
     * Returns to the non-linking state: views are detached, both containers hidden, linking
     * cleared and both maps emptied, so the next startLinkUsers starts from nothing. The layout's
     * own visibility is not changed.
     */
    @Override
    public void refreshView() {
        clearViews();
        if (videoContainer != null) {
            videoContainer.setVisibility(GONE);
        }

        if (detailContainer != null) {
            detailContainer.setVisibility(GONE);
        }
        linking = false;
        videoViews.clear();
        detailViews.clear();
    }

    /**
     * Detaches content from the cells without touching detailViews or videoViews; startLinkUsers
     * depends on this to read the old host view's mute state after clearing. Detail cells lose all
     * their children, video cells only their play and send views.
     */
    private void clearViews() {
        int count = detailContainer.getChildCount();
        for (int i = 0; i < MultiLinkConfig.maxGuests && i < count; i++) {
            FrameLayout frameLayout = getDetailContainer(i);
            if (frameLayout != null) {
                frameLayout.removeAllViews();
            }
        }
        count = videoContainer.getChildCount();
        for (int i = 0; i < MultiLinkConfig.maxGuests && i < count; i++) {
            FrameLayout frameLayout = getVideoContainer(i);
            if (frameLayout != null) {
                View view;
                for (int j = frameLayout.getChildCount() - 1; j >= 0; j--) {
                    view = frameLayout.getChildAt(j);
                    if (view instanceof MultiLinkPlayVideoView || view instanceof MultiLinkSendVideoView) {
                        frameLayout.removeView(view);
                    }
                }

            }
        }
    }

    /**
     * Same lookup as getVideoContainer but on the detail grid; index 0 is the host cell and slot n
     * is at n + 1.
     */
    private FrameLayout getDetailContainer(int id) {
        View view = detailContainer.getChildAt(id);
        if (view != null && view instanceof FrameLayout) {
            return (FrameLayout) view;
        }
        return null;
    }

    /**
     * 布局布置指示器
     */
    private void layoutDetailViews() {
        // The first-column cells, host and user03, get left padding equal to the absolute
        // leftMargin, so -40 and 40 both give 40 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hostLayout.getLayoutParams();
        hostLayout.setLayoutParams(layoutParams);
        if (leftMargin < 0) {
            hostLayout.setPadding(-leftMargin, 0, 0, 0);
        } else {
            hostLayout.setPadding(leftMargin, 0, 0, 0);
        }

        // Grid: host, user01 and user02 across the top row; user03, user04 and user05 below the
        // host. addRule overwrites an existing rule of the same kind, so calling this again
        // doesn't pile up rules.
        layoutParams = (RelativeLayout.LayoutParams) user01Layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.host);
        user01Layout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) user02Layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_01);
        user02Layout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) user03Layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.host);
        user03Layout.setLayoutParams(layoutParams);
        if (leftMargin < 0) {
            user03Layout.setPadding(-leftMargin, 0, 0, 0);
        } else {
            user03Layout.setPadding(leftMargin, 0, 0, 0);
        }

        layoutParams = (RelativeLayout.LayoutParams) user04Layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.host);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_03);
        user04Layout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) user05Layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.host);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_04);
        user05Layout.setLayoutParams(layoutParams);
    }

    /**
     * 布局布置视频View
     */
    private void layoutVideoViews() {
        // Same two-row grid as layoutDetailViews, but padding is set only when leftMargin is
        // negative; a zero or positive margin leaves whatever padding the cell already has.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hostVideoLayout.getLayoutParams();
        hostVideoLayout.setLayoutParams(layoutParams);
        if (leftMargin < 0) {
            hostVideoLayout.setPadding(-leftMargin, 0, 0, 0);
        }

        layoutParams = (RelativeLayout.LayoutParams) guest01VideoLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.host_video_layout);
        guest01VideoLayout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) guest02VideoLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.guest_01_video_layout);
        guest02VideoLayout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) guest03VideoLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.host_video_layout);
        guest03VideoLayout.setLayoutParams(layoutParams);
        if (leftMargin < 0) {
            guest03VideoLayout.setPadding(-leftMargin, 0, 0, 0);
        }

        layoutParams = (RelativeLayout.LayoutParams) guest04VideoLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.host_video_layout);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.guest_03_video_layout);
        guest04VideoLayout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) guest05VideoLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.host_video_layout);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.guest_04_video_layout);
        guest05VideoLayout.setLayoutParams(layoutParams);
    }


    /**
     * 连麦用户传送进来
     *
     * @param list
     */
    public void startLinkUsers(List<LiveLinkModel> list) {
        // Returns for an empty list or while already linking, so a second call can't rebuild the
        // grids mid-link.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        //连麦前确认连麦关系不存在。状态不为连麦。
        if (linking) {
            return;
        }

        linking = true;
        // Order matters: clearViews detaches views but keeps detailViews, so the old host view can
        // still be asked for its mute state below; resetLayout sets the offset back to 0 and the
        // width back to the screen width before the cells are sized.
        clearViews();
        resetLayout();

        // -1 stands for no known host mute state, which showDetailViews treats as leaving the mute
        // state unset.
        int volume = -1;
        if (null != presenter) {
            MultiLinkContract.LinkMicListener view = getDetailView(-1);
            if (null != view) {
                volume = view.getMute();
            }
        }
        // linking was set to true just above, so the first branch builds both grids.
        if (linking) {
            showDetailViews(list, volume);
            showVideoLinks(list);
        } else {
            showDetailViews(list, volume);
        }
    }

    /**
     * 重置样式。
     */
    private void resetLayout() {
        // Unlike setRealWH, this doesn't rebuild the grids; startLinkUsers lays them out right
        // after.
        leftMargin = 0;
        playerWidth = screenWidth;
        applyLayoutParams();
    }

    /**
     * 添加推荐连麦用户
     *
     * @param multiLinkApply
     */
    @Override
    public void showApplyUser(MultiLinkApplyUserEntity multiLinkApply) {
    }

    /**
     * 为指定麦位添加来电提示控件
     *
     * @param enterView
     * @param parentView
     */
    @Override
    public void attachEnterView(MultiLinkEnterView enterView, ViewGroup parentView) {
        // parentView must be non-null whenever enterView is; it is made visible before the enter
        // view is added.
        if (enterView != null) {
            parentView.setVisibility(View.VISIBLE);
            parentView.addView(enterView);
        }
    }

    /**
     * 返回指定麦位的信息展示View的位置。
     *
     * @param uid
     */
    @Override
    public Rect getPosition(int uid) {
        // Integer.MIN_VALUE marks no match, and no view is registered under it, so an unknown uid
        // returns null. A matching room creator overrides any guest match with the host slot -1.
        int slot = Integer.MIN_VALUE;
        List<LiveLinkModel> linkModels = null;

        linkModels = presenter.getRoomState().getLinks();
        for (int i = 0; i < linkModels.size(); i++) {
            LiveLinkModel liveLinkModel = linkModels.get(i);
            if (liveLinkModel != null && liveLinkModel.user.id == uid) {
                slot = liveLinkModel.slot;
                break;
            }
        }
        LiveModel liveModel = presenter.getRoomState().getLiveModel();
        if (null != liveModel && liveModel.creator != null && liveModel.creator.id == uid) {
            slot = -1;
        }
        View view = (View) detailViews.get(slot);
        if (view == null) {
            return null;
        }
        Rect rect = getViewRect(view);
        // The result is a 60 dp square centred horizontally on the view and 40 dp below its top.
        // For example, if size is 180 px and marginTop is 120 px, a view rect with left 100, top
        // 500 and width 360 gives left (360 - 180) / 2 + 100 = 190 and top 620.
        int size = (int) AndroidUnit.DP.toPx(60);
        int marginTop = (int) AndroidUnit.DP.toPx(40);
        int left = (rect.width() - size) / 2 + rect.left;
        int top = rect.top + marginTop;
        return new Rect(left, top, left + size, top + size);
    }

    @NonNull
    private OnEmptyClickListener emptyClickListener = OnEmptyClickListener.DEFAULT_LISTENER;

    public void setOnEmptyClickListener(@NonNull final OnEmptyClickListener listener) {
        this.emptyClickListener = listener;
    }

    public interface OnEmptyClickListener {
        OnEmptyClickListener DEFAULT_LISTENER = () -> {
        };

        void onClick();
    }

    /**
     * 设置指定麦位为空
     *
     * @param slot
     */
    @Override
    public void setSlotEmpty(int slot) {

    }

    /**
     * 根据麦位获取指定的连麦信息展示View
     *
     * @param slot
     * @return
     */
    public MultiLinkContract.LinkMicListener getDetailView(int slot) {
        // Plain map lookup that returns null when nothing is registered for the slot, for instance
        // after refreshView.
        return detailViews.get(slot) != null ? detailViews.get(slot) : null;
    }

    /**
     * 根据麦位获取指定的视频控制View
     *
     * @param slot
     * @return
     */
    public MultiLinkContract.LinkStateView getVideoView(int slot) {
        return (videoViews != null && videoViews.get(slot) != null) ? videoViews.get(slot) : null;
    }

    /**
     * 更新指定麦位的静音状态。
     *
     * @param slot
     * @param state
     */
    @Override
    public void updateSlotState(int slot, int state) {
        // Forwards the state to the slot's detail view through onSlotChanged; a slot without a
        // detail view is skipped silently.
        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);
        if (detailView != null) {
            detailView.onSlotChanged(state);
        }
    }

    /**
     * 设置麦位视频静音。
     *
     * @param slot
     * @param state
     */
    public void setVideoMute(int slot, int state) {
        // Forwards to the video view's setLinkStatus; nothing happens if the slot has no video
        // view, as when not linking.
        MultiLinkContract.LinkStateView videoView = getVideoView(slot);
        if (videoView != null) {
            videoView.setLinkStatus(state);
        }
    }

    /**
     * 更新连麦亲密度
     *
     * @param slot
     */
    @Override
    public void showLoveValue(int slot, MakeFriendAudiosLoveValue value) {
        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);
        if (detailView != null) {
            detailView.onLoveValue(value);
        }
    }

    /**
     * 展示屏幕坐标
     */
    @Override
    public void setSlotPosition(int x, int y) {
        // Sends the same x and y to every registered detail view, host included, through
        // setSlotSize.
        if (detailViews != null) {
            MultiLinkContract.LinkMicListener linkMicListener = null;
            for (int i = 0; i < detailViews.size(); i++) {
                linkMicListener = detailViews.valueAt(i);
                if (linkMicListener != null) {
                    linkMicListener.setSlotSize(x, y);
                }
            }
        }
    }

    @Override
    public void showRankList(int slot, List<MakeFriendRankModel> value) {
        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);
        if (detailView != null) {
            detailView.onRankList(value);
        }
    }

    @Override
    public List<MakeFriendRankModel> getRankListAt(int slot) {
        MultiLinkContract.LinkMicListener detailView = getDetailView(slot);
        // Returns null both when the slot has no detail view and when the view itself returns
        // null.
        return detailView != null ? detailView.getRankList() : null;
    }

    @Override
    public void setSlotMuted(int slot, boolean isSend) {
        // Calls setLinkEnabled(true) on the slot's video view whatever isSend is; isSend only
        // picks which log line is written.
        MultiLinkContract.LinkStateView stateView = getVideoView(slot);
        if (stateView != null) {
            stateView.setLinkEnabled(true);
            if (isSend) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "onGuestLinkedEvent " + "-----" + "slot " + slot + " 我上麦完毕,开始推流 ------ ");
            } else {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "onGuestLinkedEvent " + "-----" + "slot " + slot + " 嘉宾上麦完毕------ ");
            }
        }
    }

    /**
     * 展示连麦公告卡片
     *
     * @param event
     */
    public void onNoticeEvent(NoticeEvent event) {
        // Notice text goes to the host detail view under slot -1 and is dropped if no host view is
        // registered.
        MultiLinkContract.LinkMicListener detailView = getDetailView(-1);
        if (detailView != null) {
            detailView.onMessageText(event.content);
        }
    }

    @Override
    public int getVideoViewCount() {
        // Counts registered video slots, not attached child views, so clearViews leaves this count
        // unchanged.
        return this.videoViews.size();
    }

    /**
     * 显示连麦列表用户
     *
     * @param linkModels
     */
    @Override
    public void showLinkUsers(List<LiveLinkModel> linkModels) {
        // Only updates detail views that already exist and creates none, so a model for an
        // unregistered slot is skipped.
        if (!CollectionUtils.isEmpty(linkModels)) {
            LiveLinkModel linkModel;
            MultiLinkContract.LinkMicListener detailView;
            for (int i = 0; i < linkModels.size(); i++) {
                linkModel = linkModels.get(i);
                int slot = linkModel.slot;
                detailView = getDetailView(slot);
                if (detailView != null) {
                    detailView.onLinkUser(linkModel);
                }
            }
        }
    }

    public Rect getViewRect(View view) {
        // Delegates to RenderUtils with this layout as the parent; getPosition builds its rect
        // from this result.
        return RenderUtils.getRectInParent(this, view);
    }
}

/*
 * Lays out a PK window with three containers: a video container placed left or right, a blue
 * container on the left and a red one on the right. Each is sized to half the screen width with a
 * height of four thirds of that width. A window presenter drives the layout through the
 * PkWindowView methods and must be set before any of them, since they use it without checks. Medal
 * data for the two users comes from PkMedalCache or, on a cache miss, from RankDanPresenter. It is
 * broadcast as a PkMedalList event that the panels listen for.
 */
package com.quavatro.cyvozo.business.room.roompk.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.event.PkMedalList;
import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.PkMedalCache;
import com.quavatro.cyvozo.business.room.roompk.presenter.RankDanPresenter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RoomPkWindowControlLayout extends FrameLayout implements PkWindowContract.PkWindowView, RankDanPresenter.RankDanView {

    private PkWindowContract.PkWindowPresenter presenter;
    private FrameLayout                        challengerContainer;
    private FrameLayout                        redContainer;
    private FrameLayout blueContainer;
    private int         margin;
    private RankDanPresenter rankPresenter;

    public RoomPkWindowControlLayout(@NonNull Context context) {
        super(context);
        margin = DensityUtils.dp2px(getContext(), 2);
        initViews();
    }

    public RoomPkWindowControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        margin = DensityUtils.dp2px(getContext(), 2);
        initViews();
    }

    public RoomPkWindowControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        margin = DensityUtils.dp2px(getContext(), 2);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.room_pk_window_control_layout, this, true);

        challengerContainer = (FrameLayout) rootView.findViewById(R.id.challenger_play_container);
        blueContainer = (FrameLayout) rootView.findViewById(R.id.blue_container);
        redContainer = (FrameLayout) rootView.findViewById(R.id.red_container);

        // rootView is this layout itself, so the whole control gets full width and the height of
        // one half-width cell; for a 1080-pixel screen, 1080 / 2 = 540 and 540 * 4 / 3 = 720.
        int screenWidth = getScreenWidth();
        int h = computeHeight(screenWidth);
        setViewSize(rootView, ViewGroup.LayoutParams.MATCH_PARENT, h);

        layoutContainer(blueContainer, Gravity.LEFT);
        layoutContainer(redContainer, Gravity.RIGHT);
        rankPresenter = new RankDanPresenter(this);
    }

    private int getScreenWidth() {
        return ResourceUtils.getDisplayMetrics().widthPixels;
    }

    private int computeHeight(int width) {
        // The integer halving happens before the floating-point math, so an odd width loses its
        // extra pixel: 1081 gives 540 and then 720.
        return (int) ((width / 2) * 4.0 / 3.0f);
    }

    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void layoutContainer(FrameLayout layout, int g) {
        FrameLayout.LayoutParams params = (LayoutParams) layout.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // The 2dp margin is split between the two cells; with a 6-pixel margin on a 1080-pixel
        // screen, each cell is 537 wide and (int) (537 * 4 / 3.0) = 716 tall.
        params.width = (getScreenWidth() - margin) / 2;
        params.height = (int) ((getScreenWidth() - margin) / 2 * 4.0 / 3.0f);
        params.gravity = g;
        layout.setLayoutParams(params);
    }

    @Override
    public void showWindow() {
        if (redContainer != null) {
            redContainer.removeAllViews();
            RoomPkWindowRedDetailView red = new RoomPkWindowRedDetailView(getContext());
            addRedDetail(red);
        }
    }

    private void addRedDetail(RoomPkWindowRedDetailView red) {
        red.setPresenter(presenter);
        redContainer.addView(red);
        presenter.attachView(red);
        red.hideViews();
    }

    @Override
    public void hideWindow() {
        if (blueContainer != null) {
            blueContainer.removeAllViews();
            RoomPkWindowBlueDetailView blue = new RoomPkWindowBlueDetailView(getContext());
            addBlueDetail(blue);
        }
    }

    private void addBlueDetail(RoomPkWindowBlueDetailView blue) {
        // The presenter is handed over before addView. When the panel attaches and registers for
        // events, its handlers already have a presenter and don't drop medal events.
        blue.setPresenter(presenter);
        blueContainer.addView(blue);
        presenter.detachView(blue);
        blue.hideViews();
    }

    @Override
    public void onWindowShown() {
        int blueId = presenter.getWindowModel().getSelfUser().getUid();
        int redId = presenter.getWindowModel().getOpponentUser().getUid();
        // The cache is looked up for the two uids. Only a full pair is broadcast at once; anything
        // else starts a network fetch.
        List<PKRankingMedalEntity> list = PkMedalCache.getInstance().getMedals(blueId, redId);
        if (!CollectionUtils.isEmpty(list) && list.size() == 2) {
            EventBus.getDefault().post(new PkMedalList(list));
        } else {
            rankPresenter.fetchRankDan(blueId, redId);
        }

    }

    @Override
    public void setWindowVisible(boolean isLayoutInRight) {
        if (challengerContainer != null) {
            // Same cell size as the panels, placed on the side the flag names.
            int g = isLayoutInRight ? Gravity.RIGHT : Gravity.LEFT;
            layoutContainer(challengerContainer, g);
            RoomPkWindowPlayView play = new RoomPkWindowPlayView(getContext());
            // The play view calls back each time it reports a video size, removing the container
            // backgrounds so the video shows through.
            play.setVideoStartCallBack(this::clearBackgrounds);
            addPlayView(play);
        }
    }

    @Override
    public void setWindowEnabled(boolean disableBlue) {
        // Only one container changes per call: false gives the blue container its background, true
        // gives the red one; neither is cleared here.
        if (!disableBlue) {
            if (blueContainer != null) {
                blueContainer.setBackgroundResource(R.drawable.pk_blue_window_bg);
            }
        } else {
            if (redContainer != null) {
                redContainer.setBackgroundResource(R.drawable.pk_red_window_bg);
            }
        }
    }

    private void addPlayView(RoomPkWindowPlayView play) {
        challengerContainer.addView(play);
        presenter.attachReceiver(play);
    }

    @Override
    public void setPresenter(PkWindowContract.PkWindowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onWindowHidden() {
        // Clears both panels but keeps the video container, which only onWindowDestroyed empties.
        if (blueContainer != null) {
            blueContainer.removeAllViews();
        }
        if (redContainer != null) {
            redContainer.removeAllViews();
        }
    }

    @Override
    public void onWindowDestroyed() {
        if (challengerContainer != null) {
            challengerContainer.removeAllViews();
        }
    }

    public void clearBackgrounds() {
        if (redContainer != null) {
            redContainer.setBackground(null);
        }
        if (blueContainer != null) {
            blueContainer.setBackground(null);
        }
    }

    @Override
    public void setupRankDanView(List<PKRankingMedalEntity> list) {
        // Callback of the rank fetch path: the list is cached before it is broadcast, so later
        // onWindowShown calls may find it in the cache.
        PkMedalCache.getInstance().addMedals(list);
        EventBus.getDefault().post(new PkMedalList(list));
    }
}

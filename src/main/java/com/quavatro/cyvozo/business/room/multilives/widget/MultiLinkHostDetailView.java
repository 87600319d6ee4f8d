/*
 * The card inflates the shared guest layout and hides that layout's close and follow controls.
 * From then on the presenter drives it through the LinkMicListener callbacks: a love value sets
 * the score, a rank list fills up to three contributor portraits, and a slot change sets the mute
 * icon. Each tap opens either the operate dialog or the love-rank list, and both are built from a
 * host link that is made fresh on every tap. The live model is read through the presenter, so
 * without setPresenter, showDetail leaves the name unset and taps do nothing.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.dialog.MultiLinkLoveRankListDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The host's card in a multi-live room's first cell (slot -1): the host's name, love score,
 * top contributors and mic state. The host sees the operate entry for the own mic.
 */
public class MultiLinkHostDetailView extends FrameLayout implements View.OnClickListener, MultiLinkContract.LinkMicListener {

    /**
     * Describes the execution of onClick; it is built once in the static block and used to make
     * each tap's join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    private MultiLinkContract.LinkPresenter presenter;
    private MultiLinkHostOperateDialog hostOperateDialog;
    private TextView slotText;
    private TextView nameText;
    private TextView scoreText;
    private SimpleDraweeView[] contributions;
    private ImageView muteImage;
    private View operationView;
    private boolean isHost;
    /**
     * Starts at -1 and keeps that value until the first onSlotChanged. The host link copies it,
     * and with -1 the operate dialog treats the mic as unmuted, so its toggle sends 1.
     */
    private int muteState = -1;
    /**
     * Holds a copy of the last non-empty list, so getRankList still answers after the caller
     * changes its own list.
     */
    private List<MakeFriendRankModel> rankList = new ArrayList<MakeFriendRankModel>();

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MultiLinkHostDetailView.java", MultiLinkHostDetailView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkHostDetailView", "android.view.View", "v",
                "", "void"), 0);
    }

    public MultiLinkHostDetailView(@NonNull Context context) {
        super(context);
        // Inflating into this frame with attach set to true returns this frame, so the lookups
        // below search the inflated children.
        View parent = LayoutInflater.from(context).inflate(R.layout.multi_link_guest_detail_layout, this, true);
        slotText = (TextView) parent.findViewById(R.id.txt_slot);
        nameText = (TextView) parent.findViewById(R.id.name);
        scoreText = (TextView) parent.findViewById(R.id.score);
        contributions = new SimpleDraweeView[]{
                (SimpleDraweeView) parent.findViewById(R.id.contribution_first),
                (SimpleDraweeView) parent.findViewById(R.id.contribution_second),
                (SimpleDraweeView) parent.findViewById(R.id.contribution_three)};
        muteImage = (ImageView) parent.findViewById(R.id.mute);
        operationView = parent.findViewById(R.id.operation);
        // The operate entry and the contribution area share this listener, and handleClick tells
        // them apart by their id.
        operationView.setOnClickListener(this);
        parent.findViewById(R.id.contribute_container).setOnClickListener(this);
        // Close and follow are hidden for the host card, and nothing in this class shows them
        // again.
        parent.findViewById(R.id.close).setVisibility(GONE);
        parent.findViewById(R.id.follow).setVisibility(GONE);
    }

    public void setPresenter(MultiLinkContract.LinkPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * @param isHost whether the viewer is the host (then the operate entry shows)
     */
    public void showDetail(boolean isHost) {
        // Kept for later taps, where it picks 1 or 3 as the rank dialog's second argument.
        this.isHost = isHost;
        operationView.setVisibility(isHost ? VISIBLE : GONE);
        slotText.setText(R.string.multi_link_host_slot);
        // The score resets to 0 on each call and stays there until the next onLoveValue.
        scoreText.setText("0");
        LiveModel liveModel = getLiveModel();
        // The name is set only when both the live model and its creator exist; otherwise the
        // previous text stays.
        if (liveModel != null && liveModel.creator != null) {
            nameText.setText(liveModel.creator.nick);
        }
    }

    public void setMute(int mute) {
        // Goes through onSlotChanged, so muteState and the icon always change together.
        onSlotChanged(mute);
    }

    private LiveModel getLiveModel() {
        return presenter != null && presenter.getRoomState() != null ? presenter.getRoomState().getLiveModel() : null;
    }

    /**
     * Each call returns a new link with slot -1, the current muteState and the creator as user
     * (null without a live model), so a dialog gets a snapshot of the state at the moment of the
     * tap.
     */
    private LiveLinkModel getHostLink() {
        LiveLinkModel hostLink = new LiveLinkModel();
        hostLink.slot = -1;
        hostLink.mute = muteState;
        LiveModel liveModel = getLiveModel();
        if (liveModel != null) {
            hostLink.user = liveModel.creator;
        }
        return hostLink;
    }

    @Override
    public int getMute() {
        return muteState;
    }

    @Override
    public List<MakeFriendRankModel> getRankList() {
        return rankList;
    }

    @Override
    public void onLinkUser(LiveLinkModel liveLinkModel) {
    }

    @Override
    public void onLoveValue(MakeFriendAudiosLoveValue loveValue) {
        // A null value is ignored, and the score keeps its old text.
        if (loveValue != null) {
            scoreText.setText(String.valueOf(loveValue.getScore()));
        }
    }

    @Override
    public void onMessageText(String text) {
    }

    @Override
    public void onRankList(List<MakeFriendRankModel> list) {
        // An empty list returns early and leaves the earlier portraits and rankList as they were.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        rankList.clear();
        rankList.addAll(list);
        // For example, a list of 2 shows portraits 0 and 1 and hides the third. A list of 5 shows
        // only the first three, but rankList keeps all 5.
        for (int i = 0; i < contributions.length; i++) {
            MakeFriendRankModel model = i < list.size() ? list.get(i) : null;
            if (model == null) {
                contributions[i].setVisibility(GONE);
            } else {
                contributions[i].setVisibility(VISIBLE);
                // The portrait is requested at 50 by 50 through the sized-URL builder.
                ImageLoader.load(contributions[i], ImageUrlBuilder.buildSizedUrl(model.getPortrait(), 50, 50),
                        ImageRequest.CacheChoice.DEFAULT);
            }
        }
    }

    @Override
    public void onSlotChanged(int mute) {
        muteState = mute;
        // Only 1 shows the icon; 0, -1 or any other value hides it.
        muteImage.setVisibility(mute == 1 ? VISIBLE : GONE);
    }

    @Override
    public void setSlotSize(@Px int width, @Px int height) {
        // Without layout params, as before the view is added to a parent, the size is dropped and
        // is not kept for later.
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // The click logic lives in handleClick. This method does not call it directly; it passes
        // RoomVisitorAspect.aroundOnClick a closure that holds this view, the tapped view and a
        // join point.
        RoomVisitorAspect.getInstance().aroundOnClick(new MultiLinkHostDetailViewClosure(
                new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(MultiLinkHostDetailView view, View v, JoinPoint joinPoint) {
        LiveModel liveModel = view.getLiveModel();
        // With no live model (no presenter or no room state), the tap is ignored.
        if (liveModel == null) {
            return;
        }
        if (v.getId() == R.id.operation) {
            // The dialog is created once and reused, and the bindData call on each tap refreshes
            // its link and mute text.
            if (view.hostOperateDialog == null) {
                view.hostOperateDialog = new MultiLinkHostOperateDialog(view.getContext(), view.presenter);
            }
            // true marks the host's own seat, so the dialog hides its end action and sends the
            // owner's mute state.
            view.hostOperateDialog.bindData(true, view.getHostLink(), liveModel.id);
            view.hostOperateDialog.show();
        } else if (v.getId() == R.id.contribute_container) {
            // A new rank dialog is made on each tap; it gets 1 when the viewer is the host and 3
            // otherwise.
            new MultiLinkLoveRankListDialog(view.getContext(), view.isHost ? 1 : 3, liveModel, view.getHostLink()).show();
        }
    }
}

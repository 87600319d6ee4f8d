/*
 * Bottom-sheet view for an audio room that shows a row of share targets and, unless hidden, a row
 * of room-management actions, each a ShareItem whose perform() runs when its icon is tapped.
 * show() refreshes the template header and both lists, then slides the view in; its listener
 * staggers the icons in and may start a repeating flip between the subtitle line and the come-from
 * count line. Most item actions first ask the close listener to close, then share through
 * ShareLauncher, post EventBus events, or open notice dialogs whose quota text is filled in by
 * ShareNoticePresenter callbacks. hide() plays a reversed, staggered exit and only then asks the
 * listener to dismiss, and actions queued in pendingActions run in onDismiss. show() reads
 * hideAction and the item actions read liveModel, enterKind and isRecord, so their setters need to
 * run first.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.audio.club.ClubLinkStatus;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.club.ClubPermissions;
import com.quavatro.cyvozo.business.audio.event.FavoriteEvent;
import com.quavatro.cyvozo.business.audio.event.LiveModelEvent;
import com.quavatro.cyvozo.business.audio.event.LiveModelUpdateEvent;
import com.quavatro.cyvozo.business.audio.share.presenter.ShareNoticePresenter;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRecordManager;
import com.quavatro.cyvozo.business.room.report.ReportReasonManager;
import com.quavatro.cyvozo.business.room.ui.state.EmptyState;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.BottomItemSheetDialog;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.stats.UmengStats;
import com.quavatro.cyvozo.mechanism.AdminManagerHolder;
import com.quavatro.cyvozo.mechanism.event.LiveCreatedEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.log.LiveLogTracker;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.newshare.ShareHelper;
import com.quavatro.cyvozo.mechanism.newshare.entity.MarksModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareTitleBlockModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveFansPushClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackNotifyFansClick;
import com.quavatro.cyvozo.prelive.PreLivePresenter;
import com.quavatro.cyvozo.prelive.PreLiveView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioRoomShareView extends CustomBaseViewRelative implements DialogInterface.OnDismissListener, View.OnClickListener, ShareContract.ShareNoticeView, PreLiveView {
    /**
     * getAnimViews collects this list's current child views for the enter and exit animations, so
     * only icons the RecyclerView has laid out get animated.
     */
    RecyclerView shareList;
    /**
     * Hidden and left out of the animations whenever hideAction is true.
     */
    RecyclerView managerList;
    private TextView titleView;
    private TextView subtitleView;
    private TextView comeFromView;
    /**
     * Created only by the single-argument constructor; gotoMyRoom calls enter() on it and its
     * results come back through showError, showLive and showToast.
     */
    private PreLivePresenter presenter;
    private LiveModel liveModel;
    private ShareDialogCloseListener closeListener;
    private Context context;
    private String enterKind;
    /**
     * Picks the tracking source label: "radio_record" when true, "radio" otherwise.
     */
    private boolean isRecord;
    /**
     * Must be above zero for the subtitle flip to start; it is also the number formatted into the
     * come-from text.
     */
    private int comeFromShareCount;
    /**
     * Created and attached in the single-argument constructor; its answers arrive through
     * showNoticeResult, showFavoriteResult and showRemainTime.
     */
    private ShareNoticePresenter controller;
    /**
     * Content of the first "title_block" tip found by updateTemplate; startSubtitleAnimation
     * writes it back into subtitleView on every flip.
     */
    private String subtitle;
    /**
     * Loaded by updateTemplate on each show(); while non-null the flip never starts, and a tap on
     * the activity entry opens its url.
     */
    private ShareTitleBlockModel shareTitleBlock;
    private SimpleDraweeView activityEntry;
    /**
     * Both flip methods reassign this and subtitleAnimator to new animators on other views, so
     * each field holds whichever pair was built most recently.
     */
    private ObjectAnimator titleAnimator;
    /**
     * The 400 ms delayed runnables read this field when they run, not when they were posted, so
     * they start the animator built by the same flip method.
     */
    private ObjectAnimator subtitleAnimator;
    private AudioRoomNoticeDialog noticeDialog;
    /**
     * 0 while the fans dialog is open, 1 for the favorite dialog, -1 after the current dialog has
     * been dismissed; showRemainTime uses it to choose the title format.
     */
    private int noticeType;
    /**
     * Read by initViews, show, getAnimViews and buildManagerItems; setHideAction also applies it
     * to managerList if the view is already inflated.
     */
    private boolean hideAction = false;
    /**
     * Actions deferred until onDismiss, so that they run only after the hosting dialog has gone.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Passed to every ShareLauncher call; it turns each share result into a MessageDispatcher
     * message keyed by target platform.
     */
    public ShareListener.ShareCallback shareListener = new ShareListener.ShareCallback() {
        @Override
        public void onStart(ShareTarget shareTarget) {

        }

        @Override
        protected void onComplete(ShareTarget shareTarget, int action, Throwable error) {
            // 200 counts as success, 201 as cancel and 202 as failure; any other action code posts
            // nothing.
            switch (action) {
                case 200:
                    this.postSuccess(shareTarget, action);
                    break;
                case 201:
                    this.postCancel(shareTarget);
                    break;
                case 202:
                    this.postFailure(shareTarget, action, error);
                    break;
            }
        }

        @Override
        public void onMessage(ShareTarget shareTarget, String message) {
        }

        // QQ and Qzone each post their own code with a fixed text, while WeChat and Moments post
        // the same code with a null message.
        private void postSuccess(ShareTarget target, int action) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().postMessage(50003, 1, 0, "分享成功");
            } else if (target == ShareTarget.QQ) {
                MessageDispatcher.getInstance().postMessage(50002, 1, 0, "分享成功");
            } else if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().postMessage(50000, 5, 0, null);
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().postMessage(50000, 5, 0, null);
            }
        }

        // The throwable's text is the message; both WeChat targets prefix it with a fixed label,
        // and QQ and Qzone pass it unchanged.
        private void postFailure(ShareTarget shareTarget, int action, Throwable error) {
            if (shareTarget == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().postMessage(50003, 4, 0, error.toString());
            } else if (shareTarget == ShareTarget.QQ) {
                MessageDispatcher.getInstance().postMessage(50002, 4, 0, error.toString());
            } else if (shareTarget == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().postMessage(50000, 4, 0, "发生异常:" + error.toString());
            } else if (shareTarget == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().postMessage(50000, 4, 0, "发生异常:" + error.toString());
            }
        }

        // Every platform posts the same fixed cancel text with second argument 2, under its own
        // first argument.
        private void postCancel(ShareTarget shareTarget) {
            if (shareTarget == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().postMessage(50003, 2, 0, "用户取消分享");
            } else if (shareTarget == ShareTarget.QQ) {
                MessageDispatcher.getInstance().postMessage(50002, 2, 0, "用户取消分享");
            } else if (shareTarget == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().postMessage(50000, 2, 0, "用户取消分享");
            } else if (shareTarget == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().postMessage(50000, 2, 0, "用户取消分享");
            }
        }

    };

    /**
     * Share icons come first, then manager icons, which the exit animation reverses so the last
     * icon leaves first.
     */
    private List<View> getAnimViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < shareList.getChildCount(); i++) {
            views.add(shareList.getChildAt(i));
        }
        if (!hideAction) {
            for (int i = 0; i < managerList.getChildCount(); i++) {
                views.add(managerList.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Each icon gets its own push_bottom_in with a growing start offset, giving a left-to-right
     * cascade.
     */
    private void startEnterAnimation(long duration) {
        final List<View> views = getAnimViews();

        if (views.isEmpty()) {
            return;
        }

        // Starts at the container's duration so the first icon moves just as the sheet finishes;
        // with 300 ms and four icons the offsets are 300, 350, 400 and 450.
        long offset = duration;

        for (View view : views) {
            final Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            // Fill-before keeps each icon in its starting, off-screen frame during its offset
            // instead of showing it in place until its turn.
            in.setFillBefore(true);
            in.setStartOffset(offset);
            // Fill-after keeps the final frame once the icon's animation ends.
            in.setFillAfter(true);
            view.startAnimation(in);

            offset += 50L;
        }
    }

    /**
     * Plays the icons out in reverse order and then the whole sheet; only the sheet animation has
     * a listener, so dismissal waits for the last step.
     */
    private void startExitAnimation() {
        final List<View> views = getAnimViews();

        if (views.isEmpty()) {
            return;
        }

        // reverse
        Collections.reverse(views);

        // Each icon begins 50 ms after the one before; with three icons the offsets are 10, 60 and
        // 110, and the sheet then starts at 160.
        long offset = 10L;

        for (View view : views) {
            final Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
            out.setStartOffset(offset);
            out.setFillAfter(true);
            view.startAnimation(out);
            offset += 50L;
        }

        // Uses the offset left after the loop, so the sheet only slides out after every icon has
        // started leaving.
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
        out.setAnimationListener(new HideAnimationListener());
        out.setStartOffset(offset);
        out.setFillAfter(true);
        startAnimation(out);
    }

    /**
     * Attached to the sheet's entry animation in show().
     */
    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(final Animation animation) {
            // Triggered at the sheet's start and fed its duration, so the icon cascade is timed to
            // begin as the sheet lands.
            startEnterAnimation(animation.getDuration());
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // The flip runs only without an activity title block, with subtitle text already set
            // and with a positive share count.
            if (shareTitleBlock == null && !TextUtils.isEmpty(subtitleView.getText().toString()) && comeFromShareCount > 0) {
                startSubtitleAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }
    }

    /**
     * Attached only to the sheet's own exit animation in startExitAnimation.
     */
    private class HideAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // The listener is cleared in onDetachedFromWindow, so a view detached before the
            // animation ends asks for no dismissal.
            if (closeListener != null) {
                closeListener.onDismissRequested();
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }
    }

    /**
     * Only this constructor builds the PreLivePresenter and the ShareNoticePresenter, and it
     * attaches this view to the latter.
     */
    public AudioRoomShareView(final Context context) {
        super(context);
        this.context = context;
        this.presenter = new PreLivePresenter(this, FromRegistry.INSTANCE.getShare());
        this.controller = new ShareNoticePresenter();
        this.controller.attachView(this);
    }

    /**
     * Sets only the context; presenter and controller stay null here, and gotoMyRoom checks
     * presenter for null.
     */
    public AudioRoomShareView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share_new;
    }

    /**
     * Also hooks the activity entry image to onClick, which opens the title-block link.
     */
    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_share_room_title);
        subtitleView = (TextView) findViewById(R.id.tv_share_room_subtitle);
        comeFromView = (TextView) findViewById(R.id.tv_share_room_come_from);
        activityEntry = (SimpleDraweeView) findViewById(R.id.im_share_activity_entry);
        activityEntry.setOnClickListener(this);

        shareList = (RecyclerView) findViewById(R.id.share_icon_list);
        // The adapters start with items built from the flags set so far; show() replaces them with
        // fresh lists.
        setupRecycler(shareList, Type.SHARE);

        managerList = (RecyclerView) findViewById(R.id.manager_icon_list);
        setupRecycler(managerList, Type.MANAGER);

        // Applies a hideAction set before inflation; later changes go through setHideAction.
        managerList.setVisibility(hideAction ? GONE : VISIBLE);
    }

    /**
     * Uses a horizontal, non-reversed LinearLayoutManager so each list scrolls sideways.
     */
    private void setupRecycler(@NonNull final RecyclerView view, @NonNull final Type type) {
        // Guards against a missing view id in the layout despite the annotation.
        if (view == null) {
            return;
        }
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        view.setLayoutManager(manager);

        final IconHorizontalAdapter adapter = new IconHorizontalAdapter(getIconItems(type), type);
        view.setAdapter(adapter);
    }

    /**
     * Rebuilds the lists each time so permission checks and the favorite state reflect the moment
     * of showing.
     */
    public void show() {
        // Runs first because ShowAnimationListener reads shareTitleBlock and the subtitle text
        // when the entry animation ends.
        updateTemplate();
        ((IconHorizontalAdapter) shareList.getAdapter()).replaceItems(buildShareItems());
        // The manager list is left stale when hidden, since buildManagerItems would return nothing
        // anyway.
        if (!hideAction) {
            ((IconHorizontalAdapter) managerList.getAdapter()).replaceItems(buildManagerItems());
        }

        // Fill-before holds the sheet at its starting frame until the animation begins.
        final Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        in.setAnimationListener(new ShowAnimationListener());
        in.setFillBefore(true);

        startAnimation(in);
    }

    /**
     * Copies the built list so the adapter receives a fresh ArrayList for either type.
     */
    private List<ShareItem> getIconItems(@NonNull final Type type) {
        final List<ShareItem> list = new ArrayList<>();
        switch (type) {
            case SHARE:
                list.addAll(buildShareItems());
                break;
            case MANAGER:
                list.addAll(buildManagerItems());
                break;
        }
        return list;
    }

    public void setEnter(String kind) {
        this.enterKind = kind;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    /**
     * Only the activity entry is wired to this listener; a tap does nothing until a title block
     * has been loaded.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.im_share_activity_entry:
                if (shareTitleBlock != null) {
                    RequestParams rp = new RequestParams(shareTitleBlock.url);
                    // The web page gets an empty title and a request built from the title block's
                    // url.
                    WebKitParam p = new WebKitParam("", rp);
                    InKeWebActivity.openLink(getContext(), p);
                }
                break;
        }
    }

    /**
     * One icon cell; the same holder serves both lists, only the inflated layout differs by type.
     */
    public static class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ShareItem item;
        private RelativeLayout container;
        private TextView label;
        private ImageView icon;
        private SimpleDraweeView iconDraweeView;
        private ImageView redDot;

        public IconViewHolder(@NonNull final View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.ll_room_share_item);
            container.setOnClickListener(this);
            label = (TextView) itemView.findViewById(R.id.tv_room_share_item);
            icon = (ImageView) itemView.findViewById(R.id.iv_room_share_item);
            iconDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.iv_room_share_item_icon);
            redDot = (ImageView) itemView.findViewById(R.id.img_red_dot);
        }

        /**
         * Taps arriving before bind set an item are ignored.
         */
        @Override
        public void onClick(final View v) {
            if (item == null) {
                return;
            }
            // Items with two states flip between 0 and 1 before perform runs, then image, remote
            // icon and label are refreshed to match the new state.
            if (item.hasChanged()) {
                if (item.getState() == 0) {
                    item.setState(1);
                } else {
                    item.setState(0);
                }
                icon.setImageResource(item.getImageId());
                // The remote icon is only shown here, never hidden, when the name has a mark icon.
                if (!TextUtils.isEmpty(resolveIconUrl(item.getName()))) {
                    iconDraweeView.setVisibility(View.VISIBLE);
                    PortraitLoader.loadPicSimple(resolveIconUrl(item.getName()), iconDraweeView);
                }
                label.setText(item.getName());
            }
            // Any tap clears the red dot and marks the record as clicked, whichever item it is.
            redDot.setVisibility(View.GONE);
            LiveRecordManager.getInstance().markRecordClicked();
            // Runs last, so perform sees the already flipped state; a favorite item moving from 1
            // to 0 therefore posts FavoriteEvent(true).
            item.perform();
        }

        /**
         * A null model leaves the previous views untouched and only clears the stored item.
         */
        protected void bind(final ShareItem model) {
            item = model;
            if (model != null) {
                label.setText(model.getName());
                icon.setImageResource(model.getImageId());
                // The remote icon overlays the drawable only when a template mark matches the
                // item's display name; otherwise it is hidden so a recycled cell shows no stale
                // image.
                if (!TextUtils.isEmpty(resolveIconUrl(model.getName()))) {
                    iconDraweeView.setVisibility(View.VISIBLE);
                    PortraitLoader.loadPicSimple(resolveIconUrl(model.getName()), iconDraweeView);
                } else {
                    iconDraweeView.setVisibility(View.GONE);
                }
                // The red dot follows isEnabled() on the item.
                if (model.isEnabled()) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns the icon of the first template mark whose platform display name equals the
         * item's label, or an empty string when none matches or there are no marks.
         */
        private String resolveIconUrl(final String platformName) {
            String url = "";
            final ArrayList<MarksModel> marks = TemplateManager.getInstance().getMarks();
            if (marks != null && !marks.isEmpty()) {
                for (final MarksModel model : marks) {
                    String name = ShareHelper.getPlatformDisplayName(model.platform);
                    if (platformName.equals(name)) {
                        url = model.icon;
                        break;
                    }
                }
            }
            return url;
        }

        /**
         * Returns null for a null parent or a type other than SHARE or MANAGER.
         */
        protected static IconViewHolder create(@NonNull final ViewGroup parent,
                                               @NonNull final Type type) {
            IconViewHolder holder = null;

            if (parent != null) {
                final Context ctx = parent.getContext();
                final LayoutInflater inflater = LayoutInflater.from(ctx);
                View itemView = null;
                if (type == Type.SHARE) {
                    itemView = inflater.inflate(R.layout.room_share_dialog_item_share, parent, false);
                } else if (type == Type.MANAGER) {
                    itemView = inflater.inflate(R.layout.room_share_dialog_item_manager, parent, false);
                }
                if (itemView != null) {
                    holder = new IconViewHolder(itemView);
                }
            }
            return holder;
        }
    }

    /**
     * Keeps its own copy of the items, so later changes to the list passed in do not reach the
     * adapter.
     */
    public static class IconHorizontalAdapter extends RecyclerView.Adapter<IconViewHolder> {
        final List<ShareItem> items = new ArrayList<>();
        protected final Type type;

        /**
         * Rejects a null list at runtime, because the annotation alone does not stop one.
         */
        public IconHorizontalAdapter(@NonNull final List<ShareItem> list, @NonNull final Type type) {
            if (list == null) {
                throw new IllegalArgumentException("list cannot be null.");
            }
            items.addAll(list);
            this.type = type;
        }

        /**
         * Null and empty input both leave the adapter empty; the whole data set is redrawn each
         * time.
         */
        protected void replaceItems(final List<ShareItem> list) {
            items.clear();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                 final int viewType) {
            // viewType is unused; the cell layout depends only on the adapter's type.
            return createHolder(parent, viewType);
        }

        @NonNull
        public IconViewHolder createHolder(@NonNull final ViewGroup parent, final int viewType) {
            return IconViewHolder.create(parent, type);
        }

        @Override
        public void onBindViewHolder(@NonNull final IconViewHolder holder,
                                     final int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(@NonNull final IconViewHolder holder, final int position) {
            // Positions outside the item list are skipped instead of throwing.
            if (position >= 0 && position < getItemCount()) {
                final ShareItem item = items.get(position);
                holder.bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public void setCurrLiveModel(final LiveModel model) {
        this.liveModel = model;
    }

    public void setComeFromShareCount(final int count) {
        this.comeFromShareCount = count;
    }

    public void setOnDialogCloseListener(final ShareDialogCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Changes visibility at once if the view is inflated, but the lists themselves only change on
     * the next show().
     */
    public void setHideAction(boolean isHide) {
        this.hideAction = isHide;
        if (managerList != null) {
            managerList.setVisibility(hideAction ? GONE : VISIBLE);
        }
    }

    /**
     * onClose comes from item taps, always with true here; onDismissRequested comes only when the
     * exit animation ends.
     */
    public interface ShareDialogCloseListener {
        void onClose(boolean animated);

        void onDismissRequested();
    }

    public enum Type {
        SHARE, MANAGER;
    }

    /**
     * Dismissal follows later, from HideAnimationListener after the sheet's exit animation.
     */
    public void hide() {
        startExitAnimation();
    }

    @NonNull
    private ArrayList<ShareItem> buildShareItems() {
        // 分享item
        final ArrayList<ShareItem> shareItems = new ArrayList<>();
        // Order here is display order: hall, then the optional notify item, then QQ, WeChat, Qzone
        // and Moments.
        shareItems.add(new ShareItem(AppContexts.getString(R.string.share_to_hall), R.drawable.share_tohall_selector) {
            @Override
            public void perform() {
                closeWithAnimation();
                pushToHome();
            }
        });

        // Shown to creators, managers, or users whose link status is two, matching the two options
        // its sheet can offer.
        if (ClubPermissions.isCreator() || ClubPermissions.isManager() || ClubLinkStatus.getInstance().isStatusTwo()) {
            shareItems.add(new ShareItem(AppContexts.getString(R.string.share_notify), R.drawable.share_notify_selector) {
                @Override
                public void perform() {
                    closeWithAnimation();
                    // A locked room gets a toast and no sheet; liveModel is read directly, so it
                    // must be set before tapping.
                    if (liveModel.isLock) {
                        ToastUtil.show(getResources().getString(R.string.favorite_forbidden_notify));
                    } else {
                        BottomItemSheetDialog dialog = new BottomItemSheetDialog(getContext());
                        List<BottomItemSheetDialog.Item> items = new ArrayList<>();
                        String room = getContext().getResources().getString(R.string.share_sheet_item_notify_room);
                        String mine = getContext().getResources().getString(R.string.share_sheet_item_notify_mine);
                        // Creators and managers get the room option, link-status-two users the
                        // personal one; a user with both sees both.
                        if (ClubPermissions.isCreator() || ClubPermissions.isManager())
                            items.add(new BottomItemSheetDialog.Item(room, 0xFF007AFF));
                        if (ClubLinkStatus.getInstance().isStatusTwo())
                            items.add(new BottomItemSheetDialog.Item(mine, 0xFF007AFF));
                        // Choices are matched by their label text; each opens its dialog before
                        // requesting the remaining quota, so showRemainTime finds a dialog to
                        // update.
                        dialog.setItems(items, title -> {
                            if (room.equals(title)) {
                                showFavoriteNotifyDialog();
                                controller.requestRoomRemainTime(liveModel.id);
                            } else if (mine.equals(title)) {
                                showNotifyFansDialog();
                                controller.requestRemainTime();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }

        // Each share item closes the sheet, launches the share, then reports the platform and show
        // id.
        shareItems.add(new ShareItem(AppContexts.getString(R.string.share_qq), R.drawable.share_qq_selector) {
            @Override
            public void perform() {
                closeWithAnimation();
                shareToQq();
                UmengStats.reportShare("qq", liveModel.show_id + "");
            }
        });

        shareItems.add(new ShareItem(AppContexts.getString(R.string.share_wechat), R.drawable.share_wechat_selector) {
            @Override
            public void perform() {
                closeWithAnimation();
                shareToWechat();
                UmengStats.reportShare("weixin", liveModel.show_id + "");
            }
        });

        shareItems.add(new ShareItem(AppContexts.getString(R.string.share_qqzone), R.drawable.share_qq_zone_selector) {
            @Override
            public void perform() {
                closeWithAnimation();
                shareToQzone();
                UmengStats.reportShare("qq_zone", liveModel.show_id + "");
            }
        });

        shareItems.add(new ShareItem(AppContexts.getString(R.string.share_friendcircle), R.drawable.share_wechat_quan_selector) {
            @Override
            public void perform() {
                closeWithAnimation();
                shareToFriendCircle();
                UmengStats.reportShare("friend_circle", liveModel.show_id + "");
            }
        });

        return shareItems;
    }

    @NonNull
    private ArrayList<ShareItem> buildManagerItems() {
        // 管理 列表
        final ArrayList<ShareItem> managerItems = new ArrayList<>();
        // With hideAction the list is empty, so the manager row has nothing to show.
        if (!hideAction) {
            // Creators get room settings; everyone else gets a shortcut to their own room.
            if (ClubPermissions.isCreator()) {
                managerItems.add(new ShareItem(AppContexts.getString(R.string.share_set_room), R.drawable.share_my_room_info_selector) {
                    @Override
                    public void perform() {
                        closeWithAnimation();
                        postRoomEditEvent();
                    }
                });

            } else {
                managerItems.add(new ShareItem(AppContexts.getString(R.string.share_goto_myroom), R.drawable.share_my_room_selector) {
                    @Override
                    public void perform() {
                        closeWithAnimation();
                        gotoMyRoom();
                    }
                });
            }
            // Creators and managers can lock the room; other users get a report action in its
            // place.
            if (ClubPermissions.isCreator() || ClubPermissions.isManager()) {
                managerItems.add(new ShareItem(AppContexts.getString(R.string.share_room_lock), R.drawable.share_set_room_selector) {
                    @Override
                    public void perform() {
                        closeWithAnimation();
                        postLockEvent();
                    }
                });
            } else {
                managerItems.add(new ShareItem(AppContexts.getString(R.string.share_report), R.drawable.share_report_selector) {
                    @Override
                    public void perform() {
                        closeWithAnimation();
                        // Reporting needs the creator's id, so without a creator the tap only
                        // closes the sheet.
                        if (liveModel.creator != null) {
                            reportRoom((Activity) context, true, liveModel.id, liveModel.creator.id);
                        }
                    }
                });
            }

            // Only non-creators can favorite; the item has two labels and two drawables switched
            // by its state.
            if (!ClubPermissions.isCreator()) {
                ShareItem favorite = new ShareItem(AppContexts.getString(R.string.share_favorite_already),
                        AppContexts.getString(R.string.share_favorite),
                        R.drawable.pop_share_favorite_enable,
                        R.drawable.pop_share_favorite_disable) {
                    @Override
                    public void perform() {
                        // Checks the creator role again when tapped, because ClubPermissions is
                        // read at that moment, not when the list was built.
                        if (ClubPermissions.isCreator()) {
                            ToastUtil.show(getResources().getString(R.string.favorite_owner_tips));
                        } else {
                            // Unlike the other items this one does not close the sheet; state 0
                            // after the flip posts true.
                            postFavoriteEvent(getState() == 0);
                        }
                    }
                };

                // A room already favorited starts in state 0.
                if (liveModel != null && liveModel.isFavorite) {
                    favorite.setState(0);
                }

                managerItems.add(favorite);
            }

            // Leaving the room is deferred: the EmptyState event is queued and posted only in
            // onDismiss.
            managerItems.add(new ShareItem(AppContexts.getString(R.string.share_exit_room), R.drawable.share_exit_room_selector) {
                @Override
                public void perform() {
                    closeWithAnimation();
                    pendingActions.add(() -> EventBus.getDefault().post(new EmptyState()));
                }
            });
        }

        return managerItems;
    }

    /**
     * Runs each queued action in the order added, once the dialog this listener is attached to is
     * dismissed.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        for (final Runnable r : pendingActions) {
            r.run();
        }
    }

    private void closeWithAnimation() {
        notifyClose(true);
    }

    /**
     * Does nothing when no listener is set or after detachment has cleared it.
     */
    private void notifyClose(final boolean animated) {
        if (closeListener != null) {
            closeListener.onClose(animated);
        }
    }

    //发布房间到首页
    private void pushToHome() {
        // The checks run in order: seat readiness first, then role, then lock; only when all pass
        // is the room posted and tracked as "home".
        if (liveModel != null) {
            if (!ClubManagerInstance.getInstance().isReady()) {
                ToastUtil.show("房间座位有人时才可以发布到首页");
                return;
            }
            if (!ClubPermissions.isManager() && !ClubPermissions.isCreator() && !ClubLinkStatus.getInstance().isStatusTwo()) {
                ToastUtil.show("只有麦上用户可以发布到首页");

            } else if (liveModel.isLock) {
                ToastUtil.show(getResources().getString(R.string.favorite_forbidden_push));
            } else {
                // getContext() must be an Activity here, as the cast requires.
                DMGT.postAudioRoomEvent((Activity) getContext(), liveModel);
                ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterKind, liveModel.id, liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id), ShareTracker.resolveRole(liveModel, AdminManagerHolder.getAdminManager().isAdmin()), "home", "0");
            }
        }
    }

    //锁房间
    private void postLockEvent() {
        // Repeats the role check from buildManagerItems before posting the lock event.
        if (liveModel != null && (ClubPermissions.isCreator() || ClubPermissions.isManager())) {
            EventBus.getDefault().post(new LiveModelEvent(liveModel));
        }
    }

    /**
     * Opens the fans notice dialog with a starting limit of 3, which showRemainTime can replace
     * with the server's limit.
     */
    private void showNotifyFansDialog() {
        if (liveModel != null) {
            noticeType = 0;
            noticeDialog = new AudioRoomNoticeDialog(getContext());
            noticeDialog.setNoticeTitle(getContext().getResources().getString(R.string.share_notify_room_fans_title));
            noticeDialog.setLimitTime(3);
            // Confirming tracks the click, asks the presenter to send the fans notice for this
            // room and closes the dialog.
            noticeDialog.setOnConfirmClickListener(v -> {
                TrackNotifyFansClick track = new TrackNotifyFansClick();
                Trackers.getTracker().track(track);
                controller.requestFansNotice(liveModel.id);
                noticeDialog.dismiss();
            });
            noticeDialog.setOnDismissListener(dialog -> {
                // Only clears state if the dismissed dialog is still the current one, so closing
                // an older dialog cannot reset a newer one.
                if (dialog == noticeDialog) {
                    noticeType = -1;
                    noticeDialog = null;
                }
            });
            noticeDialog.show();
        }
    }

    /**
     * Same flow as the fans dialog, but with type 1, a starting limit of 5 and the favorite notice
     * request.
     */
    private void showFavoriteNotifyDialog() {
        if (liveModel != null) {
            noticeType = 1;
            noticeDialog = new AudioRoomNoticeDialog(getContext());
            noticeDialog.setNoticeTitle(getContext().getResources().getString(R.string.share_notify_favorite_title));
            noticeDialog.setLimitTime(5);
            noticeDialog.setOnConfirmClickListener(v -> {
                TrackLiveFansPushClick track = new TrackLiveFansPushClick();
                track.live_id = liveModel.id;
                Trackers.getTracker().track(track);
                controller.requestFavoriteNotice(liveModel.id);
                noticeDialog.dismiss();
            });
            noticeDialog.setOnDismissListener(dialog -> {
                if (dialog == noticeDialog) {
                    noticeType = -1;
                    noticeDialog = null;
                }
            });
            noticeDialog.show();
            // Tracked as "fans" as soon as the dialog shows, before any confirmation.
            ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterKind, liveModel.id, liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id), ShareTracker.resolveRole(liveModel, AdminManagerHolder.getAdminManager().isAdmin()), "fans", "0");
        }
    }

    /**
     * A failure shows the server message; success shows a fixed toast.
     */
    @Override
    public void showNoticeResult(boolean result, String message) {
        if (!result) {
            ToastUtil.show(message);
        } else {
            ToastUtil.show("邀请成功");
        }
    }

    /**
     * Same handling as showNoticeResult, for the favorite notice request.
     */
    @Override
    public void showFavoriteResult(boolean result, String message) {
        if (!result) {
            ToastUtil.show(message);
        } else {
            ToastUtil.show("邀请成功");
        }
    }

    @Override
    public void showRemainTime(boolean result, int remainTime, int fansNum, int limit) {
        // Ignores results that fail or arrive after the dialog has closed.
        if (result && noticeDialog != null) {
            noticeDialog.setRemainTime(remainTime);
            // For example, type 1 with fansNum 12 formats the favorite title string with 12; type
            // -1 leaves the title alone but still sets time and limit.
            if (noticeType == 0) {
                noticeDialog.setNoticeTitle(String.format(getContext().getString(R.string.share_notify_room_fans_title_num), fansNum));
            } else if (noticeType == 1) {
                noticeDialog.setNoticeTitle(String.format(getContext().getString(R.string.share_notify_favorite_title_num), fansNum));
            }
            noticeDialog.setLimitTime(limit);
        }
    }

    //编辑房间
    public void postRoomEditEvent() {
        // Posts only for the room's creator, per liveModel rather than ClubPermissions.
        if (liveModel != null && liveModel.isCreator()) {
            EventBus.getDefault().post(new LiveModelUpdateEvent(liveModel));
        }
    }

    //前往我的房间
    private void gotoMyRoom() {
        // Confirmation calls presenter.enter(); the outcome returns via showLive, showError or
        // showToast.
        DialogUtils.showColoredAlertDialogCancelable(context, "", context.getString(R.string.otherroom_goto_myroom), context.getString(R.string.inke_cancle), context.getString(R.string.confirm), -1, getResources().getColor(R.color.inke_color_1), new InkeAlertDialog.OnAlertButtonClickListener() {

            @Override
            public void onCancelClick(InkeAlertDialog inkeAlertDialog) {
                inkeAlertDialog.dismiss();
            }

            @Override
            public void onConfirmClick(InkeAlertDialog inkeAlertDialog) {
                inkeAlertDialog.dismiss();
                if (presenter != null) {
                    presenter.enter();
                }
            }
        });
    }

    //举报
    protected void reportRoom(final Activity context, final boolean isLiveHost, final String liveId, final int creatorId) {
        // The confirm dialog uses the view's stored context; the Activity argument is only handed
        // on to doReport.
        DialogUtils.showAlertDialogCancelable(AudioRoomShareView.this.context, "", "你确认要举报该房间吗？", "取消", "确认举报", new InkeAlertDialog.OnAlertButtonClickListener() {

            @Override
            public void onCancelClick(InkeAlertDialog inkeAlertDialog) {
                inkeAlertDialog.dismiss();
            }

            @Override
            public void onConfirmClick(InkeAlertDialog inkeAlertDialog) {
                inkeAlertDialog.dismiss();
                doReport(context, isLiveHost, liveId, creatorId);
            }
        });

    }

    /**
     * The flag says whether to favorite (true) or unfavorite (false); FavoriteEvent.From.MORE
     * marks the source.
     */
    private void postFavoriteEvent(boolean isFavorite) {
        EventBus.getDefault().post(new FavoriteEvent(isFavorite, FavoriteEvent.From.MORE));
    }

    protected void doReport(final Activity context, final boolean isLiveHost, final String liveId, final int creatorId) {
        // When the report dialog is dismissed, this view plays its exit animation and then asks to
        // be dismissed.
        DMGT.showReportDialog(context, isLiveHost, creatorId, liveId, ReportReasonManager.getInstance().getReasons(isLiveHost), dialogInterface -> {
            hide();
        }, "room");
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(final int error_code, final String messages) {
        // Falls back to the generic create-room failure text when the message is empty or the code
        // is -1.
        ToastUtil.show((TextUtils.isEmpty(messages)) || (error_code == -1) ? AppContexts.getString(R.string.live_createroom_failure) : messages);
    }

    @Override
    public void showLive(final LiveModel result, final FromEntity fromEntity) {
        result.fromEntity = fromEntity;
        // The first argument to LiveCreatedEvent is always 1 here.
        EventBus.getDefault().post(new LiveCreatedEvent(1, result));

        if (result != null && result.creator != null) {
            // Logged with the room-more-my-room tracker as a "click" view.
            LiveLogTracker.trackLiveViewBasic(result.id, result.creator.id, FromRegistry.INSTANCE.getRoomMoreMyRoom().getTracker(), result.live_type, "click", result.show_id + "");
        }
    }

    @Override
    public void showToast(final String errMsg) {
        // Empty messages show nothing; others show a one-button tip dialog.
        if (!TextUtils.isEmpty(errMsg)) {
            DialogUtils.showOneButtonWithTitle(getContext(), AppContexts.getString(R.string.tip), errMsg, AppContexts.getString(R.string.known), inkeAlertDialog -> inkeAlertDialog.dismiss());
        }
    }

    /**
     * Each share method launches through ShareLauncher with shareListener and the global share
     * client, then tracks its own channel label.
     */
    public void shareToQzone() {
        checkLiveReady();
        ShareLauncher.shareToQzone((Activity) getContext(), liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(), AdminManagerHolder.getAdminManager().isAdmin());
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterKind, liveModel.id, liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id), ShareTracker.resolveRole(liveModel, AdminManagerHolder.getAdminManager().isAdmin()), "qq_zone", "0");
    }

    public void shareToQq() {
        checkLiveReady();
        ShareLauncher.shareToQq((Activity) getContext(), liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(), AdminManagerHolder.getAdminManager().isAdmin());
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterKind, liveModel.id, liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id), ShareTracker.resolveRole(liveModel, AdminManagerHolder.getAdminManager().isAdmin()), "qq", "0");
    }

    public void shareToFriendCircle() {
        checkLiveReady();
        // Moments set shareTo to 1 on the shared WxShareHelper before launching; WeChat chat sets
        // 0.
        WxShareHelper.getInstance(getContext()).shareTo = 1;
        ShareLauncher.shareToMoments((Activity) getContext(), liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(), AdminManagerHolder.getAdminManager().isAdmin());
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterKind, liveModel.id, liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id), ShareTracker.resolveRole(liveModel, AdminManagerHolder.getAdminManager().isAdmin()), "weixin_zone", "0");
    }

    public void shareToWechat() {
        checkLiveReady();
        WxShareHelper.getInstance(getContext()).shareTo = 0;
        ShareLauncher.shareToWechat((Activity) getContext(), liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(), AdminManagerHolder.getAdminManager().isAdmin());
        ShareTracker.trackShareAction(isRecord ? "radio_record" : "radio", enterKind, liveModel.id, liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id), ShareTracker.resolveRole(liveModel, AdminManagerHolder.getAdminManager().isAdmin()), "weixin", "0");
    }

    /**
     * Returns early when no live model is set.
     */
    private void checkLiveReady() {
        if (liveModel == null) {
            return;
        }
        if (!ClickFilter.isFastClick(this)) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener stops later animation ends or item taps from reaching a listener
        // that outlived the view.
        closeListener = null;
    }

    /**
     * A title block with both image and url replaces the subtitle path; otherwise the first
     * "title_block" tip becomes the subtitle.
     */
    private void updateTemplate() {
        shareTitleBlock = TemplateManager.getInstance().getShareTitleBlock();
        if (shareTitleBlock != null && !TextUtils.isEmpty(shareTitleBlock.img) && !TextUtils.isEmpty(shareTitleBlock.url)) {
            PortraitLoader.loadPicSimple(shareTitleBlock.img, activityEntry);
            activityEntry.setVisibility(View.VISIBLE);
        } else {
            String subtitle = "";
            final ArrayList<TipsModel> templates = TemplateManager.getInstance().getTips();
            // Stops at the first matching tip, so later tips of that type are ignored.
            for (TipsModel model : templates) {
                if (model.getType().equals("title_block")) {
                    subtitle = model.getContent();
                    break;
                }
            }

            // An empty tip leaves subtitleView and the stored subtitle as they were.
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
                this.subtitle = subtitle;
            }
        }
    }

    /**
     * Flips the come-from line away (0 to 90 degrees) and 400 ms later flips the subtitle in from
     * -90; 800 ms after that ends, startSubtitleAnimation runs, so the two methods keep
     * alternating.
     */
    private void startTitleAnimation() {
        titleAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, 0, 90));
        titleAnimator.setDuration(500);
        titleAnimator.setInterpolator(new LinearInterpolator());
        titleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Pivot values are in pixels and set at start so the rotation axis is fixed before
                // the first frame.
                comeFromView.setPivotY(70);
                comeFromView.setText(AppContexts.getFormattedString(R.string.come_from_share_for_share_dialog,
                        comeFromShareCount));
                comeFromView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subtitleAnimator.start();
                    }
                }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Assigned before titleAnimator starts, so the delayed runnable finds this animator in the
        // field.
        subtitleAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, -90, 0));
        subtitleAnimator.setDuration(500);
        subtitleAnimator.setInterpolator(new LinearInterpolator());
        subtitleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setPivotY(100);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands back to the other flip after an 800 ms pause on the visible line.
                subtitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSubtitleAnimation();
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        titleAnimator.start();
    }

    /**
     * Mirror of startTitleAnimation: the subtitle flips away and the come-from line, refilled with
     * the share count, flips in.
     */
    private void startSubtitleAnimation() {
        titleAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, 0, 90));
        titleAnimator.setDuration(500);
        titleAnimator.setInterpolator(new LinearInterpolator());
        titleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the come-from line at start so only the rotating subtitle is visible until
                // the incoming animation reveals it again.
                comeFromView.setVisibility(View.GONE);
                subtitleView.setPivotY(70);
                subtitleView.setText(subtitle);
                comeFromView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subtitleAnimator.start();
                    }
                }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Reuses the subtitleAnimator field for the come-from view, replacing the animator built
        // by startTitleAnimation.
        subtitleAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, -90, 0));
        subtitleAnimator.setDuration(500);
        subtitleAnimator.setInterpolator(new LinearInterpolator());
        subtitleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                comeFromView.setVisibility(View.VISIBLE);
                comeFromView.setPivotY(100);
                comeFromView.setText(AppContexts.getFormattedString(R.string.come_from_share_for_share_dialog,
                        comeFromShareCount));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After 800 ms startTitleAnimation runs and builds new animators, closing the
                // loop.
                subtitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTitleAnimation();
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        titleAnimator.start();
    }
}

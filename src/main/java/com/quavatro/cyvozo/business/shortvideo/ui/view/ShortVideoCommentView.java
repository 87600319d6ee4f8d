/*
 * Comment panel for a short video. It has a header with the comment count, play count and relative
 * post time, a comment list with a load-more footer, and a bottom bar that swaps a prompt text for
 * ShortVideoCommentEditView. CommentPresenter fetches and changes the data and reports back
 * through the FeedCommentCallback methods, while edit-view submissions go to
 * presenter.sendComment. EventBus events drive replying, the per-comment action dialog, deletion
 * and reloading after a blacklist change. The view registers in its constructor and unregisters
 * when detached from the window. A global layout listener infers keyboard visibility from the
 * visible window frame and closes the editor when the keyboard goes away.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.wrapper.HeaderAndFooterWrapper;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.presenter.CommentPresenter;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.DelectCommentResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentModel;
import com.quavatro.cyvozo.business.shortvideo.event.BlackListEvent;
import com.quavatro.cyvozo.business.shortvideo.event.DelectCommentSuccessEvent;
import com.quavatro.cyvozo.business.shortvideo.helper.DialogUtils;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.ShortVideoCommentRecyclerViewAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.callback.FeedCommentCallback;
import com.quavatro.cyvozo.business.shortvideo.ui.event.ShortVideoCommentEvent;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.CountFormatter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShortVideoCommentView extends CustomBaseViewRelative implements View.OnClickListener, FeedCommentCallback,
        ShortVideoCommentEditView.CommentSubmitListener {
    private static final String TAG = ShortVideoCommentView.class.getSimpleName();
    private RelativeLayout commentContainer;
    private ScrollView emptyContainer;
    private RecyclerView recyclerView;
    private SafeLinearLayoutManager layoutManager;
    private TextView commentCountText;
    private TextView playTimesText;
    private TextView timeText;
    private TextView commentStrText;
    private TextView commentTextView;
    private View commentLine;

    private ShortVideoCommentEditView editView;

    private ShortVideoShareView.ShareCloseListener dialogCloseListener;
    private ImageView closeImage;

    private InkePullToRefresh refreshLayout;

    /**
     * Guards loadMoreComments against overlapping requests. It is set true only inside
     * showLoadingFooter's main-thread step, and cleared when comments load, the list ends, or a
     * footer message is shown.
     */
    private boolean loadingMore = false;
    /**
     * Records whether the previous scroll state was idle. It is updated at the end of every
     * scroll-state change.
     */
    private boolean scrollIdle = true;
    /**
     * Set by the global layout listener. It lets that listener react only once, on the change from
     * keyboard shown to keyboard hidden.
     */
    public boolean keyboardVisible = false;

    /**
     * When false, the prompt text is replaced with the no-right message and disabled, so the
     * editor cannot be opened from it.
     */
    private boolean allowComment;

    private FeedUserInfoModel feedUserInfo;

    private String fromType;

    private GetMoreCell footerCell;
    //调用adapter的方法需要使用这个ShortVideoCommentRecyclerViewAdapter
    private ShortVideoCommentRecyclerViewAdapter adapter;
    //调用添加和刷新footerview的是HeaderAndFooterWrapper
    private HeaderAndFooterWrapper headerFooterWrapper;

    private CommentPresenter presenter;

    private CommentUpdateListener updateListener;

    /**
     * Last result event that carried a comment, handed to the action dialog so that it can act on
     * that comment.
     */
    private DelectCommentResultModel deletedCommentResult;

    public interface CommentUpdateListener {
        void onCommentsUpdated();
    }

    /**
     * Uses recyclerView, footerCell and commentCountText, so these must already have been found by
     * initViews2 when the body runs. The Activity parameter matters because hideEditor and
     * showCommentOptions cast getContext() to Activity.
     */
    public ShortVideoCommentView(Activity context, FeedUserInfoModel feedUserInfoModel, CommentUpdateListener listener,
                                 String fromType, boolean isAllowComment) {
        super(context);
        allowComment = isAllowComment;
        feedUserInfo = feedUserInfoModel;
        this.fromType = fromType;
        // The adapter receives the video author's uid along with the context.
        adapter = new ShortVideoCommentRecyclerViewAdapter(getContext(), feedUserInfoModel.uid);
        headerFooterWrapper = new HeaderAndFooterWrapper(adapter);
        // The footer is added here but stays GONE until a load-more or end-of-list footer is
        // shown.
        headerFooterWrapper.addFooterView(footerCell);
        recyclerView.setAdapter(headerFooterWrapper);
        presenter = new CommentPresenter(feedUserInfoModel, this);
        // The same presenter call that pull-to-refresh and a successful blacklist event make.
        presenter.release();
        registerEventBus();
        updateListener = listener;
        showNoRightHint();
        // With commenting allowed and no comments yet, the input opens by itself after 200 ms,
        // posted on the view's message queue. It goes through onCommentInputClick, so a
        // phone-binding dialog may appear instead of the editor.
        if (isAllowComment && feedUserInfoModel.commentsCount == 0) {
            commentCountText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCommentInputClick();
                }
            }, 200);
        }
    }

    private void showNoRightHint() {
        if (!allowComment) {
            commentStrText.setText(ResourceUtils.getString(R.string.comment_count_str_no_right));
            commentStrText.setEnabled(false);
        }
    }

    public void setOnDialogCloseListener(ShortVideoShareView.ShareCloseListener onDialogCloseListener) {
        dialogCloseListener = onDialogCloseListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_short_video_comment;
    }

    @Override
    protected void initViews2() {
        commentContainer = (RelativeLayout) findViewById(R.id.short_video_comment_container);
        commentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 根据可见区域与根布局的高度差判断键盘是否弹出
                Rect r = new Rect();
                commentContainer.getWindowVisibleDisplayFrame(r);
                // Height not covered by the visible frame. Example: root height 1920 and frame
                // bottom 1100 give 820, which is over 100, so the keyboard counts as shown. A
                // return to about 1920 gives near 0.
                int heightDiff = commentContainer.getRootView().getHeight() - r.bottom;
                if (heightDiff > 100) {
                    keyboardVisible = true;
                } else if (keyboardVisible) {
                    hideEditor();
                    keyboardVisible = false;
                }
            }
        });
        emptyContainer = (ScrollView) findViewById(R.id.comment_empty_container);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new SafeLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.debug("onScrollStateChanged:scrollState:" + newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                // When newState is IDLE this outer test is true, because IDLE differs from
                // DRAGGING. The load-more check below therefore runs each time scrolling settles.
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING || !scrollIdle) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //判断是否滚动到底部
                        int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        if (presenter.hasMore()) {
                            //加载更多功能的代码
                            if (linearLayoutManager.getItemCount() - lastItemPosition == 1) {
                                loadMoreComments();
                            }
                        }
                    }
                }
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        commentCountText = (TextView) findViewById(R.id.comment_count_txt);
        timeText = (TextView) findViewById(R.id.time_txt);
        playTimesText = (TextView) findViewById(R.id.play_times_txt);
        commentStrText = (TextView) findViewById(R.id.comment_str);
        commentStrText.setOnClickListener(this);
        commentTextView = (TextView) findViewById(R.id.comment_tv);
        commentLine = findViewById(R.id.comment_line);

        editView = (ShortVideoCommentEditView) findViewById(R.id.comment_edit_container);
        // The panel itself receives submissions, so onCommentSubmit below runs for both the Done
        // action and the send button.
        editView.setListener(this);

        closeImage = (ImageView) findViewById(R.id.comment_close_img);
        closeImage.setOnClickListener(this);

        refreshLayout = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        refreshLayout.setPtrHandler(new RefreshPositionChecker(getContext(), refreshLayout) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down makes the same presenter call that the constructor makes.
                presenter.release();
            }
        });
        // Created hidden. showLoadingFooter and showFooterMessage make it visible.
        footerCell = new GetMoreCell(getContext());
        footerCell.setVisibility(GONE);

    }

    @Override
    public void onCommentsLoaded(int count, List<FeedCommentModel> models) {
        loadingMore = false;
        if (commentCountText != null) {
            // The total is shown in parentheses in compact form, independent of how many models
            // are in this batch.
            commentCountText.setText("(" + CountFormatter.formatCompactCount(count, false) + ")");
        }
        // Replaces the adapter's items with this list. The wrapper is then refreshed so the footer
        // row is redrawn with them.
        adapter.setItems(models);
        headerFooterWrapper.refresh();
        hideRefresh();
        // The empty-state container is hidden only when comments exist. An empty result leaves
        // both views as they were.
        if (!CollectionUtils.isEmpty(models)) {
            refreshLayout.setVisibility(VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }

        if (updateListener != null) {
            updateListener.onCommentsUpdated();
        }
    }

    @Override
    public void onProgressChanged(long playTimes, long postTime) {
        if (playTimesText != null) {
            String playTimesStr = CountFormatter.formatCompactCount(playTimes, false) +
                    ResourceUtils.getString(R.string.play_str);
            playTimesText.setText(playTimesStr);
        }
        if (timeText != null) {
            // postTime is multiplied by 1000, which turns a value in seconds into milliseconds.
            // The leading comma joins it to the play-count text.
            String timeStr = "," + DateUtils.formatRelativeTimeCompact(postTime * 1000L);
            timeText.setText(timeStr);
        }
    }

    @Override
    public void onCommentsEnd() {
        loadingMore = false;
        // Reached when the presenter reports no further comments. The footer switches from the
        // loading state to a title.
        showFooterMessage(R.string.userhome_click_to_getmore);
        hideRefresh();
    }

    @Override
    public void onClick(View v) {
        // 点击经由访客切面处理
        RoomVisitorAspect.getInstance().aroundOnClick(new ShortVideoCommentViewClickClosure(new Object[]{this, v, Factory.makeJP(onClickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Describes the execution of onClick. It is built once in the static block below and combined
     * with each click into the join point passed to the aspect.
     */
    private static final JoinPoint.StaticPart onClickJoinPoint;

    static {
        Factory factory = new Factory("ShortVideoCommentView.java", ShortVideoCommentView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoCommentView", "android.view.View", "view", "",
                        "void"), 265);
    }

    /**
     * Click handling for the prompt text and the close icon. The close path needs
     * setOnDialogCloseListener to have been called first, since the listener is used without a
     * null check.
     */
    static final void handleClickAspect(ShortVideoCommentView view, View v, JoinPoint aspectJoinPoint) {
        if (v == view.commentStrText) {
            view.onCommentInputClick();
        }
        if (v == view.closeImage) {
            view.dialogCloseListener.onDismissed();
        }
    }

    public void onCommentInputClick() {
        // Phone binding gates input: when it is needed and a context exists, the dialog is shown
        // and the editor stays closed. A null context falls through to showEditor.
        if (PhoneBindManager.getInstance().needPhoneBind()) {
            Context context = this.getContext();
            if (context != null) {
                ShortVideoPhoneBindDialog bindDialog = new ShortVideoPhoneBindDialog(context);
                bindDialog.show();
                return;
            }
        }
        showEditor();
    }

    /**
     * 调用commentpresenter的发表评论的接口
     */
    @Override
    public void onCommentSubmit(String comment_str, String comment_id, String comment_reply, String comment_uid) {
        // Hiding first resets the edit view's reply target. This does not affect the send, because
        // the reply values were already passed in as arguments.
        hideEditor();
        presenter.sendComment(comment_str, comment_id, fromType, comment_reply, comment_uid);

    }

    /**
     * 展示评论的编辑框，弹出键盘让用户输入评论内容
     */

    private void showEditor() {
        // submitComment on the edit view shows the soft keyboard. The prompt row is hidden so that
        // only the editor occupies the bottom bar.
        editView.setVisibility(VISIBLE);
        editView.submitComment();
        commentStrText.setVisibility(GONE);
        commentTextView.setVisibility(GONE);
        commentLine.setVisibility(GONE);

    }

    /**
     * 收起评论编辑框
     */
    public void hideEditor() {
        KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
        // Clears the reply target so that the next time the editor opens, it starts a plain
        // comment.
        editView.resetReplyTarget();
        editView.setVisibility(GONE);
        commentStrText.setVisibility(VISIBLE);
        commentTextView.setVisibility(VISIBLE);
        commentLine.setVisibility(VISIBLE);
    }

    /**
     * 编辑框是否在显示
     */
    public boolean isEditorShowing() {
        return editView != null && editView.getVisibility() == VISIBLE;
    }

    private void loadMoreComments() {
        // Skips the request while loadingMore is true. Otherwise it shows the loading footer and
        // asks the presenter via refresh().
        if (!loadingMore) {
            showLoadingFooter();
            presenter.refresh();
        }
    }

    /**
     * 展示加载更多的View
     */
    private void showLoadingFooter() {
        // Observable.just(...).observeOn(mainThread) runs the footer update on the main thread.
        // The emitted value is ignored.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                loadingMore = true;
                footerCell.setVisibility(VISIBLE);
                footerCell.showLoading();
            }
        });
    }

    /**
     * 展示点击加载更多的section
     */
    private void showFooterMessage(final int resid) {
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                loadingMore = false;
                footerCell.setVisibility(VISIBLE);
                footerCell.showTitle();
                // Queues another main-thread step, so the title text is applied after showTitle
                // has run.
                setFooterViewText(ResourceUtils.getString(resid));
            }
        });
    }

    /**
     * 设置添加footerview显示的文字
     */
    private void setFooterViewText(final String title) {
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                footerCell.setTitle(title);
            }
        });
    }

    private void hideRefresh() {
        // Acts only while the pull-to-refresh layout reports that it is refreshing.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.startRefresh();
        }
    }

    public void onEventMainThread(ShortVideoCommentEvent event) {
        String enter_name = event.enter_name;
        String comment_id = event.enter_id;
        String enter_uid = event.enter_uid;
        // The event names the person, comment and uid being replied to. These become the reply
        // target before the editor opens.
        editView.setHintText(enter_name, comment_id, enter_uid);
        showEditor();
    }

    public void onEventMainThread(DelectCommentResultModel result) {
        // Events without a comment model are ignored. Otherwise the result is kept for the dialog
        // that follows.
        if (result.feedCommentModel != null) {
            deletedCommentResult = result;
            showCommentOptions(result.feedCommentModel);
        }
    }

    public void onEventMainThread(DelectCommentSuccessEvent event) {
        // Deletion is passed to the presenter by the list position carried in the event.
        presenter.deleteComment(event.positon);
    }

    public void onEventMainThread(BlackListEvent event) {
        if (event.isSuccessful) {
            // Reloads only after a successful blacklist change.
            presenter.release();
        }
    }

    /**
     * Picks the dialog mode from who is viewing and who wrote the comment. Example: author uid 42
     * and viewer 42 give 2 for the author's own comment and 3 for someone else's; a non-author
     * viewer gets 1 for their own comment and 0 for any other. It needs a current user from
     * UserManager.
     */
    private void showCommentOptions(FeedCommentModel feedCommentModel) {
        UserModel userModel = UserManager.getInstance().getCurrentUser();
        int authorId = feedUserInfo.uid;
        if (userModel.id == authorId) {
            if (feedCommentModel.uid == authorId) {
                DialogUtils.showCommentActionDialog((Activity) getContext(), 2, feedUserInfo,
                        deletedCommentResult);
            } else {
                DialogUtils.showCommentActionDialog((Activity) getContext(), 3, feedUserInfo,
                        deletedCommentResult);
            }
        } else {
            if (feedCommentModel.uid == userModel.id) {
                DialogUtils.showCommentActionDialog((Activity) getContext(), 1, feedUserInfo,
                        deletedCommentResult);
            } else {
                DialogUtils.showCommentActionDialog((Activity) getContext(), 0, feedUserInfo,
                        deletedCommentResult);
            }
        }
    }

    private void registerEventBus() {
        // The check avoids registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registration happens only in the constructor, so if this same instance is attached again
        // it no longer receives events.
        unregisterEventBus();
    }
}

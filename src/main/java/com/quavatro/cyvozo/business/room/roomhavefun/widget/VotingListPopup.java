/*
 * Builds a popup that lists the options of a vote and shows it above an anchor view for a limited
 * time. The constructor inflates the layout and reads the model. It picks a layout for the
 * title/subtitle combination and adds one VotingView per option, colored by vote status and winner
 * flag. It then measures the content once and caches its width and height. showAtAnchor turns
 * those cached sizes and the anchors' screen coordinates into an arrow margin and a window
 * position, then starts the auto-dismiss timer on the shared static handler. dismiss cancels that
 * timer.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roomhavefun.model.VotingListItemModel;
import com.quavatro.cyvozo.business.room.roomhavefun.model.VotingListModel;

import java.util.List;

/**
 * 投票列表弹出框
 */
public class VotingListPopup extends PopupWindow {

    private Activity activity;
    private LinearLayout contentLayout;
    private LinearLayout optionsContainer;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView arrowView;

    private int voteStatus; // 投票状态 1:进行中；2:已结束
    private int progressStyle; // 样式 1:带进度条

    /**
     * Measured once at the end of the constructor and read by showAtAnchor; they stay 0 when the
     * constructor returns early, and they never include the arrow that showAtAnchor adds later.
     */
    private int contentHeight; // 内容高度
    private int contentWidth; // 内容宽度

    /**
     * Set only together with centerAligned, and only when there are no options and exactly one of
     * the two labels is shown.
     */
    private boolean hasSingleLabel; // 只有一个label标题
    private boolean centerAligned; // 居中对齐

    /**
     * Milliseconds the popup stays up after showAtAnchor; it stays 0 when the model is null.
     */
    private int displayTimeMs = 0; // 展示时间
    /**
     * Static, so every popup shares one Handler, created with the Looper of the thread that
     * initializes this class.
     */
    private static Handler handler = new Handler(); // handler变量，用于定时关闭弹窗
    /**
     * Holds only the most recently scheduled task, which is the one dismiss removes.
     */
    private Runnable dismissRunnable; // 定时关闭任务

    public VotingListPopup(Activity activity, VotingListModel votingListModel) {
        super(activity);
        this.activity = activity;
        this.contentLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.voting_list_layout, null);
        this.optionsContainer = (LinearLayout) contentLayout.findViewById(R.id.voting_container);
        this.titleView = (TextView) contentLayout.findViewById(R.id.voting_title);
        this.subTitleView = (TextView) contentLayout.findViewById(R.id.voting_sub_title);

        this.setAnimationStyle(R.style.popup_tip_animation);
        this.setClippingEnabled(true);
        // Not focusable, so the activity keeps key input, while touches outside the window may
        // close it.
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(activity.getResources().getDrawable(R.color.inke_color_29));


        // With a null model nothing is configured, the content view is never set and the cached
        // sizes stay 0.
        if (votingListModel != null) {
            if (TextUtils.isEmpty(votingListModel.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(votingListModel.title);
            }

            if (TextUtils.isEmpty(votingListModel.sub_title)) {
                subTitleView.setVisibility(View.GONE);
            } else {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(votingListModel.sub_title);
            }

            // The model time is in seconds, for example dis_time 5 gives 5000 ms.
            displayTimeMs = votingListModel.dis_time * 1000;

            voteStatus = votingListModel.vote_status;
            progressStyle = votingListModel.progress_style;

            List<VotingListItemModel> votingListItemModels = votingListModel.vote_options;
            if (votingListItemModels != null && votingListItemModels.size() > 0) {
                // Choose by label combination. When only the subtitle is shown it gets a
                // top-rounded background, since it becomes the top edge of the list. When neither
                // label is shown the constructor returns early, before setContentView.
                if (titleView.getVisibility() == View.VISIBLE && subTitleView.getVisibility() == View.VISIBLE) {
                    // 2个label
                } else if (titleView.getVisibility() == View.GONE && subTitleView.getVisibility() == View.VISIBLE) {
                    // 只有副标题
                    subTitleView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_vote_center_top_radius));
                } else if (titleView.getVisibility() == View.VISIBLE && subTitleView.getVisibility() == View.GONE) {
                    // 只有标题
                } else {
                    // 不符合条件的直接返回
                    return;
                }

                optionsContainer.setVisibility(View.VISIBLE);
                int size = votingListItemModels.size();
                // The vote total is the divisor for every option's progress percentage.
                int totalVote = votingListModel.vote_total;
                for (int i = 0; i < size; i++) {
                    VotingView votingView = new VotingView(activity);
                    VotingListItemModel item = votingListItemModels.get(i);
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.option_name)) {
                            votingView.setOptionName(item.option_name);
                        }

                        // A negative count hides the number, and below it also forces the progress
                        // to 0.
                        if (item.voting_num < 0) {
                            votingView.hideVoteTotal();
                        } else {
                            if (TextUtils.isEmpty(item.voting_num_unit)) {
                                votingView.setVoteTotal(String.valueOf(item.voting_num), null);
                            } else {
                                votingView.setVoteTotal(String.valueOf(item.voting_num), item.voting_num_unit);
                            }
                        }


                        // Style 1 draws a progress bar without dividers; any other value draws
                        // plain rows with dividers between them.
                        if (progressStyle == 1) {
                            votingView.showProgressBar();
                            votingView.hideDivider();// 带进度条样式下的投票，取消分割线

                            // Status 1 (running) colors every option the same way. Status 2
                            // (ended) colors by act_option. Any other status, or an act_option
                            // other than 0 or 1, leaves the VotingView's own default colors.
                            if (voteStatus == 1) {
                                // 正在进行中的投票
                                votingView.setOptionNameColor(activity.getResources().getColor(R.color.room_fun_color_01));
                                votingView.setVoteTotalColor(activity.getResources().getColor(R.color.room_fun_color_02));
                                votingView.setprogressBgDrawable(ResourceUtils.getAppContext().getResources().getDrawable(R.drawable.shape_vote_progressbar));
                            } else if (voteStatus == 2) {
                                // 若为已结束的投票，则通过act_option的字段判断该选项是否为胜出选项(1为胜出，0为非胜出)
                                if (item.act_option == 1) {
                                    // 胜出选项
                                    votingView.setOptionNameColor(activity.getResources().getColor(R.color.room_fun_color_03));
                                    votingView.setVoteTotalColor(activity.getResources().getColor(R.color.room_fun_color_02));
                                    votingView.setprogressBgDrawable(ResourceUtils.getAppContext().getResources().getDrawable(R.drawable.shape_vote_progressbar));
                                } else if (item.act_option == 0) {
                                    // 非胜出选项
                                    votingView.setOptionNameColor(activity.getResources().getColor(R.color.room_fun_color_04));
                                    votingView.setVoteTotalColor(activity.getResources().getColor(R.color.room_fun_color_05));
                                    votingView.setprogressBgDrawable(ResourceUtils.getAppContext().getResources().getDrawable(R.drawable.shape_vote_progressbar_normal));
                                }
                            }

                            // Multiplying before dividing keeps whole-percent precision with
                            // integer math, for example 2 of 3 votes gives 200 / 3 = 66 where 2 /
                            // 3 * 100 would give 0. A total of 0 or a negative count gives 0.
                            int percent = 0;
                            if (totalVote > 0 && item.voting_num >= 0) {
                                percent = item.voting_num * 100 / totalVote;
                            }
                            votingView.setProgress(percent);

                        } else {
                            // 不带进度条样式，最后一项不显示分割线
                            if (i == size - 1) {
                                votingView.hideDivider();
                            } else {
                                // The divider depends on index i, so a null last item still leaves
                                // a divider on the row before it.
                                votingView.showDivider();
                            }

                            // Without the bar, the two rows below get the same running, winner and
                            // loser text colors as the progress style but no progress background.
                            votingView.hideProgressBar();
                            if (voteStatus == 1) {
                                // 正在进行中的投票
                                votingView.setOptionNameColor(activity.getResources().getColor(R.color.room_fun_color_01));
                                votingView.setVoteTotalColor(activity.getResources().getColor(R.color.room_fun_color_02));
                            } else if (voteStatus == 2) {
                                // 若为已结束的投票，则通过act_option的字段判断该选项是否为胜出选项(1为胜出，0为非胜出)
                                if (item.act_option == 1) {
                                    // 胜出选项
                                    votingView.setOptionNameColor(activity.getResources().getColor(R.color.room_fun_color_03));
                                    votingView.setVoteTotalColor(activity.getResources().getColor(R.color.room_fun_color_02));
                                } else if (item.act_option == 0) {
                                    // 非胜出选项
                                    votingView.setOptionNameColor(activity.getResources().getColor(R.color.room_fun_color_04));
                                    votingView.setVoteTotalColor(activity.getResources().getColor(R.color.room_fun_color_05));
                                }
                            }
                        }

                        // Null items are skipped entirely, so fewer rows than list entries may be
                        // added.
                        optionsContainer.addView(votingView);

                    }
                }

            } else {
                // No options: the popup shows only the labels. With both labels the subtitle gets
                // bottom-rounded corners to close the box. With a single label it is restyled as a
                // standalone bubble: fully rounded, white text, 13/9 dp padding, at most 223 dp
                // wide. It also turns on the single-label and centering flags.
                if (titleView.getVisibility() == View.VISIBLE && subTitleView.getVisibility() == View.VISIBLE) {
                    // 2个label
                    subTitleView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_vote_center_bottom_radius));
                } else if (titleView.getVisibility() == View.GONE && subTitleView.getVisibility() == View.VISIBLE) {
                    // 单个label
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    contentLayout.setLayoutParams(layoutParams);
                    subTitleView.setLayoutParams(layoutParams);
                    // Only the subtitle is switched to multi-line here, so long text wraps inside
                    // the 223 dp limit.
                    subTitleView.setSingleLine(false);
                    subTitleView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_vote_center_all_radius));
                    subTitleView.setTextColor(Color.WHITE);
                    subTitleView.setPadding(DensityUtils.dp2px(activity, 13), DensityUtils.dp2px(activity, 9), DensityUtils.dp2px(activity, 13), DensityUtils.dp2px(activity, 9));
                    subTitleView.setMaxWidth(DensityUtils.dp2px(activity, 223));
                    // A lone subtitle is left-aligned, while a lone title below is centered.
                    subTitleView.setGravity(Gravity.LEFT);
                    hasSingleLabel = true;
                    centerAligned = true;// 单个label需要居中
                } else if (titleView.getVisibility() == View.VISIBLE && subTitleView.getVisibility() == View.GONE) {
                    // 单个label
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    contentLayout.setLayoutParams(layoutParams);
                    titleView.setLayoutParams(layoutParams);
                    titleView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_vote_center_all_radius));
                    titleView.setTextColor(Color.WHITE);
                    titleView.setPadding(DensityUtils.dp2px(activity, 13), DensityUtils.dp2px(activity, 9), DensityUtils.dp2px(activity, 13), DensityUtils.dp2px(activity, 9));
                    titleView.setMaxWidth(DensityUtils.dp2px(activity, 223));
                    titleView.setGravity(Gravity.CENTER);
                    hasSingleLabel = true;
                    centerAligned = true;// 单个label需要居中
                } else {
                    // 不符合条件的直接返回
                    return;
                }
            }

            // MeasureSpec.UNSPECIFIED is 0, so each argument is a spec of size 0 with no limit,
            // and the layout takes its natural size.
            contentLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            contentHeight = contentLayout.getMeasuredHeight();
            contentWidth = contentLayout.getMeasuredWidth();
            // The only place the content view is set, reached only when at least one label is
            // visible.
            setContentView(contentLayout);

        }
    }

    /**
     * @param anchorParent  定位的控件
     * @param anchorView    箭头所指向的view
     * @param isNeedArrow   是否显示箭头
     */
    public void showAtAnchor(View anchorParent, View anchorView, boolean isNeedArrow) {
        // A null anchorParent shows nothing and schedules no dismiss. anchorView is used without a
        // null check.
        if (anchorParent != null) {
            final int[] containerLoc = new int[2];
            anchorParent.getLocationOnScreen(containerLoc);

            final int[] anchorViewLoc = new int[2];
            anchorView.getLocationOnScreen(anchorViewLoc);

            final int[] contentViewLoc = new int[2];
            contentLayout.getLocationOnScreen(contentViewLoc);

            // 容器的位置
            int containerLocX = containerLoc[0];
            int containerLocY = containerLoc[1];

            // 锚点的位置(相对于屏幕)
            final int anchorLocX = anchorViewLoc[0];
            final int anchorLocY = anchorViewLoc[1];

            // content内容view的位置(相对于屏幕)
            int contentLocX = containerLocX;
            // Places the popup top above the container by its height plus 8 px plus 8 dp. For
            // example, container y 1000, height 200 and density 3 give 1000 - 200 - 8 - 24 = 768.
            int contentLocY = containerLocY - contentHeight - 8 - DensityUtils.dp2px(ResourceUtils.getAppContext(), 8);

            // 锚点的宽度
            final int anchorWidth = anchorView.getMeasuredWidth();

            // The arrow is added as the last child of contentLayout after measuring, so
            // contentHeight and contentWidth do not include it.
            if (isNeedArrow) {
                arrowView = new ImageView(activity);
                if (!hasSingleLabel) {
                    arrowView.setImageResource(R.drawable.voting_arrow);
                } else {
                    arrowView.setImageResource(R.drawable.voting_arrow_single);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A -1 top margin overlaps the content by one pixel so no gap shows between bubble
                // and arrow.
                layoutParams.topMargin = -1;
                arrowView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                if (centerAligned) {
                    int leftMargin;

                    // Keeps the arrow at the content's center unless the anchor's screen center is
                    // further left, in which case it shifts toward the anchor less 10 dp. Example
                    // with contentWidth 400, arrow 20, anchor x 50 and width 60: 190 > 70, so
                    // leftMargin = 70 - 10 dp.
                    if ((contentWidth / 2 - arrowView.getMeasuredWidth() / 2) > (anchorWidth / 2 + anchorLocX - arrowView.getMeasuredWidth() / 2)) {
                        leftMargin = anchorWidth / 2 + anchorLocX - arrowView.getMeasuredWidth() / 2 - DensityUtils.dp2px(ResourceUtils.getAppContext(), 10);
                    } else {
                        leftMargin = contentWidth / 2 - arrowView.getMeasuredWidth() / 2;
                    }
                    layoutParams.leftMargin = leftMargin;
                } else {
                    // Without centering the window starts at the container's x, so the arrow is
                    // aimed at the anchor's screen center less 10 dp.
                    layoutParams.leftMargin = anchorWidth / 2 + anchorLocX - arrowView.getMeasuredWidth() / 2 - DensityUtils.dp2px(ResourceUtils.getAppContext(), 10);
                }

                arrowView.setLayoutParams(layoutParams);
                contentLayout.addView(arrowView);

            }

            if (centerAligned) {
                // Centers the popup over the anchor, for example 30 + 50 - 200 = -120, which the
                // clamp below raises to 10 dp.
                contentLocX = anchorView.getMeasuredWidth() / 2 + anchorLocX - contentWidth / 2;
                // 判断是否能够容纳，不能容纳的话，不展示
                if (DensityUtils.px2dp(ResourceUtils.getAppContext(), contentLocY) < 300) {
                    return;
                }

                // 避免绘制在边界上
                if (contentLocX < DensityUtils.dp2px(ResourceUtils.getAppContext(), 10)) {
                    contentLocX = DensityUtils.dp2px(ResourceUtils.getAppContext(), 10);
                }
                // The centered case passes anchorView as the window's parent, while the other case
                // passes anchorParent.
                this.showAtLocation(anchorView, Gravity.NO_GRAVITY, contentLocX, contentLocY);
            } else {
                // 判断是否能够容纳，不能容纳的话，不展示
                if (DensityUtils.px2dp(ResourceUtils.getAppContext(), contentLocY) < 300) {
                    return;
                }
                this.showAtLocation(anchorParent, Gravity.NO_GRAVITY, contentLocX, contentLocY);
            }

            // A delay of 0 closes the popup on the handler's next pass.
            scheduleDismiss(displayTimeMs);
        }
    }

    /**
     * 定时关闭
     */
    public void scheduleDismiss(int millis) {
        // 定时关闭
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                VotingListPopup.this.dismiss();
            }
        };
        // Each call replaces dismissRunnable, so an earlier task stays posted and dismiss can no
        // longer remove it.
        handler.postDelayed(dismissRunnable, millis);
    }

    @Override
    public void dismiss() {
        // When the timer itself calls dismiss, the removal below finds nothing left to remove.
        // After a manual dismiss it stops the pending task from dismissing a second time.
        super.dismiss();
        handler.removeCallbacks(dismissRunnable);
    }
}

/*
 * One row of a vote result list, inflated from voting_list_item_layout. It shows an option name, a
 * vote count with an optional unit, a progress bar and a divider. initViews looks up the four
 * child views, and the setters and show/hide methods act on them directly, so those methods depend
 * on initViews having run.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

/**
 * 描述:投票选项
 *
 */
public class VotingView extends CustomBaseViewLinear {

    private TextView optionNameView;//投票选项名字
    private TextView voteTotalView;//投票最后的结果
    private ProgressBar progressBar;//投票的进度条
    private View dividerView;//分隔线

    public VotingView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voting_list_item_layout;
    }

    @Override
    protected void initViews() {
        optionNameView = (TextView) findViewById(R.id.option_name);
        voteTotalView = (TextView) findViewById(R.id.vote_total);
        progressBar = (ProgressBar) findViewById(R.id.vote_progress);
        dividerView = findViewById(R.id.vote_divider);
    }

    public void setOptionName(String optionName) {
        this.optionNameView.setText(optionName);
    }

    public void setOptionNameColor(int color) {
        this.optionNameView.setTextColor(color);
    }

    public void setVoteTotal(String voteTotal, String units) {
        // voteTotal must not be null, because its length sets the end of the bold span.
        if (TextUtils.isEmpty(units)) {
            SpannableStringBuilder style = new SpannableStringBuilder();//字体模式
            style.append(voteTotal);
            // With no unit, the whole text is bold.
            style.setSpan(new StyleSpan(Typeface.BOLD), 0, voteTotal.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);//粗体
            voteTotalView.setText(style);
        } else {
            SpannableStringBuilder style = new SpannableStringBuilder();//字体模式
            style.append(voteTotal);
            style.append(" ");//增加空格
            style.append(units);
            // With a unit the text reads like "120 votes", and only the first three characters,
            // the number, are bold.
            style.setSpan(new StyleSpan(Typeface.BOLD), 0, voteTotal.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);//粗体,仅开头修饰粗体
            voteTotalView.setText(style);
        }
    }

    public void setVoteTotalColor(int color) {
        this.voteTotalView.setTextColor(color);
    }

    public void setProgress(int progress) {
        // The value is read against the bar's own maximum, which is set in the layout.
        progressBar.setProgress(progress);
    }

    public void setprogressBgDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    public void showProgressBar() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // GONE also frees the bar's layout space, unlike INVISIBLE.
        this.progressBar.setVisibility(View.GONE);
    }

    public void showDivider() {
        this.dividerView.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        this.dividerView.setVisibility(View.GONE);
    }

    public void hideVoteTotal() {
        // Once hidden, nothing in this class shows the vote total again.
        this.voteTotalView.setVisibility(View.GONE);
    }

}

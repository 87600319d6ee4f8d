/*
 * Builds a card from the layout_user_wealth layout that shows a title, a subtitle and a
 * wealth-level figure, with two SVGA animation views. initViews binds the child views and gives
 * the level text a digits typeface loaded through TypefaceCache. setGray fills the card from a
 * CardsBean in a gray style, showing it only for a last-week rank from 0 to 9 and hiding it
 * otherwise.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.business.user.entity.BillBoardCardModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.opensource.svgaplayer.SVGAImageView;

/***
 * *
 * 用户财富值 财富值等级 尊贵客和至尊客卡片 的 外层框体 View
 */
public class UserWealthView extends CustomBaseViewLinear {

    private TextView titleView;

    private TextView danAndLevelView;

    private TextView wealthLevelView;

    private SVGAImageView binkView;

    private SVGAImageView starView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_user_wealth;
    }

    public UserWealthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        danAndLevelView = (TextView) findViewById(R.id.tv_dan_and_level);
        wealthLevelView = (TextView) findViewById(R.id.tv_wealth_level);
        Typeface face = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
        wealthLevelView.setTypeface(face);
        starView = (SVGAImageView) findViewById(R.id.svga_star);
        binkView = (SVGAImageView) findViewById(R.id.svga_bink);
    }

    /**
     * Sets a left margin given in dp, converted to pixels, on a child of a RelativeLayout; passing
     * -1 as rule changes only the margin.
     */
    private void applyLayoutRule(int leftMargin, TextView textView, int rule) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.leftMargin = (int) AndroidUnit.DP.toPx(leftMargin);
        if (rule != -1) {
            layoutParams.addRule(rule);
        }
    }

    private void setGray(BillBoardCardModel.CardsBean data) {
        // Ranks 0 through 9 show the gray card; a rank of 10 or above, or any negative rank, hides
        // the whole view.
        if (data.last_week_rank >= 0 && data.last_week_rank < 10) {
            setVisibility(View.VISIBLE);
            setBackgroundResource(R.drawable.bg_wealth_gray);
            // Both text lines get a 19 dp left margin, and the subtitle is also pinned to the
            // parent's bottom.
            applyLayoutRule(19, danAndLevelView, RelativeLayout.ALIGN_PARENT_BOTTOM);
            applyLayoutRule(19, titleView, -1);
            danAndLevelView.setText(data.sub_title);
            RichTextBuilder richTextBuilder;
            //尊贵客和至尊客标题
            richTextBuilder = RichTextBuilder.create(data.title).setTextSize((int) AndroidUnit.DP.toPx(18.0F));
            RichTextBuilder dotRichTextBuilder;
            dotRichTextBuilder = RichTextBuilder.create("").setTextSize((int) AndroidUnit.DP.toPx(12.0F));
            // The title is drawn at 18 dp and joined with a 12 dp span into one styled text.
            titleView.setText(RichTextBuilder.concat(richTextBuilder.build(), dotRichTextBuilder.build()));
            wealthLevelView.setVisibility(View.GONE);
            // Each animation is stopped before its view is removed from the card, and the level
            // figure is hidden, leaving only the title and subtitle.
            binkView.stopAnimation();
            removeView(binkView);
            //  移出 svga
            starView.stopAnimation();
            removeView(starView);
        } else {
            setVisibility(View.GONE);
        }
    }

}

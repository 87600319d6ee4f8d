/*
 * Builds the floating "combo gift" bar in code and attaches it to the given parent before
 * returning it. The bar is one RelativeLayout laid out as a left-to-right chain of children. A 1dp
 * divider comes first, then the sender avatar, the sender name with a "send" label and gift
 * description, the gift icon and a second 1dp divider. A stretched background spans between the
 * two dividers, and a combo label and a "× count" group hang past its right end. Most child views
 * get resource ids so that other code can find them with findViewById. Text and images start as
 * fixed placeholders.
 */
package com.cyvozo.gift.continuebar;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.mechanism.highperformwidgets.AlphaOptimizeRelativeLayout;

public class ContinueBarView {
    /**
     * The bar is added to root before its children are built, so the returned view already has a
     * parent. Adding it to another container again would make Android throw IllegalStateException.
     */
    public static View createView(ViewGroup root) {
        Context context = root.getContext();

        RelativeLayout barLayout = new RelativeLayout(context);

        ViewGroup.LayoutParams barParams = new ViewGroup.LayoutParams(0, 0);
        barParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The bar is 44dp tall to match the gift icon. Every other row item is 40dp and vertically
        // centered, which leaves 2dp above and below them.
        barParams.height = DensityUtils.dp2px(context, 44.0f);
        root.addView(barLayout, barParams);


        //连接礼物背影
        SimpleDraweeView continue_info_background = new SimpleDraweeView(context);
        continue_info_background.setId(R.id.continue_info_background);
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(context.getResources());
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        RoundingParams roundingParams = new RoundingParams();
        builder.setRoundingParams(roundingParams);
        continue_info_background.setHierarchy(builder.build());
        RelativeLayout.LayoutParams continue_info_background_params = new RelativeLayout.LayoutParams(0, 0);
        continue_info_background_params.width = DensityUtils.dp2px(context, 186.65f);
        continue_info_background_params.height = DensityUtils.dp2px(context, 40.0f);
        // These rules point at the two dividers, which are added later. RelativeLayout resolves
        // rules by id across all its children, so the order of addition does not matter. Because
        // the background is added first, it is drawn beneath everything else. When both anchors
        // resolve, RelativeLayout sizes the view to the span between them rather than to the fixed
        // 186.65dp width. The background therefore always reaches from the left divider to the
        // right divider, whatever the text width.
        continue_info_background_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.view_placeholder_left);
        continue_info_background_params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.view_placeholder);
        continue_info_background_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Taken from the chain rules below, the horizontal extent in dp is 1 (divider) + 40
        // (avatar) + 10 + text block + 2 + 44 (gift icon) + 1 (divider), followed by 30 + 3.35 +
        // count group outside the background.
        barLayout.addView(continue_info_background, continue_info_background_params);



        //占位View
        View view_placeholder_left = new View(context);
        view_placeholder_left.setId(R.id.view_placeholder_left);
        view_placeholder_left.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams view_placeholder_left_params = new RelativeLayout.LayoutParams(0, 0);
        view_placeholder_left_params.width = DensityUtils.dp2px(context, 1.0f);
        view_placeholder_left_params.height = DensityUtils.dp2px(context, 40.0f);
        view_placeholder_left_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // This divider has no horizontal rule, so it sits at the bar's left edge. That makes it
        // the anchor for the whole chain and for the background's left side.
        barLayout.addView(view_placeholder_left, view_placeholder_left_params);


        //发送人头像
        SimpleDraweeView img_creator_icon = new SimpleDraweeView(context);
        img_creator_icon.setId(R.id.img_creator_icon);
        GenericDraweeHierarchyBuilder builder1 =
                new GenericDraweeHierarchyBuilder(context.getResources());
        builder1.setPlaceholderImage(R.drawable.default_head);
        builder1.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A zero fade means a loaded avatar replaces the default head image instantly instead of
        // cross-fading.
        builder1.setFadeDuration(0);
        RoundingParams roundingParams1 = new RoundingParams();
        roundingParams1.setRoundAsCircle(true);
        builder1.setRoundingParams(roundingParams1);
        img_creator_icon.setHierarchy(builder1.build());
        RelativeLayout.LayoutParams img_creator_icon_params = new RelativeLayout.LayoutParams(0, 0);
        img_creator_icon_params.width = DensityUtils.dp2px(context, 40.0f);
        img_creator_icon_params.height = DensityUtils.dp2px(context, 40.0f);
        img_creator_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        img_creator_icon_params.addRule(RelativeLayout.RIGHT_OF, R.id.view_placeholder_left);
        barLayout.addView(img_creator_icon, img_creator_icon_params);

        //礼物信息布局
        RelativeLayout rl_gift_info = new RelativeLayout(context);
        rl_gift_info.setId(R.id.rl_gift_info);
        // Gravity on a RelativeLayout centers the stacked name and description lines as one block
        // within the 40dp height.
        rl_gift_info.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rl_gift_info_params = new RelativeLayout.LayoutParams(0, 0);
        rl_gift_info_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rl_gift_info_params.height = DensityUtils.dp2px(context, 40.0f);
        rl_gift_info_params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_gift_info_params.leftMargin = DensityUtils.dp2px(context, 10.0f);
        rl_gift_info_params.rightMargin = DensityUtils.dp2px(context, 2.0f);
        // The width is wrap-content, so this block grows with the name text up to its cap. It
        // pushes the gift icon, the right divider and the background's right edge along with it.
        rl_gift_info_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_creator_icon);
        barLayout.addView(rl_gift_info, rl_gift_info_params);

        //左一：送礼的人的名字
        TextView txt_gift_info = new TextView(context);
        txt_gift_info.setId(R.id.txt_gift_info);
        // The shared styling is applied first so that the lines after it can override it. Here the
        // 85dp max width replaces the 4-em limit, because both set the same TextView maximum. The
        // 17sp size also replaces the 13sp size.
        styleGiftText(context, txt_gift_info);
        txt_gift_info.setMaxWidth(DensityUtils.dp2px(context, 85));
        // The sp value is converted to pixels here and passed with COMPLEX_UNIT_PX, so the system
        // does not scale it a second time.
        txt_gift_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(context, 17f));
        txt_gift_info.setIncludeFontPadding(false);
        txt_gift_info.setText("");
        RelativeLayout.LayoutParams txt_gift_info_params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        rl_gift_info.addView(txt_gift_info, txt_gift_info_params);

        //左二：'送'
        TextView txt_gift_desc_flag = new TextView(context);
        txt_gift_desc_flag.setId(R.id.txt_gift_desc_flag);
        txt_gift_desc_flag.setText(R.string.gift_send);
        txt_gift_desc_flag.setIncludeFontPadding(false);
        txt_gift_desc_flag.setTextColor(ContextCompat.getColor
                (context, R.color.gift_continue_desc));
        txt_gift_desc_flag.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.sp2px(context, 13f));
        RelativeLayout.LayoutParams txt_gift_desc_flag_params = new RelativeLayout.LayoutParams(0, 0);
        txt_gift_desc_flag_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_gift_desc_flag_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // With no horizontal rule, the "send" label starts at the left edge of the text block, on
        // the line below the name.
        txt_gift_desc_flag_params.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        txt_gift_desc_flag_params.bottomMargin = DensityUtils.dp2px(context, 1.0f);
        rl_gift_info.addView(txt_gift_desc_flag, txt_gift_desc_flag_params);


        //左三：礼物描述
        TextView txt_gift_desc = new TextView(context);
        txt_gift_desc.setId(R.id.txt_gift_desc);
        // After the shared styling, this view keeps the single line, end ellipsis and 4-em width
        // limit. Its color is replaced with the description color just below.
        styleGiftText(context, txt_gift_desc);
        txt_gift_desc.setText("");
        txt_gift_desc.setIncludeFontPadding(false);
        txt_gift_desc.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        txt_gift_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(context, 13f));
        RelativeLayout.LayoutParams txt_gift_desc_params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_gift_desc_params.leftMargin = DensityUtils.dp2px(context, 4);
        txt_gift_desc_params.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        // The description sits on the same second line as the "send" label and starts 4dp to its
        // right.
        txt_gift_desc_params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_gift_desc_flag);
        txt_gift_desc_params.bottomMargin = DensityUtils.dp2px(context, 1.0f);
        rl_gift_info.addView(txt_gift_desc, txt_gift_desc_params);


        //送的礼物的图标
        SimpleDraweeView img_gift_icon = new SimpleDraweeView(context);
        img_gift_icon.setId(R.id.img_gift_icon);
        img_gift_icon.setVisibility(View.VISIBLE);
        GenericDraweeHierarchyBuilder builder2 =
                new GenericDraweeHierarchyBuilder(context.getResources());
        builder2.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        builder2.setFadeDuration(0);
        RoundingParams roundingParams2 = new RoundingParams();
        // No placeholder image is set, so the scale type above only applies if one is added. The
        // gift image is shown uncropped, with no circle.
        roundingParams2.setRoundAsCircle(false);
        builder2.setRoundingParams(roundingParams2);
        img_gift_icon.setHierarchy(builder2.build());
        RelativeLayout.LayoutParams img_gift_icon_params = new RelativeLayout.LayoutParams(0, 0);
        img_gift_icon_params.width = DensityUtils.dp2px(context, 44.0f);
        img_gift_icon_params.height = DensityUtils.dp2px(context, 44.0f);
        img_gift_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The RIGHT_OF rule fixes the left edge. In that case RelativeLayout ignores centering on
        // the horizontal axis, so CENTER_IN_PARENT only centers the icon vertically in the 44dp
        // bar.
        img_gift_icon_params.addRule(RelativeLayout.RIGHT_OF, R.id.rl_gift_info);
        barLayout.addView(img_gift_icon, img_gift_icon_params);



        View view_placeholder = new View(context);
        view_placeholder.setId(R.id.view_placeholder);
        view_placeholder.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams view_placeholder_params = new RelativeLayout.LayoutParams(0, 0);
        view_placeholder_params.width = DensityUtils.dp2px(context, 1.0f);
        view_placeholder_params.height = DensityUtils.dp2px(context, 40.0f);
        view_placeholder_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // This divider is the right anchor for the background. Moving it or removing its id
        // changes where the background ends.
        view_placeholder_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_gift_icon);
        barLayout.addView(view_placeholder, view_placeholder_params);


        //"连"图标
        SimpleDraweeView img_continue_txt = new SimpleDraweeView(context);
        img_continue_txt.setId(R.id.img_continue_txt);
        GenericDraweeHierarchyBuilder builder3 =
                new GenericDraweeHierarchyBuilder(context.getResources());
        builder3.setPlaceholderImage(R.drawable.continue_txt);
        RoundingParams roundingParams3 = new RoundingParams();
        builder3.setRoundingParams(roundingParams3);
        img_continue_txt.setHierarchy(builder3.build());
        RelativeLayout.LayoutParams img_continue_txt_params = new RelativeLayout.LayoutParams(0, 0);
        img_continue_txt_params.width = DensityUtils.dp2px(context, 30.0f);
        img_continue_txt_params.height = DensityUtils.dp2px(context, 12.0f);
        img_continue_txt_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        // The label is placed just past the background's right end and bottom-aligned with it, so
        // it sits outside the stretched image rather than on top of it.
        img_continue_txt_params.addRule(RelativeLayout.RIGHT_OF, R.id.continue_info_background);
        barLayout.addView(img_continue_txt, img_continue_txt_params);



        //连击数
        AlphaOptimizeRelativeLayout continue_num = new AlphaOptimizeRelativeLayout(context);
        continue_num.setId(R.id.continue_num);
        continue_num.setPadding(DensityUtils.dp2px(context, 0),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 5),
                DensityUtils.dp2px(context, 0));
        RelativeLayout.LayoutParams continue_num_params = new RelativeLayout.LayoutParams(0, 0);
        continue_num_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        continue_num_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        continue_num_params.addRule(RelativeLayout.CENTER_VERTICAL);
        continue_num_params.leftMargin = DensityUtils.dp2px(context, 3.35f);
        // ALIGN_BOTTOM fixes the bottom edge. When a vertical edge is already fixed,
        // RelativeLayout does not apply CENTER_VERTICAL, so the count group lines up with the
        // bottom of the background.
        continue_num_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        continue_num_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_continue_txt);
        barLayout.addView(continue_num, continue_num_params);


        // The count is drawn twice. A shadowed "× 1" pair is added first and a plain "× 1" pair is
        // added on top of it. Because they overlap, the shadow and the foreground text must always
        // hold the same string, or the two will show different numbers.
        TextView txt_log_shadow = new TextView(context);
        txt_log_shadow.setId(R.id.txt_log_shadow);
        txt_log_shadow.setGravity(Gravity.BOTTOM);
        txt_log_shadow.setPadding(DensityUtils.dp2px(context, 0),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 3),
                DensityUtils.dp2px(context, 0));
        // The shadow has a 3px blur radius and is offset 1px downward, with no horizontal offset.
        txt_log_shadow.setShadowLayer(3f, 0.0f, 1f, ContextCompat.getColor(context, R.color.inke_color_906));
        txt_log_shadow.setText("×");
        txt_log_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.sp2px(context, 30));
        txt_log_shadow.setTypeface(null, Typeface.BOLD);
        txt_log_shadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_log_shadow_params = new RelativeLayout.LayoutParams(0, 0);
        txt_log_shadow_params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // A fixed 44dp height combined with bottom gravity keeps the glyphs on the bar's bottom
        // line. This happens regardless of font padding.
        txt_log_shadow_params.height = DensityUtils.dp2px(context, 44);
        continue_num.addView(txt_log_shadow, txt_log_shadow_params);


        TextView txt_times_shadow = new TextView(context);
        txt_times_shadow.setId(R.id.txt_times_shadow);
        txt_times_shadow.setGravity(Gravity.BOTTOM);
        txt_times_shadow.setPadding(DensityUtils.dp2px(context, 0),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 5),
                DensityUtils.dp2px(context, 0));
        txt_times_shadow.setShadowLayer(3f, 0.0f, 1f, ContextCompat.getColor(context, R.color.inke_color_906));
        txt_times_shadow.setText("1");
        txt_times_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.sp2px(context, 30));
        txt_times_shadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams mTxtTime1Params = new RelativeLayout.LayoutParams(0, 0);
        mTxtTime1Params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mTxtTime1Params.height = DensityUtils.dp2px(context, 44);
        mTxtTime1Params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log_shadow);
        continue_num.addView(txt_times_shadow, mTxtTime1Params);

        TextView txt_log = new TextView(context);
        txt_log.setId(R.id.txt_log);
        txt_log.setGravity(Gravity.BOTTOM);
        txt_log.setPadding(DensityUtils.dp2px(context, 0),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 3),
                DensityUtils.dp2px(context, 0));
        txt_log.setText("×");
        txt_log.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.sp2px(context, 30));
        txt_log.setTypeface(null, Typeface.BOLD);
        txt_log.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams mTxtLogParams = new RelativeLayout.LayoutParams(0, 0);
        mTxtLogParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mTxtLogParams.height = DensityUtils.dp2px(context, 44);
        // The 1dp bottom margin on the foreground copies lifts them slightly above their shadow
        // copies. The shadow copies have no margin, so the shadow shows beneath the text.
        mTxtLogParams.bottomMargin = DensityUtils.dp2px(context, 1);
        continue_num.addView(txt_log, mTxtLogParams);


        TextView txt_times = new TextView(context);
        txt_times.setId(R.id.txt_times);
        txt_times.setGravity(Gravity.BOTTOM);
        txt_times.setPadding(DensityUtils.dp2px(context, 0),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 5),
                DensityUtils.dp2px(context, 0));
        txt_times.setText("1");
        txt_times.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.sp2px(context, 30));
        txt_times.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams mTxtTimeParams = new RelativeLayout.LayoutParams(0, 0);
        mTxtTimeParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mTxtTimeParams.height = DensityUtils.dp2px(context, 44);
        mTxtTimeParams.bottomMargin = DensityUtils.dp2px(context, 1);
        // This view is positioned relative to the foreground "×". The shadow count is positioned
        // relative to the shadow "×", so each pair lines up with its own copy.
        mTxtTimeParams.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log);
        continue_num.addView(txt_times, mTxtTimeParams);

        return barLayout;
    }

    /**
     * Applies the single-line, end-ellipsized, 4-em sender styling. Callers can override any of
     * these settings by changing the view after this call.
     */
    private static void styleGiftText(Context context, TextView txt) {
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setSingleLine(true);
        txt.setMaxEms(4);
        txt.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_sender));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
}

/*
 * Builds in code a gift row and attaches it to the parent passed in: a round avatar, a fixed-width
 * name and description block, a gift icon, a stretched background behind them, a small continue
 * image and a count reading "× 1". All views share one RelativeLayout whose rules chain them left
 * to right by sibling id, so each setId call must stay for those rules to resolve. The background
 * spans the chain between two 1dp dividers, and the count group draws a shadowed copy of "× 1"
 * beneath a plain copy. applyTextStyle gives the name and description views their shared
 * single-line, ellipsized look.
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

public class ContinueInfoViewBuilder {
    /**
     * Each call creates a new row and adds it to v before returning it, so the returned view
     * already has a parent, and calling twice leaves two rows in v.
     */
    public static View buildContinueInfoView(ViewGroup v) {
        Context context = v.getContext();

        RelativeLayout rl_continue_root_view = new RelativeLayout(context);
        rl_continue_root_view.setMinimumHeight(DensityUtils.dp(context, 50.0f));
        ViewGroup.LayoutParams rl_continue_root_view_params = new ViewGroup.LayoutParams(0, 0);
        rl_continue_root_view_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height is fixed at 40dp while width wraps its content, so the row grows with the chain
        // and with a longer count text.
        rl_continue_root_view_params.height = DensityUtils.dp(context, 40.0f);
        v.addView(rl_continue_root_view, rl_continue_root_view_params);

        SimpleDraweeView continue_info_background = new SimpleDraweeView(context);
        continue_info_background.setId(R.id.continue_info_background);
        GenericDraweeHierarchyBuilder continue_info_background_builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // FIT_XY stretches the image to whatever span the alignment rules give this view, ignoring
        // its aspect ratio.
        continue_info_background_builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        continue_info_background.setHierarchy(continue_info_background_builder.build());
        RelativeLayout.LayoutParams continue_info_background_params = new RelativeLayout.LayoutParams(0, 0);
        // These 156dp are replaced by the span between the two dividers. Worked: 1 (left divider)
        // + 31 (avatar) + 6 + 76 + 7 (info block with margins) + 44 (gift icon) + 1 (right
        // divider) = 166dp.
        continue_info_background_params.width = DensityUtils.dp(context, 156.0f);
        continue_info_background_params.height = DensityUtils.dp(context, 33.0f);
        // ALIGN_LEFT and ALIGN_RIGHT fix both edges. RelativeLayout then sizes the
        // background from the left divider's left edge to the right divider's right edge. Both
        // anchors are added later, which works because RelativeLayout resolves rules by sibling
        // id, not by add order.
        continue_info_background_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.view_placeholder_left);
        continue_info_background_params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.view_placeholder);
        continue_info_background_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Being added first, the background is drawn under every later sibling, since children are
        // drawn in add order; adding it later would paint it over the avatar and text.
        rl_continue_root_view.addView(continue_info_background, continue_info_background_params);

        View view_placeholder_left = new View(context);
        // With no horizontal rule this divider sits at the row's left edge, so the chain and the
        // background both start at 0dp.
        view_placeholder_left.setId(R.id.view_placeholder_left);
        view_placeholder_left.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams view_placeholder_left_params = new RelativeLayout.LayoutParams(0, 0);
        view_placeholder_left_params.width = DensityUtils.dp(context, 1.0f);
        view_placeholder_left_params.height = DensityUtils.dp(context, 33.0f);
        view_placeholder_left_params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_continue_root_view.addView(view_placeholder_left, view_placeholder_left_params);

        SimpleDraweeView img_creator_icon = new SimpleDraweeView(context);
        img_creator_icon.setId(R.id.img_creator_icon);
        GenericDraweeHierarchyBuilder img_creator_icon_builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // default_head shows while no other image is set; a fade duration of 0 swaps in a new
        // image with no cross-fade.
        img_creator_icon_builder.setPlaceholderImage(R.drawable.default_head);
        img_creator_icon_builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        img_creator_icon_builder.setFadeDuration(0);
        RoundingParams img_creator_icon_roundingp = new RoundingParams();
        img_creator_icon_roundingp.setRoundAsCircle(true);
        img_creator_icon_builder.setRoundingParams(img_creator_icon_roundingp);
        img_creator_icon.setHierarchy(img_creator_icon_builder.build());
        RelativeLayout.LayoutParams img_creator_icon_params = new RelativeLayout.LayoutParams(0, 0);
        img_creator_icon_params.width = DensityUtils.dp(context, 31.0f);
        img_creator_icon_params.height = DensityUtils.dp(context, 31.0f);
        img_creator_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Each chain view sits right of the one before it, so dropping an id moves
        // every view after it.
        img_creator_icon_params.addRule(RelativeLayout.RIGHT_OF, R.id.view_placeholder_left);
        rl_continue_root_view.addView(img_creator_icon, img_creator_icon_params);

        RelativeLayout rl_gift_info = new RelativeLayout(context);
        rl_gift_info.setId(R.id.rl_gift_info);
        // CENTER_VERTICAL centres the stacked name and description as a group within
        // the fixed 44dp height.
        rl_gift_info.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rl_gift_info_params = new RelativeLayout.LayoutParams(0, 0);
        // The 76dp width is fixed, so long text does not widen the row; the 6dp and 7dp margins
        // add to the chain's width.
        rl_gift_info_params.width = DensityUtils.dp(context, 76.0f);
        rl_gift_info_params.height = DensityUtils.dp(context, 44.0f);
        rl_gift_info_params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_gift_info_params.leftMargin = DensityUtils.dp(context, 6.0f);
        rl_gift_info_params.rightMargin = DensityUtils.dp(context, 7.0f);
        rl_gift_info_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_creator_icon);
        rl_continue_root_view.addView(rl_gift_info, rl_gift_info_params);

        TextView txt_gift_info = new TextView(context);
        txt_gift_info.setId(R.id.txt_gift_info);
        // Gives the name a single line, an end ellipsis, a four-em width cap, the
        // gift_continue_sender colour and 13sp.
        applyTextStyle(context, txt_gift_info);
        txt_gift_info.setText("");
        RelativeLayout.LayoutParams txt_gift_info_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_gift_info_params.topMargin = DensityUtils.dp(context, 1.0f);
        rl_gift_info.addView(txt_gift_info, txt_gift_info_params);

        TextView txt_gift_desc_flag = new TextView(context);
        txt_gift_desc_flag.setId(R.id.txt_gift_desc_flag);
        // This label does not go through applyTextStyle, so it is neither capped in width nor
        // ellipsized.
        txt_gift_desc_flag.setText(R.string.gift_send);
        txt_gift_desc_flag.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        // DensityUtils.sp has already converted the value, so it is not
        // scaled a second time.
        txt_gift_desc_flag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(context, 10.0f));
        RelativeLayout.LayoutParams txt_gift_desc_flag_params = new RelativeLayout.LayoutParams(0, 0);
        txt_gift_desc_flag_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_gift_desc_flag_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // BELOW puts this label under the name.
        txt_gift_desc_flag_params.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        txt_gift_desc_flag_params.topMargin = DensityUtils.dp(context, 0.5f);
        rl_gift_info.addView(txt_gift_desc_flag, txt_gift_desc_flag_params);

        TextView txt_gift_desc = new TextView(context);
        txt_gift_desc.setId(R.id.txt_gift_desc);
        // applyTextStyle must run before the colour and size set below: they override its 13sp and
        // sender colour, and calling it afterwards would undo both.
        applyTextStyle(context, txt_gift_desc);
        txt_gift_desc.setLineSpacing(DensityUtils.sp(context, 3.0f), 1.0f);
        txt_gift_desc.setText("");
        txt_gift_desc.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        txt_gift_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(context, 10.0f));
        RelativeLayout.LayoutParams txt_gift_desc_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_gift_desc_params.leftMargin = DensityUtils.dp(context, 3.0f);
        txt_gift_desc_params.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        // BELOW the name and RIGHT_OF the flag puts the description on the flag's line, 3dp after
        // it; a longer flag text leaves less room before the 76dp block edge.
        txt_gift_desc_params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_gift_desc_flag);
        txt_gift_desc_params.topMargin = DensityUtils.dp(context, 0.5f);
        rl_gift_info.addView(txt_gift_desc, txt_gift_desc_params);

        SimpleDraweeView img_gift_icon = new SimpleDraweeView(context);
        img_gift_icon.setId(R.id.img_gift_icon);
        img_gift_icon.setVisibility(View.VISIBLE);
        GenericDraweeHierarchyBuilder img_gift_icon_builder = new GenericDraweeHierarchyBuilder(context.getResources());
        img_gift_icon_builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        img_gift_icon_builder.setFadeDuration(0);
        RoundingParams img_gift_icon_rounding = new RoundingParams();
        // With circle rounding off and no radius set, the gift icon keeps square corners; no
        // placeholder image is set, so it stays blank until an image is given.
        img_gift_icon_rounding.setRoundAsCircle(false);
        img_gift_icon_builder.setRoundingParams(img_gift_icon_rounding);
        img_gift_icon.setHierarchy(img_gift_icon_builder.build());
        RelativeLayout.LayoutParams img_gift_icon_params = new RelativeLayout.LayoutParams(0, 0);
        img_gift_icon_params.width = DensityUtils.dp(context, 44.0f);
        img_gift_icon_params.height = DensityUtils.dp(context, 44.0f);
        // RIGHT_OF fixes the left edge, so only the vertical centring
        // takes effect.
        img_gift_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_gift_icon_params.addRule(RelativeLayout.RIGHT_OF, R.id.rl_gift_info);
        rl_continue_root_view.addView(img_gift_icon, img_gift_icon_params);

        View view_placeholder = new View(context);
        view_placeholder.setId(R.id.view_placeholder);
        view_placeholder.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams view_placeholder_params = new RelativeLayout.LayoutParams(0, 0);
        view_placeholder_params.width = DensityUtils.dp(context, 1.0f);
        view_placeholder_params.height = DensityUtils.dp(context, 44.0f);
        view_placeholder_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The right divider is the background's right anchor, so changing its size or any width or
        // margin earlier in the chain changes the background's width too.
        view_placeholder_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_gift_icon);
        rl_continue_root_view.addView(view_placeholder, view_placeholder_params);

        SimpleDraweeView img_continue_txt = new SimpleDraweeView(context);
        img_continue_txt.setId(R.id.img_continue_txt);
        GenericDraweeHierarchyBuilder img_continue_txt_builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // continue_txt is set as a placeholder and shows while no other image is set on this view.
        img_continue_txt_builder.setPlaceholderImage(R.drawable.continue_txt);
        RoundingParams img_continue_txt_roundingp = new RoundingParams();
        img_continue_txt_builder.setRoundingParams(img_continue_txt_roundingp);
        img_continue_txt.setHierarchy(img_continue_txt_builder.build());
        RelativeLayout.LayoutParams img_continue_txt_params = new RelativeLayout.LayoutParams(0, 0);
        img_continue_txt_params.width = DensityUtils.dp(context, 22.0f);
        img_continue_txt_params.height = DensityUtils.dp(context, 10.0f);
        // The continue image sits just right of the background with the bottoms
        // lined up.
        img_continue_txt_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        img_continue_txt_params.addRule(RelativeLayout.RIGHT_OF, R.id.continue_info_background);
        rl_continue_root_view.addView(img_continue_txt, img_continue_txt_params);

        AlphaOptimizeRelativeLayout continue_num = new AlphaOptimizeRelativeLayout(context);
        continue_num.setId(R.id.continue_num);
        // The 5dp right padding plus the 5dp rightMargin below leave 10dp after the last digit
        // within the row's wrapped width.
        continue_num.setPadding(DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 5.0f), DensityUtils.dp(context, 0.0f));
        RelativeLayout.LayoutParams continue_num_params = new RelativeLayout.LayoutParams(0, 0);
        continue_num_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        continue_num_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        continue_num_params.addRule(RelativeLayout.CENTER_VERTICAL);
        continue_num_params.leftMargin = DensityUtils.dp(context, 6.0f);
        continue_num_params.rightMargin = DensityUtils.dp(context, 5.0f);
        // ALIGN_BOTTOM fixes the bottom edge, so the CENTER_VERTICAL rule above has no effect and
        // the count's bottom lines up with the background's.
        continue_num_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        // Worked: the background ends at 166dp and the 22dp continue image follows, so with the
        // 6dp leftMargin the count starts at 166 + 22 + 6 = 194dp.
        continue_num_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_continue_txt);
        rl_continue_root_view.addView(continue_num, continue_num_params);

        // The two shadow views are added before txt_log and txt_times, so they are drawn
        // underneath; with no vertical rule all four are top-aligned, and equal 44dp heights and
        // paddings put each shadow exactly under its plain twin.
        TextView txt_log_shadow = new TextView(context);
        txt_log_shadow.setId(R.id.txt_log_shadow);
        txt_log_shadow.setGravity(Gravity.BOTTOM);
        txt_log_shadow.setPadding(DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 3.0f), DensityUtils.dp(context, 0.0f));
        // Radius 3 with a 1px downward offset in inke_color_906; only the shadow copies carry it.
        txt_log_shadow.setShadowLayer(3.0f, 0.0f, 1.0f, ContextCompat.getColor(context, R.color.inke_color_906));
        txt_log_shadow.setText("×");
        // 28dp is passed as raw pixels, so it is not scaled again.
        txt_log_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(context, 28.0f));
        // Both × views are bold and both digit views are not, so the shadow and plain copies keep
        // the same glyph widths.
        txt_log_shadow.setTypeface(null, Typeface.BOLD);
        txt_log_shadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_log_shadow_params = new RelativeLayout.LayoutParams(0, 0);
        txt_log_shadow_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_log_shadow_params.height = DensityUtils.dp(context, 44.0f);
        continue_num.addView(txt_log_shadow, txt_log_shadow_params);

        TextView txt_times_shadow = new TextView(context);
        txt_times_shadow.setId(R.id.txt_times_shadow);
        txt_times_shadow.setGravity(Gravity.BOTTOM);
        txt_times_shadow.setPadding(DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 5.0f), DensityUtils.dp(context, 0.0f));
        txt_times_shadow.setShadowLayer(3.0f, 0.0f, 1.0f, ContextCompat.getColor(context, R.color.inke_color_906));
        // Both digit views start at "1"; the pairs stay aligned only while each shadow view holds
        // the same text as its plain twin, since every width wraps its text.
        txt_times_shadow.setText("1");
        txt_times_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(context, 28.0f));
        txt_times_shadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_times_shadow_params = new RelativeLayout.LayoutParams(0, 0);
        txt_times_shadow_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_times_shadow_params.height = DensityUtils.dp(context, 44.0f);
        // Mirrors txt_times sitting RIGHT_OF txt_log, so both digits start after their × view's
        // 3dp right padding.
        txt_times_shadow_params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log_shadow);
        continue_num.addView(txt_times_shadow, txt_times_shadow_params);

        TextView txt_log = new TextView(context);
        txt_log.setId(R.id.txt_log);
        // BOTTOM gravity places the glyphs at the foot of the 44dp box, next to the bottom the
        // group shares with the background.
        txt_log.setGravity(Gravity.BOTTOM);
        txt_log.setPadding(DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 3.0f), DensityUtils.dp(context, 0.0f));
        txt_log.setText("×");
        txt_log.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(context, 28.0f));
        txt_log.setTypeface(null, Typeface.BOLD);
        txt_log.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_log_params = new RelativeLayout.LayoutParams(0, 0);
        txt_log_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_log_params.height = DensityUtils.dp(context, 44.0f);
        // A bottomMargin does not shift a top-aligned view, but it adds 1dp to the group's wrapped
        // height, making continue_num 45dp tall.
        txt_log_params.bottomMargin = DensityUtils.dp(context, 1.0f);
        continue_num.addView(txt_log, txt_log_params);

        TextView txt_times = new TextView(context);
        txt_times.setId(R.id.txt_times);
        txt_times.setGravity(Gravity.BOTTOM);
        txt_times.setPadding(DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 0.0f), DensityUtils.dp(context, 5.0f), DensityUtils.dp(context, 0.0f));
        txt_times.setText("1");
        txt_times.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(context, 28.0f));
        txt_times.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_times_params = new RelativeLayout.LayoutParams(0, 0);
        txt_times_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_times_params.height = DensityUtils.dp(context, 44.0f);
        txt_times_params.bottomMargin = DensityUtils.dp(context, 1.0f);
        txt_times_params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log);
        continue_num.addView(txt_times, txt_times_params);

        return rl_continue_root_view;
    }

    /**
     * Shared by the name and description views: single line with an end ellipsis, and a width cap
     * of four ems that TextView works out from the line height at layout time, so the text size
     * and line spacing set after this call change that cap.
     */
    private static void applyTextStyle(Context context, TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setMaxEms(4);
        textView.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_sender));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
}

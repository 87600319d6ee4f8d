/*
 * Builds a gift combo row entirely in code, attaches it to the given parent and returns it: a
 * stretched background, a round sender avatar, a two-line gift text block, a gift icon, a combo
 * label image and a "×1" count drawn twice for a shadow effect. Siblings inside the root
 * RelativeLayout are positioned only through rules that name each other's R.id values. This is why
 * every child gets its ID set before it is added. The private helper gives the single-line
 * truncating look shared by the sender and description texts, and callers of it may override its
 * colour and size afterwards.
 */
package com.cyvozo.gift.layout;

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
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.mechanism.highperformwidgets.AlphaOptimizeRelativeLayout;

public class ContinueInfoLayout {

    /**
     * The root is added to parent before its children are built, so the returned view already has
     * a parent. Adding it to another ViewGroup without removing it first makes Android throw
     * IllegalStateException. Callers can use the result to look up children by ID.
     */
    public static View createContinueInfoView(ViewGroup parent) {
        Context context = parent.getContext();
        RelativeLayout continue_info_container = new RelativeLayout(context);
        continue_info_container.setMinimumHeight(DensityUtils.dpToPx(context, 50f));
        // The (0, 0) constructor values are placeholders that the next two lines overwrite. Layout
        // height is fixed at 40dp, while the 50dp minimum applies only to the view's own measuring
        // inside that slot.
        ViewGroup.LayoutParams continue_info_params = new ViewGroup.LayoutParams(0, 0);
        continue_info_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        continue_info_params.height = DensityUtils.dpToPx(context, 40f);
        parent.addView(continue_info_container, continue_info_params);

        /** 送礼连击的背景 */
        SimpleDraweeView continue_info_background = new SimpleDraweeView(context);
        // The ID matters because img_continue_txt and continue_num later align themselves to this
        // view through ALIGN_BOTTOM and RIGHT_OF.
        continue_info_background.setId(R.id.continue_info_background);
        GenericDraweeHierarchyBuilder continueInfoBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        continueInfoBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        continue_info_background.setHierarchy(continueInfoBuilder.build());
        // The 156dp width is not what ends up on screen. Because both ALIGN_LEFT and ALIGN_RIGHT
        // are set below, RelativeLayout measures this child to span exactly from the left edge of
        // the left placeholder to the right edge of the right placeholder. So the background
        // stretches with the avatar, text block and gift icon between them.
        RelativeLayout.LayoutParams continue_info_background_params = new RelativeLayout.LayoutParams(0, 0);
        continue_info_background_params.width = DensityUtils.dpToPx(context, 156f);
        continue_info_background_params.height = DensityUtils.dpToPx(context, 33f);
        // Both anchors are added to the container after this view. That works because
        // RelativeLayout resolves rules by ID across all children at measure time, not in the
        // order they are added.
        continue_info_background_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.view_placeholder_left);
        continue_info_background_params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.view_placeholder);
        continue_info_background_params.addRule(RelativeLayout.CENTER_VERTICAL);
        continue_info_container.addView(continue_info_background, continue_info_background_params);

        /** left 1dp占位符 */
        View view_placeholder_left = new View(context);
        view_placeholder_left.setId(R.id.view_placeholder_left);
        // The left placeholder is the leftmost child and the anchor for the avatar's RIGHT_OF. It
        // sets where the background starts.
        view_placeholder_left.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams view_placeholder_left_params = new RelativeLayout.LayoutParams(0, 0);
        view_placeholder_left_params.width = DensityUtils.dpToPx(context, 1f);
        view_placeholder_left_params.height = DensityUtils.dpToPx(context, 33f);
        view_placeholder_left_params.addRule(RelativeLayout.CENTER_VERTICAL);
        continue_info_container.addView(view_placeholder_left, view_placeholder_left_params);

        /** 头像 */
        SimpleDraweeView img_creator_icon = new SimpleDraweeView(context);
        img_creator_icon.setId(R.id.img_creator_icon);
        GenericDraweeHierarchyBuilder creatorIconBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        creatorIconBuilder.setPlaceholderImage(R.drawable.default_head_small);
        creatorIconBuilder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A zero fade makes a loaded avatar replace the placeholder at once instead of
        // cross-fading.
        creatorIconBuilder.setFadeDuration(0);
        RoundingParams creatorIconRounding = new RoundingParams();
        creatorIconRounding.setRoundAsCircle(true);
        creatorIconBuilder.setRoundingParams(creatorIconRounding);
        img_creator_icon.setHierarchy(creatorIconBuilder.build());
        RelativeLayout.LayoutParams img_creator_icon_params = new RelativeLayout.LayoutParams(0, 0);
        img_creator_icon_params.width = DensityUtils.dpToPx(context, 31f);
        img_creator_icon_params.height = DensityUtils.dpToPx(context, 31f);
        img_creator_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        img_creator_icon_params.addRule(RelativeLayout.RIGHT_OF, R.id.view_placeholder_left);
        continue_info_container.addView(img_creator_icon, img_creator_icon_params);

        /** 礼物/赠送 名称与描述 */
        RelativeLayout rl_gift_info = new RelativeLayout(context);
        // rl_gift_info is the anchor for the gift icon's RIGHT_OF. Inside it, txt_gift_info heads
        // the two-line block and the flag and description sit in a row beneath it.
        rl_gift_info.setId(R.id.rl_gift_info);
        rl_gift_info.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rl_gift_info_params = new RelativeLayout.LayoutParams(0, 0);
        // The width is a fixed 76dp, so long sender or description text is cut by the ellipsizing
        // in styleTextView rather than pushing the gift icon right.
        rl_gift_info_params.width = DensityUtils.dpToPx(context, 76f);
        rl_gift_info_params.height = DensityUtils.dpToPx(context, 44f);
        rl_gift_info_params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_gift_info_params.leftMargin = DensityUtils.dpToPx(context, 6f);
        rl_gift_info_params.rightMargin = DensityUtils.dpToPx(context, 7f);
        rl_gift_info_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_creator_icon);
        continue_info_container.addView(rl_gift_info, rl_gift_info_params);

        TextView txt_gift_info = new TextView(context);
        txt_gift_info.setId(R.id.txt_gift_info);
        styleTextView(context, txt_gift_info);
        // The text starts empty. It takes up one line of height but no width until text is set.
        txt_gift_info.setText("");
        RelativeLayout.LayoutParams txt_gift_info_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_gift_info_params.topMargin = DensityUtils.dpToPx(context, 1f);
        rl_gift_info.addView(txt_gift_info, txt_gift_info_params);

        TextView txt_gift_desc_flag = new TextView(context);
        txt_gift_desc_flag.setId(R.id.txt_gift_desc_flag);
        txt_gift_desc_flag.setText(R.string.gift_send);
        txt_gift_desc_flag.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        // The size is converted to pixels by DensityUtils.spToPx and passed as COMPLEX_UNIT_PX.
        // This way setTextSize applies no further scaling.
        txt_gift_desc_flag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 10f));
        RelativeLayout.LayoutParams txt_gift_desc_flag_params = new RelativeLayout.LayoutParams(0, 0);
        txt_gift_desc_flag_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        txt_gift_desc_flag_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The flag sits below txt_gift_info with no horizontal rule, so it starts at the block's
        // left edge. txt_gift_desc then follows it on the same line.
        txt_gift_desc_flag_params.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        txt_gift_desc_flag_params.topMargin = DensityUtils.dpToPx(context, 0.5f);
        rl_gift_info.addView(txt_gift_desc_flag, txt_gift_desc_flag_params);

        TextView txt_gift_desc = new TextView(context);
        txt_gift_desc.setId(R.id.txt_gift_desc);
        // styleTextView must run before the next three calls. The colour and 10sp size set
        // afterwards replace the helper's sender colour and 13sp size. Reversing the order would
        // leave the description styled like the sender line.
        styleTextView(context, txt_gift_desc);
        // The first argument is extra spacing in pixels and the multiplier 1 keeps the normal line
        // height. With setSingleLine from styleTextView, the extra spacing has little room to
        // show.
        txt_gift_desc.setLineSpacing(DensityUtils.spToPx(context, 3f), 1);
        txt_gift_desc.setText("");
        txt_gift_desc.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        txt_gift_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 10f));
        RelativeLayout.LayoutParams txt_gift_desc_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_gift_desc_params.leftMargin = DensityUtils.dpToPx(context, 3f);
        txt_gift_desc_params.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        txt_gift_desc_params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_gift_desc_flag);
        txt_gift_desc_params.topMargin = DensityUtils.dpToPx(context, 0.5f);
        // The 3dp left margin separates the description from the flag it is placed RIGHT_OF.
        rl_gift_info.addView(txt_gift_desc, txt_gift_desc_params);

        /** 礼物 icon */
        SimpleDraweeView img_gift_icon = new SimpleDraweeView(context);
        img_gift_icon.setId(R.id.img_gift_icon);
        img_gift_icon.setVisibility(View.VISIBLE);
        GenericDraweeHierarchyBuilder giftIconBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        giftIconBuilder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        giftIconBuilder.setFadeDuration(0);
        RoundingParams giftIconRounding = new RoundingParams();
        // Rounding params are still set, but not as a circle and with no corner radius, so the
        // gift image keeps square corners.
        giftIconRounding.setRoundAsCircle(false);
        giftIconBuilder.setRoundingParams(giftIconRounding);
        img_gift_icon.setHierarchy(giftIconBuilder.build());
        RelativeLayout.LayoutParams img_gift_icon_params = new RelativeLayout.LayoutParams(0, 0);
        img_gift_icon_params.width = DensityUtils.dpToPx(context, 44f);
        img_gift_icon_params.height = DensityUtils.dpToPx(context, 44f);
        // Because RIGHT_OF fixes the horizontal position, only the vertical half of
        // CENTER_IN_PARENT takes effect. The icon is centred vertically and placed just right of
        // the text block.
        img_gift_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_gift_icon_params.addRule(RelativeLayout.RIGHT_OF, R.id.rl_gift_info);
        continue_info_container.addView(img_gift_icon, img_gift_icon_params);

        /** right 1dp占位符 */
        View view_placeholder = new View(context);
        view_placeholder.setId(R.id.view_placeholder);
        // The right placeholder follows the gift icon and is the ALIGN_RIGHT anchor that ends the
        // background.
        view_placeholder.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        RelativeLayout.LayoutParams view_placeholder_params = new RelativeLayout.LayoutParams(0, 0);
        view_placeholder_params.width = DensityUtils.dpToPx(context, 1f);
        view_placeholder_params.height = DensityUtils.dpToPx(context, 44f);
        view_placeholder_params.addRule(RelativeLayout.CENTER_VERTICAL);
        view_placeholder_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_gift_icon);
        continue_info_container.addView(view_placeholder, view_placeholder_params);

        /** 连击 icon */
        SimpleDraweeView img_continue_txt = new SimpleDraweeView(context);
        img_continue_txt.setId(R.id.img_continue_txt);
        GenericDraweeHierarchyBuilder continueTxtBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        // The combo label image is a fixed drawable shown as the placeholder, with no image URI
        // set here.
        continueTxtBuilder.setPlaceholderImage(R.drawable.continue_txt);
        RoundingParams continueTxtRounding = new RoundingParams();
        continueTxtBuilder.setRoundingParams(continueTxtRounding);
        img_continue_txt.setHierarchy(continueTxtBuilder.build());
        RelativeLayout.LayoutParams img_continue_txt_params = new RelativeLayout.LayoutParams(0, 0);
        img_continue_txt_params.width = DensityUtils.dpToPx(context, 22f);
        img_continue_txt_params.height = DensityUtils.dpToPx(context, 10f);
        // With RIGHT_OF the background, this label starts where the background ends, and it shares
        // the background's bottom edge.
        img_continue_txt_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        img_continue_txt_params.addRule(RelativeLayout.RIGHT_OF, R.id.continue_info_background);
        continue_info_container.addView(img_continue_txt, img_continue_txt_params);

        /** 连击数 */
        AlphaOptimizeRelativeLayout continue_num = new AlphaOptimizeRelativeLayout(context);
        continue_num.setId(R.id.continue_num);
        // The 5dp right padding inside the count group adds to the 5dp rightMargin below. That
        // gives 10dp between the last digit and the container's right edge.
        continue_num.setPadding(DensityUtils.dpToPx(context, 0f), DensityUtils.dpToPx(context, 0f), DensityUtils.dpToPx(context, 5f), DensityUtils.dpToPx(context, 0f));
        RelativeLayout.LayoutParams continue_num_params = new RelativeLayout.LayoutParams(0, 0);
        continue_num_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        continue_num_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // ALIGN_BOTTOM below sets the bottom edge, and RelativeLayout only applies CENTER_VERTICAL
        // when neither top nor bottom is fixed. So the count's baseline area lines up with the
        // background's bottom, not the row's middle.
        continue_num_params.addRule(RelativeLayout.CENTER_VERTICAL);
        continue_num_params.leftMargin = DensityUtils.dpToPx(context, 6f);
        continue_num_params.rightMargin = DensityUtils.dpToPx(context, 5f);
        continue_num_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        continue_num_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_continue_txt);
        continue_info_container.addView(continue_num, continue_num_params);

        // The two shadow TextViews are added before the two plain ones, and children draw in add
        // order. So the plain "×" and "1" paint over their shadowed copies.
        TextView txt_log_shadow = new TextView(context);
        txt_log_shadow.setId(R.id.txt_log_shadow);
        txt_log_shadow.setGravity(Gravity.BOTTOM);
        txt_log_shadow.setPadding(DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 3f),
                DensityUtils.dpToPx(context, 0f));
        // The shadow has radius 3 and is offset 1 pixel downward in a resource colour. The
        // shadowed copy has no text colour of its own set here.
        txt_log_shadow.setShadowLayer(3, 0, 1,
                ContextCompat.getColor(context, R.color.inke_color_906));
        txt_log_shadow.setText("×");
        // The size is converted with dpToPx and passed as pixels, so the 28dp count ignores the
        // user's font scale, unlike the sp-based gift texts.
        txt_log_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 28f));
        txt_log_shadow.setTypeface(null, Typeface.BOLD);
        txt_log_shadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_log_shadow_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPx(context, 44f));
        continue_num.addView(txt_log_shadow, txt_log_shadow_params);

        TextView txt_times_shadow = new TextView(context);
        txt_times_shadow.setId(R.id.txt_times_shadow);
        txt_times_shadow.setGravity(Gravity.BOTTOM);
        txt_times_shadow.setPadding(DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 5f),
                DensityUtils.dpToPx(context, 0f));
        txt_times_shadow.setShadowLayer(3, 0, 1,
                ContextCompat.getColor(context, R.color.inke_color_906));
        // The initial count is "1". Whatever updates the count needs to change both
        // txt_times_shadow and txt_times for the two layers to keep matching.
        txt_times_shadow.setText("1");
        txt_times_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 28f));
        // Unlike txt_log_shadow, this copy is not set bold. The plain txt_times drawn over it is
        // also not bold, so the two layers still match each other.
        txt_times_shadow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_times_shadow_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPx(context, 44f));
        txt_times_shadow_params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log_shadow);
        continue_num.addView(txt_times_shadow, txt_times_shadow_params);

        TextView txt_log = new TextView(context);
        txt_log.setId(R.id.txt_log);
        txt_log.setGravity(Gravity.BOTTOM);
        txt_log.setPadding(DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 3f),
                DensityUtils.dpToPx(context, 0f));
        txt_log.setText("×");
        txt_log.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 28f));
        txt_log.setTypeface(null, Typeface.BOLD);
        txt_log.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_log_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPx(context, 44f));
        // The 1dp bottom margin lifts the plain "×" above its shadowed copy, which has no margin.
        // That small vertical gap is part of the shadow effect.
        txt_log_params.bottomMargin = DensityUtils.dpToPx(context, 1f);
        continue_num.addView(txt_log, txt_log_params);

        TextView txt_times = new TextView(context);
        txt_times.setId(R.id.txt_times);
        txt_times.setGravity(Gravity.BOTTOM);
        txt_times.setPadding(DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 0f),
                DensityUtils.dpToPx(context, 5f),
                DensityUtils.dpToPx(context, 0f));
        txt_times.setText("1");
        txt_times.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 28f));
        txt_times.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams txt_times_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPx(context, 44f));
        txt_times_params.bottomMargin = DensityUtils.dpToPx(context, 1f);
        // The plain count follows the plain "×", just as the shadow count follows the shadow "×".
        // Matching padding keeps the two rows stacked over each other horizontally.
        txt_times_params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log);
        continue_num.addView(txt_times, txt_times_params);

        return continue_info_container;
    }

    /**
     * This gives the sender and description texts one line, 13sp and the sender colour. Text wider
     * than about four ems ends with an ellipsis instead of wrapping or widening the 76dp block.
     */
    private static void styleTextView(Context context, TextView tv) {
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        // setMaxEms caps the measured width, and together with single-line mode and END truncation
        // it turns overflow into a trailing ellipsis.
        tv.setMaxEms(4);
        tv.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_sender));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
}

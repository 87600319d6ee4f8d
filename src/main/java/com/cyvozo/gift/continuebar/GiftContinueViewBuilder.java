/*
 * Builds, entirely in code, a row showing a circular avatar, two lines of gift text, a gift icon,
 * a label image and a count with an × sign, all laid over a stretched background image. The one
 * public builder attaches a new RelativeLayout to the given parent and fills it with children that
 * position one another through resource ids. Those ids therefore tie the layout rules together,
 * and they are also the handles for later lookups. A private helper gives the two gift text lines
 * a shared base style, which the builder then partly overrides.
 */
package com.cyvozo.gift.continuebar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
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

/**
 * Holds no fields, so each call to buildContinueView produces an independent tree for the parent
 * it is given.
 */
public class GiftContinueViewBuilder {

    /**
     * Returns the new root already added to parent, so callers must not add it again, since a view
     * with a parent cannot be added elsewhere. The root is wrap_content wide and 60dp tall, which
     * matches its tallest child, the gift icon.
     */
    public static View buildContinueView(ViewGroup parent) {
        Context context = parent.getContext();
        // Holders reassigned for every child below, each time with a fresh instance, so no two
        // views share layout params, rounding params or a hierarchy builder.
        ViewGroup.LayoutParams params = null;
        RelativeLayout.LayoutParams relativeLayoutParams = null;
        RoundingParams roundingParams = null;
        GenericDraweeHierarchyBuilder builder = null;
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The (0, 0) size only satisfies the constructor; the real width and height are set on the
        // next two lines.
        params = new ViewGroup.LayoutParams(0, 0);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = DensityUtils.dpToPx(context, 60.0F);
        parent.addView(relativeLayout, params);

        // Added first so it draws beneath every later sibling. Its anchor views are added further
        // down, which RelativeLayout allows because rules are resolved by id at measure time, not
        // when a child is added.
        SimpleDraweeView continue_info_background = new SimpleDraweeView(context);
        continue_info_background.setId(R.id.continue_info_background);
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // FIT_XY stretches the image to whatever size the view gets, ignoring aspect ratio; a
        // default RoundingParams adds no corner rounding.
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        roundingParams = new RoundingParams();
        builder.setRoundingParams(roundingParams);
        continue_info_background.setHierarchy(builder.build());
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        // Because both ALIGN_LEFT and ALIGN_RIGHT are set below, RelativeLayout takes the width
        // from the two anchors. The background therefore spans from the left divider to the right
        // divider, and this 233.35dp value does not decide its final width.
        relativeLayoutParams.width = DensityUtils.dpToPx(context, 233.35F);
        relativeLayoutParams.height = DensityUtils.dpToPx(context, 50.0F);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.view_placeholder_left);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.view_placeholder);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(continue_info_background, relativeLayoutParams);

        // A 1dp strip with no horizontal rule, so it sits at the root's left edge and starts the
        // RIGHT_OF chain: divider, avatar, text block, gift icon, divider.
        View view_placeholder_left = new View(context);
        view_placeholder_left.setId(R.id.view_placeholder_left);
        view_placeholder_left.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = DensityUtils.dpToPx(context, 1.0F);
        relativeLayoutParams.height = DensityUtils.dpToPx(context, 50.0F);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(view_placeholder_left, relativeLayoutParams);

        SimpleDraweeView img_creator_icon = new SimpleDraweeView(context);
        img_creator_icon.setId(R.id.img_creator_icon);
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // The default_head drawable shows until an image is loaded, and the circle rounding clips
        // both.
        builder.setPlaceholderImage(R.drawable.default_head);
        builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A zero fade makes a loaded image replace the placeholder at once instead of
        // cross-fading.
        builder.setFadeDuration(0);
        roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        builder.setRoundingParams(roundingParams);
        img_creator_icon.setHierarchy(builder.build());
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = DensityUtils.dpToPx(context, 50.0F);
        relativeLayoutParams.height = DensityUtils.dpToPx(context, 50.0F);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_placeholder_left);
        relativeLayout.addView(img_creator_icon, relativeLayoutParams);

        RelativeLayout rl_gift_info = new RelativeLayout(context);
        rl_gift_info.setId(R.id.rl_gift_info);
        // Centers the two-line text block vertically inside its fixed 50dp height.
        rl_gift_info.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.height = DensityUtils.dpToPx(context, 50.0F);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Leaves 5dp after the avatar and 2dp before the gift icon, which is chained RIGHT_OF this
        // block.
        relativeLayoutParams.leftMargin = DensityUtils.dpToPx(context, 5.0F);
        relativeLayoutParams.rightMargin = DensityUtils.dpToPx(context, 2.0F);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_creator_icon);
        relativeLayout.addView(rl_gift_info, relativeLayoutParams);

        TextView txt_gift_info = new TextView(context);
        txt_gift_info.setId(R.id.txt_gift_info);
        // The base style must come first, because the size and width set on the next lines
        // override it; this line ends at 25sp with a 108dp cap.
        applyGiftTextStyle(context, txt_gift_info);
        // TextView keeps a single maximum-width limit, so this pixel cap replaces the 4-em limit
        // set by applyGiftTextStyle.
        txt_gift_info.setMaxWidth(DensityUtils.dpToPx(context, 108.0F));
        // The value from spToPx is passed with the pixel unit, so TextView applies no further
        // scaling to it.
        txt_gift_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 25.0F));
        txt_gift_info.setIncludeFontPadding(false);
        txt_gift_info.setText("");
        relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_gift_info.addView(txt_gift_info, relativeLayoutParams);


        // Gets no applyGiftTextStyle, so it has neither the ellipsis nor the 4-em cap; it opens
        // the second line at the block's left edge.
        TextView txt_gift_desc_flag = new TextView(context);
        txt_gift_desc_flag.setId(R.id.txt_gift_desc_flag);
        txt_gift_desc_flag.setText(R.string.gift_send);
        txt_gift_desc_flag.setIncludeFontPadding(false);
        txt_gift_desc_flag.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        txt_gift_desc_flag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 18.0F));
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        relativeLayoutParams.bottomMargin = DensityUtils.dpToPx(context, 1.0F);
        rl_gift_info.addView(txt_gift_desc_flag, relativeLayoutParams);

        TextView txt_gift_desc = new TextView(context);
        txt_gift_desc.setId(R.id.txt_gift_desc);
        // Unlike txt_gift_info, this line keeps the helper's 4-em cap, so longer text is cut with
        // an ellipsis at the end. The size and color set below replace the helper's values.
        applyGiftTextStyle(context, txt_gift_desc);
        txt_gift_desc.setText("");
        txt_gift_desc.setIncludeFontPadding(false);
        txt_gift_desc.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_desc));
        txt_gift_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 18.0F));
        relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.leftMargin = DensityUtils.dpToPx(context, 4.0F);
        relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.txt_gift_info);
        // Placed on the same second line as the flag text, 4dp to its right.
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.txt_gift_desc_flag);
        relativeLayoutParams.bottomMargin = DensityUtils.dpToPx(context, 1.0F);
        rl_gift_info.addView(txt_gift_desc, relativeLayoutParams);

        SimpleDraweeView img_gift_icon = new SimpleDraweeView(context);
        img_gift_icon.setId(R.id.img_gift_icon);
        img_gift_icon.setVisibility(View.VISIBLE);
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        builder.setFadeDuration(0);
        roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(false);
        builder.setRoundingParams(roundingParams);
        img_gift_icon.setHierarchy(builder.build());
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = DensityUtils.dpToPx(context, 60.0F);
        relativeLayoutParams.height = DensityUtils.dpToPx(context, 60.0F);
        // RIGHT_OF fixes the left edge, so CENTER_IN_PARENT only centers this 60dp icon
        // vertically.
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_gift_info);
        relativeLayout.addView(img_gift_icon, relativeLayoutParams);

        // Right end of the chain; the background's ALIGN_RIGHT rule anchors to this divider.
        View view_placeholder = new View(context);
        view_placeholder.setId(R.id.view_placeholder);
        view_placeholder.setBackgroundColor(ContextCompat.getColor(context, R.color.inke_color_29));
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = DensityUtils.dpToPx(context, 1.0F);
        relativeLayoutParams.height = DensityUtils.dpToPx(context, 50.0F);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_gift_icon);
        relativeLayout.addView(view_placeholder, relativeLayoutParams);

        // Shows only its placeholder drawable. It sits just outside the background's right edge,
        // bottom-aligned with it.
        SimpleDraweeView img_continue_txt = new SimpleDraweeView(context);
        img_continue_txt.setId(R.id.img_continue_txt);
        builder = new GenericDraweeHierarchyBuilder(context.getResources());
        builder.setPlaceholderImage(R.drawable.continue_txt);
        roundingParams = new RoundingParams();
        builder.setRoundingParams(roundingParams);
        img_continue_txt.setHierarchy(builder.build());
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = DensityUtils.dpToPx(context, 39.0F);
        relativeLayoutParams.height = DensityUtils.dpToPx(context, 16.0F);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.continue_info_background);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.continue_info_background);
        relativeLayout.addView(img_continue_txt, relativeLayoutParams);

        // Container for the count. Each glyph in it is drawn twice: a shadowed copy is added
        // first, then a plain copy at nearly the same spot, so the plain text paints over its own
        // shadow.
        AlphaOptimizeRelativeLayout continue_num = new AlphaOptimizeRelativeLayout(context);
        continue_num.setId(R.id.continue_num);
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_gift_icon);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_continue_txt);
        relativeLayout.addView(continue_num, relativeLayoutParams);

        TextView txt_log_shadow = new TextView(context);
        txt_log_shadow.setId(R.id.txt_log_shadow);
        // The 3dp right and 5dp bottom padding set the × apart from the number and lift it above
        // the number's bottom edge.
        txt_log_shadow.setPadding(DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 3.0F), DensityUtils.dpToPx(context, 5.0F));
        // Blur radius 3 with a 1-pixel downward offset, colored by inke_color_906.
        txt_log_shadow.setShadowLayer(3.0F, 0.0F, 1.0F, ContextCompat.getColor(context, R.color.inke_color_906));
        txt_log_shadow.setText("×");
        txt_log_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 15.0F));
        txt_log_shadow.setIncludeFontPadding(false);
        txt_log_shadow.setTypeface(null, Typeface.BOLD);
        txt_log_shadow.setVisibility(View.VISIBLE);
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // With no horizontal rule it defaults to the container's left, the same spot txt_log takes
        // through ALIGN_PARENT_LEFT.
        continue_num.addView(txt_log_shadow, relativeLayoutParams);

        TextView txt_times_shadow = new TextView(context);
        txt_times_shadow.setId(R.id.txt_times_shadow);
        txt_times_shadow.setGravity(Gravity.BOTTOM);
        txt_times_shadow.setPadding(DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 5.0F), DensityUtils.dpToPx(context, 0.0F));
        txt_times_shadow.setShadowLayer(3.0F, 0.0F, 1.0F, ContextCompat.getColor(context, R.color.inke_color_906));
        // The count is drawn by this view and by txt_times separately, so both need the same text
        // to keep the shadow under the visible number.
        txt_times_shadow.setText("1");
        txt_times_shadow.setIncludeFontPadding(false);
        txt_times_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 45.0F));
        txt_times_shadow.setVisibility(View.VISIBLE);
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log_shadow);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Chained to the shadow ×, mirroring how txt_times is chained to txt_log.
        continue_num.addView(txt_times_shadow, relativeLayoutParams);

        TextView txt_log = new TextView(context);
        txt_log.setId(R.id.txt_log);
        txt_log.setIncludeFontPadding(false);
        txt_log.setPadding(DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 3.0F), DensityUtils.dpToPx(context, 5.0F));
        txt_log.setText("×");
        txt_log.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 15.0F));
        txt_log.setTypeface(null, Typeface.BOLD);
        txt_log.setVisibility(View.VISIBLE);
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The ALIGN_PARENT_START rule exists only from API 17, so older versions get
        // ALIGN_PARENT_LEFT alone; on newer versions both rules are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        // Added after the shadow copies, so it draws on top of txt_log_shadow.
        continue_num.addView(txt_log, relativeLayoutParams);

        TextView txt_times = new TextView(context);
        txt_times.setId(R.id.txt_times);
        txt_times.setGravity(Gravity.BOTTOM);
        txt_times.setIncludeFontPadding(false);
        txt_times.setPadding(DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 5.0F), DensityUtils.dpToPx(context, 0.0F));
        txt_times.setText("1");
        txt_times.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 45.0F));
        txt_times.setVisibility(View.VISIBLE);
        relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        relativeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Only the plain number gets this 1dp bottom margin; txt_times_shadow has none, so the
        // shadow sits 1dp lower than the number.
        relativeLayoutParams.bottomMargin = DensityUtils.dpToPx(context, 1.0F);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.txt_log);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        continue_num.addView(txt_times, relativeLayoutParams);

        // The root is already attached to parent; it is returned so callers can look up children
        // by the ids set above.
        return relativeLayout;
    }

    /**
     * Shared base for the two gift text lines: a single line, cut with an end ellipsis past 4 ems,
     * in the gift_continue_sender color at 13sp. Both callers then override the size, and
     * txt_gift_desc also the color, so this must run before those setters.
     */
    private static void applyGiftTextStyle(Context context, TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setMaxEms(4);
        textView.setTextColor(ContextCompat.getColor(context, R.color.gift_continue_sender));
        // Given in SP, so TextView scales it itself. Every caller replaces it with a pixel size
        // right afterwards.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
    }
}

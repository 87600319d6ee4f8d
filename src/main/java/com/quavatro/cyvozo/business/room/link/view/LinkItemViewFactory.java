/*
 * Builds one 48dp-high list row in code and adds it to the given parent before returning it. The
 * row stacks two full-size RelativeLayouts. The visible guest layout holds a round avatar, a
 * single-line name, and two 60x24dp buttons (follow and info) at the right. The hidden host layout
 * holds a name label and a RecyclerView. Each child gets a resource id, so RelativeLayout rules
 * can point at siblings and callers can look the children up. This method never switches between
 * the two layouts; that happens only through their visibility.
 */
package com.quavatro.cyvozo.business.room.link.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class LinkItemViewFactory {
    public static View createLinkItemView(ViewGroup parent) {
        // The parent's context is used so that resources and colours resolve against the parent's
        // theme.
        Context ctx = parent.getContext();
        RelativeLayout root = new RelativeLayout(ctx);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Params start at 0x0 and receive their real sizes on the next lines; every child below
        // follows the same pattern.
        ViewGroup.LayoutParams root_params = new ViewGroup.LayoutParams(0, 0);
        root_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        root_params.height = DensityUtils.dp2px(ctx, 48.0f);
        // The row is attached here, so the returned view already has a parent; adding it to
        // another ViewGroup would throw until it is removed.
        parent.addView(root, root_params);
        RelativeLayout send_gift_to_guest = new RelativeLayout(ctx);
        send_gift_to_guest.setId(R.id.send_gift_to_guest);
        // Padding is 12dp on the left, 6dp on top and bottom, and 14dp on the right around the
        // guest content.
        send_gift_to_guest.setPadding(DensityUtils.dp2px(ctx, 12.0f), DensityUtils.dp2px(ctx, 6.0f)
                , DensityUtils.dp2px(ctx, 14.0f), DensityUtils.dp2px(ctx, 6.0f));
        send_gift_to_guest.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams send_gift_to_guest_params = new RelativeLayout.LayoutParams(0, 0);
        send_gift_to_guest_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        send_gift_to_guest_params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        root.addView(send_gift_to_guest, send_gift_to_guest_params);
        SimpleDraweeView avatar_guest = new SimpleDraweeView(ctx);
        avatar_guest.setId(R.id.avatar_guest);
        // The avatar shows default_head until an image is set, and Fresco's rounding params clip
        // it to a circle.
        GenericDraweeHierarchyBuilder builderAvatar = new GenericDraweeHierarchyBuilder(ctx.getResources());
        builderAvatar.setPlaceholderImage(R.drawable.default_head);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        builderAvatar.setRoundingParams(roundingParams);
        avatar_guest.setHierarchy(builderAvatar.build());
        RelativeLayout.LayoutParams avatar_guest_params = new RelativeLayout.LayoutParams(0, 0);
        avatar_guest_params.width = DensityUtils.dp2px(ctx, 36.0f);
        avatar_guest_params.height = DensityUtils.dp2px(ctx, 36.0f);
        avatar_guest_params.addRule(RelativeLayout.CENTER_VERTICAL);
        avatar_guest_params.rightMargin = DensityUtils.dp2px(ctx, 8.0f);
        send_gift_to_guest.addView(avatar_guest, avatar_guest_params);
        TextView content_guest = new TextView(ctx);
        content_guest.setId(R.id.content_guest);
        content_guest.setEllipsize(TextUtils.TruncateAt.END);
        // The name is limited to 7 ems on one line and ends in an ellipsis when it is longer.
        content_guest.setMaxEms(7);
        content_guest.setSingleLine(true);
        content_guest.setTextColor(ContextCompat.getColor(ctx, R.color.more_links_color_03));
        // Text size is given in pixels from a dp conversion, so it follows screen density but not
        // the user's font-scale setting.
        content_guest.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(ctx, 15.0f));
        RelativeLayout.LayoutParams content_guest_params = new RelativeLayout.LayoutParams(0, 0);
        content_guest_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        content_guest_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content_guest_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The name is placed by the avatar's id, so both views must stay siblings in the guest
        // layout.
        content_guest_params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar_guest);
        send_gift_to_guest.addView(content_guest, content_guest_params);
        TextView user_follow = new TextView(ctx);
        user_follow.setId(R.id.user_follow);
        user_follow.setBackgroundResource(R.drawable.more_link_info_contribute_selector);
        user_follow.setGravity(Gravity.CENTER);
        user_follow.setText("关注");
        user_follow.setTextColor(ContextCompat.getColor(ctx, R.color.more_links_color_03));
        user_follow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(ctx, 13.0f));
        RelativeLayout.LayoutParams user_follow_params = new RelativeLayout.LayoutParams(0, 0);
        user_follow_params.width = DensityUtils.dp2px(ctx, 60.0f);
        user_follow_params.height = DensityUtils.dp2px(ctx, 24.0f);
        user_follow_params.addRule(RelativeLayout.CENTER_VERTICAL);
        user_follow_params.rightMargin = DensityUtils.dp2px(ctx, 10.0f);
        // Follow is placed left of user_info, which is added later; RelativeLayout resolves rules
        // at layout time, so the order of addView calls does not matter.
        user_follow_params.addRule(RelativeLayout.LEFT_OF, R.id.user_info);
        send_gift_to_guest.addView(user_follow, user_follow_params);
        TextView user_info = new TextView(ctx);
        user_info.setId(R.id.user_info);
        user_info.setBackgroundResource(R.drawable.more_link_info_contribute_selector);
        user_info.setGravity(Gravity.CENTER);
        user_info.setText(R.string.userhome_info);
        user_info.setTextColor(ContextCompat.getColor(ctx, R.color.more_links_color_03));
        user_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(ctx, 13.0f));
        RelativeLayout.LayoutParams user_info_params = new RelativeLayout.LayoutParams(0, 0);
        user_info_params.width = DensityUtils.dp2px(ctx, 60.0f);
        user_info_params.height = DensityUtils.dp2px(ctx, 24.0f);
        // Info is pinned to the right edge with a 10dp margin, and follow sits another 10dp to its
        // left.
        user_info_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        user_info_params.addRule(RelativeLayout.CENTER_VERTICAL);
        user_info_params.rightMargin = DensityUtils.dp2px(ctx, 10.0f);
        send_gift_to_guest.addView(user_info, user_info_params);
        RelativeLayout send_gift_to_host = new RelativeLayout(ctx);
        send_gift_to_host.setId(R.id.send_gift_to_host);
        // The host layout starts GONE, so only the guest layout shows until a caller changes
        // visibility.
        send_gift_to_host.setVisibility(View.GONE);
        RelativeLayout.LayoutParams send_gift_to_host_params = new RelativeLayout.LayoutParams(0, 0);
        send_gift_to_host_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        send_gift_to_host_params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        root.addView(send_gift_to_host, send_gift_to_host_params);
        TextView send_to = new TextView(ctx);
        send_to.setId(R.id.send_to);
        send_to.setEllipsize(TextUtils.TruncateAt.END);
        // The host label is limited to 6 ems, with a fixed 78dp width and a 16dp left margin.
        send_to.setMaxEms(6);
        send_to.setSingleLine(true);
        send_to.setTextColor(ContextCompat.getColor(ctx, R.color.more_links_color_06));
        send_to.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(ctx, 15.0f));
        RelativeLayout.LayoutParams send_to_params = new RelativeLayout.LayoutParams(0, 0);
        send_to_params.width = DensityUtils.dp2px(ctx, 78.0f);
        send_to_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        send_to_params.addRule(RelativeLayout.CENTER_VERTICAL);
        send_to_params.leftMargin = DensityUtils.dp2px(ctx, 16.0f);
        send_gift_to_host.addView(send_to, send_to_params);
        RecyclerView sent_select = new RecyclerView(ctx);
        sent_select.setId(R.id.sent_select);
        RelativeLayout.LayoutParams sent_select_params = new RelativeLayout.LayoutParams(0, 0);
        sent_select_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        sent_select_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sent_select_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sent_select_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The list is held on both sides: to the right of send_to and against the parent's right
        // edge.
        sent_select_params.addRule(RelativeLayout.RIGHT_OF, R.id.send_to);
        send_gift_to_host.addView(sent_select, sent_select_params);
        // Returns the outer row, not one of its children, already attached to parent.
        return root;
    }
}

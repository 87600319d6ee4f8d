/*
 * Shows a list of users as avatar cells in a RecyclerView and opens a user-info card when a cell
 * is tapped. onCreateViewHolder inflates room_user_item into a RoomUserViewHolder.
 * onBindViewHolder draws the user at that position: a sized portrait, an optional crown with a
 * coloured portrait border, a rank verification icon, and badge icons picked by badge position.
 * Binding stores the UserModel as the cell's tag and makes the adapter the cell's click listener,
 * so a click can recover the user from the view alone. onClick passes control to
 * RoomVisitorAspect's around advice through a RoomUserClickClosure, whose run calls handleClick;
 * the card opens only when enabled is true and activity is set.
 */
package com.quavatro.cyvozo.business.audio.host.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserCrownInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioRoomUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Join-point descriptor for onClick, built once by the static initializer and reused to make
     * each click's JoinPoint.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    /**
     * Given to every opened card as its private-chat listener.
     */
    protected RoomUserInfoBaseDialog.OnUserActionListener dialogListener;
    /**
     * Context for the cards and for converting border widths from dp to pixels; while it is null,
     * taps open nothing.
     */
    protected Activity activity;
    private boolean enabled;
    /**
     * When true, taps open MyRoomUserInfoDialog; otherwise they open RoomUserInfoDialog.
     */
    protected boolean isSelf;
    private UserModel lastBoundUser;
    /**
     * Source of live_type, which is passed to the card as its object type; when this is null, an
     * empty string is passed instead.
     */
    protected LiveModel liveModel;
    /**
     * Rows to show; getItemCount counts a null list as zero rows.
     */
    private ArrayList<UserModel> users;

    static {
        initStaticParts();
    }

    /**
     * Holds the six views of one room_user_item cell, looked up once when the holder is made.
     */
    class RoomUserViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView crownView;
        public View rootView;
        public SimpleDraweeView portraitView;
        public ImageView rankView;
        public SimpleDraweeView typeView;
        public ImageView vipView;
        public ImageView guardView;

        RoomUserViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.crownView = (SimpleDraweeView) itemView.findViewById(R.id.img_user_crown);
            this.portraitView = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            this.typeView = (SimpleDraweeView) itemView.findViewById(R.id.img_user_type);
            this.vipView = (ImageView) itemView.findViewById(R.id.img_user_vip);
            this.guardView = (ImageView) itemView.findViewById(R.id.img_user_guard);
            this.rankView = (ImageView) itemView.findViewById(R.id.img_user_rank);
        }
    }

    /**
     * Describes onClick as an AspectJ method-execution signature that takes one View named v and
     * returns void; the static block runs this before any instance can be clicked.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("AudioRoomUserAdapter.java", AudioRoomUserAdapter.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.host.ui.adapter.AudioRoomUserAdapter", "android.view.View", "v", "", "void"), 208);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((RoomUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.users == null ? 0 : this.users.size();
    }

    @Override
    public long getItemId(int position) {
        // A null entry maps to id 0; the list itself must be non-null here.
        UserModel u = this.users.get(position);
        if (u == null) {
            return 0L;
        }
        return u.id;
    }

    /**
     * Redraws the crown, border and badges from scratch so nothing carries over from a recycled
     * holder; a null entry leaves the cell as it was.
     */
    public void bindUser(RoomUserViewHolder holder, int position) {
        UserModel u = this.users.get(position);
        if (u != null) {
            this.lastBoundUser = u;
            // Asks for a 100 by 100 version of the portrait and loads it through Fresco's
            // small-image cache.
            String portrait = ImageUrlBuilder.buildSizedUrl(u.getPortrait(), 100, 100);
            ImageLoader.loadImage(holder.portraitView, portrait, ImageRequest.CacheChoice.SMALL);
            UserCrownInfo extModel = u.ext;
            // The crown and border need both light, loaded as the crown image, and cl, the border
            // colour string. If ext is null or either string is empty, the crown gets an empty URL
            // and the border width is set to 0.
            if (extModel == null || StringUtils.isEmpty((CharSequence) extModel.light) || StringUtils.isEmpty((CharSequence) extModel.cl)) {
                ImageLoader.loadImage(holder.crownView, "", ImageRequest.CacheChoice.SMALL);
                RoundingParams roundingParams = holder.portraitView.getHierarchy().getRoundingParams();
                roundingParams.setBorderWidth(DensityUtils.dip2px(this.activity, 0.0f));
                holder.portraitView.getHierarchy().setRoundingParams(roundingParams);
            } else {
                ImageLoader.loadImage(holder.crownView, extModel.light, ImageRequest.CacheChoice.SMALL);
                RoundingParams roundingParams2 = holder.portraitView.getHierarchy().getRoundingParams();
                // The border is 1 dp, converted to screen pixels by DensityUtils.
                roundingParams2.setBorderWidth(DensityUtils.dip2px(this.activity, 1.0f));
                try {
                    // Color.parseColor takes strings such as #FF0000 (opaque red) or #80FF0000 and
                    // throws IllegalArgumentException for anything it cannot parse. In that case
                    // the colour falls back to 0, which is fully transparent, so the 1 dp border
                    // cannot be seen.
                    roundingParams2.setBorderColor(Color.parseColor(extModel.cl));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    roundingParams2.setBorderColor(0);
                }
                holder.portraitView.getHierarchy().setRoundingParams(roundingParams2);
            }
            CommonUtils.setRankVeriIcon(holder.typeView, u.rank_veri, new Object[0]);
            // handleClick reads this tag back to find the user; the one adapter instance listens
            // for every cell.
            holder.rootView.setTag(u);
            holder.rootView.setOnClickListener(this);
            PrivilegeModel privilegeModel = u.privilege_info;
            // All three badge views start hidden so a recycled cell shows only this user's badges.
            holder.vipView.setVisibility(View.GONE);
            holder.guardView.setVisibility(View.GONE);
            holder.rankView.setVisibility(View.GONE);
            if (privilegeModel != null) {
                List<PrivilegeModel.BadgesBean> badges = privilegeModel.getBadges();
                if (badges != null && !badges.isEmpty()) {
                    // Badge position picks the slot: 4 fills the vip view, 2 fills the guard view,
                    // and 5 only reveals the rank view without setting an image. Other positions
                    // are ignored, and a later badge with the same position replaces the earlier
                    // badge's icon.
                    for (int i = 0; i < badges.size(); i++) {
                        PrivilegeModel.BadgesBean badgesBean = badges.get(i);
                        int pos = badgesBean.getPos();
                        if (pos == 4) {
                            holder.vipView.setVisibility(View.VISIBLE);
                            holder.vipView.setImageBitmap(EnterRoomResManager.getInstance().getBitmap(badgesBean.getIcon()));
                        } else if (pos == 2) {
                            holder.guardView.setVisibility(View.VISIBLE);
                            holder.guardView.setImageBitmap(EnterRoomResManager.getInstance().getBitmap(badgesBean.getIcon()));
                        } else if (pos == 5) {
                            holder.rankView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    public RoomUserViewHolder createUserHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing the parent
        // still lets the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_item, parent, false);
        return new RoomUserViewHolder(view);
    }

    /**
     * Does the click's real work once the aspect lets it run, and the join point argument is
     * unused. Both card types get the same binding arguments and listener; only the class differs.
     */
    static final void handleClick(AudioRoomUserAdapter adapter, View v, JoinPoint point) {
        UserModel model = (UserModel) v.getTag();
        if (adapter.enabled && adapter.activity != null) {
            String objType = "";
            if (adapter.liveModel != null) {
                objType = adapter.liveModel.live_type;
            }
            RoomUserInfoBaseDialog dialog;
            if (adapter.isSelf) {
                dialog = new MyRoomUserInfoDialog(adapter.activity);
                // bindUser fills the card's views for the user.
                dialog.bindUser(model, true, null, objType);
                dialog.setPrivateChatListener(adapter.dialogListener);
            } else {
                dialog = new RoomUserInfoDialog(adapter.activity);
                // bindUser fills the card's views for the user.
                dialog.bindUser(model, true, null, objType);
                dialog.setPrivateChatListener(adapter.dialogListener);
            }
            // The dialog is dispatched through MessageDispatcher before show() is called.
            MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The click body runs through the visitor aspect's around advice.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The state holds the adapter, the clicked view and the join point, in the order
        // RoomUserClickClosure.run reads them; whether handleClick runs is decided by
        // aroundOnClick.
        Object[] state = {this, v, point};
        aspect.aroundOnClick(new RoomUserClickClosure(state).linkClosureAndJoinPoint(69648));
    }
}

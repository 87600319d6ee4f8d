/*
 * Shows the users applying to link into a room as RecyclerView rows, and handles taps on a row's
 * portrait and status button. The adapter casts each item to LinkApplyUserEntity and passes it to
 * the holder's bindData. bindData fills in the portrait, nick, gender and level, picks normal or
 * guess styling from link_type, and styles the status view by whether the viewer is the room
 * creator and by the entry's status. A tap does not run the logic directly. onClick builds an
 * AspectJ join point and hands a LinkListClickClosure to RoomVisitorAspect.aroundOnClick, and the
 * closure's run calls handleClick. handleClick reads the shared LinkStateManager singleton for the
 * current link type and mic count before accepting an applicant.
 */
package com.quavatro.cyvozo.business.room.link.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.ResourceHelper;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkConstants;
import com.quavatro.cyvozo.business.room.link.LinkMaiTracker;
import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkUserModel;
import com.quavatro.cyvozo.business.room.link.event.LinkAcceptEvent;
import com.quavatro.cyvozo.business.room.link.event.UserClickEvent;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

public class LinkListAdapter extends BaseRecyclerAdapter {
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns LinkListViewHolder instances.
        bindItem((BaseRecycleViewHolder) holder ,position);
    }

    public LinkListAdapter(Context context) {
        super(context);
    }

    @Override public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return LinkListViewHolder.create(inflater, parent);
    }

    public void bindItem(BaseRecycleViewHolder holder , int position) {
        // Every item in the adapter must be a LinkApplyUserEntity, or this cast throws
        // ClassCastException.
        LinkApplyUserEntity myEntity = (LinkApplyUserEntity) getItem(position);
        holder.bindData(myEntity, position);
    }

    static class LinkListViewHolder extends BaseRecycleViewHolder<LinkApplyUserEntity> implements View.OnClickListener {

        /**
         * Describes the execution of onClick(View). It is built once in the static initializer and
         * reused by every onClick call to make a fresh join point.
         */
        private static JoinPoint.StaticPart onClickStaticPart;
        private TextView nickText, linkTypeText, statusText,relationText;
        private SimpleDraweeView icon;
        private ImageView genderIcon, levelIcon, linkTypeIcon;
        private RelativeLayout container;
        /**
         * The entity from the last bind that got past the null check. handleClick reads it when
         * deciding what a tap means, and it stays null until that first bind.
         */
        private LinkApplyUserEntity data;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("LinkListAdapter.java", LinkListViewHolder.class);
            // The class name, method name, parameter type and return type written here must match
            // the real onClick of this holder. Renaming the class, its package or the method
            // requires updating these strings.
            onClickStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                    "com.quavatro.cyvozo.business.room.link.adapter.LinkListAdapter$LinkListViewHolder",
                    "android.view.View", "v", "", "void"), 198);
        }

        public LinkListViewHolder(View itemView) {
            super(itemView);

            // user_icon
            this.icon = (SimpleDraweeView) this.findView(R.id.img_link_user_icon);
            // The icon, nick, gender, level, link-type text and status views all use this holder
            // as their click listener. handleClick only acts on the icon and status ids, and every
            // other view falls through to the default case.
            this.icon.setOnClickListener(this);

            // user_nick
            this.nickText = (TextView) this.findView(R.id.user_nick);
            this.nickText.setOnClickListener(this);
            // user_gender
            this.genderIcon = (ImageView) this.findView(R.id.img_gender_mine);
            this.genderIcon.setOnClickListener(this);
            // user_level
            this.levelIcon = (ImageView) this.findView(R.id.img_user_level);
            this.levelIcon.setOnClickListener(this);
            // link_type
            this.linkTypeText = (TextView) this.findView(R.id.link_type);
            this.linkTypeText.setOnClickListener(this);
            // link_type_icon
            this.linkTypeIcon = (ImageView) this.findView(R.id.lin_type_icon);
            //status
            this.statusText = (TextView) this.findView(R.id.status);
            this.statusText.setOnClickListener(this);
            // relation
            this.relationText = (TextView) this.findView(R.id.relation);

            // container
            this.container = (RelativeLayout) this.findView(R.id.container);
        }

        /**
         * Holders are recycled, so each branch below sets text, colour, background, drawable and
         * enabled state again rather than relying on earlier values.
         */
        @Override public void bindData(final LinkApplyUserEntity entity, int position) {
            // When the entity or its user is null the method returns before touching any view, so
            // a recycled row keeps the previous user's content and data.
            if (entity == null || entity.user_info == null) {
                return;
            }
            this.data = entity;
            LinkUserModel user = entity.user_info;
            ImageLoader2.displayHead(user.getPortrait(), this.icon, R.drawable.default_head);
            this.nickText.setText(user.nick);

            CommonUtils.setGenderIcon(this.genderIcon, user.gender);
            CommonUtils.hideLevelIcon(this.levelIcon, user.level, user.gender);

            // A link_type of 0 gets the normal label, background and icon. Any other value gets
            // the guess styling.
            if (this.data.link_type == 0) {
                this.linkTypeText.setText(R.string.link_apply_normal);
                this.linkTypeText.setBackgroundResource(R.drawable.link_type_normal_bg);
                this.linkTypeIcon.setImageResource(R.drawable.link_type_normal_icon);

            } else {
                this.linkTypeText.setText(R.string.link_apply_speak_guess);
                this.linkTypeText.setBackgroundResource(R.drawable.link_type_guess_bg);
                this.linkTypeIcon.setImageResource(R.drawable.link_type_guess_icon);
            }
            // The relation label is hidden on every bind. Only the creator branch can show it
            // again through updateRelation.
            this.relationText.setVisibility(View.GONE);
            // Copies the status view's current params so existing sizes are kept. The alignment
            // rules, right margin and height are then set afresh and applied at the end.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(this.statusText.getLayoutParams());
            // Clears the dot drawable and resets the left padding to 6.5dp, because an earlier
            // bind of this holder may have changed both.
            this.statusText.setCompoundDrawables(null, null, null, null);
            this.statusText.setPadding(DensityUtils.dip2px(getContext(), 6.5f),0,0,0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 16.0f);
            // The creator sees an accept button for status 1 and a linking badge for any other
            // status. Everyone else always sees a disabled badge, showing waiting for status 1 and
            // linking otherwise.
            if (RoomManager.isCreator()) {
                if (this.data.status == 1) {
                    layoutParams.height = DensityUtils.dip2px(getContext(), 30.0f);
                    // The accept button drops the 6.5dp left padding set above.
                    this.statusText.setPadding(0,0,0,0);
                    this.statusText.setText(R.string.link_apply_accept);
                    // Accept is greyed and disabled only while a link is active whose type differs
                    // from this applicant's link_type. For example, an applicant of type 0 during
                    // an active type-0 link stays enabled. When no link is active, the button is
                    // enabled for any applicant.
                    if(LinkStateManager.getInstance().isLinking()&&LinkStateManager.getInstance().getLinkType()!=(this.data.link_type)){
                        this.statusText.setEnabled(false);
                        this.statusText.setTextColor(getContext().getResources()
                                 .getColor(R.color.room_link_17));
                        this.statusText.setBackgroundResource(R.drawable.link_apply_list_accept_grey);
                    }else{
                        this.statusText.setEnabled(true);
                        this.statusText.setTextColor(getContext().getResources()
                                 .getColor(R.color.room_link_03));
                        this.statusText.setBackgroundResource(R.drawable.link_list_accept_nomal_bg);
                    }

                } else {

                    this.statusText.setEnabled(false);
                    layoutParams.height = DensityUtils.dip2px(getContext(), 23.0f);
                    this.statusText.setBackgroundResource(R.drawable.link_list_linking);
                    this.statusText.setTextColor(getContext().getResources().getColor(R.color.room_link_16));
                    this.statusText.setText(R.string.link_apply_linking);
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.link_green_dot);
                    // setCompoundDrawables draws nothing unless the drawable already has bounds,
                    // so the bounds are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    this.statusText.setCompoundDrawables(drawable, null, null, null);
                    this.statusText.setCompoundDrawablePadding(1);
                }
                //set relation
                updateRelation(entity.relation);
            } else {
                this.statusText.setEnabled(false);
                layoutParams.height = DensityUtils.dip2px(getContext(), 23.0f);
                if (this.data.status == 1) {

                    this.statusText.setBackgroundResource(R.drawable.link_list_wating);
                    this.statusText.setText(R.string.link_apply_wating);
                    this.statusText.setTextColor(getContext().getResources()
                            .getColor(R.color.room_link_17));
                    Drawable drawable =
                            getContext().getResources().getDrawable(R.drawable.link_grey_dot);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    this.statusText.setCompoundDrawables(drawable, null, null, null);
                    this.statusText.setCompoundDrawablePadding(1);
                } else {
                    this.statusText.setBackgroundResource(R.drawable.link_list_linking);
                    this.statusText.setText(R.string.link_apply_linking);
                    Drawable drawable =
                            getContext().getResources().getDrawable(R.drawable.link_green_dot);
                    this.statusText.setTextColor(getContext().getResources().getColor(R.color.room_link_16));
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    this.statusText.setCompoundDrawables(drawable, null, null, null);
                    this.statusText.setCompoundDrawablePadding(1);
                }
            }
            // Applied last, after the branch above has chosen the height of 30dp or 23dp.
            this.statusText.setLayoutParams(layoutParams);
        }

        /**
         * Only "befollow" and "mutual" set a fixed label and show the view. "following", the
         * literal string "null", any other value and a null relation all leave it hidden, as
         * bindData set it.
         */
        private void updateRelation(String relation) {
            if (relation != null && relationText != null) {
                switch (relation) {
                    case "befollow":
                        relationText.setText("粉丝");
                        relationText.setVisibility(View.VISIBLE);
                        break;
                    case "following":
                        break;
                    case "mutual":
                        relationText.setText("互相关注");
                        relationText.setVisibility(View.VISIBLE);
                        break;
                    case "null":
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Routes the tap through RoomVisitorAspect instead of handling it here. handleClick runs
         * only if the advice invokes the closure.
         */
        @Override public void onClick(View v) {
            // Routes the click through RoomVisitorAspect's around advice
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
            Object[] args = {this, v, point};
            // The args order of holder, view and join point must match the indexes 0, 1 and 2 that
            // LinkListClickClosure.run reads.
            aspect.aroundOnClick(new LinkListClickClosure(args).linkClosureAndJoinPoint(69648));
        }

        /**
         * Static, so the holder arrives as p. A tap is ignored when ClickUtils.isValidClick
         * rejects it.
         */
        static final void handleClick(LinkListViewHolder p, View v, JoinPoint point) {

            if (ClickUtils.isValidClick(v)) {
                switch (v.getId()) {
                    case R.id.img_link_user_icon:

                        if (p.data != null && p.data.user_info != null) {
                            // A portrait tap posts the applicant's user model for EventBus
                            // subscribers.
                            EventBus.getDefault().post(new UserClickEvent(p.data.user_info));
                        }
                        break;

                    case R.id.status:
                        if (p.data != null && p.data.user_info != null) {
                            Logger.debug("LinkListAdapter:accept:type" + LinkStateManager.getInstance().getLinkType());
                            Logger.debug("LinkListAdapter:accept:count" + LinkStateManager.getInstance().getLinkMicCount());
                            // During an ACTION_LEGACY link, an ACTION_CURRENT applicant is refused
                            // once one mic is linked, and any applicant is refused at two mics.
                            // For example, one legacy mic with a legacy applicant passes this
                            // check, but two mics show the max-count toast.
                            if (LinkStateManager.getInstance().getLinkType() == LinkConstants.ACTION_LEGACY ) {
                                if (LinkStateManager.getInstance().getLinkMicCount() >= 1 && p.data.link_type == LinkConstants.ACTION_CURRENT) {
                                    ToastUtils.show("互动连麦中暂不支持你说我猜连麦");

                                    // break leaves the switch, so no event, socket message or
                                    // tracking call is sent.
                                    break;
                                }else if (LinkStateManager.getInstance().getLinkMicCount() >= 2) {
                                    ToastUtils.show(ResourceHelper.getString(R.string.link_max_count_tip));
                                    break;
                                }
                            }

                            // During an ACTION_CURRENT link, any single linked mic refuses every
                            // applicant, whatever that applicant's type.
                            if (LinkStateManager.getInstance().getLinkType() == LinkConstants.ACTION_CURRENT
                                    && LinkStateManager.getInstance().getLinkMicCount() >= 1) {
                                Logger.debug("LinkListAdapter:accept:你说我我猜return");
                                ToastUtils.show( ResourceHelper.getString(R.string.link_max_guess_link_num));
                                break;
                            }

                            // Posts the accept event before sending. A link_type that matches
                            // neither constant sends no socket message, but the event and the
                            // tracking call still go out.
                            EventBus.getDefault().post(new LinkAcceptEvent(p.data.user_info));
                            if (p.data.link_type == LinkConstants.ACTION_CURRENT) {
                                LinkSocketSender.sendLinkToUser(p.data.user_info.id,
                                        "c.guess_grab_link");
                            } else if (p.data.link_type == LinkConstants.ACTION_LEGACY) {
                                LinkSocketSender.sendLinkToUser(p.data.user_info.id, "c.gm");
                            }

                            // Records the agreement with the room id, the applicant's link type
                            // and the applicant's id.
                            LinkMaiTracker.sendMaiAgree(RoomManager.ins().roomId,
                                    p.data.link_type, p.data.user_info.id);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        public static LinkListViewHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the row itself. Passing the
            // parent still gives the inflated root correct layout params.
            View itemView = layoutInflater.inflate(R.layout.item_link_list, parent, false);
            return new LinkListViewHolder(itemView);
        }
    }
}

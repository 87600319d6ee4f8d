/*
 * Shows a user's relationship list and adapts each row to the list type passed to the constructor.
 * bindViewHolder hands the item at the position to CellHolder.bindData. bindData fills the user
 * views, then shows or hides the follow button, push switch and friend label according to type,
 * relation and enterPushView. Clicks pass through RoomVisitorAspect into the static handleClick
 * via UserRelationshipClickClosure. Follow marks the item mutual and informs the
 * OnItemActionListener, the switch flips stat, sends a request and reports the position, and the
 * row opens the user's home page.
 */
package com.quavatro.cyvozo.business.user.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountToast;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

//用户-粉丝-关注-通知
public class UserRelationshipAdapter extends BaseRecyclerAdapter {

    private OnItemActionListener itemClickListener4;

    /**
     * Every holder must be a BaseRecycleViewHolder; binding goes through bindViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    /**
     * List kind read in each bindData, which handles friend_type, follow_type and fans_type.
     */
    private String type;

    /**
     * The type is fixed for the adapter's life, so one adapter serves one kind of list. A null
     * type makes the String switch in bindData throw NullPointerException.
     */
    public UserRelationshipAdapter(Context context, String type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        // Every view type gets the same relationship item layout.
        holder = new CellHolder(inflater.inflate(R.layout.user_relationship_list_item, parent, false));
        return holder;
    }

    /**
     * Binds only when the list is non-empty, the position is below its size and the item is
     * non-null. Otherwise the row keeps its old contents.
     */
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        List<UserRelationshipEntity.User> data = this.getItems();
        if (data == null || data.size() == 0) {
            return;
        }
        if (position <= data.size() - 1) {
            UserRelationshipEntity.User item = data.get(position);
            if (item != null) {
                holder.bindData(item, position);
            }
        }
    }

    /**
     * Host callbacks. onFollowClicked gets the item already marked mutual, plus its position.
     * onBlockToggled gets the position after stat has been flipped.
     */
    public interface OnItemActionListener {
        void onFollowClicked(UserRelationshipEntity.User user, int position);

        void onBlockToggled(int position);
    }

    public void setOnItemClickListener(OnItemActionListener onItemClickListener) {
        itemClickListener4 = onItemClickListener;
    }

    /**
     * Row holder that stores the bound item and position for handleClick. The follow button,
     * switch image and root layout all send their clicks to it.
     */
    class CellHolder extends BaseRecycleViewHolder<UserRelationshipEntity.User> implements View.OnClickListener {

        SimpleDraweeView portraitView;
        TextView nameView;
        SimpleDraweeView userTypeView;
        ImageView genderView;
        ImageView levelView;
        Button friendLabel;
        TextView idView;
        Button followButton;
        UserRelationshipEntity.User data;
        ImageView msgView;
        int position;
        private RelativeLayout rootView;

        public CellHolder(View itemView) {
            super(itemView);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            userTypeView = (SimpleDraweeView) itemView.findViewById(R.id.img_user_type);

            nameView = (TextView) itemView.findViewById(R.id.tv_username);
            genderView = (ImageView) itemView.findViewById(R.id.img_gender);
            levelView = (ImageView) itemView.findViewById(R.id.img_level);

            friendLabel = (Button) itemView.findViewById(R.id.btn_friend_label);
            idView = (TextView) itemView.findViewById(R.id.txt_tip);

            followButton = (Button) itemView.findViewById(R.id.btn_follow);
            msgView = (ImageView) itemView.findViewById(R.id.img_msg);

            followButton.setOnClickListener(this);
            msgView.setOnClickListener(this);

            rootView = (RelativeLayout) itemView.findViewById(R.id.root);
            rootView.setOnClickListener(this);
        }

        /**
         * Skips rows whose item or user is null, leaving data and position from the previous bind.
         * A null or empty portrait or nick leaves whatever those views already show.
         */
        @Override
        public void bindData(UserRelationshipEntity.User item, int position) {
            if (item == null || item.user == null) {
                return;
            }
            this.data = item;
            this.position = position;

            if (!TextUtils.isEmpty(item.user.getPortrait())) {
                ImageLoader2.displayBannerDp(item.user.getPortrait(), portraitView, R.drawable.default_head, 58, 58);
            }
            CommonUtils.setUserVerifiedIcon(userTypeView,
                    item.user.rank_veri);

            if (!TextUtils.isEmpty(item.user.nick)) {
                nameView.setText(item.user.nick);
            }
            CommonUtils.setGenderIcon(genderView,
                    item.user.gender);

            CommonUtils.hideLevelIcon(levelView,
                    item.user.level, item.user.gender);

            // The friend label shows only for relation mutual, and friend_type hides it again
            // below.
            friendLabel.setVisibility("mutual".equals(item.relation) ? View.VISIBLE : View.GONE);
            idView.setText(item.user.id + "");

            //follow and message
            switch (type) {
                // Friend lists show neither the follow button, the switch nor the label.
                case "friend_type":
                    followButton.setVisibility(View.GONE);
                    msgView.setVisibility(View.GONE);
                    friendLabel.setVisibility(View.GONE);
                    break;
                // Follow lists show the switch only when enterPushView is set, and only then
                // refresh its icon from stat. Rows already bound keep their visibility until they
                // bind again, and type values other than the three cases leave visibility
                // unchanged.
                case "follow_type":
                    msgView.setVisibility(enterPushView ? View.VISIBLE : View.GONE);
                    followButton.setVisibility(View.GONE);
                    if (enterPushView) {
                        setStatIcon(item.stat);
                    }
                    break;
                // Fans lists offer the follow button only for users who are not yet mutual. After
                // a follow click, handleClick sets relation to mutual, so the next bind hides the
                // button.
                case "fans_type":
                    followButton.setVisibility("mutual".equals(item.relation) ? View.GONE : View.VISIBLE);
                    msgView.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Stat 0 shows the off icon, while 1 and any other value show the on icon.
         */
        public void setStatIcon(int state) {
            switch (state) {
                case 0:
                    msgView.setImageResource(R.drawable.push_list_switch_off);
                    break;
                case 1:
                    msgView.setImageResource(R.drawable.push_list_switch_on);
                    break;
                default:
                    msgView.setImageResource(R.drawable.push_list_switch_on);
                    break;
            }
        }

        /**
         * Static join point for onClick, built once when the class loads and used to create each
         * click's runtime join point.
         */
        private static JoinPoint.StaticPart clickJoinPoint;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("UserRelationshipAdapter.java", CellHolder.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.user.account.adapter.UserRelationshipAdapter$CellHolder", "android.view.View", "view", "", "void"), 185);
        }

        // The click is routed through the visitor aspect, which runs handleClick via the closure
        @Override
        public void onClick(View view) {
            RoomVisitorAspect.getInstance().aroundOnClick(new UserRelationshipClickClosure(new Object[]{this, view, Factory.makeJP(clickJoinPoint, this, this, view)}).linkClosureAndJoinPoint(69648));
        }

        /**
         * Dispatches the click after the aspect proceeds, using holder for all state. Clicks on
         * any other view id do nothing.
         */
        static final void handleClick(CellHolder holder, View v, JoinPoint joinPoint) {
            switch (v.getId()) {
                case R.id.btn_follow:
                    // The relation is set to mutual before the listener is called, so the listener
                    // receives the item already in the followed state.
                    holder.data.relation = "mutual";
                    if (holder.getAdapter().itemClickListener4 != null) {
                        holder.getAdapter().itemClickListener4.onFollowClicked(holder.data, holder.position);
                    }

                    break;
                case R.id.img_msg:
                    // Flips stat without touching the icon. Stat 0 sends unblock and becomes 1,
                    // and stat 1 sends block and becomes 0.
                    switch (holder.data.stat) {
                        case 0:  //已经屏蔽
                            //设置为已推送
                            //调用接口
                            UserNotifyModelImpl.notifyUnBlock(String.valueOf(holder.data.user.id)).subscribe(holder.getAdapter().unblockCallback);
                            //修改数据
                            holder.data.stat = 1;
                            AccountToast.show("");
                            break;
                        case 1:  //没有屏蔽
                            UserNotifyModelImpl.notifyBlock(String.valueOf(holder.data.user.id)).subscribe(holder.getAdapter().blockCallback);
                            //修改数据
                            holder.data.stat = 0;
                            AccountToast.show("");
                            break;
                        // Any other stat, for example 2, is blocked and set to 0, without a toast.
                        default:
                            //设置为屏蔽
                            //调用接口
                            UserNotifyModelImpl.notifyBlock(String.valueOf(holder.data.user.id)).subscribe(holder.getAdapter().blockCallback);
                            //修改数据
                            holder.data.stat = 0;
                            break;
                    }
                    // Whichever branch ran, the listener gets the position after stat has changed.
                    if (holder.getAdapter().itemClickListener4 != null) {
                        holder.getAdapter().itemClickListener4.onBlockToggled(holder.position);
                    }
                    break;
                // Opens the user's home page; the context must be a CyvoZoBaseActivity for the
                // cast to succeed.
                case R.id.root:
                    DMGT.openOtherUserHome(((CyvoZoBaseActivity) holder.getContext()),
                            holder.data.user.id);
                    break;
            }

        }

        /**
         * Gives the static handleClick access to the enclosing adapter's listener and callbacks.
         */
        private UserRelationshipAdapter getAdapter() {
            return UserRelationshipAdapter.this;
        }
    }

    private Context context;
    /**
     * Read by bindData for follow_type rows to decide whether the push switch appears.
     */
    private boolean enterPushView;

    public void setEnterPushView(boolean isEnterPushView) {
        enterPushView = isEnterPushView;
    }

    /**
     * Shared by all rows as the subscriber for unblock requests.
     */
    private Action1<BeanResponse<BaseModel>> unblockCallback = new Action1<BeanResponse<BaseModel>>() {
        @Override
        public void call(BeanResponse<BaseModel> response) {
            handleResponse(response);
        }

        public void handleResponse(BeanResponse<BaseModel> response) {
            if (response.success) {
                BaseModel baseModel = response.getData();
                if (baseModel != null) {
                    if (baseModel.dm_error == 0) {
                    } else {
                    }
                }
            }
        }
    };
    /**
     * Shared by all rows as the subscriber for block requests.
     */
    private final Action1<BeanResponse<BaseModel>> blockCallback = new Action1<BeanResponse<BaseModel>>() {
        @Override
        public void call(BeanResponse<BaseModel> response) {
            handleResponse(response);
        }

        public void handleResponse(BeanResponse<BaseModel> response) {
            if (response.success) {
                BaseModel baseModel = response.getData();
                if (baseModel != null) {
                    if (baseModel.dm_error == 0) {
                    } else {
                    }
                }
            }
        }
    };
}

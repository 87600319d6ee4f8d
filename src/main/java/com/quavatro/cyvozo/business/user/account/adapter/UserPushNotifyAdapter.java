/*
 * Shows a list of users with a push switch on each row and keeps each row's stat value in step
 * with block and unblock requests. bindViewHolder takes the item at the position and hands it to
 * CellHolder.bindData, which fills the user views and sets the switch icon from stat. A click goes
 * through RoomVisitorAspect into the static handleClick via UserPushClickClosure. Tapping the
 * switch flips stat and the icon at once and sends the matching request, and the holder's callback
 * sets both back if the server reports failure. Tapping elsewhere on the row opens that user's
 * home page.
 */
package com.quavatro.cyvozo.business.user.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyUserModel;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountToast;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

//用户-推送-通知
public class UserPushNotifyAdapter extends BaseRecyclerAdapter {
    private OnItemClickListener itemClickListener3;

    /**
     * Casts every holder to BaseRecycleViewHolder, so createItemViewHolder must return that type
     * for every view type; binding is delegated to bindViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }


    public UserPushNotifyAdapter(Context context) {
        super(context);
    }

    /**
     * View type 1 inflates the tips layout into a TipsHolder. Any other value, including the 0
     * that getItemViewType returns, gets a CellHolder with the notify user cell layout.
     */
    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new TipsHolder(inflater.inflate(R.layout.room_crowd_item_tips, parent, false));
                break;
            default:
                holder = new CellHolder(inflater.inflate(R.layout.cell_notify_user_list, parent, false));
                break;
        }
        return holder;

    }

    /**
     * Binds only when the item list is non-empty, the position is inside it and the item is
     * non-null. position <= size - 1 means that with 3 items, position 3 is skipped. A skipped row
     * keeps whatever its views showed before.
     */
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        List<NotifyUserModel> data = this.getItems();
        if (data == null || data.size() == 0) {
            return;
        }
        if (position <= data.size() - 1) {
            NotifyUserModel item = data.get(position);
            if (item != null) {
                holder.bindData(item, position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public interface OnItemClickListener {

    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        itemClickListener3 = mOnItemClickListener;
    }

    /**
     * Row holder for one NotifyUserModel. It registers itself as click listener for the switch
     * image and the row container. It remembers the bound model and user so that handleClick and
     * the response callbacks can update them.
     */
    class CellHolder extends BaseRecycleViewHolder<NotifyUserModel> implements View.OnClickListener {
        protected SimpleDraweeView portraitView;
        protected TextView nameView;
        protected SimpleDraweeView userTypeView;
        private ImageView genderView;

        private ImageView levelView;

        protected TextView tipView;
        private ImageView msgView;
        private RelativeLayout rootView;

        public CellHolder(View itemView) {
            super(itemView);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            nameView = (TextView) itemView.findViewById(R.id.tv_username);
            userTypeView = (SimpleDraweeView) itemView.findViewById(R.id.img_user_type);

            genderView = (ImageView) itemView.findViewById(R.id.img_gender);
            levelView = (ImageView) itemView.findViewById(R.id.img_level);
            tipView = (TextView) itemView.findViewById(R.id.txt_tip);
            msgView = (ImageView) itemView.findViewById(R.id.img_msg);
            msgView.setOnClickListener(this);
            rootView = (RelativeLayout) itemView.findViewById(R.id.contain);
            rootView.setOnClickListener(this);

        }

        /**
         * Set by bindData and read by handleClick and both callbacks, so bindData must run before
         * any click reaches this holder.
         */
        private NotifyUserModel currentModel = null;
        private UserModel currentUser = null;

        @Override
        public void bindData(NotifyUserModel item, final int position) {
            // Returns before touching any view when items is null, so currentModel and currentUser
            // keep their previous values.
            if (items == null) {
                return;
            }
            currentModel = item;
            // item.user must be non-null, since bindUser reads its fields without a check.
            currentUser = item.user;
            bindUser(currentUser);
            // Maps stat to the switch icon: 0 shows off, while 1 and any other value show on.
            // handleClick follows the same split when toggling.
            switch (item.stat) {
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
         * Requests the portrait at 100 by 100 through the small image cache. It then sets the
         * verified icon from rank_veri, the nick or a default built from the id, and the gender
         * and level icons.
         */
        private void bindUser(UserModel currentUser) {
            String imUrl = ImageUrlBuilder.buildSizedUrl(currentUser.getPortrait(),
                    100,
                    100);
            ImageLoader.displayWithCache(portraitView,
                    imUrl, ImageRequest.CacheChoice.SMALL);
            CommonUtils.setUserVerifiedIcon(userTypeView,
                    currentUser.rank_veri);
            nameView.setText(CommonUtils.getNickOrDefault(currentUser.nick,
                    currentUser.id));
            // Hides the description row when the description is null or empty and shows it with
            // its text otherwise, so a recycled row never keeps an earlier user's text.
            if (TextUtils.isEmpty(currentUser.description)) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(currentUser.description);
            }
            CommonUtils.setGenderIcon(genderView,
                    currentUser.gender);

            CommonUtils.hideLevelIcon(levelView,
                    currentUser.level, currentUser.gender);
        }

        /**
         * Static join point describing CellHolder.onClick. It is built once when the class loads
         * and reused by every click to create the runtime join point.
         */
        private static org.aspectj.lang.JoinPoint.StaticPart clickJoinPoint;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("UserPushNotifyAdapter.java", CellHolder.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.user.account.adapter.UserPushNotifyAdapter$CellHolder", "android.view.View", "", "", "void"), 159);
        }

        // The click is routed through the visitor aspect, which runs handleClick via the closure
        @Override
        public void onClick(View v) {
            RoomVisitorAspect.getInstance().aroundOnClick(new UserPushClickClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
        }

        /**
         * Runs the click after the aspect proceeds. Being static, it reaches row state only
         * through holder; the joinPoint argument is not read here.
         */
        static final void handleClick(CellHolder holder, View v, org.aspectj.lang.JoinPoint joinPoint) {
            switch (v.getId()) {
                case R.id.img_msg:
                    // Toggles optimistically: the icon and stat change before the request answers,
                    // and the subscribed callback restores them on failure. For stat 0 the user is
                    // unblocked and stat becomes 1; for 1 the user is blocked and stat becomes 0.
                    switch (holder.currentModel.stat) {
                        case 0:  //已经屏蔽
                            //设置为已推送
                            //调用接口
                            UserNotifyModelImpl.notifyUnBlock(String.valueOf(holder.currentUser.id)).subscribe(holder.unblockCallback);
                            //改变图标
                            holder.msgView.setImageResource(R.drawable.push_list_switch_on);
                            //修改数据
                            holder.currentModel.stat = 1;
                            AccountToast.show("");
                            break;
                        case 1:  //没有屏蔽
                            UserNotifyModelImpl.notifyBlock(String.valueOf(holder.currentUser.id)).subscribe(holder.blockCallback);
                            holder.msgView.setImageResource(R.drawable.push_list_switch_off);
                            holder.currentModel.stat = 0;
                            AccountToast.show("");
                            break;
                        // bindData shows any stat other than 0 or 1, for example 2, as on. A click
                        // therefore blocks it and sets stat to 0, with no toast in this branch.
                        default:
                            //设置为屏蔽
                            //调用接口
                            UserNotifyModelImpl.notifyBlock(String.valueOf(holder.currentUser.id)).subscribe(holder.blockCallback);
                            holder.msgView.setImageResource(R.drawable.push_list_switch_off);
                            holder.currentModel.stat = 0;
                            break;
                    }
                    break;
                // The container and any other view id open the clicked user's home page. The
                // holder's context must be a CyvoZoBaseActivity, or the cast throws
                // ClassCastException.
                case R.id.contain:
                    DMGT.openOtherUserHome(((CyvoZoBaseActivity) holder.getContext()),
                            holder.currentUser.id);
                    break;
                default:
                    DMGT.openOtherUserHome(((CyvoZoBaseActivity) holder.getContext()),
                            holder.currentUser.id);
                    break;
            }
        }


        /**
         * Answers the unblock request. Success with a non-null body and dm_error 0 keeps the new
         * on state. A failed response or a non-zero dm_error sets the icon back to off and stat to
         * 0, and success with a null body changes nothing. It reads currentModel when the response
         * arrives, so it acts on whichever item the holder is bound to at that moment.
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
                            msgView.setImageResource(R.drawable.push_list_switch_off);
                            currentModel.stat = 0;
                        }
                    }
                } else {
                    msgView.setImageResource(R.drawable.push_list_switch_off);
                    currentModel.stat = 0;
                }
            }
        };
        /**
         * Mirrors unblockCallback for the block request: a failed response or a non-zero dm_error
         * restores the on icon and stat 1.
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
                            msgView.setImageResource(R.drawable.push_list_switch_on);
                            currentModel.stat = 1;
                        }
                    }
                } else {
                    msgView.setImageResource(R.drawable.push_list_switch_on);
                    currentModel.stat = 1;
                }
            }
        };
    }


    /**
     * Holder for the tips layout; bindData ignores the item and sets the same fixed text each
     * time.
     */
    class TipsHolder extends BaseRecycleViewHolder<PKRankingListModel.PKModel> {
        TextView tipText;

        public TipsHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.tv_tips);
        }


        @Override
        public void bindData(PKRankingListModel.PKModel item, int position) {
            tipText.setText("");
        }
    }
}

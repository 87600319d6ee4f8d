/*
 * Shows gift contributors in a user info list: each row has a portrait, badges, name, contribution
 * count and follow button, and a hidden contributor shows a mystery placeholder instead. Row and
 * follow clicks both reach onClick, which bundles the holder, view and an AspectJ join point into
 * UserInfoContributorClickClosure for RoomVisitorAspect.aroundOnClick. The closure's run then
 * calls handleClick. Following or unfollowing updates the relation on both user2 and model through
 * onUploadFinished, so the row redraws with the latest relation.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.business.room.cell.FirstContributorHeaderViewHolder;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.upload.UploadListener;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.SpanUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UserInfoGiftContributorListAdapter extends GiftContributorAdapter {

   public UserInfoGiftContributorListAdapter(Activity activity) {
      super(activity);
   }

   @Override
   protected ArrayListAdapter.ItemHolder<GiftContributorModel> createHolder(int position, LayoutInflater inflater) {
      // Every row gets a new holder; the position argument is not used.
      return new UserInfoGiftContributorListAdapter.UserInfoContributorViewHolder(inflater);
   }

   public class UserInfoContributorViewHolder extends FirstContributorHeaderViewHolder implements View.OnClickListener, UploadListener {

      /**
       * Static description of this holder's onClick(View), built once in the static block; each
       * click turns it into a per-call join point.
       */
      private static JoinPoint.StaticPart clickPoint;
      protected GiftContributorModel model;
      protected ImageView followButton;
      protected UserModel user2;


      public UserInfoContributorViewHolder(LayoutInflater inflater) {
         super(inflater);
         this.model = null;
         this.user2 = null;
         this.portraitView.setPadding(0, 0, 0, 0);
         this.followButton = (ImageView)this.findView(R.id.img_follow);
         // The follow button and the whole row share this listener; handleClick separates them by
         // view id.
         this.followButton.setOnClickListener(this);
         this.itemView.setOnClickListener(this);
         this.usernameText.setMaxWidth(this.activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_85));
      }

      private static void initJoinPoint() {
         Factory factory = new Factory("UserInfoGiftContributorListAdapter.java", UserInfoGiftContributorListAdapter.UserInfoContributorViewHolder.class);
         clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.adapter.UserInfoGiftContributorListAdapter$UserInfoContributorViewHolder", "android.view.View", "v", "", "void"), 101);
      }

      @Override
      public int getLayoutId() {
         return R.layout.cell_userinfo_gift_contributor;
      }

      @Override
      public void bindData(GiftContributorModel item, int position) {
         this.model = item;
         this.loadPortrait(item.user.getPortrait(), true, 38, 38);
         CommonUtils.setUserVerifiedIcon(this.userTypeView, item.user.rank_veri, new Object[0]);
         this.bindName(item.user.nick, item.user.id);
         CommonUtils.setGenderIcon(this.genderImage, item.user.gender);
         CommonUtils.hideLevelIcon(this.levelImage, item.user.level, item.user.gender);
         // Shows the contribution count inside the localized text, with the number drawn in its
         // own color.
         SpanUtils.setNumberColor(this.coinCountText, R.string.room_contributor_contribution, item.contribution, this.levelImage.getContext().getResources().getColor(R.color.inke_color_119));
         this.user2 = item.user;
         // The model's relation is copied onto the user first, because isFollowing and the button
         // image below are both derived from it.
         this.user2.relation = this.model.relation;
         // The user is stored on the button so handleClick can get it back from the clicked view.
         this.followButton.setTag(this.user2);
         this.user2.isFollowing = CommonUtils.isFollowRelation(this.user2.relation);
         CommonUtils.setFollowImage(this.followButton, this.user2.isFollowing, this.user2.relation);
         // Only hide == 1 shows the mystery text and hides content and follow button; any other
         // value shows the normal row. Both branches set all three views, so recycled rows never
         // keep a stale visibility.
         if(item.hide == 1) {
            this.contentLayout.setVisibility(View.GONE);
            this.mysteryText.setVisibility(View.VISIBLE);
            this.followButton.setVisibility(View.GONE);
         } else {
            this.mysteryText.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.followButton.setVisibility(View.VISIBLE);
         }

      }

      static final void handleClick(UserInfoGiftContributorListAdapter.UserInfoContributorViewHolder holder, View view, JoinPoint point) {
         // The follow button id toggles following; every other id, such as the row itself, opens
         // the user info dialog.
         switch(view.getId()) {
         case R.id.img_follow:
            holder.toggleFollow((UserModel)view.getTag());
            return;
         default:
            MyRoomUserInfoDialog uinfo_dlg = new MyRoomUserInfoDialog(holder.activity);
            // The holder's onUploadFinished is passed as the callback, so a follow change made in
            // the dialog updates this row's relation and button.
            uinfo_dlg.setData2(holder.user2, true, holder::onUploadFinished, "");
            // The dialog is announced through MessageDispatcher before its chat listener is set
            // and it is shown.
            MessageDispatcher.getInstance().dispatch(3036, 0, 0, uinfo_dlg);
            uinfo_dlg.setPrivateChatListener(RoomManager.ins().privateChatListener);
            uinfo_dlg.show();
         }
      }

      // Click handling is routed through the visitor aspect
      @Override
      public void onClick(View v) {
         // A new join point per click, bound to this holder and the clicked view.
         JoinPoint point = Factory.makeJP(clickPoint, this, this, v);
         RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
         Object[] args = new Object[]{this, v, point};
         // handleClick is reached only through the closure's run, so the aspect decides whether
         // and when the click is handled.
         aspect.aroundOnClick(new UserInfoContributorClickClosure(args).linkClosureAndJoinPoint(69648));
      }

      protected void toggleFollow(UserModel userModel) {
         // If requireLogin returns false, the follow state is left as it is.
         if(UserManager.getInstance().requireLogin(this.activity)) {
            if(userModel.isFollowing) {
               UserInfoCtrl.getImpl().unfollowUser(userModel);
            } else {
               UserInfoCtrl.followUser(userModel);
            }

            // The local flag flips right after the request is issued, without waiting for a
            // result, and onUploadFinished then redraws the button from it.
            userModel.isFollowing = !userModel.isFollowing;
            this.onUploadFinished(userModel.isFollowing);
         }
      }

      @Override
      public void onUploadFinished(boolean result) {
         // user2 and model stay null until bindData runs, so each step checks them first.
         if(this.user2 != null) {
            this.user2.relation = CommonUtils.getRelationLabel(this.user2.relation, result);
         }

         if(this.model != null && this.user2 != null) {
            this.model.relation = this.user2.relation;
         }

         if(this.user2 != null) {
            CommonUtils.setFollowImage(this.followButton, CommonUtils.isFollowRelation(this.user2.relation), this.user2.relation);
         }

      }

      static {
         // Builds the click join point when the class loads, before any onClick can use it.
         initJoinPoint();
      }
   }
}

/*
 * Drives another user's home page: it holds a UserHomeView weakly and delegates data, relationship
 * and block-list work to UserHomeModelImpl, which receives this presenter. The three network loads
 * subscribe with DefaultSubscriber and collect their subscriptions in one CompositeSubscription.
 * Follow, unfollow and relation refresh are handed to the model without a subscription here.
 * dispatchUserData passes new user data to the shared UserInfoStore, then the view, then the
 * model.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import android.util.Log;

import com.quavatro.cyvozo.business.user.account.model.IUserHomeModel;
import com.quavatro.cyvozo.business.user.account.model.UserHomeModelImpl;
import com.quavatro.cyvozo.business.user.account.store.UserInfoStore;
import com.quavatro.cyvozo.business.user.account.ui.view.UserHomeView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.store.EnumValuePair;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class UserHomePresenter extends com.quavatro.cyvozo.business.room.roompk.presenter.BasePresenter {

    private WeakReference<UserHomeView> viewRef;

    /**
     * Collects the subscriptions made by loadUserInfo, loadBlackList and loadStateBlackList.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private IUserHomeModel model;

    public UserHomePresenter(UserModel userModel, UserHomeView IUserHomeView) {
        this.model = new UserHomeModelImpl(userModel, this);
        this.viewRef = new WeakReference(IUserHomeView);
    }

    public void dispatchUserData(UserModel userModel){
        Log.d("feature-user-profile", "UserHomePresenter: setData: dispatch");
        UserInfoStore.getStore().dispatch(new EnumValuePair<>(UserInfoStore.UserInfoAction.Update, userModel));
        // The view may already be collected; the store update above and the model update below
        // still happen in that case.
        if (getView() != null) {
            getView().setData(userModel);
        }

        if (model != null) {
            model.setUserModel(userModel);
        }
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // No onNext is overridden on this subscriber, so any UI change after the load does not
        // come from this subscription.
        Subscription subscription = model.getUserInfo()
                .subscribe(new DefaultSubscriber("UserHomePresenter getUserInfo()"));
        subscriptions.add(subscription);
    }


    public int getUserId() {
        return model.getUserId();
    }

    /**
     * 移出黑名单
     */
    public void loadBlackList() {
        Subscription subscription = model.popOutBlackList()
                .subscribe(new DefaultSubscriber("UserHomePresenter popOutBlackList()"));
        subscriptions.add(subscription);
    }

    /**
     * 取消关注
     */
    public void unfollowUser(UserModel target) {
        model.unfollowUser(target);
    }

    /**
     * 关注用户
     */
    public void followUser(UserModel target) {
        model.followUser(target);
    }


    /**
     * 请求关注关系
     */
    public void refreshRelation() {
        model.getUserRelationWithoutCache();
    }

    /**
     * 个人主页关注的文字变化
     */
    public void onRelationChanged(boolean isFollow) {
        // If the view has been collected, the relation change is dropped without effect.
        if (getView() != null) {
            getView().setUserHomeTextByRelation(isFollow);
        }
    }

    /**
     * 获取黑名单本地是否有缓存
     */
    public boolean hasBlocked() {
        // Returns the model's locally held flag; no request is made. isBeFollowed and isBeBlocked
        // read their flags the same way.
        return model.isHasLaHei();
    }


    /**
     * 获取是否有关注本地是否有缓存
     */
    public boolean isBeFollowed() {
        return model.isBeFollow();
    }

    /**
     * 设置黑名单关闭状态
     */
    public void setHasBlocked(boolean state) {
        model.setHasLaHei(state);
    }


    //被拉黑
    public boolean isBeBlocked() {
        return model.isBeLaHeied();
    }

    public void setBeBlocked(boolean state) {
        model.setBeLaHeied(state);
    }

    //取消缓存
    public void clearRelationCache() {
        model.clearUserRelationCache();
    }

    //获取用户信息
    public UserModel getUserModel() {
        return model.getUserModel();
    }

    //请求个人主页黑名单的开关状态
    public void loadStateBlackList() {
        Subscription subscription = model.getStateBlackList()
                .subscribe(new DefaultSubscriber("UserHomePresenter getStateBlackList()"));
        subscriptions.add(subscription);

    }

    private UserHomeView getView() {
        return (this.viewRef == null || this.viewRef.get() == null) ? null : this.viewRef.get();
    }

    public void trackEnter() {
        TrackMessEnter trackMessEnter = new TrackMessEnter();
        // getUserModel is dereferenced directly, so it must be non-null when tracking. The id is
        // sent as a string with enter fixed to otheruc.
        trackMessEnter.obj_uid = String.valueOf(getUserModel().id);
        trackMessEnter.enter = "otheruc";
        Trackers.sendTrackData(trackMessEnter);
    }


}

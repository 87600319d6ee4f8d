/*
 * A full-width entrance cell that shows up to three user avatars, and tapping anywhere on it opens
 * a fixed in-app link through UrlRouter with the source "follow". bindData fills the avatar slots
 * from the model's user list and then starts a staggered pulse in which each avatar shrinks and
 * grows back. The animating flag and the animationRound counter are shared between
 * startScaleAnimation and the listener on the last set. Together they let one run repeat for
 * several rounds, and they turn a rebind during a run into a no-op.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.room.entity.live.FollowPickEntranceModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class HomeFollowPickHolder extends BaseRecycleViewHolder {

    private SimpleDraweeView user1Avatar;
    private SimpleDraweeView user2Avatar;
    private SimpleDraweeView user3Avatar;
    /**
     * This flag is true from the start of a run until its final round ends, and while it is set,
     * new calls to startScaleAnimation return at once.
     */
    private boolean animating = false;

    /**
     * The link opened when the item is tapped; it is kept in its encoded form.
     */
    private String pickUrl = "blive://pname=rn&moduleName=Pick&disablepopgesture=1&data=%7B%22from%22%3A%22follow%22%7D";

    public HomeFollowPickHolder(View itemView) {
        super(itemView);

        user1Avatar = (SimpleDraweeView) itemView.findViewById(R.id.pick_user1);
        user2Avatar = (SimpleDraweeView) itemView.findViewById(R.id.pick_user2);
        user3Avatar = (SimpleDraweeView) itemView.findViewById(R.id.pick_user3);
        ViewGroup.LayoutParams params =  itemView.getLayoutParams();
        // The width is forced to the full screen width whatever the layout says. This needs the
        // item view to already carry layout params.
        params.width = DensityUtils.getScreenWidth(getContext());
        itemView.setLayoutParams(params);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.openLink(getContext(), pickUrl, "follow");
            }
        });
    }


    /**
     * Counts the restarts within the current run; it is reset to 0 each time a new run begins.
     */
    private int animationRound;

    private void startScaleAnimation(View view1, View view2, View view3) {
        if (animating){
            return;
        }
        animating = true;
        animationRound = 0;
        // Each of these animators scales one axis from 1 down to 0.2 and back to 1 over 500 ms.
        Animator animator1 = ObjectAnimator.ofFloat(view1,"scaleX",1f,0.2f,1f);
        animator1.setDuration(500);
        Animator animator2 = ObjectAnimator.ofFloat(view1,"scaleY",1f,0.2f,1f);
        animator2.setDuration(500);
        Animator animator3 = ObjectAnimator.ofFloat(view2,"scaleX",1f,0.2f,1f);
        animator3.setDuration(500);
        Animator animator4 = ObjectAnimator.ofFloat(view2,"scaleY",1f,0.2f,1f);
        animator4.setDuration(500);
        Animator animator5 = ObjectAnimator.ofFloat(view3,"scaleX",1f,0.2f,1f);
        animator5.setDuration(500);
        Animator animator6 = ObjectAnimator.ofFloat(view3,"scaleY",1f,0.2f,1f);
        animator6.setDuration(500);
        final AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(animator1,animator2);
        // Start delays of 2000, 2250 and 2500 ms make the three avatars pulse one after another,
        // 250 ms apart.
        animatorSet1.setStartDelay(2000);
        final AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animator3,animator4);
        animatorSet2.setStartDelay(2250);
        final AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(animator5,animator6);
        animatorSet3.setStartDelay(2500);
        animatorSet1.start();
        animatorSet2.start();
        animatorSet3.start();
        // The listener sits on the third set because it finishes last, at 2500 + 500 = 3000 ms.
        // When it ends, all three sets are restarted together with their delays applied again.
        animatorSet3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarts happen while the round is 0, 1 and 2, so the run plays four cycles of
                // about 3 s each. When the fourth cycle ends the round is 3, and animating is
                // cleared.
                if (animationRound <= 2){
                    animatorSet1.start();
                    animatorSet2.start();
                    animatorSet3.start();
                    animationRound++;
                }else {
                    animating = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    @Override
    public void bindData(Object item, int position) {
        // Items of other types are ignored, which leaves the previous avatars on screen.
        if (null != item && item instanceof FollowPickEntranceModel.FollowPickEntranceData) {
            FollowPickEntranceModel.FollowPickEntranceData data = (FollowPickEntranceModel.FollowPickEntranceData) item;
            // A null or empty user list changes nothing and starts no animation.
            if (!CollectionUtils.isEmpty(data.users)) {
                FollowPickEntranceModel.PickEntranceUser user1 = null;
                FollowPickEntranceModel.PickEntranceUser user2 = null;
                FollowPickEntranceModel.PickEntranceUser user3 = null;
                // Lists of size 1 to 3 fill that many slots. Four or more users fill the three
                // slots with the first three users.
                if (data.users.size() == 1){
                    user1 = data.users.get(0);
                }else if (data.users.size() == 2){
                    user1 = data.users.get(0);
                    user2 = data.users.get(1);
                }else if (data.users.size() >= 3){
                    user1 = data.users.get(0);
                    user2 = data.users.get(1);
                    user3 = data.users.get(2);
                }
                // Slot 1 is filled whenever the list is non-empty. Slots 2 and 3 are cleared with
                // a null Uri when unused, so a recycled holder shows no avatars left over from an
                // earlier item.
                if (null != user1) {
                    // Each portrait is requested at 100×100 through the small image cache.
                    String portrait = ImageUrlBuilder.buildSizedUrl(user1.portrait, 100, 100);
                    ImageLoader.loadImage(user1Avatar, portrait, ImageRequest.CacheChoice.SMALL);
                }
                if (null != user2) {
                    String portrait = ImageUrlBuilder.buildSizedUrl(user2.portrait, 100, 100);
                    ImageLoader.loadImage(user2Avatar, portrait, ImageRequest.CacheChoice.SMALL);
                } else {
                    user2Avatar.setImageURI((Uri) null);
                }
                if (null != user3) {
                    String portrait = ImageUrlBuilder.buildSizedUrl(user3.portrait, 100, 100);
                    ImageLoader.loadImage(user3Avatar, portrait, ImageRequest.CacheChoice.SMALL);
                } else {
                    user3Avatar.setImageURI((Uri) null);
                }
                // This call is made on every bind, but it has no effect while a run is still in
                // progress.
                startScaleAnimation(user1Avatar,user2Avatar,user3Avatar);
            }

        }
    }
}

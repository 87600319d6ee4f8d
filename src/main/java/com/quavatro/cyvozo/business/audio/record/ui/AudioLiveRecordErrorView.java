/*
 * Shows the error state of a recorded audio room: the host's nickname and portrait, an error title
 * and a back control. Clicks are wrapped in an AspectJ join point and handed to
 * RoomVisitorAspect's around advice through ErrorViewAdviceClosure, which calls the static
 * handleClick; the back text then asks the fragment given via setFragment to leave the room.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.image.SizedImageLoader;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioLiveRecordErrorView extends CustomBaseViewRelative implements View.OnClickListener {
    private SimpleDraweeView errorImage;
    private TextView titleText;
    private TextView backText;
    private View errorClickView;
    private AudioLiveRoomBaseFragment fragment = null;

    private SimpleDraweeView headImage;
    private TextView nameText;

    public AudioLiveRecordErrorView(Context context) {
        super(context);
    }

    /**
     * setTitle and setErrorMsg both write titleText. Either one is only valid after initViews.
     */
    public void setTitle(String msg) {
        titleText.setText(msg);
    }

    @Override protected int getLayoutId() {
        return R.layout.audio_live_record_no_data;
    }

    @Override protected void initViews() {
        errorClickView = this.findViewById(R.id.error_click_view);
        // error_click_view also gets this listener, so it takes touches, but handleClick has no
        // case for its id and does nothing more.
        errorClickView.setOnClickListener(this);

        errorImage = (SimpleDraweeView) this.findViewById(R.id.img_error);
        headImage = (SimpleDraweeView) this.findViewById(R.id.iv_big_head);

        titleText = (TextView) this.findViewById(R.id.txt_error);
        backText = (TextView) this.findViewById(R.id.tv_back);
        nameText = (TextView) this.findViewById(R.id.tv_name);
        backText.setOnClickListener(this);
    }

    public void setFragment(AudioLiveRoomBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setErrorMsg(String errMsg) {
        titleText.setText(errMsg);
    }

    public void setErrorImg(int resId) {
        errorImage.setImageResource(resId);
    }

    /**
     * Built once when the class loads, describing the public void onClick(View v) execution as the
     * static part of each join point made in onClick.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioLiveRecordErrorView.java", AudioLiveRecordErrorView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.record.ui.AudioLiveRecordErrorView",
                "android.view.View", "v", "", "void"), 84);
    }

    /**
     * The handler body is not run directly: the aspect's around advice receives a closure holding
     * this view, v and the join point, and handleClick runs only if the advice proceeds through
     * it.
     */
    @Override public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, point};
        aspect.aroundOnClick(new ErrorViewAdviceClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static so the closure can call it with the view as target; it reads the private fragment
     * field and does nothing for tv_back if setFragment was never called.
     */
    static final void handleClick(AudioLiveRecordErrorView target, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.tv_back:
                if (target.fragment != null) {
                    target.fragment.leaveRoom();
                }
                break;
        }
    }

    /**
     * A null model or creator leaves all views unchanged, and an empty nick keeps the previous
     * name text.
     */
    public void setLiveModel(LiveModel cachedCurrentLive) {
        if (cachedCurrentLive != null) {
            UserModel creator = cachedCurrentLive.creator;
            if (creator != null) {
                if (!TextUtils.isEmpty(creator.nick)) {
                    nameText.setText(creator.nick);
                }

                // The resolved portrait URL feeds both the head image and, sized to 120 by 120 dp,
                // the error image.
                String imageUrl = ImageUrlBuilder.resolveUrl(creator.getPortrait());
                ImageLoader.displayImage(headImage, imageUrl, ImageRequest.CacheChoice.DEFAULT);
                SizedImageLoader.displayBannerDp(imageUrl, errorImage, 0, 120, 120);
            }
        }
    }
}

/*
 * Compound view that shows one matched user's avatar, nickname and gender icon, looked up from its
 * layout in initViews and filled through setData.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.gender.GenderIconHelper;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

public class MakeFriendMatchUserView extends CustomBaseViewLinear {
    //用户头像
    private SimpleDraweeView avatarView;
    //用户昵称
    private TextView nameText;
    //性别
    private ImageView genderIcon;

    public MakeFriendMatchUserView(Context context) {
        super(context);
    }

    public MakeFriendMatchUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_make_friend_match_user;
    }

    @Override
    protected void initViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.head_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        genderIcon = (ImageView) findViewById(R.id.iv_sex);
    }

    /**
     * An empty url or name leaves the current avatar or nickname as it is rather than clearing it,
     * so a reused view can keep older values, while the gender icon is set on every call; the
     * avatar uses default_head as placeholder and 80 by 80 as sizes.
     */
    public void setData(String url,String name,int gender){
        if(!TextUtils.isEmpty(url)){
            ImageLoader2.displayBannerDp(url,avatarView, R.drawable.default_head,80,80);
        }
        if(!TextUtils.isEmpty(name)){
            nameText.setText(name);
        }
        GenderIconHelper.setGenderIcon(genderIcon,gender);
    }
}

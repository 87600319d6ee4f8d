/*
 * Shows the portrait album carried by a user's auth extra as a pager banner that fills its parent.
 * UserTickerAdapter builds the pages, and the base class receives the album through setData. Item
 * clicks do nothing, and page changes behave exactly as in the base class.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.business.user.account.ui.adapter.UserTickerAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class UserBannerView extends UserBaseBannerView<UserModel.UserAuthExtra.PortraitAlbum> {

    public UserBannerView(Context context) {
        super(context);
    }

    @Override
    protected int getReallyHeight() {
        return ViewGroup.LayoutParams.FILL_PARENT;
    }

    @Override
    protected BannerBasePagerAdapter createAdapter() {
        // The context is cast to Activity, so this view must be created with an Activity context
        // or adapter creation throws ClassCastException.
        return new UserTickerAdapter((Activity)getContext(),
                FrameLayout.LayoutParams.FILL_PARENT, getReallyHeight());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_ticker_home_rec;
    }

    public void setAlbumData(UserModel.UserAuthExtra authExtra) {
        // A null extra or album leaves the banner showing whatever it had before.
        if (null == authExtra || null == authExtra.portrait_album) {
            return;
        }
        setData(authExtra.portrait_album);
    }

    @Override
    public void onItemClick(View view, int pos) {

    }

    @Override
    public void onPageSelected(int pos) {
        super.onPageSelected(pos);
    }
}

package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

/**
 * 个人中心相册
 */
public class UserTickerAdapter extends BannerBasePagerAdapter<UserModel.UserAuthExtra.PortraitAlbum> {
    private LayoutInflater inflater;

    /**
     * Width and height go to the base pager adapter, and createViewHolder passes them to every
     * page it builds.
     */
    public UserTickerAdapter(Activity context, int width, int height) {
        super(width, height);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected BannerItemHolder<UserModel.UserAuthExtra.PortraitAlbum> createViewHolder() {
        return new PortraitAlbumHolder(inflater, width, height);
    }

    /**
     * One page per portrait album entry. It shows model.img, or the tab_room_moren drawable as the
     * fallback.
     */
    private static class PortraitAlbumHolder extends BannerItemHolder<UserModel.UserAuthExtra.PortraitAlbum> {

        private SimpleDraweeView photoView;

        public PortraitAlbumHolder(LayoutInflater inflater, int width, int height) {
            super(inflater, width, height);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.user_ticker_home_rec_cell;
        }

        @Override
        protected void initView(View pagerView) {
            // The photo view is looked up in itemView, not in the passed pagerView. If itemView is
            // null, photoView stays null.
            if(itemView!=null){
                photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo_show);
            }
        }

        @Override
        public void bindData(UserModel.UserAuthExtra.PortraitAlbum model, int position) {
            // A null model leaves the page's previous image in place.
            if(model !=null){
                ImageLoader2.displayImageOrDefault(model.img,photoView, R.drawable.tab_room_moren);
            }
        }
    }
}

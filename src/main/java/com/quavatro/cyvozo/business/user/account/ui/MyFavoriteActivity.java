package com.quavatro.cyvozo.business.user.account.ui;

import com.quavatro.cyvozo.business.audio.favorite.ui.MyFavoriteListView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * The user's favourite audio rooms (opened by DMGT.openMyFavorite): one page, the list.
 */
public class MyFavoriteActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        showPage(MyFavoriteListView.class, null);
    }
}

/*
 * Builds a ViewParam from the launching intent's extras (image URL list, start index, user id,
 * image type) and shows EditAlbumPageView with it, with swipe-back turned off.
 */
package com.quavatro.cyvozo.business.user.album;

import android.os.Bundle;

import com.quavatro.cyvozo.business.user.album.widget.EditAlbumPageView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

import java.util.ArrayList;

public class UserAlbumActivity extends OnePageSwipebackActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override protected void initLayout() {
        ArrayList<String> urls = this.getIntent().getStringArrayListExtra("img_urls");
        // Missing index or user id extras fall back to 0, while a missing URL list or type comes
        // back as null.
        int index = this.getIntent().getIntExtra("img_index", 0);
        int userId = this.getIntent().getIntExtra("user_id", 0);
        String type = this.getIntent().getStringExtra("img_type");
        ViewParam param = new ViewParam();
        param.data = urls;
        param.index = index;
        param.type = type;
        param.objectType = userId;
        showView(EditAlbumPageView.class, param);
        setSwipeBackEnable(false);
    }
}

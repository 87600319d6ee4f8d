package com.quavatro.cyvozo.business.audio.background.ui;

import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * The room background page (DMGT.openRoomBackground): shows RoomBackgroundListView, which reads
 * key_live_id and key_selected_bg_id from the launching intent's extras. The preview's result
 * (request code 12) reaches the list view through OnePageSwipebackActivity.
 */
public class RoomBackgroundActivity extends OnePageSwipebackActivity {

    @Override
    protected void initLayout() {
        ViewParam param = new ViewParam();
        param.extras = getIntent().getExtras();
        showView(RoomBackgroundListView.class, param);
    }
}

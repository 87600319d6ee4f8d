/*
 * Hosts the channel view on its own page. It forwards the tab key and title from the launching
 * intent into the view's extras and adds a flag marking that the tab runs inside an activity.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.main.channel.view.HomeHallChannelView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class ChannelActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        Intent intent = getIntent();
        if (intent != null) {
            String tabKey = intent.getStringExtra("TAB_KEY");
            String tabTitle = intent.getStringExtra("TAB_TITLE");
            // Both extras must be non-empty. Otherwise no view is shown and the page stays blank.
            if(!TextUtils.isEmpty(tabKey) && !TextUtils.isEmpty(tabTitle)) {
                ViewParam  commonVP = new ViewParam();
                Bundle bundle = new Bundle();
                bundle.putString("TAB_KEY",tabKey);
                bundle.putString("TAB_TITLE",tabTitle);
                bundle.putBoolean("TAB_IN_ACTIVITY", true);
                commonVP.extras = bundle;
                showView(HomeHallChannelView.class,commonVP);
            }
        }
    }

}

/*
 * Hosts HomeChoiceAreaView as a single swipe-back page and hands it the launching intent's extras.
 * On destruction it announces the stored area name to EventBus subscribers.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import android.content.Intent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.event.CityInfo;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

public class HomeChoiceAreaActivity extends OnePageSwipebackActivity{

    @Override
    protected void initPage() {
        Intent intent = getIntent();
        ViewParam vp = new ViewParam();
        vp.extras = intent.getExtras();
        showPage(HomeChoiceAreaView.class, vp);
    }

    /**
     *  关闭时发送当前选择的城市 "CHOICE_AREA_NAME"
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Falls back to the hall_rec string when no area name is stored; the event is posted on
        // every destroy, whether or not the choice changed.
        String cityInfo = PreferenceManager.getInstance().getString("CHOICE_AREA_NAME", ResourceUtils.getString(R.string.hall_rec));
        EventBus.getDefault().post(new CityInfo(cityInfo));
    }
}

/*
 * Hosts the topic gather list as the single page of a swipe-back activity: initPage builds a
 * TopicGatherView through ViewFactory, adds it to the container at full size, then calls
 * onSelected and onResume on it.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

public class TopicGatherActivity extends OnePageSwipebackActivity {
    private BaseTabView tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        Class viewclazz = TopicGatherView.class;
        ViewParam param = new ViewParam();
        this.tabView = ViewFactory.createTabView(this,viewclazz,param);
        // If ViewFactory returns null, the page stays empty.
        if(tabView != null) {
            ViewGroup layout = getContainer();
            layout.addView(tabView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // onSelected is what starts the first refresh in TopicGatherView.
            tabView.onSelected();
            tabView.onResume();
        }
    }
}

/*
 * Implements TabViewFactory by building a TabTalentView for the given context.
 */
package com.quavatro.cyvozo.business.tab;

import android.content.Context;

import com.quavatro.cyvozo.business.tab.view.TabTalentView;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.tabsdk.TabViewFactory;

public class TalentTabProvider implements TabViewFactory {

    /**
     * Returns a new view on every call; nothing is cached here.
     */
    @Override
    public BaseTabView createView(Context context) {
        return new TabTalentView(context);
    }
}

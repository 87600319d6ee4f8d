/*
 * Creates, from a Context, the BaseTabView shown for a tab.
 */
package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;

public interface TabViewFactory {

    /**
     * 根据上下文创建目标tab显示的view
     */
    public BaseTabView createView(Context context);

}

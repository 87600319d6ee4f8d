/*
 * Shows AnchorCenterView as the only page of a swipe-back activity, with no extra arguments
 * passed.
 */
package com.quavatro.cyvozo.business.user.anchorcenter.ui;

import com.quavatro.cyvozo.business.user.anchorcenter.ui.view.AnchorCenterView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class AnchorCenterActivity extends OnePageSwipebackActivity {
    @Override
    protected void initLayout() {
        showView(AnchorCenterView.class, null);
    }

}

/*
 * Single-method listener that receives the clicked View, an int action code and the
 * LivePreviewModel behind it.
 */
package com.quavatro.cyvozo.business.tab.livepreview.callback;

import android.view.View;

import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;

public interface LivePreviewClickListener {
    void onItemClick(View view, int action, LivePreviewModel model);
}

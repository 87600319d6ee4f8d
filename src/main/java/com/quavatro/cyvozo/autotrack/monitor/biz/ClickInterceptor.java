package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.view.View;
import android.widget.AdapterView;

/**
 * May take a click before auto-track records it.
 */
public interface ClickInterceptor {

    boolean onClick(View view);

    boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
}

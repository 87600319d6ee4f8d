/*
 * Declares a click hook; returning true stops ClickInterceptorManager from offering the click to
 * further interceptors.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.view.View;
import android.widget.AdapterView;

public interface ClickInterceptor {

    boolean onClick(View view);

    boolean onItemClick(AdapterView<?> parent, View view, int position, long id);

}

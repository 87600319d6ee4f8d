/*
 * A Handler that only keeps the Context it is given and handles no messages itself.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

    //本地上下文变量
    Context context;

    public CycleViewPagerHandler(Context context){

        this.context = context;

    }

}

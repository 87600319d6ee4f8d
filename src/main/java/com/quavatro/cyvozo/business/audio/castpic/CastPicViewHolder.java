/*
 * Plain pair of a text value and a view, with no behaviour.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.view.View;

/**
 * 描述: 投屏列表cell的实体类
 */
public class CastPicViewHolder {

    public String text;
    public View view;

}

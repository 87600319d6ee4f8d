/*
 * Popup window that hands one click listener to all five of its held views, so a single handler
 * can tell the choices apart by the clicked view.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

@SuppressLint("InflateParams")
public class ClickListenerPopup extends PopupWindow {

	private View viewA, viewB, viewC, viewD, viewE;

	public void setOnClickListener(View.OnClickListener listener) {
		viewA.setOnClickListener(listener);
		viewB.setOnClickListener(listener);
		viewC.setOnClickListener(listener);
		viewD.setOnClickListener(listener);
		viewE.setOnClickListener(listener);
	}

}

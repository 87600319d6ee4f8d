/*
 * Contract for showing an update offer to the user and signalling completion.
 */
package com.quavatro.cyvozo.appupdate.ui;

import android.content.Context;

import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;

public interface UpdateCallback {
	void showUpdate(Context context, UpdateModel updateModel, boolean fromLauncher);

	void onComplete();

}

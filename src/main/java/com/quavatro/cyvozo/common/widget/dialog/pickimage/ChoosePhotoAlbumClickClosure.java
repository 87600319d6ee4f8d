/*
 * AspectJ around-closure that resumes a ChoosePhotoAlbumChooseDialog click from its captured
 * dialog, view and join point.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChoosePhotoAlbumClickClosure extends AroundClosure {

	public ChoosePhotoAlbumClickClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The run argument is unused; null is returned for the void onClick.
		Object[] state = this.state;
		ChoosePhotoAlbumChooseDialog.handleClick(
				(ChoosePhotoAlbumChooseDialog) state[0],
				(View) state[1], (JoinPoint) state[2]);
		return null;
	}
}

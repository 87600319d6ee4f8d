/*
 * Shows a bottom-gravity dialog with save, report and cancel actions for the currently cast
 * picture, delegating the work to the shared CastPicManager. Each click is wrapped in a join point
 * and handed to RoomVisitorAspect as a closure over the dialog, view and join point. The static
 * join point is built once when the class loads, before any click can occur.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicUserSave;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CastPicOperDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private LinearLayout container;
	private TextView savePicView;
	private TextView reportPicView;
	private TextView cancelPicView;

	private static JoinPoint.StaticPart onClickJoinPoint;

	public CastPicOperDialog(@NonNull Context context) {
		super(context, R.style.BottomShowDialog);
		this.context = context;
		this.setContentView(R.layout.cast_pic_oper);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// A transparent background plus the BottomShowDialog style and bottom gravity place the
		// layout's own content at the bottom.
		dialogWindow.setBackgroundDrawable(new ColorDrawable());
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.BOTTOM);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		container = (LinearLayout) findViewById(R.id.cast_pic_oper_container);
		// handleClick treats the container like cancel, so tapping it dismisses the dialog.
		container.setOnClickListener(this);

		savePicView = (TextView) findViewById(R.id.save_pic);
		savePicView.setOnClickListener(this);

		reportPicView = (TextView) findViewById(R.id.report_pic);
		reportPicView.setOnClickListener(this);

		cancelPicView = (TextView) findViewById(R.id.cancel_pic);
		cancelPicView.setOnClickListener(this);
	}

	private static void createJoinPoints() {
		Factory fac = new Factory("CastPicOperDialog.java", CastPicOperDialog.class);
		// Describes the public void onClick(View v) execution as the static part that each click's
		// join point is built from.
		onClickJoinPoint = fac.makeSJP("method-execution", fac.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.castpic.CastPicOperDialog", "android.view.View", "v", "", "void"), 58);
	}

	static {
		createJoinPoints();
	}

	/**
	 * Save starts the download, closes the dialog and sends a tracking event with the live and
	 * creator ids from the manager. Report sends the report and closes. The container and cancel
	 * only close. Any other view id does nothing.
	 */
	static final void handleClick(CastPicOperDialog dialog, View v, JoinPoint joinPoint) {
		switch (v.getId()) {
			case R.id.cast_pic_oper_container:
			case R.id.cancel_pic:
				dialog.dismiss();
				break;
			case R.id.save_pic:
				CastPicManager.getInstance().savePic();
				dialog.dismiss();
				TrackRadioPicUserSave save = new TrackRadioPicUserSave();
				save.live_id = CastPicManager.getInstance().getLiveId();
				save.live_uid = CastPicManager.getInstance().getCreatorId();
				Trackers.sendTrackData(save);
				break;
			case R.id.report_pic:
				CastPicManager.getInstance().reportPic();
				dialog.dismiss();
				break;
		}
	}

	// Click handling is routed through the visitor aspect before reaching handleClick
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
		// The array follows handleClick's parameter order: dialog, view, join point.
		Object[] args = new Object[]{this, v, joinPoint};
		aspect.aroundOnClick((new CastPicOperDialogClickClosure(args)).linkClosureAndJoinPoint(69648));
	}

}

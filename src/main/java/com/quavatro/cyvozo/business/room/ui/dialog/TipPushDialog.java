/*
 * Shows a centred, content-sized dialog with a title, a message and cancel and confirm buttons,
 * and reports button presses to a ButtonClickListener. Both buttons send clicks to onClick, which
 * builds a join point from onClickStaticPart and hands a TipPushDialogClickClosure to
 * RoomVisitorAspect.aroundOnClick, so the click reaches onClickBody only by way of the aspect. The
 * back-key handler reads keepOpen to decide whether the back key closes the dialog.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TipPushDialog extends CommonDialog {

	public interface ButtonClickListener {

		public void onCancel(TipPushDialog dialog);

		public void onConfirm(TipPushDialog dialog);

	}

	/**
	 * Built once in the static block before any instance exists, then reused for every join point
	 * made in onClick.
	 */
	private static JoinPoint.StaticPart onClickStaticPart;

	protected TipPushDialog.ButtonClickListener listener;

	protected TextView titleView;

	protected TextView contentView;

	protected Button cancelButton;

	protected Button confirmButton;

	/**
	 * Starts false, and nothing in this class sets it; it is protected, so subclasses or
	 * same-package code switch it on.
	 */
	protected boolean keepOpen = false;

	static {
		initStaticParts();
	}

	private static void initStaticParts() {
		Factory factory = new Factory("TipPushDialog.java", TipPushDialog.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.dialog.TipPushDialog",
				"android.view.View", "v", "", "void"), 142);
	}

	public TipPushDialog(Context context) {
		super(context);
		// The layout must be set before the findViewById calls, or they return null and the
		// setOnClickListener calls below throw.
		this.setContentView(R.layout.tip_push_dialog);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.txt_content);

		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		// Both buttons share one handler; onClickBody tells them apart by view id.
		cancelButton.setOnClickListener(this);

		confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);

	}

	@Override
	protected void initDialogAttrs(Context context) {
		this.setCanceledOnTouchOutside(true);

		// These edits change the live attribute object, and setAttributes below writes it back so
		// the window applies them.
		getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().y = 0;
		getWindow().setGravity(Gravity.CENTER);

		getWindow().setAttributes(getWindow().getAttributes());
		// With a non-Activity context no owner activity is set.
		if (context instanceof Activity) {
			this.setOwnerActivity((Activity) context);
		}
		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back press acts, and held-key repeats are ignored. That press is
				// consumed; other keys are left unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (TipPushDialog.this.isShowing()) {
						if (!keepOpen) {
							dialog.dismiss();
						}
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setOnBtnClickListener(TipPushDialog.ButtonClickListener onClickListener) {
		this.listener = onClickListener;
	}

	/**
	 * 点击处理，由访客切面在 onClick 中调用
	 */
	static final void onClickBody(TipPushDialog dialog, View view, JoinPoint point) {
		// Ids other than the two buttons are ignored, and with no listener set a press does
		// nothing; nothing here dismisses the dialog, so closing is left to the listener.
		int id = view.getId();
		if (id == R.id.btn_cancel) {
			if (dialog.listener != null) {
				dialog.listener.onCancel(dialog);
			}
		} else if (id == R.id.btn_confirm) {
			if (dialog.listener != null) {
				dialog.listener.onConfirm(dialog);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// 通过访客切面执行 onClickBody
		JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
		RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
		// The order dialog, view, join point must match the casts of state[0], state[1] and
		// state[2] in the closure's run.
		Object[] args = {this, view, point};
		aspect.aroundOnClick(new TipPushDialogClickClosure(args).linkClosureAndJoinPoint(69648));
	}
}

/*
 * Shows a centred, content-sized dialog with a title, a message and a single confirm button that
 * reports to a ButtonClickListener. A confirm click goes to onClick, which builds a join point
 * from onClickStaticPart and passes a TipPushListDialogClickClosure to
 * RoomVisitorAspect.aroundOnClick, so onClickBody runs only by way of the aspect. The keepOpen
 * flag changes how the back key is handled.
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

public class TipPushListDialog extends CommonDialog {

	public interface ButtonClickListener {


		public void onConfirm(TipPushListDialog dialog);

	}

	private static JoinPoint.StaticPart onClickStaticPart;

	protected TipPushListDialog.ButtonClickListener listener;

	protected TextView titleView;

	protected TextView contentView;

	protected Button confirmButton;

	/**
	 * Starts false and is never set in this class; being protected, subclasses or same-package
	 * code may switch it on.
	 */
	protected boolean keepOpen = false;

	static {
		initStaticParts();
	}

	private static void initStaticParts() {
		Factory factory = new Factory("TipPushListDialog.java", TipPushListDialog.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.dialog.TipPushListDialog",
				"android.view.View", "v", "", "void"), 129);
	}

	public TipPushListDialog(Context context) {
		super(context);
		// The layout must be set first or the findViewById calls return null and
		// setOnClickListener throws.
		this.setContentView(R.layout.tip_push_list_dialog);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.txt_content);

		confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);

	}

	@Override
	protected void initDialogAttrs(Context context) {
		this.setCanceledOnTouchOutside(true);

		getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().y = 0;
		getWindow().setGravity(Gravity.CENTER);

		// Writes the edited live attributes back so the size, offset and gravity take effect.
		getWindow().setAttributes(getWindow().getAttributes());
		if (context instanceof Activity) {
			this.setOwnerActivity((Activity) context);
		}
		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Unlike TipPushDialog, a first back press with keepOpen false dismisses yet
				// returns false, leaving the event unconsumed; only keepOpen true consumes it,
				// while a hidden dialog or a repeated key press falls through to false.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (TipPushListDialog.this.isShowing()) {
						if (!keepOpen) {
							dialog.dismiss();
						} else {
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	public void setOnBtnClickListener(TipPushListDialog.ButtonClickListener onClickListener) {
		this.listener = onClickListener;
	}

	/**
	 * 点击处理，由访客切面在 onClick 中调用
	 */
	static final void onClickBody(TipPushListDialog dialog, View view, JoinPoint point) {
		int id = view.getId();
		// Only the confirm id is handled, a missing listener makes the press a no-op, and the
		// dialog is not dismissed here.
		if (id == R.id.btn_confirm) {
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
		// The element order must match the indexes the closure reads when it calls onClickBody.
		Object[] args = {this, view, point};
		aspect.aroundOnClick(new TipPushListDialogClickClosure(args).linkClosureAndJoinPoint(69648));
	}
}

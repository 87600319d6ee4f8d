/*
 * Shows a centered, cancelable dialog with a live room's title and a scrollable announcement. It
 * fetches the announcement each time it is shown. The reply is applied on the main thread. When
 * the reply has no title or text, fallback text is built from the room's creator and type.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 多人聊天公告弹窗
 */
public class MultiAnnouncementDialog extends CommonDialog {
	private LiveModel liveModel;
	private TextView titleView;
	private TextView contentView;
	
	/**
	 * Called from the constructor before the content view is set. It gives the window a
	 * transparent background and centers it. Touching outside the dialog or pressing back
	 * dismisses it.
	 */
	private void setupWindow() {
		Window dialogWindow = getWindow();
		
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawable(new ColorDrawable());
		// The height follows the content.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);
		
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * The order matters: the window is configured first, the model is stored before any show() can
	 * read it, and the layout is inflated before initViews looks up its TextViews.
	 */
	public MultiAnnouncementDialog(Context context, LiveModel model) {
		super(context);
		this.setupWindow();
		this.liveModel = model;
		this.setContentView(R.layout.dialog_multi_notice);
		this.initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		// Lets a long announcement scroll inside the fixed content TextView.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		titleView.requestFocus();
	}
	
	/**
	 * The request starts after super.show(), so the dialog first appears with the layout's text.
	 * Each later show() fetches again.
	 */
	@Override
	public void show() {
		super.show();
		this.loadAnnouncement();
	}
	
	private void loadAnnouncement() {
		LiveRoomStateManager.getInstance()
				.loadAnnouncement(liveModel.id,
						liveModel.live_type,
						liveModel.sub_live_type,
						liveModel.creator.id
				)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ObjectResponse<LiveAnnouncementModel>>() {
					@Override
					public void onCompleted() {
					
					}
					
					@Override
					public void onError(Throwable e) {
					
					}
					
					@Override
					public void onNext(ObjectResponse<LiveAnnouncementModel> rsp) {
						this.handleAnnouncement(rsp);
					}
					
					private void handleAnnouncement(ObjectResponse<LiveAnnouncementModel> rsp) {
						// Text is set only for a non-null, successful reply whose data carries a
						// zero dm_error. Any other reply leaves the views unchanged.
						if (rsp != null && rsp.isSuccess() && rsp.getData() != null && rsp.getData().dm_error == 0) {
							LiveAnnouncementModel model = rsp.getData();
							
							String title = "";
							// A missing title falls back to the creator's nickname plus a suffix
							// chosen by room type: one for multi-live rooms and another for
							// live_type "audiolive". For any other type the title stays empty.
							if (TextUtils.isEmpty(model.title) && liveModel != null) {
								
								if (liveModel.isMultiLive()) {
									
									title = liveModel.creator.nick + "的直播间";
									
								} else if ("audiolive".equals(liveModel.live_type)) {
									
									title = liveModel.creator.nick + "的电台";
									
								}
								
							} else {
								title = model.title;
							}
							
							titleView.setText(title);
							
							// An empty announcement is replaced by a fixed welcome line, so the
							// content view is never left blank after a successful reply.
							if (TextUtils.isEmpty(model.announcement)) {
								contentView.setText("欢迎大家来到我的直播间");
							} else {
								contentView.setText(model.announcement);
							}
						}
					}
				});
	}
}

/*
 * A bottom dialog for a club manager with three actions: opening the permission settings web page,
 * posting the live model on the event bus for the announcement, and toggling the manager's own
 * microphone mute. Clicks are handed to RoomVisitorAspect.aroundOnClick, wrapped in a closure
 * together with a join point, and handleClick holds the action logic. Every action first dismisses
 * the dialog and then dispatches on the clicked view id.
 */
package com.quavatro.cyvozo.business.audio.club.manage.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.audio.club.AudioClubPresenter;
import com.quavatro.cyvozo.business.audio.club.ClubLogger;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.room.multilives.model.LiveModelHolder;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ClubManagerOperDialog extends CommonDialog implements View.OnClickListener
{
	
	private AudioClubPresenter presenter;
	private LiveModel liveModel;
	private ImageView muteIcon;
	private TextView muteText;
	/**
	 * Optional callback that receives the new mute value after toggleMute flips it. It may be
	 * null.
	 */
	private MuteListener muteListener;
	private Context context;
	
	
	protected ClubManagerOperDialog()
	{
		super(null);
	}
	
	@Override
	protected void initDialogAttrs(Context context)
	{
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog has a fixed height of 140dp and spans the full screen width. With bottom
		// gravity, the 45dp y value lifts the dialog that far above the bottom edge.
		p.height = DensityUtils.dp2px(context, 140.0F);
		p.width = DensityUtils.screenWidth(context);
		p.y = DensityUtils.dp2px(context, 45.0F);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(p);
		// The owner activity is set only when the context is an Activity; any other context leaves
		// it unset.
		if(context instanceof Activity)
		{
			setOwnerActivity((Activity)context);
		}
	}
	
	@Override
	public void show()
	{
		super.show();
	}
	
	
	/**
	 * 打开权限设置
	 */
	private void openPermissionSettings()
	{
		String mCharactorSetUrl = ServiceInfoManager.getInstance().getServiceUrl("CHARACTER_SET");
		// The live id is appended as a query parameter to the service URL registered under
		// CHARACTER_SET, and the result is opened in the in-app web page.
		String url = mCharactorSetUrl + "?liveid=" + liveModel.id;
		WebKitParam webKitParam = new WebKitParam("权限设置", url);
		InKeWebActivity.openLink(context, webKitParam);
	}
	
	/**
	 * 打开公告
	 */
	private void openAnnouncement()
	{
		// Nothing is opened here; the dialog only posts a LiveModelHolder wrapping the current
		// live model on the default EventBus.
		EventBus.getDefault().post(new LiveModelHolder(liveModel));
		
	}
	
	private void toggleMute()
	{
		if(presenter == null)
		{
			ClubLogger.log("ClubManagerOperDialog", "onMuteClick mPresenter=null");
			return;
		}
		// The mute field of the link info returned by the presenter is written directly. A missing
		// presenter or a missing link info logs a message and leaves everything untouched.
		AudioLinkInfo linkInfo = presenter.getSelfLinkInfo();
		if(linkInfo == null)
		{
			ClubLogger.log("ClubManagerOperDialog", "onMuteClick linkInfo=null");
			return;
		}
		// Any value other than 1 counts as unmuted. For example, a mute of 0 becomes 1 with the
		// mute icon, and 1 becomes 0 with the voice icon.
		if(linkInfo.mute == 1)
		{
			linkInfo.mute = 0;
			muteIcon.setImageResource(R.drawable.inke_icon_club_voice);
			muteText.setText("开麦中");
			
		}
		else
		{
			linkInfo.mute = 1;
			muteIcon.setImageResource(R.drawable.inke_icon_club_mute);
			muteText.setText("关麦中");
		}
		if(muteListener != null)
		{
			muteListener.onMuteChanged(linkInfo.mute);
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		// The click is wrapped with the dialog, the view and a join point built from the static
		// click join point, and the whole is handed to the visitor aspect's around advice.
		JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
		RoomVisitorAspect visitorAspect = RoomVisitorAspect.getInstance();
		ClubManagerOperClosure closure = new ClubManagerOperClosure(new Object[]{this, v, joinPoint});
		visitorAspect.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
	}
	
	private static JoinPoint.StaticPart clickJoinPoint;
	
	/**
	 * clickJoinPoint is built in the static initializer when the class loads, so it exists before
	 * the first click builds a join point from it.
	 */
	static
	{
		initClickJoinPoint();
	}
	
	private static void initClickJoinPoint()
	{
		Factory factory = new Factory("ClubManagerOperDialog.java", ClubManagerOperDialog.class);
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com" +
			".quavatro.cyvozo.business.audio.club.manage.dialog.ClubManagerOperDialog", "android.view.View", "v", "", "void"), 145);
	}
	
	private void superOnClick(View view)
	{
		super.onClick(view);
	}
	
	/**
	 * The base click handling runs and the dialog is dismissed before the switch, so a click on
	 * any view closes the dialog, including ids that match no case.
	 */
	static final void handleClick(ClubManagerOperDialog dialog, View v, JoinPoint joinPoint)
	{
		dialog.superOnClick(v);
		dialog.dismiss();
		switch(v.getId())
		{
			case R.id.club_manager_layout:
				dialog.openPermissionSettings();
				
				break;
			case R.id.club_announcement_layout:
				dialog.openAnnouncement();
				break;
			case R.id.club_mute_layout:
				dialog.toggleMute();
				
				break;
		}
	}
	
	/**
	 * Receives 0 or 1, the value toggleMute has just written into the link info.
	 */
	public interface MuteListener
	{
		void onMuteChanged(int mute);
	}
}

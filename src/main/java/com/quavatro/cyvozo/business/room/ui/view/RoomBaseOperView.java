/*
 * Builds the live room's bottom bar of operation buttons from the room_oper layout and gives one
 * caller-supplied click listener to most of them. The screen-record button and its red dot are
 * optional views. When both exist and recording is supported, a subscription to the
 * "record_screen" service switch shows or hides the record button on each value it emits. The like
 * button gets a badge from RedDotManager. The share red dot stays visible until
 * setShareClickRedGone records the click in LiveRoomStateManager. The EventBus registration and
 * the record-switch subscription follow the window: they start on attach and stop on detach, so a
 * re-attached view resumes both.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.fullscreen.event.FullscreenGiftStateEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.popup.ClickListenerPopup;
import com.quavatro.cyvozo.business.room.roomhavefun.widget.CircleTextProgressbar;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.red.dot.RedDotManager;
import com.quavatro.cyvozo.mechanism.red.dot.view.RedDotCallback;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class RoomBaseOperView extends CustomBaseViewLinear {

  private static final String TAG = RoomBaseOperView.class.getSimpleName();
  /**
   * 按钮控件
   */
  public ImageView chatButton;
  public ImageView shareButton;
  public ImageView likeButton;
  public ImageView shutdownButton;
  /**
   * 录屏按钮
   */
  public ImageView recordButton;
  /**
   * 录屏红点
   */
  public ImageView redClickedButton;
  /**
   * 分享红点
   */
  public ImageView shareRedClickButton;

  /**
   * 剪切功能
   */
  public ImageView clippingButton;
  /**
   * Bound in initViews here, but setOnOperBtnClickListener gives it no listener.
   */
  public RoomPrivateChatImgView privateChatImgView;
  public ImageView linkMicButton;
  public View linkMicContainer;

  public View linkMicDot;

  public FrameLayout funContainer;
  public CircleTextProgressbar funProgressbar;
  public SimpleDraweeView funImage;

  /**
   * 直播间数据
   */
  protected LiveModel liveModel = null;
  protected ClickListenerPopup popupDialog = null;
  public RelativeLayout shareContainer;
  private RedDotCallback redDotView;
  /**
   * Kept after the first subscription so onAttachedToWindow can subscribe again after a detach.
   */
  private Observable<?> recordSwitchObservable;
  private Subscription recordSwitchSubscription;

  public RoomBaseOperView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.room_oper;
  }

  @Override
  protected void initViews() {
    //聊天
    chatButton = (ImageView) findViewById(R.id.img_chat);
    //分享
    shareButton = (ImageView) findViewById(R.id.img_shareroom);
    shareContainer = (RelativeLayout) findViewById(R.id.share_container);

    //点赞
    likeButton = (ImageView) findViewById(R.id.img_like);

    recordButton= (ImageView) findViewById(R.id.img_record);
    redClickedButton = (ImageView) findViewById(R.id.img_red_clicked);
    shareRedClickButton= (ImageView) findViewById(R.id.img_red_share_click);

    //视频剪切
    clippingButton = (ImageView) findViewById(R.id.img_clipping);

    // The record logic runs only when the layout has both the record button and its red dot;
    // otherwise neither is touched.
    if(hasRecordAndRedViews()) {
      if (AndroidFeatures.SCREEN_RECORD_SUPPORTED &&isScreenRecordSupported()) {
        // doOnNext does the work as a side effect, so the bare subscribe below is enough to drive
        // it; each emitted value is cast to Boolean, so any other type throws ClassCastException.
        recordSwitchObservable = ServiceInfoManager.getInstance().observeSwitch("record_screen").doOnNext(new Action1<Object>() {
          @Override
          public void call(Object o) {
            onRecordStateChanged((Boolean) o);
          }

          public void onRecordStateChanged(Boolean openState) {

            if (openState) {
              showRecordButton();
            } else {
              hideRecordButton();
            }
          }
        });
        // Stored so onDetachedFromWindow can cancel it.
        recordSwitchSubscription = recordSwitchObservable.subscribe();

      } else {
        // Without support, the record button and its red dot are both hidden for good, because no
        // subscription exists to show them again.
        hideRecordButton();
        setClickRedGone();
      }
    }

    //小红点
    redDotView =  RedDotManager.getInstance().attachBadge(getContext(),likeButton);
    RedDotManager.getInstance().refreshBadge("300101",redDotView);



    //关闭
    shutdownButton = (ImageView) findViewById(R.id.img_shutdown);
    //悄悄话
    privateChatImgView = (RoomPrivateChatImgView) findViewById(R.id.imgChatView);
    privateChatImgView.setFrom("live");
    //连麦
    linkMicButton = (ImageView) findViewById(R.id.img_link_mic);
    linkMicContainer = findViewById(R.id.link_mic_btn_container);
    linkMicDot = findViewById(R.id.img_link_mic_dot);

    // LiveRoomStateManager keeps the clicked flag, so once setShareClickRedGone has run, views
    // built later keep the dot hidden.
    if( !LiveRoomStateManager.getInstance().isRoomShareClicked()
            && shareRedClickButton!=null){
      shareRedClickButton.setVisibility(VISIBLE);
    }
    funContainer = (FrameLayout) findViewById(R.id.fun_container);
    funProgressbar = (CircleTextProgressbar) findViewById(R.id.progress_fun);
    funImage = (SimpleDraweeView) findViewById(R.id.img_fun);
    if (funProgressbar != null) {
      // Sets the fun progress bar to count backwards.
      funProgressbar.setProgressType(CircleTextProgressbar.ProgressType.COUNT_BACK);//设置倒计时样式
    }

  }

  /**
   *  是否存在录屏按钮和录屏红点
   */
  private boolean hasRecordAndRedViews(){
    // Both views are looked up by id in initViews and may be absent from the layout; every record
    // path checks this first.
    return  recordButton!=null&&redClickedButton!=null;
  }

  /**
   * 是否支持录屏，默认支持
   */
  public  boolean isScreenRecordSupported(){
    // Public and non-final, so a subclass can return false and keep the record button hidden.
    return true;
  }

  public void setData(LiveModel liveModel) {
    this.liveModel = liveModel;
  }


  /**
   * 设置直播间底部按钮点击监听
   */
  public void setOnOperBtnClickListener(View.OnClickListener onClickListener) {
    // A null listener leaves any listeners already set unchanged. Because one listener serves
    // every button, it has to tell them apart by view id.
    if (onClickListener != null) {
      //聊天
      if (chatButton != null) {
        chatButton.setOnClickListener(onClickListener);
      }
      //点赞
      if (likeButton != null) {
        likeButton.setOnClickListener(onClickListener);
      }
      //关闭
      if (shutdownButton != null) {
        shutdownButton.setOnClickListener(onClickListener);
      }


      //分享
      if (shareButton != null) {
        shareButton.setOnClickListener(onClickListener);
      }
      //剪切视频
      if (clippingButton != null) {
        clippingButton.setOnClickListener(onClickListener);
      }
      //录屏
      if (hasRecordAndRedViews() && AndroidFeatures.SCREEN_RECORD_SUPPORTED) {
        recordButton.setOnClickListener(onClickListener);
      }
      if (funProgressbar != null) {
        funProgressbar.setOnClickListener(onClickListener);
      }
    }

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The check prevents a second registration when the view is attached again.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // The subscription is renewed only when none exists or the old one was cancelled on detach, so
    // attaching twice does not subscribe twice.
    if (recordSwitchObservable != null
        && (recordSwitchSubscription == null || recordSwitchSubscription.isUnsubscribed())) {
      recordSwitchSubscription = recordSwitchObservable.subscribe();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    if (recordSwitchSubscription != null) {
      recordSwitchSubscription.unsubscribe();
    }
  }

  /**
   * EventBus calls this on the main thread; while a fullscreen gift asks for it, the chat button
   * ignores taps.
   */
  public void onEventMainThread(FullscreenGiftStateEvent event) {
    if (chatButton != null) {
      if (!event.chatClickable) {
        chatButton.setClickable(false);
      } else {
        chatButton.setClickable(true);
      }
    }
  }
  ///显示录屏按钮
  public void showRecordButton(){

    // Showing also needs the device flag, so a true switch value on an unsupported device leaves
    // the button hidden.
    if(hasRecordAndRedViews()&&AndroidFeatures.SCREEN_RECORD_SUPPORTED) {
      recordButton.setVisibility(VISIBLE);
    }
  }
  public void hideRecordButton() {
    if(hasRecordAndRedViews()) {
      recordButton.setVisibility(GONE);
    }
  }
  /**
   * 录屏红点
   */
  public void setClickRedGone(){
    if(redClickedButton!=null){
        redClickedButton.setVisibility(GONE);
    }
  }
  /***
   * 分享红点
   */
  public void setShareClickRedGone(){

    if(shareRedClickButton!=null){
      // The flag is marked only when the share dot view exists.
      LiveRoomStateManager.getInstance().markRoomShareClicked();
      shareRedClickButton.setVisibility(GONE);
    }
  }



  /**
   * Null until initViews has attached the badge.
   */
  public RedDotCallback getRedDotView() {
    return redDotView;
  }

}

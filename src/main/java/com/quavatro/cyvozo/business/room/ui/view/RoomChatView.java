/*
 * A live room chat input bar with a text field, a send button and a toggle between plain chat and
 * paid barrage messages. A tap on send is handed with a static join point to RoomVisitorAspect's
 * around advice. onSendClicked checks several things in order: phone binding, the chat ban, empty
 * input and the player-room rate limit. It then sends either a barrage through
 * PublicMessageManager.sendToUser or a normal chat message through send. PriceEvent posts from
 * EventBus update barrageInfo, which sets the barrage hint, the free-use text and the toggle
 * state. A reply chosen in the user info dialog sets chatTargetUser and fills the input with
 * "@nick" for it.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResUtils;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.business.user.account.model.ChatPhoneBindManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.event.PriceEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;

import de.greenrobot.event.EventBus;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoomChatView extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, RoomUserInfoBaseDialog.OnUserActionListener {

    /**
     * Latest accepted PriceEvent, null until the first event arrives; while it is null, the hints
     * show a price of 1.
     */
    private PriceEvent barrageInfo;//弹幕信息

    protected EditText inputEdit;//输入内容
    protected Button sendButton;//发送button
    protected ToggleButton barrageToggle;//弹幕toggleButton
    private View separatorView;//弹幕分隔

  protected String roomId;
  protected EditText secondaryEdit;
  protected LinearLayout chatContainer;
  protected View chatView;
  protected TextView titleText;

  protected RoomFragmentView roomDialog;
  /**
   * Set by onReply. When non-null, outgoing messages carry its id as toUserId.
   * clearChatTargetIfEmpty clears it.
   */
  protected UserModel chatTargetUser = null;
  protected boolean barrageEnabled = false;
  /**
   * Becomes false only through hideBarrageControls; after that, sends always use the plain chat
   * path even if barrageEnabled is still true.
   */
  private boolean barrageAvailable = true;
  protected String privateChatUserName = "";


  private PrivilegeModel privilegeModel;

  /**
   * Built once when the class loads and reused for every onClick join point.
   */
  private static  JoinPoint.StaticPart joinPoints;
  static {
    joinPoints();
  }
  private static void joinPoints() {
    Factory factory = new Factory("RoomChatView.java", RoomChatView.class);
    joinPoints = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.RoomChatView", "android.view.View", "v", "", "void"), 184);
  }

  public RoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

  public void setRoomDialog(RoomFragmentView dlg) {
    roomDialog = dlg;
  }

  public void setRoomId(String id) {
    roomId = id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_chat;
    }

    @Override
    protected void initViews() {
        //聊天输入框
        inputEdit = (EditText) findViewById(R.id.edittext_chat);
        // The watcher is added here and again in onAttachedToWindow, which removes it first to
        // avoid a duplicate.
        inputEdit.addTextChangedListener(this);
        inputEdit.setHint(R.string.room_chat_text_hint);
        //聊天发送消息
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        //聊天屏蔽弹幕
        barrageToggle = (ToggleButton) findViewById(R.id.btn_barrage_toggle);
        barrageToggle.setOnCheckedChangeListener(this);
        //分隔线
        separatorView = findViewById(R.id.room_chat_seperator);
        //聊天界面
        chatView = findViewById(R.id.view_chat);
    }

    /**
     * 隐藏弹幕功能。
     */
    public void hideBarrageControls() {
        // Hides both the toggle and the separator beside it, and marks barrage as unavailable for
        // hint and send decisions.
        barrageToggle.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        barrageAvailable = false;
    }


  public String getChatContent() {
    // Returns an empty string before initViews has bound the field.
    String msg = "";
    if (inputEdit != null) {
      msg = inputEdit.getText().toString();
    }
    return msg;
  }

  /**
   * 重置输入框。
   */
    public void resetInput() {
        // Clears the text and picks the hint. With barrage on and available and a price of 5 in
        // barrageInfo, the hint is the price string formatted with 5; otherwise it is the plain
        // chat hint.
        inputEdit.setText("");
        // 弹幕功能开启且可用时，显示弹幕提示文字。
        if (barrageEnabled && barrageAvailable) {
            inputEdit.setHint(ResUtils.getString(R.string.chat_hint_barrage_price, (barrageInfo != null ? barrageInfo.price : 1)));
        } else {
            inputEdit.setHint(R.string.room_chat_text_hint);
        }
    }

    /**
     * 设置私聊对象。
     */
  protected void setPrivateChatUserName(String name) {
    // Adds two spaces after the name and puts the cursor at the end. For "@Ann" the text is "@Ann
    // " and the cursor sits at 6.
    privateChatUserName = name + "  ";
    inputEdit.setText(privateChatUserName);
    try {
      inputEdit.setSelection(privateChatUserName.length());
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

    /**
     * 设置单次聊天对象。
     *
     * @param nick 聊天对象昵称
     */
    public void setOnLongClickReplay(final String nick) {
        String msg = "@" + nick + " ";
        inputEdit.setText(msg);
        try {
            // The text is "@" plus nick plus one space, so nick.length() + 2 is its end. For "Bo",
            // "@Bo " puts the cursor at 4.
            inputEdit.setSelection(nick.length() + 2);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setPrivilegeModel(PrivilegeModel privilegeModel){
        this.privilegeModel=privilegeModel;
    }


  /**
   * 预填充被私聊对象。
   */
  public void prefillPrivateChatUser() {
    if (chatTargetUser != null) {
      setPrivateChatUserName("@" + chatTargetUser.nick);
    }
  }

  /**
   * 显示软键盘
   */
  public void showKeyboard() {
    com.quavatro.cyvozo.common.helper.KeyboardUtils.showKeyboard(context, inputEdit);
  }

  /**
   * 隐藏软键盘
   */
  public void hideKeyboard() {
    // Casts the context to Activity, so this view must sit inside an Activity.
    com.quavatro.cyvozo.common.helper.KeyboardUtils.hideKeyboard((Activity) context, getWindowToken());
  }

  @Override
  public void onClick(View view) {

    // Packs this view and the tapped view into a join point for the aspect's around advice, which
    // receives them through the closure.
    JoinPoint joinPoint = Factory.makeJP(joinPoints, this, this, view);


    RoomVisitorAspect.getInstance()
        .aroundOnClick(new RoomChatViewClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(
            69648));
  }

    static final void onSendClicked(final RoomChatView chat, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.btn_send:
                //绑定手机号码，弹出手机验证弹窗，否则正常发送消息
                if (!ChatPhoneBindManager.getInstance().showPhoneBindDialogIfNeed(chat.getContext(), new ChatPhoneBindManager.PhoneBindDialogBeforeShowListener() {
                    @Override
                    public void beforeShow() {
                        Context context = chat.getContext();
                        if (context instanceof Activity) {
                            com.quavatro.cyvozo.common.helper.KeyboardUtils.hideKeyboard((Activity) chat.getContext(), chat.getWindowToken());
                        }
                    }
                })) {
                    // A chat ban shows a toast and leaves the typed text in place.
                    if (RoomManager.ins().isForbidChat) {
                        ToastUtils.show(ResUtils.getString(R.string.room_live_forbidchat));
                        break;
                    }
                    String msg = chat.getChatContent();
                    // Empty input and input made only of whitespace are both ignored.
                    if (!TextUtils.isEmpty(msg) && !msg.trim().isEmpty()) {
                        if (RoomManager.ins().isPlayerRoomChat) {
                            // 判断是不是可以开始聊天了
                            if (-1L != RoomManager.ins().lastChatTime && System.currentTimeMillis() - RoomManager.ins().lastChatTime <= RoomManager.ins().chatFreq * 1000) {
                                ToastUtils.show(ResUtils.getString(R.string.room_live_chattoofast));
                                break;
                            }

                            RoomManager.ins().lastChatTime = System.currentTimeMillis();
                        }
                        // 弹幕功能可用且开启时，发送弹幕消息。
                        if (chat.barrageAvailable && chat.barrageEnabled) {
                            //免费弹幕次数用完时，刷新提示文字。
                            if (chat.barrageInfo != null) {
                                if (chat.barrageInfo.freeNum <= 0) {
                                    chat.resetInput();
                                }
                            } else {
                                chat.resetInput();
                            }
                            if (RoomManager.ins().isForbidBarrage) {
                                ToastUtils.show(ResUtils.getString(R.string.room_live_forbidchat));
                                break;
                            }
                            chat.sendBarrageMessage(msg,chat.privilegeModel);
                        } else {
                            chat.resetInput();
                            chat.sendChatMessage(msg,chat.privilegeModel);
                        }
                        //记录聊天次数
                        ChatPhoneBindManager.getInstance().incChatNumIfOpen();
                    }
                }
                break;
            default:
                break;
        }
    }


  protected void sendChatMessage(final String msg,PrivilegeModel privilege_info) {
    PublicMessage message = new PublicMessage(roomId);
    // Plain chat is marked as type 1 and local. Only toUserId depends on the target, because the
    // content is the same in both branches.
    message.type = 1;
    message.isLocalMessage = true;
    if (chatTargetUser != null) {
      message.toUserId = chatTargetUser.id;
      message.content = msg;
    } else {
      message.content = msg;
    }

    message.privilege_info=privilege_info;
    PublicMessageManager.getInstance().send(message);
  }

  protected void sendBarrageMessage(final String msg,PrivilegeModel privilege_info) {
    // Unlike sendChatMessage, it sets neither type nor the local flag and sends through
    // sendToUser.
    PublicMessage message = new PublicMessage(roomId);
    if (chatTargetUser != null) {
      message.toUserId = chatTargetUser.id;
      message.content = msg;
    } else {
      message.content = msg;
    }
    message.privilege_info=privilege_info;
    PublicMessageManager.getInstance().sendToUser(message);
  }

  public int getChatAndEditTitleType() {
    // Always 0 here; a subclass can override it.
    return 0;
  }

  @Override
  public void onReply(UserModel user) {
    chatTargetUser = user;
    if (chatTargetUser != null) {
      // roomDialog has to be set through setRoomDialog before a non-null user arrives. It is told
      // to exit before the input is filled with "@nick".
      roomDialog.onRoomExit();
      prefillPrivateChatUser();
    }
  }

  public void clearChatTargetIfEmpty() {
    String msg = getChatContent();
    // The target is dropped only when the input is empty, so text that still holds the "@nick"
    // prefill keeps it.
    if (TextUtils.isEmpty(msg)) {
      chatTargetUser = null;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (inputEdit != null) {
      inputEdit.removeTextChangedListener(this);
      inputEdit.addTextChangedListener(this);
    }
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // The watcher is re-added on attach, so afterTextChanged fires again after a re-attach.
    if (inputEdit != null) {
      inputEdit.removeTextChangedListener(this);
    }

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void onPrivateChat(UserModel user) {
    // A null user does nothing. Otherwise a tracking event records the user card as the entry
    // point, and the chat dialog opens on the context cast to Activity.
    if (user!=null) {
      TrackMessEnter trackMessEnter = new TrackMessEnter();
      trackMessEnter.obj_uid = String.valueOf(user.id);
      trackMessEnter.enter = "live_user_card";
      Trackers.sendTrackData(trackMessEnter);
      DMGT.showChatRoomDialog((Activity) getContext(),user,1,false,"","mess","live");
    }
  }

    /**
     * 切换弹幕开关。
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            barrageEnabled = true;
            //如果免费弹幕次数存在且有效，进行显示
            if (barrageInfo != null && barrageInfo.freeNum > 0 && barrageAvailable) {
                inputEdit.setHint(barrageInfo.freeContent);
            } //否则显示弹幕价格提示
            else if (barrageAvailable) {
                inputEdit.setHint(ResUtils.getString(R.string.chat_hint_barrage_price, (barrageInfo != null ? barrageInfo.price : 1)));
            } else {
                inputEdit.setHint(R.string.room_chat_text_hint);
            }
        } else {
            barrageEnabled = false;
            inputEdit.setHint(R.string.room_chat_text_hint);
        }
    }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Clearing the text always restores the plain hint, even while barrage is on.
    if (TextUtils.isEmpty(s) && inputEdit != null) {
      inputEdit.setHint(R.string.room_chat_text_hint);
    }
  }

  public void setChatType(int type) {
  }

  public void onEventMainThread(PriceEvent event) {
    // An event is taken when it is the first one or its freeNum is not higher. With freeNum 2
    // held, an event with 3 is ignored and one with 1 is applied.
    if (event != null && (barrageInfo == null || barrageInfo.freeNum >= event.freeNum)) {
      barrageInfo = event;
      refreshBarrageHint();
    }
  }

    /**
     * 刷新弹幕提示
     */
    public void refreshBarrageHint() {
        if (barrageInfo != null) {
            // Clears the draft. A positive free count turns the toggle on, which runs
            // onCheckedChanged if the state changes; the free-use text then replaces that hint
            // when barrage is available.
            inputEdit.setText("");
            if (barrageInfo.freeNum > 0) {
                barrageToggle.setChecked(true);
                if (barrageAvailable && !TextUtils.isEmpty(barrageInfo.freeContent)) {
                    inputEdit.setHint(barrageInfo.freeContent);
                } else {
                    resetInput();
                }
            } else {
                resetInput();
            }
        }
    }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }
}

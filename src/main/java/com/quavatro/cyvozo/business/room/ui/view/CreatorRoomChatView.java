/*
 * Extends the room chat panel with a second mode in which the host edits the live room's title
 * instead of chatting. setChatType stores the mode and swaps the chat area for the title
 * container. In title mode, showKeyboard pre-fills the edit box with the current live name, and a
 * tap on the issue button sends the trimmed text through LiveRoomStateManager. The reply is
 * observed on the main thread: failures raise a toast, and success posts a LiveNameEvent on the
 * default EventBus. Clicks pass through RoomVisitorAspect before the static handleClick runs,
 * which reaches the base click handling only through superOnClick.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.keyboard.utils.KeyboardUtils;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CreatorRoomChatView extends RoomChatView {
    private static JoinPoint.StaticPart onClickJoinPoint;
    /**
     * Current mode: 2 selects title editing, and any other value, including the default 1, behaves
     * as chat. getChatAndEditTitleType reports it back unchanged.
     */
    private int chatType = 1;

    static {
        initJoinPoints();
    }

    // AspectJ join point describing the onClick execution
    private static void initJoinPoints() {
        Factory factory = new Factory("CreatorRoomChatView.java", CreatorRoomChatView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.CreatorRoomChatView",
                "android.view.View", "v", "", "void"), 60);
    }

    public CreatorRoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.creator_room_chat;
    }

    @Override
    protected void initViews() {
        // Base setup runs first so its views exist; the title container, button and edit box are
        // then bound into inherited fields, and only the button gets this view as its listener.
        super.initViews();
        this.chatContainer = (LinearLayout) findViewById(R.id.ll_title_issue);
        this.titleText = (TextView) findViewById(R.id.tv_issue);
        this.secondaryEdit = (EditText) findViewById(R.id.et_title_name);
        this.titleText.setOnClickListener(this);
    }

    // Clicks are routed through the visitor aspect, which then runs handleClick
    @Override
    public void onClick(View view) {
        RoomVisitorAspect.getInstance().aroundOnClick(new CreatorRoomChatViewClickClosure(new Object[]{this, view, Factory.makeJP(onClickJoinPoint, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(CreatorRoomChatView chatView, View v, JoinPoint jp) {
        // Base click handling runs first for every view id, before the title button case is
        // checked.
        chatView.superOnClick(v);
        switch (v.getId()) {
            case R.id.tv_issue:
                // The text is read before the box is cleared below, and Strings are immutable, so
                // clearing the box does not touch the title being sent. Whitespace-only input
                // becomes an empty title.
                String content = chatView.secondaryEdit.getText().toString().trim();
                KeyboardUtils.hideKeyboard(chatView.secondaryEdit, chatView.getContext());
                chatView.sendTitle(content);
                chatView.secondaryEdit.setText("");
                return;
            default:
                return;
        }
    }

    @Override
    public void setChatType(int chatType) {
        // The mode is stored even when no visibility changes; if chatView already matches the
        // requested mode, both branches return without touching either view.
        this.chatType = chatType;
        switch (chatType) {
            case 2:
                // Only chatView's state is checked before both views are toggled.
                if (this.chatView.getVisibility() != View.GONE) {
                    this.chatView.setVisibility(View.GONE);
                    this.chatContainer.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                if (this.chatView.getVisibility() != View.VISIBLE) {
                    this.chatContainer.setVisibility(View.GONE);
                    this.chatView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }

    @Override
    public int getChatAndEditTitleType() {
        return this.chatType;
    }

    @Override
    public void showKeyboard() {
        switch (this.chatType) {
            case 2:
                // With no current live or an empty name, the box is set to empty instead of
                // keeping older text.
                CharSequence content = "";
                LiveModel mLiveModel = RoomManager.ins().currentLive;
                if (!(mLiveModel == null || TextUtils.isEmpty(mLiveModel.name))) {
                    content = mLiveModel.name;
                }
                this.secondaryEdit.setText(content);
                // The caret goes to the end of the pre-filled name; a 7-character name puts it at
                // index 7.
                this.secondaryEdit.setSelection(content.length());
                // Showing the keyboard is posted to the edit box's queue, so it runs after the
                // text and selection set above.
                this.secondaryEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        com.quavatro.cyvozo.common.helper.KeyboardUtils.showKeyboard(CreatorRoomChatView.this.context, CreatorRoomChatView.this.secondaryEdit);
                    }
                });
                return;
            default:
                super.showKeyboard();
                return;
        }
    }

    private void sendTitle(final String title) {
        LiveModel mLiveModel = RoomManager.ins().currentLive;
        // Nothing is sent without a current live or with a null title.
        if (mLiveModel != null && title != null) {
            // Clearing a name that is already empty skips the network call and only shows the
            // cleared toast; any other case, including an empty title over a non-empty name, is
            // sent.
            if (!("".equals(title) && "".equals(mLiveModel.name))) {
                // The request carries the live id, the constant 1 and the title; callbacks are
                // observed on the Android main thread, so toasts and the event are raised there.
                LiveRoomStateManager.getInstance().updateLiveName(mLiveModel.id, 1, title).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<BaseModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(ResourceUtils.getContext().getString(R.string.live_title_modify_fail));
                    }

                    @Override
                    public void onNext(ObjectResponse<BaseModel> objectResponse) {
                        // A reply counts as failed when it is missing, unsuccessful, has no data
                        // or has a non-zero dm_error; each case shows the same failure toast and
                        // posts no event.
                        if (objectResponse == null || !objectResponse.isSuccess() || objectResponse.getData() == null || objectResponse.getData().dm_error != 0) {
                            ToastUtils.show(ResourceUtils.getContext().getString(R.string.live_title_modify_fail));
                            return;
                        }
                        if ("".equals(title)) {
                            ToastUtils.show(ResourceUtils.getContext().getString(R.string.live_title_modify_clear));
                        }
                        // Subscribers receive the new title, which may be empty.
                        EventBus.getDefault().post(new LiveNameEvent(title));
                    }
                });
            } else if ("".equals(title)) {
                ToastUtils.show(ResourceUtils.getContext().getString(R.string.live_title_modify_clear));
            }
        }
    }

    /**
     * Bridges to the base onClick, because the static handleClick cannot call super on an
     * instance.
     */
    private void superOnClick(View view) {
        super.onClick(view);
    }
}

/*
 * Runs the chat bar for a room's creator, which can switch between the inherited chat input and a
 * title editor for renaming the live room. setChatMode chooses which of the two is visible and
 * stores the mode, and focusInput later reads that mode to pick the field to focus. Clicks go from
 * onClick to the static handleClick, which runs the base click handling first and then, for the
 * issue button, sends the trimmed title. sendTitle asks the live room state manager to rename the
 * current live, then on the main thread shows a toast or posts a LiveNameEvent depending on the
 * reply.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtils;
import com.quavatro.cyvozo.mechanism.event.LiveNameEvent;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AudioCreatorRoomChatView extends AudioRoomChatView {
    /**
     * Static join point describing onClick, built once when the class loads and reused for every
     * click.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    private int chatMode;
    private LinearLayout titleLayout;
    private TextView issueView;
    private EditText titleEdit;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("AudioCreatorRoomChatView.java", AudioCreatorRoomChatView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.base.ui.AudioCreatorRoomChatView", "android.view.View", "v", "",
                "void"), 84);
    }

    public AudioCreatorRoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Mode 1 is the default; any mode other than 2 keeps the chat input shown and makes
        // focusInput defer to the base class.
        this.chatMode = 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.creator_room_chat;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.titleLayout = (LinearLayout) findViewById(R.id.ll_title_issue);
        this.issueView = (TextView) findViewById(R.id.tv_issue);
        this.titleEdit = (EditText) findViewById(R.id.et_title_name);
        // The issue button uses this view as its click listener, so its taps arrive in onClick.
        this.issueView.setOnClickListener(this);

        this.titleEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps the issue button disabled and greyed while the field is empty; whitespace-only
            // text still enables it, and handleClick later trims that to an empty title.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    AudioCreatorRoomChatView.this.issueView.setEnabled(false);
                    AudioCreatorRoomChatView.this.issueView.setTextColor(AudioCreatorRoomChatView.this.getResources()
                            .getColor(R.color.audio_link_apply_divider));
                    return;
                }
                AudioCreatorRoomChatView.this.issueView.setEnabled(true);
                AudioCreatorRoomChatView.this.issueView.setTextColor(AudioCreatorRoomChatView.this.getResources()
                        .getColor(R.color.inke_color_1));
            }
        });
    }

    // Clicks are routed through the visitor aspect before reaching handleClick.
    @Override
    public void onClick(View v) {
        // Builds the join point for this call with this view as target and v as argument, so the
        // aspect gets the same data that handleClick needs.
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect.aspectOf().onClick(new AudioCreatorRoomChatClosure(new Object[]{this, v, joinPoint})
                .linkClosureAndJoinPoint(69648));
    }

    /**
     * Static so the closure can call it with the view as an explicit argument, which is why the
     * base handling is reached through superOnClick rather than super.
     */
    static final void handleClick(AudioCreatorRoomChatView creatorChatView, View v, JoinPoint joinPoint) {
        creatorChatView.superOnClick(v);
        switch (v.getId()) {
            case R.id.tv_issue:
                // Hides the keyboard before sending; the field is cleared straight after, whatever
                // the request later returns.
                KeyboardUtils.hideSoftInput(creatorChatView.titleEdit, creatorChatView.getContext());
                // For example, typing "  Night talk " sends "Night talk", while "   " sends an
                // empty title.
                String mTitleStr = creatorChatView.titleEdit.getText().toString().trim();
                creatorChatView.sendTitle(mTitleStr);
                creatorChatView.titleEdit.setText("");
                return;
            default:
                return;
        }
    }

    /**
     * Mode 2 shows the title editor in place of the chat view; any other value shows the chat view
     * and hides the editor. The mode is stored even when no visibility changes.
     */
    public void setChatMode(int mode) {
        this.chatMode = mode;
        switch (mode) {
            case 2:
                // The visibility check makes a repeated call with the same mode a no-op.
                if (this.chatView.getVisibility() != View.GONE) {
                    this.chatView.setVisibility(View.GONE);
                    this.titleLayout.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                if (this.chatView.getVisibility() != View.VISIBLE) {
                    this.titleLayout.setVisibility(View.GONE);
                    this.chatView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }

    @Override
    public void focusInput() {
        // Mode 2 prefills the title editor with the current live name, or with an empty string
        // when there is no live or its name is empty, and puts the cursor at the end.
        switch (this.chatMode) {
            case 2:
                String mTitleStr = "";
                LiveModel mLiveModel = RoomManager.ins().currentLive;
                if (mLiveModel != null && !TextUtils.isEmpty(mLiveModel.name)) {
                    mTitleStr = mLiveModel.name;
                }
                try {
                    this.titleEdit.setText(mTitleStr);
                    this.titleEdit.setSelection(this.titleEdit.getText().length());
                } catch (Throwable e) {
                }
                // Showing the keyboard is posted to the editor's message queue so it runs after
                // the current work, once the new text is in place.
                this.titleEdit.post(new Runnable() {
                    public void run() {
                        AudioCreatorRoomChatView.this.showSoftInput2(AudioCreatorRoomChatView.this.context,
                                AudioCreatorRoomChatView.this.titleEdit);
                    }
                });
                return;
            default:
                super.focusInput();
                return;
        }
    }

    /**
     * Does nothing when there is no current live. An empty title with an empty current name only
     * shows the cleared toast and sends no request, while title "" with name "Room A" sends a
     * request that clears the name. A null name also sends the request, because "".equals(null) is
     * false.
     */
    private void sendTitle(final String title) {
        LiveModel mLiveModel = RoomManager.ins().currentLive;
        if (mLiveModel != null && title != null) {
            if ("".equals(title) && "".equals(mLiveModel.name)) {
                ToastUtils.show(GlobalContext.getAppContext().getString(R.string.live_title_modify_clear));
            } else {
                // The result is observed on the main thread because it shows toasts and posts
                // events. Request errors show the failure toast.
                LiveRoomStateManager.getInstance().updateLiveName(mLiveModel.id, 1, title)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<BaseModel>>
                        () {
                    public void onCompleted() {
                    }

                    public void onError(Throwable e) {
                        ToastUtils.show(GlobalContext.getAppContext().getString(R.string.live_title_modify_fail));
                    }

                    public void onNext(ObjectResponse<BaseModel> response) {
                        // A null reply, an unsuccessful reply, missing data or a nonzero dm_error
                        // all count as failure. On success an empty title also gets the cleared
                        // toast, and both success paths post the new name as a LiveNameEvent.
                        if (response == null || !response.isSuccess() || response.getData() == null || response
                                .getData().dm_error != 0) {
                            ToastUtils.show(GlobalContext.getAppContext().getString(R.string.live_title_modify_fail));
                        } else if ("".equals(title)) {
                            ToastUtils.show(GlobalContext.getAppContext().getString(R.string.live_title_modify_clear));
                            EventBus.getDefault().post(new LiveNameEvent(title));
                        } else {
                            EventBus.getDefault().post(new LiveNameEvent(title));
                        }
                    }
                });
            }
        }
    }

    /**
     * Gives the static handleClick access to the inherited onClick, which Java only reaches
     * through super from inside an instance method.
     */
    private void superOnClick(View v) {
        super.onClick(v);
    }
}

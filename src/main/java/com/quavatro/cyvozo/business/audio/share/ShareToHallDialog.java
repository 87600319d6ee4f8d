/*
 * Centred, full-width dialog where the user types text to share a live room to the hall. The
 * commit button is enabled only while the trimmed text is non-empty. Clicks go through
 * RoomVisitorAspect's around advice before dispatchClick acts on them, and a commit click calls
 * submit. submit sends the room id and text through LiveNetManager.shareToHall and shows a toast
 * with the result, dismissing the dialog only when the response carries data.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShareToHallDialog extends CommonDialog implements View.OnClickListener {
    /**
     * Static description of onClick's execution, built once when the class loads and reused for
     * each click's join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    private Button commitButton;
    private EditText contentEditText;
    private LiveModel liveModel;
    private String content;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ShareToHallDialog.java", ShareToHallDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.share.ShareToHallDialog",
                "android.view.View", "v", "", "void"), 84);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width, content height and centred; setAttributes applies the edited attributes to
        // the window.
        getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().y = 0;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(getWindow().getAttributes());
        // The views must exist before initViews looks them up, so the layout is set first.
        setContentView(R.layout.dialog_share_to_hall);
        initViews();
    }

    private void initViews() {
        commitButton = (Button) this.findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);
        contentEditText= (EditText) this.findViewById(R.id.et_content);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The commit button is enabled only while the trimmed text is non-empty, e.g. "
                // hi " enables it and "   " disables it.
                Editable editable = contentEditText.getText();
                if (editable != null) {
                    String text = editable.toString().trim();
                    if (commitButton != null) {
                        commitButton.setEnabled(!TextUtils.isEmpty(text));
                    }
                }
            }
        });
    }

    /**
     * Clicks on the root view dismiss the dialog, the commit button submits, and any other id is
     * ignored; joinPoint is not read.
     */
    static final void dispatchClick(ShareToHallDialog dialog, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.root:
                dialog.dismiss();
                break;
            case R.id.commit_btn:
                dialog.submit();
                break;
            default:
                break;
        }
    }

    // Clicks are routed through the visitor aspect's around advice.
    @Override
    public void onClick(View v) {
        // The advice receives a closure over this dialog, the clicked view and the join point; the
        // click is handled only if the advice runs that closure.
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] state = {this, v, joinPoint};
        aspect.aroundOnClick(new ShareToHallDialogClosure(state).linkClosureAndJoinPoint(69648));
    }

    private void submit() {
        // Nothing is sent unless liveModel is set.
        if (liveModel != null) {
            content = contentEditText.getText().toString().trim();

            if (TextUtils.isEmpty(content)) {
                content = "";
            }

            // A response with data shows a success toast and dismisses the dialog; null data shows
            // a failure toast and keeps the dialog open for another try; onFail shows the message
            // it is given.
            HttpCallback<BeanResponse<BaseModel>> callback = new HttpCallback<BeanResponse<BaseModel>>() {
                @Override
                public void onSuccess(BeanResponse<BaseModel> rsp) {
                    handleResponse(rsp);
                }

                public void handleResponse(BeanResponse<BaseModel> rsp) {
                    BaseModel data = rsp.getData();
                    if (data == null) {
                        ToastUtils.show("发送失败");
                    } else {
                        ToastUtils.show("发送成功");
                        dismiss();
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtils.show(msg);
                }
            };
            // Passes the room id and trimmed text along with callback, then subscribes to the
            // result with a DefaultSubscriber tagged shareToHall.
            LiveNetManager.shareToHall(liveModel.id, content, 0, "", callback).subscribe(new DefaultSubscriber("shareToHall"));
        }
    }

    /**
     * Protected, so only this package or subclasses can create the dialog; it hands null to
     * CommonDialog.
     */
    protected ShareToHallDialog() {
        super(null);
    }

}

/*
 * Shows the accompaniment search view in a bottom dialog. The constructor inflates the layout,
 * loads and shows the embedded search view, and makes this dialog its back and cancel handler, so
 * those buttons close the dialog. Clicks go through RoomVisitorAspect's around advice, which
 * reaches onClickHandler through a closure when it proceeds. A listener on message 3009 is held
 * until the dialog is detached.
 */
package com.quavatro.cyvozo.business.audio.acco.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint("InflateParams")
public class AudioAccoSearchListDialog extends Dialog implements View.OnClickListener {
    private AudioAccoSearchListView searchListView;
    /**
     * This listener does nothing with its messages. It only stays registered on 3009 until detach.
     */
    private MessageListener listener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
        }
    };

    public AudioAccoSearchListDialog(Context context) {
        super(context, R.style.BottomShowDialog);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_audio_acco_search_list, null));
        searchListView = (AudioAccoSearchListView) findViewById(R.id.search_list);
        searchListView.onLoad();
        // Must follow onLoad, because the search view looks up its back and cancel buttons there
        // and its button fields are null before that.
        searchListView.setClickListener(this);
        searchListView.onShow();
        registerListener();
    }

    private void registerListener() {
        MessageDispatcher.getInstance().register(3009, this.listener);
    }

    private void unregisterListener() {
        MessageDispatcher.getInstance().unregister(3009, this.listener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }

    static final void onClickHandler(AudioAccoSearchListDialog object, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.back:
                // Both cancel and back dismiss the dialog. Any other view id is ignored.
                object.dismiss();
        }
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioAccoSearchListDialog.java", AudioAccoSearchListDialog.class);
        // Describes onClick's signature for the join point handed to the aspect.
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.acco.view.AudioAccoSearchListDialog", "android.view.View", "", "", "void"), 78);
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] objects = new Object[]{this, v, joinPoint};
        // The closure holds this dialog, the view and the join point in that order, which is the
        // order its run method reads them back.
        aspect.aroundOnClick(new AudioAccoSearchListDialogClosure(objects).linkClosureAndJoinPoint(69648));
    }
}

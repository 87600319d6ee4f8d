/*
 * A dialog styled with BottomShowDialog that hosts an AudioAccoSearchListView and closes on its
 * back or cancel button. The constructor drives the hosted view's lifecycle by hand. onLoad builds
 * its widgets, setClickListener points both buttons at this dialog, and markReady follows.
 */
package com.quavatro.cyvozo.business.audio.playlist.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

/**
 * 文件描述:伴奏的搜索总容器，分了两部分，伴奏搜索推荐和伴奏搜索搜歌
 */
@SuppressLint("InflateParams")
public class AudioAccoSearchListDialog extends Dialog implements View.OnClickListener {

    private AudioAccoSearchListView listView;

    public AudioAccoSearchListDialog(Context context) {
        super(context, R.style.BottomShowDialog);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_audio_acco_search_list, null));
        listView = (AudioAccoSearchListView) findViewById(R.id.search_list);
        // onLoad must run before setClickListener, because the back and cancel buttons are only
        // looked up inside onLoad.
        listView.onLoad();
        // This replaces the view's own back handling, which calls the activity's onBackPressed.
        // Inside the dialog, back only dismisses.
        listView.setClickListener(this);
        listView.markReady();
        registerListener();
    }

    private void registerListener() {
        MessageDispatcher.getInstance().addListener(3009, messageListener);
    }

    private void unregisterListener() {
        MessageDispatcher.getInstance().removeListener(3009, messageListener);
    }

    private MessageListener messageListener = new MessageListener() {
        @Override
        public void handleMessage(int id, int tag, int msgId, Object obj) {
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}

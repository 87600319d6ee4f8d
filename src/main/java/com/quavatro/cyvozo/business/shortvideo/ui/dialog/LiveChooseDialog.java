/*
 * Offers a choice between live, radio and feed entries; a click closes the dialog, sends a
 * tracking event and tells the listener which entry was picked. For the feed entry, when
 * PhoneBindManager reports that a phone binding is needed, a ShortVideoPhoneBindDialog is shown
 * instead of calling the listener.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallMainFeedNew;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallMainLive;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallMainRadio;

public class LiveChooseDialog extends Dialog implements View.OnClickListener {
    private LiveChooseListener listener;
    private LinearLayout liveLayout;
    private LinearLayout feedLayout;
    private LinearLayout radioLayout;

    /**
     * Callbacks for the three entries; at most one fires per click, and only when a listener is
     * set.
     */
    public interface LiveChooseListener {
        void onLiveSelected();

        void onRadioSelected();

        void onFeedSelected();
    }

    protected LiveChooseDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog is already closing before any tracking, callback or
        // follow-up dialog runs.
        dismiss();

        if (v == liveLayout) {
            TrackHallMainLive live = new TrackHallMainLive();
            Trackers.sendTrackData(live);
            if (this.listener != null) {
                listener.onLiveSelected();
            }
        }

        // Unlike the live branch, the radio tracking event is sent only when a listener is
        // present.
        if (v == radioLayout) {
            if (this.listener != null) {
                TrackHallMainRadio radio = new TrackHallMainRadio();
                Trackers.sendTrackData(radio);
                listener.onRadioSelected();
            }
        }

        if (v == feedLayout) {
            // The feed event is tagged with page "out" and sent before the binding check, so it is
            // recorded even when the bind dialog replaces the callback.
            TrackHallMainFeedNew feed = new TrackHallMainFeedNew();
            feed.page = "out";
            Trackers.sendTrackData(feed);

            if (PhoneBindManager.getInstance().needPhoneBind()) {
                ShortVideoPhoneBindDialog dialog = new ShortVideoPhoneBindDialog(getContext());
                dialog.show();
            } else if (this.listener != null) {
                listener.onFeedSelected();
            }
        }
    }
}

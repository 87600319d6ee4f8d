/*
 * Drives the active-event entry on the earnings view. It asks ActiveEventModelImpl for the event
 * and, when a valid event arrives, opens the entry and sets its title and link. The view passed in
 * must actually be a MyGainView, because the response handler casts to that type.
 */
package com.quavatro.cyvozo.business.commercial.gain.activate.presenter;

import com.quavatro.cyvozo.business.commercial.gain.activate.entity.ActiveEventModel;
import com.quavatro.cyvozo.business.commercial.gain.activate.model.ActiveEventLoader;
import com.quavatro.cyvozo.business.commercial.gain.activate.model.ActiveEventModelImpl;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.MyGainView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public class ActiveEventPresenter {
    private static final String TAG = ActiveEventPresenter.class.getSimpleName();
    private ActiveEventLoader model;
    private CyvoZoBaseView view;

    public ActiveEventPresenter(CyvoZoBaseView baseView) {
        this.model = new ActiveEventModelImpl();
        this.view = baseView;
    }

    /**
     * synchronized only guards issuing the request; the callback runs later on the main thread,
     * outside this lock.
     */
    public synchronized void loadActiveEvent() {
        this.model.loadActiveEvent(new HttpCallback<ActiveEventModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(ActiveEventModel result, int errorcode) {
                // Errors and failures change nothing here, and the error code is ignored: the
                // entry is updated only when an event exists and its is_valid flag equals 1.
                if (result != null && result.info != null && result.info.is_valid == 1) {
                    ((MyGainView) ActiveEventPresenter.this.view).setActivityEntryOpen();
                    ((MyGainView) ActiveEventPresenter.this.view).setActiveTitle(result.info.content);
                    ((MyGainView) ActiveEventPresenter.this.view).setURL(result.info.link_url);
                }
            }
        });
    }
}

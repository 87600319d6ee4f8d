/*
 * Base link-mic presenter for a live room. bind keeps the activity and live model and initialises
 * the main presenter. When the model's link is enabled, bind also builds the small entry view and
 * its entry presenter and wires them to each other and to the main presenter. Game events from
 * LinkMicEventListener are reposted to the main looper and forwarded only while a main presenter
 * is bound. unbind closes slots 0 and 1, releases the main presenter and destroys the entry
 * presenter.
 */
package com.quavatro.cyvozo.business.room.link;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakGameEndEntity;
import com.quavatro.cyvozo.business.room.link.observer.LinkMicEventListener;
import com.quavatro.cyvozo.business.room.link.presenter.LinkEnterPresenter;
import com.quavatro.cyvozo.business.room.link.ui.SmallLinkEnterView;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 连麦Presenter的基类
 */

public abstract class LinkBasePresenter implements LinkMicEventListener {


    /**
     * Static, so one main-looper Handler is shared by every instance and subclass; unbind's
     * removeCallbacksAndMessages(null) drops runnables pending from all of them.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Activity activity;
    public LinkContract.LinkEnterView enterView;
    public LinkEnterPresenter enterPresenter;
    protected LiveModel liveModel;
    private LinkContract.LinkMainPresenter mainPresenter;

    public void bind(LiveModel liveModel, final Activity activity,
                     LinkContract.LinkControlView controlView,
                     LinkContract.LinkMainPresenter mainPresenter) {
        this.activity = activity;
        this.liveModel = liveModel;

        this.mainPresenter = mainPresenter;
        this.mainPresenter.init(liveModel, activity, controlView, mainPresenter);

        // With link disabled nothing is built, and enterView and enterPresenter keep their
        // previous values, which are null on a first bind; attachEnterView and moveEnterView then
        // skip the entry presenter.
        if (LiveModelChecks.isLinkEnabled(liveModel.link)) {
            enterView = new SmallLinkEnterView(activity);
            enterPresenter = new LinkEnterPresenter(liveModel);
            // The wiring runs both ways: the view holds both presenters and the entry presenter
            // holds the view, and then the main presenter binds that view.
            enterView.setEnterPresenter(enterPresenter);
            enterView.setPresenter(this.mainPresenter);
            enterPresenter.setLinkEnterView(enterView);
            this.mainPresenter.bindEnterView(enterView);
        }
    }

    /**
     * 释放资源，关闭两个连麦位
     */
    public void unbind() {
        this.activity = null;
        liveModel = null;

        mainHandler.removeCallbacksAndMessages(null);

        if (mainPresenter != null) {
            // Slots are closed before mainPresenter is cleared, because notifyCloseSlot does
            // nothing without it; SOURCE_SELF records this client as the one closing.
            notifyCloseSlot(0, true,LinkConstants.SOURCE_SELF);
            notifyCloseSlot(1, true,LinkConstants.SOURCE_SELF);
            mainPresenter.release();
        }

        mainPresenter = null;

        if (enterPresenter != null) {
            enterPresenter.onDestroy();
        }
    }

    /**
     * uid is passed on as the position argument of closeSlotFrom; unbind calls this with 0 and 1.
     */
    protected void notifyCloseSlot(int uid, boolean isJustNow,int from) {
        if (mainPresenter != null) {
            mainPresenter.closeSlotFrom(uid, isJustNow,from);
        }
    }

    protected void notifySlotClosed(int position, boolean isJustNow) {
        if (mainPresenter != null) {
            mainPresenter.closeSlot(position, isJustNow);
        }
    }


    public LiveModel getCurrentLiveModel() {
        // Reads the model from the main presenter rather than the liveModel field, so it returns
        // null once unbind has run.
        return mainPresenter != null ? mainPresenter.getLiveModel() : null;
    }

    public boolean isSlotOccupied(int position) {
        return mainPresenter != null && mainPresenter.isSlotEmpty(position);
    }

    /**
     * Package-private, unlike the listener overrides below, but works the same way: it hops to the
     * main looper and checks mainPresenter and the entity when the runnable runs, since unbind may
     * come in between.
     */
    void postSpeakGameStart(final LinkSpeakGameEntity speakGameEntity){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mainPresenter!= null&& speakGameEntity!=null){
                    mainPresenter.onSpeakGameStart(speakGameEntity);
                }
            }
        });
    }
    @Override
    public void onSpeakChangeWord(final SpeakChangeWordEntity changeWordEntity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mainPresenter != null && changeWordEntity != null) {
                   mainPresenter.onChangeWord(changeWordEntity);
                }
            }
        });
    }

    @Override
    public void onRoundResult(final LinkSpeakGameEntity speakGameEntity) {
      mainHandler.post(new Runnable() {
          @Override
          public void run() {
              if (mainPresenter != null && speakGameEntity != null) {
                  mainPresenter.onSpeakGameRefresh(speakGameEntity);
              }
          }
      });
    }

    @Override
    public void onSpeakGameEnd(final SpeakGameEndEntity gameEndEntity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mainPresenter != null && gameEndEntity != null) {
                    mainPresenter.onSpeakGameEnd(gameEndEntity);
                }
            }
        });
    }

    /**
     * 重新绑定连麦入口视图
     */
    public void attachEnterView() {
        // The two steps are guarded separately. The main presenter rebinds only when both it and
        // the view exist, while the entry presenter, whenever present, gets the view again and is
        // told to show it.
        if (mainPresenter != null && enterView != null){
            mainPresenter.bindEnterView(enterView);
        }
        if (enterPresenter != null)
        {
            enterPresenter.setLinkEnterView(enterView);
            enterPresenter.showEnterView();
        }
    }

    public void refreshLinkViews(){
        if(mainPresenter!=null){
            mainPresenter.refreshViews();
        }
    }

    public void moveEnterView(int dx,int dy){
        if (enterPresenter!=null){
            enterPresenter.scrollViewTo(dx,dy);
        }
    }

}

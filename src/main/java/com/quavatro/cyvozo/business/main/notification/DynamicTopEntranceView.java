package com.quavatro.cyvozo.business.main.notification;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.business.main.notification.model.NotifyModelStub;

import rx.Subscriber;

/**
 * 首页动态顶部消息的实现
 */
public class DynamicTopEntranceView extends FrameLayout {
    private TextView messageCountText;

    private NotificationActions entranceListener;

    /**
     * Any NotifyModelStub event triggers a full refresh.
     */
    public void onEventMainThread(NotifyModelStub notifyModelStub) {
        refresh();
    }

    /**
     * The listener is cleared first. If there is no data, an error, or no unread count, the
     * entrance stays cleared. A count above 0 shows, for example, "3条新消息" for 3 and reports this
     * view through onItemClick.
     */
    public void refresh() {
        if (entranceListener != null) {
            entranceListener.onClear();
        }
        if (NotificationManager2.hasExistentialData()) {
            NotificationManager2.getInstance().buildListEntrance().subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object chatListEntrance) {
                    applyChatEntrance((NotificationManager2.NotificationListEntrance) chatListEntrance);
                }

                public void applyChatEntrance(NotificationManager2.NotificationListEntrance chatListEntrance) {
                    if (chatListEntrance == null || chatListEntrance.unreadCount <= 0) {
                        if (entranceListener != null) {
                            entranceListener.onClear();
                        }
                    } else {
                        messageCountText.setText(chatListEntrance.unreadCount + "条新消息");
                        if (entranceListener != null) {
                            entranceListener.onItemClick(DynamicTopEntranceView.this);
                        }
                    }
                }
            });
        }
    }

    protected DynamicTopEntranceView() {
        super(null);
    }
}

/*
 * Gives a UrlSettable view the content link configured for one tab key, read from
 * TabActivityConfigCache. loadUrl cancels the previous subscription before starting a new one, so
 * at most one stays live. release cancels it when the owner is done.
 */
package com.quavatro.cyvozo.business.main.tabactivity.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.main.tabactivity.entity.TabActivityConfig;
import com.quavatro.cyvozo.business.main.tabactivity.manager.TabActivityConfigCache;
import com.quavatro.cyvozo.business.main.tabactivity.view.UrlSettable;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.Subscription;
import rx.functions.Action1;

public class HomeActivityPresenter {
    private UrlSettable view;
    private String tabKey;
    private Subscription subscription;

    public HomeActivityPresenter(String tabKey, UrlSettable view) {
        this.tabKey = tabKey;
        this.view = view;
    }

    public void loadUrl() {
        // A null or empty tab key loads nothing and leaves any earlier subscription running.
        if (!TextUtils.isEmpty(tabKey)) {
            unsubscribe();
            subscription = TabActivityConfigCache.getInstance().getConfig(tabKey).doOnNext(new Action1<TabActivityConfig>() {
                @Override
                public void call(TabActivityConfig tabActivityConfig) {
                    applyUrl(tabActivityConfig);
                }

                public void applyUrl(TabActivityConfig tabActivityConfig) {
                    // Configs that are null or fail isValid are skipped, leaving the view's
                    // current URL in place.
                    if (tabActivityConfig != null && tabActivityConfig.isValid()) {
                        String url = tabActivityConfig.data.contentLink;
                        if (view != null) {
                            view.setUrl(url);
                        }
                    }
                }
            }).subscribe(new DefaultSubscriber("HomeActivityPresenter fetchUrl"));
        }
    }

    public void release() {
        unsubscribe();
    }

    private void unsubscribe() {
        // Only an active subscription is cancelled and cleared; one that already finished keeps
        // its reference until the next loadUrl replaces it.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}

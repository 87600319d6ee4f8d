/*
 * Fetches the default business configuration and keeps, in the static entryShown flag, whether the
 * first configured entry should be shown. loadBusinessConfig observes results on the main thread
 * and updates the flag from each successful response. Callers read the flag directly, so it holds
 * the value set by the last successful response, or false if none has arrived.
 */
package com.quavatro.cyvozo.business.room.adsvideo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.bizcontrol.BusinessConfigManager;
import com.cyvozo.gift.bizcontrol.entity.BusinessConfigModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AdsConfigManager {
    private static AdsConfigManager instance = null;
    /**
     * Set true only when the first entry is non-null with show_id 1.
     */
    public static boolean entryShown = false;

    public static AdsConfigManager getInstance() {
        // While instance is null this returns the holder's single object, created when
        // InstanceHolder is first loaded.
        return instance == null ? InstanceHolder.INSTANCE : instance;
    }

    public void loadBusinessConfig() {
        BusinessConfigManager.getInstance().loadDefaultConfig()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; entryShown keeps its previous value.
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onNext(Object o) {
                // Unchecked cast: every emitted item is assumed to be an
                // ObjectResponse<BusinessConfigModel>.
                handleResponse((ObjectResponse<BusinessConfigModel>) o);
            }

            public void handleResponse(ObjectResponse<BusinessConfigModel> r) {
                // A null or failed response leaves entryShown unchanged. For example, entries
                // [show_id 2] gives false, an empty list gives false, and [show_id 1] gives true.
                if (r != null && r.isSuccess()) {
                    BusinessConfigModel model = r.getData();
                    if (model.entries.size() > 0) {
                        BusinessConfigModel.EntryType entryType = model.entries.get(0);
                        if (entryType != null && entryType.show_id == 1) {
                            entryShown = true;
                        } else {
                            entryShown = false;
                        }
                    } else {
                        entryShown = false;
                    }
                }
            }
        });
    }

    /**
     * Clears only the instance field; the holder's object stays, and getInstance keeps returning
     * it.
     */
    public void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    private static class InstanceHolder {
        private static final AdsConfigManager INSTANCE = new AdsConfigManager();
    }
}

/*
 * Opens a live room from a push notification. The Intent must carry the LiveModel under
 * "live_info" and a PushModel. onCreate asks LiveStatusNotifier about the live. When that reports
 * a status change, the latest live info is fetched. If it comes back, its first live is shown; if
 * it is missing or the call fails, the LiveModel from the Intent is shown.
 */
package com.quavatro.cyvozo.business.room.ui;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.inkecommand.InkeCommand;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveInfosModel;
import com.quavatro.cyvozo.business.room.util.LiveStatusNotifier;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.AppPrefs;
import com.quavatro.cyvozo.mechanism.log.AppStartupLogger;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.Serializable;

public class LivePushActivity extends CyvoZoBaseActivity {

    private static final String TAG = LivePushActivity.class.getSimpleName();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        try {
            if (extras != null) {
                // Anything other than a LiveModel under "live_info" leaves liveModel null, so
                // nothing further happens.
                Serializable object = extras.getSerializable("live_info");
                LiveModel tmpLiveModel = null;
                if(object instanceof LiveModel) {
                    tmpLiveModel = (LiveModel) object;
                }
                final LiveModel liveModel = tmpLiveModel;
                boolean goHomePageWhenNoLive = extras.getBoolean("go_home_when_no_live", false);
                // This cast throws if the extra has another type; the catch below only prints the
                // trace, and the screen stays on the bare layout.
                final PushModel pushModel = (PushModel) extras.getSerializable("PUSH_MODEL");
                if (liveModel != null) {
                    // A missing creator is sent as -1 rather than causing a NullPointerException.
                    int creatorId = liveModel.creator==null?-1:liveModel.creator.id;
                    LiveStatusNotifier.notifyLiveStatus(new LiveStatusNotifier.LiveStatusListener() {
                        @Override
                        public void onStatusChanged(String liveId) {
                            handleNewLiveModel2(liveId,liveModel,pushModel);
                        }
                    },liveModel.id,creatorId);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 处理新直播间
     */
    private void handleNewLiveModel2(String liveId, final LiveModel oldModel, final PushModel pushModel){
        // The callback is declared raw, so onSuccess gets a BaseHttpResponse and casts it. A
        // response that is not an ObjectResponse would throw there.
        HttpCallback<ObjectResponse<LiveInfosModel>> liveInfoListener = new HttpCallback() {

            @Override public void onSuccess(BaseHttpResponse response) {
                handleResponse((ObjectResponse<LiveInfosModel>) response);
            }

            public void handleResponse(ObjectResponse<LiveInfosModel> rsp) {
                // Any empty outcome falls back to oldModel, so the user still reaches a room.
                if(rsp == null || rsp.getData() == null) {
                    showLive(oldModel, pushModel);
                    return;
                }
                LiveInfosModel model = rsp.getData();
                if(model == null) { //直播不存在
                    showLive(oldModel, pushModel);
                } else if (CollectionUtils.isEmpty(model.lives)) {
                    showLive(oldModel, pushModel);
                } else {
                    //这里用新的livemodel
                    LiveModel liveModel = model.lives.get(0);
                    // Only for "public" lives are live_type and channel_id copied from the pushed
                    // model onto the freshly fetched one; other types keep the fetched values.
                    if ("public".equals(oldModel.live_type)) {
                        liveModel.live_type = oldModel.live_type;
                        liveModel.channel_id = oldModel.channel_id;
                    }
                    showLive(liveModel, pushModel);
                }
            }

            @Override public void onFail(int code, String msg) {
                showLive(oldModel, pushModel);
            }
        };
        // The callback goes to fetchLiveInfos together with the live id from the notifier. The
        // DefaultSubscriber string only labels this call site.
        LiveNetManager.fetchLiveInfos(liveInfoListener, liveId).subscribe(new DefaultSubscriber("LivePushActivity handleNewLiveModel()"));
    }

    private void showLive(LiveModel liveModel, PushModel pushModel) {
        // A null model opens nothing and reports no startup.
        if(liveModel != null) {
            InkeCommand.showPushCommand(LivePushActivity.this, liveModel, pushModel);
            // Startup is reported only while AppPrefs.launchFlag is false.
            if (!AppPrefs.launchFlag.get()) {
                AppStartupLogger.sendBasicStartup(2);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Runs the private chat module within the app lifecycle. On creation it registers for EventBus and
 * the 50102 dispatcher message, sets up reminders and a chat database error handler, and for
 * non-visitors opens the per-user database and syncs contacts. Each sync goes through
 * initChatData, which opens the database on a computation thread and starts the sync in its
 * subscriber. onLogout reuses onDestroy, which commits a per-uid preference, releases ChatManager,
 * resets reminders and closes the database.
 */
package com.quavatro.cyvozo.business.imchat;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ralmevia.chatdata.ChatDataRepository;
import com.ralmevia.chatdata.ChatDbHolder;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.imchat.event.ChatMessageEvent2;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.util.AppBackgroundChecker;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 私信模块: ComponentManager walks it through the app's life; the app coming to the front and going
 * to the back (AppBackgroundChecker) and login sync the conversations, logout closes the user's
 * chat database.
 */
public class ImChatModule extends AppModule implements AppBackgroundChecker.Listener {

    /**
     * Registered for message 50102. On "follow" it sets the first greet contact whose peer id
     * equals arg2 to contact type 0, saves it and resyncs. If no contact matches, an empty list is
     * saved and the sync still runs.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void handleMessage(int msgId, int arg1, int arg2, Object obj) {
            if (obj.equals("follow")) {
                List<IChatContact> updateList = new ArrayList<>();
                List<IChatContact> listGreet = IMChatStatisticsManager.getInstance().getGreetContacts();
                for (IChatContact contact : listGreet) {
                    if (contact.getPeer_id() == arg2) {
                        contact.setContact_type(0);
                        updateList.add(contact);
                        break;
                    }
                }
                ChatManager.getInstance().saveContacts(updateList);
                IMChatDataManager.getInstance().startSyncImChatContacts2();
            }
        }
    };

    @Override
    public void onAppAttach(@NonNull Context base) {
        super.onAppAttach(base);
    }

    @Override
    public void onResume() {
        // Visitors never open the chat database or sync contacts.
        if (!UserManager.getInstance().isVisitor()) {
            initChatData();
        }
    }

    /**
     * Runs from onAppCreate, onLogin, onResume and onPause for non-visitors. Each call repeats database
     * init and starts a contact sync.
     */
    private void initChatData() {
        // Because openChatDatabase catches its own exceptions, a failed init still reaches the
        // sync; only errors outside that catch end up in the debug log.
        openChatDatabase(AppContexts.getApplication()).subscribe(x -> IMChatDataManager.getInstance().startSyncImChatContacts2(), e -> IKLog.debug(e.getMessage()));
    }

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        // EventBus refuses to register the same subscriber twice, so the check keeps a repeated
        // onAppCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        AppBackgroundChecker.install(app, this);
        MessageDispatcher.getInstance().addListener(50102, messageListener);
        ChatRemindManager.getInstance().registerListener();
        if (!UserManager.getInstance().isVisitor()) {
            initChatData();
        }
        ChatRemindManager.getInstance().fetchRemindConfig();
        // Every chat database error is printed, logged with its stack trace and reported to the
        // crash reporter wrapped in a RuntimeException.
        ChatDataRepository.setErrorHandler((t) -> {
            t.printStackTrace();
            IKLog.error(Log.getStackTraceString(t));
            CrashReport.postCatchedException(new RuntimeException("私信数据库异常", t));
        });
    }


    @Override
    public void onPause() {
        if (!UserManager.getInstance().isVisitor()) {
            initChatData();
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        if (!UserManager.getInstance().isVisitor()) {
            initChatData();
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // Logout runs the same teardown as onDestroy.
        onDestroy();
    }

    public void onDestroy() {
        // The key joins a fixed prefix with the current uid, so each user has a separate value
        // with a default of 0.
        EventCenter.Preference current_perference = EventCenter.getPreference("imchat_remind_current_version" + UserManager.getInstance().getUid(), 0l);
        current_perference.commit();
        ChatManager.getInstance().release();
        ChatRemindManager.getInstance().reset();
        // The database is closed last, after ChatManager is released and reminders are reset.
        closeChatDatabase();
    }

    private Observable<String> openChatDatabase(Context context) {
        // Nothing runs until subscribed; observeOn moves the doOnNext init onto a computation
        // thread.
        return Observable.just("initChatDataDB").observeOn(Schedulers.computation()).doOnNext(x -> {
            try {
                // Locking on the module keeps overlapping lifecycle calls from initialising the
                // database at the same time.
                synchronized (ImChatModule.this) {
                    // The database name ends with the uid, so each user gets a separate chat
                    // database.
                    ChatDbHolder.init(context, "inke_chat" + UserManager.getInstance().getUid());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new RuntimeException("imchat", e));
            }
        });
    }

    /**
     * EventBus calls this on the main thread for every PushModel; only the "msg" type starts a
     * sync and posts a ChatMessageEvent2.
     */
    public void onEventMainThread(PushModel model) {
        if ("msg".equals(model.type)) {
            IMChatDataManager.getInstance().startSyncImChatContacts2();//私信
            EventBus.getDefault().post(new ChatMessageEvent2(5));
        }
    }


    public void onTerminate() {
        // Only closes the database, with none of the release steps onDestroy performs.
        closeChatDatabase();
    }

    private void closeChatDatabase() {
        // Does nothing if no session or database exists yet, for example before any init.
        if (ChatDbHolder.getSession() != null && ChatDbHolder.getSession().getDatabase() != null) {
            ChatDbHolder.getSession().getDatabase().close();
        }
    }
}

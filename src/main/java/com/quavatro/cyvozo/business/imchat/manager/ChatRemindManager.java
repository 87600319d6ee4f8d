package com.quavatro.cyvozo.business.imchat.manager;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatReminderConfigEntity;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 私信未读提醒: the unread counts of the three conversation kinds (普通, 打招呼, 系统), fed by
 * IMChatStatisticsManager. Each change is announced with IntChangeNotice(1), on which the
 * entrances (main tab, room, follow page) read getEntranceCount again.
 */
public class ChatRemindManager {
    private static final String TAG = "ChatRemindManager";
    /**
     * 打招呼提醒开关, written by the greet settings page.
     */
    public static final String GREET_REMIND_SWITCH = "IMCHAT_GREET_REMIND_SWITCH";
    private static final String REMIND_VERSION = "imchat_remind_current_version";
    /**
     * Voice messages are limited to this many seconds until the server's config says otherwise.
     */
    private static final int DEFAULT_SOUND_UPLIMIT = 60;

    private static volatile ChatRemindManager instance;

    private volatile int generalUnread;
    private volatile int greetUnread;
    private volatile int systemUnread;
    private volatile long latestVersion;
    private volatile int soundUplimit = DEFAULT_SOUND_UPLIMIT;
    private boolean registered;

    private final Action1<List<IMChatStatisticsManager.ChatContactType>> contactsListener =
            new Action1<List<IMChatStatisticsManager.ChatContactType>>() {
                @Override
                public void call(List<IMChatStatisticsManager.ChatContactType> types) {
                    notifyChanged();
                }
            };

    public static ChatRemindManager getInstance() {
        if (instance == null) {
            synchronized (ChatRemindManager.class) {
                if (instance == null) {
                    instance = new ChatRemindManager();
                }
            }
        }
        return instance;
    }

    /**
     * Announces the counts again whenever IMChatStatisticsManager pushes its contact lists.
     */
    public synchronized void registerListener() {
        if (!registered) {
            IMChatStatisticsManager.getInstance().addListener(contactsListener);
            registered = true;
        }
    }

    /**
     * Recounts the unread messages of each kind from the contacts and announces the change.
     */
    public void inputContacts(List<? extends IChatContact> general, List<? extends IChatContact> greet, IChatContact system) {
        long version = 0;
        int generalCount = 0;
        if (general != null) {
            for (IChatContact contact : general) {
                generalCount += contact.getUnread_count();
                version = Math.max(version, contact.getVersion_id());
            }
        }
        int greetCount = 0;
        if (greet != null) {
            for (IChatContact contact : greet) {
                greetCount += contact.getUnread_count();
                version = Math.max(version, contact.getVersion_id());
            }
        }
        generalUnread = generalCount;
        greetUnread = greetCount;
        systemUnread = system != null ? system.getUnread_count() : 0;
        latestVersion = Math.max(version, system != null ? system.getVersion_id() : 0);
        notifyChanged();
    }

    /**
     * All unread messages: normal, greet and system conversations.
     */
    public int getChatRemindCount() {
        return generalUnread + greetUnread + systemUnread;
    }

    /**
     * The number on the chat entrances. Greet messages count only while their remind switch is
     * on (the greet settings page).
     */
    public int getEntranceCount() {
        int count = generalUnread + systemUnread;
        if (LocalStorage.getInstance().getBoolean(GREET_REMIND_SWITCH, true)) {
            count += greetUnread;
        }
        return count;
    }

    public int getGreetCount() {
        return greetUnread;
    }

    /**
     * The greet list was opened: its messages no longer count on the entrances.
     */
    public void clearGreetCounts() {
        greetUnread = 0;
        notifyChanged();
    }

    /**
     * All marked read: the newest contact version seen is kept for this user.
     */
    public void clearRemindVersion() {
        EventCenter.Preference preference = EventCenter.getPreference(REMIND_VERSION + UserManager.getInstance().getUid(), 0L);
        preference.set(latestVersion);
        generalUnread = 0;
        greetUnread = 0;
        systemUnread = 0;
        notifyChanged();
    }

    /**
     * Longest voice message in seconds.
     */
    public int getSoundUplimit() {
        return soundUplimit;
    }

    public void fetchRemindConfig() {
        IMChatNetManager.getReminderConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    IMChatReminderConfigEntity config = rsp != null && rsp.isSuccess() ? rsp.getData() : null;
                    if (config != null && config.sound_uplimit > 0) {
                        soundUplimit = config.sound_uplimit;
                    }
                }, e -> IKLog.info(TAG, "fetchRemindConfig: " + e.getMessage()));
    }

    /**
     * Logout: no counts stay for the next user.
     */
    public void reset() {
        generalUnread = 0;
        greetUnread = 0;
        systemUnread = 0;
        latestVersion = 0;
        notifyChanged();
    }

    private void notifyChanged() {
        EventBus.getDefault().post(new IntChangeNotice(1));
    }
}

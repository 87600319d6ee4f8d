/*
 * Builds the greenDAO session that owns one DAO for each of the three chat entities. The
 * constructor takes the shared per-DAO configs and prepares a session-specific config for each. It
 * then creates the DAOs from those configs and registers each under its entity class. After that,
 * the getters hand out those same instances. All state is fixed at construction, so every caller
 * of a session shares its three DAOs and their identity scopes.
 */
package com.ralmevia.chatdata.db;

import com.ralmevia.chatdata.entity.ChatBlock;
import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatDaoSession extends AbstractDaoSession {

    private final DaoConfig chatBlockDaoConfig;
    private final DaoConfig chatContactDaoConfig;
    private final DaoConfig chatMessageDaoConfig;

    private final ChatBlockDao chatBlockDao;
    private final ChatContactDao chatContactDao;
    private final ChatMessageDao chatMessageDao;

    /**
     * daoConfigMap must hold entries for ChatBlockDao, ChatContactDao and ChatMessageDao; if one
     * is missing, get returns null and the clone call throws.
     */
    public ChatDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The identity scope is initialized on the clone rather than on the map's entry, and this
        // happens before the DAO is built from it.
        chatBlockDaoConfig = daoConfigMap.get(ChatBlockDao.class).clone();
        chatBlockDaoConfig.initIdentityScope(type);

        chatContactDaoConfig = daoConfigMap.get(ChatContactDao.class).clone();
        chatContactDaoConfig.initIdentityScope(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all three configs are prepared, and registerDao runs
        // last so each entity class maps to a finished DAO.
        chatBlockDao = new ChatBlockDao(chatBlockDaoConfig, this);
        chatContactDao = new ChatContactDao(chatContactDaoConfig, this);
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);

        registerDao(ChatBlock.class, chatBlockDao);
        registerDao(ChatContact.class, chatContactDao);
        registerDao(ChatMessage.class, chatMessageDao);
    }
    
    public ChatBlockDao getChatBlockDao() {
        return chatBlockDao;
    }

    public ChatContactDao getChatContactDao() {
        return chatContactDao;
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

}

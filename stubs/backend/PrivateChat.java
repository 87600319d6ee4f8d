package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The back end's private chat: the messages between users, each user's conversations
 * with their unread counts, and the users' chat settings (who may greet them, greet reminders).
 * The first message from someone a user never wrote to lands in that user's greetings (contact
 * type 1); once the user answers, the conversation is a normal one (type 0). A user who closed
 * greetings (receive range 3) gets no new greetings: the send fails. Each change raises a version
 * that the client syncs from, and the receiver is told on the long connection ("msg" push).
 */
public final class PrivateChat {
    static final int TYPE_NORMAL = 0;
    static final int TYPE_GREET = 1;
    static final int GIFT_MESSAGE = 6;
    static final int PAGE = 20;
    static final int RANGE_CLOSED = 3;

    /** One message; deletedFor holds the users who deleted it on their side. */
    static final class Message {
        long msgid;
        int sender;
        int receiver;
        int type;
        JsonElement content;
        long seqId;
        long version;
        long createTime;
        int hasRead;
        final List<Integer> deletedFor = new CopyOnWriteArrayList<>();
    }

    /** A user's conversation with one peer. */
    static final class Conversation {
        int owner;
        int peer;
        int contactType;
        int unread;
        int unreadGift;
        int deleted;
        long version;
        long updateTime;
        long lastMsgId;
    }

    private final Backend backend;
    private final AtomicLong msgIds = new AtomicLong(1000);
    private final AtomicLong versions = new AtomicLong(1);
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    /** owner -> peer -> conversation */
    private final Map<Integer, Map<Integer, Conversation>> conversations = new ConcurrentHashMap<>();
    private final Map<Integer, String> nicks = new ConcurrentHashMap<>();
    /** uid -> {greet receive range, greet remind} */
    private final Map<Integer, int[]> settings = new ConcurrentHashMap<>();

    private PrivateChat(Backend backend) {
        this.backend = backend;
    }

    public static PrivateChat install(Backend backend) {
        PrivateChat chat = new PrivateChat(backend);
        backend.route("MESSAGE_V2_SEND", "/api/message/v2/send", chat::send);
        backend.route("MESSAGE_V2_LIST", "/api/message/v2/list", chat::list);
        backend.route("MESSAGE_V2_FETCH", "/api/message/v2/fetch", chat::fetch);
        backend.route("MESSAGE_V2_DEL", "/api/message/v2/del", chat::deleteMessage);
        backend.route("MESSAGE_V2_SESSION_DEl", "/api/message/v2/session/del", chat::deleteConversation);
        backend.route("MESSAGE_V2_SESSION_DEl_LIST", "/api/message/v2/session/del_list", chat::deleteConversations);
        backend.route("MESSAGE_V2_UNREAD_CLEAN", "/api/message/v2/unread/clean", chat::cleanUnread);
        backend.route("MESSAGE_V2_UNREAD_CLEAN_LIST", "/api/message/v2/unread/clean_list", chat::cleanUnreadList);
        backend.route("MESSAGE_V2_READ", "/api/message/v2/read", chat::read);
        backend.route("MESSAGE_V2_USER_CONFIG", "/api/message/v2/user_config", chat::userConfig);
        backend.route("MESSAGE_V2_RECEIVE_RANGE", "/api/message/v2/receive_range", chat::receiveRange);
        backend.route("MESSAGE_V2_RECEIVE_REMIND", "/api/message/v2/receive_remind", chat::receiveRemind);
        backend.route("MESSAGE_V2_MERGE_DATA", "/api/message/v2/merge_data", call -> Backend.ok());
        backend.setAppConfig("message_show_type", "{\"sound_uplimit\":60}");
        return chat;
    }

    /** The contents (as the JSON sent) of the messages from one user to another, oldest first. */
    public List<String> contentsSent(int from, int to) {
        List<String> contents = new ArrayList<>();
        for (Message message : messages) {
            if (message.sender == from && message.receiver == to) {
                contents.add(String.valueOf(message.content));
            }
        }
        return contents;
    }

    /** A user's greeting settings, live: {receive range (1 all, 2 fans, 3 closed), remind (1 on, 2 off)}. */
    public int[] greetSettings(int uid) {
        return settingsOf(uid);
    }

    // ---------------------------------------------------------------- state

    private int[] settingsOf(int uid) {
        return settings.computeIfAbsent(uid, k -> new int[]{1, 1});
    }

    private Conversation conversation(int owner, int peer, int contactType) {
        Map<Integer, Conversation> mine = conversations.computeIfAbsent(owner, k -> new ConcurrentHashMap<>());
        Conversation conversation = mine.get(peer);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.owner = owner;
            conversation.peer = peer;
            conversation.contactType = contactType;
            mine.put(peer, conversation);
        }
        return conversation;
    }

    private boolean hasWritten(int from, int to) {
        for (Message message : messages) {
            if (message.sender == from && message.receiver == to) {
                return true;
            }
        }
        return false;
    }

    private String nickOf(int uid) {
        String nick = nicks.get(uid);
        Users users = backend.part(Users.class);
        if (nick == null && users != null && users.account(uid) != null) {
            nick = users.account(uid).nick;
        }
        return nick != null ? nick : "user" + uid;
    }

    private JsonObject user(int uid) {
        JsonObject user = new JsonObject();
        user.addProperty("id", uid);
        user.addProperty("nick", nickOf(uid));
        user.addProperty("portrait", "");
        user.addProperty("gender", 0);
        user.addProperty("level", 1);
        user.addProperty("relation", "");
        user.addProperty("is_send_gift", 0);
        return user;
    }

    /** A message as its viewer sees it. */
    private JsonObject messageFor(Message message, int viewer) {
        JsonObject json = new JsonObject();
        int peer = message.sender == viewer ? message.receiver : message.sender;
        json.addProperty("peer_id", peer);
        json.addProperty("msgid", message.msgid);
        json.addProperty("type", message.type);
        json.addProperty("status", 0);
        json.addProperty("is_sender", message.sender == viewer ? 1 : 0);
        json.addProperty("create_time", message.createTime);
        json.addProperty("update_time", message.createTime);
        json.add("content", message.content);
        json.addProperty("seq_id", message.seqId);
        json.addProperty("version_id", message.version);
        json.addProperty("has_read", message.hasRead);
        json.addProperty("sort_key", message.version);
        json.addProperty("delete_flag", 0);
        return json;
    }

    private Message find(long msgid) {
        for (Message message : messages) {
            if (message.msgid == msgid) {
                return message;
            }
        }
        return null;
    }

    private List<Message> between(int viewer, int peer) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            boolean inConversation = (message.sender == viewer && message.receiver == peer)
                    || (message.sender == peer && message.receiver == viewer);
            if (inConversation && !message.deletedFor.contains(viewer)) {
                list.add(message);
            }
        }
        return list;
    }

    private void touch(Conversation conversation) {
        conversation.version = versions.incrementAndGet();
    }

    // ---------------------------------------------------------------- endpoints

    Object send(Backend.Call call) throws Backend.Failure {
        int uid = AudioRooms.intArg(call, "uid");
        int peer = AudioRooms.intArg(call, "peer_id");
        if (uid == 0 || peer == 0) {
            throw new Backend.Failure(499, "sender and receiver are needed");
        }
        String nick = AudioRooms.arg(call, "nick");
        if (nick != null && !nick.isEmpty()) {
            nicks.put(uid, nick);
        }
        boolean answered = hasWritten(peer, uid);
        Conversation theirs = conversations.getOrDefault(peer, Collections.<Integer, Conversation>emptyMap()).get(uid);
        boolean greeting = !answered && (theirs == null || theirs.contactType == TYPE_GREET || theirs.deleted == 1);
        if (greeting && settingsOf(peer)[0] == RANGE_CLOSED) {
            throw new Backend.Failure(1404, "the user accepts no greetings");
        }

        Message message = new Message();
        message.msgid = msgIds.incrementAndGet();
        message.sender = uid;
        message.receiver = peer;
        message.type = AudioRooms.intArg(call, "type");
        message.content = contentOf(call);
        message.seqId = Long.parseLong(orZero(AudioRooms.arg(call, "seq_id")));
        message.version = versions.incrementAndGet();
        message.createTime = System.currentTimeMillis();
        messages.add(message);

        Conversation mine = conversation(uid, peer, TYPE_NORMAL);
        mine.contactType = TYPE_NORMAL; // writing back makes a greeting a normal conversation
        mine.deleted = 0;
        mine.lastMsgId = message.msgid;
        mine.updateTime = message.createTime;
        touch(mine);

        Conversation other = conversation(peer, uid, greeting ? TYPE_GREET : TYPE_NORMAL);
        if (!greeting) {
            other.contactType = TYPE_NORMAL;
        }
        other.deleted = 0;
        other.unread++;
        if (message.type == GIFT_MESSAGE) {
            other.unreadGift++;
        }
        other.lastMsgId = message.msgid;
        other.updateTime = message.createTime;
        touch(other);

        JsonObject push = new JsonObject();
        push.addProperty("type", "msg");
        push.addProperty("sender", uid);
        push.addProperty("msgid", message.msgid);
        backend.conn().pushToUser(peer, push, "msg" + message.msgid, false);

        Map<String, Object> answer = Backend.ok();
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("msgid", message.msgid);
        sent.put("seq_id", message.seqId);
        sent.put("version_id", message.version);
        sent.put("update_time", message.createTime);
        answer.put("msg", sent);
        answer.put("refresh", 0);
        return answer;
    }

    private static String orZero(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }

    private static JsonElement contentOf(Backend.Call call) {
        JsonElement element = call.json().get("content");
        if (element == null) {
            String text = call.param("content");
            if (text != null) {
                try {
                    element = Backend.GSON.fromJson(text, JsonElement.class);
                } catch (RuntimeException e) {
                    element = null;
                }
            }
        }
        return element != null ? element : new JsonObject();
    }

    Object list(Backend.Call call) {
        int uid = AudioRooms.intArg(call, "uid");
        long since = Long.parseLong(orZero(AudioRooms.arg(call, "version_id")));
        List<Conversation> changed = new ArrayList<>();
        for (Conversation conversation : conversations.getOrDefault(uid, Collections.<Integer, Conversation>emptyMap()).values()) {
            if (conversation.version > since) {
                changed.add(conversation);
            }
        }
        Collections.sort(changed, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(a.version, b.version);
            }
        });
        List<Object> chats = new ArrayList<>();
        long next = since;
        for (Conversation conversation : changed) {
            Map<String, Object> chat = new LinkedHashMap<>();
            chat.put("peer_id", conversation.peer);
            chat.put("last_msg_id", conversation.lastMsgId);
            chat.put("unread_count", conversation.unread);
            chat.put("unread_gift_count", conversation.unreadGift);
            chat.put("version_id", conversation.version);
            chat.put("update_time", conversation.updateTime);
            chat.put("contact_type", conversation.contactType);
            chat.put("sort_key", conversation.version);
            chat.put("del_status", conversation.deleted);
            Message last = find(conversation.lastMsgId);
            if (last != null && !last.deletedFor.contains(uid)) {
                JsonObject lastMsg = messageFor(last, uid);
                lastMsg.addProperty("create_time", last.createTime / 1000);
                chat.put("last_msg", lastMsg);
            }
            chat.put("contact_user", user(conversation.peer));
            chats.add(chat);
            next = Math.max(next, conversation.version);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("chats", chats);
        answer.put("next_version_id", next);
        return answer;
    }

    Object fetch(Backend.Call call) {
        int uid = AudioRooms.intArg(call, "uid");
        int peer = AudioRooms.intArg(call, "peer_id");
        String type = AudioRooms.arg(call, "type");
        List<Message> all = between(uid, peer);
        List<Message> page = new ArrayList<>();
        long nextMsgId = 0;
        if ("forword".equals(type)) {
            long since = Long.parseLong(orZero(AudioRooms.arg(call, "version_id")));
            for (Message message : all) {
                if (message.version > since) {
                    page.add(message);
                }
            }
        } else {
            long before = Long.parseLong(orZero(AudioRooms.arg(call, "msgid")));
            List<Message> older = new ArrayList<>();
            for (Message message : all) {
                if (before == 0 || message.msgid < before) {
                    older.add(message);
                }
            }
            int from = Math.max(0, older.size() - PAGE);
            page.addAll(older.subList(from, older.size()));
            nextMsgId = page.isEmpty() ? 0 : page.get(0).msgid;
        }
        List<Object> msgs = new ArrayList<>();
        for (Message message : page) {
            msgs.add(messageFor(message, uid));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("msgs", msgs);
        answer.put("next_msgid", nextMsgId);
        return answer;
    }

    Object deleteMessage(Backend.Call call) throws Backend.Failure {
        int uid = AudioRooms.intArg(call, "uid");
        Message message = find(Long.parseLong(orZero(AudioRooms.arg(call, "msg_id"))));
        if (message == null) {
            throw new Backend.Failure(404, "no such message");
        }
        message.deletedFor.add(uid);
        return Backend.ok();
    }

    Object deleteConversation(Backend.Call call) {
        int uid = AudioRooms.intArg(call, "uid");
        int peer = AudioRooms.intArg(call, "peer_id");
        Conversation conversation = conversations.getOrDefault(uid, Collections.<Integer, Conversation>emptyMap()).get(peer);
        if (conversation != null) {
            remove(conversation);
        }
        return Backend.ok();
    }

    Object deleteConversations(Backend.Call call) {
        int uid = AudioRooms.intArg(call, "uid");
        int contactType = AudioRooms.intArg(call, "contact_type");
        for (Conversation conversation : conversations.getOrDefault(uid, Collections.<Integer, Conversation>emptyMap()).values()) {
            if (conversation.contactType == contactType && conversation.deleted == 0) {
                remove(conversation);
            }
        }
        return Backend.ok();
    }

    private void remove(Conversation conversation) {
        for (Message message : between(conversation.owner, conversation.peer)) {
            message.deletedFor.add(conversation.owner);
        }
        conversation.deleted = 1;
        conversation.unread = 0;
        conversation.unreadGift = 0;
        touch(conversation);
    }

    Object cleanUnread(Backend.Call call) {
        int uid = AudioRooms.intArg(call, "uid");
        int peer = AudioRooms.intArg(call, "peer_id");
        Conversation conversation = conversations.getOrDefault(uid, Collections.<Integer, Conversation>emptyMap()).get(peer);
        if (conversation != null) {
            conversation.unread = 0;
            conversation.unreadGift = 0;
            touch(conversation);
        }
        return Backend.ok();
    }

    Object cleanUnreadList(Backend.Call call) {
        int uid = AudioRooms.intArg(call, "uid");
        int contactType = AudioRooms.intArg(call, "contact_type");
        for (Conversation conversation : conversations.getOrDefault(uid, Collections.<Integer, Conversation>emptyMap()).values()) {
            if (conversation.contactType == contactType && conversation.unread + conversation.unreadGift > 0) {
                conversation.unread = 0;
                conversation.unreadGift = 0;
                touch(conversation);
            }
        }
        return Backend.ok();
    }

    Object read(Backend.Call call) {
        Message message = find(Long.parseLong(orZero(AudioRooms.arg(call, "msg_id"))));
        if (message != null) {
            message.hasRead = 1;
        }
        return Backend.ok();
    }

    Object userConfig(Backend.Call call) {
        int[] mine = settingsOf(AudioRooms.intArg(call, "uid"));
        Map<String, Object> answer = Backend.ok();
        answer.put("receive_range", kinds(1, mine[0], 1));
        answer.put("remind", kinds(1, mine[1], 1));
        return answer;
    }

    private static Map<String, Object> kinds(int normal, int greet, int sys) {
        Map<String, Object> kinds = new LinkedHashMap<>();
        kinds.put("normal", normal);
        kinds.put("greet", greet);
        kinds.put("sys", sys);
        return kinds;
    }

    Object receiveRange(Backend.Call call) throws Backend.Failure {
        int range = AudioRooms.intArg(call, "range_type");
        if (range < 1 || range > 3) {
            throw new Backend.Failure(499, "range_type is 1, 2 or 3");
        }
        if (AudioRooms.intArg(call, "contact_type") == TYPE_GREET) {
            settingsOf(AudioRooms.intArg(call, "uid"))[0] = range;
        }
        return Backend.ok();
    }

    Object receiveRemind(Backend.Call call) throws Backend.Failure {
        int remind = AudioRooms.intArg(call, "remind_type");
        if (remind != 1 && remind != 2) {
            throw new Backend.Failure(499, "remind_type is 1 or 2");
        }
        if (AudioRooms.intArg(call, "contact_type") == TYPE_GREET) {
            settingsOf(AudioRooms.intArg(call, "uid"))[1] = remind;
        }
        return Backend.ok();
    }
}

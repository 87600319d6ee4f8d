package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.AttributeKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * The long connection's server side of the stand-in back end.
 *
 * Packets: flags(1) version(2) type(1) command(2) subCommand(2) sequenceId(4) timestamp(4)
 * resultCode(2) bodyLength(2) body, then, when the high bit of flags is set, headerLength(4) and a
 * gzipped JSON header. Bodies from the client are UTF-8 JSON envelopes {"uid":..,"bus_buf":..}
 * (RC4-encrypted once a handshake gave a key); bodies to the client are gzipped (RC4 then gzip
 * after a handshake), except for the handshake's own answers.
 *
 * Commands: 1 heartbeat, 2 handshake, 4 plain notice, 0x10 login, 0x20 subscribe, 0x21 room sync,
 * 0x30/0x31 user pushes, 0x32 push ack; any other command is a business message, answered by
 * echoing its "b" (with its id) and, for c.jr / c.lr, joining or leaving the room it names.
 *
 * The same port serves the clients of business/room/socketio (UaProtocol), told apart by their
 * first command; rooms, pushes and members are shared.
 */
public final class ConnServer {
    static final int HEARTBEAT = 0x0001;
    static final int HANDSHAKE = 0x0002;
    static final int PLAIN_NOTIFY = 0x0004;
    static final int LOGIN = 0x0010;
    static final int SUBSCRIBE = 0x0020;
    static final int LIVE_REQUEST = 0x0021;
    static final int PUSH_MSG_3 = 0x0030;
    static final int PUSH_ACK = 0x0032;
    static final int ROOM_MESSAGE = 0x0040;

    static final int ACTION_SUBSCRIBE = 0x0100;
    static final int ACTION_UNSUBSCRIBE = 0x0200;
    static final int ACTION_SWITCH = 0x0300;

    static final int RSA_KEY_EXPIRED = 601;

    private static final AttributeKey<Session> SESSION = AttributeKey.valueOf("backend-session");

    /** One client channel. */
    static final class Session {
        final Channel channel;
        volatile int uid;
        volatile String gid = "";
        volatile String rc4Key;
        volatile String room;
        /** a client of business/room/socketio (UaProtocol): its user connection or, with broadcast, its SA */
        volatile boolean ua;
        volatile boolean broadcast;

        Session(Channel channel) {
            this.channel = channel;
        }
    }

    /** A packet as read or written. */
    static final class Packet {
        int flags;
        int version;
        int type;
        int command;
        int subCommand;
        long sequenceId;
        long timestamp;
        int resultCode;
        byte[] body = new byte[0];
        String header;
    }

    private final Backend backend;
    private final KeyPair rsa;
    private final AtomicInteger rsaKeyId = new AtomicInteger(1);
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /** live id -> uids that entered by c.jr */
    private final Map<String, Set<Integer>> members = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicLong msgIds = new AtomicLong(1);
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger handshakes = new AtomicInteger();
    private final List<JsonObject> acks = new CopyOnWriteArrayList<>();
    /** event ("c.ch", ...) -> what other parts do with a business message of that event */
    private final Map<String, List<MessageHandler>> handlers = new ConcurrentHashMap<>();
    /** event -> the part that answers a business message of that event itself */
    private final Map<String, Answerer> answerers = new ConcurrentHashMap<>();

    /** A part's own answer to a business message (its "b" gets the message's id and event); null for the plain one. */
    public interface Answerer {
        JsonObject answer(int uid, JsonObject message);
    }

    /** What a part does with a business message that a logged-in user sent on the connection. */
    public interface MessageHandler {
        void onMessage(int uid, JsonObject message);
    }

    private EventLoopGroup group;
    private Channel serverChannel;

    ConnServer(Backend backend) {
        this.backend = backend;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    ConnServer start(InetAddress address, int port) {
        group = new NioEventLoopGroup(1);
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new UaProtocol.Sniffer(ConnServer.this))
                                .addLast("conn-decoder", new Decoder())
                                .addLast("conn-encoder", new Encoder())
                                .addLast("conn-handler", new Handler());
                    }
                });
        serverChannel = bootstrap.bind(new InetSocketAddress(address, port)).syncUninterruptibly().channel();
        return this;
    }

    void stop() {
        if (serverChannel != null) {
            serverChannel.close().syncUninterruptibly();
        }
        if (group != null) {
            group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    String address() {
        InetSocketAddress local = (InetSocketAddress) serverChannel.localAddress();
        return local.getAddress().getHostAddress() + ":" + local.getPort();
    }

    // ---------------------------------------------------------------- for tests and other parts

    /** {"public_id":..,"public_key":..}: the RSA key a client encrypts its handshake with. */
    public JsonObject rsaKeyJson() {
        JsonObject json = new JsonObject();
        json.addProperty("public_id", rsaKeyId.get());
        json.addProperty("public_key", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
        return json;
    }

    /** Makes the key id that clients hold stale, so their next handshake is refused with 601. */
    public void rotateRsaKeyId() {
        rsaKeyId.incrementAndGet();
    }

    public int logins() {
        return logins.get();
    }

    public int handshakes() {
        return handshakes.get();
    }

    /** Logged-in uids with an open channel. */
    public List<Integer> onlineUids() {
        List<Integer> uids = new ArrayList<>();
        for (Session session : sessions) {
            if (session.uid != 0 && !session.broadcast && session.channel.isActive()) {
                uids.add(session.uid);
            }
        }
        return uids;
    }

    /** Channels subscribed to a room. */
    public int subscribers(String liveId) {
        int n = 0;
        for (Session session : sessions) {
            if (liveId.equals(session.room) && session.channel.isActive()) {
                n++;
            }
        }
        return n;
    }

    public Set<Integer> members(String liveId) {
        Set<Integer> set = members.get(liveId);
        return set == null ? java.util.Collections.<Integer>emptySet() : set;
    }

    /** The JSON bodies of the business messages received, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    public List<JsonObject> acks() {
        return new ArrayList<>(acks);
    }

    /**
     * Registers what to do with the business messages of an event, whichever protocol carried
     * them (e.g. a room chat, "c.ch", said in the room it names).
     */
    public void onMessage(String event, MessageHandler handler) {
        handlers.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    /** Registers the part that answers the business messages of an event (the app reads "err" and the result there). */
    public void onRequest(String event, Answerer answerer) {
        answerers.put(event, answerer);
    }

    /** Sends a message to every channel subscribed to the room; returns how many got it. */
    public int sendToRoom(String liveId, JsonObject message) {
        int n = 0;
        for (Session session : sessions) {
            if (liveId.equals(session.room) && session.channel.isActive() && session.ua) {
                session.channel.writeAndFlush(UaProtocol.broadcast(session, message));
                n++;
            } else if (liveId.equals(session.room) && session.channel.isActive()) {
                JsonArray batch = new JsonArray();
                batch.add(message);
                JsonObject body = new JsonObject();
                body.add("bus_buf", batch);
                Packet packet = reply(session, ROOM_MESSAGE, 0, 0);
                packet.body = outgoing(session, body.toString());
                session.channel.writeAndFlush(packet);
                n++;
            }
        }
        return n;
    }

    /** Pushes a message to a logged-in user; with needAck the client is asked to ack taskId. */
    public int pushToUser(int uid, JsonObject message, String taskId, boolean needAck) {
        int n = 0;
        message.addProperty("taskid", taskId);
        message.addProperty("needack", needAck);
        for (Session session : sessions) {
            if (session.uid == uid && session.channel.isActive() && session.ua) {
                if (!session.broadcast) {
                    session.channel.writeAndFlush(UaProtocol.push(session, message, needAck));
                    n++;
                }
            } else if (session.uid == uid && session.channel.isActive()) {
                Packet packet = reply(session, PUSH_MSG_3, 0, 0);
                packet.type = needAck ? 1 : 0;
                packet.body = outgoing(session, message.toString());
                session.channel.writeAndFlush(packet);
                n++;
            }
        }
        return n;
    }

    /** Closes every client channel, as a server or network drop would. */
    public void dropAll() {
        for (Session session : sessions) {
            session.channel.close();
        }
    }

    // ---------------------------------------------------------------- for UaProtocol

    Session session(Channel channel) {
        return channel.attr(SESSION).get();
    }

    void closed(Channel channel) {
        sessions.remove(channel.attr(SESSION).get());
    }

    int loggedIn() {
        return logins.incrementAndGet();
    }

    void acked(JsonObject ack) {
        acks.add(ack);
    }

    // ---------------------------------------------------------------- protocol

    private final class Handler extends SimpleChannelInboundHandler<Packet> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            Session session = new Session(ctx.channel());
            ctx.channel().attr(SESSION).set(session);
            sessions.add(session);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            sessions.remove(ctx.channel().attr(SESSION).get());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) throws Exception {
            Session session = ctx.channel().attr(SESSION).get();
            switch (packet.command) {
                case HANDSHAKE:
                    handshake(session, packet);
                    break;
                case HEARTBEAT:
                    session.channel.writeAndFlush(reply(session, HEARTBEAT, packet.sequenceId, 0));
                    break;
                case LOGIN:
                    login(session, packet);
                    break;
                case SUBSCRIBE:
                    subscribe(session, packet);
                    break;
                case LIVE_REQUEST:
                    session.channel.writeAndFlush(reply(session, LIVE_REQUEST, packet.sequenceId, 0));
                    break;
                case PUSH_ACK:
                    JsonObject envelope = Backend.GSON.fromJson(incoming(session, packet), JsonObject.class);
                    if (envelope != null && envelope.has("bus_buf") && envelope.get("bus_buf").isJsonArray()) {
                        for (JsonElement ack : envelope.getAsJsonArray("bus_buf")) {
                            acks.add(ack.getAsJsonObject());
                        }
                    }
                    break;
                default:
                    business(session, packet);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private void handshake(Session session, Packet packet) throws Exception {
        handshakes.incrementAndGet();
        ByteBuf in = Unpooled.wrappedBuffer(packet.body);
        in.readUnsignedShort();
        int cipherId = in.readUnsignedByte();
        byte[] secret = new byte[in.readableBytes()];
        in.readBytes(secret);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        ByteBuf plain = Unpooled.wrappedBuffer(cipher.doFinal(secret));
        byte[] uidKey = new byte[plain.readUnsignedShort()];
        plain.readBytes(uidKey);
        byte[] sessionKey = new byte[plain.readUnsignedShort()];
        plain.readBytes(sessionKey);
        String key = new String(sessionKey, StandardCharsets.UTF_8);
        if (cipherId != rsaKeyId.get()) {
            Packet expired = reply(session, PLAIN_NOTIFY, packet.sequenceId, RSA_KEY_EXPIRED);
            expired.body = rc4(rsaKeyJson().toString().getBytes(StandardCharsets.UTF_8), key);
            session.channel.writeAndFlush(expired);
            return;
        }
        session.rc4Key = null;
        String rc4Key = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        JsonObject answer = new JsonObject();
        answer.addProperty("key", rc4Key);
        Packet response = reply(session, HANDSHAKE, packet.sequenceId, 0);
        response.body = rc4(answer.toString().getBytes(StandardCharsets.UTF_8), key);
        session.channel.writeAndFlush(response).addListener(f -> session.rc4Key = rc4Key);
    }

    private void login(Session session, Packet packet) {
        JsonObject envelope = Backend.GSON.fromJson(incoming(session, packet), JsonObject.class);
        int uid = envelope != null && envelope.has("uid") ? envelope.get("uid").getAsInt() : 0;
        Packet response;
        if (uid <= 0) {
            response = reply(session, LOGIN, packet.sequenceId, 403);
            response.body = outgoing(session, "{\"retcode\":403}");
        } else {
            session.uid = uid;
            session.gid = "g" + uid + "-" + logins.incrementAndGet();
            JsonObject answer = new JsonObject();
            answer.addProperty("gid", session.gid);
            answer.addProperty("retcode", 0);
            response = reply(session, LOGIN, packet.sequenceId, 0);
            response.body = outgoing(session, answer.toString());
        }
        session.channel.writeAndFlush(response);
    }

    private void subscribe(Session session, Packet packet) {
        ByteBuf in = Unpooled.wrappedBuffer(packet.body);
        int action = in.readUnsignedShort();
        String domain = readString(in);
        String groupName = readString(in);
        String topic = readString(in);
        String liveId = readString(in);
        if (action == ACTION_UNSUBSCRIBE) {
            if (liveId.equals(session.room)) {
                session.room = null;
            }
        } else {
            session.room = liveId;
        }
        ByteBuf out = Unpooled.buffer();
        out.writeShort(0);
        writeString(out, domain);
        writeString(out, groupName);
        writeString(out, topic);
        writeString(out, liveId);
        byte[] body = new byte[out.readableBytes()];
        out.readBytes(body);
        Packet response = reply(session, SUBSCRIBE, packet.sequenceId, 0);
        response.body = body;
        session.channel.writeAndFlush(response);
    }

    private void business(Session session, Packet packet) {
        JsonObject answer = businessAnswer(session, incoming(session, packet));
        if (answer == null) {
            session.channel.writeAndFlush(reply(session, packet.command, packet.sequenceId, 0));
            return;
        }
        JsonArray batch = new JsonArray();
        batch.add(answer);
        JsonObject body = new JsonObject();
        body.add("bus_buf", batch);
        Packet response = reply(session, packet.command, packet.sequenceId, 0);
        response.body = outgoing(session, body.toString());
        session.channel.writeAndFlush(response);
    }

    /**
     * A business message's answer, whichever protocol carried it: its "b" echoed (with its id)
     * and, for c.jr / c.lr, the room it names joined or left; null when it holds no message.
     */
    JsonObject businessAnswer(Session session, String text) {
        received.add(text);
        JsonObject envelope = Backend.GSON.fromJson(text, JsonObject.class);
        JsonElement data = envelope == null ? null : envelope.get("bus_buf");
        if (data == null || !data.isJsonObject()) {
            return null;
        }
        JsonObject message = data.getAsJsonObject();
        JsonObject b = message.has("b") && message.get("b").isJsonObject() ? message.getAsJsonObject("b") : new JsonObject();
        String event = b.has("ev") ? b.get("ev").getAsString() : "";
        String liveId = message.has("liveid") ? message.get("liveid").getAsString() : "";
        int uid = envelope.has("uid") ? envelope.get("uid").getAsInt() : session.uid;
        if (!liveId.isEmpty() && "c.jr".equals(event)) {
            members.computeIfAbsent(liveId, k -> ConcurrentHashMap.newKeySet()).add(uid);
        } else if (!liveId.isEmpty() && "c.lr".equals(event)) {
            Set<Integer> set = members.get(liveId);
            if (set != null) {
                set.remove(uid);
            }
        }
        for (MessageHandler handler : handlers.getOrDefault(event, java.util.Collections.<MessageHandler>emptyList())) {
            handler.onMessage(uid, message);
        }
        Answerer answerer = answerers.get(event);
        JsonObject own = answerer == null ? null : answerer.answer(uid, message);
        if (own != null) {
            JsonObject ownB = own.has("b") ? own.getAsJsonObject("b") : new JsonObject();
            if (b.has("id")) {
                ownB.add("id", b.get("id"));
            }
            ownB.addProperty("ev", event);
            own.add("b", ownB);
            return own;
        }
        JsonObject answerB = new JsonObject();
        if (b.has("id")) {
            answerB.add("id", b.get("id"));
        }
        answerB.addProperty("ev", event);
        answerB.addProperty("ret", 0);
        JsonObject answer = new JsonObject();
        answer.add("b", answerB);
        if (!liveId.isEmpty()) {
            answer.addProperty("liveid", liveId);
            answer.addProperty("members", members(liveId).size());
        }
        if (!session.gid.isEmpty()) {
            answer.addProperty("gid", session.gid);
        }
        return answer;
    }

    private Packet reply(Session session, int command, long sequenceId, int resultCode) {
        Packet packet = new Packet();
        packet.flags = 0x89;
        packet.version = 1;
        packet.command = command;
        packet.sequenceId = sequenceId;
        packet.timestamp = System.currentTimeMillis() / 1000;
        packet.resultCode = resultCode;
        JsonObject header = new JsonObject();
        header.addProperty("msg-id", msgIds.getAndIncrement());
        packet.header = header.toString();
        return packet;
    }

    /** The text of a client body: RC4-decrypted once the channel has a key. */
    private String incoming(Session session, Packet packet) {
        byte[] body = packet.body;
        if (session.rc4Key != null && body.length > 0) {
            body = rc4(body, session.rc4Key);
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A body to the client: gzipped, then RC4-encrypted once the channel has a key. */
    private byte[] outgoing(Session session, String text) {
        byte[] body = gzip(text.getBytes(StandardCharsets.UTF_8));
        return session.rc4Key != null ? rc4(body, session.rc4Key) : body;
    }

    // ---------------------------------------------------------------- framing

    private static final class Decoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            int start = in.readerIndex();
            if (in.readableBytes() < 20) {
                return;
            }
            int flags = in.getUnsignedByte(start);
            int bodyLength = in.getUnsignedShort(start + 18);
            int length = 20 + bodyLength;
            if ((flags & 0x80) != 0) {
                if (in.readableBytes() < length + 4) {
                    return;
                }
                length += 4 + (int) in.getUnsignedInt(start + length);
            }
            if (in.readableBytes() < length) {
                return;
            }
            Packet packet = new Packet();
            packet.flags = in.readUnsignedByte();
            packet.version = in.readUnsignedShort();
            packet.type = in.readUnsignedByte();
            packet.command = in.readUnsignedShort();
            packet.subCommand = in.readUnsignedShort();
            packet.sequenceId = in.readUnsignedInt();
            packet.timestamp = in.readUnsignedInt();
            packet.resultCode = in.readUnsignedShort();
            packet.body = new byte[in.readUnsignedShort()];
            in.readBytes(packet.body);
            if ((packet.flags & 0x80) != 0) {
                byte[] header = new byte[(int) in.readUnsignedInt()];
                in.readBytes(header);
                packet.header = header.length == 0 ? "" : new String(gunzip(header), StandardCharsets.UTF_8);
            }
            out.add(packet);
        }
    }

    private static final class Encoder extends MessageToByteEncoder<Packet> {
        @Override
        protected void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) {
            out.writeByte(packet.flags);
            out.writeShort(packet.version);
            out.writeByte(packet.type);
            out.writeShort(packet.command);
            out.writeShort(packet.subCommand);
            out.writeInt((int) packet.sequenceId);
            out.writeInt((int) packet.timestamp);
            out.writeShort(packet.resultCode);
            out.writeShort(packet.body.length);
            out.writeBytes(packet.body);
            if ((packet.flags & 0x80) != 0) {
                byte[] header = packet.header == null ? new byte[0] : gzip(packet.header.getBytes(StandardCharsets.UTF_8));
                out.writeInt(header.length);
                out.writeBytes(header);
            }
        }
    }

    static String readString(ByteBuf in) {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static void writeString(ByteBuf out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.writeBytes(bytes);
    }

    static byte[] rc4(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(data);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * The long connection of business/room/socketio (the room's user connection "UA" and its
 * broadcast connection "SA") on the stand-in's long-connection port, next to ConnServer's.
 *
 * Packets: mark(1) version(2) basic(1) cmd(2) seq(2) uid(4) session(4) rescode(2) bodyLength(2)
 * body. Client bodies are UTF-8 JSON envelopes {"uid":..,"bus_buf":..}; bodies to a UA client are
 * gzipped, broadcasts to an SA client are plain JSON.
 *
 * Commands: 0x4004 login, 0x4002 / 0x4C05 heartbeats, 0x4C04 subscribe (SA), 0x4005 user push,
 * 0x4006 push ack, 0xB002 room broadcast; any other command is a business message answered with
 * ConnServer's answer to it (the room commands of SocketCmd, subscribe 2 / unsubscribe 3).
 */
final class UaProtocol {
    static final int LOGIN = 0x4004;
    static final int PING = 0x4002;
    static final int AUTH_PING = 0x4C05;
    static final int SUBSCRIBE = 0x4C04;
    static final int PUSH = 0x4005;
    static final int PUSH_ACK = 0x4006;
    static final int BROADCAST = 0xB002;

    /** The first command of a UA or SA client is at least this; ConnServer's clients start lower. */
    static final int FIRST_COMMAND = 0x4000;

    private UaProtocol() {
    }

    /** A packet as read or written. */
    static final class UaPacket {
        int mark = 0x09;
        int version = 2;
        int basic;
        int cmd;
        int seq;
        long uid;
        long session = 60000;
        int rescode;
        byte[] body = new byte[0];
    }

    /**
     * Looks at the first packet's command and, for a UA or SA client, puts this protocol in place
     * of ConnServer's handlers; the bytes read so far go on to the handlers that stay.
     */
    static final class Sniffer extends ByteToMessageDecoder {
        private final ConnServer server;

        Sniffer(ConnServer server) {
            this.server = server;
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            if (in.readableBytes() < 6) {
                return;
            }
            if (in.getUnsignedShort(in.readerIndex() + 4) >= FIRST_COMMAND) {
                ChannelPipeline pipeline = ctx.pipeline();
                pipeline.remove("conn-decoder");
                pipeline.remove("conn-encoder");
                pipeline.remove("conn-handler");
                pipeline.addLast(new Decoder(), new Encoder(), new Handler(server));
            }
            ctx.pipeline().remove(this);
        }
    }

    private static final class Decoder extends LengthFieldBasedFrameDecoder {
        Decoder() {
            super(1 << 20, 18, 2, 0, 0);
        }

        @Override
        protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
            ByteBuf frame = (ByteBuf) super.decode(ctx, in);
            if (frame == null) {
                return null;
            }
            try {
                UaPacket packet = new UaPacket();
                packet.mark = frame.readUnsignedByte();
                packet.version = frame.readUnsignedShort();
                packet.basic = frame.readUnsignedByte();
                packet.cmd = frame.readUnsignedShort();
                packet.seq = frame.readUnsignedShort();
                packet.uid = frame.readUnsignedInt();
                packet.session = frame.readUnsignedInt();
                packet.rescode = frame.readUnsignedShort();
                packet.body = new byte[frame.readUnsignedShort()];
                frame.readBytes(packet.body);
                return packet;
            } finally {
                frame.release();
            }
        }
    }

    private static final class Encoder extends MessageToByteEncoder<UaPacket> {
        @Override
        protected void encode(ChannelHandlerContext ctx, UaPacket packet, ByteBuf out) {
            out.writeByte(packet.mark);
            out.writeShort(packet.version);
            out.writeByte(packet.basic);
            out.writeShort(packet.cmd);
            out.writeShort(packet.seq);
            out.writeInt((int) packet.uid);
            out.writeInt((int) packet.session);
            out.writeShort(packet.rescode);
            out.writeShort(packet.body.length);
            out.writeBytes(packet.body);
        }
    }

    private static final class Handler extends SimpleChannelInboundHandler<UaPacket> {
        private final ConnServer server;

        Handler(ConnServer server) {
            this.server = server;
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            server.closed(ctx.channel());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, UaPacket packet) {
            ConnServer.Session session = server.session(ctx.channel());
            session.ua = true;
            String text = new String(packet.body, StandardCharsets.UTF_8);
            switch (packet.cmd) {
                case LOGIN:
                    login(session, packet, text);
                    break;
                case PING:
                case AUTH_PING:
                    session.channel.writeAndFlush(reply(session, packet.cmd, packet.seq, new byte[0]));
                    break;
                case SUBSCRIBE:
                    subscribe(session, packet);
                    break;
                case PUSH_ACK:
                    JsonObject envelope = Backend.GSON.fromJson(text, JsonObject.class);
                    if (envelope != null && envelope.has("bus_buf") && envelope.get("bus_buf").isJsonArray()) {
                        for (JsonElement ack : envelope.getAsJsonArray("bus_buf")) {
                            server.acked(ack.getAsJsonObject());
                        }
                    }
                    break;
                default:
                    JsonObject answer = server.businessAnswer(session, text);
                    byte[] body = answer == null ? new byte[0] : ConnServer.gzip(answer.toString().getBytes(StandardCharsets.UTF_8));
                    session.channel.writeAndFlush(reply(session, packet.cmd, packet.seq, body));
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        private void login(ConnServer.Session session, UaPacket packet, String text) {
            JsonObject envelope = Backend.GSON.fromJson(text, JsonObject.class);
            long uid = envelope != null && envelope.has("uid") ? envelope.get("uid").getAsLong() : packet.uid;
            if (uid <= 0) {
                UaPacket refused = reply(session, LOGIN, packet.seq, new byte[0]);
                refused.rescode = 403;
                session.channel.writeAndFlush(refused);
                return;
            }
            session.uid = (int) uid;
            session.gid = "g" + uid + "-" + server.loggedIn();
            JsonObject result = new JsonObject();
            result.addProperty("gid", session.gid);
            JsonArray batch = new JsonArray();
            batch.add(result.toString());
            JsonObject body = new JsonObject();
            body.addProperty("uid", uid);
            body.add("bus_buf", batch);
            session.channel.writeAndFlush(reply(session, LOGIN, packet.seq,
                    ConnServer.gzip(body.toString().getBytes(StandardCharsets.UTF_8))));
        }

        private void subscribe(ConnServer.Session session, UaPacket packet) {
            ByteBuf in = Unpooled.wrappedBuffer(packet.body);
            int action = in.readUnsignedShort();
            String domain = ConnServer.readString(in);
            String group = ConnServer.readString(in);
            String topic = ConnServer.readString(in);
            String liveId = ConnServer.readString(in);
            session.broadcast = true;
            if (session.uid == 0) {
                session.uid = (int) packet.uid;
            }
            if (action == ConnServer.ACTION_UNSUBSCRIBE) {
                if (liveId.equals(session.room)) {
                    session.room = null;
                }
            } else {
                session.room = liveId;
            }
            ByteBuf out = Unpooled.buffer();
            out.writeShort(0);
            ConnServer.writeString(out, domain);
            ConnServer.writeString(out, group);
            ConnServer.writeString(out, topic);
            ConnServer.writeString(out, liveId);
            byte[] body = new byte[out.readableBytes()];
            out.readBytes(body);
            session.channel.writeAndFlush(reply(session, SUBSCRIBE, packet.seq, body));
        }
    }

    static UaPacket reply(ConnServer.Session session, int cmd, int seq, byte[] body) {
        UaPacket packet = new UaPacket();
        packet.cmd = cmd;
        packet.seq = seq;
        packet.uid = session.uid;
        packet.body = body;
        return packet;
    }

    /** A room message to an SA client: one JSON object, as it is. */
    static UaPacket broadcast(ConnServer.Session session, JsonObject message) {
        return reply(session, BROADCAST, 0, message.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A push to a UA client: its bus_buf holds the message; basic 1 asks for an ack. */
    static UaPacket push(ConnServer.Session session, JsonObject message, boolean needAck) {
        JsonArray batch = new JsonArray();
        batch.add(message);
        JsonObject body = new JsonObject();
        body.add("bus_buf", batch);
        UaPacket packet = reply(session, PUSH, 0, ConnServer.gzip(body.toString().getBytes(StandardCharsets.UTF_8)));
        packet.basic = needAck ? 1 : 0;
        return packet;
    }
}

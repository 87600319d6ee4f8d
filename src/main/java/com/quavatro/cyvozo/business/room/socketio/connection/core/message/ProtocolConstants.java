/*
 * Groups the fixed 8- and 16-bit values that ProtocolMessage header fields take: basic-info types,
 * command ids, version codes and result status codes.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.message;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt8;

public class ProtocolConstants {
    /**
     * 基础信息代码
     */
    public static final class BasicCodes {
        /**
         * Values for the basic field; a new ProtocolMessage starts with TYPE_NONE.
         */
        public static final UInt8 TYPE_NONE = UInt8.valueOf(0);
        public static final UInt8 TYPE_BASIC = UInt8.valueOf(1);
    }

    /**
     * 业务代码
     */
    public static final class CommandCodes {
        /**
         * Command ids for the cmd field; a new ProtocolMessage starts with CMD_PRIMARY.
         */
        public static final UInt16 CMD_PRIMARY = UInt16.valueOf(0x4003);
        public static final UInt16 CMD_SECONDARY = UInt16.valueOf(0x4C03);

        public static final UInt16 CMD_TERTIARY = UInt16.valueOf(0x4004);
        public static final UInt16 CMD_QUATERNARY = UInt16.valueOf(0x4002);
        public static final UInt16 CMD_QUINARY = UInt16.valueOf(0x4C05);
        public static final UInt16 CMD_SENARY = UInt16.valueOf(0x4C04);
        public static final UInt16 CMD_SEPTENARY = UInt16.valueOf(0x4005);

        public static final UInt16 CMD_OCTONARY = UInt16.valueOf(0xB001);

        public static final UInt16 CMD_NONARY = UInt16.valueOf(0x4006);
        public static final UInt16 CMD_DENARY = UInt16.valueOf(0x4007);
        public static final UInt16 CMD_UNDENARY = UInt16.valueOf(0x4000);
        public static final UInt16 CMD_DUODENARY = UInt16.valueOf(0xB002);
    }

    /**
     * 版本号代码
     */
    public static final class VersionCodes {
        /**
         * Values for the version field; a new ProtocolMessage starts with VERSION_SECOND rather
         * than VERSION_DEFAULT.
         */
        public static final UInt16 VERSION_DEFAULT = UInt16.valueOf(0x0100);
        public static final UInt16 VERSION_SECOND = UInt16.valueOf(0x0002);
    }

    /**
     * Values for the rescode field. STATUS_OK and STATUS_NONE both hold 0, so a message cannot
     * tell them apart.
     */
    public static final class StatusCodes {
        public static final UInt16 STATUS_OK = UInt16.valueOf(0);

        public static final UInt16 STATUS_NONE = UInt16.valueOf(0);
        public static final UInt16 STATUS_113 = UInt16.valueOf(113);
        public static final UInt16 STATUS_114 = UInt16.valueOf(114);
        public static final UInt16 STATUS_115 = UInt16.valueOf(115);
        public static final UInt16 STATUS_116 = UInt16.valueOf(116);
        public static final UInt16 STATUS_117 = UInt16.valueOf(117);
    }
}

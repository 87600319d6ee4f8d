/*
 * Data holder for a server push message, filled from JSON by PushDispatcher and carried as a
 * Serializable extra into PushTransActivity. link carries either a target or a comma-separated
 * command list that PushScheduler parses. rand gives that scheduler its delay range in seconds.
 * The string constants name push kinds as plain text.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.sdkstream.entry.SDKStreamResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * PushModel
 * 服务器push消息的实体
 */
public class PushModel implements ProguardKeep, Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the field set stays compatible.
     * Changing it makes previously serialized models fail to deserialize.
     */
    private static final long serialVersionUID = -8268152195856307222L;
    public static final String PUSH_TYPE_LINK = "link"; // push到链接
    public static final String PUSH_TYPE_LINKNEW = "link_new";
    public static final String PUSH_TYPE_MESSAGE = "msg";
    public static final String PUSH_TYPE_TASK = "task";
    public static final String PUSH_TYPE_DIAGNOSIS = "diagnosis"; // 网络诊断
    public static final String PUSH_TYPE_POP = "popup";
    public static final String PUSH_TYPE_VIDEO = "video";

    public static final String PUSH_TYPE_SERVICE = "service";
    public final static String PUSH_TYPE_SDK = "sdk";
    public static final String PUSH_TYPE_USER = "user";
    public static final String PUSH_AUTO_LINK_RESULT = "auto_link_result";
    public static final String PUSH_TYPE_FEED_NOTIFY = "feed_notify";

    /**
     * String fields start as "", so a payload missing them gives empty strings if the JSON library
     * keeps field initialisers. taskid, title, subtitle, image_url and push_channel start as null.
     */
    public String client_config = "";
    public String cmd = "";
    public String type = "";
    public String abs = "";
    public String link = "";
    public Alert alert;

    @Deprecated
    private String badge = "";
    public int sys;

    public String user = "";

    public int timestamp;

    public int sender;

    public int status;
    
    /**
     * 透传消息标示taskid
     */
    public String taskid;

    /**
     * 是否需要回传
     */
    @Deprecated
    private boolean needack;

    /**
     * 消息id
     */
    @Deprecated
    private String msgid = "";

    @Deprecated
    private String logid = "";
    public String image_url;
    /**
     * rand holds numbers as strings. PushScheduler uses its first and last entries as the lower
     * and upper delay bounds in seconds, so a command push needs at least one numeric entry.
     */
    public ArrayList<String> rand = new ArrayList<String>();

    public List<SDKStreamResult> info = new ArrayList<SDKStreamResult>();


    public LiveInfo live_info;
    public String busi_type = "";

    public String title;
    public String subtitle;
    /**
     * PushDispatcher overwrites this with the delivering channel after parsing, so any value in
     * the JSON body is replaced.
     */
    public String  push_channel;



    public static class Alert implements ProguardKeep, Serializable {
        public String title;
        public String body;
        public String image;
    }

    public static class LiveInfo implements ProguardKeep {
        public String liveid;
        public int id;
        public String portrait;
        public String nick;
        public int gender;
        public String friend_rand_id;
        public int agree;
    }

    @Override
    public String toString() {
        // Used for logging. It omits alert, sender, status, live_info, push_channel and the
        // private fields.
        return "PushModel{" + "client_config='" + client_config + '\'' + ", cmd='" + cmd + '\''
                + ", type='" + type + '\'' + ", abs='" + abs + '\'' + ", link='" + link + '\''
                + ", sys=" + sys + ", user='" + user + '\'' + ", timestamp=" + timestamp
                + ", taskid='" + taskid + '\'' + ", title='" + title + '\'' + ", subtitle='"
                + subtitle + '\'' + ", image_url='" + image_url + '\'' + ", rand=" + rand
                + ", info=" + info + ", busi_type=" + busi_type + '}';
    }
}

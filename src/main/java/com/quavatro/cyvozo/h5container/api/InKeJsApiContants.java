/*
 * Collects the string names shared between native code and H5 page script. These are the bridge
 * scheme, the queue and load markers, a version string, and action names, each followed by the
 * payload keys that action uses. Constants whose names begin with an action's name give its keys;
 * for example, JS_RESIZE_HEIGHT goes with JS_RESIZE_HEIGHT_WHR and JS_RESIZE_HEIGHT_H.
 */
package com.quavatro.cyvozo.h5container.api;

/**
 * Holds only public static final String literals, which Java inlines into calling code at compile
 * time, so changing a value means recompiling every user.
 */
public class InKeJsApiContants {

    public static final String JS_PROTOCAL = "blivejs";
    public static final String JS_MESSAGE = "__inke_queue_message__";
    public static final String JS_LOADED = "__bridge_loaded__";
    /**
     * This is the version string itself; JS_VERSION_JS further down is the key name "jsVersion",
     * not a version.
     */
    public static final String JS_VERSION = "1.0.6";
    public static final String JS_INTERFACE = "InkeJSAPI";
    public static final String JS_TRACE = "JSTrace";
    public static final String JS_TRACE_MSG = "msg";
    public static final String JS_COMMON_CALL = "JSCommonCall";
    /**
     * Several keys share one literal, here "key" and "parm" for both JS_COMMON_CALL and
     * NATIVE_COMMON_CALL, so a key's value alone does not tell which action it belongs to.
     */
    public static final String JS_COMMON_CALL_KEY = "key";
    public static final String JS_COMMON_CALL_PARM = "parm";
    public static final String NATIVE_COMMON_CALL = "NativeCommonCall";
    public static final String NATIVE_COMMON_CALL_KEY = "key";
    public static final String NATIVE_COMMON_CALL_PARM = "parm";
    public static final String JS_LOAD_FINISHED = "JSLoadFinished";
    public static final String JS_ROUTER_URL = "JSRouterUrl";
    public static final String JS_ROUTER = "JSRouter";
    public static final String OPEN_PAGE = "open_page";
    public static final String CLOSE_PAGE = "close_page";
    public static final String JS_CLOSE_PAGE = "JSClosePage";
    //关闭
    public static final String JS_CLOSE = "JSClose";
    public static final String JS_NEED_PAY = "JSNeedPay";
    public static final String JS_NEED_PAY_PAYTYPE = "payType";
    //主要是为了获取必要的信息，如liveid这样的
    public static final String JS_REQUEST_INFO = "JSRequestInfo";
    /**
     * The five keys below belong with JS_REQUEST_INFO.
     */
    public static final String JS_REQUEST_INFO_LIVEID = "liveid";
    public static final String JS_REQUEST_INFO_LIVER_UID = "liver_uid";
    public static final String JS_REQUEST_INFO_UID = "uid";
    public static final String JS_REQUEST_INFO_RID = "rid";
    public static final String JS_REQUEST_INFO_BZ_TYPE = "bz_type";
    public static final String JS_LEAVE_ROOM = "JSLeaveRoom";
    //获取版本号
    public static final String JS_GETVERSION = "JSGetVersion";
    //修改高度
    public static final String JS_RESIZE_HEIGHT = "JSResizeHeight";
    /**
     * whr and h are the two payload keys of JS_RESIZE_HEIGHT.
     */
    public static final String JS_RESIZE_HEIGHT_WHR = "whr";
    public static final String JS_RESIZE_HEIGHT_H = "h";
    //跳转至个人主页
    public static final String JS_SHOW_USER_INFO_DIALOG = "JSShowHomepage";
    public static final String JS_VERSION_JS = "jsVersion";
    public static final String JS_JSON_CONTENT = "jsonContent";

    /**
     * Nav按钮的属性
     */
    public static final String JS_NAV_ATTRIBUTE_ICONURL = "iconUrl";
    /**
     * The nav attribute keys are split into two groups; JS_NAV_ATTRIBUTE_TITLE,
     * JS_NAV_ATTRIBUTE_TYPE and JS_NAV_ATTRIBUTE_COLOR further down belong with these.
     */
    public static final String JS_NAV_ATTRIBUTE_ENABLE = "enable";
    public static final String JS_NAV_ATTRIBUTE_HIDDEN = "hidden";


    public static final String JS_NAV_SET_TITLE = "JSNavSetTitle";
    public static final String JS_NAV_SET_TITLE_TITLE = "title";
    public static final String JS_NAV_LEFT_ATTRIBUTE = "JSNavLeftAttribute";
    public static final String JS_NAV_RIGHT_ATTRIBUTE = "JSNavRightAttribute";
    /**
     * Uses the same "title" literal as JS_NAV_SET_TITLE_TITLE just above.
     */
    public static final String JS_NAV_ATTRIBUTE_TITLE = "title";
    public static final String JS_NAV_ATTRIBUTE_TYPE = "type";
    public static final String JS_NAV_ATTRIBUTE_COLOR = "color";
    /**
     * Both click names use "type" as their payload key.
     */
    public static final String NATIVE_NAV_LEFT_CLICK = "NativeNavLeftClick";
    public static final String NATIVE_NAV_LEFT_CLICK_TYPE = "type";
    public static final String NATIVE_NAV_RIGHT_CLICK = "NativeNavRightClick";
    public static final String NATIVE_NAV_RIGHT_CLICK_TYPE = "type";

    public static final String JS_ENCRYPT = "JSEncryptUrl";
    public static final String JS_ENCRYPT_URL = "url";

    /**
     * The store and get actions share the same "key" and "value" key literals.
     */
    public static final String JS_NEED_STORE_KEY = "JSNeedStoreKey";
    public static final String JS_NEED_STORE_KEY_KEY = "key";
    public static final String JS_NEED_STORE_KEY_VALUE = "value";


    public static final String JS_GET_STORE_KEY = "JSGetStoreKey";
    public static final String JS_GET_STORE_KEY_KEY = "key";
    public static final String JS_GET_STORE_KEY_VALUE = "value";


    /**
     * Each of the two window actions below carries its target under the key "url".
     */
    public static final String JS_OPEN_NEW_FULL_WINDOW = "JSOpenNewFullWindow";
    public static final String JS_OPEN_NEW_FULL_WINDOW_URL = "url";

    public static final String JS_PUSH_WEB_PAGE = "JSPushWebPage";
    public static final String JS_PUSH_WEB_PAGE_URL = "url";

    public static final String JS_CARE_ANCHOR = "JSCareAnchor";
    public static final String JS_CARE_ANCHOR_RESULT = "result";

    /**
     * The constant name has a JS_ prefix while its value begins with Native; code that matches on
     * the value compares against "NativeShowToast".
     */
    public static final String JS_NATIVE_SHOW_TOAST = "NativeShowToast";
    public static final String JS_NATIVE_SHOW_TOAST_MSG = "msg";

    public static final String JS_SEND_GIFT = "JSSendGift";

    public static final String NATIVE_SOCKET_MSG = "NativeSocketMsg";
    public static final String NATIVE_SOCKET_MSG_MSG = "msg";

    public static final String NATIVE_TURN_TABLE_ROTATION = "NativeTurntableRotation";
    public static final String NATIVE_TURN_TABLE_ROTATION_ID = "id";
    /**
     * The keys id and timeLeft go with NATIVE_TURN_TABLE_ROTATION.
     */
    public static final String NATIVE_TURN_TABLE_ROTATION_TIME_LEFT = "timeLeft";

    public static final String JS_SHOW_GIFT_WALL = "JSShowGiftwall";
    public static final String JS_GIFTWALL_PAY = "JSGiftWallPay";
    /**
     * The pay action's payload key is "data", unlike the other value keys, which are named
     * "value".
     */
    public static final String JS_GIFTWALL_PAY_VALUE = "data";

    /**
     * A standalone key that no action name prefixes.
     */
    public static final String JS_EID = "eid";
    public static final String JS_GET_ATOM_INFO = "JSGetAtomInfo";

    public static final String JS_DATA_ANALYTICS = "JSDataAnalytics";
    public static final String JS_DATA_ANALYTICS_CLICK_ID = "clickId";

    public static final String JS_COMMAND_DATA_ANALYTICS = "JSCommonDataAnalytics";

    /**
     * This literal is lower-case, unlike the capitalized action names above, and String.equals
     * treats it as distinct from "Share".
     */
    public static final String JS_SHARE = "share";

}

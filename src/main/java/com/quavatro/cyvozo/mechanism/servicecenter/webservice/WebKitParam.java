/*
 * Carries what a web page screen needs: the address, title, where it was opened from, download and
 * share texts, and whether long press is allowed. The constructors differ in how url is built. The
 * one-argument form and those built on it always sign, the boolean forms sign only when asked, and
 * the RequestParams form follows the flag the params carry. Signing builds the URL first, computes
 * a sign from that exact string with HttpsParamsSigner and appends it. Every text field starts as
 * an empty string, so getters return empty text rather than null unless a setter stored null.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.webservice;

import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.http.HttpsParamsSigner;

import java.io.Serializable;

/**
 * WebView webview业务相关参数类
 */
public class WebKitParam implements Serializable {
    public static final int TYPE_NORMAL = 4;

    public static final String WEBKIT_PARAMS = "WEBKIT_PARAMS";

    /**
     * Fixed so that instances serialized earlier still match this class while its fields stay the
     * same.
     */
    private static final long serialVersionUID = 4832666586721969078L;

    /**
     * 打开webview相关参数
     */
    private String from = "";// 应用场景
    private String url = "";// 地址
    private String title = "";// 默认标题

    /**
     * Starts as TYPE_NORMAL, and only setType changes it.
     */
    private int type = TYPE_NORMAL;

    private boolean downCancelAllow = false;// 是否允许返回键中断下载
    private String downFileName = "";// 显示的下载文件文字

    /**
     * 带上分享信息
     */

    private String share_img = "";
    private String share_title = "";
    private String share_desc = "";

    /**
     * 注册原子参数
     */
    public WebKitParam(String link) {
        RequestParams params = new RequestParams(link);// 拼接URL参数
        String tempUrl = params.buildUrl();
        // The sign is computed from the finished tempUrl, so it has to come after buildUrl.
        url = HttpsParamsSigner.appendSign(tempUrl, HttpsParamsSigner.createSign(tempUrl));// 参数签名处理
    }

    public WebKitParam(String link, boolean isNeedAtomParams) {
        if (isNeedAtomParams) {
            RequestParams params = new RequestParams(link);// 拼接URL参数
            String tempUrl = params.buildUrl();
            url = HttpsParamsSigner.appendSign(tempUrl, HttpsParamsSigner.createSign(tempUrl));// 参数签名处理
        } else {
            // Hands false on to RequestParams and appends no sign, so url is exactly what buildUrl
            // returns.
            RequestParams params = new RequestParams(link, isNeedAtomParams);
            url = params.buildUrl();
        }
    }

    public WebKitParam(String title, String link) {
        // Goes through the one-argument constructor, so this url is always signed.
        this(link);
        this.title = title;
    }

    public WebKitParam(String link, boolean isNeedAtomParams, String title) {
        this(link, isNeedAtomParams);
        this.title = title;
    }

    public WebKitParam(String title, RequestParams param) {
        this.title = title;

        // Signing follows the flag stored in the params object, not a separate argument.
        if (param.isNeedAtomParams()) {
            String tempUrl = param.buildUrl();
            url = HttpsParamsSigner.appendSign(tempUrl, HttpsParamsSigner.createSign(tempUrl));// 参数签名处理
        } else {
            url = param.buildUrl();
        }
    }

    public WebKitParam(String title, String url, String from) {
        // Delegates to the title-and-link form, which signs the url before from is set.
        this(title, url);
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the value as given, without building or signing it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDownCancelAllow() {
        return downCancelAllow;
    }

    public void setDownCancelAllow(boolean downCancelAllow) {
        this.downCancelAllow = downCancelAllow;
    }

    public String getDownFileName() {
        return downFileName;
    }

    public void setDownFileName(String downFileName) {
        this.downFileName = downFileName;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public void setShare_desc(String share_desc) {
        this.share_desc = share_desc;
    }


    /**
     * Prints the full url, sign included.
     */
    @Override
    public String toString() {
        return "WebKitParam{" +
                "from=" + from +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", downCancelAllow=" + downCancelAllow +
                ", downFileName='" + downFileName + '\'' +
                ", share_img='" + share_img + '\'' +
                ", share_title='" + share_title + '\'' +
                ", share_desc='" + share_desc + '\'' +
                '}';
    }

    /**
     * 默认实现为长按彈出菜單，
     * 如果子页面已实现长按彈出菜單可设置此属性為false
     */
    public boolean canLongClick = true;
}

/*
 * Plain holder for the title, summary and URL of a Weibo share.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

public class ShareContent {

    public String title;

    public String summary;

    public String url;
}

/*
 * Callback through which a view accepts a page URL to load.
 */
package com.quavatro.cyvozo.business.main.tabactivity.view;

public interface UrlSettable {
    void setUrl(String url);
}

package com.quavatro.cyvozo.h5container.api;

/**
 * What every H5 page of the container starts from: its url.
 */
public class InKeH5Params {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

/**
 * "zmcertification": the certification page to open.
 */
public class ZmCertificationModel {

    public String action;

    public CertificationData data;

    public static class CertificationData {
        public String url;
    }
}

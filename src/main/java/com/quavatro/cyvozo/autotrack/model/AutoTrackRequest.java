package com.quavatro.cyvozo.autotrack.model;

import com.quavatro.cyvozo.autotrack.network.NetworkManager;

import java.util.Map;

/**
 * A request of the auto-track network layer. The plumbing fields are transient, so a FORM_DATA
 * post sends only the fields that a subclass adds, then reqBody.
 */
public class AutoTrackRequest {

    public transient NetworkManager.REQ_TYPE reqType = NetworkManager.REQ_TYPE.GET;

    public transient NetworkManager.BUILD_TYPE buildType = NetworkManager.BUILD_TYPE.FORM_DATA;

    public transient String reqUrl;

    public transient Map<String, String> reqBody;

    /** For BYTE posts: the one byte[] body. */
    public transient Map<String, Object> extInfo;
}

/*
 * Process-wide holder for the latest upload's user id, handed out as a fresh single-entry
 * parameter map.
 */
package com.quavatro.cyvozo.log.upload.manager;

import java.util.HashMap;

public class UploadParams {

    private String uid;
    private HashMap<String, String> params;

    private static final UploadParams instance = new UploadParams();

    public static UploadParams getInstance() {
        return instance;
    }

    private UploadParams() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Builds a new map on each call, so callers' edits never reach later calls; a null uid still
     * yields a "uid" key.
     */
    public HashMap<String, String> getParams() {
        params = new HashMap<>();
        params.put("uid", uid);
        return params;
    }
}

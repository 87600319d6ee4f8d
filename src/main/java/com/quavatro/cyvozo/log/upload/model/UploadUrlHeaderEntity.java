package com.quavatro.cyvozo.log.upload.model;

import java.util.LinkedHashMap;

/**
 * The headers an upload must carry, in the server's order.
 */
public class UploadUrlHeaderEntity {
    public final LinkedHashMap<String, String> map = new LinkedHashMap<>();
}

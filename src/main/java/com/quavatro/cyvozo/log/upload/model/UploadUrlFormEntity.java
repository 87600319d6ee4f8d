package com.quavatro.cyvozo.log.upload.model;

import java.util.LinkedHashMap;

/**
 * The form fields an upload must carry, in the server's order.
 */
public class UploadUrlFormEntity {
    public final LinkedHashMap<String, String> map = new LinkedHashMap<>();
}

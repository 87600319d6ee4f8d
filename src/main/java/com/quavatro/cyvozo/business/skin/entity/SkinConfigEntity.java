/*
 * Serializable holder for start and end strings, a zip reference with its checksum string, two
 * local paths and two flags.
 */
package com.quavatro.cyvozo.business.skin.entity;

import java.io.Serializable;

public class SkinConfigEntity implements Serializable {

    public String start_time;
    public String end_time;
    public String resource_zip;
    public String resource_md5;

    public String zipLocalPath;
    public String unZipLocalPath;
    /**
     * Both flags start false until some caller sets them.
     */
    public boolean isDownloadSuccess = false;
    public boolean isNeedDownload = false;
}

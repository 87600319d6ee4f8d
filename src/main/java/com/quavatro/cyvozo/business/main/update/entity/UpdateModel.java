package com.quavatro.cyvozo.business.main.update.entity;

import com.quavatro.cyvozo.common.helper.VersionUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

/**
 * 版本更新检查的结果；upgrade 为空表示没有新版本
 */
public class UpdateModel extends BaseModel {
    /** upgrade.mode: the user is asked and the install is counted. */
    public static final int MODE_FORCE = 2;
    /** upgrade.mode: the package is downloaded quietly first. */
    public static final int MODE_PRE_DOWNLOAD = 4;

    public Upgrade upgrade;

    public boolean isForce() {
        return upgrade != null && upgrade.mode == MODE_FORCE;
    }

    public boolean isPreDown() {
        return upgrade != null && upgrade.mode == MODE_PRE_DOWNLOAD;
    }

    /**
     * True when the server offers no version newer than the installed one.
     */
    public boolean isLastest() {
        return upgrade == null
                || VersionUtils.parseVersionCode(upgrade.version) <= VersionUtils.getAppVersionCode();
    }

    public static class Upgrade implements Serializable {
        public String version;
        public String url;
        public String desc;
        public String md5;
        public int mode;
        public String updatetitle;
        public String cancledesc;
        public String confirmdesc;
    }
}

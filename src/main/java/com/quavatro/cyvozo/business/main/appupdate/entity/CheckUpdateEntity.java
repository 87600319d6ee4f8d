package com.quavatro.cyvozo.business.main.appupdate.entity;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 更新版本的数据
 */
public class CheckUpdateEntity extends BaseModel {
    public boolean is_update;
    public VersionInfo version_info;

    /**
     * Valid only with version info holding a non-empty download URL and md5.
     */
    public boolean isValid() {
        return version_info != null && !StringUtils.isEmpty(version_info.down_url) && !StringUtils.isEmpty(version_info.md5);
    }

    /**
     * The version offered: where to download it and the md5 the file must have.
     */
    public static class VersionInfo extends BaseModel {
        public String down_url;
        public String md5;
    }
}

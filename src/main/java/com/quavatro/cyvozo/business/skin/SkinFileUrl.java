package com.quavatro.cyvozo.business.skin;

import com.quavatro.cyvozo.base.utils.text.StringUtils;

public class SkinFileUrl {

    public static String toFileUrl(String localPath) {
        if (StringUtils.isEmpty(localPath) || localPath.startsWith("file://")) {
            return localPath;
        }

        return "file://" + localPath;
    }

}

package com.quavatro.cyvozo.base.share.core;

/**
 * Where a share goes. The WeChat moments target keeps its historical spelling.
 */
public enum ShareTarget {
    WEIXIN,
    WEIXIN_MONMENT,
    QQ,
    QZONE,
    SINA,
    SAVE_PIC,
    GENERATE_PIC,
    COPY_LINK
}

package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.user.account.entity.AlipayAuthInfo;

/**
 * Carries the Alipay auth info a web page handed back.
 */
public class AlipayEvent {
    public AlipayAuthInfo authInfo;

    public AlipayEvent(AlipayAuthInfo authInfo) {
        this.authInfo = authInfo;
    }
}
